/*
 * Records one video clip with the camera opened by Camera.open() and returns its file path and id
 * to the caller. The caller's recorderTime extra sets both the recorder's maximum duration and a
 * countdown that timeRun shows each second. A SurfaceHolder callback opens and configures the
 * camera when the surface appears and releases it when the surface goes. The record button toggles
 * between building and starting a MediaRecorder on that camera and stopping it. Recording ends on
 * a second tap or when the max-duration event fires, after which send returns RESULT_OK with the
 * file and cancel returns RESULT_CANCELED.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.common.Constants;

public class RecorderVideoActivity extends Activity {

	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private ImageButton luXiang_bt;
	private Camera myCamera;
	private MediaRecorder mRecorder;
	private File videoFolder, videFile;
	/**
	 * True between a successful start and either stop path; decides which branch the record button
	 * takes.
	 */
	private boolean recording;
	private TextView time_tv;
	/**
	 * Countdown value shown by timeRun; onCreate resets it to recorderTime + 1.
	 */
	private int time = 8;
	private Handler handler;
	private ImageView timeImageView;
	private TextView send;
	private TextView cancel;

	public static final String RECORDER_TIME = "recorderTime";
	public static final String FILE_PATH = "filePath";
	public static final String VIDEO_ID = "videoId";

	/**
	 * Replaced in surfaceCreated by the open camera's parameters and supported lists, which the
	 * recorder setup then indexes.
	 */
	Camera.Parameters parameters = null;
	List<Camera.Size> videoSize = new ArrayList<Camera.Size>();
	List<Camera.Size> previewSize = new ArrayList<Camera.Size>();
	List<Integer> previewFrameRates = new ArrayList<Integer>();

	/**
	 * Generated once per activity; it names the output file and is returned to the caller.
	 */
	String videoId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorder_video);

		String recorderTime = getIntent().getStringExtra(RECORDER_TIME);
		// The extra must hold an integer string, or parseInt throws here. The +1 offsets timeRun's
		// decrement-before-display: "10" stores 11, and the first tick shows 10.
		time = Integer.parseInt(recorderTime) + 1;

		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);
		luXiang_bt = (ImageButton) this.findViewById(R.id.beginAndPause);
		time_tv = (TextView) this.findViewById(R.id.time);
		send = (TextView) this.findViewById(R.id.send);
		timeImageView = (ImageView) this.findViewById(R.id.timeImageView);
		cancel = (TextView) this.findViewById(R.id.cancel);

		handler = new Handler();

		holder = surfaceView.getHolder();// 取得holder
		videoId = UUIDUtils.createId();

		// Folder creation and the record button's listener are set up only when external storage
		// is mounted; otherwise just a toast appears.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String file = Constants.VIDEO_PATH;
			videoFolder = new File(file);
			if (!videoFolder.exists()) {
				videoFolder.mkdirs();
			}
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			holder.setFixedSize(dm.widthPixels, dm.heightPixels);
			luXiang_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!recording) {
						try {
							// The camera leaves preview and is unlocked so MediaRecorder can take
							// it through setCamera; releaseFailedRecorder locks it again if setup
							// fails.
							myCamera.stopPreview();
							myCamera.unlock();
							mRecorder = new MediaRecorder();

							mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
								public void onInfo(MediaRecorder mr, int what, int extra) {
									// Fires when the setMaxDuration limit below is hit; tears down
									// the recorder, stops the countdown and offers send and cancel
									// for the finished file.
									if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
										if (mRecorder != null) {
											mRecorder.stop();
											mRecorder.reset();
											mRecorder.release();

											time_tv.setVisibility(View.GONE);
											timeImageView.setVisibility(View.GONE);
											time = Integer.parseInt(recorderTime) + 1;
											handler.removeCallbacks(timeRun);
											recording = false;
											mRecorder = null;

											cancel.setVisibility(View.VISIBLE);
											send.setVisibility(View.VISIBLE);
										}
									}
								}
							});

							// The file name is the activity's single videoId, so each take in this
							// activity writes the same path.
							videFile = new File(
									videoFolder.getAbsoluteFile() + File.separator + videoId + ".mp4");
							videFile.createNewFile();

							mRecorder.setCamera(myCamera);
							mRecorder.setPreviewDisplay(holder.getSurface());
							mRecorder.setOrientationHint(90);

							// MediaRecorder needs this order: sources, then output format, then
							// encoders and their settings, then output file, prepare and start.
							mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
							mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
							mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
							mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
							// The middle entry of each supported list is used: a list of 5 gives
							// index 5 / 2 = 2.
							if (previewFrameRates != null) {
								mRecorder.setVideoFrameRate(
										previewFrameRates.get(previewFrameRates.size() / 2));
							}
							mRecorder.setVideoEncodingBitRate(1000000);

							if (videoSize != null) {
								int width = videoSize.get(videoSize.size() / 2).width;
								int height = videoSize.get(videoSize.size() / 2).height;
								mRecorder.setVideoSize(width, height);
							} else {
								CamcorderProfile mProfile = CamcorderProfile
										.get(CamcorderProfile.QUALITY_HIGH);
								mRecorder.setVideoSize(mProfile.videoFrameWidth,
										mProfile.videoFrameHeight);
							}
							// Limit in milliseconds: "10" gives 10000 ms, after which the info
							// listener above runs.
							mRecorder.setMaxDuration(Integer.parseInt(recorderTime) * 1000);
							mRecorder.setOutputFile(videFile.getAbsolutePath());
							mRecorder.prepare();
							mRecorder.start();

							timeImageView.setVisibility(View.VISIBLE);
							time_tv.setVisibility(View.VISIBLE);
							// Posting at once runs the first tick now; timeRun then reschedules
							// itself every second until removeCallbacks.
							handler.post(timeRun);

							recording = true;

						} catch (IOException e) {
							// Setup failures, from file creation, prepare or any recorder call,
							// are rolled back through releaseFailedRecorder.
							e.printStackTrace();
							releaseFailedRecorder();
						} catch (RuntimeException e) {
							e.printStackTrace();
							releaseFailedRecorder();
						}
					} else {
						// Manual stop: the button is made unclickable so no second take starts,
						// the recorder is freed and the preview stops, leaving send and cancel as
						// the next actions.
						cancel.setVisibility(View.VISIBLE);
						luXiang_bt.setBackgroundResource(R.drawable.btn_xsp_stop);
						luXiang_bt.setClickable(false);
						mRecorder.stop();
						mRecorder.release();
						mRecorder = null;
						handler.removeCallbacks(timeRun);
						timeImageView.setVisibility(View.GONE);
						time_tv.setVisibility(View.GONE);
						time = 8;
						recording = false;
						send.setVisibility(View.VISIBLE);
						myCamera.stopPreview();
					}
				}
			});

		} else {
			Toast.makeText(this, "未找到sdCard!", Toast.LENGTH_LONG).show();
		}

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				RecorderVideoActivity.this.setResult(Activity.RESULT_OK, intent);
				// The path comes from videFile, which the record branch sets before the recorder
				// starts.
				intent.putExtra(FILE_PATH, videFile.getAbsolutePath());
				intent.putExtra(VIDEO_ID, videoId);
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				RecorderVideoActivity.this.setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});

		holder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				// Opening only when null keeps a repeated surfaceCreated from opening the camera
				// twice; surfaceDestroyed clears the field.
				if (myCamera == null) {
					myCamera = Camera.open();
					parameters = myCamera.getParameters();
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					videoSize = parameters.getSupportedVideoSizes();
					previewFrameRates = parameters.getSupportedPreviewFrameRates();
					previewSize = parameters.getSupportedPreviewSizes();

					if (previewSize != null) {
						// Middle preview size, using the same index rule as the recorder settings.
						parameters.setPreviewSize(previewSize.get(previewSize.size() / 2).width,
								previewSize.get(previewSize.size() / 2).height);
					}

					// Rotates the preview by 90 degrees, matching the orientation hint given to
					// the recorder.
					myCamera.setDisplayOrientation(90);// 90度后置摄像头
					myCamera.setParameters(parameters);
					try {
						myCamera.setPreviewDisplay(holder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				// Preview starts on every surface change, after surfaceCreated has attached the
				// holder.
				myCamera.startPreview();
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				if (myCamera != null) {
					myCamera.stopPreview();
					myCamera.release();
					myCamera = null;
				}
			}
		});

	}

	private Runnable timeRun = new Runnable() {
		public void run() {
			// Decrements before showing, so each tick shows one less than the stored value.
			time--;
			time_tv.setText(time + "秒");
			handler.postDelayed(timeRun, 1000);
		}
	};

	/**
	 * Undoes a partial start: resets and frees the recorder, then relocks the camera released by
	 * unlock() and restarts its preview so recording can be tried again.
	 */
	private void releaseFailedRecorder() {
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		if (myCamera != null) {
			myCamera.lock();
			myCamera.startPreview();
		}
	}

	@Override
	protected void onDestroy() {
		// Countdown callbacks go first so timeRun cannot update views after destruction; the
		// recorder is freed before the camera it was using.
		handler.removeCallbacks(timeRun);
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}

		if (myCamera != null) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}

		super.onDestroy();
	}
}
