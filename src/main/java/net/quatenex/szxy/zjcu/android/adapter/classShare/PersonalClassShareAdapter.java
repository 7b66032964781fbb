/*
 * Backs the personal class-circle list: row 0 is a header with one person's avatar and name, and
 * each later row is one day of that person's shares. The header shows the author of the passed
 * ClassShare when one is given, and the logged-in user otherwise. Each day row holds a nested
 * MyListView, which gets a fresh DayMsgListAdapter on every bind. The day list can be swapped
 * through notifyDataSetChanged(List), which replaces the reference before refreshing.
 */
package net.quatenex.szxy.zjcu.android.adapter.classShare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.zjcu.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.view.MyListView;

/**
 * 我的-班级圈页面的ListView的adapter。
 * 
 * 
 */
public class PersonalClassShareAdapter extends BaseAdapter {

	private List<MyDayClassShare> allPersonalClassShareList;
	
	private final Activity context;
	private final LoginedUser loginedUser;
	private final ClassShare share;

	public PersonalClassShareAdapter(Activity context, LoginedUser loginedUser,
			List<MyDayClassShare> allPersonalClassShareList,
			ClassShare share) {
		this.context = context;
		this.loginedUser = loginedUser;
		this.share=share;
		this.allPersonalClassShareList=allPersonalClassShareList;
	}

	@Override
	public int getCount() {
		// One extra row is counted for the header: with 2 days the count is 3, and positions 1 and
		// 2 map to list indexes 0 and 1.
		return allPersonalClassShareList.size() + 1;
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
		// getViewTypeCount reports two types, so the ListView only hands back a recycled view of
		// the same layout, and getViewMayCache can return it as it is.
		if (this.getItemViewType(position) == 0) {
			View view = getViewMayCache(convertView,
					R.layout.class_circle_top);

			ImageView profilePhoto = (ImageView) view
					.findViewById(R.id.profilePhoto);

			TextView usernameTextView = (TextView) view
					.findViewById(R.id.usernameTextView);

			// 不需要显示新消息条数
			TextView newsNumText = (TextView) view
					.findViewById(R.id.newsNumText);
			// Hidden with GONE so that the header leaves no room for a message count.
			newsNumText.setVisibility(View.GONE);
			
			// A non-null share takes priority over loginedUser for both the avatar and the
			// displayed name.
			if (share != null) {
				setHeadIcon(share.getHeadIconUrl(), profilePhoto);
				
			} else {
				setHeadIcon(loginedUser.getHeadIcon(), profilePhoto);
			}

			usernameTextView.setText(share == null ? loginedUser.getName() : share.getRealName());


			return view;
		} else {
			View itemView = getViewMayCache(convertView,
					R.layout.my_day_classmsg_list);

			TextView timeText = (TextView) itemView
					.findViewById(R.id.timeText);
			
			TextView regionText = (TextView) itemView
					.findViewById(R.id.regionText);
			
			MyListView dayMsgList = (MyListView) itemView
					.findViewById(R.id.dayMsgList);
			
			// Offset by one because position 0 is the header.
			MyDayClassShare lastDaysList = allPersonalClassShareList.get(position - 1);
			
			timeText.setText(lastDaysList.getDateStr());
			
			// A new adapter is built on each bind, so the nested list always shows the day object
			// that was just read.
			dayMsgList.setAdapter(new DayMsgListAdapter(context, lastDaysList.getClassShareList()));

			return itemView;
		}
	}

	/**
	 * 设置动态的头像
	 * 
	 * @param headIconUrl
	 * @param profilePhoto
	 */
	private void setHeadIcon(String headIconUrl, ImageView profilePhoto) {
		// An empty URL shows the img_photo drawable directly and skips any load.
		if (Validators.isEmpty(headIconUrl)) {
			profilePhoto.setImageResource(R.drawable.img_photo);
		} else {

			if (headIconUrl.endsWith("_60.jpg")) {
				headIconUrl = headIconUrl.replace("_60.jpg", "_160.jpg");
			}

			profilePhoto.setTag(1000);
			final String realIcon = headIconUrl;

			// The same decoded bitmap is passed as both of the bitmap arguments of displayRound.
			final Bitmap bmp = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.img_photo);

			// The cache entry for the URL is cleared first, and the rounded image is displayed
			// only from the completion callback, so the avatar is fetched after the clear
			// finishes; the status value is ignored.
			AnBitmapUtilsFace.clearCache(headIconUrl, new AfterClearCacheListener() {
				public void afterClearCache(int status) {
					AnBitmapUtilsFace.displayRound(profilePhoto, realIcon, bmp, bmp, true);
				}
			});
		}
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

		return LayoutInflater.from(context).inflate(resource, null);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}

		return 1;
	}
	
	public void notifyDataSetChanged(List<MyDayClassShare> allPersonalClassShareList) {
		// Replaces the list reference before the refresh so that getCount and getView read the new
		// days.
		this.allPersonalClassShareList=allPersonalClassShareList;
		super.notifyDataSetChanged();
	}
	
	
	
}
