/*
 * Plays a video from local storage, downloading it first when a target file path is supplied.
 * onCreate either plays the given path at once, or runs DownLoadFiles into that file and plays it
 * from the success callback.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.io.File;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.DownLoadFiles;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * 视频播放：vedio.url为本地路径时直接播放；另给出video.filePath时先把vedio.url下载到该路径
 */
public class VideoActivity extends BaseActivity {
	public static final String PARAM_VEDIO_URL = "vedio.url";
	public static final String PARAM_VIDEO_FILE_PATH = "video.filePath";

	@InjectView(R.id.videoView)
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		videoView.setMediaController(new MediaController(this));

		String url = getIntent().getStringExtra(PARAM_VEDIO_URL);
		String filePath = getIntent().getStringExtra(PARAM_VIDEO_FILE_PATH);
		// Without a target path, the url extra is used as a local file path, since play wraps it
		// with Uri.fromFile.
		if (filePath == null) {
			play(url);
			return;
		}
		final File file = new File(filePath);
		// Creates missing folders so the download can write the file. A bare file name has no
		// parent.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		DownLoadFiles task = new DownLoadFiles(this, url, file, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				play(file.getAbsolutePath());
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				// Removes any partly written file before telling the user.
				file.delete();
				ToastUtils.displayTextShort(VideoActivity.this, "视频下载失败");
			}
		});
		task.execute(new Params());
	}

	private void play(String path) {
		videoView.setVideoURI(Uri.fromFile(new File(path)));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		// Stops playback before the base class tears the activity down.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
