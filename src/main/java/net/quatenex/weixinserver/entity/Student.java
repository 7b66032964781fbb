/*
 * Carries a student's profile, class, account flags and guardian list as a serializable bean.
 * Integer codes for sex and study mode are turned into enums on demand, and the guardian getters
 * join each Parent's name, phone or relation label into one semicolon-separated string, storing
 * the result in the matching field. A null guardian list reads as empty rather than null.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quatenex.keel.util.Validators;
import net.quatenex.weixinserver.entity.unicard.SmsSendOccasionEnum;

/**
 * 学生
 * 
 */
public class Student  implements Serializable{

	private static final long serialVersionUID = 8517736278168949880L;
	public static final String NEW_STUDENT_CLASS_ID = "00000000000000000000000000000000";
	private String id;
	private String schoolId;
	private String code;
	private String name;
	private String phone;
	private String classId;
	private String className;
	/**
	 * Code read by SexEnum.valueOf; the default 0 reads as UNKOWN.
	 */
	private int sex;
	private String sexStr;
	private String birthdayDate;
	private Date birthday; // 出生日期
	private String birthdayStr; // 出生日期String
	private String idCard;
	private String cardNumber; // 证号（校内证号）
	private String nativePlace; // 籍贯
	private String levelStr; // 学生级别

	/**
	 * Code read by StudyMode.valueOf; the default 0, like any code other than 1 to 3, reads as
	 * OTHER.
	 */
	private int studyMode; // 学习方式
	private String studyModeStr;
	/**
	 * unicardSendOccasion and smsSendOccasionEnum are set separately; nothing in this class keeps
	 * them in step.
	 */
	private int unicardSendOccasion;
	
	/**
	 * May stay null; getParents and the joining getters treat null as no guardians.
	 */
	private List<Parent> parents;
	/**
	 * parentPhone, parentName and parentRelation have no setters and only hold the last string
	 * built by their getters.
	 */
	private String parentPhone;
	private String parentName;
	private String parentRelation;
	private String parentPayPhone;
	private String accountId; // 家长账号
	private String errorTip;
	private String parentRealName;
	private String headIcon;
	
	private boolean hasAccount;

	private boolean hasNormalAccount;
	private Date creationTime;
	private String userId;
	
	private String userName;//绑定学生的userName
	
	private String classInnerCode;
	
	private Date graduateDate; //毕业日期
	
	private boolean allowLeave;
	
	private boolean isAdd;
	
	private boolean hasPreParentAccount;
	
	private boolean isNormal = true;
	private SmsSendOccasionEnum smsSendOccasionEnum;
	
	/**
	 * Class resolves to a type in this package, shadowing java.lang.Class; a fresh instance is
	 * created per student so getClazz does not start out null.
	 */
	private Class clazz = new Class();
	private MmsAuthorizationAuthType mmsAuthorizationAuthType;
	private boolean isCanAuthorization;//学生或家长是否有权限进行授权
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getClassInnerCode() {
		return classInnerCode;
	}

