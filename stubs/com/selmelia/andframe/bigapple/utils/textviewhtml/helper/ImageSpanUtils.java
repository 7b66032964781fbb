// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils.textviewhtml.helper;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public abstract class ImageSpanUtils {

    /**
     * The text with the drawable resId shown in its place (the text itself stays underneath, e.g. an
     * "&lt;img src='05'&gt;" tag).
     */
    public static SpannableString getSpannableStringByTextReplaceBitmap(Context context, String text, int resId) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ImageSpan(context, resId), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
