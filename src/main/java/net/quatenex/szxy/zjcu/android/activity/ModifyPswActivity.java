/*
 * Lets the signed-in user change their password by typing the current password and the new one
 * twice, then tapping the save button in the title bar. The save click hides the keyboard, copies
 * the three inputs into fields and checks them with isContentLegal, which shows a toast and stops
 * at the first problem. If they pass, a plain background thread sends the change through
 * SzxyHttpUtils.updatePassword and posts the outcome back through the Handler made in onCreate.
 * Shortly after the screen is built, a Timer toggles the soft keyboard so typing can start at
 * once.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;

/**
 * @description: 修改密码
 */
public class ModifyPswActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.promptText)
    private TextView promptText;

    @InjectView(R.id.oldPswEditText)
    private EditText oldPswEditText; //输入旧密码

    @InjectView(R.id.newPsw1EditText)
    private EditText newPsw1EditText; //输入新密码

    @InjectView(R.id.newPsw2EditText)
    private EditText newPsw2EditText; //确认新密码

    /**
     * Filled from the edit texts on each save click, then read by the background thread that sends
     * the change.
     */
    private String oldPassword; // 旧密码
    private String newPassword1; // 新密码1
    private String newPassword2; // 新密码2

    /**
     * Bound to the main thread so work posted from the save thread can touch views.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd);

        // Created on the main thread before any click can happen, so Runnables posted from the
        // save thread run on the UI thread.
        handler = new Handler();

        initWidgets();

    }

    private void initWidgets() {

        title.setText("修改密码");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.btn_style_two);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(new View.OnClickListener() { //保存密码

                    @Override
                    public void onClick(View v) {
                        //隐藏软键盘
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // Copied into fields so the anonymous Thread below can read the values
                        // after this click handler returns.
                        oldPassword = oldPswEditText.getText().toString();
                        newPassword1 = newPsw1EditText.getText().toString();
                        newPassword2 = newPsw2EditText.getText().toString();

                        // isContentLegal has already shown a toast when it returns false, so
                        // nothing more is needed here.
                        Boolean isSave = isContentLegal(oldPassword, newPassword1, newPassword2);
                        if (isSave) {
                            //保存修改密码内容
                            new Thread() {

                                @Override
                                public void run() {
                                    try {
                                        // Blocking network call, kept off the UI thread; sends the
                                        // old password, the first new password and the current
                                        // user.
                                        final Result<String> result = SzxyHttpUtils.updatePassword(oldPassword,
                                                newPassword1, getLoginedUser());

                                        // The result's message is toasted whatever the outcome,
                                        // and the prompt text only becomes visible when the server
                                        // reports success.
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                ToastUtils.displayTextShort(ModifyPswActivity.this, result.getMessage());
                                                if (result.isSuccess()) {
                                                    promptText.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        // Exceptions are only logged, and nothing is posted to the
                                        // UI in that case.
                                        LogUtils.error(e);
                                    }
                                }
                            }.start();
                        }

                    }
                });

        // 自动弹出输入法
        Timer timer = new Timer();
        // After 200 ms the Timer's own thread toggles the soft keyboard, so it opens once the
        // screen is shown; if the keyboard is already showing, a toggle hides it.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    // 验证内容的合法性
    private Boolean isContentLegal(String oldPassword, String newPassword1, String newPassword2) {
        // Checks run in a fixed order (current password, new password, confirmation, match,
        // strength), and only the first failing check shows its toast.
        if (Validators.isEmpty(oldPassword)) {
            ToastUtils.displayTextShort(this, "请输入当前密码");
            return false;
        } else if (Validators.isEmpty(newPassword1)) {
            ToastUtils.displayTextShort(this, "请输入新密码");
            return false;
        } else if (Validators.isEmpty(newPassword2)) {
            ToastUtils.displayTextShort(this, "请输入确认密码");
            return false;
        } else if (!newPassword1.equals(newPassword2)) {
            ToastUtils.displayTextShort(this, "两次输入的新密码不一致");
            return false;
        } else if (Pattern.matches("[A-Za-z]+", newPassword1)
                || Pattern.matches("\\d+", newPassword1)
                || Pattern.matches("[^\\w]+", newPassword1)) {
            // Reached when the new password is made entirely of letters, entirely of digits, or
            // entirely of characters other than letters, digits and underscore. For example,
            // "123456" and "abcdef" land here, while "abc123" goes on to return true.
            ToastUtils.displayTextShort(this, "密码设置过于简单,必须为字母数字的组合");
            return false;
        } else {
            return true;
        }
    }
}
