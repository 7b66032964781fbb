/*
 * Dialog preference that edits the "new_msg_speed" minutes value with a seek bar. When the dialog
 * view is bound it reads the stored value and positions the bar and label. Each release of the
 * thumb writes the current value back, so closing the dialog neither saves nor reverts anything.
 */
package net.quatenex.szxy.zjcu.android.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * 自定义seekBar
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private int nowSpeed;// 当前未读刷新速度，配合seekBar滚动值调整，默认2分钟一刷新

    private SeekBar seekBar;

    private TextView textView;

    private PreferenceModel preferenceModel;

    /**
     * Set through setContext, which must happen before the dialog view is bound, because the
     * preference store and the toast use this field.
     */
    private Context context;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        textView = (TextView) view.findViewById(R.id.textView);
        seekBar.setOnSeekBarChangeListener(this);
        preferenceModel = PreferenceModel.instance(context);
        // Defaults to 2 when nothing is stored. Progress is one less than minutes, so 2 minutes
        // puts the bar at 1.
        nowSpeed = (Integer) preferenceModel.getSystemProperties("new_msg_speed", 2, Types.INTEGER);
        seekBar.setProgress(nowSpeed - 1);
        drawTextView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 maps to 1 minute and progress 4 to 5 minutes.
        nowSpeed = progress + 1;
        drawTextView();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A value of 0 is replaced by the default 2, with a toast, before being saved.
        if (nowSpeed == 0) {
            ToastUtils.displayTextShort(context, "检测时间需大于0分钟,设置为默认时间2分钟。");
            nowSpeed = 2;
        }

        preferenceModel.saveSystemProperties("new_msg_speed", nowSpeed, Types.INTEGER);
    }

    private void drawTextView() {
        textView.setText("当前检测时间：" + nowSpeed + "分钟");
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
