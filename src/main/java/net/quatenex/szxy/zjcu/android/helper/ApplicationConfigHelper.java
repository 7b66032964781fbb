/*
 * Loads /applicationConfig.properties once, when the class is first used, and exposes the edition
 * name, a dev-mode flag, an upgrade URL and raw key lookups. It also saves the last logged-in user
 * to a preference as one JSON string under "last.login.user.info" and rebuilds a LoginedUser from
 * that string. The writer and the reader must use the same JSON keys, otherwise a field falls back
 * to its default on read. The reader builds websiteConfig from the current edition rather than
 * from the stored value.
 */
package net.quatenex.szxy.zjcu.android.helper;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.IOException;
import java.util.Properties;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.enums.UserType;
import net.quatenex.szxy.zjcu.android.model.WebsiteConfigModel;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取配置文件类
 *
 */
public abstract class ApplicationConfigHelper {

    private static String customEdition = null;
    private static String upgradeCheckUrl = null;
    private static boolean isDevMode = false;
    private static String KEY_CUSTOM_EDITION = "app.custom.edition";
    private static String KEY_IS_DEV_MODE = "app.devMode";
    private static String KEY_UPGRADE_CHECK_URL = "upgrade.check.url";
    /**
     * Filled only by the static block and read afterwards by getConfig.
     */
    private static final Properties config = new Properties();

    static {
        Properties properties = config;
        try {
            // If loading throws an IOException, the error is logged and the lookups below use
            // their defaults: edition "Common", dev mode off and a null upgrade URL.
            properties.load(ApplicationConfigHelper.class.getResourceAsStream(
                    "/applicationConfig.properties"));
        } catch (IOException e) {
            Log.d("ApplicationConfigHelper", "", e);
        }

        customEdition = properties.getProperty(KEY_CUSTOM_EDITION, "Common");
        String getDevMode = properties.getProperty(KEY_IS_DEV_MODE, "false");
        // Only the exact strings "1" or "true" turn dev mode on. "TRUE", "yes" or any other value
        // leave it off.
        isDevMode = "1".equals(getDevMode) || "true".equals(getDevMode);

        // No default is given here, so getUpGradeCheckUrl returns null when the key is absent.
        upgradeCheckUrl = properties.getProperty(KEY_UPGRADE_CHECK_URL);

    }

    public static String getCustomEdition() {
        return customEdition;
    }

    public static LoginedUser getLastLoginedUserInfo(Context context) {

        // 从preference 中读取配置信息
        String userInfoJson = (String) PreferenceModel.instance(context).getSystemProperties("last.login.user.info", "{}",
                Types.STRING);

        // If a JSONException occurs, for example from malformed JSON or from getInt on a
        // non-numeric value, the user is still returned with the fields set before the failure.
        LoginedUser user = new LoginedUser();
        try {
            JSONObject jsonObject = new JSONObject(userInfoJson);
            user.setAccountId(jsonObject.has("accountId") ? jsonObject
                    .getString("accountId") : "");
            user.setSchoolId(jsonObject.has("schoolId") ? jsonObject
                    .getString("schoolId") : "");
            user.setAuth(jsonObject.has("auth") ? jsonObject
                    .getString("auth") : "");
            user.setPassword(jsonObject.has("password") ? jsonObject
                    .getString("password") : "");
            user.setRegionId(jsonObject.has("regionId") ? jsonObject
                    .getString("regionId") : "");
            user.setSessionId(jsonObject.has("sessionId") ? jsonObject
                    .getString("sessionId") : "");
            user.setUserId(jsonObject.has("userId") ? jsonObject
                    .getString("userId") : "");
            // A missing userType becomes valueOf(3), which is PARENT. A stored code such as 7
            // becomes UNKNOWN.
            user.setUserType(jsonObject.has("userType") ? UserType
                    .valueOf(jsonObject.getInt("userType")) : UserType
                    .valueOf(3));
            user.setUsername(jsonObject.has("username") ? jsonObject
                    .getString("username") : "");
            user.setName(jsonObject.has("name") ? jsonObject
                    .getString("name") : "");
            user.setHeadIcon(jsonObject.has("headIcon") ? jsonObject
                    .getString("headIcon") : "");
            user.setSchoolName(jsonObject.has("schoolName") ? jsonObject
                    .getString("schoolName") : "");
            user.setSchoolSwipeCardMode(jsonObject.has("schoolSwipeCardMode") ? jsonObject
                    .getInt("schoolSwipeCardMode") : 0);
            user.setAllowReplySms(jsonObject.has("isAllowReplySms") ? jsonObject
                    .getBoolean("isAllowReplySms") : false);
            user.setSchoolAdmin(jsonObject.has("isSchoolAdmin") ? jsonObject
                    .getBoolean("isSchoolAdmin") : false);
            user.setGradeChargeTeacher(jsonObject.has("isGradeChargeTeacher") ? jsonObject
                    .getBoolean("isGradeChargeTeacher") : false);
            user.setClassChargeTeacher(jsonObject.has("isClassChargeTeacher") ? jsonObject
                    .getBoolean("isClassChargeTeacher") : false);
            user.setCourseChargeTeacher(jsonObject.has("isCourseChargeTeacher") ? jsonObject
                    .getBoolean("isCourseChargeTeacher") : false);
            user.setNormalTeacher(jsonObject.has("isNormalTeacher") ? jsonObject
                    .getBoolean("isNormalTeacher") : false);
            user.setAllowSendTeacherSms(jsonObject.has("isAllowSendTeacherSms") ? jsonObject
                    .getBoolean("isAllowSendTeacherSms") : false);
            user.setScore(jsonObject.has("score") ? jsonObject
                    .getInt("score") : 0);
            user.setGroupsStr(jsonObject.has("groupsStr") ? jsonObject
                    .getString("groupsStr") : "");
            // This fallback URL is used only when no fileUrlPrefix was saved.
            user.setFileUrlPrefix(jsonObject.has("fileUrlPrefix") ? jsonObject
                    .getString("fileUrlPrefix") : "http://files.example/etoh/upload_images");
            user.setPhone(jsonObject.has("phone") ? jsonObject
                    .getString("phone") : "");
            user.setAboutNursery(jsonObject.has("isAboutNursery") ? jsonObject
                    .getBoolean("isAboutNursery") : false);
            // The stored websiteConfig key is never read. The config is rebuilt from the current
            // custom edition on every read.
            user.setWebsiteConfig(new WebsiteConfigModel().getWebsiteConfig(getCustomEdition()));
            user.setSmsSign(jsonObject.has("smsSign") ? jsonObject
                    .getString("smsSign") : "");
        } catch (JSONException e) {
            LogUtils.error(e);
        }
        return user;
    }

