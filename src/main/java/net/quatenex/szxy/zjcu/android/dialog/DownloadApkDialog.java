/*
 * Shows an app update prompt with the app name, version, update time and a description, plus
 * update and cancel buttons. Texts come from the constructor, and listeners come from the setters;
 * initWidegt copies both into the views once, when the dialog is created. Listeners and texts must
 * therefore be in place before the first show, because later setter calls do not reach buttons
 * that are already built.
 */
package net.quatenex.szxy.zjcu.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.quatenex.szxy.zjcu.android.R;

public class DownloadApkDialog extends Dialog{

    private TextView appName;
    private TextView appVersion;
    private TextView appUpdateTime;
    private TextView versionIntroduce;
    
    private Button update;
    private Button cancel;
    
    /**
     * Package-private and read only in initWidegt; a null listener leaves the button with no click
     * action.
     */
    View.OnClickListener onPositiveClickListener;
    View.OnClickListener onCancelClickListener;
    
    String appNameText;
    String appVersionText;
    String appUpdateTimeText;
    String versionIntroduceText;
    
    private Context context;
    
    /**
     * All four texts stay null here, so their TextViews show empty text.
     */
    public DownloadApkDialog(Context context) {
        super(context);
        this.context = context;
    }
    public DownloadApkDialog(Context context, int theme, String appNameText, String appVersionText, String appUpdateTimeText, String versionIntroduceText) {
        super(context, theme);
        this.context = context;
        
        this.appNameText = appNameText;
        this.appVersionText = appVersionText;
        this.appUpdateTimeText = appUpdateTimeText;
        this.versionIntroduceText = versionIntroduceText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apk_update_dialog);
        initWidegt();
    }
    
    private void initWidegt(){
        update = (Button) this.findViewById(R.id.update);
        cancel = (Button) this.findViewById(R.id.cancel);
        
        appName = (TextView) this.findViewById(R.id.appName);
        appVersion = (TextView) this.findViewById(R.id.appVersion);
        appUpdateTime = (TextView) this.findViewById(R.id.appUpdateTime);
        versionIntroduce = (TextView) this.findViewById(R.id.versionIntroduce);
        
        // Listeners are bound only here, at creation, so whatever the fields hold at that moment
        // is what the buttons keep.
        update.setOnClickListener(onPositiveClickListener);
        cancel.setOnClickListener(onCancelClickListener);
        
        
        // Null texts are allowed; TextView shows null as empty.
        appName.setText(appNameText);
        appVersion.setText(appVersionText);
        appUpdateTime.setText(appUpdateTimeText);
        versionIntroduce.setText(versionIntroduceText);
    }

    public View.OnClickListener getOnCancelClickListener() {
        return onCancelClickListener;
    }

    /**
     * Takes effect only if called before the dialog is first shown, since the button is bound once
     * in initWidegt.
     */
    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public View.OnClickListener getOnPositiveClickListener() {
        return onPositiveClickListener;
    }

    /**
     * Same timing rule as the cancel setter: set this before the first show or the update button
     * keeps the old value.
     */
    public void setOnPositiveClickListener(View.OnClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }
    
    
    
}
