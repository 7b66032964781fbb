/*
 * Lists the other accounts that the logged-in user can switch to. onCreate sets up the title bar
 * and then calls getAccountList. Without a network connection that method shows a toast and
 * changes no views. Otherwise it runs ChoiceOtherAccountTask with Params wrapping the logged-in
 * user. A non-empty result fills the list through AccountListAdapter, while an empty list, a
 * failure or a null result hides the list and shows noMsgLayout2.
 */
package net.quatenex.szxy.zjcu.android.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.AccountListAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.ChoiceOtherAccountTask;
import net.quatenex.szxy.zjcu.android.entity.LoginUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;

/**
 * 切换帐户
 *
 */
public class ChangeAccountActivity extends TitleBaseActivity {

    @InjectView(R.id.title)
    private TextView title; // 标题栏
    @InjectView(R.id.rightBtn)
    private Button rightBtn; // 标题栏按钮
    @InjectView(R.id.returnBtn)
    private Button returnBtn; // 返回按钮
    @InjectView(R.id.accountList)
    private ListView accountListView;
    @InjectView(R.id.noMsgLayout2)
    private RelativeLayout noMsgLayout2;

    /**
     * Replaced by the task's result; it is only non-empty after a successful fetch.
     */
    private ArrayList<LoginUser> userList = new ArrayList<LoginUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_account);

        initWidget();

        getAccountList();
    }

    private void initWidget() {
        rightBtn.setVisibility(View.GONE);

        title.setText("切换帐号");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    private void getAccountList() {
        // Built before the network check but used only when a request is actually sent.
        Params notifyParams = new Params(getLoginedUser());
        if (!ContextUtils.hasNetwork(ChangeAccountActivity.this)) {
            // No network leaves both views at their layout defaults; only the toast appears.
            ToastUtils.displayTextShort(this, "请确认网络");
        } else {
            ChoiceOtherAccountTask choiceOtherAccountTask = new ChoiceOtherAccountTask(ChangeAccountActivity.this, true);
            choiceOtherAccountTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    // Unchecked cast that relies on the task returning its accounts as an
                    // ArrayList of LoginUser.
                    userList = (ArrayList<LoginUser>) result.getObject();
                    // An empty list is handled the same way as failure and null results, by
                    // showing the empty-state layout.
                    if (userList.size() > 0) {
                        accountListView.setVisibility(View.VISIBLE);
                        noMsgLayout2.setVisibility(View.GONE);
                        setAdapter(userList);
                    } else {
                        accountListView.setVisibility(View.GONE);
                        noMsgLayout2.setVisibility(View.VISIBLE);
                    }
                }

            });

            // Failure and a null result both show the same empty-state layout as an empty list, so
            // all three look alike to the user.
            choiceOtherAccountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Result result) {
                    accountListView.setVisibility(View.GONE);
                    noMsgLayout2.setVisibility(View.VISIBLE);
                }
            });
            choiceOtherAccountTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
                @Override
                public void resultNullCallback() {
                    accountListView.setVisibility(View.GONE);
                    noMsgLayout2.setVisibility(View.VISIBLE);
                }
            });
            choiceOtherAccountTask.execute(new Params[] { notifyParams });
        }

    }

    private void setAdapter(ArrayList<LoginUser> userList) {
        // A new adapter is built on each call instead of updating an existing one.
        AccountListAdapter adapter = new AccountListAdapter(ChangeAccountActivity.this, userList);
        accountListView.setAdapter(adapter);
    }

}
