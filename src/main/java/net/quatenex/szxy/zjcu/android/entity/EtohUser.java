/*
 * Maps one user to a row of the etoh_user table: column-name constants, toContentValues for
 * writing and getAllColumns for the projection. The extra detail is kept in two forms, extInfoList
 * and a flat extInfo string, and the constructor, setExtInfoList and setExtInfo each rebuild the
 * other form from the one they are given. Identity for equals and hashCode is userId alone.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class EtohUser implements Serializable {

    private static final long serialVersionUID = -2243675680449535006L;

    private String accountId;

    private String userId;

    private String username;

    private String name;

    private int ownerType;
    
    /**
     * Not written by toContentValues and not among getAllColumns.
     */
    private String subject;

    private Date updateTime;//last update time

    private String headIconUrl;

    /**
     * getExtInfoList returns this list itself; editing it in place leaves extInfo stale until
     * setExtInfoList is called again.
     */
    private ArrayList<DetailDto> extInfoList;//table is't include this column

    /**
     * Null after the no-argument constructor until setExtInfo or setExtInfoList runs, and written
     * to the table as is.
     */
    private String extInfo;

    private boolean isFriend;

    private boolean isClientUser = false;//table is't include this column

    private String phone;//table is't include this column

    private String sex;//table is't include this column

    public final static String TABLE_NAME = "etoh_user";

    public final static String ACCOUNT_ID = "account_id";

    public final static String USER_ID = "user_id";

    public final static String USERNAME = "username";

    public final static String NAME = "name";

    public final static String OWNER_TYPE = "owner_type";

    public final static String EXT_INFO = "ext_info";

    public final static String IS_FRIEND = "is_friend";

    public final static String UPDATE_TIME = "update_time";

    public final static String HEAD_ICON_URL = "head_icon_url";

    public EtohUser() {
    }

    /**
     * Builds extInfo from extInfoList before returning; updateTime and headIconUrl stay null.
     */
    public EtohUser(String accountId, String userId, String username, String name, int ownerType, ArrayList<DetailDto> extInfoList, boolean isFriend) {
        this.accountId = accountId;
        this.userId = userId;
        this.username = username;
        this.name = name;
        this.ownerType = ownerType;
        this.extInfoList = extInfoList;
        generateExtInfoStr();
        this.isFriend = isFriend;
    }

    /**
     * Flattens extInfoList into name&&value pairs joined by ||. For pairs (a,1) and (b,2) the loop
     * builds "a&&1||b&&2||" and the two deleteCharAt calls strip the trailing "||", giving
     * "a&&1||b&&2". A null name or value is appended as the text "null".
     */
    private void generateExtInfoStr() {
        if (extInfoList == null || extInfoList.isEmpty()) {
            this.extInfo = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (DetailDto dto : this.extInfoList) {
                sb.append(dto.getName()).append("&&").append(dto.getValue()).append("||");
            }
            // The non-empty check above guarantees at least one "||" at the end, so these two
            // deletions never run past the start.
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);

            this.extInfo = sb.toString();
        }
    }

    /**
     * Reverse of generateExtInfoStr. StringUtils.split treats the separator as a set of characters
     * and drops empty parts, so a name or value that holds '|' is split apart; one that holds "&&"
     * is cut there. A pair with no value gets "", and an empty name stays empty.
     */
    private void generateExtInfoList() {
        // A fresh list replaces the old one even for empty input, so after setExtInfo the list is
        // never null.
        extInfoList = new ArrayList<DetailDto>();
        if (StringUtils.isEmpty(extInfo)) {
            return;
        }

        // "a&&1||b&&2" splits into "a&&1" and "b&&2", each then becoming one DetailDto with its
        // name and value.
        String[] extInfoStrs = StringUtils.split(extInfo, "||");
        for (String extInfoStr : extInfoStrs) {
            String[] dtoStrs = extInfoStr.split("&&", -1);
            extInfoList.add(new DetailDto(dtoStrs[0], dtoStrs.length > 1 ? dtoStrs[1] : ""));
        }
    }

    /**
     * Writes the nine table columns; isFriend becomes 1 or 0, and a null updateTime is written as
     * the current time formatted by DateUtils.date2StringBySecond without changing the field.
     * Fields outside getAllColumns are not written.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(EtohUser.ACCOUNT_ID, accountId);
        cv.put(EtohUser.USER_ID, userId);
        cv.put(EtohUser.USERNAME, username);
        cv.put(EtohUser.NAME, name);
        cv.put(EtohUser.OWNER_TYPE, ownerType);
        cv.put(EtohUser.EXT_INFO, extInfo);
        cv.put(EtohUser.IS_FRIEND, isFriend ? 1 : 0);
        cv.put(EtohUser.UPDATE_TIME, DateUtils.date2StringBySecond(updateTime == null ? new Date() : updateTime));
        cv.put(EtohUser.HEAD_ICON_URL, headIconUrl);

        return cv;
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

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public ArrayList<DetailDto> getExtInfoList() {
        return extInfoList;
    }

    public void setExtInfoList(ArrayList<DetailDto> extInfoList) {
        this.extInfoList = extInfoList;
        generateExtInfoStr();
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        generateExtInfoList();
    }

    public String getExtInfo() {
        return extInfo;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isClientUser() {
        return isClientUser;
    }

    public void setClientUser(boolean isClientUser) {
        this.isClientUser = isClientUser;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
    
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Uses userId only, matching equals: 31 + userId.hashCode(), or 31 when userId is null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    /**
     * Two users are equal when both are exactly EtohUser (getClass, so subclasses never match) and
     * their userIds are equal or both null; accountId, name and the rest are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EtohUser other = (EtohUser) obj;
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        return true;
    }

    /**
     * Same nine columns in the same order as toContentValues puts them, as a new array on each
     * call.
     */
    public static String[] getAllColumns() {
        return new String[] { EtohUser.ACCOUNT_ID, EtohUser.USER_ID, EtohUser.USERNAME, EtohUser.NAME, EtohUser.OWNER_TYPE, EtohUser.EXT_INFO, EtohUser.IS_FRIEND, EtohUser.UPDATE_TIME,
                EtohUser.HEAD_ICON_URL };
    }
}
