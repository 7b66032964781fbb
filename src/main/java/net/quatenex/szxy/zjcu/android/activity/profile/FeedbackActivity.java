/*
 * Lets the logged-in user send a feedback text. The header's right button hides the keyboard and
 * reads the text. It rejects the text when empty or when StringUtils.getRealLength exceeds 1000,
 * and otherwise runs AddAdviceTask with it; success reveals promptText. A timer toggles the soft
 * keyboard shortly after the screen is set up.
 */
package net.quatenex.szxy.zjcu.android.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Timer;
import java.util.TimerTask;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.asynctask.AddAdviceTask;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;

public class FeedbackActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    @InjectView(R.id.promptText)
    private TextView promptText;
    @InjectView(R.id.adviceEditText)
    private EditText adviceEditText;
    /**
     * Last text read on send, kept as a field so the task gets the value that was checked.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_content);
        initWidgits();

    }

    private void initWidgits() {
        title.setText("意见反馈");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
                FeedbackActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.btn_style_two);
        rightBtn.setText("发送");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
                content = adviceEditText.getText().toString();

                // An empty entry stops here with a toast, and no request is sent.
                if (Validators.isEmpty(content)) {
                    ToastUtils.displayTextShort(FeedbackActivity.this, "请输入内容");
                } else if (StringUtils.getRealLength(content) > 1000) {
                    ToastUtils.displayTextShort(FeedbackActivity.this, "内容长度不能超过1000字符(一个汉字两个字符)");
                } else {
                    // Params carries the logged-in user, while the content goes to the task
                    // constructor.
                    Params params = new Params(getLoginedUser());
                    AddAdviceTask task = new AddAdviceTask(FeedbackActivity.this, content);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Result result) {
                            // Success only reveals the prompt; the text in the box is left as
                            // typed.
                            promptText.setVisibility(View.VISIBLE);
                        }
                    });
                    task.execute(params);
                }
            }
        });

        // Runs once, about 200 ms after setup, on the Timer's own thread, and toggles the soft
        // keyboard with the HIDE_NOT_ALWAYS flag.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }
}
