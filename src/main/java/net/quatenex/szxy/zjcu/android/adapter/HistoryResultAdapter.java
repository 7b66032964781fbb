/*
 * Shows school-year rows built from yearList, highlights the selected one, and on a click filters
 * allExamMapList down to that year's exams. It then hands the result to CheckExamActivity's exam
 * list adapter. The selected index is shared state: a click stores it, redraws this list so the
 * highlight moves, reports it through callback, and then refreshes the exam list.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.clazz.CheckExamActivity;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;

/**
 * 闭卷自测    往期成绩适配器
 *
 */
public class HistoryResultAdapter extends BaseAdapter {

    private final Activity context;
    private List<HashMap<String, Object>> allExamMapList = new ArrayList<HashMap<String, Object>>();// 所有考试list
    private final CheckExamActivity.ExamListAdapter examListAdapter;
    List<Integer> yearList = new ArrayList<Integer>();
    private int seletced;
    private final Callback2 callback;

    public HistoryResultAdapter(Activity context, List<HashMap<String, Object>> allExamMapList,
            CheckExamActivity.ExamListAdapter examListAdapter, List<Integer> yearList, int seletced,
            Callback2 callback) {
        super();
        this.context = context;
        this.allExamMapList = allExamMapList;
        this.examListAdapter = examListAdapter;
        this.yearList = yearList;
        this.seletced = seletced;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // The row count is fixed at five, so yearList must hold at least five entries or getView
        // throws IndexOutOfBoundsException.
        return 5;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_more_item, null);

        TextView textView = (TextView) itemView.findViewById(R.id.text);
        RelativeLayout contentLayout = (RelativeLayout) itemView.findViewById(R.id.contentLayout);

        // The label is the start year and the year after it, so a yearList value of 2015 shows
        // "2015-2016".
        textView.setText(String.valueOf(yearList.get(position)) + "-" + (yearList.get(position) + 1));
        // Only the row whose index equals seletced is highlighted, so a seletced outside 0 to 4
        // leaves every row plain.
        if (seletced == position) {
            contentLayout.setBackgroundResource(R.color.color_history_bg_sel);
        } else {
            contentLayout.setBackgroundResource(R.color.color_history_bg);
        }

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new list is built on each click, so the exam adapter receives only the matches
                // for this year.
                List<HashMap<String, Object>> examList = new ArrayList<HashMap<String, Object>>();
                seletced = position;
                notifyDataSetChanged();

                callback.callback(new Object[] { HistoryResultAdapter.this.seletced });

                for (int i = 0; i < allExamMapList.size(); i++) {
                    String startTime = (String) allExamMapList.get(i).get("startTime");
                    // This is a substring test on startTime with the first year only, so a 2015
                    // row takes any exam whose startTime text contains "2015". A null startTime
                    // throws NullPointerException here.
                    if (startTime.contains("" + yearList.get(position))) {
                        examList.add(allExamMapList.get(i));
                    }
                }

                examListAdapter.notifyDataSetChanged(examList);

            }
        });

        return itemView;
    }

}
