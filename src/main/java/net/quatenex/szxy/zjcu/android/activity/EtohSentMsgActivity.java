/*
 * Lists the messages the logged-in user has sent for one message type, read from the ETOH_MSG_TYPE
 * intent extra, and lets the user page, refresh, open and delete them. onCreate hides the bottom
 * bar, reads the type, sets up the header and list through initWidgits, then starts the first load
 * with updateMsgList(true, true). Pull-to-refresh and the footer "更多..." button call updateMsgList
 * again, which runs EtohSentMsgTask over the shared msgMapList that MsgListAdapter renders. A row
 * click opens MsgDetailActivity with request code 1, and a delete sent back from it arrives in
 * onActivityResult. A long press deletes the row directly after confirmation.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.zjcu.android.activity.message.SendHomeworkActivity;
import net.quatenex.szxy.zjcu.android.activity.message.SendScoreActivity;
import net.quatenex.szxy.zjcu.android.asynctask.EtohSentMsgTask;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.enums.MessageType;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.MsgListView;

/**
 * [收件箱-发件箱]
 */
public class EtohSentMsgActivity extends BaseActivity {

    /* 消息收信类型 */
    public static final String ETOH_MSG_TYPE = "etoh.msg.type";

    /**
     * Message type code from the launching intent; it selects the title and buttons in initWidgits
     * and the paging rule in updateMsgList, and it is sent to the task as a string.
     */
    private int messageType;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    /**
     * Footer button for loading older messages; initWidgits replaces whatever is injected here
     * with a new Button built in code.
     */
    @InjectParamThis(Button.class)
    private Button moreBtn;

    @InjectView(R.id.bottomLayout)
    private RelativeLayout bottomLayout;

    @InjectView(R.id.btnRefresh)
    private ImageView btnRefresh;

    @InjectView(R.id.btnEdit)
    private ImageView btnEdit;

    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;

    @InjectView(R.id.contentArea)
    private MsgListView contentArea;

    @InjectView(R.id.timeShow)
    public static TextView timeShow;

    /*当前收信类型下的所有消息*/
    private List<HashMap<String, Object>> msgMapList = new ArrayList<HashMap<String, Object>>();

    /** 消息列表的生成 */
    private MsgListAdapter msgListAdapter;

    /**
     * Created with the activity on the main thread, so runnables posted from the task callback run
     * in that thread's message queue.
     */
    private final Handler handler = new Handler();

