/*
 * Shows each stored account as a row with avatar, name and a check mark, and turns a tap on a row
 * into a login for that account. getView builds a fresh row on every call, loads the avatar
 * through AnBitmapUtilsFace after clearing its cached copy, and attaches a click handler. The
 * handler runs a LoginTask with the row's LoginUser. On success the first LoginedUser returned
 * goes to LoginHelper.doLoginAfter. An empty result or a failed task shows an alert on the owning
 * Activity.
 */
package net.quatenex.szxy.zjcu.android.adapter;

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
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.asynctask.login.LoginTask;
import net.quatenex.szxy.zjcu.android.entity.LoginUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.helper.LoginHelper;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;

public class AccountListAdapter extends BaseAdapter{
    /**
     * Activity used to inflate rows, decode the placeholder bitmap, host the LoginTask and show
     * the alert dialogs.
     */
    private final Activity context;
    /**
     * Backing list. The row count and each row's data are read from it by position, and the
     * adapter keeps the caller's reference rather than a copy.
     */
    private final List<LoginUser> otherAccountList;

    public AccountListAdapter(Activity context, List<LoginUser> otherAccountList) {
        super();
        this.context = context;
        this.otherAccountList = otherAccountList;
    }

    @Override
    public int getCount() {
        return otherAccountList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null for every position; getView reads otherAccountList directly instead.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state from an
        // earlier row carries over.
        View itemView = LayoutInflater.from(context).inflate(R.layout.change_account_item, null);

        final ImageView headIcon = (ImageView) itemView.findViewById(R.id.headIcon);
        TextView accountNameText = (TextView) itemView.findViewById(R.id.accountName);
        final ImageView checkedIcon = (ImageView) itemView.findViewById(R.id.checkedIcon);

        // The same placeholder bitmap serves as both the loading image and the failure image for
        // the remote avatar.
        final Bitmap bitmapLoading = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.photo_default_imassgelist);


        // The remote avatar is used only when the entry exists and has a non-empty head icon URL.
        // Otherwise the bundled placeholder is set directly.
        if(otherAccountList.get(position) != null && !Validators.isEmpty(otherAccountList.get(position).getHeadIcon())){
            // The cache entry for this URL is cleared first, and display runs in the callback, so
            // the image is fetched again instead of coming from the cache.
            AnBitmapUtilsFace.clearCache(otherAccountList.get(position).getHeadIcon(), new AfterClearCacheListener() {
                @Override
                public void afterClearCache(int currentSDK) {
                    AnBitmapUtilsFace.display(headIcon, otherAccountList.get(position).getHeadIcon(), bitmapLoading, bitmapLoading,false);
                }
            });

        }else{
            headIcon.setImageResource(R.drawable.photo_default_imassgelist);
        }

        // The account name comes from the same entry that chose the avatar.
        accountNameText.setText(otherAccountList.get(position).getName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the check mark on this row view only. The adapter keeps no selection
                // state, so a freshly inflated row starts from the layout's default.
                if(checkedIcon.getVisibility() == View.GONE){
                    checkedIcon.setVisibility(View.VISIBLE);
                }else{
                    checkedIcon.setVisibility(View.GONE);
                }

                // The account is read at click time by the position captured when the row was
                // built.
                LoginUser loginUser = otherAccountList.get(position);

                // Both callbacks are set before the task is executed, so they are in place when it
                // finishes.
                LoginTask task = new LoginTask(context);
                //登录成功，实现登录后需要执行的逻辑
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        // The task's result object is cast to a List<LoginedUser>, and only its
                        // first element is used.
                        List<LoginedUser> loginUserList = (List<LoginedUser>) result.getObject();
                        // An empty or missing list means no matching user was found, and this is
                        // reported as a login-failure alert.
                        if (Validators.isEmpty(loginUserList)) {
                            AlertDialogUtils.displayAlert(context, "登录失败", "用户不存在", "确定");
                        } else{
                            LoginHelper helper = LoginHelper.instance(context);
                            // 进行登录
                            helper.doLoginAfter(loginUserList.get(0));
                        }
                    }
                });
                //登录失败，进行相应的处理
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        // On failure the alert shows the message carried by the task's Result.
                        AlertDialogUtils.displayAlert(context, "登录失败", result.getMessage(), "确定");
                    }
                });

                //执行AsyncTask
                task.execute(new Params(loginUser));

            }
        });

        return itemView;
    }

}
