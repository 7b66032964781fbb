/*
 * Fills a list of new praise and comment notices on class shares, one row per ClassShareNewNums
 * entry. Each row shows the sender's name, avatar and time, then either a praise icon or the
 * comment text, and on the right a preview of the share piece chosen by its type: text, a picture,
 * or a fixed voice label. The shareId of each entry looks up the full ShareContentDto in the map
 * passed in, and tapping a row hands that DTO to ClassMsgDetailActivity. The list and the map are
 * both held as given, so callers must keep them in step.
 */
package net.quatenex.szxy.zjcu.android.adapter.classShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShareNewNums;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.zjcu.android.enums.SharePieceEnum;
import net.quatenex.szxy.zjcu.android.enums.ShareTypeEnum;
import net.quatenex.szxy.zjcu.android.util.BitmapUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.TextViewHtmlUtil;

/**
 * 显示新的班级消息的适配器。
 * 
 * 
 */
public class NewClassMsgListAdapter extends BaseAdapter {

	/**
	 * Held as an Activity rather than a Context because the click handler calls startActivity and
	 * overridePendingTransition on it.
	 */
	private final Activity context;

	private final List<ClassShareNewNums> classShareNewNums;
	
	/**
	 * Keyed by shareId and read only in getView to find the DTO that a row opens.
	 */
	private final Map<String,ShareContentDto> shareId2ShareMap;

	public NewClassMsgListAdapter(Context context,
			List<ClassShareNewNums> classShareNewNums,
			Map<String, ShareContentDto> shareId2ShareMap) {
		// The cast requires the caller to pass an Activity; any other Context throws
		// ClassCastException here.
		this.context = (Activity) context;
		this.classShareNewNums = classShareNewNums;
		this.shareId2ShareMap = shareId2ShareMap;
	}

	@Override
	public int getCount() {
		return classShareNewNums.size();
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
		// Reuses the recycled row when the list supplies one, so every visibility, text and image
		// below must be set on each call, not only when the row is first inflated.
		View itemView = getViewMayCache(convertView,
				R.layout.new_classmsg_list_item);

		ImageView leftImageView = (ImageView) itemView
				.findViewById(R.id.leftImageView);
		TextView nameText = (TextView) itemView.findViewById(R.id.nameText);
		TextView contentText = (TextView) itemView
				.findViewById(R.id.contentText);
		ImageView praiseImageView = (ImageView) itemView
				.findViewById(R.id.praiseImageView);
		TextView beforeTimeText = (TextView) itemView
				.findViewById(R.id.beforeTimeText);
		ImageView rightImageView = (ImageView) itemView
				.findViewById(R.id.rightImageView);
		TextView rightContetText = (TextView) itemView
				.findViewById(R.id.rightContetText);

		ClassShareNewNums nums = classShareNewNums.get(position);
		nameText.setText(nums.getUserName());

		// 赞
		if (ShareTypeEnum.PARISE.getValue() == nums.getShareType()) {
			// Praise entries hide the comment text with INVISIBLE rather than GONE, so the row
			// keeps its layout space and only the praise icon shows.
			contentText.setVisibility(View.INVISIBLE);
			praiseImageView.setVisibility(View.VISIBLE);
		} else {// 评论
			// Any shareType other than praise is shown as a comment, with its text passed through
			// TextViewHtmlUtil so that emoticon codes render as images.
			contentText.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextByBqImg(context, contentText,
					nums.getCommentContent(), 30, 30);

			praiseImageView.setVisibility(View.INVISIBLE);
		}

		beforeTimeText.setText(DateUtils.getClassShareTime(nums
				.getCreationTime()));

		String headIconUrl = nums.getHeadIconUrl();
		// With no avatar URL, the default img_photo01 drawable is set directly and nothing is
		// loaded.
		if (Validators.isEmpty(headIconUrl)) {
			leftImageView.setImageResource(R.drawable.img_photo01);
		} else {

			// A URL ending in _60.jpg has that suffix swapped, so a/b_60.jpg becomes a/b_160.jpg;
			// other URLs load unchanged.
			if (headIconUrl.endsWith("_60.jpg")) {
				headIconUrl = headIconUrl.replace("_60.jpg", "_160.jpg");
			}

			BitmapUtils.loadImg4Url(context, leftImageView, headIconUrl,
					R.drawable.img_photo01);
		}

		// 按内容类型显示右侧内容
		if (SharePieceEnum.WORD.getValue() == nums.getSharePieceType()) {
			// Word pieces show their text on the right, while the image view is hidden but keeps
			// its space.
			rightImageView.setVisibility(View.INVISIBLE);

			rightContetText.setVisibility(View.VISIBLE);
			rightContetText.setText(nums.getSharePiece());
		} else if (SharePieceEnum.PIC.getValue() == nums.getSharePieceType()) {
			// Picture pieces treat sharePiece as an image URL and fall back to the img_photo00
			// drawable when it is empty.
			rightImageView.setVisibility(View.VISIBLE);
			rightContetText.setVisibility(View.INVISIBLE);
			String sharePiece = nums.getSharePiece();// 图片url
			
			if (Validators.isEmpty(sharePiece)) {
				rightImageView.setImageResource(R.drawable.img_photo00);
			} else {
				BitmapUtils.loadImg4Url(context, rightImageView, sharePiece,
						R.drawable.img_photo00);
			}

		} else if (SharePieceEnum.VOICE.getValue() == nums.getSharePieceType()) {// 语音显示为文字[语音]
			rightImageView.setVisibility(View.INVISIBLE);

			rightContetText.setVisibility(View.VISIBLE);
			rightContetText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

			// Voice pieces show a fixed label instead of any playable content.
			rightContetText.setText("[语音]");
		}

		// Each bind calls setOnClickListener, which replaces the listener from an earlier binding,
		// so a recycled row opens the share it currently shows.
		final String clickShareId = nums.getShareId();
		final ShareContentDto clickShare = shareId2ShareMap.get(clickShareId);
		
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

				Bundle bundle = new Bundle();
				// The detail screen receives the DTO under the key clickShare and the origin
				// marker from_new_nums.
				bundle.putSerializable("clickShare", clickShare);
				
				intent.putExtra("fromWhere", "from_new_nums");
				
				intent.putExtras(bundle);

				intent.setClass(context, ClassMsgDetailActivity.class);
				context.startActivity(intent);
				// Slides the detail screen in from the right; this call has to follow
				// startActivity directly to apply to that transition.
				context.overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);

			}
		});

		return itemView;
	}

	/**
	 * 获取View
	 * 
	 * @param convertView
	 * @param resource
	 * @return
	 */
	private View getViewMayCache(View convertView, int resource) {
		if (convertView != null) {
			return convertView;
		}

		// Inflates without a parent view, so the inflater does not apply the root layout
		// parameters from the XML.
		return LayoutInflater.from(context).inflate(resource, null);
	}
}
