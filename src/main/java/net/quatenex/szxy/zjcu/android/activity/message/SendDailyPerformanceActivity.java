/*
 * Lets the logged-in user pick receivers and a template, type a message with an optional
 * signature, and send it through SendDailyPerformanceTask. Receiver choice goes out to
 * SelectReceiverActivity and comes back as two per-group Bundles, one of receiver lists and one of
 * all-selected flags. The returned lists are merged into the two maps and then flattened into
 * allSelectedReceiverList, which feeds both the receiver label and the ids sent. On success the
 * screen shows a banner for three seconds, caches what was sent under a role- and account-specific
 * key, and resets the inputs and the selection state.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.view.SlipButton;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.asynctask.message.SendDailyPerformanceTask;
import net.quatenex.szxy.zjcu.android.entity.DailyPerformance;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class SendDailyPerformanceActivity extends TitleBaseActivity {

    @InjectView(R.id.receiverInput)
    private TextView receiverInput;

    @InjectView(R.id.signInput)
    private EditText signInput;

    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateBtn;

    @InjectView(R.id.contentInput)
    private EditText contentInput;

    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;

    @InjectView(R.id.flag)
    private ImageView flag;

    @InjectView(R.id.text)
    private TextView text;

    @InjectView(R.id.receiverSelect)
    private ImageButton receiverSelect;

    @InjectView(R.id.signView)
    private RelativeLayout signView;

    @InjectView(R.id.homeworkTemplateSelect)
    private ImageButton templateSelect;

    /**
     * Flattened list of selected receivers with duplicates removed, rebuilt from
     * groupId2SelectedReceiverListMap after each receiver selection; the send button turns it into
     * the receiver id string.
     */
    private List<EtohUser> allSelectedReceiverList = new ArrayList<EtohUser>();
    /**
     * Per-group flag for whether the whole group was selected; it is sent to
     * SelectReceiverActivity and merged back from its result, and cleared after a successful send.
     */
    private Map<String, Boolean> groupId2IsAllSelectedMap = new HashMap<String, Boolean>();
    /**
     * Per-group lists of chosen receivers, keyed by group id; entries returned by the picker
     * overwrite matching keys, but keys it does not return stay in the map.
     */
    private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap = new HashMap<String, List<EtohUser>>();

    /**
     * Request codes that onActivityResult uses to tell the receiver picker's result from the
     * template picker's.
     */
    private static final int REQUESTCODE_GET_RECEIVER = 1;
    private static final int REQUESTCODE_GET_TEMPLATE = 2;

    /**
     * Created on the thread that builds the activity, so the delayed Runnables that hide the
     * banner run on that same thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_daily_performance);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); //在键盘出现的时候可以使布局放缩

        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        String title = getLoginedUser().isTeacher() ? "发日常表现" : "联系教师";//如果不是教师，则title为"联系教师"
        // The right button's background is set here, before the TitleBarWraper built below is
        // returned.
        rightBtn.setBackgroundResource(R.drawable.btn_title_send);
        //标题左边按钮执行函数
        View.OnClickListener backClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendDailyPerformanceActivity.this.finish();
                SendDailyPerformanceActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        };
        //标题右边按钮执行函数
        View.OnClickListener rightClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String receiver = receiverInput.getText().toString();
                final String sign = signInput.getText().toString();
                final String content = contentInput.getText().toString();

                // The receiver check uses the label text rather than the list; onActivityResult
                // leaves that label empty when nothing is selected.
                if (!validateIsNotEmpty(receiver, content)) {
                    return;
                }

                // Each id is followed by "; ", so ids 7 and 9 give "7; 9; " with a trailing
                // separator, and an empty list gives "".
                String receiverIds = "";

                for (int i = 0; i < allSelectedReceiverList.size(); i++) {
                    receiverIds = receiverIds + allSelectedReceiverList.get(i).getUserId() + "; ";
                }

                SendDailyPerformanceTask sendDailyPerformanceTask = new SendDailyPerformanceTask(SendDailyPerformanceActivity.this, true);
                sendDailyPerformanceTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                    @Override
                    public void successCallback(Result<String> result) {
                        // The success and failure callbacks share one banner: show it, set the
                        // icon and text, then hide it 3000 ms later.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_success);
                        text.setText("发送成功");
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);

                        //自动保存模板
                        if (saveTemplateBtn.isChecked()) {
                            // When the save-template switch is on, the template entry cached in
                            // memory for this account is dropped.
                            CacheUtils.clearObjectMemoryCache("message.template" + getLoginedUser().getAccountId());
                        }

                        //缓存本次发送的日常表现信息
                        DailyPerformance d = new DailyPerformance();
                        d.setSelectedReceiverList(allSelectedReceiverList);
                        d.setSmsSign(sign);
                        d.setSaveTemplate(saveTemplateBtn.isChecked());
                        d.setContent(content);
                        //老师和家长的用户缓存内容分开
                        if (getLoginedUser().isTeacher()) {
                            // A user who is neither teacher nor parent falls through both branches
                            // and nothing is cached.
                            CacheUtils.setObjectToCache("teacher.dailyperformance" + getLoginedUser().getAccountId(), d);
                        } else if (getLoginedUser().isParent()) {
                            CacheUtils.setObjectToCache("parent.dailyperformance" + getLoginedUser().getAccountId(), d);
                        }

                        //清除已选择的信息
                        receiverInput.setText("");
                        signInput.setText("");
                        contentInput.setText("");

                        allSelectedReceiverList.clear();
                        groupId2IsAllSelectedMap.clear();
                        groupId2SelectedReceiverListMap.clear();
                    }

                });
                sendDailyPerformanceTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                    @Override
                    public void failCallback(Result<String> result) {
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_failure);
                        // The failure banner shows the task's own message instead of a fixed text.
                        text.setText(result.getMessage());
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                    }

                });

                // Argument order is user, receiver id string, signature, content, save-template
                // flag, which the task must read in the same order.
                sendDailyPerformanceTask.execute(getLoginedUser(), receiverIds, sign, content, saveTemplateBtn.isChecked());
            }
        };
        // Builds the title bar from the title text, the back listener, the right button's label
        // and the send listener.
        return new TitleBarWraper(title, backClick, "发送", rightClick);
    }

    private void initWidgits() {
        // Template saving is on by default every time the screen is created.
        saveTemplateBtn.setChecked(true);

        receiverSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION stops this launch from being treated as a
                // user-initiated leave, so onUserLeaveHint is not called on this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                // The extras are attached only when a selection already exists; each group's list
                // goes in under its group id and is cast to Serializable, so the stored list must
                // be serializable.
                if (groupId2SelectedReceiverListMap.size() != 0) {
                    Bundle bundle = new Bundle();
                    Set<String> groupIdSet = groupId2SelectedReceiverListMap.keySet();
                    for (Iterator<String> it = groupIdSet.iterator(); it.hasNext(); ) {
                        String groupId = it.next();
                        bundle.putSerializable(groupId, (Serializable) groupId2SelectedReceiverListMap.get(groupId));
                    }
                    intent.putExtra("groupId2SelectedReceiverListMap", bundle);
                }

                // The all-selected flags travel in a second Bundle under the same group ids, so
                // the picker can restore both kinds of state.
                if (groupId2IsAllSelectedMap.size() != 0) {
                    Bundle bundle = new Bundle();
                    Set<String> groupIdSet = groupId2IsAllSelectedMap.keySet();
                    for (Iterator<String> it = groupIdSet.iterator(); it.hasNext(); ) {
                        String groupId = it.next();
                        bundle.putBoolean(groupId, groupId2IsAllSelectedMap.get(groupId));
                    }
                    intent.putExtra("groupId2IsAllSelectedMap", bundle);
                }

                intent.setClass(SendDailyPerformanceActivity.this, SelectReceiverActivity.class);
                startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);
                SendDailyPerformanceActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // Parents get no signature row; only the hint below is set for them.
        if (getLoginedUser().isParent()) {
            signView.setVisibility(View.GONE);
        }

        // The hint shows the account's SMS signature, or the user's name when that signature is
        // null or empty.
        signInput.setHint(Validators.isEmpty(getLoginedUser().getSmsSign()) ? getLoginedUser().getName() : getLoginedUser().getSmsSign());

        templateSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("type", 2);
                intent.setClass(SendDailyPerformanceActivity.this, SelectTemplateActivity.class);
                startActivityForResult(intent, REQUESTCODE_GET_TEMPLATE);
                SendDailyPerformanceActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUESTCODE_GET_RECEIVER:
                // Only result code 1 with data is applied; any other result, including a cancel,
                // leaves the current selection unchanged.
                if (resultCode == 1 && data != null) {
                    // The flat list is rebuilt from the whole map, so groups left over from an
                    // earlier selection are counted again.
                    allSelectedReceiverList = new ArrayList<EtohUser>();
                    Bundle bundle1 = data.getBundleExtra("groupId2SelectedReceiverListMap");
                    if (bundle1 != null) {
                        for (String key : bundle1.keySet()) {
                            List<EtohUser> list = (List<EtohUser>) bundle1.getSerializable(key);
                            groupId2SelectedReceiverListMap.put(key, list);
                        }

                        Set<String> groupIdSet = groupId2SelectedReceiverListMap.keySet();
                        for (Iterator<String> it = groupIdSet.iterator(); it.hasNext(); ) {
                            String groupId = it.next();
                            List<EtohUser> receivers = groupId2SelectedReceiverListMap.get(groupId);
                            // The contains check relies on EtohUser equality. For example, groups
                            // {u1,u2} and {u2,u3} give three receivers, not four; the order
                            // follows the HashMap's iteration order.
                            for (EtohUser u : receivers) {
                                if (!allSelectedReceiverList.contains(u)) {
                                    allSelectedReceiverList.add(u);
                                }
                            }
                        }
                    }

                    Bundle bundle2 = data.getBundleExtra("groupId2IsAllSelectedMap");
                    if (bundle2 != null) {
                        for (String key : bundle2.keySet()) {
                            groupId2IsAllSelectedMap.put(key, bundle2.getBoolean(key));
                        }
                    }

                    String receiver = "";
                    // The label holds the single receiver's name, or for two or more the first
                    // receiver's name followed by "等". For example, three receivers show the first
                    // name plus "等", and zero receivers leave the label "".
                    if (allSelectedReceiverList.size() == 1) {
                        receiver = allSelectedReceiverList.get(0).getName();
                    } else {
                        if (allSelectedReceiverList.size() > 1) {
                            receiver = allSelectedReceiverList.get(0).getName() + "等";
                        }
                    }

                    receiverInput.setText(receiver);
                }
                break;

            case REQUESTCODE_GET_TEMPLATE:
                if (resultCode == 1 && data != null) {
                    // The chosen template replaces any content already typed rather than being
                    // appended.
                    String template = data.getStringExtra("template");

                    contentInput.setText(template);
                    contentInput.requestFocus(); // 将焦点置于文本框中
                }
                break;

            default:
                break;
        }
    }

    //--------------功能函数

    private boolean validateIsNotEmpty(String receiver, String content) {
        // Receiver is checked before content, so only the first missing field gets a toast.
        // StringUtils.isEmpty is true only for null or "", so text made only of spaces passes.
        if (StringUtils.isEmpty(receiver)) {
            ToastUtils.displayTextShort(SendDailyPerformanceActivity.this, "请选择收件人");
            return false;
        }

        if (StringUtils.isEmpty(content)) {
            ToastUtils.displayTextShort(SendDailyPerformanceActivity.this, "请输入内容");
            return false;
        }

        return true;
    }

}
