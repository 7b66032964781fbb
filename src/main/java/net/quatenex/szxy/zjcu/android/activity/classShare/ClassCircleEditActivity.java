/*
 * Lets the user compose a class-circle share from text, picked or photographed images and one
 * recorded voice clip, then sends it through AddClassShareTask and opens FrameMainActivity with a
 * locally built ClassShare. initWidgets wires every listener: the photo dialog's picks return
 * through onActivityResult into selectedImageUrlList, the voice dialog sets voiceFileId, and the
 * send button reads both along with the text. One MediaPlayer serves playback, clip-length lookups
 * and the delete button, while isPlaying and lastPlayVoiceImage track the playback icon animation.
 * The camera Uri survives activity recreation through onSaveInstanceState and savedCameraUri.
 */
package net.quatenex.szxy.zjcu.android.activity.classShare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumUtils;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.classShare.album.TempAlbumResource;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.adapter.classShare.AlbumAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.AddClassShareTask;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.zjcu.android.dialog.VoiceDialog;
import net.quatenex.szxy.zjcu.android.entity.ImageItem;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.zjcu.android.enums.ShareTypeEnum;
import net.quatenex.szxy.zjcu.android.model.MediaRecorderModel;
import net.quatenex.szxy.zjcu.android.util.DisplayUtils;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.ImageCacheUtils;
import net.quatenex.szxy.zjcu.android.util.ImageContextUtils;
import net.quatenex.szxy.zjcu.android.util.ImageUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.MediaPlayerUtils;
import net.quatenex.szxy.zjcu.android.util.StringUtil;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * 单一的一条说说的表达
 */
public class ClassCircleEditActivity extends BaseActivity{

