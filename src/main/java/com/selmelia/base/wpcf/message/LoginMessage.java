/*
 * Login request carrying user name, timestamp, signature bytes, login type, token and extra bytes.
 * generateUserSign computes the signature from the name and timestamp already set, and the caller
 * stores it with setUserSigh.
 */
package com.selmelia.base.wpcf.message;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 登录消息。loginType：1用户密码登录，2token登录
 */
public class LoginMessage extends AbstractMessage {
    private String userName;
    private String timestamp;
    private byte[] userSigh;
    /**
     * Defaults to password login when never set.
     */
    private int loginType = 1;
    private byte[] extendedInformation;
    private String token;

    /**
     * 用户签名：MD5(用户名 + 密码 + 时间戳)，须先设置用户名和时间戳
     *
     * @return 密码为null时返回null
     */
    public byte[] generateUserSign(String password) {
        if (password == null) {
            return null;
        }
        try {
            // Digests the UTF-8 bytes of the concatenated text, giving a 16-byte MD5 value. An
            // unset name or timestamp becomes the text null in the concatenation, so the order of
            // setters matters.
            return MessageDigest.getInstance("MD5").digest((userName + password + timestamp).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 must exist on every Java platform, so these checked exceptions are
            // rethrown unchecked instead of being declared.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getUserSigh() {
        return userSigh;
    }

    public void setUserSigh(byte[] userSigh) {
        this.userSigh = userSigh;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public byte[] getExtendedInformation() {
        return extendedInformation;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this.extendedInformation = extendedInformation;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Leaves out the signature, token and extra bytes.
        return "LoginMessage[userName=" + userName + ",loginType=" + loginType + ",timestamp=" + timestamp + "]";
    }
}
