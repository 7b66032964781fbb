/*
 * Shows one sent or received message passed in through the Intent, lets the user reply to some
 * received kinds, and can ask the caller to delete the message. onCreate reads two int extras and
 * then sets up the screen. msg_type (sent or received) picks which header rows are filled and
 * whether a reply box is offered. messageType decides whether a reply is allowed and which async
 * task sends it. The task callbacks show a status bar that a Handler hides again after three
 * seconds. Delete only returns a result code to the caller. The lower half turns pinch gestures
 * into stepwise text-size changes of the content view. onScaleEnd stores a zoom code, each
 * finger-up sends that code to mUiHandler, and the handler resizes the text.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.SdkVersionUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.asynctask.message.ReplyColleagueMessageTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.ReplyDailyPerformanceTask;
import net.quatenex.szxy.zjcu.android.enums.MessageType;

import org.apache.commons.lang.StringUtils;

/**
 * @description: 详细信息页面
 */
public class MsgDetailActivity extends BaseActivity {
    /**
     * Intent key for a serialized HashMap of the message's fields: title, realContent,
     * senderNameDesc or receiverNameDesc, typeStr, time, needSms, sendTime and id.
     */
    public static final String DATA = "data";
    public static final String ETOH_MSG_TYPE = "etoh.msg.type";
    public static final String MSGS_TYPE = "msgs.type";
    /**
     * Values for the MSGS_TYPE extra. Any other value leaves the header rows as laid out and
     * offers no reply box.
     */
    public static final int MSGS_TYPE_SENT = 0;
    public static final int MSGS_TYPE_RECEIVE = 1;

