/*
 * Bundles an EtohUser, a Class object and an Android Bundle under the empty BaseMenuDto type, with
 * an account id as a fourth, optional value. It holds references only; nothing here reads or
 * checks them.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.os.Bundle;

public class ActivityMenuDto extends BaseMenuDto {
	
	private EtohUser user;
	
	private Class<?> activityClass;
	
	private Bundle bundle;
	
	private String accountId;
	
	public ActivityMenuDto() {
	}
	
	/**
	 * accountId is not taken here and stays null until setAccountId is called.
	 */
	public ActivityMenuDto(EtohUser user, Class<?> activityClass, Bundle bundle) {
		this.user = user;
		this.activityClass = activityClass;
		this.bundle = bundle;
	}

	public EtohUser getUser() {
		return user;
	}

	public void setUser(EtohUser user) {
		this.user = user;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}

	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
}
