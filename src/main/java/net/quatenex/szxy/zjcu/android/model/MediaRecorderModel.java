/*
 * Records microphone audio to an AMR file named by a fresh id and reports how the recording ended.
 * startRecord releases any earlier recorder, creates the file's folder and starts a new
 * MediaRecorder. stopRecord stops it, measures how long it ran, and either keeps or deletes the
 * file. Both methods are synchronized on the instance and share the recorder, the current id and
 * the start time, so a stop always refers to the latest start.
 */
package net.quatenex.szxy.zjcu.android.model;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;

import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

/**
 * 按住说话的录音：录成 Constants.VOICE_PATH + voiceId + ".amr"
 */
public class MediaRecorderModel {

	public interface OnRecordStartedListener {
		void onRecordStarted();
	}

	public interface OnRecordStopedListener {
		void onTooShort();

		void onRecordStoped(boolean isSaved, String voiceId);
	}

	private MediaRecorder mediaRecorder;

	private String voiceId;

	private long startTime;

	public synchronized void startRecord(OnRecordStartedListener listener) {
		// Drops any recorder still running so two never hold the microphone at once; its file
		// stays on disk.
		release();
		voiceId = UUIDUtils.createId();
		File file = getVoiceFile(voiceId);
		file.getParentFile().mkdirs();
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setMaxDuration(Constants.RECORD_MAX_TIME);
			mediaRecorder.setOutputFile(file.getPath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			LogUtils.error("录音启动失败", e);
			// On failure the partly set up recorder is released and no callback fires. The caller
			// learns of the failure only when a later stopRecord finds no recorder and reports
			// false with the new id.
			release();
			return;
		}
		if (listener != null) {
			listener.onRecordStarted();
		}
	}

	/**
	 * 停止录音：不足Constants.RECORD_MIN_TIME时删除文件并回调onTooShort，提示显示1秒后在主线程回调onRecordStoped(false, id)；否则回调onRecordStoped
	 */
	public synchronized void stopRecord(OnRecordStopedListener listener) {
		String id = voiceId;
		if (mediaRecorder == null) {
			if (listener != null) {
				listener.onRecordStoped(false, id);
			}
			return;
		}
		// Measured before stop is called. For example, if RECORD_MIN_TIME were 1000, a 600 ms
		// press would take the too-short branch.
		long duration = System.currentTimeMillis() - startTime;
		boolean saved = true;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop fails when no audio was captured.
			LogUtils.error("录音停止失败", e);
			saved = false;
		}
		// Runs on every path, even after a failed stop, so the recorder's resources are always
		// freed.
		release();
		if (listener == null) {
			return;
		}
		if (duration < Constants.RECORD_MIN_TIME) {
			getVoiceFile(id).delete();
			listener.onTooShort();
			// The delayed callback runs on the main thread after 1000 ms, outside this lock, so it
			// can arrive after a new startRecord has already begun.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onRecordStoped(false, id);
				}
			}, 1000);
		} else {
			// A failed stop means the recording was not saved, so its file is removed before
			// reporting.
			if (!saved) {
				getVoiceFile(id).delete();
			}
			listener.onRecordStoped(saved, id);
		}
	}

	private void release() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	private static File getVoiceFile(String voiceId) {
		return new File(Constants.VOICE_PATH + voiceId + ".amr");
	}
}
