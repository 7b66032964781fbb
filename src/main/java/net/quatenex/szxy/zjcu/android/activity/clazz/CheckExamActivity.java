/*
 * Shows a parent's list of exams with per-subject scores. An initial CheckAllExamTask and a
 * CheckExamScoreTask started from the footer button both receive the shared allExamMapList. Each
 * successful task copies that list into the adapter and resets selectedYear. The title bar's right
 * button opens a year popup built once on first use and backed by HistoryResultAdapter, which also
 * gets the exam list and the list adapter. Its callback records the chosen year and closes the
 * popup.
 */
package net.quatenex.szxy.zjcu.android.activity.clazz;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.HistoryResultAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.asynctask.CheckAllExamTask;
import net.quatenex.szxy.zjcu.android.asynctask.CheckExamScoreTask;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.enums.ExamScoreEnum;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;
import net.quatenex.szxy.zjcu.android.util.ContextUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * 成绩查询（家长）：孩子的考试成绩，可按学年筛选
 */
public class CheckExamActivity extends TitleBaseActivity {

	@InjectView(R.id.contentList)
	private ListView contentList;

	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	private Button moreBtn;
	private PopupWindow yearPopupWindow;

	/** 已加载的全部考试 */
	private final List<HashMap<String, Object>> allExamMapList = new ArrayList<HashMap<String, Object>>();
	private final List<Integer> yearList = new ArrayList<Integer>();
	/**
	 * Starts at -1, is set by the year popup's callback, and is put back to -1 after every
	 * successful load.
	 */
	private int selectedYear = -1;
	private ExamListAdapter examListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);

		// 最近五个学年
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// If the calendar year is Y, the list becomes Y, Y-1, Y-2, Y-3, Y-4, newest first.
		for (int i = 0; i < 5; i++) {
			yearList.add(year - i);
		}

		moreBtn = new Button(this);
		moreBtn.setText("更多...");
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadExams(new CheckExamScoreTask(CheckExamActivity.this, true, allExamMapList));
			}
		});
		// The footer is added before setAdapter, which older ListView versions require.
		contentList.addFooterView(moreBtn);
		examListAdapter = new ExamListAdapter();
		contentList.setAdapter(examListAdapter);
		loadExams(new CheckAllExamTask(this, true, allExamMapList));
	}

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("成绩查询", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		}, "往期", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showYearPopup(v);
			}
		});
	}

	/**
	 * Attaches the shared callbacks to a task and runs it with the logged-in user. On failure the
	 * list keeps its previous rows and the server message is shown as a toast.
	 */
	private void loadExams(AbstractTask task) {
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				selectedYear = -1;
				examListAdapter.notifyDataSetChanged(allExamMapList);
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(CheckExamActivity.this, result.getMessage());
			}
		});
		task.execute(new Params(getLoginedUser()));
	}

	private void showYearPopup(View anchor) {
		// Built once and reused, so the HistoryResultAdapter keeps the selectedYear value that was
		// passed when the popup first opened.
		if (yearPopupWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			listView.setAdapter(new HistoryResultAdapter(this, allExamMapList, examListAdapter, yearList, selectedYear, new Callback2() {
				@Override
				public void callback(Object... objects) {
					// The callback's first argument must be an Integer year.
					selectedYear = (Integer) objects[0];
					yearPopupWindow.dismiss();
				}
			}));
			yearPopupWindow = new PopupWindow(view, ContextUtils.dip2px(160, this), LinearLayout.LayoutParams.WRAP_CONTENT);
			// Being focusable and having a background drawable let an outside touch or Back
			// dismiss the popup.
			yearPopupWindow.setFocusable(true);
			yearPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_select_popup_window));
		}
		yearPopupWindow.showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
	}

	/**
	 * 考试列表：每行一场考试及各科成绩
	 */
	public class ExamListAdapter extends BaseAdapter {
		/**
		 * Starts empty, so getCount is 0 before the first load finishes.
		 */
		private List<HashMap<String, Object>> examList = new ArrayList<HashMap<String, Object>>();

		public void notifyDataSetChanged(List<HashMap<String, Object>> examList) {
			// The list is copied, so later changes to the caller's list appear only after the next
			// call.
			this.examList = new ArrayList<HashMap<String, Object>>(examList);
			noMsgLayout.setVisibility(examList.isEmpty() ? View.VISIBLE : View.GONE);
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return examList.size();
		}

		@Override
		public Object getItem(int position) {
			return examList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows have every field set again below, so no stale text remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.check_exam_item, null);
			}
			HashMap<String, Object> exam = examList.get(position);
			((TextView) convertView.findViewById(R.id.examName)).setText((String) exam.get("examName"));
			((TextView) convertView.findViewById(R.id.startTime)).setText((String) exam.get("startTime"));
			StringBuilder scores = new StringBuilder();
			// Each subject becomes one line such as name：90（平均85）, followed by the score-type
			// label when one maps. Lines are joined with newlines.
			for (HashMap<String, Object> subject : (List<HashMap<String, Object>>) exam.get("subjectList")) {
				if (scores.length() > 0) {
					scores.append('\n');
				}
				scores.append(subject.get("subjectName")).append("：").append(subject.get("score")).append("（平均")
						.append(subject.get("avgScore")).append("）");
				// String.valueOf lets the type arrive as either a number or a string before it is
				// parsed. A null enum result just leaves the label off.
				ExamScoreEnum scoreType = ExamScoreEnum.valueOf(Integer.parseInt(String.valueOf(subject.get("examScoreType"))));
				if (scoreType != null) {
					scores.append(' ').append(scoreType.toString());
				}
			}
			((TextView) convertView.findViewById(R.id.subjectScores)).setText(scores.toString());
			return convertView;
		}
	}
}
