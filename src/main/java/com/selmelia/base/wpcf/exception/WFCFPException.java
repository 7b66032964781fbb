/*
 * Checked exception for communication protocol failures, offering the four standard Exception
 * constructor forms.
 */
package com.selmelia.base.wpcf.exception;

/**
 * 通讯协议异常
 */
public class WFCFPException extends Exception {
    private static final long serialVersionUID = -1212138267801346325L;

    public WFCFPException() {
    }

    public WFCFPException(String message) {
        super(message);
    }

    public WFCFPException(String message, Throwable cause) {
        super(message, cause);
    }

    public WFCFPException(Throwable cause) {
        super(cause);
    }
}
