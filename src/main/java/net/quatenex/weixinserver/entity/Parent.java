/*
 * Holds one guardian's link to a student: contact phone, relation code, binding mode and several
 * status flags set by callers. Two records are equal when studentId and phone match, and the hash
 * uses the same pair, so one phone per student counts as one guardian. The nested RelationEnum
 * turns the stored relation code into a Chinese label and lists the selectable codes.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 家长（监护人）
 * 
 */
public class Parent implements Serializable {

	private static final long serialVersionUID = -704285744663249825L;

	/**
	 * Binding-mode values held in bound; a new record starts with BOUND_PROVINCE.
	 */
	public static final int	BOUND_PROVINCE	            = 1;     //	绑定方式  

	public static final int	BOUND_ALL                   = 2;     //	所有绑定方式

	// 父亲
	public static final int RELATION_FATHER 		    = 51;

	// 母亲
	public static final int RELATION_MOTHER 		    = 52;

	// 祖父母或外祖父母
	public static final int RELATION_GRANDPARENT        = 60;

	// 兄弟姐妹
	public static final int RELATION_BROTHER_OR_SISTER  = 70;

	// 其他亲属
	public static final int RELATION_OTHER  			= 97;

	private String          id;
	private String          name;
	private String          phone;
	private String          schoolId;
	private String          studentId;
	private String          ecCode;
	private String          studentCode;
	private Date            creationTime;
	private Date            startTime;
	private String          studentName;
	private String 			errorTip;
	private String			feeServiceString;
	private String  		relationName;
	
	private boolean         hasAccount;
	
	private boolean  		isCancel;
	/**
	 * Relation code, one of the RELATION_* values; left at 0 it maps to RelationEnum.UNKNOWN.
	 */
	private int             relation;
	private int     		bound                    = BOUND_PROVINCE;        // 绑定方式
	private String 			payPhone;
	private boolean 		isAdd;
	private boolean         isNormal       = true;  // 是否是有效记录
	private String 			userId;
	
	private boolean         isCanAudit = false;
	
	public String getEcCode() {
		return ecCode;
	}

	public void setEcCode(String ecCode) {
		this.ecCode = ecCode;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getId() {
		return id;
	}

	public int getBound() {
		return bound;
	}

	public void setBound(int bound) {
		this.bound = bound;
	}

	public void setId(String id) {
		this.id = id;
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

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	/**
	 * Null fails the instanceof check, so it returns false before any field is read. Equality
	 * rests on studentId and phone only; EqualsBuilder treats two null values as equal, so records
	 * with both fields null compare equal.
	 */
	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof Parent)) {
			return false;
		}
		if (this == obj) {
			return true;
		}

		Parent parent = (Parent) obj;
		return new EqualsBuilder().append(this.studentId, parent.getStudentId())
				.append(this.phone, parent.getPhone()).isEquals();
	}

	/**
	 * Built from the same two fields as equals, keeping equal records on equal hashes; changing
	 * studentId or phone while the record sits in a HashSet or as a HashMap key leaves it under
	 * its old hash.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.studentId).append(this.phone).toHashCode();
	}

	/**
	 * Looks up the stored code on each call; for example relation 52 gives 母亲, and 0 or any code
	 * outside the table gives 未知亲属.
	 */
	public String getParentDescription() {
		return RelationEnum.valueOf(this.relation).getDescription();
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public boolean hasAccount() {
		return hasAccount;
	}

	public void setHasAccount(boolean hasAccount) {
		this.hasAccount = hasAccount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFeeServiceString() {
		return feeServiceString;
	}

	public void setFeeServiceString(String feeServiceString) {
		this.feeServiceString = feeServiceString;
	}

	public String getStudentCode() {
		return studentCode;
	}

	public void setStudentCode(String studentCode) {
		this.studentCode = studentCode;
	}

	public String getPayPhone() {
		return payPhone;
	}

	public void setPayPhone(String payPhone) {
		this.payPhone = payPhone;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public String getErrorTip() {
		return errorTip;
	}

	public void setErrorTip(String errorTip) {
		this.errorTip = errorTip;
	}

	public String getRelationName() {
		return relationName;
	}

	public void setRelationName(String relationName) {
		this.relationName = relationName;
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

	public boolean isCanAudit() {
		return isCanAudit;
	}

	public void setCanAudit(boolean isCanAudit) {
		this.isCanAudit = isCanAudit;
	}
	
	/**
	 * Each constant's value matches the RELATION_* constant of the same name on Parent, so a code
	 * stored through either one reads back the same.
	 */
	public enum RelationEnum {
		UNKNOWN(-1),
		FATHER(51),
		MOTHER(52),
		GRANDPARENT(60),
		BROTHER_OR_SISTER(70),
		OTHER(97);

		private int value;

		private RelationEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Overloads the built-in valueOf(String); codes outside 51, 52, 60, 70 and 97 fall back to
		 * UNKNOWN rather than throwing.
		 */
		public static RelationEnum valueOf(int value) {
			switch (value) {
			case 51:
				return FATHER;
			case 52:
				return MOTHER;
			case 60:
				return GRANDPARENT;
			case 70:
				return BROTHER_OR_SISTER;
			case 97:
				return OTHER;
			default:
				return UNKNOWN;
			}
		}

		public String getDescription() {
			switch (this) {
			case FATHER:
				return "父亲";
			case MOTHER:
				return "母亲";
			case GRANDPARENT:
				return "祖父母或外祖父母";
			case BROTHER_OR_SISTER:
				return "兄弟姐妹";
			case OTHER:
				return "其他亲属";
			default:
				return "未知亲属";
			}
		}

		/**
		 * An overload, not an override of equals(Object); since the codes are distinct it agrees
		 * with ==, and null gives false.
		 */
		public boolean equals(RelationEnum relation) {
			if (relation == null) return false;
			return this.value == relation.value;
		}

		@Override
		public String toString() {
			return getDescription();
		}

		/**
		 * Builds a fresh modifiable list on each call in code order, FATHER through OTHER, leaving
		 * out UNKNOWN.
		 */
		public static List<RelationEnum> getValidEnum() {
			List<RelationEnum> list = new ArrayList<RelationEnum>();
			list.add(FATHER);
			list.add(MOTHER);
			list.add(GRANDPARENT);
			list.add(BROTHER_OR_SISTER);
			list.add(OTHER);
			return list;
		}
	}

}
