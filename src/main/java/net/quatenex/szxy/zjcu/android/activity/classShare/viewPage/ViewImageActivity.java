/*
 * Fills an image pager whose page views come from ImagePagerActivity's newPage, then returns the
 * index of the page to open first. Load type 2 takes the chat path. Pages are built from message
 * ids and contents, and each page first shows its local drawable. Missing originals are fetched
 * from the chat server on a background thread and set on the UI thread through the shared handler.
 * Other load types show values starting with "http" through AnBitmapUtilsFace and decode anything
 * else as a local file, scaled down to the screen size.
 */
package net.quatenex.szxy.zjcu.android.activity.classShare.viewPage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.szxy.zjcu.android.socket.OnProgressListener;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;

/**
 * 大图翻页浏览。param.loadtype：1-本地图片，2-聊天图片（未下载的从聊天服务器取原图），3-成长册图片（本地或网络）
 */
public class ViewImageActivity extends ImagePagerActivity {
	public static final String PARAM_LOADTYPE = "param.loadtype";
	public static final String PARAM_TO_TYPE = "param.toType";
	public static final String PARAM_MSG_ID = "param.msg.id";
	public static final String PARAM_MSG_ID_LIST = "param.msg.id.list";
	public static final String PARAM_MSG_CONTENT_LIST = "param.msg.content.list";
	public static final String PARAM_MSG_IS_OUT = "param.msg.is.out";

	/**
	 * Created along with the activity, so posted runnables run on the thread that built it, where
	 * the image views may be touched.
	 */
	private final Handler handler = new Handler();

	@Override
	protected int createPages() {
		// Any load type other than 2 uses the URL array path, including the default 1 when the
		// extra is absent.
		if (getIntent().getIntExtra(PARAM_LOADTYPE, 1) == 2) {
			return createWxPages();
		}
		String[] urls = getIntent().getStringArrayExtra(IMAGE_URLS);
		if (urls != null) {
			for (String url : urls) {
				ImageView imageView = newPage();
				if (url.startsWith("http")) {
					AnBitmapUtilsFace.display(imageView, url);
				} else {
					imageView.setImageBitmap(decodeLocal(url));
				}
			}
		}
		return getIntent().getIntExtra(IMAGE_INDEX, 0);
	}

	@SuppressWarnings("unchecked")
	private int createWxPages() {
		String msgId = getIntent().getStringExtra(PARAM_MSG_ID);
		List<String> msgIds = (List<String>) getIntent().getSerializableExtra(PARAM_MSG_ID_LIST);
		List<String> contents = (List<String>) getIntent().getSerializableExtra(PARAM_MSG_CONTENT_LIST);
		// Without both lists the viewer shows only the one opened message, and its content is
		// taken from IMAGE_URLS.
		if (msgIds == null || contents == null) {
			msgIds = Collections.singletonList(msgId);
			contents = Collections.singletonList(getIntent().getStringExtra(IMAGE_URLS));
		}
		ToType toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));
		boolean isOut = getIntent().getBooleanExtra(PARAM_MSG_IS_OUT, false);
		// Pages follow contents, so msgIds must be at least as long as contents. Only the page
		// whose id equals the opened message can be treated as outgoing.
		for (int i = 0; i < contents.size(); i++) {
			// 自己发出的图片本地已有
			loadWxPic(newPage(), toType, msgIds.get(i), contents.get(i), isOut && msgIds.get(i).equals(msgId));
		}
		// indexOf returns -1 when the opened id is not in the list, and that becomes page 0.
		return Math.max(0, msgIds.indexOf(msgId));
	}

	/**
	 * 本地图片按屏幕大小缩小后解码
	 */
	private Bitmap decodeLocal(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		options.inSampleSize = 1;
		// Doubles the sample size while one more halving still leaves the longer side at or above
		// the screen's longer side. For a 4000x3000 file on a 1080x1920 screen, 4000/2=2000 ≥ 1920
		// gives 2, then 4000/4=1000 stops the loop, so the image decodes at about 2000x1500. If
		// the bounds can't be read they are -1 and the loop doesn't run. The max > 0 test stops
		// endless doubling when the display size reads as zero.
		while (max > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 聊天图片：已下载的直接显示，否则从聊天服务器取原图
	 */
	private void loadWxPic(final ImageView imageView, final ToType toType, final String msgId, final String content, boolean isOut) {
		// The drawable for the content is set first, so the page shows something before any
		// download.
		imageView.setImageDrawable(FileUtils.getDrawable(content));
		if (isOut || FileUtils.isDrawableExists(content)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Progress reports are ignored; only the boolean result decides whether the page
				// is refreshed.
				boolean loaded = MsgClient.getInstance().sendImageGetMessage(null, new ImageMessage(toType, msgId), new OnProgressListener() {
					@Override
					public void onProgressChanged(int percent) {
					}
				});
				if (loaded) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// After the download, the drawable is looked up by message id.
							imageView.setImageDrawable(FileUtils.getDrawable(msgId));
						}
					});
				}
			}
		}.start();
	}
}