    /**
     * Replaces any earlier saved user with one JSON string. The keys must match those read by
     * getLastLoginedUserInfo.
     */
    public static void setLastLoginUserInfo(Context context, LoginedUser user) {

        PreferenceModel preferenceModel = PreferenceModel.instance(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", user.getUserId());
            // The user type must be set, because its getValue code is what UserType.valueOf maps
            // back on read.
            jsonObject.put("userType", user.getUserType().getValue());
            jsonObject.put("accountId", user.getAccountId());
            jsonObject.put("schoolId", user.getSchoolId());
            jsonObject.put("schoolSwipeCardMode", user.getSchoolSwipeCardMode());
            jsonObject.put("headIcon", user.getHeadIcon());
            jsonObject.put("isAllowReplySms", user.isAllowReplySms());
            jsonObject.put("isSchoolAdmin", user.isSchoolAdmin());
            jsonObject.put("isGradeChargeTeacher", user.isGradeChargeTeacher());
            jsonObject.put("isClassChargeTeacher", user.isClassChargeTeacher());
            jsonObject.put("isCourseChargeTeacher", user.isCourseChargeTeacher());
            jsonObject.put("isNormalTeacher", user.isNormalTeacher());
            jsonObject.put("isAllowSendTeacherSms", user.isAllowSendTeacherSms());
            jsonObject.put("score", user.getScore());
            jsonObject.put("name", user.getName());
            jsonObject.put("schoolName", user.getSchoolName());
            jsonObject.put("username", user.getUsername());
            jsonObject.put("password", user.getPassword());
            jsonObject.put("regionId", user.getRegionId());
            // The website config is written here but getLastLoginedUserInfo ignores it.
            jsonObject.put("websiteConfig", user.getWebsiteConfig());
            jsonObject.put("sessionId", user.getSessionId());
            jsonObject.put("auth", user.getAuth());
            jsonObject.put("groupsStr", user.getGroupsStr());
            jsonObject.put("fileUrlPrefix", user.getFileUrlPrefix());
            jsonObject.put("phone", user.getPhone());
            jsonObject.put("isAboutNursery", user.isAboutNursery());
            jsonObject.put("smsSign", user.getSmsSign());

            // The save happens inside the try, so nothing is stored if building the JSON throws.
            preferenceModel.saveSystemProperties("last.login.user.info", jsonObject.toString(),
                    Types.STRING);
        } catch (JSONException e) {
            LogUtils.error(e);
        }

    }

    public static boolean isDevMode() {
        return isDevMode;
    }

    public static String getUpGradeCheckUrl() {
        return upgradeCheckUrl;
    }

    /** A setting of /applicationConfig.properties by its key; null when absent. */
    public static String getConfig(String key) {
        // Looks up the same Properties that the static block loaded, so it returns null for a key
        // missing from the file or when loading failed.
        return config.getProperty(key);
    }

}
