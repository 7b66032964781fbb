/*
 * Login reply from the server. It carries only the status code, and toString prints that code
 * alone.
 */
package com.selmelia.base.wpcf.message;

/**
 * 登录回应。status：0成功，1用户不存在或签名错误，2时间戳超出范围，4token错误，8同名用户已登录。
 * 默认为失败（-1），未设置状态的回应不会被当作登录成功。
 */
public class LoginRespMessage extends AbstractMessage {
    private int status = -1;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "LoginRespMessage[status=" + status + "]";
    }
}
