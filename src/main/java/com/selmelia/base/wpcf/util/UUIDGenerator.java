/*
 * Packs a random UUID's two 64-bit halves, high half first, into one 16-byte array.
 */
package com.selmelia.base.wpcf.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 生成16字节的随机序列号
 */
public class UUIDGenerator {

    public static byte[] generateBytes() {
        UUID uuid = UUID.randomUUID();
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }
}
