/*
 * Shows a password retrieval form with username, phone number and verification code fields and a
 * back button. A single focus listener, shared by all three fields, selects a field's text when it
 * gains focus and trims the username when that field loses focus.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.zjcu.android.R;

import org.apache.commons.lang.StringUtils;

public class WangJiMiMaActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.usernameEditText)
	private EditText usernameEditText;

	@InjectView(R.id.phoneNumEditText)
	private EditText phoneNumEditText;

	@InjectView(R.id.checkNumEditText)
	private EditText checkNumEditText;

	@InjectView(R.id.huoQuYzmBtn)
	private Button huoQuYzmBtn;

	@InjectView(R.id.quHuiMMBtn)
	private Button quHuiMMBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangjimima);
		initWidgets();
	}

	private void initWidgets() {
		title.setText("取回密码");
		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Sets the slide-out animation for closing the screen, right after finish.
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		// Serves all three fields. Gaining focus selects all text; losing focus trims only the
		// username field, so "  abc " becomes "abc". The cast assumes every view it is registered
		// on is an EditText.
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) v).selectAll();
				} else {
					if (v.equals(usernameEditText)) {
						usernameEditText.setText(StringUtils.trim(usernameEditText.getText().toString()));
					}
				}
			}
		};

		usernameEditText.setOnFocusChangeListener(onFocusChangeListener);
		phoneNumEditText.setOnFocusChangeListener(onFocusChangeListener);
		checkNumEditText.setOnFocusChangeListener(onFocusChangeListener);

		final String username = usernameEditText.getText().toString();
		final String phoneNum = phoneNumEditText.getText().toString();
		final String checkNum = checkNumEditText.getText().toString();

		huoQuYzmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		quHuiMMBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

}
