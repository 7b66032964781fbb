/*
 * Shows one row per class attendance statistic: the schedule's name, followed by four
 * description-and-count pairs. The pairs are read by fixed index from the statistic's detail list.
 * The row layout has exactly four slots, and detail entries 0 to 3 fill them in order. Each
 * statistic must therefore carry at least four details, in the order the slots expect.
 */
package net.quatenex.szxy.zjcu.android.adapter.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ClassScheduleStatistic;

/**
 * 老师签到
 *
 */
public class TeaAttendanceAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference and read by position in getCount and getView, so it must be non-null.
	 */
	private ArrayList<ClassScheduleStatistic> classScheduleStatistics;

	public TeaAttendanceAdapter(Context context, ArrayList<ClassScheduleStatistic> classScheduleStatistics) {
		this.context = context;
		this.classScheduleStatistics = classScheduleStatistics;
	}

	@Override
	public int getCount() {
		return classScheduleStatistics.size();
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
		View view = inflater.inflate(R.layout.attendance_item_tea, null);

		TextView timePeriodText = (TextView) view.findViewById(R.id.timePeriodText);
		TextView lateDesText = (TextView) view.findViewById(R.id.lateDesText);
		TextView lateNumText = (TextView) view.findViewById(R.id.lateNumText);
		TextView weiskDesText = (TextView) view.findViewById(R.id.weiskDesText);
		TextView weiskNumText = (TextView) view.findViewById(R.id.weiskNumText);
		TextView normalDesText = (TextView) view.findViewById(R.id.normalDesText);
		TextView normalNumText = (TextView) view.findViewById(R.id.normalNumText);
		TextView sendMsgDesText = (TextView) view.findViewById(R.id.sendMsgDesText);
		TextView sendMsgNumText = (TextView) view.findViewById(R.id.sendMsgNumText);

		ClassScheduleStatistic classScheduleStatistic = classScheduleStatistics.get(position);

		// getSchedule() must return a non-null schedule; its name is the row's title.
		timePeriodText.setText(classScheduleStatistic.getSchedule().getName());

		// Index 0 fills the late slot, 1 the weisk slot, 2 the normal slot and 3 the sendMsg slot.
		// A list shorter than four throws IndexOutOfBoundsException when the row is drawn. Entries
		// past index 3 are never shown.
		List<ClassScheduleDetail> classScheduleDetailList = classScheduleStatistic.getClassScheduleDetailList();

		lateDesText.setText(classScheduleDetailList.get(0).getDescription());
		lateNumText.setText(classScheduleDetailList.get(0).getCount());

		weiskDesText.setText(classScheduleDetailList.get(1).getDescription());
		weiskNumText.setText(classScheduleDetailList.get(1).getCount());

		normalDesText.setText(classScheduleDetailList.get(2).getDescription());
		normalNumText.setText(classScheduleDetailList.get(2).getCount());

		sendMsgDesText.setText(classScheduleDetailList.get(3).getDescription());
		sendMsgNumText.setText(classScheduleDetailList.get(3).getCount());

		return view;
	}
}
