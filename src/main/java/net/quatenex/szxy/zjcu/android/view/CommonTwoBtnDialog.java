/*
 * Shows a message with two labeled buttons. The constructor only stores the texts and listeners,
 * and the widgets are wired in onCreate once the layout is set. Each button calls its listener and
 * then dismisses this dialog. A missing listener is replaced by one that dismisses the dialog it
 * is handed.
 */
package net.quatenex.szxy.zjcu.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.zjcu.android.R;

public class CommonTwoBtnDialog extends Dialog {

    private TextView contentText;
    private Button btnOK;
    private Button btnCancel;
    private final Context context;
    private String content;
    private final String button1;
    private DialogInterface.OnClickListener button1Click;
    private final String button2;
    private DialogInterface.OnClickListener button2Click;

    public CommonTwoBtnDialog(Context context, int theme, String content, String button1,
            DialogInterface.OnClickListener button1Click, String button2, DialogInterface.OnClickListener button2Click) {
        super(context, theme);
        this.context = context;
        this.content = content;
        this.button1 = button1;
        this.button1Click = button1Click;
        this.button2 = button2;
        this.button2Click = button2Click;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initWidgets, because findViewById only finds views after the content
        // view is set.
        this.setContentView(R.layout.common_twobtn_dialog);
        initWidgets();
    }

    private void initWidgets() {
        contentText = (TextView) this.findViewById(R.id.contentText);
        btnOK = (Button) this.findViewById(R.id.btnOK);
        btnCancel = (Button) this.findViewById(R.id.btnCancel);

        // instantiate the dialog with the custom Theme
        final Dialog dialog = new Dialog(context, R.style.dialog);

        // An empty message shows a placeholder prompt. An empty button label also replaces the
        // message text with a prompt naming that button, and the button 2 check wins when several
        // are empty.
        if (Validators.isEmpty(content)) {
            content = "请输入内容";
        }

        if (Validators.isEmpty(button1)) {
            content = "请输入按钮1内容";
        }

        if (Validators.isEmpty(button2)) {
            content = "请输入按钮2内容";
        }
        if (button1Click == null) {
            button1Click = new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        if (button2Click == null) {
            button2Click = new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        contentText.setText(content);

        btnOK.setText(button1);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons pass 0 as which, so listeners tell the buttons apart only by being
                // separate objects.
                button1Click.onClick(dialog, 0);
                // Runs after the listener, so this dialog closes whatever the listener did.
                dismiss();
            }
        });

        btnCancel.setText(button2);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                button2Click.onClick(dialog, 0);
                dismiss();
            }
        });
    }

}
