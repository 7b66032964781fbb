/*
 * Edits one account field, chosen by the title passed in the intent, and saves it to the server.
 * The caller supplies a title, the current content and a serialized Account as extras. The edit
 * box is prefilled, and the keyboard is shown shortly after. On save, isContentLegal checks the
 * text and copies it into the Account. If it passes, a worker thread sends the account and posts
 * the result back to the main thread; on success the new content goes into the result intent with
 * RESULT_OK and the prompt text is shown.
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

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.Account;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;

/**
 * 账户设置的子页面
 */
public class SubContentActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;//页面标题
	@InjectView(R.id.returnBtn)
	private Button returnBtn;//返回按钮
	@InjectView(R.id.rightBtn)
	private Button rightBtn;//右键(保存按钮)
	@InjectView(R.id.contentEditText)
	private EditText contentEditText;//编辑文本框
	@InjectView(R.id.promptText)
	private TextView promptText;//提示语句
	public static final String TITLE = "title";//标题关键字
	public static final String CONTENT = "content";//内容关键字
	public static final String ACCOUNTSTR = "account_str";//账户关键字
	private String titleStr;//标题
	private String contentStr;//内容
	private Account account;//账户
	/**
	 * Created in onCreate on the main thread, so runnables posted from the worker thread run on
	 * the UI thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_content);
		handler = new Handler();
		// Requires the launching intent to carry extras, and the Account must be present because
		// isContentLegal writes into it.
		account = (Account) getIntent().getExtras().getSerializable(ACCOUNTSTR);
		initWidgits();
	}

	/**
	 * 初始化组件
	 */
	private void initWidgits() {
		titleStr = getIntent().getStringExtra(TITLE);
		getIntent().getStringExtra(CONTENT);
		title.setText(titleStr);
		contentEditText.setText(getIntent().getStringExtra(CONTENT));
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_style_two);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before validating, so validation toasts are not covered.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				contentStr = contentEditText.getText().toString();
				// isContentLegal reads the titleStr and contentStr fields rather than its
				// arguments, which is why contentStr is assigned just above.
				Boolean isSave = isContentLegal(titleStr, contentStr);
				if (isSave) {

					// The update is a network call, so it runs off the main thread.
					new Thread() {
						public void run() {
							try {
								final Result<String> result = SzxyHttpUtils
										.updateAccountV3(account,
                                                getLoginedUser());
								// Views may only be touched on the UI thread, so the result is
								// handled through the handler.
								handler.post(new Runnable() {
									@Override
									public void run() {
										// On failure nothing is shown to the user.
										if (result.isSuccess()) {
											getIntent().putExtra(CONTENT,
													contentStr);
											// -1 is Activity.RESULT_OK; the caller gets this same
											// intent with CONTENT replaced by the saved text.
											setResult(-1, getIntent());
											promptText.setVisibility(View.VISIBLE);
										}
									}
								});
							} catch (Exception e) {
								// Exceptions are only logged; the screen stays as it was.
								LogUtils.error(e);
							}

						}
					}.start();

				}
			}
		});
		// 编辑框出现时，输入法也显示
		Timer timer = new Timer();
		// Waits 200 ms so the edit box is on screen before the keyboard is toggled; the task runs
		// on the Timer's own thread.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}

	/**
	 * 判断内容是否合法
	 */
	protected Boolean isContentLegal(String inputTitle, String inputContent) {

		// Titles other than 性别 and 邮箱 pass without checks and leave the account unchanged.
		Boolean saveFlag = true;
		if ("性别".equals(titleStr)) {
			if (Validators.isEmpty(contentStr)) {
				ToastUtils.displayTextShort(SubContentActivity.this, "请输入性别");
				saveFlag = false;
			} else if ("男".equals(contentStr) || "女".equals(contentStr)) {
				if ("男".equals(contentStr)) {
					account.setSex(1);
				} else if ("女".equals(contentStr)) {
					account.setSex(2);
				}
			} else {
				ToastUtils.displayTextShort(SubContentActivity.this, "请输入正确性别");
				saveFlag = false;
			}
		} else if ("邮箱".equals(titleStr)) {
			// Email is checked only for emptiness; any non-empty text is stored as is.
			if (Validators.isEmpty(contentStr)) {
				ToastUtils.displayTextShort(SubContentActivity.this, "请输入邮箱地址");
				saveFlag = false;
			} else {
				account.setEmail(contentStr);
			}
		}

		return saveFlag;
	}
}
