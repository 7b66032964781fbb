/*
 * Holds three separate MMS permission flags plus a fourth flag, hasMmsItem, and derives the screen
 * visibility checks from the first three.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/***  
 * @description 彩信权限的类型
*/   
public class MmsAuthorizationAuthType implements Serializable {

	private static final long serialVersionUID = 7309289645138797849L;
	
	/**
	 * 是否有编辑彩信内容权限
	 * */
	private boolean hasEdit;
	
	/**
	 * 是否有审核彩信内容权限
	 * */
	private boolean hasAudit;
	
	/**
	 * 是否有推送彩信内容权限
	 * */
	private boolean hasSend;

	/**
	 * @description 是否拥有 彩信模块的某一项权限
	*/ 
	public boolean isHasMmsItem() {
		return hasMmsItem;
	}

	/**
	 * @description 设置彩信模块的某一项权限
	 * @param hasMmsItem
	*/ 
	public void setHasMmsItem(boolean hasMmsItem) {
		this.hasMmsItem = hasMmsItem;
	}

	/**
	 * Stored on its own and read by none of the derived checks in this class.
	 */
	private boolean hasMmsItem;
	
	/**
	 * @description 是否拥有至少一项彩信权限
	*/ 
	public boolean isHasAtLastOneAuth() {
		// True if edit, audit or send is granted; e.g. with only send set it returns true.
		return this.hasEdit || this.hasAudit || this.hasSend;
	}
	
	/**
	 * @description 是否可以显示彩信列表
	*/ 
	public boolean canShowMmsList(){
		// Send permission alone is not enough: with only hasSend true this returns false.
		return this.hasEdit || this.hasAudit;
	}
	
	
	/**
	 * @description  是否可以显示彩信编辑
	*/ 
	public boolean canShowMmsEdit(){
		return this.hasEdit ? true : false;
	}
	
	/**
	 * @description  是否可以显示彩信发送
	*/ 
	public boolean canShowSend(){
		// canShowSend and canShowSendingList both reduce to hasSend, so they always return the
		// same value.
		return this.hasSend ? true : false;
	}
	
	/**
	 * @description  是否可以显示彩信发送列表
	*/ 
	public boolean canShowSendingList(){
		return this.hasSend ? true : false;
	}

	public boolean isHasEdit() {
		return hasEdit;
	}

	public void setHasEdit(boolean hasEdit) {
		this.hasEdit = hasEdit;
	}

	public boolean isHasAudit() {
		return hasAudit;
	}

	public void setHasAudit(boolean hasAudit) {
		this.hasAudit = hasAudit;
	}

	public boolean isHasSend() {
		return hasSend;
	}

	public void setHasSend(boolean hasSend) {
		this.hasSend = hasSend;
	}

}