    /** 是否为第一次更新数据 */
    private boolean isFirstUpdateFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etoh_msg);

        // The bottom bar starts hidden; only the teacher branches for types 2, 3 and 5 in
        // initWidgits show it again.
        bottomLayout.setVisibility(View.GONE);
        // 发件箱屏蔽刷新
        btnRefresh.setVisibility(View.GONE);

        // The adapter must exist before initWidgits, which attaches it to contentArea.
        msgListAdapter = new MsgListAdapter(this);

        // A missing extra falls back to the value of MessageType.NOTICE.
        messageType = getIntent().getIntExtra(ETOH_MSG_TYPE, MessageType.NOTICE.getValue());

        initWidgits();

        // The first load runs from the head with isOncreate true, so an empty result shows the
        // no-message layout instead of a toast.
        updateMsgList(true, true);
    }
    
    private void initWidgits() {
    	
    	// Types 2, 5 and 3 each give teachers an edit button that opens the matching compose
    	// screen; 11 and 12 only set the title, and 13 wires the header button to the inbox. Any
    	// other value changes no header text.
    	switch (messageType) {
        case 2:
        	// 发件箱班级通知
            title.setText("发件箱-班级通知");
            if (getLoginedUser().isTeacher()) {
                bottomLayout.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from being reported to
                        // the current activity as the user leaving it (onUserLeaveHint).
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(EtohSentMsgActivity.this, SendClassNoticeActivity.class);
                        startActivity(intent);
                        // The transition override must directly follow startActivity to apply to
                        // this launch.
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
            }
            break;
        case 5:
        	// 发件箱家校成绩
            title.setText("发件箱-家校成绩");
            if (getLoginedUser().isTeacher()) {
                bottomLayout.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(EtohSentMsgActivity.this, SendScoreActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
            }
            break;
        case 3:
        	// 发件箱班级作业
            title.setText("发件箱-班级作业");
            if (getLoginedUser().isTeacher()) {
                bottomLayout.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(EtohSentMsgActivity.this, SendHomeworkActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
            }
            break;
        case 11:
            title.setText("发件箱-同事留言");
            break;
        case 12:
            title.setText("发件箱-日常表现");
            // 日常表现隐藏底部栏
            bottomLayout.setVisibility(View.GONE);
            break;
        case 13:
        	// 发件箱联系教师
            title.setText("发件箱-联系教师");
            // The header button is hidden here, so the inbox listener below only fires if other
            // code makes it visible.
            rightBtn.setVisibility(View.GONE);

            // 发件箱->收件箱
            rightBtn.setBackgroundResource(R.drawable.btn_header);
            rightBtn.setText("收件箱");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setClass(EtohSentMsgActivity.this, EtohMsgActivity.class);
                    // The inbox screen receives the value of MessageType.TOTEACHERMESSAGE under
                    // the same extra key.
                    intent.putExtra(ETOH_MSG_TYPE, MessageType.TOTEACHERMESSAGE.getValue());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            break;
        default:
            break;
        }
    	
    	returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EtohSentMsgActivity.this.finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        
        
        // The button is added to the list as a footer below, so it sits after the last message
        // row.
        moreBtn = new Button(EtohSentMsgActivity.this);
        moreBtn.setText("更多...");
        moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows loading until the callback's runnable restores it; fromHead
                // false marks this as a load-more request.
                moreBtn.setText("加载中...");
                updateMsgList(false, false);
            }
        });
        moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));

        contentArea.addFooterView(moreBtn);
        contentArea.setDividerHeight(0);
        contentArea.setAdapter(msgListAdapter);
        contentArea.setOnRefreshListener(new MsgListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads from the head with isOncreate false, so an empty result
				// gives the "暂无新信息" toast and leaves noMsgLayout unchanged.
				updateMsgList(true, false);
			}
		});
    }

    /**
     * 更新消息列表
     * @param fromHead
     * @param isOncreate
     */
	private void updateMsgList(final boolean fromHead, final boolean isOncreate) {
		// Params carries the logged-in user; the task also receives the type as a string, the
		// fromHead flag and the shared msgMapList that the adapter displays.
		Params params = new Params(getLoginedUser());
    	EtohSentMsgTask task = new EtohSentMsgTask(this, true, String.valueOf(messageType), fromHead, msgMapList);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Result result) {
                // The result object is cast unchecked to a list of message maps; only its size and
                // emptiness are used here, while the rows come from msgMapList.
                final List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();

                // 初次更新数据，若返回为空则显示无信息提示，否则隐藏显示
                // listview显示与否的处理
                if (isOncreate) {
                    // Only the first load can show the empty-state layout; later empty responses
                    // leave it as it is.
                    if (mapList.size() == 0) {
                        // 信息为空，提示无信息提示
                        noMsgLayout.setVisibility(View.VISIBLE);
                    }
                }

                // 如果有返回值，将无信息提示隐藏
                if (mapList.size() > 0) {
                    // Any non-empty response hides the empty-state layout, whatever kind of load
                    // it came from.
                    noMsgLayout.setVisibility(View.GONE);
                }

				// UI changes that depend on msgMapList are queued on the handler, so they run
				// after the callback returns.
				handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (messageType) {
                            case 2:
                            case 3:
                            case 5:
                                // Paging rule for the class notice, homework and score types: if
                                // the first completed load leaves fewer than ten messages, the
                                // more button is hidden. For example, 7 messages gives 7 < 10 and
                                // INVISIBLE, while 10 keeps it shown. INVISIBLE still reserves the
                                // button's space in the footer.
                                if (isFirstUpdateFlag && msgMapList.size() < 10) {
                                	moreBtn.setVisibility(View.INVISIBLE);
                                }
                                break;
                            case 11:
                            case 12:
                            case 13:
	                            // For the colleague, daily-performance and teacher-contact types,
	                            // the button is hidden only when the first load leaves the list
	                            // empty.
	                            if (isFirstUpdateFlag && msgMapList.size() <= 0) {
	                            	moreBtn.setVisibility(View.INVISIBLE);
	                            }
	                            break;
                            default:
                                break;
                        }

                        // Cleared after the first completed load, so the hiding rules above are
                        // checked only once.
                        isFirstUpdateFlag = false;
                        // The adapter reads msgMapList directly, so this notify is what redraws
                        // the rows.
                        msgListAdapter.notifyDataSetChanged();

                        // 如果是下拉刷新
                        if (fromHead) {
                        	// Ends the pull-to-refresh state of the list.
                        	contentArea.onRefreshComplete();
                            // 如果不是onCreate且listview为空，显示暂无新信息提示
                            if (!isOncreate && mapList.isEmpty()) {
                                ToastUtils.displayTextShort(EtohSentMsgActivity.this, "暂无新信息");
                            }
                        } else {
							// Restores the label that the more button's click set to "加载中...".
							moreBtn.setText("更多...");
                            // 如果点击“更多”，响应信息为空，提示没有更多信息了
                            if (mapList.isEmpty()) {
                                ToastUtils.displayTextShort(EtohSentMsgActivity.this, "没有更多信息了");
                            }
                        }
                    }
                });
            }
        });
        task.execute(params);
    }

    /**
     * 移除数据
     * @param map
     */
    private void removeData(Map<String, Object> map) {
        // List.remove(Object) drops the first entry equal by HashMap.equals, so a deserialized
        // copy with the same keys and values matches the displayed entry. If nothing matches,
        // nothing is removed, but the list is still redrawn.
        msgMapList.remove(map);
        msgListAdapter.notifyDataSetChanged();
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one used when a row opens MsgDetailActivity, and result code 1 is
        // handled as a delete, with the message map sent back under "data". The server request
        // with its id goes out first, then the local entry is removed.
        if (requestCode == 1 && resultCode == 1){
            // 获取删除信息
            Map<String,Object> map = (HashMap<String, Object>)data.getSerializableExtra("data");
            // 发送删除请求
            SzxyHttpUtils.removeSentboxMsg((String)map.get("id"),getLoginedUser());
            // 先移除，再更新
            removeData(map);
        }
    }

    /**
     * 收件界面List Adapter
     */
    private  class MsgListAdapter extends BaseAdapter {
        /**
         * Row views recorded by list position as getView returns them; getItem hands back these
         * views rather than message maps.
         */
        private final List<View> viewList = new ArrayList<View>();
        private final Context context;

        /**
         * Fade-in and fade-out animations of 300 ms, built once per adapter; the fade-in keeps its
         * final state through setFillAfter.
         */
        private final AlphaAnimation showAnimation;
        private final AlphaAnimation hideAnimation;

        public MsgListAdapter(Context context) {
            this.context = context;

            showAnimation = new AlphaAnimation(0f, 1f);
            showAnimation.setDuration(300);
            showAnimation.setFillAfter(true);

            hideAnimation = new AlphaAnimation(1f, 0f);
            hideAnimation.setDuration(300);
        }

        @Override
        public int getCount() {
            // The row count follows msgMapList, so every change to that list must be followed by
            // notifyDataSetChanged.
            return msgMapList != null ? msgMapList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            // A new row inflates inbox_item and caches its child views in a ViewHolder tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.inbox_item, null);
                // 收件图标显示
                viewHolder.iconMail = (ImageView) convertView.findViewById(R.id.iconMail);
                // 收件类型消息内容
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                // 收件时间显示
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                // 消息主题
                viewHolder.content = (TextView) convertView.findViewById(R.id.msgContent);
                viewHolder.dlg = (RelativeLayout) convertView.findViewById(R.id.dlg);

                viewHolder.line = (ImageView) convertView.findViewById(R.id.line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Positions arrive in order on first layout, so an index equal to the size appends; a
            // revisited position replaces the view stored for it.
            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }

            // The map bound at this position supplies the row's text below.
            final Map<String, Object> map = (Map<String, Object>)msgMapList.get(position);

            // 将整个dlg单击功能加到收件list每行中
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setClass(EtohSentMsgActivity.this, MsgDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // The entry is looked up again at click time by the captured position, so it
                    // reflects msgMapList as it is then.
                    HashMap<String, Object> currentSelectedData = msgMapList.get(position);
                    intent.putExtra("data", currentSelectedData);
                    //设置信箱类型
                    intent.putExtra("msgs.type", 0);
                    //启动目标Activity
                    startActivityForResult(intent,1);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            // 设置长按事件监听
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LogUtils.debug("删除：" + position);
                    // Confirm-or-cancel dialog in which cancel passes null. On confirm, the entry
                    // at the captured position is removed from msgMapList first, and its id is
                    // then sent with the logged-in user to delete the server copy before the list
                    // is redrawn.
                    AlertDialogUtils.displayAlert4Choice(EtohSentMsgActivity.this,
                            "提示", "确定删除？", "确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 发送删除请求
                                    SzxyHttpUtils.removeSentboxMsg((String)(msgMapList.remove(position)).get("id"),getLoginedUser());

                                    // 移除后刷新界面
                                    msgListAdapter.notifyDataSetChanged();
                                }
                            }, "取消", null);
                    // Returning true consumes the long press so the row click does not also fire.
                    return true;
                }
            });

            // The mail icon is hidden on every sent-box row.
            viewHolder.iconMail.setVisibility(View.GONE);

            // Rows show the receiverNameDesc, time and realContent fields of the message map, each
            // cast to String.
            viewHolder.name.setText((String) map.get("receiverNameDesc"));
            viewHolder.time.setText((String) map.get("time"));
            viewHolder.content.setText((String) map.get("realContent"));
            // The divider is hidden on the last row only; for a list of 5, position 4 hides it and
            // positions 0 to 3 show it. It is reset on each bind because rows are recycled.
            if (position == getCount() - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Child views of one inbox_item row, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        ImageView iconMail;
        TextView name;//收件类型
        TextView time;//收件时间
        TextView content;//消息主题
        RelativeLayout dlg;
        ImageView line;
    }
}
