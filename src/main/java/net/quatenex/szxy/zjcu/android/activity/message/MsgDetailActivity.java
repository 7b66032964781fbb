/*
 * Shows one message from a map passed in the launching intent: header lines, a title, the body, a
 * delete button and, for some received messages, a reply bar. The direction extra picks sender or
 * receiver headers. A reply runs one of two async tasks, chosen by the numeric message type, and a
 * status banner shows the outcome for three seconds. Pinch gestures resize the body text. The
 * scale listener records a direction in mZoomMsg, releasing the finger posts it to mUiHandler, and
 * the handler steps the size between 20 and 60 pixels.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.SdkVersionUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.asynctask.message.ReplyColleagueMessageTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.ReplyDailyPerformanceTask;
import net.quatenex.szxy.zjcu.android.enums.MessageType;

import org.apache.commons.lang.StringUtils;

public class MsgDetailActivity extends BaseActivity {
	/**
	 * Intent extra keys. MSGS_TYPE takes MSGS_TYPE_SENT or MSGS_TYPE_RECEIVE and defaults to
	 * receive. ETOH_MSG_TYPE takes a MessageType value. DATA must hold a serializable HashMap,
	 * because initWidgits reads it without a null check.
	 */
	public static final String MSGS_TYPE = "msgs.type";
	public static final String ETOH_MSG_TYPE = "etoh.msg.type";
	public static final int MSGS_TYPE_SENT = 0;
	public static final int MSGS_TYPE_RECEIVE = 1;
	public static final String DATA = "data";
	private int msg_type;
	private int messageType;

	@InjectView(R.id.replyEditText)
	private EditText replyEditText;

	@InjectView(R.id.sendBtn)
	private Button sendBtn;

	@InjectView(R.id.replyLayout)
	private RelativeLayout replyLayout;

	@InjectView(R.id.flag)
	private ImageView flag;

	@InjectView(R.id.text)
	private TextView text;

	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button deleteBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.msgDetailTitle)
	private TextView msgDetailTitle;
	/**
	 * Five header rows, filled in order: the person, the type, the time, whether an SMS was sent,
	 * and the SMS time.
	 */
	private TextView[] heads;

	@InjectView(R.id.content)
	private TextView content;

	@InjectView(R.id.tab1)
	private ScrollView scrollView;

	/**
	 * Last scale factor that differed from 1. onScaleEnd compares it with 1.0 to choose the zoom
	 * direction.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Size bounds and step in pixels. Starting from 27, zoom in goes 36, 45, 54, then 60 because
	 * 63 is clamped. Zoom out goes from 27 straight to 20 because 18 is below the floor.
	 */
	private final int MAX_ZOOM_IN_SIZE = 60;
	private final int MAX_ZOOM_OUT_SIZE = 20;
	private final int THE_SIZE_OF_PER_ZOOM = 9;
	private static final int ZOOM_IN = 4;
	private static final int ZOOM_OUT = 5;
	private float mTextSize = 27;
	private GestureDetector mGestureDetector;

	private ScaleGestureDetector mScaleDetector;

	/**
	 * Pending zoom command: ZOOM_IN, ZOOM_OUT, or -1 for none. It is sent and reset to -1 on every
	 * ACTION_UP.
	 */
	private int mZoomMsg = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_detail);
		// Missing extras fall back to a received message of the TEACHERMESSAGE type.
		msg_type = getIntent().getIntExtra(MSGS_TYPE, MSGS_TYPE_RECEIVE);
		messageType = getIntent().getIntExtra(
				ETOH_MSG_TYPE,
				MessageType.TEACHERMESSAGE.getValue());
		// The injected views and extras must be ready before initWidgits runs. initUi then
		// installs the gesture detectors that the touch handlers depend on.
		initWidgits();
		initUi();
	}

	private void initWidgits() {
		returnBtn.setVisibility(View.VISIBLE);
		deleteBtn.setVisibility(View.VISIBLE);
		deleteBtn.setBackgroundResource(R.drawable.btn_icon_delete);

		title.setText("详细信息");
		heads = new TextView[5];
		heads[0] = (TextView) findViewById(R.id.t1);
		heads[1] = (TextView) findViewById(R.id.t2);
		heads[2] = (TextView) findViewById(R.id.t3);
		heads[3] = (TextView) findViewById(R.id.t4);
		heads[4] = (TextView) findViewById(R.id.t5);

		// The needSms entry is unboxed below, so the map must contain it, or a
		// NullPointerException follows.
		@SuppressWarnings("unchecked")
		final Map<String, Object> map = (HashMap<String, Object>) getIntent()
				.getSerializableExtra(DATA);
		// An empty or missing title shows a fixed placeholder instead.
		msgDetailTitle
				.setText(StringUtils.isEmpty((String) map.get("title")) ? "无主题"
						: (String) map.get("title"));
		content.setText((String) map.get("realContent"));
		if (msg_type == MSGS_TYPE_RECEIVE) {
			TextViewHtmlUtils.setTextByHtml(heads[0], "发件人："
					+ "<font color='#4bab12'>" + (String) map.get("senderNameDesc")
					+ "</font>");
			heads[1].setText("类型：" + (String) map.get("typeStr"));
			heads[2].setText("发送时间：" + (String) map.get("time"));

			boolean needSms = (Boolean) map.get("needSms");
			heads[3].setText("是否发送短信：" + (needSms ? "是" : "否"));
			// Without an SMS, the fifth row is removed from the layout rather than left blank.
			if (needSms) {
				heads[4].setText("短信发送时间：" + (String) map.get("sendTime"));
			} else {
				heads[4].setVisibility(View.GONE);
			}
			// Only received messages of these three types get the reply bar. Sent messages never
			// show it.
			if (messageType == MessageType.TEACHERMESSAGE.getValue()
					|| messageType == MessageType.TOPARENTMESSAGE.getValue()
					|| messageType == MessageType.TOTEACHERMESSAGE.getValue()) {
				replyLayout.setVisibility(View.VISIBLE);
				sendBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The keyboard is hidden before validation, so it closes even when the
						// empty-text toast is shown.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								replyEditText.getWindowToken(), 0);
						final String replyContent = replyEditText.getText()
								.toString();
						if (StringUtils.isEmpty(replyContent)) {
							ToastUtils.displayTextShort(MsgDetailActivity.this,
									"请先输入回复的内容");
							return;
						}

						// The switch uses raw numbers rather than the MessageType values checked
						// above. Any other value falls out of the switch without sending anything.
						switch (messageType) {
						case 11: {
							// Each task gets the logged-in user, the message id, the typed text
							// and the title with a "re:" prefix. Only the boolean passed to the
							// constructor differs between the two task classes.
							ReplyColleagueMessageTask task = new ReplyColleagueMessageTask(
									MsgDetailActivity.this, false);
							task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

								@Override
								public void successCallback(Result<String> result) {
									msgFlagLayout.setVisibility(View.VISIBLE);
									text.setText(result.getMessage());
									// The banner is hidden again after 3000 ms by posting to the
									// activity's plain handler field.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											msgFlagLayout
													.setVisibility(View.INVISIBLE);
										}
									}, 3000);
								}
							});
							task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
								@Override
								public void failCallback(Result<String> result) {
									msgFlagLayout.setVisibility(View.VISIBLE);
									flag.setBackgroundResource(R.drawable.icon_failure);
									text.setText("发送失败");
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											msgFlagLayout
													.setVisibility(View.INVISIBLE);
										}
									}, 3000);
								}
							});
							task.execute(getLoginedUser(), map.get("id"),
									replyContent,
									"re:" + String.valueOf(map.get("title")));
							break;
						}
						// Types 12 and 13 share the daily-performance reply task.
						case 12:
						case 13: {
							ReplyDailyPerformanceTask task = new ReplyDailyPerformanceTask(
									MsgDetailActivity.this, true);
							task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

								@Override
								public void successCallback(Result<String> result) {
									msgFlagLayout.setVisibility(View.VISIBLE);
									text.setText(result.getMessage());
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											msgFlagLayout
													.setVisibility(View.INVISIBLE);
										}
									}, 3000);
								}
							});
							task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
								@Override
								public void failCallback(Result<String> result) {
									msgFlagLayout.setVisibility(View.VISIBLE);
									flag.setBackgroundResource(R.drawable.icon_failure);
									text.setText("发送失败");
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											msgFlagLayout
													.setVisibility(View.INVISIBLE);
										}
									}, 3000);
								}
							});
							task.execute(getLoginedUser(), map.get("id"),
									replyContent,
									"re:" + String.valueOf(map.get("title")));
						}
							break;
						}
					}
				});

			}

		} else if (msg_type == MSGS_TYPE_SENT) {
			TextViewHtmlUtils.setTextByHtml(heads[0], "收件人："
					+ "<font color='#4bab12'>" + (String) map.get("receiverNameDesc")
					+ "</font>");
			heads[1].setText("类型：" + (String) map.get("typeStr"));
			heads[2].setText("发送时间：" + (String) map.get("time"));

			boolean needSms = (Boolean) map.get("needSms");
			heads[3].setText("是否发送短信：" + (needSms ? "是" : "否"));
			if (needSms) {
				heads[4].setText("短信发送时间：" + (String) map.get("sendTime"));
			} else {
				heads[4].setVisibility(View.GONE);
			}
		}
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MsgDetailActivity.this)
						.setTitle("提示")
						.setMessage("确定要删除？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										// Deleting only returns result code 1 with the launching
										// intent and closes. Nothing is removed here, so any
										// deletion is left to the caller's result handling.
										setResult(1, getIntent());
										finish();
										overridePendingTransition(
												R.anim.pull_in_left,
												R.anim.push_out_right);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});
	}

	/**
	 * 初始化UI
	 */
	private void initUi() {
		// HideReturnsTransformationMethod keeps carriage-return characters in the body from being
		// drawn.
		content.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		// API 11 及以上支持文本可选
		if (SdkVersionUtils.isUpperEquals(11)) {
			content.setTextIsSelectable(true);
		}
		mScaleDetector = new ScaleGestureDetector(this,
				new MyScaleListener());

		// No listener methods are overridden, so events fed to this detector cause no action.
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
				});
		mGestureDetector.setOnDoubleTapListener(null);
	}

	/**
	 * 放大文本
	 */
	private void zoomIn() {
		// The ternary and the following if both clamp to 60. The if also pulls down any size
		// already above the cap.
		mTextSize = (mTextSize + THE_SIZE_OF_PER_ZOOM) <= MAX_ZOOM_IN_SIZE ? (mTextSize + THE_SIZE_OF_PER_ZOOM)
				: MAX_ZOOM_IN_SIZE;
		if (mTextSize >= MAX_ZOOM_IN_SIZE) {
			mTextSize = MAX_ZOOM_IN_SIZE;
		}
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mTextSize);
	}

	/**
	 * 缩小文本
	 */
	private void zoomOut() {
		// This mirrors zoomIn at the lower bound, never going below 20 pixels.
		mTextSize = (mTextSize - THE_SIZE_OF_PER_ZOOM) < MAX_ZOOM_OUT_SIZE ? MAX_ZOOM_OUT_SIZE
				: (mTextSize - THE_SIZE_OF_PER_ZOOM);
		if (mTextSize <= MAX_ZOOM_OUT_SIZE) {
			mTextSize = MAX_ZOOM_OUT_SIZE;
		}
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mTextSize);
	}

	/**
	 * Same zoom dispatch as onTouchEvent, but it returns false for down, move and up, and true for
	 * pointer and other actions.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mGestureDetector.onTouchEvent(ev);
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			mGestureDetector.onTouchEvent(ev);
			return false;
		case MotionEvent.ACTION_UP:
			mGestureDetector.onTouchEvent(ev);
			Message msg = Message.obtain();
			msg.what = mZoomMsg;
			mUiHandler.sendMessage(msg);
			mZoomMsg = -1;
			return false;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The scale detector sees every event first. If a scale gesture ends on this event,
		// mZoomMsg is already set before the ACTION_UP branch sends it.
		mScaleDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mGestureDetector.onTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE: {
			mGestureDetector.onTouchEvent(ev);
			return true;
		}
		case MotionEvent.ACTION_UP:
			mGestureDetector.onTouchEvent(ev);
			// A message is posted on every release. A what of -1 matches no case in mUiHandler, so
			// releases without a pinch do nothing.
			Message msg = Message.obtain();
			msg.what = mZoomMsg;
			mUiHandler.sendMessage(msg);
			mZoomMsg = -1;
			return true;
		case MotionEvent.ACTION_CANCEL: {
			mGestureDetector.onTouchEvent(ev);
			return true;
		}
		}
		// Every path of this method returns true, whatever the gesture detector reports.
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops zoom messages still queued so they cannot touch the views after destruction.
		mUiHandler.removeCallbacksAndMessages(null);
	}

	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the two zoom codes act. invalidate redraws the body at its new size.
			switch (msg.what) {
			case ZOOM_IN:
				zoomIn();
				content.invalidate();
				break;
			case ZOOM_OUT:
				zoomOut();
				content.invalidate();
				break;
			}
		}
	};

	private class MyScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			// Factors within about 1e-5 of 1 are ignored, so jitter between frames does not
			// overwrite a real pinch direction.
			if (scaleFactor < 0.999999 || scaleFactor > 1.00001) {
				mScaleFactor = scaleFactor;
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			detector.getScaleFactor();
			// A factor of exactly 1.0 leaves mZoomMsg unchanged.
			if (mScaleFactor > 1.0) {
				mZoomMsg = ZOOM_IN;
			} else if (mScaleFactor < 1.0) {
				mZoomMsg = ZOOM_OUT;
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search UI from opening on this screen.
		return false;
	}

	/**
	 * Used only to hide the reply status banner after its delay.
	 */
	private final Handler handler = new Handler();
}
