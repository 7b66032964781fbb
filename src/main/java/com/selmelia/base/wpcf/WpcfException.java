package com.selmelia.base.wpcf;

/**
 * 连接或登录失败
 */
public class WpcfException extends Exception {

    private static final long serialVersionUID = 1L;

    public WpcfException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
