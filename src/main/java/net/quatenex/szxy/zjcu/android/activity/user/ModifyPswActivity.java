/*
 * Lets the logged-in user change their password. The save button hides the keyboard, reads the
 * three fields and checks them with isContentLegal. A valid form starts a background thread that
 * calls SzxyHttpUtils.updatePassword with the old password, the new password and the logged-in
 * user. The thread posts the result back through handler, which shows the server message and
 * reveals promptText on success. A one-shot timer toggles the soft keyboard 200 ms after setup.
 */
package net.quatenex.szxy.zjcu.android.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import java.util.regex.Pattern;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;

/**
 * 修改密码
 *
 */
public class ModifyPswActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title; // 标题
	@InjectView(R.id.returnBtn)
	private Button returnBtn; // 返回按钮
	@InjectView(R.id.rightBtn)
	private Button rightBtn; // 右上按钮

	@InjectView(R.id.oldPswEditText)
	private EditText oldPswEditText; // 旧密码
	@InjectView(R.id.newPsw1EditText)
	private EditText newPsw1EditText; // 新密码
	@InjectView(R.id.newPsw2EditText)
	private EditText newPsw2EditText; // 确认密码
	@InjectView(R.id.promptText)
	private TextView promptText; // 提示修改成功

		private String oldPassword; //旧密码
		private String newPassword1; //新密码
		private String newPassword2; //确认密码
		/**
		 * Created in onCreate on the main thread; the worker thread posts its view updates here
		 * because views may only be touched on that thread.
		 */
		private Handler handler;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.modify_pwd);
			handler = new Handler();
			initWidgets();
		}

		private void initWidgets(){
			title.setText("修改密码");
			returnBtn.setVisibility(View.VISIBLE);
			returnBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				}
			});
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.btn_style_two);
			rightBtn.setText("保存");

			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘

					// Kept in fields so the worker thread can read the values after the click
					// handler returns.
					oldPassword = oldPswEditText.getText().toString();
					newPassword1 = newPsw1EditText.getText().toString();
					newPassword2 = newPsw2EditText.getText().toString();

					if(isContentLegal(oldPassword,newPassword1,newPassword2)){
						//修改密码
						new Thread(){
							public void run() {
								try {
									final Result result = SzxyHttpUtils.updatePassword(oldPassword, newPassword1, getLoginedUser());
									handler.post(new Runnable() {

										@Override
										public void run() {
											ToastUtils.displayTextShort(ModifyPswActivity.this, result.getMessage());
											if(result.isSuccess()){
												promptText.setVisibility(TextView.VISIBLE);
											}
										}
									});
								} catch (Exception e) {
									// Exceptions are only logged, so the user sees no toast and
									// promptText stays hidden.
									LogUtils.error(e);
								}
							}
						}.start();
					}
				}
			});

			Timer timer = new Timer();
			// A TimerTask runs once on the Timer's own thread 200 ms after setup and toggles the
			// soft keyboard.
			timer.schedule(new TimerTask(){
				@Override
				public void run()
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 200);

		}
		/**
		 * 检查密码设置是否合法
		 */
		private Boolean isContentLegal(String oldPsw,String newPsw1,String newPsw2) {
			// Checks run in order and stop at the first problem, so only one toast is shown at a
			// time.
			if (Validators.isEmpty(oldPsw)) {
				ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入当前密码");
				return false;
			}
			if (Validators.isEmpty(newPsw1)) {
				ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入新密码");
				return false;
			}

			if (Validators.isEmpty(newPsw2)) {
				ToastUtils.displayTextShort(ModifyPswActivity.this, "请输入确认密码");
				return false;
			}
			// The match is exact and case-sensitive.
			if (!newPsw1.equals(newPsw2)) {
				ToastUtils.displayTextShort(ModifyPswActivity.this, "两次输入的新密码不一致");
				return false;
			}

			// Rejects a new password made only of letters, only of digits, or only of non-word
			// characters: "abc" and "123" are refused, while "abc123" and "ab!!" pass.
			if (Pattern.matches("[A-Za-z]+", newPsw1) || Pattern.matches("\\d+", newPsw1) || Pattern.matches("[^\\w]+", newPsw1)) {
				ToastUtils.displayTextShort(ModifyPswActivity.this, "密码设置过于简单,必须为字母数字的组合");
				return false;
			}

			return true;
		}

	}
