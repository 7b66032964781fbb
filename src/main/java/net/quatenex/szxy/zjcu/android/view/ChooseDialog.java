/*
 * Builds a dialog whose rows are one tappable text per message. Callers give the Builder the
 * strings and a DialogInterface listener through setItems, then call create. Tapping a row reports
 * that row's index to the listener and then closes the dialog.
 */
package net.quatenex.szxy.zjcu.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;

/**
 * 选择Dialog
 */
public class ChooseDialog extends Dialog {

    public ChooseDialog(Context context, int theme) {
        super(context, theme);
    }

    public ChooseDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private final Context context;
        /**
         * List order sets the row order and the index passed to the listener.
         */
        private List<String> messages;
        private android.content.DialogInterface.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param messages the messages to set
         * @param onClickListener the onClickListener to set
         */
        public void setItems(List<String> messages, android.content.DialogInterface.OnClickListener onClickListener) {
            this.messages = messages;
            this.onClickListener = onClickListener;
        }

        /**
         * Create the custom dialog
         */
        public Dialog create() {
            // create returns a plain Dialog styled with R.style.dialog, not a ChooseDialog.
            // setItems must be called first, since messages and onClickListener are read here.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final Dialog dialog = new Dialog(context, R.style.dialog);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_conform_del, null);
            // Clears whatever the inflated layout holds so only the message rows are shown; when
            // Validators.isEmpty reports the list empty, the dialog has no rows.
            layout.removeAllViews();
            if (!Validators.isEmpty(messages)) {
                for (int i = 0; i < messages.size(); i++) {
                    // Copy of the loop index for the click handler; with messages "A" and "B",
                    // tapping "B" calls onClick(dialog, 1).
                    final int which = i;
                    TextView text = (TextView) inflater.inflate(R.layout.dialog_chooese_item, null);
                    text.setBackgroundResource(R.drawable.btn_right);
                    text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The listener runs before dismissal and is called directly, so it
                            // must be set whenever rows exist.
                            onClickListener.onClick(dialog, which);
                            dialog.dismiss();
                        }
                    });
                    text.setText(messages.get(i));
                    layout.addView(text);
                }
            }

            dialog.setContentView(layout);

            return dialog;
        }
    }
}
