/*
 * Holds one region's server settings and maps them to the table named by TABLE_NAME. The array
 * constructor fills it from positional strings, toContentValues writes all eight columns, and
 * getAllColumns lists them in the same order for queries. toString returns the region name, so
 * anything that prints the object shows that name.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class WebsiteConfig implements Serializable {

    private static final long serialVersionUID = -6177177961125538848L;
    public static final String REGION_ID = "region_id";
    public static final String REGION_NAME = "region_name";
    public static final String PASSPORT_URL = "passport_url";
    public static final String VERIFY_KEY = "verify_key";

    public static final String SERVER_ID = "server_id";
    public static final String ETOH_URL = "etoh_url";
    public static final String OFFICE_URL = "office_url";

    public static final String WEIXIN_SERVER_URL = "weixin_server_url";

    public static final String TABLE_NAME = "website_config";

    private String regionId;
    private String regionName;
    private String passportUrl;
    private String verifyKey;

    private int serverId;
    private String etohUrl;
    private String officeUrl;

    private String weixinServerUrl;

    public WebsiteConfig() {

    }

    /**
     * Reads fields by position: 0 regionId, 1 regionName, 2 passportUrl, 3 verifyKey, 4 serverId,
     * 5 etohUrl, 6 officeUrl, 7 the optional weixinServerUrl. At least seven elements are
     * required, else an ArrayIndexOutOfBoundsException is thrown. With exactly seven elements,
     * weixinServerUrl stays null.
     */
    public WebsiteConfig(String[] strs) {
        this.regionId = strs[0];
        this.regionName = strs[1];
        this.passportUrl = strs[2];
        this.verifyKey = strs[3];
        // Element 4 must parse as an integer, else Integer.valueOf throws NumberFormatException;
        // "3" gives serverId 3 after unboxing.
        this.serverId = Integer.valueOf(strs[4]);
        this.etohUrl = strs[5];
        this.officeUrl = strs[6];
        if (strs.length > 7) {
            this.weixinServerUrl = strs[7];
        }

    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getPassportUrl() {
        return passportUrl;
    }

    public void setPassportUrl(String passportUrl) {
        this.passportUrl = passportUrl;
    }

    public String getVerifyKey() {
        return verifyKey;
    }

    public void setVerifyKey(String verifyKey) {
        this.verifyKey = verifyKey;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getEtohUrl() {
        return etohUrl;
    }

    public void setEtohUrl(String etohUrl) {
        this.etohUrl = etohUrl;
    }

    public String getOfficeUrl() {
        return officeUrl;
    }

    public void setOfficeUrl(String officeUrl) {
        this.officeUrl = officeUrl;
    }

    /**
     * Writes every field, including a null weixinServerUrl when the source array had only seven
     * elements; serverId goes in as an integer, the rest as strings.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(REGION_ID, regionId);
        values.put(REGION_NAME, regionName);
        values.put(PASSPORT_URL, passportUrl);
        values.put(VERIFY_KEY, verifyKey);
        values.put(SERVER_ID, serverId);
        values.put(ETOH_URL, etohUrl);
        values.put(OFFICE_URL, officeUrl);
        values.put(WEIXIN_SERVER_URL, weixinServerUrl);
        return values;
    }

    public String getWeixinServerUrl() {
        return weixinServerUrl;
    }

    public void setWeixinServerUrl(String weixinServerUrl) {
        this.weixinServerUrl = weixinServerUrl;
    }

    /**
     * Returns regionName, which is null for an object built with the empty constructor and not yet
     * filled.
     */
    @Override
    public String toString() {
        return regionName;
    }

    /**
     * Returns a new array on every call, matching the order of toContentValues.
     */
    public static String[] getAllColumns() {
        return new String[] { REGION_ID, REGION_NAME, PASSPORT_URL, VERIFY_KEY, SERVER_ID, ETOH_URL, OFFICE_URL, WEIXIN_SERVER_URL };
    }
}
