/*
 * Screen for writing a message to colleagues. Receivers and per-group selection state come back
 * from SelectColleagueActivity, body text can come from SelectTemplateActivity, and the title
 * bar's right button sends through SendColleagueMessageTask. Selection lives in three fields: they
 * are packed into Bundles for the picker, merged from its result, and cleared after a successful
 * send. On success the sent message is cached per account, and when the save-template switch is
 * on, the template cache shared with SelectTemplateActivity is dropped so its next opening fetches
 * again.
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

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.asynctask.message.SendColleagueMessageTask;
import net.quatenex.szxy.zjcu.android.entity.ColleagueMessage;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

public class SendColleagueMessageActivity extends TitleBaseActivity {
    
    /**
     * Request codes that onActivityResult uses to tell the two returns apart.
     */
    private final static int REQUESTCODE_GET_RECEIVER = 1; //同事
    private final static int REQUESTCODE_GET_TEMPLATE = 2; //模板
    
    @InjectView(R.id.receiverInput)
    private TextView receiverInput;
    
    @InjectView(R.id.receiverSelect)
    private ImageButton receiverSelect;
    
    @InjectView(R.id.messageTemplateSelect)
    private ImageButton messageTemplateSelect;
    
    @InjectView(R.id.signView)
    private RelativeLayout signView;
    
    @InjectView(R.id.signInput)
    private EditText signInput;
    
    @InjectView(R.id.contentInput)
    private EditText contentInput;
    
    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateBtn;
    
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    
    @InjectView(R.id.flag)
    private ImageView flag;
    
    @InjectView(R.id.text)
    private TextView text;
    
    /**
     * Posts the delayed hiding of the status banner.
     */
    private final Handler handler = new Handler();
    
    /**
     * De-duplicated union of the users selected in every group; their user ids make up the
     * receivers string that is sent.
     */
    private List<EtohUser> allSelectedReceiverList = new ArrayList<EtohUser>();
    
    /**
     * Group id to whether the whole group was ticked, and group id to the users ticked in it; both
     * go to the colleague picker and come back from it.
     */
    private Map<String, Boolean> groupId2IsAllSelectedMap = new HashMap<String, Boolean>();
    private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap = new HashMap<String, List<EtohUser>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_colleague_message);
        // Resize mode shrinks the layout when the soft keyboard opens, so the content input stays
        // visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        rightBtn.setBackgroundResource(R.drawable.btn_title_send);
        View.OnClickListener backListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        };
        
        View.OnClickListener sendListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The receiver text is used only for the empty check; the actual recipients come
                // from allSelectedReceiverList.
                String receiverName = receiverInput.getText().toString();
                final String smsSign = signInput.getText().toString();
                final String content = contentInput.getText().toString();
                
                if(!validateIsNotEmpty(receiverName, content)){
                	return;
                }
                // Joins user ids with "; ", trailing separator included, e.g. ids 11 and 12 give
                // "11; 12; "; an empty list sends an empty string.
                String receivers = "";
                if(allSelectedReceiverList.size() > 0){
                	for(EtohUser receiver : allSelectedReceiverList){
                		receivers += receiver.getUserId() + "; ";
                	}
                } 
                
                SendColleagueMessageTask task = new SendColleagueMessageTask(SendColleagueMessageActivity.this, true);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                    @Override
                    public void successCallback(Result<String> result) {
                        // The banner shows for 3000 ms, then the posted runnable hides it.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_success);
                        text.setText("发送成功");
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        
                      	//清除消息模板的缓存，下次请求直接请求网络
                        if(saveTemplateBtn.isChecked()){
                            // SelectTemplateActivity reads colleague templates from this same key,
                            // so clearing it makes the next visit fetch from the network and
                            // include the newly saved text.
                            CacheUtils.clearObjectMemoryCache("message.template" + getLoginedUser().getAccountId());
                        }
                        
                        // Records the sent message with its selection state, signature and save
                        // flag under a per-account key.
                        ColleagueMessage message = new ColleagueMessage();
                        message.setGroupId2IsAllSelectedMap(groupId2IsAllSelectedMap);
                        message.setGroupId2SelectedReceiverListMap(groupId2SelectedReceiverListMap);
                        message.setAllSelectedReceiverList(allSelectedReceiverList);
                        message.setSmsSign(smsSign);
                        message.setSaveTemplate(saveTemplateBtn.isChecked());
                        message.setContent(content);
                        CacheUtils.setObjectToCache("teacher.colleaguemessage" + getLoginedUser().getAccountId(), message);
                        
                        // 成功后清空输入内容
                        receiverInput.setText("");
                        signInput.setText("");
                        contentInput.setText("");
                        // With the selection cleared, the next picker launch opens with no groups
                        // ticked.
                        allSelectedReceiverList.clear();
                        groupId2IsAllSelectedMap.clear();
                        groupId2SelectedReceiverListMap.clear();
                    }
                });
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                    @Override
                    public void failCallback(Result<String> result) {
                        // On failure all inputs and the selection stay as they were, so the user
                        // can send again.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_failure);
                        text.setText(result.getMessage());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                    }
                });
                // Arguments are positional: user, receivers string, signature, content,
                // save-template flag.
                task.execute(
                        getLoginedUser(), 
                        receivers,
                        smsSign, 
                        content, 
                        saveTemplateBtn.isChecked());
            }
        };
        
        return new TitleBarWraper("给同事留言", backListener, "发送", sendListener);
    }

    private void initWidgits() {
        // Saving as a template is on by default.
        saveTemplateBtn.setChecked(true);
        
        // The signature field appears only for users allowed to send teacher SMS; its hint falls
        // back to the user's name when no saved signature exists.
        if(getLoginedUser().isAllowSendTeacherSms()){
            signView.setVisibility(View.VISIBLE);
            signInput.setHint(Validators.isEmpty(getLoginedUser().getSmsSign()) ? getLoginedUser().getName() : getLoginedUser().getSmsSign());
        } else{
            signView.setVisibility(View.GONE);
        }
        
        receiverSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                
                // The current selection goes to the picker so it opens pre-ticked: each group's
                // list is put as a Serializable under its group id, and each extra is left out
                // when its map is empty.
                if(groupId2SelectedReceiverListMap.size() != 0){
	                Bundle bundle = new Bundle();
	                for(String groupId : groupId2SelectedReceiverListMap.keySet()){
	                	bundle.putSerializable(groupId, (Serializable) groupId2SelectedReceiverListMap.get(groupId));
	                }
	                intent.putExtra("groupId2SelectedReceiverListMap", bundle);
                } 
                
                if(groupId2IsAllSelectedMap.size() != 0){
	                Bundle bundle = new Bundle();
	                for(String groupId : groupId2IsAllSelectedMap.keySet()){
	                	bundle.putBoolean(groupId, groupId2IsAllSelectedMap.get(groupId));
	                }
	                intent.putExtra("groupId2IsAllSelectedMap", bundle);
                } 
                
                intent.setClass(SendColleagueMessageActivity.this, SelectColleagueActivity.class);
                startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        
        messageTemplateSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // 查看教师给同事留言的模板
                intent.putExtra(SelectTemplateActivity.PARAM_TYPE, SelectTemplateActivity.TYPE_COLLEAGUE_MESSAGE);
                intent.setClass(SendColleagueMessageActivity.this, SelectTemplateActivity.class);
                startActivityForResult(intent, REQUESTCODE_GET_TEMPLATE);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUESTCODE_GET_RECEIVER://获取选择的同事列表
            // The picker's success code is compared literally as 1.
            if(resultCode == 1 && data != null){
            	// The union is rebuilt from scratch on each return, but the two maps are merged
            	// into: groups returned again overwrite their entries, and groups missing from the
            	// result keep their old ones.
            	allSelectedReceiverList = new ArrayList<EtohUser>();
            	
	            Bundle dataBundle = data.getBundleExtra("groupId2SelectedReceiverListMap");
	            if(dataBundle != null){
	            	for(String groupId : dataBundle.keySet()){
	            		List<EtohUser> receiverList = (List<EtohUser>) dataBundle.getSerializable(groupId);
	            		groupId2SelectedReceiverListMap.put(groupId, receiverList);
	            	}
	            
		            Iterator<String> it = groupId2SelectedReceiverListMap.keySet().iterator();
		            while(it.hasNext()){
		            	for(EtohUser eu : groupId2SelectedReceiverListMap.get(it.next())){
		            		// contains uses EtohUser equality, so a user found in two groups is
		            		// listed once only if equals treats the two entries as equal.
		            		if(!allSelectedReceiverList.contains(eu)){
		            			allSelectedReceiverList.add(eu);
		            		}
		            	}
		            }
	            }
	            
	            Bundle isAllBundle = data.getBundleExtra("groupId2IsAllSelectedMap");
	            if(isAllBundle != null){
	            	for(String key : isAllBundle.keySet()){
	            		groupId2IsAllSelectedMap.put(key, isAllBundle.getBoolean(key));
	            	}
	            }
	            
	            String receiverName = "";
	            
	            // One receiver shows the name, several show the first name plus "等" (e.g. users A,
	            // B, C show "A等"), and none leaves the field empty, which then blocks sending.
	            if(allSelectedReceiverList.size() == 1){
	            	receiverName = allSelectedReceiverList.get(0).getName();
	            } else if(allSelectedReceiverList.size() > 1){
	            	receiverName = allSelectedReceiverList.get(0).getName() + "等";
	            }
	            
	            receiverInput.setText(receiverName);
            }
            break;
        case REQUESTCODE_GET_TEMPLATE:
            // Compared with SelectTemplateActivity's own result constant, which is 1.
            if(resultCode == SelectTemplateActivity.RESULT_OK && data != null){
                String template = data.getStringExtra("template");
                contentInput.setText(template);
                contentInput.requestFocus();
            }
        }
    }
    
    /**
     * Checks the receiver first, so with both fields empty only the receiver toast appears; each
     * failure shows a short toast and returns false.
     */
    private boolean validateIsNotEmpty(String receiverName, String content){
        if(StringUtils.isEmpty(receiverName)){
            ToastUtils.displayTextShort(SendColleagueMessageActivity.this, "请选择收件人");
            return false;
        } else if(StringUtils.isEmpty(content)){
            ToastUtils.displayTextShort(SendColleagueMessageActivity.this, "请输入内容");
            return false;
        }
        
        return true;
    }

}