    /**
     * msg_type holds the MSGS_TYPE extra (sent or received), and messageType holds the
     * ETOH_MSG_TYPE extra (the kind of message).
     */
    private int msg_type;
    private int messageType;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button deleteBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.msgDetailTitle)
    private TextView msgDetailTitle;// 邮件主题
    @InjectView(R.id.text)
    private TextView text;// 动态提示文字
    @InjectView(R.id.content)
    private TextView content;// 邮件详细内容
    @InjectView(R.id.flag)
    private ImageView flag;// 提示图片
    /**
     * Five header rows, looked up by id in initWidgits rather than injected. heads[4] is hidden
     * when no SMS was requested.
     */
    private TextView[] heads;// 收件人等
    @InjectView(R.id.replyLayout)
    private RelativeLayout replyLayout;
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.sendBtn)
    private Button sendBtn;// 发送按钮
    // 输入的回复内容
    @InjectView(R.id.replyEditText)
    private EditText replyEditText;

    @InjectView(R.id.tab1)
    private ScrollView scrollView;

    /**
     * Hides the reply status bar three seconds after a send result is shown.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_detail);

        // With no extras, the screen treats the message as received and of the TEACHERMESSAGE
        // kind.
        msg_type = getIntent().getIntExtra(MSGS_TYPE, MSGS_TYPE_RECEIVE);
        messageType = getIntent().getIntExtra(ETOH_MSG_TYPE, MessageType.TEACHERMESSAGE.getValue());

        initWidgits();
        initUi();
    }

    private void initWidgits() {

        returnBtn.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setBackgroundResource(R.drawable.btn_icon_delete);

        title.setText("详细信息");

        heads = new TextView[5];
        heads[0] = (TextView)findViewById(R.id.t1);
        heads[1] = (TextView)findViewById(R.id.t2);
        heads[2] = (TextView)findViewById(R.id.t3);
        heads[3] = (TextView)findViewById(R.id.t4);
        heads[4] = (TextView)findViewById(R.id.t5);

        @SuppressWarnings("unchecked")
        final Map<String, Object> map = (HashMap<String, Object>)getIntent().getSerializableExtra(DATA);

        // An empty or missing title is shown as a fixed "no subject" label.
        msgDetailTitle.setText(StringUtils.isEmpty((String)map.get("title")) ? "无主题" : (String)map.get("title"));
        content.setText((String)map.get("realContent"));
        if (msg_type == MSGS_TYPE_RECEIVE) {
            TextViewHtmlUtils.setTextByHtml(heads[0], "发件人：" + "<font color='#4bab12'>"
                    + (String)map.get("senderNameDesc") + "</font>");
            heads[1].setText("类型：" + (String)map.get("typeStr"));
            heads[2].setText("发送时间：" + (String)map.get("time"));
            // Unboxed directly, so the map must hold a Boolean under needSms. When it is true, row
            // five shows the SMS send time; otherwise that row is removed from the layout.
            boolean needSms = (Boolean)map.get("needSms");
            heads[3].setText("是否发送短信：" + (needSms ? "是" : "否"));
            if (needSms) {
                heads[4].setText("短信发送时间：" + (String)map.get("sendTime"));
            } else {
                heads[4].setVisibility(View.GONE);
            }

            // Only these three message kinds get the reply box. Received messages of other kinds,
            // and all sent messages, are view-only.
            if (messageType == MessageType.TEACHERMESSAGE.getValue()
                    || messageType == MessageType.TOPARENTMESSAGE.getValue()
                    || messageType == MessageType.TOTEACHERMESSAGE.getValue()) {
                replyLayout.setVisibility(View.VISIBLE);
                // 发送回复内容
                sendBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);

                        String replyContent = replyEditText.getText().toString();
                        // An empty reply is refused with a toast and never sent.
                        if (StringUtils.isEmpty(replyContent)) {
                            ToastUtils.displayTextShort(MsgDetailActivity.this, "请先输入回复的内容");
                        } else {
                            // Dispatches on the raw int value of messageType. Values other than
                            // 11, 12 and 13 fall to default and send nothing.
                            switch (messageType) {

                                case 11:
                                    ReplyColleagueMessageTask messageTask = new ReplyColleagueMessageTask(
                                            MsgDetailActivity.this, false);
                                    messageTask
                                            .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                                                @Override
                                                public void successCallback(Result<String> result) {

                                                    // On success, the status bar shows the server's
                                                    // message and is set invisible again 3000 ms later
                                                    // through handler.
                                                    msgFlagLayout.setVisibility(View.VISIBLE);
                                                    text.setText(result.getMessage());
                                                    handler.postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            msgFlagLayout.setVisibility(View.INVISIBLE);
                                                        }
                                                    }, 3000);
                                                }
                                            });
                                    messageTask
                                            .setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                                                @Override
                                                public void failCallback(Result<String> result) {
                                                    msgFlagLayout.setVisibility(View.VISIBLE);
                                                    // On failure, the status bar switches to the failure
                                                    // icon and a fixed "send failed" text, then hides
                                                    // after 3000 ms.
                                                    flag.setBackgroundResource(R.drawable.icon_failure);
                                                    text.setText("发送失败");
                                                    handler.postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            msgFlagLayout.setVisibility(View.INVISIBLE);
                                                        }
                                                    }, 3000);
                                                }
                                            });
                                    // Task arguments, in order: the current user, the message id
                                    // from the map, the reply text, and a subject formed as "re:"
                                    // plus the original title.
                                    messageTask.execute(getLoginedUser(), map.get("id"), replyContent, "re:"
                                            + map.get("title"));
                                    break;

                                case 12:
                                case 13:
                                    // Kinds 12 and 13 share one task type. Its callbacks update
                                    // the same status bar as the colleague reply above.
                                    ReplyDailyPerformanceTask task = new ReplyDailyPerformanceTask(
                                            MsgDetailActivity.this, true);
                                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                                        @Override
                                        public void successCallback(Result<String> result) {

                                            msgFlagLayout.setVisibility(View.VISIBLE);
                                            text.setText(result.getMessage());
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    msgFlagLayout.setVisibility(View.INVISIBLE);
                                                }
                                            }, 3000);
                                        }
                                    });
                                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                                        @Override
                                        public void failCallback(Result<String> result) {
                                            msgFlagLayout.setVisibility(View.VISIBLE);
                                            flag.setBackgroundResource(R.drawable.icon_failure);
                                            text.setText("发送失败");
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    msgFlagLayout.setVisibility(View.INVISIBLE);
                                                }
                                            }, 3000);
                                        }
                                    });
                                    task.execute(getLoginedUser(), map.get("id"), replyContent, "re:"
                                            + map.get("title"));
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                });
            }

        } else if (msg_type == MSGS_TYPE_SENT) {
            // Sent messages show the receiver instead of the sender. The other rows follow the
            // same rules as received ones, and no reply listener is installed.
            TextViewHtmlUtils.setTextByHtml(heads[0], "收件人：" + "<font color='#4bab12'>"
                    + (String)map.get("receiverNameDesc") + "</font>");
            heads[1].setText("类型：" + (String)map.get("typeStr"));
            heads[2].setText("发送时间：" + (String)map.get("time"));
            boolean needSms = (Boolean)map.get("needSms");
            heads[3].setText("是否发送短信：" + (needSms ? "是" : "否"));
            if (needSms) {
                heads[4].setText("短信发送时间：" + (String)map.get("sendTime"));
            } else {
                heads[4].setVisibility(View.GONE);
            }
        }

        // 删除
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation first. Cancel only closes the dialog.
                AlertDialog dlg = new AlertDialog.Builder(MsgDetailActivity.this).setTitle("提示")
                        .setMessage("确定要删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Deletion is not done here: the activity returns result code 1
                                // with its launching Intent, which still carries DATA, to the
                                // caller and closes.
                                setResult(1, getIntent());
                                finish();
                                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dlg.show();
            }
        });

        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items shows no menu entries.
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false means a search request does not start a search from this screen.
        return false;
    }

    /***************************************** 手势控制 **************************************************************/

    @SuppressLint("NewApi")
    private void initUi() {

        // Hides carriage-return characters in the message body.
        content.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // setTextIsSelectable exists only from API 11, hence the version check.
        if (SdkVersionUtils.isUpperEquals(11)) {
            content.setTextIsSelectable(true); // 在sdk11之前不能调用此方法
        }
        // The scale detector decides the zoom direction. The gesture detector gets a listener that
        // overrides nothing and has no double-tap handling.
        mScaleDetector = new ScaleGestureDetector(this, new MyScaleListener());
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

        });
        mGestureDetector.setOnDoubleTapListener(null);
    }

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    /**
     * The last scale factor seen that differed noticeably from 1. It starts at 1, which maps to no
     * zoom, and keeps its value after a gesture ends.
     */
    private float mScaleFactor = 1.f;

    /**
     * Current body text size in pixels. It starts at 27 and stays within
     * MAX_ZOOM_OUT_SIZE..MAX_ZOOM_IN_SIZE once a zoom step runs.
     */
    private float mTextSize = 27;

    private void zoomIn() {
        // Grows by one step but never past the maximum. Starting at 27, repeated calls give 36,
        // 45, 54, then 60, because 54 + 9 = 63 is not below 60.
        mTextSize = mTextSize + THE_SIZE_OF_PER_ZOOM < MAX_ZOOM_IN_SIZE ? mTextSize + THE_SIZE_OF_PER_ZOOM
                : MAX_ZOOM_IN_SIZE;
        if (mTextSize >= MAX_ZOOM_IN_SIZE) {
            mTextSize = MAX_ZOOM_IN_SIZE;
        }
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }

    private void zoomOut() {
        // Shrinks by one step but never below the minimum. Starting at 27, one call gives 20,
        // because 27 - 9 = 18 is not above 20.
        mTextSize = mTextSize - THE_SIZE_OF_PER_ZOOM > MAX_ZOOM_OUT_SIZE ? mTextSize - THE_SIZE_OF_PER_ZOOM
                : MAX_ZOOM_OUT_SIZE;
        if (mTextSize <= MAX_ZOOM_OUT_SIZE) {
            mTextSize = MAX_ZOOM_OUT_SIZE;
        }
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }

    private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            // Factors within a tiny band around 1 are ignored, so a still pinch does not overwrite
            // the direction already recorded.
            if (scale < 0.999999 || scale > 1.00001) {
                mScaleFactor = scale;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            detector.getScaleFactor();
            // The direction comes from the factor recorded in onScale. A factor of exactly 1
            // leaves mZoomMsg unchanged.
            if (mScaleFactor > 1.0) {
                mZoomMsg = ZOOM_IN;
            } else if (mScaleFactor < 1.0) {
                mZoomMsg = ZOOM_OUT;
            }
        }
    }

    /**
     * Message codes for mUiHandler. mZoomMsg uses -1 to mean no zoom, which matches no case in
     * handleMessage.
     */
    private static final int ZOOM_IN = 4;
    private static final int ZOOM_OUT = 5;
    /**
     * Text size limits and the step per zoom, all in pixels.
     */
    private final int MAX_ZOOM_IN_SIZE = 60;
    private final int MAX_ZOOM_OUT_SIZE = 20;
    private final int THE_SIZE_OF_PER_ZOOM = 9;
    private int mZoomMsg = -1;

    /**
     * Same event routing as onTouchEvent, but returns false for down, move and up and true for any
     * other action.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        mScaleDetector.onTouchEvent(ev);
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mGestureDetector.onTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                mGestureDetector.onTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_UP: {
                mGestureDetector.onTouchEvent(ev);
                // Each finger-up sends the pending zoom code, so one pinch changes the size by at
                // most one step. A -1 code does nothing.
                Message msg = Message.obtain();
                msg.what = mZoomMsg;
                mUiHandler.sendMessage(msg);
                // Reset so that the next finger-up without a new pinch sends no zoom.
                mZoomMsg = -1;
                break;
            }
            default:
                return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Every event goes to the scale detector first, so pinch tracking sees all pointers.
        mScaleDetector.onTouchEvent(ev);
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mGestureDetector.onTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                mGestureDetector.onTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_UP: {
                mGestureDetector.onTouchEvent(ev);
                Message msg = Message.obtain();
                msg.what = mZoomMsg;
                mUiHandler.sendMessage(msg);
                mZoomMsg = -1;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mGestureDetector.onTouchEvent(ev);
                break;
            }
            // Actions carrying a pointer index, such as a second finger going down, do not match
            // the plain constants above and land here. The method reports every event as handled.
            default:
                if (mGestureDetector.onTouchEvent(ev)) {
                    return true;
                }
        }
        return true;
    }

    /**
     * Created with the activity, so it is bound to the main thread. It applies zoom codes and then
     * redraws the content view.
     */
    private Handler mUiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZOOM_IN:
                    zoomIn();
                    content.invalidate();
                    break;
                case ZOOM_OUT:
                    zoomOut();
                    content.invalidate();
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any zoom messages still queued for this handler.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    /***************************************** 手势控制 **************************************************************/

}
