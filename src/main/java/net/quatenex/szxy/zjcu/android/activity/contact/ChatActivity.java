/*
 * Runs one conversation screen, either with a single user or with a group, backed by local DAO
 * tables and the MsgClient socket. Messages load from the database into msgDetailList, which
 * MyBaseAdapter renders, and incoming ones arrive through the "action.new.weixin.message"
 * broadcast, filtered by toId. Text, picture and voice messages go through sendMessage, which
 * encodes the payload and sends it over the socket on a worker thread. Video and file messages
 * first go to uploadFile for an HTTP upload, and only then does sendVideoAndFileMessage send the
 * socket notice. Worker threads share msgDetailList, waitSendList, sendingList and sendPercent
 * with the UI, and they post every view change back through handler.
 */
package net.quatenex.szxy.zjcu.android.activity.contact;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.RecorderVideoActivity;
import net.quatenex.szxy.zjcu.android.activity.VideoActivity;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.zjcu.android.activity.user.UserListActivity;
import net.quatenex.szxy.zjcu.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.entity.MsgGroup;
import net.quatenex.szxy.zjcu.android.helper.ChatActivityHelper;
import net.quatenex.szxy.zjcu.android.model.MediaRecorderModel;
import net.quatenex.szxy.zjcu.android.model.MediaRecorderModel.OnRecordStartedListener;
import net.quatenex.szxy.zjcu.android.model.MediaRecorderModel.OnRecordStopedListener;
import net.quatenex.szxy.zjcu.android.resourse.ImagesResource;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.szxy.zjcu.android.socket.OnProgressListener;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.DisplayUtils;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.ImageContextUtils;
import net.quatenex.szxy.zjcu.android.util.ImageUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.MediaPlayerUtils;
import net.quatenex.szxy.zjcu.android.util.StringUtil;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zjcu.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.ChooseDialog;
import net.quatenex.szxy.zjcu.android.view.RelativeLayout2;
import net.quatenex.szxy.zjcu.android.view.imageview.AdaptImageView;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity {
    // 录制视频
    private static final int REQUEST_VIDEO_CAPTURE = 3;
    private static final String DIR_FILE = "/android/file/";
    /**
     * Path segment placed between the user's file URL prefix and the day folder when a video that
     * is not on local storage is streamed from the server (see the video click handler in
     * getView).
     */
    private static final String DIR_VIDEO = "/android/video/";

    // 打开文件
    private static final int REQUEST_LOAD_FILE = 4;
    // 打开图片
    private static final int REQUEST_LOAD_IMAGE = 1;
    /**
     * The camera writes its photo to the path kept in photaPth. That path is saved in
     * onSaveInstanceState so the result can still be found if the activity was recreated while the
     * camera was open.
     */
    private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
    public static final String PARAM_TO_USER = "to.user";
    /**
     * Holds the int value of a ToType, read back in initWidgits with a default of 0 when it is
     * absent.
     */
    public static final String PARAM_TO_TYPE = "toType";
    /**
     * Holds the user or group id of the conversation; the broadcast receiver also compares this
     * same extra against toId.
     */
    public static final String PARAM_TO_ID = "toId";
    /**
     * Minutes a cached user record stays fresh, added to the user's update time with
     * DateUtils.addMinute. A user updated at 10:00 is fetched again when the chat opens after
     * 10:05.
     */
    private static final int USER_UPDATE_BETWEEN_TIME = 5;

    public String systemGroupType = "";
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.sendBtn)
    private Button sendBtn;
    @InjectView(R.id.sendBtn1)
    private Button sendBtn1;
    @InjectView(R.id.sendBtn2)
    private Button sendBtn2;
    @InjectView(R.id.sendBtn3)
    private Button sendBtn3;
    @InjectView(R.id.rightBtn)
    private Button toChatButton;
    @InjectView(R.id.voiceBtn)
    private Button voiceBtn;
    @InjectView(R.id.content)
    private EditText content;
    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    @InjectView(R.id.speakImg)
    private View speakImg;
    @InjectView(R.id.weixinTool)
    private View weixinTool;
    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;
    @InjectView(R.id.weixinBgGridView)
    private GridView weixinBgGridView;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.errorTextView)
    private TextView errorTextView;
    @InjectView(R.id.voice_speak)
    private View voiceSpeakLayout;

    /**
     * Created on the main thread, so runnables posted from send threads, progress callbacks and
     * tryUpdateUser all run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * One player serves playback in playVoice and also the duration lookup in getView. ACTION_DOWN
     * on the voice button stops it, and onDestroy releases it.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Remembers the row image that is animating so that starting another voice, or tapping the
     * same one again, can reset it to its static icon. lastVoiceIsOut picks the outgoing or
     * incoming variant of that icon.
     */
    private ImageView lastPlayVoiceImage;
    private boolean lastVoiceIsOut;

    @InjectView(R.id.rootLayout)
    private RelativeLayout2 rootLayout;

    /**
     * Records voice clips between ACTION_DOWN and ACTION_UP on voiceBtn and reports either a
     * too-short clip or a saved voice id.
     */
    private final MediaRecorderModel mediaRecorderModel = new MediaRecorderModel();
    private MyBaseAdapter msgListAdapter;
    /**
     * The adapter's data. It is replaced in onResume and appended to by sendMessage,
     * refreshAdapter and the new-message receiver, always on the UI thread.
     */
    private List<MsgDetail> msgDetailList;

    private MsgClient msgClient;

    private ToType toType;
    private String toId;
    private EtohUser toUser;

    private BroadcastReceiver newMessageReceiver;
    private boolean isPlaying;

    /**
     * Outgoing messages that are queued or in flight. getView shows a spinner for these instead of
     * the resend button, and entries are removed on a successful send or in sendFailed; lookups
     * rely on MsgDetail.equals.
     */
    private final List<MsgDetail> waitSendList = new ArrayList<MsgDetail>();
    /**
     * Filled when a worker thread starts a send and emptied when its result is handled.
     */
    private final List<MsgDetail> sendingList = new ArrayList<MsgDetail>();

    /**
     * Maps account id to user for names and avatars. It starts empty, so early lookups return null
     * and rows fall back to the "[未知]" name and the default photo.
     */
    private Map<String, EtohUser> accountId2EtohUserMap = Collections.emptyMap();
    /**
     * Mirrors the keyboard state reported by RelativeLayout2 so showSoftInput can skip calls that
     * would not change anything.
     */
    private boolean isKeyboardShowing = false;
    /**
     * Latest progress percent reported by the socket. A single field is shared by every send; it
     * is reset to 0 when a send starts and again on success.
     */
    private int sendPercent = 0;

    /**
     * Ids and contents of every picture message, in list order. They are rebuilt on each getCount
     * call and handed to ViewImageActivity so it can page through all the chat's pictures.
     */
    private final List<String> messageIdList = new ArrayList<String>();
    private final List<String> contentList = new ArrayList<String>();

    private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    private final MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private final MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
    private final MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();

    /**
     * Lock held by each sendMessage worker thread around its whole send, so those socket sends run
     * one at a time.
     */
    private final Object object = new Object();

    // 手机和服务器相差的时间
    private long timeDifference;
    /**
     * Position of the last row right after sendMessage appends a new message.
     */
    private int indexPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result arriving after the activity was
        // recreated can still find the temporary photo path.
        if (savedInstanceState != null) {
            photaPth = savedInstanceState.getString("photoPath");
        }
        setContentView(R.layout.chat);

            // 获取服务器和手机之间的时间差
            if (CacheUtils.getObjectFromCache("time.difference") != null) {
                timeDifference = (Long) CacheUtils.getObjectFromCache("time.difference");
            } else {
                timeDifference = 0l;
            }
            initWidgits();

    }
    /**
     * Order matters here. toType and toId must be read from the intent before anything else uses
     * them, and listeners are installed before data loads. Picture and text messages are marked
     * read before the list is loaded, so they show as read, while voice messages stay unread until
     * played.
     */
    private void initWidgits() {
        voiceBtn.setText("按住    说话");
        // A missing extra falls back to 0 before conversion to a ToType.
        toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));
        toId = getIntent().getStringExtra(PARAM_TO_ID);
        initListener();
        msgDetailDaoAdapter.modifyMsgReadedOfAllImageOrTextMsgs(getLoginedUser().getAccountId(), toType.getValue(), toId);
        msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), toType.getValue(), toId);

        // One-to-one chat: only the partner's record is loaded, the title shows the cached name,
        // and a background refresh runs when the record is missing or older than
        // USER_UPDATE_BETWEEN_TIME minutes.
        if (ToType.USER == toType) {
            accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(toId);
            toUser = accountId2EtohUserMap.get(toId);
            String updateAccountId = toId;
            if (toUser != null) {
                title.setText(toUser.getName());
            }
            // 用户信息过期时更新
            if (toUser == null || DateUtils.addMinute(toUser.getUpdateTime(), USER_UPDATE_BETWEEN_TIME).before(new Date())) {
                tryUpdateUser(updateAccountId);
            }
        } else if (ToType.GROUP == toType) {
            toChatButton.setBackgroundResource(R.drawable.btn_to_chat_group);
            OnClickListener onClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, UserListActivity.class);
                    intent.putExtra(PARAM_TO_TYPE, toType.getValue());
                    intent.putExtra("groupId", toId);
                    startActivity(intent);
                }
            };
            toChatButton.setOnClickListener(onClickListener);
            // The group row must already exist locally, since its name is read straight away for
            // the title.
            MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(toId);
            title.setText(msgGroup.getName());
            Set<String> updateAccountIds = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(toId));
            for (MsgDetail msgDetail : msgDetailList) {
                if (!msgDetail.isOut()) {
                    updateAccountIds.add(msgDetail.getFromAccountId());
                }
            }
            accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(updateAccountIds.toArray(new String[updateAccountIds.size()]));
            // Drops every id whose cached record was updated within the last five minutes. Ids
            // with no local record at all stay in the set and are fetched by tryUpdateUser.
            for (Map.Entry<String, EtohUser> entry : accountId2EtohUserMap.entrySet()) {
                EtohUser etohUser = entry.getValue();
                if (DateUtils.addMinute(etohUser.getUpdateTime(), USER_UPDATE_BETWEEN_TIME).after(new Date())) {
                    updateAccountIds.remove(entry.getKey());
                }
            }
            tryUpdateUser(updateAccountIds.toArray(new String[updateAccountIds.size()]));
        }
        msgListAdapter = new MyBaseAdapter();
        listView.setAdapter(msgListAdapter);
        // Posted so the selection happens after the list has laid out its rows, which scrolls to
        // the newest message.
        listView.post(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(listView.getAdapter().getCount() - 1);
            }

        });

        // Broadcasts for other conversations are ignored. The message is reloaded from the
        // database by its "id" extra, and non-voice messages are marked read at once because they
        // are visible as soon as they arrive; voice stays unread until the user plays it.
        newMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {
                if (!StringUtils.equals(intent.getStringExtra(PARAM_TO_ID), toId)) {
                    return;
                }
                String id = intent.getStringExtra("id");
                final MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(id);
                if (msgDetail.getMsgType() != MsgType.VOICE.getValue()) {
                    msgDetailDaoAdapter.modifyMsgReaded(id);
                    msgDetail.setReaded(true);
                }
                // The append and the refresh are posted to handler; the second post scrolls only
                // after the new row has been laid out.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        msgDetailList.add(msgDetail);
                        msgListAdapter.notifyDataSetChanged();
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                listView.setSelection(listView.getAdapter().getCount() - 1);
                            }

                        });
                    }
                });
            }

        };
        // Unregistered in onDestroy, which also drops the reference.
        registerReceiver(newMessageReceiver, new IntentFilter("action.new.weixin.message"));

        // The speaking animation drawable is captured once here and shared by every press of the
        // voice button.
        speakImg.setBackgroundResource(R.anim.chat_speak_playing);
        final AnimationDrawable anim = (AnimationDrawable) speakImg.getBackground();
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {

            // Runs 500 ms after the recorder reports it has started, replacing the spinner with
            // the speaking animation. onTooShort removes it so a short press never shows the
            // animation.
            private final Runnable delayed = new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    speakImg.setVisibility(View.VISIBLE);
                    anim.start();
                }

            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so no recording starts without a network or
                // an SD card. Both are checked when a press starts, so a loss mid-press still lets
                // the ACTION_UP stop the recording.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN && !ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return true;
                }

                // Any voice that is playing is stopped and reset first, so playback and recording
                // never overlap and the player can take a new data source later.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtils.debug("down");
                    voiceBtn.setText("松开    结束");
                    voiceSpeakLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }

                    mediaRecorderModel.startRecord(new OnRecordStartedListener() {

                        @Override
                        public void onRecordStarted() {
                            handler.postDelayed(delayed, 500);
                        };

                    });
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtils.debug("up");
                    voiceBtn.setText("按住    说话");

                    anim.stop();

                    mediaRecorderModel.stopRecord(new OnRecordStopedListener() {

                        @Override
                        public void onTooShort() {
                            voiceBtn.setEnabled(false);
                            speakImg.setVisibility(View.INVISIBLE);
                            errorTextView.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(delayed);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onRecordStoped(boolean isSaved, String voiceId) {
                            voiceBtn.setEnabled(true);
                            errorTextView.setVisibility(View.INVISIBLE);
                            speakImg.setVisibility(View.INVISIBLE);
                            voiceSpeakLayout.setVisibility(View.INVISIBLE);

                            if (isSaved) {
                                // The voice id serves as message id, content and contentObj.
                                // sendMessage reads the audio bytes through contentObj, and
                                // deletion and marking as read also use it.
                                MsgDetail msg = new MsgDetail(voiceId, getLoginedUser()
                                        .getAccountId(), "", toType.getValue(), toId, true,
                                        MsgType.VOICE.getValue(), voiceId, new Date(new Date().getTime()+timeDifference),
                                        true, false, "");
                                msg.setContentObj(voiceId);
                                sendMessage(msg, false);
                            }
                        }

                    });
                }

                // Returning false leaves the event to the button itself, so it still shows its
                // pressed state.
                return false;
            }
        });
    }
    
    /**
     * Linear search by MsgDetail.equals. A message that is not in the list yields 0, the first
     * row.
     */
    public int getItemIndex(MsgDetail msgDetail){
	int i =0;
	for(int j=0;j<msgDetailList.size();j++){
	    if(msgDetail.equals(msgDetailList.get(j))){
		i=  j;
		break;
	    }
	}
	return i;
    }

    /**
     * Wires every control of the screen; it also takes the MsgClient singleton used by both send
     * paths.
     */
    private void initListener() {
        listView.setDividerHeight(0);
        msgClient = MsgClient.getInstance();

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPress();
            }

        });

        // Tapping the input field opens the keyboard and closes the tool panel so the two never
        // stack.
        content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftInput(true);
                if (weixinTool.isShown()) {
                    weixinTool.setVisibility(View.GONE);
                }
            }
        });
        // Switches to text mode: sendBtn1 and sendBtn2 swap visibility so only one mode toggle
        // shows, and the text field and send button replace the voice button.
        sendBtn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBtn1.setVisibility(View.INVISIBLE);
                sendBtn2.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.VISIBLE);
                hidenWeixinTool();

                content.requestFocus();
                showSoftInput(true);
            }

        });

        // Switches back to voice mode, the reverse of sendBtn1, and closes the keyboard.
        sendBtn2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBtn2.setVisibility(View.INVISIBLE);
                sendBtn1.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
                sendBtn.setVisibility(View.INVISIBLE);
                hidenWeixinTool();

                showSoftInput(false);
            }

        });

        // Any touch on the list closes the keyboard and the panel. Returning false lets the list
        // still scroll.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSoftInput(false);
                hidenWeixinTool();

                return false;
            }

        });

        rootLayout.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {

            @Override
            public void onKeyBoardStateChanged(boolean isKeyboardShowing) {
                ChatActivity.this.isKeyboardShowing = isKeyboardShowing;
            }
        });

        // Requires a network. Empty input is ignored without a toast, and the field is cleared
        // before the message is built so a second tap does not resend the same text.
        sendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }

                String contentStr = content.getEditableText().toString();
                if (StringUtils.isEmpty(contentStr)) {
                    return;
                }
                content.setText("");
                hidenWeixinTool();

                MsgDetail msgDetail = new MsgDetail(UUIDUtils.createId(), getLoginedUser()
                        .getAccountId(), "", toType.getValue(), toId, true, MsgType.TEXT.getValue(),
                        contentStr, new Date(new Date().getTime()+timeDifference), true, false, "");
                sendMessage(msgDetail, false);
            }

        });

        // Toggles the tool panel, but only with a network and an SD card, because the tools create
        // pictures, recordings and files.
        sendBtn3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSoftInput(false);
                if (!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }
                if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return;
                }
                if (weixinTool.getVisibility() == View.GONE) {
                    showWeixinTool();
                } else {
                    hidenWeixinTool();
                }
            }
        });

        weixinToolGridView.setAdapter(new WeixinImageAdapter(this, ImagesResource
                .getWeiXinToolImages()));
        weixinToolGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Grid positions map to picking a gallery picture, taking a photo, opening the
                // emoji grid and recording a video, in that order. Results come back in
                // onActivityResult under the matching request code.
                switch (position) {
                case 0:
                    weixinTool.setVisibility(View.GONE);
                    ImageContextUtils.getMediaStoreImage(ChatActivity.this, REQUEST_LOAD_IMAGE);
                    break;
                case 1:
                    weixinTool.setVisibility(View.GONE);
                    // 指定照相所摄图片所在sd卡中的具体路径
                    String fileName = Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + ".jpg";

                    File file = new File(Constants.IMAGE_PATH_TEMP);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    Uri uri = Uri.fromFile(new File(fileName));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定照相所的照片存储的路径
                    startActivityForResult(intent, REQUEST_LOAD_IMAGE_CAMERA);
                    // Stored only after the intent is started, which is fine because the result is
                    // delivered later; onActivityResult reads this path instead of the returned
                    // intent.
                    photaPth = uri.getPath();

                    break;
                case 2:
                    // The panel switches from the tool grid to the emoji grid and the screen is
                    // forced into text mode. hidenWeixinTool restores the tool grid and background
                    // the next time the panel closes.
                    weixinToolGridView.setVisibility(View.GONE);
                    weixinBgGridView.setVisibility(View.VISIBLE);
                    weixinBgGridView.setAdapter(new WeixinImageAdapter(ChatActivity.this,
                            ImagesResource.getBgImages()));
                    weixinTool.setBackgroundColor(Color.WHITE);
                    sendBtn1.setVisibility(View.INVISIBLE);
                    sendBtn2.setVisibility(View.VISIBLE);
                    content.setVisibility(View.VISIBLE);
                    voiceBtn.setVisibility(View.INVISIBLE);
                    sendBtn.setVisibility(View.VISIBLE);

                    content.requestFocus();
                    break;
                case 3:
                    Intent intent1 = new Intent();
                    intent1.setClass(ChatActivity.this, RecorderVideoActivity.class);
                    intent1.putExtra("recorderTime", "10");
                    // The recorder screen returns "filePath" and "videoId" extras, which the
                    // REQUEST_VIDEO_CAPTURE branch of onActivityResult reads.
                    startActivityForResult(intent1, REQUEST_VIDEO_CAPTURE);
                    break;
                default:
                    break;
                }
            }

        });

        weixinBgGridView.setAdapter(new WeixinImageAdapter(this, ImagesResource.getBgImages()));
        weixinBgGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position becomes a code built with StringUtil.addStringLeft using "0"
                // and 2. That code looks up the drawable and builds the tag text that stands for
                // the emoji.
                String imgCode = StringUtil.addStringLeft(String.valueOf(position), "0", 2);
                int imgResId = ImagesResource.getWeiXinToolImages2ResidMap().get(imgCode);
                String imageTag = StringUtil.getImgTag(imgCode);
                // The tag text goes in at the cursor, shown as its image. The sent text carries
                // the tag, and TextViewHtmlUtil.setTextByBqImg renders it back as an image in
                // getView.
                SpannableString spannable = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(
                        ChatActivity.this, imageTag, imgResId);
                ChatActivity.this.content.getEditableText().insert(
                        ChatActivity.this.content.getSelectionStart(), spannable);
            }

        });
    }

    /**
     * Acts as a toggle. If a voice is playing, it is stopped and its icon restored, and tapping
     * that same image again ends there. Otherwise the clip at VOICE_PATH plus id plus ".amr" is
     * prepared synchronously, started and animated.
     */
    private void playVoice(String voiceId, final ImageView image, final boolean isOut) {
        if (lastPlayVoiceImage != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();

            ((AnimationDrawable) lastPlayVoiceImage.getBackground()).stop();
            lastPlayVoiceImage
                    .setBackgroundResource(lastVoiceIsOut ? R.drawable.chatto_voice_playing
                            : R.drawable.chatfrom_voice_playing);
            if (lastPlayVoiceImage == image) {
                return;
            }
        }

        // Any failure (missing file, bad data) is only logged, and the tapped image keeps its
        // static icon.
        try {
            mediaPlayer.setDataSource(Constants.VOICE_PATH + voiceId + ".amr");
            mediaPlayer.prepare();
            mediaPlayer.start();
            image.setBackgroundResource(isOut ? R.anim.chatto_voice_playing
                    : R.anim.chatfrom_voice_playing);
            final AnimationDrawable anim = (AnimationDrawable) image.getBackground();
            anim.start();
            lastPlayVoiceImage = image;
            lastVoiceIsOut = isOut;
            // On completion the player is reset so the next setDataSource call is accepted, and
            // the icon returns to its static direction-specific image.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    anim.stop();
                    image.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing
                            : R.drawable.chatfrom_voice_playing);
                }

            });
        } catch (Exception e) {
            Log.e("", "", e);
        }
    }

    /**
     * Fetches the given accounts over HTTP on a new thread and stores them. For one-to-one chats
     * it also retitles the screen on the UI thread using the first returned user, since only one
     * id is requested there. An empty or null result changes nothing.
     */
    private void tryUpdateUser(final String... accountIds) {
        new Thread() {
            @Override
            public void run() {
                final List<EtohUser> users = SzxyHttpUtils.queryAccounts(getLoginedUser(),
                        accountIds);
                if (Validators.isEmpty(users)) {
                    return;
                }

                if (etohUserDaoAdapter != null) {
                    etohUserDaoAdapter.addOrModifyEtohUsers(users.toArray(new EtohUser[users
                            .size()]));
                    if (toType == ToType.USER) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                title.setText(users.get(0).getName());
                            }
                        });
                    }
                }

            }
        }.start();
    }

    /**
     * Does nothing when the keyboard is already in the requested state, as reported by
     * RelativeLayout2. Showing targets the text field; hiding uses the window token of the decor
     * view.
     */
    public void showSoftInput(boolean isShow) {
        if (isShow == isKeyboardShowing) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: the photo is resized into the picture folder under a new id, and that id
        // becomes the message id and content; contentObj is the drawable loaded back by that id.
        // The temporary photo is deleted afterwards whether or not sending succeeded.
        if (requestCode == REQUEST_LOAD_IMAGE_CAMERA) {// 照相
            if (resultCode == RESULT_OK) {
                String uripath = photaPth;
                try {
                    String imageId = UUIDUtils.createId();

                    ImageUtils.changeSize(uripath, Constants.IMAGE_PATH + imageId + ".jpg", 900,
                            900);

                    MsgDetail msgDetail = new MsgDetail(imageId, getLoginedUser().getAccountId(),
                            "", toType.getValue(), toId, true, MsgType.IMAGE.getValue(), imageId,
                            new Date(new Date().getTime()+timeDifference), true, false, "");
                    msgDetail.setContentObj(FileUtils.getDrawable(msgDetail.getContent()));

                    sendMessage(msgDetail, false);
                } catch (Exception e) {
                    LogUtils.error("", e);
                }
                File file = new File(uripath);
                file.delete();
            }
            return;
        }

        // Gallery result: the real file path is read from the MediaStore DATA column of the
        // returned URI. A null cursor or an empty result leaves that path null. The picture is
        // then resized into the picture folder under a new id and sent the same way as a camera
        // photo.
        if (requestCode == REQUEST_LOAD_IMAGE) {
            if (data == null) {
                return;
            }

            if (resultCode == RESULT_OK) {

                Uri originalUri = data.getData();
                Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);

                String uripath = null;
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        uripath = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    }
                }

                String imageId = UUIDUtils.createId();
                String filePathSave = Constants.IMAGE_PATH + imageId + ".jpg";
                try {
                    InputStream in = getContentResolver().openInputStream(originalUri);
                    LogUtils.debug("in.size():" + in.available());
                    ImageUtils.changeSize(uripath, filePathSave, 900, 900);
                } catch (IOException e) {
                    LogUtils.error("", e);
                }

                MsgDetail msgDetail = new MsgDetail(imageId, getLoginedUser().getAccountId(), "",
                        toType.getValue(), toId, true, MsgType.IMAGE.getValue(), imageId, new Date(
                                new Date().getTime()+timeDifference), true, false, "");

                msgDetail.setContentObj(FileUtils.getDrawable(msgDetail.getContent()));
                sendMessage(msgDetail, false);
            }
        }

        // Video result: a thumbnail is made from the recorded file and saved under the video id.
        // The message keeps the file path as content and the thumbnail as contentObj, then goes
        // through uploadFile rather than sendMessage.
        if (resultCode == RESULT_OK && requestCode == REQUEST_VIDEO_CAPTURE) {
            String filePath = data.getStringExtra("filePath");
            String videoId = data.getStringExtra("videoId");
            Bitmap videoPic = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MINI_KIND);
            try {
                if (videoPic != null) {
                    FileUtils.saveDrawable(videoId, FileUtils.getBitmapBytes(videoPic));
                }
                MsgDetail msgDetail = new MsgDetail(videoId, getLoginedUser().getAccountId(), "",
                        toType.getValue(), toId, true, MsgType.VIDEO.getValue(), filePath, new Date(
                                new Date().getTime()+timeDifference), true, false, "");
                msgDetail.setContentObj(new BitmapDrawable(videoPic));

                uploadFile(videoId, filePath, msgDetail, false);
            } catch (Exception e) {
                LogUtils.error("", e);
            }
        }
        // 读取文件
        if (resultCode == RESULT_OK && requestCode == REQUEST_LOAD_FILE) {

            List<String> filePaths = new ArrayList<String>();
            filePaths.addAll(data.getStringArrayListExtra("param.result"));
            for (int i = 0; i < filePaths.size(); i++) {
                try {
                    String fileId = UUIDUtils.createId();
                    String filePath = filePaths.get(i);
                    String fileExt = StringUtils.substringAfterLast(filePath, ".");
                    String saveFilePath = FileUtils.getFileName(fileId, fileExt);
                    if (FileUtils.isFileExists(filePath)) {
                        FileUtils.copyFile(new File(filePath), new File(saveFilePath));
                    }
                    String[] tmps = filePath.split("/");
                    String sendName = tmps[tmps.length - 1];

                    MsgDetail msgDetail = new MsgDetail(fileId, getLoginedUser().getAccountId(),
                            "", toType.getValue(), toId, true, MsgType.FILE.getValue(), sendName,
                            new Date(new Date().getTime()+timeDifference), true, false, filePath);

                    uploadFile(fileId, filePath, msgDetail, false);
                } catch (Exception e) {
                    LogUtils.error("", e);
                }
            }
        }
    }

    /**
     * Sends the socket notice for a video or file after its HTTP upload has succeeded. A video
     * carries its thumbnail bytes and the name id.ext; a file carries no bytes and an empty name.
     * The result handling matches sendMessage, but this thread does not take the send lock.
     */
    private void sendVideoAndFileMessage(final MsgDetail msgDetail) {
        new Thread() {

            @Override
            public void run() {
                try {
                    sendingList.add(msgDetail);
                    sendPercent = 0;
                    String fileName = "";
                    byte[] bytes = null;
                    if (msgDetail.getMsgType() == MsgType.VIDEO.getValue()) {
                        String uripath = msgDetail.getContent();
                        if (FileUtils.isFileExists(uripath)) {
                            bytes = FileUtils.getBitmapBytes(((BitmapDrawable) msgDetail
                                    .getContentObj()).getBitmap());
                            String subffix = StringUtils.substringAfterLast(uripath, ".");
                            fileName = msgDetail.getId() + "." + subffix;
                        }
                    }
                    AbstractMessage weixinMessage = new FromClientMsgMessage(getLoginedUser()
                            .getAccountId(), toType, toId, MsgType.valueOf(msgDetail.getMsgType()),
                            bytes, fileName);

                    // Large messages are split into parts. The socket call blocks until all parts
                    // are sent and reports progress through the listener, which runs on this
                    // worker thread and so posts its UI work to handler.
                    AbstractMessage[] messages = AbstractMessage.splitBigMessage(weixinMessage);
                    final boolean sendSuccess = msgClient.sendSplitedMessagesPercent(null,
                            new OnProgressListener() {

                                @Override
                                public void onProgressChanged(int percent) {
                                    sendPercent = percent;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            msgListAdapter.updateViewBySending(msgDetail,getItemIndex(msgDetail));
                                        };
                                    });
                                }
                            }, messages);

                    // The outcome is applied on the UI thread. On success the message leaves both
                    // pending lists, is marked sent in memory, and its equal entry in
                    // msgDetailList is also marked, since onResume may have loaded a different
                    // instance. The database is updated last.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (sendSuccess) {
                                sendingList.remove(msgDetail);
                                waitSendList.remove(msgDetail);
                                sendPercent = 0;
                                msgDetail.setSent(true);
                                msgDetail.setSending(false);
                                for (MsgDetail d : msgDetailList) {
                                    if (d.equals(msgDetail)) {
                                        d.setSent(true);
                                        break;
                                    }
                                }
                                if (msgDetailDaoAdapter != null) {
                                    msgDetailDaoAdapter.modifyMsgSending(msgDetail.getId(), false);
                                    msgDetailDaoAdapter.modifyMsgSent(msgDetail.getId());
                                }

                            } else {
                                sendingList.remove(msgDetail);
                                sendFailed(msgDetail);
                            }
                            msgListAdapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    sendFailed(msgDetail);
                    LogUtils.error(e);
                }
            }
        }.start();
    }

    /**
     * The first half runs on the UI thread. The message is flagged as sending in memory and in the
     * database, and a new message is also stored, bumps the conversation's modify time and is
     * appended with auto-scroll. A resend disables auto-scroll so the list does not jump. In both
     * cases the message joins waitSendList so its row shows a spinner.
     */
    private void sendMessage(final MsgDetail msgDetail, boolean isResend) {
        msgDetail.setSending(true);
        msgDetailDaoAdapter.modifyMsgSending(msgDetail.getId(), true);
        if (!isResend) {// 非重新发送
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            msgDetailDaoAdapter.addDetails(msgDetail);
            msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(), getLoginedUser()
                    .getAccountId(), msgDetail.getReceiveTime());
            msgDetailList.add(msgDetail);
            this.indexPosition = listView.getAdapter().getCount() - 1;
        } else {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }
        waitSendList.add(msgDetail);
        msgListAdapter.notifyDataSetChanged();

        new Thread() {

            @Override
            public void run() {
                // The whole send holds the lock, so two quick messages never interleave their
                // parts on the socket.
                synchronized (object) {
                    try {
                        sendingList.add(msgDetail);
                        sendPercent = 0;
                        String fileName = "";
                        byte[] bytes = null;
                        // The payload depends on the type. Text is UTF-8 bytes. A picture is the
                        // stored drawable bytes with the name "jpg", and a voice is the file bytes
                        // with "amr". A video is its thumbnail with id.ext. A file is the UTF-8
                        // bytes of its content with id.ext: content "a.pdf" and id "X" give
                        // "X.pdf".
                        if (msgDetail.getMsgType() == MsgType.TEXT.getValue()) {
                            bytes = StringUtil.getBytes(msgDetail.getContent(), "utf-8");
                        } else if (msgDetail.getMsgType() == MsgType.IMAGE.getValue()) {
                            bytes = FileUtils.getDrawableBytes(msgDetail.getContent());
                            fileName = "jpg";
                        } else if (msgDetail.getMsgType() == MsgType.VOICE.getValue()) {
                            bytes = FileUtils.getVoiceBytes((String) msgDetail.getContentObj());
                            fileName = "amr";
                        } else if (msgDetail.getMsgType() == MsgType.VIDEO.getValue()) {
                            String uripath = msgDetail.getContent();
                            if (FileUtils.isFileExists(uripath)) {
                                bytes = FileUtils.getBitmapBytes(((BitmapDrawable) msgDetail
                                        .getContentObj()).getBitmap());
                                String subffix = StringUtils.substringAfterLast(uripath, ".");
                                fileName = msgDetail.getId() + "." + subffix;
                            }
                        } else if (msgDetail.getMsgType() == MsgType.FILE.getValue()) {
                            String uripath = msgDetail.getContent();
                            bytes = StringUtil.getBytes(msgDetail.getContent(), "utf-8");
                            String subffix = StringUtils.substringAfterLast(uripath, ".");
                            fileName = msgDetail.getId() + "." + subffix;
                        }
                        AbstractMessage weixinMessage = new FromClientMsgMessage(
                                getLoginedUser().getAccountId(), toType, toId,
                                MsgType.valueOf(msgDetail.getMsgType()), bytes, fileName);

                        AbstractMessage[] messages = AbstractMessage
                                .splitBigMessage(weixinMessage);

                        // Blocks until every part is handed to the socket; the boolean it returns
                        // decides between the success path and sendFailed.
                        final boolean sendSuccess = msgClient.sendSplitedMessagesPercent(null,
                                new OnProgressListener() {

                                    @Override
                                    public void onProgressChanged(int percent) {
                                        sendPercent = percent;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                msgListAdapter.updateViewBySending(msgDetail,
                                                        getItemIndex(msgDetail));
                                            };
                                        });
                                    }
                                }, messages);

                        // Same outcome handling as in sendVideoAndFileMessage: the pending lists
                        // and flags are updated on the UI thread, the database is written, and the
                        // list is refreshed either way.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (sendSuccess) {
                                    sendingList.remove(msgDetail);
                                    waitSendList.remove(msgDetail);
                                    sendPercent = 0;
                                    msgDetail.setSent(true);
                                    msgDetail.setSending(false);
                                    for (MsgDetail d : msgDetailList) {
                                        if (d.equals(msgDetail)) {
                                            d.setSent(true);
                                            break;
                                        }
                                    }
                                    if (msgDetailDaoAdapter != null) {
                                        msgDetailDaoAdapter.modifyMsgSending(msgDetail.getId(),
                                                false);
                                        msgDetailDaoAdapter.modifyMsgSent(msgDetail.getId());
                                    }

                                } else {
                                    sendingList.remove(msgDetail);
                                    sendFailed(msgDetail);
                                }
                                msgListAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        sendFailed(msgDetail);
                        LogUtils.error(e);
                    }
                }
            }
        }.start();
    }

    /**
     * Performs the same list and database bookkeeping as the first half of sendMessage without
     * starting a send. uploadFile calls it so the row and its spinner appear before the HTTP
     * upload begins.
     */
    private void refreshAdapter(final MsgDetail msgDetail, boolean isResend) {
        msgDetail.setSending(true);
        msgDetailDaoAdapter.modifyMsgSending(msgDetail.getId(), true);
        if (!isResend) {// 非重新发送
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            msgDetailDaoAdapter.addDetails(msgDetail);
            msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(), getLoginedUser()
                    .getAccountId(), msgDetail.getReceiveTime());
            msgDetailList.add(msgDetail);
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }
        waitSendList.add(msgDetail);
        msgListAdapter.notifyDataSetChanged();
    }

    /**
     * The receiver is unregistered and the player released here; worker threads already running
     * are left to finish.
     */
    @Override
    protected void onDestroy() {
        if (newMessageReceiver != null) {
            unregisterReceiver(newMessageReceiver);
            newMessageReceiver = null;
        }
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Renders msgDetailList. Each getView inflates a fresh row rather than reusing the recycled
     * view, so no state from another message carries over. Rows report themselves as disabled and
     * handle clicks through listeners on their inner layout.
     */
    private class MyBaseAdapter extends BaseAdapter {

        /**
         * Besides returning the size, it rebuilds messageIdList and contentList from the picture
         * messages, so the picture viewer always gets the current set.
         */
        public int getCount() {
            messageIdList.clear();
            contentList.clear();
            for (int i = 0; i < msgDetailList.size(); i++) {
                MsgDetail msgDetail = msgDetailList.get(i);
                if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                    messageIdList.add(msgDetail.getId());
                    contentList.add(msgDetail.getContent());
                }
            }
            return msgDetailList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Updates one row in place without a full refresh. The adapter index is converted to a
         * child index by subtracting the first visible position, and rows that are off screen give
         * null and are skipped, since their next getView builds them correctly. The row spinner is
         * hidden, and the resend button shows only on failure.
         */
        public void updateView(int index, boolean isSuccess) {
            int visiblePos = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(index - visiblePos);
            Log.e("", "index=" + visiblePos + ", visiblePos=" + visiblePos);
            if (view == null) {
                return;
            }
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar);
            ImageButton resendBtn = (ImageButton) view.findViewById(R.id.resendBtn);

            bar.setVisibility(View.GONE);
            if (isSuccess) {
                resendBtn.setVisibility(View.GONE);
            } else {
                resendBtn.setVisibility(View.VISIBLE);
            }
        }
        
        /**
         * Finds the on-screen row for the index in the same way as updateView.
         */
        public void updateViewBySending(MsgDetail msgDetail,int index){
            int visiblePos = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(index - visiblePos);
            Log.e("", "index=" + visiblePos + ", visiblePos=" + visiblePos);
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            Log.d("-----", "ChatActivity getView");
            final MsgDetail msgDetail = msgDetailList.get(position);

            // Outgoing and incoming messages use mirrored layouts, chosen by isOut.
            int layoutId = msgDetail.isOut() ? R.layout.msg_right_item : R.layout.msg_left_item;
            view = getLayoutInflater().inflate(layoutId, null);

            final ImageView newMsgView = (ImageView) view.findViewById(R.id.newMsgView);
            // The unread dot appears only on incoming voice messages that have not been played;
            // other types are marked read when they load or arrive.
            if (!msgDetail.isOut() && !msgDetail.isReaded()) {
                if (msgDetail.getMsgType() == MsgType.VOICE.getValue()) {
                    newMsgView.setVisibility(View.VISIBLE);
                }
            }
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            int imgSize = DisplayUtils.getRealPx(ChatActivity.this, 100);
            icon.getLayoutParams().width = imgSize;
            icon.getLayoutParams().height = imgSize;
            icon.setTag(imgSize);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView content = (TextView) view.findViewById(R.id.content);
            ImageView videoStartBtn = (ImageView) view.findViewById(R.id.videoStartBtn);
            TextView voiceLengthText = (TextView) view.findViewById(R.id.vioce_length);

            content.setMaxWidth(DisplayUtils.getRealPx(ChatActivity.this, 450));
            final ImageView voiceImage = (ImageView) view.findViewById(R.id.image);

            final AdaptImageView picImage = (AdaptImageView) view.findViewById(R.id.image_pic);
            final View itemLayout = view.findViewById(R.id.r1);

            // The time label is hidden when less than 180000 ms (3 minutes) have passed since the
            // previous message. Messages at 10:00:00 and 10:02:59 share one label, while 10:03:00
            // shows its own.
            if (position > 0) {
                MsgDetail upmsgDetail = msgDetailList.get(position - 1);
                if (msgDetail.getReceiveTime().getTime() - upmsgDetail.getReceiveTime().getTime() < 180000) {
                    time.setVisibility(View.GONE);
                }
            }

            time.setText(DateUtils.getChatDateString(msgDetail.getReceiveTime()));

            // In groups, incoming rows show the sender's name, or "[未知]" when the sender is not in
            // accountId2EtohUserMap.
            if (toType == ToType.GROUP && !msgDetail.isOut()) {
                TextView name = (TextView) view.findViewById(R.id.name);
                EtohUser u = accountId2EtohUserMap.get(msgDetail.getFromAccountId());
                name.setText((u == null) ? "[未知]" : u.getName());
                name.setVisibility(View.VISIBLE);
            }

            // Outgoing rows use the logged-in user's head icon and incoming rows the sender's
            // cached icon URL, both drawn round. Without an icon, the default photo is shown.
            String UserIconImag = getLoginedUser().getHeadIcon();
            if (msgDetail.isOut()) {

                if (!Validators.isEmpty(loginedUser.getHeadIcon())) {
                    final Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.img_photo01);
                    AnBitmapUtilsFace.displayRound(icon, UserIconImag, defaultBitmap, defaultBitmap,
                            true);
                } else {
                    icon.setImageResource(R.drawable.img_photo01);
                }
            } else {
                EtohUser u = accountId2EtohUserMap.get(msgDetail.getFromAccountId());
                if (u != null && !Validators.isEmpty(u.getHeadIconUrl())) {
                    final Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.img_photo01);
                    AnBitmapUtilsFace.displayRound(icon, u.getHeadIconUrl(), defaultBitmap,
                            defaultBitmap, true);
                } else {
                    icon.setImageResource(R.drawable.img_photo01);
                }
            }

            // An unsent outgoing message shows a spinner while it is in waitSendList. Once it is
            // no longer sending, it shows a resend button instead. Videos resend from their
            // content path, files from getFileName() because their content holds only the display
            // name, and every other type goes through sendMessage again.
            if (msgDetail.isOut() && !msgDetail.isSent()) {
                ImageButton resendBtn = (ImageButton) view.findViewById(R.id.resendBtn);
                if (waitSendList.contains(msgDetail)) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (!msgDetail.isSending()) {
                    resendBtn.setVisibility(View.VISIBLE);
                    OnClickListener onClickListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (msgDetail.getMsgType() == MsgType.VIDEO.getValue()) {
                                uploadFile(msgDetail.getId(), msgDetail.getContent(), msgDetail,
                                        true);
                            } else if (msgDetail.getMsgType() == MsgType.FILE.getValue()) {
                                uploadFile(msgDetail.getId(), msgDetail.getFileName(), msgDetail,
                                        true);
                            } else {
                                sendMessage(msgDetail, true);
                            }

                        }

                    };

                    resendBtn.setOnClickListener(onClickListener);
                }
            }

            // Text renders emoji tags as images. Pictures and videos show their drawable in
            // contentObj in the picture view, and voice shows a playable icon with its length.
            if (MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                TextViewHtmlUtil.setTextByBqImg(ChatActivity.this, content,
                        msgDetail.getContent(), 40, 40);
            } else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                content.setVisibility(View.GONE);
                picImage.setVisibility(View.VISIBLE);
                picImage.setActivityContext(ChatActivity.this);
                picImage.setImageMode(3);
                picImage.setImageDrawable((BitmapDrawable) msgDetail.getContentObj());

                // Opens the picture viewer on this message along with the full id and content
                // lists built in getCount, so the viewer can move between all pictures of the
                // chat.
                OnClickListener onClickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setClass(ChatActivity.this, ViewImageActivity.class);
                        intent.putExtra("param.loadtype", 2);
                        intent.putExtra("param.toType", toType.getValue());
                        intent.putExtra("param.msg.id", msgDetail.getId());
                        intent.putExtra("param.msg.id.list", (Serializable) messageIdList);
                        intent.putExtra("param.msg.content.list", (Serializable) contentList);
                        intent.putExtra("image_urls", msgDetail.getContent());
                        intent.putExtra("param.msg.is.out", msgDetail.isOut());
                        startActivity(intent);
                    }

                };
                itemLayout.setOnClickListener(onClickListener);
            } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                content.setVisibility(View.GONE);
                voiceImage.setVisibility(View.VISIBLE);
                voiceImage.setBackgroundResource(msgDetail.isOut() ? R.drawable.chatto_voice_playing
                        : R.drawable.chatfrom_voice_playing);
                // The voice id in contentObj is also the message id, so it is used to mark the row
                // read in the database. The unread dot is hidden right away, then playVoice plays
                // the clip or, if this clip is already playing, stops it.
                OnClickListener onClickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String voiceId = (String) msgDetail.getContentObj();
                        LogUtils.debug("VOICE_ID:" + voiceId);
                        if (!msgDetail.isOut() && !msgDetail.isReaded()) {
                            msgDetailDaoAdapter.modifyMsgReaded(voiceId);
                            msgDetail.setReaded(true);
                            newMsgView.setVisibility(View.INVISIBLE);
                        }

                        playVoice(voiceId, voiceImage, msgDetail.isOut());
                    }

                };

                itemLayout.setOnClickListener(onClickListener);

                voiceLengthText.setVisibility(View.VISIBLE);
                // The duration in seconds is read through the shared player on every bind, shown
                // as, for example, 7" and used to widen the bubble in proportion.
                int second = MediaPlayerUtils.getVoiceLenght(mediaPlayer, (String) msgDetail
                        .getContentObj());
                voiceLengthText.setText(second + "\"");
                ChatActivityHelper.fixVoiceLayoutWidth(ChatActivity.this, view, second);

            } else if (MsgType.VIDEO.getValue() == msgDetail.getMsgType()) {

                content.setVisibility(View.GONE);
                picImage.setVisibility(View.VISIBLE);
                videoStartBtn.setVisibility(View.VISIBLE);
                picImage.setActivityContext(ChatActivity.this);
                picImage.setImageMode(3);
                picImage.setImageDrawable((BitmapDrawable) msgDetail.getContentObj());

                // A local copy at FileUtils.getVideoFileName(id, extension of content) plays
                // directly. Otherwise the video streams from prefix plus "/android/video/" plus
                // the day string with dashes removed plus "/" plus id plus "." plus content. The
                // local path is passed along as well.
                OnClickListener onclickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        /*
                         * 将下载的视频地址从SD卡下取出，如果没有就执行网络播放
                         */
                        String fileExt = StringUtils.substringAfterLast(msgDetail.getContent(), ".");
                        String path = FileUtils.getVideoFileName(msgDetail.getId(), fileExt);
                        File saveFile = new File(path);
                        if (saveFile.exists()) {
                            Intent intent1 = new Intent();
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent1.putExtra("vedio.url", path);
                            intent1.setClass(ChatActivity.this, VideoActivity.class);
                            startActivity(intent1);
                        } else {

                            String datePath = DateUtils.date2StringByDay(msgDetail
                                    .getReceiveTime());
                            String dateReplace = datePath.replaceAll("-", "");
                            String fileUrl = getLoginedUser().getFileUrlPrefix() + DIR_VIDEO
                                    + dateReplace + "/" + msgDetail.getId() + "."
                                    + msgDetail.getContent();
                            Intent intent1 = new Intent();
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent1.putExtra("vedio.url", fileUrl);
                            intent1.putExtra("video.filePath", path);
                            intent1.setClass(ChatActivity.this, VideoActivity.class);
                            startActivity(intent1);
                        }
                    }
                };
                itemLayout.setOnClickListener(onclickListener);
            }

            // The long-press menu always offers delete first and, for unsent outgoing messages,
            // resend. For text a copy entry is put at index 1 and resend moved to index 2, so the
            // switch maps 0 to delete, 1 to copy and 2 to resend. Other types map 0 to delete and
            // 1 to resend.
            OnLongClickListener onLongClickListener = new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    List<String> items = new ArrayList<String>();
                    items.add("删除信息");
                    if (msgDetail.isOut() && !msgDetail.isSent()) {
                        items.add("重新发送");
                    }

                    ChooseDialog.Builder builder = new ChooseDialog.Builder(ChatActivity.this);
                    if (MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                        if (msgDetail.isOut() && !msgDetail.isSent()) {
                            items.add(items.get(1));
                            items.set(1, "复制信息");
                        } else {
                            items.add("复制信息");
                        }

                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    msgDetailDaoAdapter.removeMsg(msgDetail.getId());
                                    msgDetailList.remove(msgDetail);
                                    msgListAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    // copy
                                    ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    manager.setText(msgDetail.getContent());
                                    break;
                                case 2:
                                    sendMessage(msgDetail, true);
                                    break;
                                }
                            }
                        });
                    } else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    // A picture's content is its id, so the database row and the
                                    // stored drawable are both removed by content.
                                    msgDetailDaoAdapter.removeMsg(msgDetail.getContent());
                                    FileUtils.deleteDrawable(msgDetail.getContent());
                                    msgDetailList.remove(msgDetail);
                                    msgListAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    sendMessage(msgDetail, true);
                                    break;
                                }
                            }
                        });
                    } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                        builder.setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    // A voice's contentObj is its id, so it removes both the
                                    // database row and the audio file.
                                    msgDetailDaoAdapter.removeMsg((String) msgDetail
                                            .getContentObj());
                                    FileUtils.deleteVoice((String) msgDetail.getContentObj());
                                    msgDetailList.remove(msgDetail);
                                    msgListAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    sendMessage(msgDetail, true);
                                    break;
                                }
                            }
                        });
                    } else if (MsgType.VIDEO.getValue() == msgDetail.getMsgType()) {
                        builder.setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case 0:
                                    // A video is deleted by id, and its local file is found from
                                    // the id plus the extension taken from content.
                                    msgDetailDaoAdapter.removeMsg(msgDetail.getId());
                                    String fileExt = StringUtils.substringAfterLast(msgDetail
                                            .getContent(), ".");
                                    FileUtils.deleteVideo(msgDetail.getId(), fileExt);
                                    msgDetailList.remove(msgDetail);
                                    msgListAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    uploadFile(msgDetail.getId(), msgDetail.getContent(), msgDetail,
                                            true);
                                    break;
                                }
                            }
                        });
                    }

                    // The width is set after show(), once the dialog window exists, so it replaces
                    // the width chosen by the layout.
                    Dialog d = builder.create();
                    d.show();
                    WindowManager.LayoutParams lp = d.getWindow().getAttributes();
                    lp.width = DisplayUtils.getRealPx(ChatActivity.this, 600);
                    d.getWindow().setAttributes(lp);
                    return true;
                }
            };
            itemLayout.setOnLongClickListener(onLongClickListener);
            return view;
        }
    }

    /**
     * Closing the panel also restores the tool grid and its background, undoing the emoji-grid
     * state set by tool position 2, so the panel always reopens on the tools.
     */
    private void hidenWeixinTool() {
        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.VISIBLE);
        weixinBgGridView.setVisibility(View.GONE);
        weixinTool.setBackgroundResource(R.drawable.weixin_bq_bg);
    }

    private void showWeixinTool() {
        weixinTool.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the sending flag in memory and in the database. It then finds the equal entry in
     * msgDetailList, removes the message from waitSendList, and posts a row update that swaps the
     * spinner for the resend button. If the message is not in the list, only the flags change. It
     * is safe to call from worker threads because the view work is posted.
     */
    private void sendFailed(MsgDetail msgDetail) {
        msgDetail.setSending(false);
        msgDetailDaoAdapter.modifyMsgSending(msgDetail.getId(), false);

        for (int i = 0; i < msgDetailList.size(); ++i) {
            if (msgDetail.equals(msgDetailList.get(i))) {
                msgDetailList.get(i).setSending(false);
                waitSendList.remove(msgDetail);

                final int index = i;

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        msgListAdapter.updateView(index, false);
                    }

                });

                break;
            }
        }
    }

    /**
     * Reloads the messages and, for groups, the user map each time the screen returns. The list
     * then holds new instances, which is why the send handlers, waitSendList and getItemIndex
     * compare messages with equals.
     */
    @Override
    protected void onResume() {
        super.onResume();
        msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(), toType
                .getValue(), toId);
        if (toType == ToType.GROUP) {
            Set<String> updateAccountIds = new HashSet<String>(msgGroupMemberDaoAdapter
                    .getMemberAccountIds(toId));
            for (MsgDetail msgDetail : msgDetailList) {
                if (!msgDetail.isOut()) {
                    updateAccountIds.add(msgDetail.getFromAccountId());
                }
            }
            accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(updateAccountIds
                    .toArray(new String[updateAccountIds.size()]));
        }
    }

    /**
     * Adds the message to the list, then uploads the file over HTTP. Only a JSON reply with
     * success equal to "1" triggers the socket notice; any other reply or a failure shows a toast
     * and marks the message as failed so it can be resent.
     */
    private void uploadFile(final String fileId, final String filePath, final MsgDetail msgDetail,
            boolean isResend) {
        // The row appears first; a new message is also stored and appended, so the user sees a
        // spinner while the upload runs.
        refreshAdapter(msgDetail, isResend);

        String accountId = getLoginedUser().getAccountId();
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadFile.htm";

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", accountId);
        paramMap.put("fileId", fileId);

        // The format is the text after the last dot of the path: "/x/clip.mp4" gives "mp4", and a
        // path without a dot gives an empty string.
        String fileFormat = StringUtils.substringAfterLast(filePath, ".");
        paramMap.put("fileFormat", fileFormat);
        paramMap.put("msgType", msgDetail.getMsgType() + "");

        Map<String, File> fileMap = new HashMap<String, File>();
        File file = new File(filePath);
        fileMap.put("fileItem", file);

        HttpUtils.uploadFile(url, paramMap, accountId, fileMap, new RequestCallBack<String>() {

            public void onSuccess(String response) {
                LogUtils.debug(response);

                // A reply that is not JSON, or that lacks "success", leaves result false and
                // follows the failure branch.
                boolean result = false;
                try {
                    result = "1".equals(new JSONObject(response).getString("success"));
                } catch (Exception e) {
                    LogUtils.error(e);
                }

                if (result) {
                    // The socket notice is sent on its own thread, so this toast appears when the
                    // upload finishes, before the notice has been delivered.
                    sendVideoAndFileMessage(msgDetail);
                    ToastUtils.displayTextShort(ChatActivity.this, "发送成功");
                } else {
                    ToastUtils.displayTextShort(ChatActivity.this, "上传失败，请检查网络是否稳定");
                    sendFailed(msgDetail);
                    msgListAdapter.notifyDataSetChanged();
                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtils.displayTextShort(ChatActivity.this, "上传失败");
                sendFailed(msgDetail);
                msgListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Temporary photo path from the camera tool. It is restored in onCreate and saved in
     * onSaveInstanceState, because the camera may cause this activity to be recreated before the
     * result arrives.
     */
    private String photaPth = null;

    /**
     * Persists only the pending camera path; messages are reloaded from the database instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photaPth);
    }

}
