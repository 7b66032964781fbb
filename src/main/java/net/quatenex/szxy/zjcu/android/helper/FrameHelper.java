/*
 * Shows or hides the soft keyboard for a screen through the system InputMethodManager.
 */
package net.quatenex.szxy.zjcu.android.helper;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class FrameHelper {

    /**
     * 处理EditText的软键盘显示和隐藏
     *
     * @param activity
     * @param editText
     * @param isShow
     */
    public static void showSoftInput(Activity activity, EditText editText, boolean isShow) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // SHOW_IMPLICIT asks for the keyboard on this EditText, which normally needs to hold
            // focus for the request to take effect.
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding ignores editText and uses the activity window's token. HIDE_NOT_ALWAYS leaves
            // a keyboard open if the user forced it open.
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                    .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

}