	public void setClassInnerCode(String classInnerCode) {
		this.classInnerCode = classInnerCode;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getBirthdayStr() {
		return birthdayStr;
	}

	public void setBirthdayStr(String birthdayStr) {
		this.birthdayStr = birthdayStr;
	}

	public String getSexStr() {
		return sexStr;
	}

	public void setSexStr(String sexStr) {
		this.sexStr = sexStr;
	}

	public String getStudyModeStr() {
		return studyModeStr;
	}

	public void setStudyModeStr(String studyModeStr) {
		this.studyModeStr = studyModeStr;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Derived on each call from sex; no enum is stored.
	 */
	public SexEnum getSexEnum(){
		return SexEnum.valueOf(sex);
	}

	/**
	 * Derived on each call from studyMode, so 2 gives IN_RESIDENCE and 0 gives OTHER.
	 */
	public StudyMode getStudyModeEnum(){
		return StudyMode.valueOf(studyMode);
	}

	public int getStudyMode() {
		return studyMode;
	}

	public void setStudyMode(int studyMode) {
		this.studyMode = studyMode;
	}

	public boolean hasAccount() {
		return hasAccount;
	}

	public void setHasAccount(boolean hasAccount) {
		this.hasAccount = hasAccount;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getGraduateDate() {
		return graduateDate;
	}

	public void setGraduateDate(Date graduateDate) {
		this.graduateDate = graduateDate;
	}

	/**
	 * Returns the placeholder 无 when Validators.isEmpty judges the stored id empty; the field
	 * itself keeps what was set.
	 */
	public String getAccountId() {
		if(Validators.isEmpty(accountId)) {
			return "无";
		}
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Collections.emptyList is immutable, so adding to the result throws
	 * UnsupportedOperationException when no list was set; a set list is returned as is, and
	 * changes to it change this student's guardians.
	 */
	public List<Parent> getParents() {
		if(parents == null){
			return Collections.emptyList();
		}
		return parents;
	}

	public void setParents(List<Parent> parents) {
		this.parents = parents;
	}

	/**
	 * Joins names in list order, e.g. guardians named A and B give A;B. With a null list it
	 * returns an empty string and leaves parentName untouched; an empty list writes an empty
	 * string. A null name is appended as the text null.
	 */
	public String getParentName() {
		StringBuffer sb = new StringBuffer();
		if(this.parents == null){
			return "";
		}
	    for (Parent p : parents) {
	    	sb.append(p.getName());
	    	sb.append(";");
	    }
	    // drop the trailing separator
	    this.parentName = sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length() -1);
		return parentName;
	}

	/**
	 * Same joining as getParentName over phones, storing the result in parentPhone; two phones p1
	 * and p2 give p1;p2.
	 */
	public String getParentPhone() {
		StringBuffer sb = new StringBuffer();
		if(this.parents == null){
			return "";
		}
	    for (Parent p : parents) {
	    	sb.append(p.getPhone());
	    	sb.append(";");
	    }
	    // Cuts the last character, the separator added after the final phone; the length check
	    // keeps substring from getting an end index of -1 when the list is empty.
	    this.parentPhone = sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length() -1);
		return parentPhone;
	}

	/**
	 * Maps each relation code through Parent.RelationEnum before joining, so codes 51 and 97 give
	 * 父亲;其他亲属 and an unlisted code adds 未知亲属.
	 */
	public String getParentRelation() {
		StringBuffer sb = new StringBuffer();
		if(this.parents == null){
			return "";
		}
	    for (Parent p : parents) {
	    	sb.append(Parent.RelationEnum.valueOf(p.getRelation()).getDescription());
	    	sb.append(";");
	    }
	    this.parentRelation = sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length() -1);
		return parentRelation;
	}

	public boolean isAllowLeave() {
		return allowLeave;
	}

	public void setAllowLeave(boolean allowLeave) {
		this.allowLeave = allowLeave;
	}

	public boolean isHasNormalAccount() {
		return hasNormalAccount;
	}

	public void setHasNormalAccount(boolean hasNormalAccount) {
		this.hasNormalAccount = hasNormalAccount;
	}

	public String getLevelStr() {
		return levelStr;
	}

	public void setLevelStr(String levelStr) {
		this.levelStr = levelStr;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getParentPayPhone() {
		return parentPayPhone;
	}

	public void setParentPayPhone(String parentPayPhone) {
		this.parentPayPhone = parentPayPhone;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	public boolean isNormal() {
		return isNormal;
	}

	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}

	public String getErrorTip() {
		return errorTip;
	}
	public void setErrorTip(String errorTip) {
		this.errorTip = errorTip;
	}

	public boolean isHasPreParentAccount() {
		return hasPreParentAccount;
	}

	public void setHasPreParentAccount(boolean hasPreParentAccount) {
		this.hasPreParentAccount = hasPreParentAccount;
	}

	public String getBirthdayDate() {
		return birthdayDate;
	}

	public void setBirthdayDate(String birthdayDate) {
		this.birthdayDate = birthdayDate;
	}

	public int getUnicardSendOccasion() {
		return unicardSendOccasion;
	}

	public void setUnicardSendOccasion(int unicardSendOccasion) {
		this.unicardSendOccasion = unicardSendOccasion;
	}

	public SmsSendOccasionEnum getSmsSendOccasionEnum() {
		return smsSendOccasionEnum;
	}

	public void setSmsSendOccasionEnum(SmsSendOccasionEnum smsSendOccasionEnum) {
		this.smsSendOccasionEnum = smsSendOccasionEnum;
	}

	public String getParentRealName() {
		return parentRealName;
	}

	public void setParentRealName(String parentRealName) {
		this.parentRealName = parentRealName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public MmsAuthorizationAuthType getMmsAuthorizationAuthType() {
		return mmsAuthorizationAuthType;
	}

	public void setMmsAuthorizationAuthType(MmsAuthorizationAuthType mmsAuthorizationAuthType) {
		this.mmsAuthorizationAuthType = mmsAuthorizationAuthType;
	}

	public boolean isCanAuthorization() {
		return isCanAuthorization;
	}

	public void setCanAuthorization(boolean isCanAuthorization) {
		this.isCanAuthorization = isCanAuthorization;
	}
	
}
