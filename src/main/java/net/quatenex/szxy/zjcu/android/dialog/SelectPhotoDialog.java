/*
 * Bottom-anchored dialog with three buttons: pick from album, take a photo, and cancel. Callers
 * register click listeners through the setters, and onCreate wires them onto the buttons of the
 * inflated layout, so the setters must run before the dialog is first shown. show() then stretches
 * the window to the display width and pins it to the bottom.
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

import net.quatenex.szxy.zjcu.android.R;

/**
 * 选择照片方式对话框
 */
public class SelectPhotoDialog extends Dialog {
    private final Activity activity;

    private Button chooseAlbumBtn;
    private Button takePhotoBtn;
    private Button cancelBtn;

    /**
     * Handlers are read once in initWidgits, which onCreate calls; a null leaves the album or
     * photo button without a handler, while cancel falls back to dismissing.
     */
    private View.OnClickListener chooseAlbumBtnListener;
    private View.OnClickListener takePhotoBtnListener;
    private View.OnClickListener cancelBtnListener;

    public SelectPhotoDialog(Context context) {
        super(context, R.style.dialog);
        // The cast fails for any context that is not an Activity; show() needs that Activity's
        // window manager.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo);
        initWidgits();
    }

    private void initWidgits() {
        chooseAlbumBtn = (Button) findViewById(R.id.chooseAlbumBtn);
        takePhotoBtn = (Button) findViewById(R.id.takePhotoBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);

        // The wrapper reads the field at click time, so a later non-null replacement takes effect,
        // but a listener first set after creation is never attached.
        if (chooseAlbumBtnListener != null) {
            chooseAlbumBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    chooseAlbumBtnListener.onClick(v);
                }
            });
        }

        if (takePhotoBtnListener != null) {
            takePhotoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    takePhotoBtnListener.onClick(v);
                }
            });
        }

        // A custom cancel listener replaces the default dismiss, so it must close the dialog
        // itself if that is wanted.
        if (cancelBtnListener != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    cancelBtnListener.onClick(v);
                }
            });
        } else {
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        // super.show() comes first so onCreate has run and the window exists before its attributes
        // change; full width plus bottom gravity seat the dialog along the bottom edge.
        super.show();

        final Display display = activity.getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.voiceDialog);

        setCanceledOnTouchOutside(true);
    }

    public void setChooseAlbumBtnListener(final View.OnClickListener chooseAlbumBtnListener) {
        this.chooseAlbumBtnListener = chooseAlbumBtnListener;
    }

    public void setTakePhotoBtnListener(final View.OnClickListener takePhotoBtnListener) {
        this.takePhotoBtnListener = takePhotoBtnListener;
    }

    public void setCancelBtnListener(final View.OnClickListener cancelBtnListener) {
        this.cancelBtnListener = cancelBtnListener;
    }
}
