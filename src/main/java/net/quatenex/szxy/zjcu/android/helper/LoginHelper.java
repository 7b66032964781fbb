/*
 * Runs the steps after login and at logout through a single shared instance that remembers the
 * Activity it was last fetched with. doLoginAfter saves the user, makes it the current user, logs
 * the login, sets "has_logined.state" and registers the device once per account. It then clears
 * caches, closes open screens and opens the main frame. logout records the offline time and usage
 * statistics, then closes every screen. logoutForLogin records the offline time, disconnects chat,
 * clears caches and notifications, resets "has_logined.state" and returns to LoginActivity.
 * logOutUpdate sends "login_logId" at most once before clearing it.
 */
package net.quatenex.szxy.zjcu.android.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.activity.login.LoginActivity;
import net.quatenex.szxy.zjcu.android.asynctask.ImeiTask;
import net.quatenex.szxy.zjcu.android.asynctask.LogOutUpdateTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.model.ActivityManager;
import net.quatenex.szxy.zjcu.android.model.ModuleMiningModel;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.DeviceUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;

public class LoginHelper {
	private static final LoginHelper instance=new LoginHelper();

	Activity activity;

	/**
	 * Each call rebinds the shared instance to the passed activity, so later calls start intents
	 * and read preferences through the most recently supplied one.
	 */
	public static LoginHelper instance(Activity activity) {

		if (instance.activity != activity) {
			instance.activity=activity;
		}
		return instance;
	}
	
	public void doLoginAfter(LoginedUser loginedUser) {

		PreferenceModel preferences = PreferenceModel.instance(activity);
		
		// 保存最后登录结果
		ApplicationConfigHelper.setLastLoginUserInfo(activity, loginedUser);
		
		// 配置现在登录的用户信息
		BaseActivity.setLoginedUser(loginedUser);

		// 记录用户的登录信息
		SzxyHttpUtils.logLogin(activity, loginedUser, loginedUser.getAccountId());
				
		preferences.saveSystemProperties("has_logined.state", true, Types.BOOLEAN);

        // 初次登录才进行绑定操作,登录过就不再要绑定接口
        String theAccountId = loginedUser.getAccountId();

        // The default true marks a first login for this account. The key is per account, so
        // account "a1" uses "new.user.to.record.info" followed by "a1". The flag is set false
        // before ImeiTask starts, so later logins skip registration whatever the task's result.
        Boolean has_bind = (Boolean) preferences.getSystemProperties(
                "new.user.to.record.info" + theAccountId, true, Types.BOOLEAN);
        if (has_bind) {
            preferences.saveSystemProperties("new.user.to.record.info"
                    + theAccountId, false, Types.BOOLEAN);
            loginedUser.setImei(DeviceUtils.getInstance(activity).getImei());
            new ImeiTask(activity, false).execute(loginedUser );
        }

		// 登录成功，清除缓存
		CacheUtils.clearAll();

		Intent intent = new Intent();
		// Open screens are closed so the main frame ends up alone. The current activity can still
		// start the intent on the next lines.
		ActivityManager.finishAllActivities();
		// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from firing on the screen being left,
		// since this switch is not a user choice.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		intent.setClass(activity, FrameMainActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Unlike logoutForLogin, this leaves "has_logined.state" unchanged and starts no new screen.
	 */
	public void logout(LoginedUser loginedUser) {
		logOutUpdate(loginedUser);

		// 登出统计
		ModuleMiningModel.instance(activity).uploadMpModuleMinings2(loginedUser);

		exitApplication();
	}

	public void logoutForLogin(LoginedUser loginedUser) {

		logOutUpdate(loginedUser);

		// 断开聊天服务连接
		MsgClient.getInstance().close();

		// 清除已登录缓存
		CacheUtils.clearAll();

		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}

		// The current activity is kept so it can start LoginActivity and play the transition. It
		// is then finished by its own finish call.
		ActivityManager.finishAllActivitiesExceptOneActivity(activity.getClass());

		PreferenceModel.instance(activity).saveSystemProperties("has_logined.state", false, Types.BOOLEAN);
		// 回到登录界面
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.pull_in_right,
				R.anim.push_out_left);
		activity.finish();
	}

	/**
	 * 退出登录后记录下线时间
	 */
	public void logOutUpdate(LoginedUser loginedUser) {

		PreferenceModel preferences = PreferenceModel.instance(activity);

		String logId = (String) preferences.getSystemProperties("login_logId", "", Types.STRING);

		// Runs only when a log id is stored and a user is given. Clearing the id afterwards means
		// one stored id produces at most one offline record.
		if (!Validators.isEmpty(logId) && loginedUser != null) {
			loginedUser.setLogId(logId);

			new LogOutUpdateTask(activity, false).execute(loginedUser );

			preferences.saveSystemProperties("login_logId", "", Types.STRING);
		}
	}


	public void exitApplication() {

		LogUtils.debug(activity.getPackageName());
		// Notifications are cancelled before screens close so that none outlive the session.
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		ActivityManager.finishAllActivities();
	}
}
