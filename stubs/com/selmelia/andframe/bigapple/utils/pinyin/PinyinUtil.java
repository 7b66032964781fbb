// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils.pinyin;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;

public abstract class PinyinUtil {

    /**
     * Upper-case first letter of the pinyin of the text's first character ("Z" for "张"); a
     * non-Chinese first character is returned itself, upper-cased. Null for null or empty text.
     */
    public static String toPinyinUpperF(Context context, String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        char first = text.charAt(0);
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
            first = pinyins[0].charAt(0);
        }
        return String.valueOf(Character.toUpperCase(first));
    }
}
