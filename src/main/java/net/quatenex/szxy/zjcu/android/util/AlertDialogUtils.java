/*
 * Shows alert dialogs. Most methods forward unchanged to the library class of the same simple
 * name, while displayAlert4SingleButton and the five-argument displayAlert build the dialog
 * themselves. Those two do nothing for a null or non-Activity context. When no listener is given,
 * they use one that only dismisses, and they skip showing if the Activity is finishing.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;

/**
 * 弹出提示的封装
 */
public class AlertDialogUtils {

    /**
     * The four-argument form adds no null or Activity checks and leaves context handling to the
     * library.
     */
    public static void displayAlert(Context context, String title, String message, String buttonText) {
        com.selmelia.andframe.bigapple.utils.AlertDialogUtils.displayAlert(context, title, message, buttonText);
    }

    /**
     * The dialog is cancelable, so the back key closes it without calling the positive listener.
     */
    public static void displayAlert4SingleButton(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveClickListener) {
        if (context == null) {
            return;
        }

        // A non-Activity context, such as the application context, returns silently and no dialog
        // appears.
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(true);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positiveText, positiveClickListener == null ? new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            } : positiveClickListener);
            // Showing on a finishing Activity can fail with a bad-token error, so the dialog is
            // then left unshown.
            if (!activity.isFinishing()) {
                Dialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    public static void displayAlert2Handler(Context context, String title, String message, String positiveText, Handler handler) {
        com.selmelia.andframe.bigapple.utils.AlertDialogUtils.displayAlert2Handler(context, title, message, positiveText, handler);
    }

    public static void displayAlert4Choice(Context context, String title, String message, String positiveText, OnClickListener positiveListener, String nagetiveText,
            OnClickListener negativeListener) {
        com.selmelia.andframe.bigapple.utils.AlertDialogUtils.displayAlert4Choice(context, title, message, positiveText, positiveListener, nagetiveText, negativeListener);
    }

    /**
     * The two single-choice variants take identical arguments and differ only in which library
     * method they call.
     */
    public static void displayAlert4SingleChoice(Context context, String title, boolean cancelable, String[] items, OnClickListener listener) {
        com.selmelia.andframe.bigapple.utils.AlertDialogUtils.displayAlert4SingleChoice(context, title, cancelable, items, listener);
    }

    public static void displayAlert4SingleChoice2(Context context, String title, boolean cancelable, String[] items, OnClickListener listener) {
        com.selmelia.andframe.bigapple.utils.AlertDialogUtils.displayAlert4SingleChoice2(context, title, cancelable, items, listener);
    }

    /**
     * 用于展示alert
     *
     * @param context
     * @param title
     * @param message
     * @param positiveText
     * @param listener
     */
    public static void displayAlert(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener listener) {
        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity activity = ((Activity) context);

            OnClickListener listener2 = listener == null ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            } : listener;

            // Unlike displayAlert4SingleButton, this builder keeps the default cancelability and
            // creates the dialog before the isFinishing check.
            Dialog dialog = new Builder(context).setPositiveButton(positiveText, listener2).setTitle(title).setMessage(message).create();
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }
}
