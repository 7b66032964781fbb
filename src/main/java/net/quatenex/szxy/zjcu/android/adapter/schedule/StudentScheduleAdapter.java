/*
 * Lists a student's sign-in records day by day. Each row shows the date, then either a single
 * unsigned placeholder or one tappable entry per sign-in time. Tapping an entry joins the day's
 * date and the entry's time into one timestamp and passes it to an external video player app,
 * together with the logged-in user's school and account details. If that app is not installed, an
 * UpdateManager downloads and installs it instead. notifyDataSetChanged(list) swaps in new data
 * before redrawing.
 */
package net.quatenex.szxy.zjcu.android.adapter.schedule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.common.ApkConstants;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ScheduleRecordDetail;
import net.quatenex.szxy.zjcu.android.model.StartActivityModel;
import net.quatenex.szxy.zjcu.android.util.UpdateManager;

public class StudentScheduleAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<DayScheduleRecord> dayScheduleRecordList;
	/**
	 * Supplies the school id and account details sent to the player, so it must be non-null before
	 * any entry is tapped.
	 */
	private LoginedUser loginedUser;

	public StudentScheduleAdapter(Context context,
			ArrayList<DayScheduleRecord> dayScheduleRecordList,
			LoginedUser loginedUser) {
		this.context = context;
		this.dayScheduleRecordList = dayScheduleRecordList;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		return dayScheduleRecordList.size();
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
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_student_schedule, null);
		ImageView imgLine = (ImageView) view.findViewById(R.id.img_line);
		TextView dateTime = (TextView) view.findViewById(R.id.date_time);
		LinearLayout recordeLayout = (LinearLayout) view
				.findViewById(R.id.recorde_layout);
		// img_line is hidden only at position 0 and shown on every later row.
		if (position == 0) {
			imgLine.setVisibility(View.GONE);
		} else {
			imgLine.setVisibility(View.VISIBLE);
		}
		final DayScheduleRecord dayScheduleRecord = dayScheduleRecordList
				.get(position);
		dateTime.setText(dayScheduleRecord.getRecordDateStr());

		final ArrayList<ScheduleRecordDetail> scheduleRecordDetailList = dayScheduleRecord
				.getScheduleRecordDetailList();
		// 该学生是否并没有签到
		if (Validators.isEmpty(scheduleRecordDetailList)) {
			LinearLayout unsignLayout = (LinearLayout) LayoutInflater
					.from(context).inflate(R.layout.item_schedule_time_unsign,
							null);
			RelativeLayout relativeLayout = (RelativeLayout) unsignLayout
					.findViewById(R.id.unsign_layout);
			// On the last row the placeholder gets the alternate background, so the timeline's end
			// is marked even when that day has no sign-ins.
			if (position == dayScheduleRecordList.size() - 1) {
				relativeLayout
						.setBackgroundResource(R.drawable.icon_spdd_nodd02);
			} else {
				relativeLayout
						.setBackgroundResource(R.drawable.icon_spdd_nodd01);
			}
			recordeLayout.addView(unsignLayout);
		} else {
			for (int i = 0; i < scheduleRecordDetailList.size(); i++) {
				LinearLayout signLayout = (LinearLayout) LayoutInflater.from(
						context).inflate(R.layout.item_schedule_time_sign,
						null);
				TextView recordTime = (TextView) signLayout
						.findViewById(R.id.record_time);
				RelativeLayout swipeLayout = (RelativeLayout) signLayout
						.findViewById(R.id.sign_layout);
				// Declared final so that each click listener keeps its own entry and reads this
				// entry's time.
				final ScheduleRecordDetail scheduleRecordDetail = scheduleRecordDetailList
						.get(i);
				recordTime.setText(scheduleRecordDetail.getRecordTimeStr());
				// j is the 1-based index, so j == size picks out the final entry. Combined with
				// the last-row check, only the very last entry of the whole list gets the
				// alternate background. For three days with two entries each, only day three's
				// second entry gets it.
				int j = i + 1;
				if (position == dayScheduleRecordList.size() - 1
						&& j == scheduleRecordDetailList.size()) {
					swipeLayout
							.setBackgroundResource(R.drawable.icon_spdd_replay02);
				} else {
					swipeLayout
							.setBackgroundResource(R.drawable.icon_spdd_replay01);
				}
				// 为签到点击事件添加监听器
				signLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the timestamp as the date string, a space, the time string, then
						// a fixed ":000" suffix; a date D and time T give "D T:000".
						gotoVideoPlayer(dayScheduleRecord.getRecordDateStr()
								+ " "
								+ scheduleRecordDetail.getRecordTimeStr()
								+ ":000");
					}
				});
				recordeLayout.addView(signLayout);
			}
		}
		return view;
	}

	/**
	 * 更新数据源，并刷新UI
	 * 
	 * @param dayScheduleRecordList
	 */
	public void notifyDataSetChanged(
			ArrayList<DayScheduleRecord> dayScheduleRecordList) {
		// Replaces the reference rather than copying the list, then calls the base
		// notifyDataSetChanged so the list recounts and redraws from the new data.
		this.dayScheduleRecordList = dayScheduleRecordList;
		super.notifyDataSetChanged();
	}

	/**
	 * 跳转到视频播放器页面
	 * 
	 * @param signDate
	 */
	private void gotoVideoPlayer(String signDate) {
		// 设备已安装视频播放器
		if (StartActivityModel.getInstalledApps(
				"com.newshine.hzeduplayer", context)) {
			// The intent names the player's package and activity explicitly, so only that
			// installed app can receive it.
			ComponentName cn = new ComponentName(
					"com.newshine.hzeduplayer",
					"com.newshine.hzeduplayer.ui.RecordPlayFullScreenActivity");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			/** 学校id */
			bundle.putString("schoolId", loginedUser.getSchoolId());
			/** 签到时间 */
			bundle.putString("signDate", signDate);
			/** 登陆帐号 */
			bundle.putString("accountId", loginedUser.getUserId());
			/** 登陆密码 */
			bundle.putString("accountPassword", loginedUser.getPassword());

			// A fixed partner flag is sent with the school, sign-in time and account values.
			bundle.putString("partnerFlag", "selmelia");
			intent.putExtras(bundle);
			intent.setComponent(cn);
			context.startActivity(intent);
		} else {// 未安装视频播放器
			// If the player is missing, this starts a download from ApkConstants.SPDD_DOWNLOAD_URL
			// and does not play the tapped record. Nothing is stored, so the user has to tap again
			// after installing.
			UpdateManager updateManager = new UpdateManager(context,
					ApkConstants.SPDD_DOWNLOAD_URL,null);
			updateManager.downloadAndInstallApk();
		}
	}
}
