/*
 * Credentials and display details for an account, plus its WebsiteConfig.
 */
package net.quatenex.szxy.zjcu.android.entity;

/**
 * 登录或切换帐号用的帐号信息
 */
public class LoginUser {

	private String username;

	private String password;

	/**
	 * LoginUserDaoAdapter fills username, password, name, headIcon and websiteConfig from
	 * login_user rows but never verifyCode, so loaded entries have it null until it is set.
	 */
	private String verifyCode;

	private String name;

	private String headIcon;

	private WebsiteConfig websiteConfig;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public WebsiteConfig getWebsiteConfig() {
		return websiteConfig;
	}

	public void setWebsiteConfig(WebsiteConfig websiteConfig) {
		this.websiteConfig = websiteConfig;
	}

}
