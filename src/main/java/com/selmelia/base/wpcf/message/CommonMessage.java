/*
 * Business message holding a command number and a body. setBody turns null into an empty array, so
 * body is never null and toString can always read its length.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 业务消息：命令号和消息体，命令号小于0表示回应
 */
public class CommonMessage extends AbstractMessage {
    private int command;
    /**
     * Starts empty rather than null.
     */
    private byte[] body = new byte[0];

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body == null ? new byte[0] : body;
    }

    @Override
    public String toString() {
        return "CommonMessage[sequence=" + Tools.toHexString(getSequence()) + ",command=" + command
                + ",bodyLength=" + body.length + "]";
    }
}
