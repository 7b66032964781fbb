/*
 * Base type for every protocol message. It carries only a raw sequence byte array, and toString
 * shows that array as lowercase hex, or null when it is unset.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.util.Tools;

/**
 * wpcf协议消息的基类，每条消息带一个序列号
 */
public abstract class AbstractMessage {
    private byte[] sequence;

    public byte[] getSequence() {
        return sequence;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[sequence=" + Tools.toHexString(sequence) + "]";
    }
}
