/*
 * Holds one logged-in session as plain mutable fields with getters and setters, plus three checks
 * that compare the user type with an enum constant. The class keeps no invariants of its own.
 * Every field starts at Java's default (null, false or 0) and holds whatever its setter last
 * received, so callers decide which fields are filled and when. Because it implements
 * Serializable, every non-transient field takes part in Java serialization, including the nested
 * WebsiteConfig when it is non-null.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.io.Serializable;
import net.quatenex.szxy.zjcu.android.enums.UserType;

/**
 * 当前登录的用户（会话），由登录任务构造，以JSON保存在preference中
 */
public class LoginedUser implements Serializable {

	/**
	 * Fixed at 1 so the serialized form stays readable across compatible field changes; changing
	 * it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String accountId;

	private String userId;

	/**
	 * Null until setUserType is called, and while it is null isTeacher, isParent and isStudent all
	 * return false.
	 */
	private UserType userType;

	private String schoolId;

	/**
	 * A raw int with no range check here; its meaning is left entirely to the code that reads it.
	 */
	private int schoolSwipeCardMode;

	private String headIcon;

	/**
	 * Kept as one string; this class never splits or parses it.
	 */
	private String groupsStr;

	private String fileUrlPrefix;

	private boolean allowReplySms;

	/**
	 * The role flags are independent booleans. Nothing here keeps them consistent with each other
	 * or with userType, so several can be true at once, or none.
	 */
	private boolean schoolAdmin;

	private boolean gradeChargeTeacher;

	private boolean classChargeTeacher;

	private boolean courseChargeTeacher;

	private boolean normalTeacher;

	private boolean allowSendTeacherSms;

	/**
	 * Defaults to 0 until set; there is no bound or validation.
	 */
	private int score;

	private String name;

	private String schoolName;

	private String phone;

	private boolean aboutNursery;

	private String username;

	/**
	 * Stored exactly as the setter receives it; this class neither transforms nor checks it.
	 */
	private String password;

	private String regionId;

	/**
	 * May be null. The getter returns the stored reference itself, so changes made through it show
	 * in this object.
	 */
	private WebsiteConfig websiteConfig;

	private String sessionId;

	private String smsSign;

	private String auth;

	private String ext1;

	private String ext2;

	private String logId;

	private String imei;

	private String relation;

	/**
	 * Leaves every field at its default, so an instance gets its data only through the setters
	 * below.
	 */
	public LoginedUser() {
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public int getSchoolSwipeCardMode() {
		return schoolSwipeCardMode;
	}

	public void setSchoolSwipeCardMode(int schoolSwipeCardMode) {
		this.schoolSwipeCardMode = schoolSwipeCardMode;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getGroupsStr() {
		return groupsStr;
	}

	public void setGroupsStr(String groupsStr) {
		this.groupsStr = groupsStr;
	}

	public String getFileUrlPrefix() {
		return fileUrlPrefix;
	}

	public void setFileUrlPrefix(String fileUrlPrefix) {
		this.fileUrlPrefix = fileUrlPrefix;
	}

	public boolean isAllowReplySms() {
		return allowReplySms;
	}

	public void setAllowReplySms(boolean allowReplySms) {
		this.allowReplySms = allowReplySms;
	}

	public boolean isSchoolAdmin() {
		return schoolAdmin;
	}

	public void setSchoolAdmin(boolean schoolAdmin) {
		this.schoolAdmin = schoolAdmin;
	}

	public boolean isGradeChargeTeacher() {
		return gradeChargeTeacher;
	}

	public void setGradeChargeTeacher(boolean gradeChargeTeacher) {
		this.gradeChargeTeacher = gradeChargeTeacher;
	}

	public boolean isClassChargeTeacher() {
		return classChargeTeacher;
	}

	public void setClassChargeTeacher(boolean classChargeTeacher) {
		this.classChargeTeacher = classChargeTeacher;
	}

	public boolean isCourseChargeTeacher() {
		return courseChargeTeacher;
	}

	public void setCourseChargeTeacher(boolean courseChargeTeacher) {
		this.courseChargeTeacher = courseChargeTeacher;
	}

	public boolean isNormalTeacher() {
		return normalTeacher;
	}

	public void setNormalTeacher(boolean normalTeacher) {
		this.normalTeacher = normalTeacher;
	}

	public boolean isAllowSendTeacherSms() {
		return allowSendTeacherSms;
	}

	public void setAllowSendTeacherSms(boolean allowSendTeacherSms) {
		this.allowSendTeacherSms = allowSendTeacherSms;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isAboutNursery() {
		return aboutNursery;
	}

	public void setAboutNursery(boolean aboutNursery) {
		this.aboutNursery = aboutNursery;
	}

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

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public WebsiteConfig getWebsiteConfig() {
		return websiteConfig;
	}

	public void setWebsiteConfig(WebsiteConfig websiteConfig) {
		this.websiteConfig = websiteConfig;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(String smsSign) {
		this.smsSign = smsSign;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * Compares by identity, which is exact for enum constants. With userType null, this check and
	 * the two below all yield false.
	 */
	public boolean isTeacher() {
		return userType == UserType.TEACHER;
	}

	public boolean isParent() {
		return userType == UserType.PARENT;
	}

	public boolean isStudent() {
		return userType == UserType.STUDENT;
	}

}
