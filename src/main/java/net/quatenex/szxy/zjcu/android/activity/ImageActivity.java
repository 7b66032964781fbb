/*
 * Full-screen image viewer whose source is chosen by the PARAM_SHOW_TYPE intent extra: a drawable
 * resource id, a profile picture URL, or a picture from a stored chat message. For message
 * pictures it shows the local file if there is one. Otherwise it downloads the picture on a
 * background thread through MsgClient and posts progress percentages and the final image back to
 * the UI through a Handler. onDestroy interrupts that thread. The thread checks its interrupt flag
 * after the download call returns and, if set, only clears the progress views.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.szxy.zjcu.android.socket.OnProgressListener;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;

public class ImageActivity extends BaseActivity {
	public static final String PARAM_SHOW_TYPE = "param.show.type";
	public static final String PARAM_PIC_URL = "param.pic.url";
	public static final String PARAM_PIC_RESID = "param.pic.resid";
	public static final String PARAM_SHOW_URL = "param.show.url";
	public static final String PARAM_SHOW_LOCAL_URL = "param.show.local.url";
	public static final String PARAM_SHOW_RESID = "param.show.resid";
	public static final String PARAM_ACCOUNTID = "param.accountid";
	public static final String PARAM_MSG_ID = "param.msg.id";
	public static final String PARAM_TO_TYPE = "param.toType";

	/**
	 * Values for PARAM_SHOW_TYPE. Any other value, including the -1 default when the extra is
	 * missing, leaves the image empty.
	 */
	public static final int PARAM_SHOW_TYPE_BY_RESID = 1;
	public static final int PARAM_SHOW_TYPE_BY_PROFILEPIC = 2;
	public static final int PARAM_SHOW_TYPE_BY_WXMSGPIC = 3;

	@InjectView(R.id.image)
	private ImageView image;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.progressTextView)
	private TextView progressTextView;

	private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
	/**
	 * Created on the UI thread, so runnables posted from the download thread run there and may
	 * touch views.
	 */
	private final Handler handler = new Handler();

	private Thread imageGetThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API level 4 or lower gets image_l4; every newer level gets image_h4.
		if (4 >= Build.VERSION.SDK_INT) {
			setContentView(R.layout.image_l4);
		} else {
			setContentView(R.layout.image_h4);
		}

		int intExtra = getIntent().getIntExtra(PARAM_SHOW_TYPE, -1);
		switch (intExtra) {
		case PARAM_SHOW_TYPE_BY_RESID:
			loadResidPic();
			break;
		case PARAM_SHOW_TYPE_BY_PROFILEPIC:
			loadProfilePic();
			break;
		case PARAM_SHOW_TYPE_BY_WXMSGPIC:
			loadWxPic();
			break;
		default:
			break;
		}

	}

	private void loadResidPic() {
		int intExtra = getIntent().getIntExtra(PARAM_PIC_RESID, -1);
		// -1 is the default when the extra is absent, so nothing is shown.
		if (-1 == intExtra) {
			return;
		}
		image.setImageResource(intExtra);
	}

	private void loadProfilePic() {
		final String displayPicUrl = getIntent().getStringExtra(PARAM_PIC_URL);
		if (Validators.isEmpty(displayPicUrl)) {
			return;
		}
		Bitmap bitmap = AnBitmapUtilsFace.getBitmapFromCache(displayPicUrl);
		// The cached copy, or the default photo when nothing is cached, serves as both the loading
		// and the failure image while the larger picture loads.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_default_imassgelist);
		}

		String url = displayPicUrl;
		// Requests the larger version of the picture, e.g. "x_60.jpg" becomes "x_160.jpg"; other
		// URLs are used unchanged.
		if (displayPicUrl.endsWith("_60.jpg")) {
			url = displayPicUrl.replace("_60.jpg", "_160.jpg");
		}
		AnBitmapUtilsFace.display(image, url, bitmap, bitmap, false);
	}

	private void loadWxPic() {
		final String msgId = getIntent().getStringExtra(PARAM_MSG_ID);
		// A missing PARAM_TO_TYPE extra falls back to ToType.valueOf(0).
		final ToType toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));

		MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(msgId);

		// The message content names the local file. The existence check runs before anything is
		// displayed, and its result alone decides whether to download.
		boolean drawableExists = FileUtils.isDrawableExists(msgDetail.getContent());
		image.setImageDrawable(FileUtils.getDrawable(msgDetail.getContent()));

		// 判断此图片是否已经下载
		if (!drawableExists && !msgDetail.isOut()) {
			progressBar.setVisibility(View.VISIBLE);
			progressTextView.setText("0%");
			imageGetThread = new Thread() {

				@Override
				public void run() {
					// Blocks this thread until the transfer ends. Each progress callback is posted
					// to the UI thread, so the text goes from "0%" through values such as "45%" to
					// "100%".
					boolean sendImageGetMessage = MsgClient.getInstance().sendImageGetMessage(null, new ImageMessage(toType, msgId),
							new OnProgressListener() {
								@Override
								public void onProgressChanged(final int percent) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											progressTextView.setText(percent + "%");
										}
									});
								}
							});

					// 如果被中断则表示已经退出，只隐藏进度后返回
					if (Thread.currentThread().isInterrupted()) {
						// The activity is going away, so the result is discarded and only the
						// progress views are reset.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								progressTextView.setText("");
							}
						});
						return;
					}

					// On failure the progress views are cleared and a toast asks the user to try
					// again later.
					if (!sendImageGetMessage) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								progressTextView.setText("");
								ToastUtils.displayTextShort(ImageActivity.this, "下载图片失败，请稍后重试");
							}
						});
					} else {
						// The drawable is read on the background thread; only setting it on the
						// view is posted to the UI thread.
						final Drawable drawable = FileUtils.getDrawable(msgId);
						handler.post(new Runnable() {
							@Override
							public void run() {
								image.setImageDrawable(drawable);
								progressBar.setVisibility(View.GONE);
								progressTextView.setText("");
							}
						});
					}
				}
			};
			imageGetThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (imageGetThread != null) {
			// Sets the interrupt flag that the download thread checks after sendImageGetMessage
			// returns.
			imageGetThread.interrupt();
		}

		super.onDestroy();
	}
}
