/*
 * Holds one deployment's system settings as a serializable bean: descriptive strings, feature
 * switches and version text, each exposed through plain getters and setters. The derived queries
 * keep no state of their own. They read id, cardName or eschoolVersion at call time, so they
 * follow whatever was last set. Edition checks compare id against fixed literals, the group checks
 * OR those single checks together, and getRegionId walks the same checks to pick a six-digit code.
 * Card length comes from cardName, and the version checks come from prefixes of eschoolVersion.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

public class SystemInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after recompiling; changing it makes previously
	 * serialized objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3196493263577173520L;

	/**
	 * Key for every edition check; because each check calls equals on a literal, a null id makes
	 * all of them false and getRegionId return "000000", though getShortId then fails.
	 */
	private String id;
	private String name;
	private String fullName;
	private String logoPic;
	private String logoFlash;
	private String supportLogoPic;
	private String description;
	private String cardName;
	private boolean cardSystemUnique;
	private boolean virtualCenter;
	private String eschoolVersion;
	private boolean isAdcServiceEnable;// 是否支持安吉虚拟中心功能  在系统里面进行设置
	private boolean isHomeWorkEndDateVisible;// 不显示提交截止时间
	private boolean isAdcParentImportEnable;
	private boolean isSubDatabaseUsed;// 家校通是否使用分库
	private boolean isPayPhoneUsed; // 家校通缴费是否隐藏家校通缴费缴费显示家长手机
	private boolean isSmsContentUnvisible;// 家校通短信中是否不显示短信内容
	private boolean isStudentNameModifyLimit ;// 是否限制nc学生修改姓名
	private boolean isMessageSignatureVisible;// 短信签名是否显示
	private boolean contextMenuForbid;// 是否屏蔽右键菜单
	private boolean isPhoneVerifyCodeUsed;// 短信发短验证码 查询家长账户信息
	private boolean isTeacherAddLimit;//是否禁止教师管理新增功能(学校EHR)
	private boolean isOpenPlatFromEnable;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// id without its last four characters
	public String getShortId(){
		// Needs a non-null id of at least four characters: null throws NullPointerException, and a
		// shorter id gives a negative end index and StringIndexOutOfBoundsException. For
		// "abcdefgh" the result is "abcd".
		return this.id.substring(0,this.id.length()-4);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getLogoPic() {
		return logoPic;
	}

	public void setLogoPic(String logoPic) {
		this.logoPic = logoPic;
	}

	public String getLogoFlash() {
		return logoFlash;
	}

	public void setLogoFlash(String logoFlash) {
		this.logoFlash = logoFlash;
	}

	public String getSupportLogoPic() {
		return supportLogoPic;
	}

	public void setSupportLogoPic(String supportLogoPic) {
		this.supportLogoPic = supportLogoPic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public boolean isCardSystemUnique() {
		return cardSystemUnique;
	}

	public void setCardSystemUnique(boolean cardSystemUnique) {
		this.cardSystemUnique = cardSystemUnique;
	}

	/**
	 * Returns 18 only when cardName exactly matches the literal checked in isUsingFujianCard; any
	 * other name, including null, yields 20.
	 */
	public int getCardLength() {
		return isUsingFujianCard() ? 18 : 20;
	}

	public boolean isUsingFujianCard() {
		return "平安卡".equals(cardName);
	}

	/**
	 * Each single-literal edition test from here on is an exact, case-sensitive match of id
	 * against one literal, so at most one of them is true for a given id.
	 */
	public boolean isAspEdition() {
		return "aspetoh".equals(id);
	}

	public boolean isEtcEdition() {
		return "etcetoh".equals(id);
	}

	public boolean isXinjiangEdition() {
		return "xjetoh".equals(id);
	}

	public boolean isSxCmEdition() {
		return "sxcmetoh".equals(id);
	}

	public boolean isZjkEdition() {
		return "zjketoh".equals(id);
	}

	public boolean isFujianEdition() {
		return "fjetoh".equals(id);
	}

	public boolean isSichuanEdition() {
		return "scetoh".equals(id);
	}
	
	public boolean isChongqingEdition() {
		return "cqetoh".equals(id);
	}

	public boolean isNingxiaEdition() {
		return "nxetoh".equals(id);
	}

	public boolean isSxTelecomEdition() {
		return "sxtcetoh".equals(id);
	}
	
	public boolean isSnPlatformEdition() {
		return "snpfetoh".equals(id);
	}

	public boolean isHunanTelecomEdition() {
		return "hntcetoh".equals(id);
	}

	public boolean isHaerbinEdition() {
		return "hrbetoh".equals(id);
	}

	public boolean isFoshanChanChengEdition() {
		return "fsccetoh".equals(id);
	}

	public boolean isEdu88Edition() {
		return "eduetoh".equals(id);
	}
	
	public boolean isGdQyEdition() {
		return "gdyqetoh".equals(id);
	}
	
	/**
	 * True for any of the three 139 ids; only the zj and yn ones have region codes in getRegionId,
	 * and the demo id falls through to "000000".
	 */
	public boolean is139Edition() {
		return is139zjEdition() || is139ynEdition() || is139demoEdition();
	}

	public boolean is139zjEdition() {
		return "139zjetoh".equals(id);
	}
	
	public boolean is139ynEdition() {
		return "139ynetoh".equals(id);
	}
	public boolean is139demoEdition() {
		return "139demoetoh".equals(id);
	}
	
	public boolean isHubeiEdition(){
		return "hbetoh".equals(id);
	}

	/**
	 * Groups fourteen checks, counting is139Edition as one; the Sichuan, Fujian, SxCm and GdQy
	 * editions are left out, so "scetoh" gives false here.
	 */
	public boolean isExtEdition() {
		return isAspEdition() || isEtcEdition() || isXinjiangEdition()
				|| isZjkEdition() || isSxTelecomEdition() || isNingxiaEdition()
				|| isHunanTelecomEdition() || isHaerbinEdition()
				|| isFoshanChanChengEdition() || isChongqingEdition()
				|| isEdu88Edition() || is139Edition()
				|| isHubeiEdition() || isSnPlatformEdition();
	}

	/**
	 * Sichuan is in this group but not in isExtEdition, while Etc and Zjk are in both.
	 */
	public boolean isJxqEdition() {
		return isEtcEdition() || isZjkEdition() || isSichuanEdition();
	}

	/**
	 * Narrower than isJxqEdition: of its three editions only Sichuan qualifies.
	 */
	public boolean isJxqMultiProvinceEdition() {
		return isSichuanEdition();
	}

	public boolean isVirtualCenter() {
		return virtualCenter;
	}

	public void setVirtualCenter(boolean virtualCenter) {
		this.virtualCenter = virtualCenter;
	}

	public String getEschoolVersion() {
		return eschoolVersion;
	}

	/**
	 * Prefix tests on eschoolVersion, null-guarded so an unset version makes every one false.
	 * "2.5.1" passes isEschoolV2 and isEschoolV25 but not V20; "2.05" passes both V2 and V20 since
	 * only leading characters are compared.
	 */
	public boolean isEschoolV1() {
		return eschoolVersion != null && eschoolVersion.startsWith("1.");
	}

	public boolean isEschoolV2() {
		return eschoolVersion != null && eschoolVersion.startsWith("2.");
	}

	public boolean isEschoolV20() {
		return eschoolVersion != null && eschoolVersion.startsWith("2.0");
	}

	public boolean isEschoolV25() {
		return eschoolVersion != null && eschoolVersion.startsWith("2.5");
	}

	/**
	 * A subset of isExtEdition: all five editions here also appear in that group.
	 */
	public boolean isShanxiTelcomMode() {
		return isSxTelecomEdition() || isNingxiaEdition()
				|| isHunanTelecomEdition() || isHubeiEdition() || isSnPlatformEdition();
	}

	public void setEschoolVersion(String eschoolVersion) {
		this.eschoolVersion = eschoolVersion;
	}

	public boolean isAdcServiceEnable() {
		return isAdcServiceEnable;
	}

	public void setAdcServiceEnable(boolean isAdcServiceEnable) {
		this.isAdcServiceEnable = isAdcServiceEnable;
	}

	public boolean isHomeWorkEndDateVisible() {
		return isHomeWorkEndDateVisible;
	}

	public void setHomeWorkEndDateVisible(boolean isHomeWorkEndDateVisible) {
		this.isHomeWorkEndDateVisible = isHomeWorkEndDateVisible;
	}

	public boolean isAdcParentImportEnable() {
		return isAdcParentImportEnable;
	}

	public void setAdcPrarentImportEnable(boolean isAdcParentImportEnable) {
		this.isAdcParentImportEnable = isAdcParentImportEnable;
	}

	public boolean isSubDatabaseUsed() {
		return isSubDatabaseUsed;
	}

	public void setSubDatabaseUsed(boolean isSubDatabaseUsed) {
		this.isSubDatabaseUsed = isSubDatabaseUsed;
	}

	public boolean isPayPhoneUsed() {
		return isPayPhoneUsed;
	}

	public void setPayPhoneUsed(boolean isPayPhoneUsed) {
		this.isPayPhoneUsed = isPayPhoneUsed;
	}
	
	public boolean isSmsContentUnvisible() {
		return isSmsContentUnvisible;
	}

	public void setSmsContentUnvisible(boolean isSmsContentUnvisible) {
		this.isSmsContentUnvisible = isSmsContentUnvisible;
	}

	public boolean isStudentNameModifyLimit() {
		return isStudentNameModifyLimit;
	}

	public void setStudentNameModifyLimit(boolean isStudentNameModifyLimit) {
		this.isStudentNameModifyLimit = isStudentNameModifyLimit;
	}
	
	public boolean isMessageSignatureVisible() {
		return isMessageSignatureVisible;
	}

	public void setMessageSignatureVisible(boolean isMessageSignatureVisible) {
		this.isMessageSignatureVisible = isMessageSignatureVisible;
	}
	
	public boolean isContextMenuForbid() {
		return contextMenuForbid;
	}

	public void setContextMenuForbid(boolean contextMenuForbid) {
		this.contextMenuForbid = contextMenuForbid;
	}

	public boolean isPhoneVerifyCodeUsed() {
		return isPhoneVerifyCodeUsed;
	}

	public void setPhoneVerifyCodeUsed(boolean isPhoneVerifyCodeUsed) {
		this.isPhoneVerifyCodeUsed = isPhoneVerifyCodeUsed;
	}
	
	public boolean isTeacherAddLimit() {
		return isTeacherAddLimit;
	}

	public void setTeacherAddLimit(boolean isTeacherAddLimit) {
		this.isTeacherAddLimit = isTeacherAddLimit;
	}

	/**
	 * First match wins, but the ids are distinct, so order never changes the result. Codes are
	 * shared: the Asp, Edu88 and 139zj editions all return "330000", and SxTelecom and SnPlatform
	 * both return "610000".
	 */
	public String getRegionId() {
        if(isAspEdition()) {
            return "330000";
        } else if(isEtcEdition()) {
            return "370000";
        } else if(isXinjiangEdition()) {
            return "650000";
        } else if(isSxCmEdition()) {
            return "140000";
        } else if(isZjkEdition()) {
            return "130000";
        } else if(isFujianEdition()) {
            return "350000";
        } else if(isSichuanEdition()) {
            return "510000";
        } else if(isChongqingEdition()) {
            return "500000";
        } else if(isNingxiaEdition()) {
            return "640000";
        } else if(isSxTelecomEdition()) {
            return "610000";
        } else if(isHunanTelecomEdition()) {
            return "430000";
        } else if(isHaerbinEdition()) {
            return "230000";
        } else if(isFoshanChanChengEdition()) {
            return "440000";
        }else if(isEdu88Edition()){
            return "330000";
        }else if(is139zjEdition()){
            return "330000";
        }else if(is139ynEdition()){
            return "530000";
        }else if(isHubeiEdition()){
            return "420000";
		}else if(isSnPlatformEdition()){
			return "610000";
		}

        // Reached for a null id, an unknown id, and the 139demo and GdQy editions, which have no
        // branch above.
        return "000000";
    }

	public boolean isOpenPlatFromEnable() {
		return isOpenPlatFromEnable;
	}

	public void setOpenPlatFromEnable(boolean isOpenPlatFromEnable) {
		this.isOpenPlatFromEnable = isOpenPlatFromEnable;
	}

}
