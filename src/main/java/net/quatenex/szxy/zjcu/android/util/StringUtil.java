/*
 * Collects string helpers: charset and length functions forwarded to the framework's StringUtils,
 * null filtering, img tag handling, left padding and phone-number checks by regular expression.
 */
package net.quatenex.szxy.zjcu.android.util;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

public abstract class StringUtil {

    public static String newString(byte[] bytes, String charsetName) {
        return StringUtils.newString(bytes, charsetName);
    }

    public static byte[] getBytes(String source, String charsetName) {
        return StringUtils.getBytes(source, charsetName);
    }

    public static String cutOut(String source, int actualLen, String extStr) {
        return StringUtils.cutOut(source, actualLen, extStr);
    }

    public static int getRealLength(String source) {
        return StringUtils.getRealLength(source);
    }

    public static String filterNull(String source) {
        // Both a real null and the literal text "null" become the empty string, while ignoreNull
        // below keeps the literal text.
        if (source == null || "null".equals(source)) {
            return "";
        }
        return source;
    }

    public static boolean isContainsImgTag(String content) {
        // Empty or null content counts as containing a tag, so filterImgTag replaces it with the
        // fixed label as well.
        if (Validators.isEmpty(content)) {
            return true;
        }

        // Only the single-quoted form that getImgTag builds is recognised.
        return content.contains("<img src='");
    }

    public static String filterImgTag(String content) {
        if (isContainsImgTag(content)) {
            return "表情";
        }

        return content;
    }

    public static String getImgTag(String url) {
        return "<img src='" + url + "'>";
    }

    public static String addStringLeft(String str, String addStr, int i) {
        StringBuilder sb = new StringBuilder(str);
        // Inserts a whole addStr at a time until the length reaches i, so it can overshoot:
        // ("7","0",3) gives "007", but ("7","ab",4) gives "abab7".
        while (sb.length() < i) {
            sb.insert(0, addStr);
        }

        return sb.toString();
    }

    /**
     * Each pattern is a 1, a two-character prefix and eight more digits, eleven characters in all.
     * String.matches needs the whole input to match, so spaces or a country code fail.
     */
    private static final String REGEX_CHINA_MOBILE = "1(3[4-9]|4[7]|5[012789]|8[23478])\\d{8}";
    private static final String REGEX_CHINA_UNICOM = "1(3[0-2]|5[56]|4[5]|8[56])\\d{8}";
    private static final String REGEX_CHINA_TELECOM = "1(3[3]|5[3]|8[019])\\d{8}";

    public static boolean isPhoneNumber(String s) {
        return isChinaMobile(s) || isChinaUnicom(s) || isChinaTelecom(s);
    }

    public static boolean isChinaMobile(String s) {
        return isRegexMatch(s, REGEX_CHINA_MOBILE);
    }

    public static boolean isChinaUnicom(String s) {
        return isRegexMatch(s, REGEX_CHINA_UNICOM);
    }

    public static boolean isChinaTelecom(String s) {
        return isRegexMatch(s, REGEX_CHINA_TELECOM);
    }

    public static boolean isRegexMatch(String s, String regex) {
        if (s != null && s.matches(regex)) {
            return true;
        }
        return false;
    }

    public static String ignoreNull(String source) {
        return source == null ? "" : source;
    }
}
