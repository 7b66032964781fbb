/*
 * Lists class-circle news about comments and likes, fetched by GetNewClassMsgTask with an isNew
 * flag of "1" for unread or "0" for all. A footer button re-runs the fetch for everything. After
 * an unread fetch succeeds, ClearNewNumsTask is fired without waiting, and the footer is shown
 * only on the unread view.
 */
package net.quatenex.szxy.zjcu.android.activity.classShare;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.classShare.NewClassMsgListAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.ClearNewNumsTask;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.GetNewClassMsgTask;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShareNewNums;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * 班级圈新消息（评论、赞）列表。SHARE_MSG_ISNEW：1-只看未读，0-全部
 */
public class NewClassMsgListActivity extends TitleBaseActivity {
	public static final String SHARE_MSG_ISNEW = "share.msg.isnew";

	@InjectView(R.id.contentList)
	private ListView contentList;

	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	/**
	 * Built in code and kept so the callback can hide it after the full list loads.
	 */
	private Button moreBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);

		moreBtn = new Button(this);
		moreBtn.setText("查看更早的消息");
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMsgs("0");
			}
		});
		// Added before any adapter is set, which older ListView versions require for footers.
		contentList.addFooterView(moreBtn);
		String isNew = getIntent().getStringExtra(SHARE_MSG_ISNEW);
		// Falls back to unread only when the caller passes no flag.
		loadMsgs(isNew == null ? "1" : isNew);
	}

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("消息", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
	}

	private void loadMsgs(final String isNew) {
		GetNewClassMsgTask task = new GetNewClassMsgTask(this, isNew, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				// The result is an array: index 0 holds the news list, and index 1 holds a map
				// from string keys to ShareContentDto. Both are passed to the adapter.
				Object[] objects = (Object[]) result.getObject();
				List<ClassShareNewNums> newNums = objects == null ? null : (List<ClassShareNewNums>) objects[0];
				if (newNums == null || newNums.isEmpty()) {
					// On an empty result only the placeholder appears; a list shown earlier keeps
					// its old adapter.
					noMsgLayout.setVisibility(View.VISIBLE);
				} else {
					noMsgLayout.setVisibility(View.GONE);
					contentList.setAdapter(new NewClassMsgListAdapter(NewClassMsgListActivity.this, newNums,
							(Map<String, ShareContentDto>) objects[1]));
				}
				// 看完全部时不再显示“更早的消息”
				moreBtn.setVisibility("1".equals(isNew) ? View.VISIBLE : View.GONE);
				if ("1".equals(isNew)) {
					// Fired only after the unread items have been received, and its result is not
					// observed.
					new ClearNewNumsTask(NewClassMsgListActivity.this, false).execute(new Params(getLoginedUser()));
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				// Shows the failure message as the task reports it.
				ToastUtils.displayTextShort(NewClassMsgListActivity.this, result.getMessage());
			}
		});
		task.execute(new Params(getLoginedUser()));
	}
}
