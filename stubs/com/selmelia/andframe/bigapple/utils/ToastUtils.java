// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.widget.Toast;

public abstract class ToastUtils {

    public static void displayTextShort(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }

    public static void displayTextLong(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_LONG).show();
    }
}
