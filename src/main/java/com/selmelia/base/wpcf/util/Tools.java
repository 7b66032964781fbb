/*
 * Converts byte arrays to and from lowercase hex, two characters per byte; null input gives null.
 */
package com.selmelia.base.wpcf.util;

/**
 * 字节与十六进制串互转（小写）
 */
public class Tools {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking undoes sign extension: byte -85 shifts to -6 and masks to 10, so it prints
            // as "ab".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    public static byte[] hexString2bytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps 255 from "ff" to -1, and an odd trailing character is dropped.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
