/*
 * A screen edits one field of an Account, prefilled from the starting intent, and uploads the
 * change. The title and text come from intent extras and the Account comes from the extras bundle.
 * On save, isContentLegal checks the text and writes it into the Account. A worker thread then
 * uploads the Account and posts the result back through the Handler. On success the edited text is
 * returned to the caller with RESULT_OK and a prompt is shown.
 */
package net.quatenex.szxy.zjcu.android.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.entity.Account;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;

/**
 * 子内容界面
 */
public class SubContentActivity extends BaseActivity {
	/**
	 * Intent extra keys: TITLE picks the validation rule, CONTENT seeds and returns the edited
	 * text, and ACCOUNTSTR carries the serialized Account.
	 */
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String ACCOUNTSTR = "account_str";
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.promptText)
	private TextView promptText;
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.contentEditText)
	private EditText contentEditText;
	
	private String titleStr;//标题
	
	private String contentStr;//子内容
	
	private Account account;
	
	/**
	 * Created in onCreate on the main thread, so runnables posted from the upload thread run where
	 * views may be touched.
	 */
	private Handler handler;
	
	protected void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_content);
		
		handler = new Handler();
		
		Bundle bundle = this.getIntent().getExtras();  
		// This Account is the object that isContentLegal mutates and that the save handler
		// uploads.
		account = (Account)bundle.getSerializable(ACCOUNTSTR);
		
		initWidgits();
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidgits(){
		titleStr = this.getIntent().getStringExtra(TITLE);
		CharSequence contentCharSq = this.getIntent().getStringExtra(CONTENT);
		
		//显示数据
		title.setText(titleStr);
		contentEditText.setText(this.getIntent().getStringExtra(CONTENT));
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SubContentActivity.this.finish();
				SubContentActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_style_two);
		rightBtn.setText("保存");
		//点击保存, 发送消息
		rightBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            
	            contentStr = contentEditText.getText().toString();
	            // Validation also copies the text into the Account, so it must run before the
	            // upload starts; a false result stops the save after a toast.
	            if(!isContentLegal(titleStr, contentStr)) {
	            	return;
	            }
	            //上传更改的账号信息
				new Thread() {
					public void run() {
   						try {
							// The network call runs off the main thread; any exception is only
							// logged, so the user sees no prompt and no result is set.
							final Result result = SzxyHttpUtils.updateAccountV3(account, getLoginedUser());
							
							handler.post(new Runnable() {
				                public void run() {
				                	// A failed result leaves the activity result unset and the
				                	// prompt hidden.
				                	if(!result.isSuccess()) {
				                		return;
				                	}
				                	// The activity's own intent is reused as result data, so the
				                	// caller gets the original extras with CONTENT replaced by the
				                	// saved text.
				                	getIntent().putExtra(SubContentActivity.CONTENT, contentStr);
									setResult(RESULT_OK, getIntent());
				                	//显示提示文本
									promptText.setVisibility(View.VISIBLE);
				                }
				            });
							
						} catch (Exception e) {
							LogUtils.error(e);
						}  
					}
				}.start();
			}
		});
		
		//打开软键盘
        Timer timer = new Timer();
        // The keyboard toggle is delayed 200 ms and runs on the Timer's thread.
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    			inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
            }
        }, 200);
	}
	
	/**
	 * 判断更改的内容是否合法
	 */
	protected Boolean isContentLegal(String title, String content) {
		
		// The fields titleStr and contentStr are checked, not the parameters; the save handler
		// passes the same values. For example, "男" sets sex 1 and "女" sets 2, while other text
		// shows a toast and returns false. Titles other than these two return true and leave the
		// Account unchanged.
		if("性别".equals(titleStr)) {
			if(Validators.isEmpty(contentStr)) {
				ToastUtils.displayTextShort(this, "请输入性别");
				return false;
			} else if(!"男".equals(contentStr) && !"女".equals(contentStr)) {
				ToastUtils.displayTextShort(this, "请输入正确性别");
				return false;
			}else {
				if("男".equals(contentStr)) {
					account.setSex(1);
				} else if("女".equals(contentStr)) {
					account.setSex(2);
				}
			}
			
		} else  if("邮箱".equals(titleStr)) {
			if(Validators.isEmpty(contentStr)) {
				ToastUtils.displayTextShort(this, "请输入邮箱地址");
				return false;
			} else {
				account.setEmail(contentStr);
			}
			
		}
		
		return true;
	}
}