	@InjectView(R.id.title)
	private TextView title;
	//发表
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.albumDisplayView)
	private GridView albumDisplayView;
	
	//录音Layout
	@InjectView(R.id.addVoiceLayout)
	private RelativeLayout addVoiceLayout;
	//添加语音
	@InjectView(R.id.addVoiceText)
	private TextView addVoiceText;
	//播放
	@InjectView(R.id.palyImg)
	private ImageView palyImg;
	//已存在的语音
	@InjectView(R.id.r1)
	private RelativeLayout existVoiceLayout;
	//删除
	@InjectView(R.id.deletebtn)
	private ImageView deleteBtn;
	//右箭头
	@InjectView(R.id.rightArrow)
	private ImageView rightArrow;
	//录音时长
	@InjectView(R.id.voiceTimeText)
	private TextView voiceTimeText;
	//分享内容
	@InjectView(R.id.shareContentText)
	private EditText shareContentText;
	
	/**
	 * Request codes passed to the album and camera launchers; onActivityResult branches on them to
	 * tell album picks from camera shots.
	 */
	private static final int LOAD_IMAGE_FROM_ALBUM = 1,LOAD_IMAGE_FROM_CAMERA = 3;
	private final Handler handler = new Handler();
	/**
	 * Paths of the originally chosen images, handed to AlbumAdapter at construction, so an append
	 * followed by notifyDataSetChanged refreshes the grid; the send handler compresses each entry
	 * into a new file.
	 */
	List<String> selectedImageUrlList = new ArrayList<String>();
	private AlbumAdapter albumAdapter;
	/**
	 * Set from the voice dialog's stop callback and cleared to an empty string by the delete
	 * button; the send handler treats an empty id as no voice.
	 */
	private String voiceFileId;
	/**
	 * 是否正在播放
	 */
	private boolean isPlaying;
	/**
	 * 上一个播放的图片
	 */
	private ImageView lastPlayVoiceImage;
	
	/**
	 * Single player reused for playback and for measuring clip length; onDestroy releases it and
	 * nulls the field.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Holds the camera output Uri from the take-photo button; onActivityResult reads it and
	 * onSaveInstanceState persists its value.
	 */
	private Result<Uri> result;
	private Uri savedCameraUri;
	/**
	 * Generated once in initWidgets, so the id passed to the task and the id stored on the local
	 * ClassShare are the same value.
	 */
	private String shareId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation result starts out null, so the Uri saved under cameraUri is restored
		// here for onActivityResult to fall back on.
		if(savedInstanceState != null){
			savedCameraUri = savedInstanceState.getParcelable("cameraUri");
		}
		
		setContentView(R.layout.class_circle_edit);
		initWidgets();
	}

	private void initWidgets() {
		title.setText("分享这一刻");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_title_send);
		rightBtn.setText("发送");
		//生成一个UUID
		shareId = UUIDUtils.createId();
		returnBtn.setVisibility(View.VISIBLE);
		//内容滚动
		shareContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClassCircleEditActivity.this.finish();
				// Called right after finish so the slide animation applies to this exit.
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		//获取上个界面传值过来的文字
		String words = this.getIntent().getStringExtra("words");
		// Prefills text passed by the caller and puts the cursor after it, e.g. a 5-character
		// string gives selection 5.
		if(!Validators.isEmpty(words)){
			shareContentText.setText(words);
			//光标默认在内容末
			shareContentText.setSelection(words.length());
		}
		
		final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this);
		selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requests at most 6 minus the images already chosen, so with 2 selected the
				// picker allows 4 more; the picks arrive in onActivityResult under
				// LOAD_IMAGE_FROM_ALBUM.
				AlbumUtils.gotoAlbumForMulti(ClassCircleEditActivity.this,
						6 - selectedImageUrlList.size(),
						LOAD_IMAGE_FROM_ALBUM);
				selectPhotoDialog.dismiss();
			}
		});
		selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The returned Result carries the Uri the camera writes to; onActivityResult reads
				// it back under LOAD_IMAGE_FROM_CAMERA.
				result = ImageContextUtils.getImageFromCamera(ClassCircleEditActivity.this, LOAD_IMAGE_FROM_CAMERA);
				selectPhotoDialog.dismiss();
			}
		});
		
		albumAdapter = new AlbumAdapter(this, albumDisplayView, selectPhotoDialog, selectedImageUrlList,
				DisplayUtils.getDisplayMetrics(this).widthPixels);
		albumDisplayView.setAdapter(albumAdapter);
		
		//录音监听
		addVoiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops a playing clip and restores its icon before recording, so the shared
				// player is idle when the new clip's length is measured.
				if(mediaPlayer.isPlaying()){
					stopVoicePlaying(palyImg);
				}
				
				final VoiceDialog voiceDialog = new VoiceDialog(ClassCircleEditActivity.this, R.style.dialog);
				voiceDialog.setOnRecordStopedListener(new MediaRecorderModel.OnRecordStopedListener() {
					
					@Override
					public void onTooShort() {
						voiceDialog.dismiss();
					}
					
					@Override
					public void onRecordStoped(boolean isRecoded, String voiceUrl) {
						voiceDialog.dismiss();
						// On a successful recording the add prompt is swapped for the
						// existing-clip row with its delete button, and the length is shown with a
						// trailing quote mark, e.g. 12".
						if(isRecoded){
							addVoiceText.setVisibility(View.GONE);
							existVoiceLayout.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.GONE);
							deleteBtn.setVisibility(View.VISIBLE);
							voiceFileId = voiceUrl;
							FileUtils.saveVoice(voiceFileId, FileUtils.getVoiceBytes(voiceFileId));//保存新录的语音
							voiceTimeText.setVisibility(View.VISIBLE);
							int lenght = MediaPlayerUtils.getVoiceLenght(mediaPlayer, voiceFileId);
							voiceTimeText.setText(lenght + "\"");
						}
					}
				});
				voiceDialog.show();
			}
		});
		
		//播放语音监听
		existVoiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If a clip is playing it is stopped here, but isPlaying stays true, so playVoice
				// then takes its stop branch; a tap on a playing clip therefore stops it, and a
				// tap on an idle clip starts it.
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				palyImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
				playVoice(voiceFileId, palyImg);
			}
		});
		
		//删除
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the stored recording, clears the id so send sees no voice, and restores
				// the add prompt; playback is stopped only when the isPlaying flag is set.
				FileUtils.deleteVoice(voiceFileId);//删除所指的文件
				voiceFileId = "";
				addVoiceText.setVisibility(View.VISIBLE);
				existVoiceLayout.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				
				//如果正在播放，则停止播放
				if(isPlaying){
					isPlaying = false;
					AnimationDrawable animationDrawable = (AnimationDrawable) palyImg.getBackground();
					animationDrawable.stop();
					
					mediaPlayer.stop();
					mediaPlayer.reset();
					
					palyImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
				}
			}
		});
		
		//发送
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ClassShare localShare = new ClassShare();
				// Disabled at once to block double sends; each early return below re-enables it,
				// as do the fail callback and the delayed success step.
				rightBtn.setEnabled(false);
				int length = 0;
				
				String words = shareContentText.getText().toString();
				String sounds = voiceFileId;
				int share_type = ShareTypeEnum.SHARE.getValue();
				//获取添加的图片列表
				final List<String> images = new ArrayList<String>();
				// Each selected image is recompressed into a new uniquely named .jpg under
				// Constants.IMAGE_PATH; only these copies are sent, while the originals stay in
				// the list.
				for(String _url : selectedImageUrlList){
					String destImgUrl = Constants.IMAGE_PATH + UUIDUtils.createId() + ".jpg";
					ImageUtils.dropImageQuality(ClassCircleEditActivity.this, _url, destImgUrl);
					images.add(destImgUrl);
				}
				
				// With exactly one image, only its bounds are decoded, which logs width and height
				// without loading pixels.
				if(images.size() == 1 && !Validators.isEmpty(images)){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(images.get(0),options);
					Log.d("picsTip",options.outWidth+","+options.outHeight);
				}
				
				// The clip length is measured here because the checks below cap it at 60.
				if(!Validators.isEmpty(voiceFileId)){
					length = MediaPlayerUtils.getVoiceLenght(mediaPlayer, voiceFileId);
				}
				
				// Appends a comma after every path, e.g. a.jpg and b.jpg become "a.jpg,b.jpg,";
				// with no images the string is empty.
				StringBuffer pic = new StringBuffer();
				for(int i = 0;i<images.size();i++){
					pic.append(images.get(i) +",");
				}
				
				// Checks run in order: real text length over 1000, then voice length over 60, then
				// text, pictures and sound all empty; each failure shows a toast, re-enables send
				// and returns before the task is built.
				if(StringUtil.getRealLength(words.trim()) > 1000){
          			ToastUtils.displayTextLong(ClassCircleEditActivity.this, "亲，文字不能超过500字哦");
          			rightBtn.setEnabled(true);
					return;
				}else if(length > 60){
          			ToastUtils.displayTextLong(ClassCircleEditActivity.this, "亲，语音长度不能超过1分钟，请点击删除后重新输入哦");
          			rightBtn.setEnabled(true);
					return;
				} if(Validators.isEmpty(words) && Validators.isEmpty(pic.toString()) && Validators.isEmpty(sounds)){
					ToastUtils.displayTextLong(ClassCircleEditActivity.this, "亲，写点啥呗~");
					rightBtn.setEnabled(true);
          			return ;
				}
				
				localShare.setClassId("11111111111111111111111111111111");
				localShare.setUserId(loginedUser.getUserId());
				localShare.setTopId("00000000000000000000000000000000"); //直接写死
				localShare.setCreationTime(new Date().getTime());
				
				// Empty pics, sounds and words are left unset on the local copy rather than stored
				// as empty strings.
				if(!Validators.isEmpty(pic.toString())) localShare.setPics(pic.toString());
				if(!Validators.isEmpty(sounds)) localShare.setSounds(sounds);
				localShare.setId(shareId);
				if(!Validators.isEmpty(words)) localShare.setWords(words);
				localShare.setTimeLength(length);
				localShare.setShareType(share_type);
				//添加到班级内，设置一下发表人
				localShare.setLoginedUserId(loginedUser.getUserId());
				localShare.setRealName(loginedUser.getName());
				localShare.setHeadIconUrl(loginedUser.getHeadIcon());
				//设置本地为true,说明是本地的
				localShare.setIslocal("true");
				
				AddClassShareTask addClassShareTask = new AddClassShareTask(ClassCircleEditActivity.this);
				addClassShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

                    @Override
                    public void successCallback(Result<Object> result) {
                    	ToastUtils.displayTextShort(ClassCircleEditActivity.this, result.getMessage());
                    	ImageCacheUtils.mAlbumList.clear();
                    	images.clear();
                    	shareContentText.setText("");
                    	handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								rightBtn.setEnabled(true);
								Intent intent = new Intent();
								intent.putExtra("fromWhere", "from_edit");
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("localShare", localShare);
								intent.putExtras(mBundle);

								intent.setClass(ClassCircleEditActivity.this, FrameMainActivity.class);
								startActivity(intent);
							}
						}, 800);
					}
				});
				
				addClassShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {
					
					@Override
					public void failCallback(Result<Object> result) {
						rightBtn.setEnabled(true);
						ToastUtils.displayTextLong(ClassCircleEditActivity.this, result.getMessage());
					}
				});
				
				String userId = "00000000000000000000000000000000";
				// Arguments are passed positionally in this order: words, share type, sound id,
				// joined pics, length, user id, share id.
				addClassShareTask.execute(words,share_type ,sounds,pic.toString(),length,userId,shareId);
			}
		});
	}

	/**
	 * Does nothing unless the player is playing; otherwise it stops the icon animation, resets the
	 * player for reuse and puts back the static icon. The view's background must then be an
	 * AnimationDrawable, as playVoice sets it.
	 */
	public void stopVoicePlaying(ImageView playImageView) {
		if(mediaPlayer.isPlaying()){
			AnimationDrawable animationDrawable = (AnimationDrawable) playImageView.getBackground();
			animationDrawable.stop();
			mediaPlayer.stop();
			mediaPlayer.reset();
			isPlaying = false;
			playImageView.setBackgroundResource(R.drawable.chatfrom_voice_playing);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera Uri only when one was produced, so a recreated instance can still find
		// the photo in onActivityResult.
		if(result != null && result.getValue() != null){
			outState.putParcelable("cameraUri", result.getValue());
		}
	}

	/**
	 * Toggles playback: with isPlaying set it stops and restores the icon; otherwise it loads
	 * VOICE_PATH plus the id plus ".amr", prepares asynchronously and starts the animation, with
	 * actual playback starting in onPrepared.
	 */
	private void playVoice(String voiceUrl, final ImageView playImageView) {
		// Setting the animated background first gives the cast below an AnimationDrawable to start
		// or stop in either branch.
		playImageView.setBackgroundResource(R.anim.chatfrom_voice_playing);
		final AnimationDrawable animationDrawable = (AnimationDrawable) playImageView.getBackground();
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.reset();
			if(lastPlayVoiceImage != null){
				animationDrawable.stop();
				lastPlayVoiceImage.setBackgroundResource(R.drawable.chatfrom_voice_playing);
			}
		}
		if(isPlaying) {//如果正在播放
			isPlaying = false;
			mediaPlayer.stop();
			mediaPlayer.reset();
			if(lastPlayVoiceImage != null){
				animationDrawable.stop();
				playImageView.setBackgroundResource(R.drawable.chatfrom_voice_playing);
			}
		}else{
			try {
				// Reset puts the player back in the idle state, where setDataSource is allowed
				// even after an earlier clip finished.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(Constants.VOICE_PATH + voiceUrl + ".amr");
				// prepareAsync returns at once; start happens later in the prepared listener.
				mediaPlayer.prepareAsync();
				
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
					}
				});
				playImageView.setBackgroundResource(R.anim.chatfrom_voice_playing);
				animationDrawable.start();
				isPlaying = true;
				lastPlayVoiceImage = playImageView;
				
				// When the clip ends the player is reset for the next one, and the flag, last
				// image and icon return to idle.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.reset();
						animationDrawable.stop();
						isPlaying = false;
						lastPlayVoiceImage = null;
						playImageView.setBackgroundResource(R.drawable.chatfrom_voice_playing);
					}
				});
			} catch (Exception e) {
				// A failure in setting the source or preparing only clears the flag and logs the
				// exception.
				isPlaying = false;
				LogUtils.error("", e);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for both request codes.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Relies on `result` set by the take-photo listener before the camera was opened, or on
		// the Uri kept across recreation.
		if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
			// Uses result while this instance is alive, else the Uri restored in onCreate; the
			// path goes both into TempAlbumResource.mSelectedAlbumList and into the grid list.
			Uri cameraUri = result != null ? result.getValue() : savedCameraUri;
			String uri = cameraUri.getPath();
			ImageItem imageItem = new ImageItem();
			imageItem.imagePath = uri;
			TempAlbumResource.mSelectedAlbumList.add(imageItem);
			selectedImageUrlList.add(uri);
			albumAdapter.notifyDataSetChanged();
		}
		/* 从相册选择，这里实际是多选 */
		else if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
			// The picker's selected items are taken from AlbumConfig, and each image path is
			// appended to the grid list.
			List<com.obnetec.bigappleui.album.entity.ImageItem> images = AlbumConfig
					.getSelListAndClear();
			for (com.obnetec.bigappleui.album.entity.ImageItem item : images) {
				selectedImageUrlList.add(item.imagePath);
			}
			albumAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		 // The selection list is static and outlives this activity, so it is emptied here.
		 TempAlbumResource.mSelectedAlbumList.clear();
		 
		if(mediaPlayer != null){
			// Playback is stopped before release, and the field is nulled afterwards.
			if(isPlaying){
				isPlaying = false;
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
