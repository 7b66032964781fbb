/*
 * Reports the device IMEI after login. doAfter passes straight to saveImeiRecord, which reads the
 * IMEI through DeviceUtils each time, packs it with the website config and the given fields into a
 * new LoginedUser, and calls execute on a new ImeiTask. Nothing is returned to the caller.
 */
package net.quatenex.szxy.zjcu.android.common;

import android.content.Context;

import net.quatenex.szxy.zjcu.android.asynctask.ImeiTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;
import net.quatenex.szxy.zjcu.android.util.DeviceUtils;

/**
 * 登录后的操作：上报设备IMEI记录
 */
public class DoAfterOperation {
	
	public void doAfter(String userName,String passWord,WebsiteConfig website,Context context) {
		saveImeiRecord(userName, passWord, website, context);
	}
	
	private void saveImeiRecord(String userName, String passWord,
			WebsiteConfig website, Context context) {
		String imei = DeviceUtils.getInstance(context).getImei();
		LoginedUser user = new LoginedUser();
		user.setWebsiteConfig(website);
		user.setAccountId(userName);
		user.setUserId(passWord);
		user.setImei(imei);
		new ImeiTask(context, false).execute(user);
	}

}
