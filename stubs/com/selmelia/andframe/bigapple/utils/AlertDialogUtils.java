// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Alert dialogs; must be called on the UI thread (displayAlert2Handler may be called from any thread).
 */
public abstract class AlertDialogUtils {

    public static void displayAlert(Context context, String title, String message, String buttonText) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null).show();
    }

    /**
     * Shows the alert through the handler, i.e. on the handler's (UI) thread.
     */
    public static void displayAlert2Handler(final Context context, final String title, final String message,
            final String positiveText, Handler handler) {
        handler.post(new Runnable() {
            public void run() {
                displayAlert(context, title, message, positiveText);
            }
        });
    }

    public static void displayAlert4Choice(Context context, String title, String message, String positiveText,
            DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    /**
     * A list with radio buttons; choosing an item calls the listener and closes the dialog.
     */
    public static void displayAlert4SingleChoice(Context context, String title, boolean cancelable, String[] items,
            final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * A plain list; choosing an item calls the listener and closes the dialog.
     */
    public static void displayAlert4SingleChoice2(Context context, String title, boolean cancelable, String[] items,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable).setItems(items, listener).show();
    }
}
