/*
 * Shows one person's class-circle shares grouped by day, paging through PersonalClassMsgTask.
 * allPersonalClassShareList is shared by the adapter and the task. A PAGE_DOWN load replaces its
 * contents, and a PAGE_UP load from the footer appends older ones. When ClassMsgDetailActivity
 * returns after a deletion, the list is reloaded from the start.
 */
package net.quatenex.szxy.zjcu.android.activity.classShare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.classShare.PersonalClassShareAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.PersonalClassMsgTask;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.zjcu.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.zjcu.android.enums.EventTypeEnum;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * 某人的班级圈分享（按天分组）。PERSONAL_USER_SHARE：那人的一条分享，无则为自己
 */
public class PersonalClassShareListActivity extends TitleBaseActivity {
	public static final String PERSONAL_USER_SHARE = "personal.user.share";

	@InjectView(R.id.contentList)
	private ListView contentList;

	private Button moreBtn;

	private ClassShare share;
	/**
	 * One list instance serves the whole activity, because the adapter holds the same reference
	 * and is told to refresh from it.
	 */
	private final List<MyDayClassShare> allPersonalClassShareList = new ArrayList<MyDayClassShare>();
	private PersonalClassShareAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that initTitle, if run during base setup, can pick the
		// title.
		share = (ClassShare) getIntent().getSerializableExtra(PERSONAL_USER_SHARE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);

		moreBtn = new Button(this);
		moreBtn.setText("更多...");
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests older entries to append.
				loadShares(EventTypeEnum.PAGE_UP.getValue());
			}
		});
		contentList.addFooterView(moreBtn);
		contentList.setDividerHeight(0);
		adapter = new PersonalClassShareAdapter(this, getLoginedUser(), allPersonalClassShareList, share);
		contentList.setAdapter(adapter);
		// The first load clears and fills the list.
		loadShares(EventTypeEnum.PAGE_DOWN.getValue());
	}

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper(share == null ? "我的分享" : share.getRealName(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
	}

	private void loadShares(final int eventType) {
		// A null share means the logged-in user's id; otherwise the author of the passed share is
		// used.
		String personalUserId = share == null ? getLoginedUser().getUserId() : share.getUserId();
		// The task also receives the accumulated list, along with the page direction.
		PersonalClassMsgTask task = new PersonalClassMsgTask(this, personalUserId, allPersonalClassShareList, eventType, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				List<MyDayClassShare> list = (List<MyDayClassShare>) result.getObject();
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					// Clears only after the reply arrives, so the old entries stay visible while
					// loading.
					allPersonalClassShareList.clear();
				} else if (list.isEmpty()) {
					// An empty older page changes the footer text. The button stays clickable and
					// may request again.
					moreBtn.setText("没有更多记录啦");
				}
				allPersonalClassShareList.addAll(list);
				adapter.notifyDataSetChanged(allPersonalClassShareList);
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				ToastUtils.displayTextShort(PersonalClassShareListActivity.this, result.getMessage());
			}
		});
		task.execute(new Params(getLoginedUser()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页删除了分享后重新加载
		if (requestCode == Constants.PERSONALTOMSGDETAILCODE && resultCode == Constants.MSGDETAITOPERSONALCODE) {
			loadShares(EventTypeEnum.PAGE_DOWN.getValue());
		}
	}
}
