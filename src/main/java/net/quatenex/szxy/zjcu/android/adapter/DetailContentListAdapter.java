/*
 * Renders one day's ElecGrow entries as list rows whose layout depends on the entry's type: 1 for
 * photos, 2 for videos, 3 for text. Photo rows show one image directly or give several image URLs
 * to a PhotoGridviewAdapter grid. Video rows show a thumbnail and open VideoActivity with either a
 * cached local file or the remote URL. Text rows render the content through TextViewHtmlUtil.
 * Every row of a known type also shows the creation time through DateUtils.getTimeIgnoreSecond,
 * and taps start activities from the stored Context.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.VideoActivity;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ImagePagerActivity;
import net.quatenex.szxy.zjcu.android.entity.ElecGrow;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.LocalImageLoaderFace;
import net.quatenex.szxy.zjcu.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.zjcu.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;

public class DetailContentListAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<ElecGrow> elecGrowList;
	
	public DetailContentListAdapter(Context context,List<ElecGrow> elecGrowList){
		this.context = context;
		this.elecGrowList = elecGrowList;
	}

	@Override
	public int getCount() {
		return elecGrowList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ElecGrow elecGrow = elecGrowList.get(position);
		// Each known type inflates a new layout, so convertView is not reused; for any other type
		// no branch runs and convertView is returned unchanged.
		View view = convertView;
		switch(elecGrow.getType()){
			//照片
			case 1:
				view = LayoutInflater.from(this.context).inflate(R.layout.elec_list_item_photo, null);
				ImageView photoImage = (ImageView) view.findViewById(R.id.photoImageView);
				// Local image paths take priority over the content field; both are
				// comma-separated, so "a.jpg,b.jpg" gives two URLs and goes to the grid branch.
				final String[] photo_image_url = StringUtils.isEmpty(elecGrow.getLocalImageUrl())? elecGrow.getContent().split(",") : elecGrow.getLocalImageUrl().split(",");
				
				String[] gridViewAdapterImageUrl = photo_image_url == null ? new String[0] : photo_image_url;
				
				// Exactly one URL is shown in the single ImageView through the 100dp-limited
				// loader; any other count goes to the grid adapter.
				if (gridViewAdapterImageUrl.length == 1) {
					final String url = gridViewAdapterImageUrl[0];
					AnBitmapUtilsFace.displayLimit100dp(photoImage, url);
					photoImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							
							Intent intent = new Intent();
							intent.setClass(context, ImagePagerActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							// The image viewer receives a one-element URL array holding only this
							// image.
							intent.putExtra("image_urls", new String[] { url });
							intent.putExtra("image_index", 1);
							context.startActivity(intent);
						}
					});
				} else {
					// 添加gridView 展示
					MyGridView photoImageGridView = (MyGridView) view.findViewById(R.id.photoImageGridView);
					// The grid adapter receives the entry itself as well as the URL array.
					photoImageGridView.setAdapter(new PhotoGridviewAdapter(this.context, gridViewAdapterImageUrl,elecGrow));
				}
				TextView todayTimePhoto = (TextView) view.findViewById(R.id.todayTimePhoto);
				todayTimePhoto.setText(DateUtils.getTimeIgnoreSecond(elecGrow.getCreationTime()));
				break;
			//视频
			case 2:
				view = LayoutInflater.from(this.context).inflate(R.layout.elec_list_item_video, null);
				TextView todayTimeVideo = (TextView) view.findViewById(R.id.todayTimeVideo);
				todayTimeVideo.setText(DateUtils.getTimeIgnoreSecond(elecGrow.getCreationTime()));
				ImageView videoImage = (ImageView) view.findViewById(R.id.videoImage);
				// The first comma-separated local path is taken as the thumbnail; when it is
				// missing on disk, or no local path is set, the first part of the content field is
				// loaded instead.
				if (!StringUtils.isEmpty(elecGrow.getLocalImageUrl())) {
					String[] image_urls = elecGrow.getLocalImageUrl().split(",");
					File file = new File(image_urls[0]);
					//无缩略图文件，则认为是服务器的数据
					if (!file.exists()) {
						AnBitmapUtilsFace.displayLimit100dp(videoImage, elecGrow.getContent().split(",")[0]);
					} else {
						LocalImageLoaderFace.display80(videoImage, image_urls[0]);
					}
				} else {
					AnBitmapUtilsFace.displayLimit100dp(videoImage, elecGrow.getContent().split(",")[0]);
				}
				// 添加监听事件
				videoImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		
						// For videos the content holds at least two comma-separated parts: the
						// first is the thumbnail used above and the second is the video URL; fewer
						// parts throw ArrayIndexOutOfBoundsException here.
						String contents[] = elecGrow.getContent().split(",");
						String vedio_url = contents[1];
						// The text after the last dot, e.g. "mp4" for ".../clip.mp4", together
						// with the entry id, names the local cache file returned by
						// FileUtils.getVideoFileName.
						String vedio_file_type = StringUtils.substringAfterLast(vedio_url, ".");
						String videoFileName = FileUtils.getVideoFileName(elecGrow.getId(), vedio_file_type);
						File file = new File(videoFileName);
						Intent intent = new Intent();
						// A cached file is played from its local path; otherwise VideoActivity
						// gets the remote URL plus the cache path under "video.filePath".
						if (file.exists()) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("vedio.url", videoFileName);
							intent.setClass(context, VideoActivity.class);
							context.startActivity(intent);
						} else {
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("vedio.url", vedio_url);
							intent.putExtra("video.filePath", videoFileName);
							intent.setClass(context, VideoActivity.class);
							context.startActivity(intent);
						}
					}
				});
				break;
			//文字
			case 3:
				view = LayoutInflater.from(this.context).inflate(R.layout.elec_list_item_text, null);
				TextView todayTime = (TextView) view.findViewById(R.id.todayTimeWriter);
				TextView writerText = (TextView) view.findViewById(R.id.writerText);
				todayTime.setText(DateUtils.getTimeIgnoreSecond(elecGrow.getCreationTime()));
				
				// Text content goes through TextViewHtmlUtil.setTextByBqImg instead of a plain
				// setText.
				TextViewHtmlUtil.setTextByBqImg(context, writerText, elecGrow.getContent(), 30, 30);
				break;
		}
		return view;
	}

}
