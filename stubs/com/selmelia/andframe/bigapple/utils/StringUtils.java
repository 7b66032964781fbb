// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils;

import java.io.UnsupportedEncodingException;

public abstract class StringUtils {

    public static String newString(byte[] bytes, String charsetName) {
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] getBytes(String source, String charsetName) {
        try {
            return source.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Keeps the first actualLen characters and appends extStr when the source is longer.
     */
    public static String cutOut(String source, int actualLen, String extStr) {
        if (source == null || source.length() <= actualLen) {
            return source;
        }
        return source.substring(0, actualLen) + extStr;
    }

    /**
     * Length in which every non-ASCII character (e.g. a Chinese one) counts as two.
     */
    public static int getRealLength(String source) {
        if (source == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < source.length(); i++) {
            length += source.charAt(i) > 127 ? 2 : 1;
        }
        return length;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
