/*
 * Base for the app's screens. On creation each activity registers with ActivityManager, stores the
 * system notification service in a static field and creates its own WebsiteConfigModel. The
 * logged-in user is held in one static field that every subclass shares; it is loaded from stored
 * config the first time it is needed and feeds the URLs built here. The back key closes the screen
 * with a slide animation, and onResume and onPause forward to MobclickAgent for analytics.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.app.AnActivity;

import java.io.IOException;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zjcu.android.model.ActivityManager;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.model.WebsiteConfigModel;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SecurityUtils;

public class BaseActivity extends AnActivity {
	/**
	 * Shared by all activities and threads; volatile so a user set by setLoginedUser on one thread
	 * is seen by background threads that read it.
	 */
	protected static volatile LoginedUser loginedUser;
	private WebsiteConfigModel websiteConfigModel;

	/**
	 * Reassigned on every onCreate, each time from the same system service.
	 */
	public static NotificationManager notificationMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.addActivity(this);

		BaseActivity.notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		websiteConfigModel = new WebsiteConfigModel();
	}

	public static void setLoginedUser(final LoginedUser loginedUser) {
		BaseActivity.loginedUser = loginedUser;
	}

	protected LoginedUser getLoginedUser() {
		// Reloads only while no user has been set; once loaded, the value is reused until
		// setLoginedUser replaces it.
		if (loginedUser == null) {
			loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(this);
		}
		return loginedUser;
	}
	protected WebsiteConfigModel getWebsiteConfigModel() {
		return websiteConfigModel;
	}

	protected String getEtohBaseUrl() {
		// The password parameter is the MD5 encoding of the stored password followed directly by
		// its SHA-1 encoding, joined into one string.
		String password = SecurityUtils.encodeByMD5(getLoginedUser().getPassword()) + SecurityUtils.encodeBySHA1(getLoginedUser().getPassword());
		// The {to} token is left literal in the returned URL; this method does not fill it in.
		return getLoginedUser().getWebsiteConfig().getEtohUrl() + "/android/login.htm?to={to}&accountId=" + getLoginedUser().getAccountId()
		        + "&password=" + password;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Consumes the back key so onBackPress and its animation run; any other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPress();
			return true;
		}
		return false;
	}

	public void onBackPress() {
		finish();
		this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * 通知服务器开发者，此程序有多少个用户使用
	 */
	protected void notifyRemoteToAddUserNum() {
		final PreferenceModel preferenceModel = PreferenceModel.instance(this);
		// Stored flag, false by default, so the first call on a fresh install always reaches the
		// network.
		boolean notifySucceed = (Boolean) preferenceModel.getSystemProperties("user.num.added", false, Types.BOOLEAN);
		if (!notifySucceed) {
			// Runs the request off the UI thread; getLoginedUser is read inside this thread.
			new Thread() {
				@Override
				public void run() {
					try {
						String result = HttpUtils.requestURL(getLoginedUser().getWebsiteConfig().getEtohUrl()
						        + "/android/addAndroidUserNum.htm?key=YOUR_ADD_USER_NUM_KEY", 5000, 5000);
						LogUtils.debug("[" + result + "]");
						// Only a reply of exactly "1" counts as success and sets the flag. Any
						// other reply, or an IOException, leaves the flag false, so a later call
						// tries again.
						if ("1".equals(result)) {
							preferenceModel.saveSystemProperties("user.num.added", true, Types.BOOLEAN);
							LogUtils.debug("通知服务器使用本程序的用户数+1成功");
						} else {
							LogUtils.debug("通知服务器使用本程序的用户数+1失败");
						}
					} catch (IOException e) {
						LogUtils.error("通知服务器使用本程序的用户数+1失败", e);
					}
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
