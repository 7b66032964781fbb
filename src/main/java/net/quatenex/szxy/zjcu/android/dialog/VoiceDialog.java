/*
 * Push-to-talk recording dialog. Pressing the voice button starts a MediaRecorderModel recording
 * and an elapsed-time label updated each second; sliding the finger above the button's start
 * position marks the take as cancelled, and lifting the finger stops the recording. A cancelled
 * take is stopped, its .amr file deleted and the dialog closed, while a kept take is passed to the
 * listener set with setOnRecordStopedListener, which must be set before the first kept recording
 * ends. Presses are refused with a toast while no network or SD card is available.
 */
package net.quatenex.szxy.zjcu.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.io.File;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.model.MediaRecorderModel;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.io.FileUtils;

/**
 * 录音弹出框
 */
public class VoiceDialog extends Dialog {
    /**
     * Must be an Activity: both constructors cast the context, and show() reads the display
     * through it.
     */
    private final Activity activity;
    private ImageView pressVoiceBtn;// 按住说话按钮
    private ImageView voiceCancelBtn;// 取消按钮
    private RelativeLayout popLayout;// 录音提示弹出框
    private RelativeLayout tooShortpopLayout;// 声音太短提示
    /**
     * Wall-clock time of the last ACTION_DOWN; mTicker subtracts it from the current time.
     */
    long startTime = 0;
    private TextView showTime;// 显示时间
    private Runnable mTicker;
    private Handler stepTimeHandler;// 定时器
    /**
     * Screen y of the button, taken when the widgets are built; ACTION_MOVE compares the finger's
     * y against it.
     */
    private int mYpositon = 0;
    /**
     * Set by ACTION_MOVE and read on ACTION_UP to choose between discarding and keeping the
     * recording.
     */
    private boolean mIsCancel = false;
    private final MediaRecorderModel mediaRecorderModel = new MediaRecorderModel();
    private MediaRecorderModel.OnRecordStopedListener onRecordStopedListener;
    /**
     * Id of the cancelled recording, written by the stop callback and used to name the file to
     * delete.
     */
    private String cancelId;

    public VoiceDialog(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    public VoiceDialog(final Context context, final int theme) {
        super(context, theme);
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_dialog);
        initWidgets();
    }

