/*
 * Edits the account's email address. The screen receives the current address and an Account,
 * validates the input on Save, and sends the updated account from a background thread. Back on the
 * UI thread it either shows a failure toast, or stores the address under CONTENT, sets RESULT_OK
 * and shows the prompt. The screen stays open after saving.
 */
package net.quatenex.szxy.zjcu.android.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.entity.Account;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;

/**
 * 修改邮箱：读取email，保存后以RESULT_OK返回content
 */
public class EmailActivity extends BaseActivity {
	public static final String EMAIL = "email";
	public static final String CONTENT = "content";
	public static final String ACCOUNTSTR = "account_str";

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.promptText)
	private TextView promptText;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.contentEditText)
	private EditText contentEditText;

	private Account account;

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_content);
		// getExtras must return a non-null bundle, so callers have to pass the account under
		// ACCOUNTSTR.
		account = (Account) getIntent().getExtras().getSerializable(ACCOUNTSTR);

		title.setText("邮箱");
		contentEditText.setText(getIntent().getStringExtra(EMAIL));

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPress();
			}
		});

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_style_two);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Input is trimmed before any check, so surrounding spaces never count against the
				// format.
				save(contentEditText.getText().toString().trim());
			}
		});
	}

	private void save(final String email) {
		if (Validators.isEmpty(email)) {
			ToastUtils.displayTextShort(this, "请输入邮箱地址");
			return;
		}
		// 同EmailAutoCompleteTextView的校验：前缀a-zA-Z0-9_,一个@,域名可含多个点号
		if (!email.matches("^[a-zA-Z0-9_]+@[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+$")) {
			ToastUtils.displayTextShort(this, "邮件地址格式不正确");
			return;
		}
		account.setEmail(email);
		new Thread() {
			public void run() {
				try {
					final Result result = SzxyHttpUtils.updateAccountV3(account, getLoginedUser());
					handler.post(new Runnable() {
						public void run() {
							if (!result.isSuccess()) {
								ToastUtils.displayTextShort(EmailActivity.this, "保存失败");
								return;
							}
							// The result goes into this activity's own intent, which is handed
							// back to the caller as the result data.
							getIntent().putExtra(CONTENT, email);
							setResult(RESULT_OK, getIntent());
							promptText.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
					// Request errors are only logged; the user sees no message in that case.
					LogUtils.error(e);
				}
			}
		}.start();
	}
}
