/*
 * Bottom-anchored dialog that lets the user pick one of three statuses by tapping a row. Each row
 * stores its code in status (1, 2 or 3), passes it to the Callback2 given at construction and then
 * closes the dialog; the cancel button only closes it. show() widens the window to the display and
 * pins it to the bottom.
 */
package net.quatenex.szxy.zjcu.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;

public class StateChangeDialog extends Dialog {
    /**
     * Holds the code of the last tapped row and stays 0 until a row is tapped.
     */
    private int status = 0;
    private RelativeLayout rightLayout;
    private RelativeLayout holidayLayout;
    private RelativeLayout outLayout;
    private Button cancelBtn;
    private final Activity activity;
    private Callback2 onSendListener;
    public StateChangeDialog(Context context) {
        super(context);
        // The cast requires an Activity context, because show() uses its window manager.
        this.activity = (Activity) context;
    }

    /**
     * onSendListener is set only here; a dialog built with the one-argument constructor has it
     * null, and tapping any status row then only dismisses the dialog.
     */
    public StateChangeDialog(final Context context, final int theme,final Callback2 onSendListener) {
        // The theme id goes straight to Dialog, while the one-argument constructor keeps the
        // platform default theme.
        super(context, theme);
        this.activity = (Activity) context;
        this.onSendListener = onSendListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state_chang_dialog);
        initWidgets();
    }

    private void initWidgets() {
        rightLayout = (RelativeLayout) findViewById(R.id.rightLayout);
        holidayLayout = (RelativeLayout) findViewById(R.id.holidayLayout);
        outLayout = (RelativeLayout) findViewById(R.id.outLayout);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        // 确认切换到“在岗”状态
        rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                status = 1;
                // The callback is told the code before dismiss(), so it runs while the dialog is
                // still on screen.
                if (onSendListener != null) onSendListener.callback(status);
                dismiss();
            }


        });

        // 确认切换到“请假”状态
        holidayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                status = 2;
                if (onSendListener != null) onSendListener.callback(status);
                dismiss();
            }
        });
        // 确认切换到“出差”状态
        outLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                status = 3;
                if (onSendListener != null) onSendListener.callback(status);
                dismiss();
            }
        });
        
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show(), once onCreate has run and the window
        // exists; tapping outside then cancels the dialog.
        super.show();

        final Display display = activity.getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.voiceDialog);

        setCanceledOnTouchOutside(true);
    }

}
