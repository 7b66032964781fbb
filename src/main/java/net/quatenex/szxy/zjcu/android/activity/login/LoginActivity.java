/*
 * Logs a user in with a username plus either a password or an SMS code, switched by one toggle
 * button that swaps which input is shown. Both the code request and the login first need the
 * website config for this build's custom edition. Without that config the user is told, and
 * nothing is sent. Login picks LoginTask or LoginVerifyTask by mode, and on success hands the
 * first returned user to LoginHelper. Failures show an alert with the server message.
 */
package net.quatenex.szxy.zjcu.android.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.asynctask.GetLoginYzmTask;
import net.quatenex.szxy.zjcu.android.asynctask.login.LoginTask;
import net.quatenex.szxy.zjcu.android.asynctask.login.LoginVerifyTask;
import net.quatenex.szxy.zjcu.android.entity.LoginUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;
import net.quatenex.szxy.zjcu.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zjcu.android.helper.LoginHelper;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.localization.BasicResourse;
import net.quatenex.szxy.zjcu.android.util.AlertDialogUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 登录：用户名+密码，或用户名+短信验证码
 */
public class LoginActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.usernameEditText)
	private EditText usernameEditText;

	@InjectView(R.id.passwordEditText)
	private EditText passwordEditText;

	@InjectView(R.id.verifyCodeLayout)
	private View verifyCodeLayout;

	@InjectView(R.id.verifyCodeEditText)
	private EditText verifyCodeEditText;

	@InjectView(R.id.getVerifyCodeBtn)
	private Button getVerifyCodeBtn;

	@InjectView(R.id.loginModeBtn)
	private Button loginModeBtn;

	@InjectView(R.id.loginBtn)
	private Button loginBtn;

	/** true-验证码登录 */
	private boolean verifyMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		title.setText(BasicResourse.getAppName());

		// 上次登录的用户名
		LoginedUser lastUser = ApplicationConfigHelper.getLastLoginedUserInfo(this);
		// Only the username of the last saved user is prefilled.
		if (lastUser != null && lastUser.getUsername() != null) {
			usernameEditText.setText(lastUser.getUsername());
		}

		loginModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only visibility and the label change; text typed into either field is kept.
				verifyMode = !verifyMode;
				passwordEditText.setVisibility(verifyMode ? View.GONE : View.VISIBLE);
				verifyCodeLayout.setVisibility(verifyMode ? View.VISIBLE : View.GONE);
				loginModeBtn.setText(verifyMode ? "密码登录" : "验证码登录");
			}
		});

		getVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerifyCode();
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * 本区域（app.custom.edition）的网站配置
	 */
	private WebsiteConfig getRegionWebsiteConfig() {
		// Shows a toast and returns null when no config exists for the custom edition; callers
		// stop on null.
		WebsiteConfig websiteConfig = getWebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());
		if (websiteConfig == null) {
			ToastUtils.displayTextShort(this, "未获取到服务器配置，请检查网络后重启程序");
		}
		return websiteConfig;
	}

	private void getVerifyCode() {
		String username = StringUtils.trim(usernameEditText.getText().toString());
		if (StringUtils.isEmpty(username)) {
			ToastUtils.displayTextShort(this, "请输入用户名");
			return;
		}
		WebsiteConfig websiteConfig = getRegionWebsiteConfig();
		if (websiteConfig == null) {
			return;
		}
		// The task gets the username directly; this user carries only the website config for the
		// request.
		LoginedUser user = new LoginedUser();
		user.setWebsiteConfig(websiteConfig);

		// Disabled before the request so repeated taps don't send again. It is re-enabled at once
		// on failure, and 60 seconds after a success.
		getVerifyCodeBtn.setEnabled(false);
		GetLoginYzmTask task = new GetLoginYzmTask(this, username);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				ToastUtils.displayTextShort(LoginActivity.this, "验证码已发送，请查收短信");
				// 60秒后才能再次获取
				getVerifyCodeBtn.postDelayed(new Runnable() {
					@Override
					public void run() {
						getVerifyCodeBtn.setEnabled(true);
					}
				}, 60000);
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				getVerifyCodeBtn.setEnabled(true);
				AlertDialogUtils.displayAlert(LoginActivity.this, "获取验证码失败", result.getMessage(), "确定");
			}
		});
		task.execute(new Params(user));
	}

	private void login() {
		String username = StringUtils.trim(usernameEditText.getText().toString());
		// The password is not trimmed, so leading or trailing spaces are sent as typed.
		String password = passwordEditText.getText().toString();
		String verifyCode = StringUtils.trim(verifyCodeEditText.getText().toString());
		if (StringUtils.isEmpty(username)) {
			ToastUtils.displayTextShort(this, "请输入用户名");
			return;
		}
		// Each mode requires only its own field; the hidden field's content is not checked.
		if (!verifyMode && StringUtils.isEmpty(password)) {
			ToastUtils.displayTextShort(this, "请输入密码");
			return;
		}
		if (verifyMode && StringUtils.isEmpty(verifyCode)) {
			ToastUtils.displayTextShort(this, "请输入验证码");
			return;
		}
		WebsiteConfig websiteConfig = getRegionWebsiteConfig();
		if (websiteConfig == null) {
			return;
		}

		LoginUser loginUser = new LoginUser();
		loginUser.setUsername(username);
		loginUser.setWebsiteConfig(websiteConfig);
		AbstractTask task;
		if (verifyMode) {
			// Code login sends an empty password together with the code.
			loginUser.setPassword("");
			loginUser.setVerifyCode(verifyCode);
			task = new LoginVerifyTask(this);
		} else {
			loginUser.setPassword(password);
			task = new LoginTask(this);
		}
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				// The result object must be a list of LoginedUser; only the first entry is used.
				List<LoginedUser> users = (List<LoginedUser>) result.getObject();
				if (users == null || users.isEmpty()) {
					AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", "用户不存在", "确定");
				} else {
					LoginHelper.instance(LoginActivity.this).doLoginAfter(users.get(0));
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				AlertDialogUtils.displayAlert(LoginActivity.this, "登录失败", result.getMessage(), "确定");
			}
		});
		task.execute(new Params(loginUser));
	}
}
