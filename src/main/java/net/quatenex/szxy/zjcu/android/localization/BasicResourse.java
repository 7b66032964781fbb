/*
 * Holds the client settings that differ between deployments, read through getters. The region id
 * is per instance and settable, while the rest are class-wide defaults.
 */
package net.quatenex.szxy.zjcu.android.localization;

import net.quatenex.szxy.zjcu.android.R;

/**
 * 
 * 此类主要管理客户端差异性一些配置
 */
public class BasicResourse {

	/**
	 * 客户区域Id
	 */
	protected String regionId="63301";
	
	/**
	 * 客户端应用名称
	 */
	protected static String appName = "教育云";
	
	/**
	 * 客户端版权所有
	 */
	protected static String copyright = "Copyright © 2014-2016 (c) 示例科技版权所有."; 
	
	/**
	 * 客户端默认启动界面
	 */
	protected static int INIT = R.drawable.init_icon;
	
	/**
	 * 客户端登陆背景图
	 */
	protected static int LOGIN_BACKGROUND = R.drawable.init_bg;
	
	/**
	 * 客户端是否开放微信版块
	 */
	protected static boolean IS_ADD_WEIXIN = false;
	
	/**
	 * 客户端是否开放好友版块
	 */
	protected static boolean IS_ADD_MY_FRIEND = false;
	
	/**
	 * 客户端是否开放邀请
	 */
	protected static boolean IS_ADD_INVITE_OPEN = false;
	
	/**
	 * 是否允许未登陆用户查询通讯录
	 */
	protected static boolean IS_ADDRESS_LOAD_UNLOGINUSER = false;
	
	
	

	/**
	 * Only the region id is an instance field, so changing it on one instance leaves others
	 * unaffected. The other getters read static fields shared by every instance.
	 */
	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public static String getAppName() {
		return appName = "教育云";
	}

	public static String getCopyright() {
		return copyright;
	}

	/**
	 * Returns a drawable resource id for the launch screen, not the image itself.
	 */
	public int getInit() {
		return INIT;
	}

	public int getLoginBackground() {
		return LOGIN_BACKGROUND;
	}

	public boolean getIsAddWeixin() {
		return IS_ADD_WEIXIN;
	}

	public boolean getIsAddMyFriend() {
		return IS_ADD_MY_FRIEND;
	}
	
	public boolean getIsAddInviteOpen(){
		return IS_ADD_INVITE_OPEN;
	}
	public boolean getIsAddressLoadUnloginuser(){
		return IS_ADDRESS_LOAD_UNLOGINUSER;
	}
	
}
