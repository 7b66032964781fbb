/*
 * Holds one person's account details as plain fields with getters and setters. It is Serializable,
 * so the whole object can be passed or stored through Java serialization. Sex is kept as an int
 * code and is only turned into display text by getSexStr.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.io.Serializable;
import net.quatenex.szxy.zjcu.android.enums.SexEnum;

/**
 * 个人帐号信息（个人信息界面显示、修改后由SzxyHttpUtils.updateAccountV3提交）
 */
public class Account implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable after fields are added or removed; fields
	 * missing from the stream keep their default values.
	 */
	private static final long serialVersionUID = 1L;

	private String accountId;

	private String username;

	private String name;

	private String realName;

	private String nickname;

	private String numberId;

	private String email;

	private String homepage;

	private String msn;

	private String qq;

	private String phone;

	private String unitname;

	private String photoUrl;

	private String password;

	/**
	 * Defaults to 0 until set; getSexStr turns this code into text.
	 */
	private int sex;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNumberId() {
		return numberId;
	}

	public void setNumberId(String numberId) {
		this.numberId = numberId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * 性别文字：1 男，2 女，其它 未知
	 */
	public String getSexStr() {
		// SexEnum.valueOf here takes the int code, not a constant name as the standard enum
		// valueOf does.
		return SexEnum.valueOf(sex).getDescription();
	}

}