    private void initWidgets() {
        pressVoiceBtn = (ImageView) findViewById(R.id.pressVoiceBtn);
        voiceCancelBtn = (ImageView) findViewById(R.id.voiceCancelBtn);
        popLayout = (RelativeLayout) findViewById(R.id.popLayout);
        tooShortpopLayout = (RelativeLayout) findViewById(R.id.tooShortpopLayout);
        showTime = (TextView) findViewById(R.id.showTime);

        int[] location = new int[2];
        // 获取pressVoiceBtn在屏幕中的位置
        pressVoiceBtn.getLocationOnScreen(location);
        mYpositon = location[1];// 设置手指移动的初始位置
        pressVoiceBtn.setEnabled(true);

        pressVoiceBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Network and SD card are checked while no recording runs (popLayout shows only
                // during one), so a loss mid-press still lets the ACTION_UP stop the recording here.
                if(popLayout.getVisibility() != View.VISIBLE && !ContextUtils.hasNetwork(getContext()) ){
                    ToastUtils.displayTextShort(getContext(), "请先连接Wifi或蜂窝网络");
                    return true;
                }

                if(popLayout.getVisibility() != View.VISIBLE && !ContextUtils.hasSdCard()){
                    ToastUtils.displayTextShort(getContext(), "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return true;
                }


                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressVoiceBtn.setBackgroundResource(R.drawable.btn_voice_ing_sel);
                    popLayout.setVisibility(View.VISIBLE);
                    LogUtils.debug("down");
                    showTime.setText("00:00");
                    // A fresh Handler per press, bound to the looper of the UI thread that
                    // delivers touch events, so mTicker's label updates stay on that thread.
                    stepTimeHandler = new Handler();
                    startTime = System.currentTimeMillis();
                    mTicker = new Runnable() {

                        @Override
                        public void run() {
                            long curTime = System.currentTimeMillis();
                            String allTime = showTimeCount(curTime - startTime);
                            showTime.setText(allTime);
                            // Reposts itself each second until ACTION_UP removes it, so the label
                            // shows 00:00, 00:01, 00:02 and so on while the button is held.
                            stepTimeHandler.postDelayed(mTicker, 1000);
                        }
                    };

                    // The clock starts only once the recorder reports it has started, not at the
                    // touch itself.
                    mediaRecorderModel.startRecord(new MediaRecorderModel.OnRecordStartedListener() {

                        @Override
                        public void onRecordStarted() {
                            mTicker.run();
                        }
                    });
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // A finger moved above that line marks the take as cancelled; moving back down
                    // clears the mark before release.
                    if (event.getY() < mYpositon) {
                        mIsCancel = true;
                    } else {
                        mIsCancel = false;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    pressVoiceBtn.setBackgroundResource(R.drawable.btn_voice_ing_normal);
                    popLayout.setVisibility(View.GONE);

                    if (mIsCancel){
                        popLayout.setVisibility(View.GONE);
                        // 停止计时
                        if (stepTimeHandler != null) {
                            stepTimeHandler.removeCallbacks(mTicker);
                        }
                        mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {

                            @Override
                            public void onTooShort() {

                            }

                            @Override
                            public void onRecordStoped(final boolean success, final String id3) {
                                cancelId = id3;
                            }
                        });

                        // Disabling the button blocks further presses on this dialog instance.
                        pressVoiceBtn.setEnabled(false);
                        dismiss();
                        // 删除取消的录音
                        FileUtils.deleteQuietly(new File(Constants.VOICE_PATH + File.separator + cancelId + ".amr"));
                        ToastUtils.displayTextShort(getContext(), "录音已取消");

                    } else {
                        stepTimeHandler.removeCallbacks(mTicker);
                        showTime.setText("00:00");
                        LogUtils.debug("up");

                        // The result reaches the caller's listener only through onRecordStoped;
                        // onTooShort only changes this dialog's views.
                        mediaRecorderModel.stopRecord(new MediaRecorderModel.OnRecordStopedListener() {

                            @Override
                            public void onTooShort() {
                                // A too-short recording shows the hint and disables the button; after a
                                // short pause onRecordStoped hides the hint and tells the listener.
                                tooShortpopLayout.setVisibility(View.VISIBLE);
                                pressVoiceBtn.setEnabled(false);
                            }

                            @Override
                            public void onRecordStoped(final boolean success, final String id3) {
                                tooShortpopLayout.setVisibility(View.GONE);
                                // The success flag and recording id are forwarded unchanged to the
                                // listener set through setOnRecordStopedListener.
                                onRecordStopedListener.onRecordStoped(success, id3);
                            }
                        });
                    }
                }
                // Returning true for every event keeps the button receiving the MOVE and UP events
                // of the gesture.
                return true;
            }
        });

        voiceCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
    }

    /**
     * Formats elapsed milliseconds as mm:ss, e.g. 125000 gives minute 2 and second (125000 -
     * 120000) / 1000 = 5, so 02:05; an hour or more shows 00:00.
     */
    public String showTimeCount(final long time) {

        if (time >= 3600000) {
            return "00:00";
        }
        long minute = time / 60000;
        // Prefixing 0 and keeping the last two characters pads to two digits: 7 becomes 07, while
        // 42 becomes 042 and then 42.
        String minuteStr = "0" + minute;
        minuteStr = minuteStr.substring(minuteStr.length() - 2, minuteStr.length());
        long second = (time - minute * 60000) / 1000;
        String secondStr = "0" + second;
        secondStr = secondStr.substring(secondStr.length() - 2, secondStr.length());
        return minuteStr + ":" + secondStr;
    }

    public MediaRecorderModel.OnRecordStopedListener getOnRecordStopedListener() {
        return onRecordStopedListener;
    }

    public void setOnRecordStopedListener(final MediaRecorderModel.OnRecordStopedListener onRecordStopedListener) {
        this.onRecordStopedListener = onRecordStopedListener;
    }

    @Override
    public void show() {
        // Window attributes are set after super.show() so onCreate has inflated the layout first;
        // the dialog then spans the display width at the bottom and cancels on an outside tap.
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
