/*
 * Shows the education news column as a list. onCreate inflates the shared list layout, then starts
 * a ColumnListTask for the EDU_NEWS column with the logged-in user. When the task succeeds, its
 * callback passes the returned list to setAdapter. That method either shows the list through
 * EduNewsListViewAdapter or swaps in the empty-message layout. The title bar's back action closes
 * the screen with the same slide animation as BaseActivity.onBackPress.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.EduNewsListViewAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.ColumnListTask;
import net.quatenex.szxy.zjcu.android.entity.EduNews;
import net.quatenex.szxy.zjcu.android.enums.ColumnTypeSxEnum;

public class EduNewsActivity extends TitleBaseActivity {
    @InjectView(R.id.listLayout)
    private LinearLayout listLayout;
    @InjectView(R.id.contentList)
    private ListView newsListView;
    @InjectView(R.id.noMsgLayout)
    private RelativeLayout noMsgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_list);
        initWidget();
    }

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("教育新闻", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EduNewsActivity.this.finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    private void initWidget() {
        listLayout.setBackgroundResource(R.color.color_gray);
        ColumnListTask task = new ColumnListTask(this, ColumnTypeSxEnum.EDU_NEWS.getValue());
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {
            // The task's result is typed Object; this cast assumes it is an ArrayList of EduNews.
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Result<Object> result) {
                ArrayList<EduNews> columnList = (ArrayList<EduNews>) result.getValue();
                setAdapter(columnList);
            }
        });
        // The logged-in user, loaded on demand by getLoginedUser, is the task's only argument.
        task.execute(getLoginedUser());
    }

    private void setAdapter(ArrayList<EduNews> list) {
        // An empty result hides the list and shows noMsgLayout; a non-empty one does the reverse,
        // so after a load only one of the two is visible.
        if (list.size() == 0) {
            newsListView.setVisibility(View.GONE);
            noMsgLayout.setVisibility(View.VISIBLE);
        }
        else {
            // A divider height of 0 removes the separators between rows.
            newsListView.setDividerHeight(0);
            newsListView.setVisibility(View.VISIBLE);
            noMsgLayout.setVisibility(View.GONE);
            EduNewsListViewAdapter adapter = new EduNewsListViewAdapter(EduNewsActivity.this, list);
            newsListView.setAdapter(adapter);
        }
    }
}
