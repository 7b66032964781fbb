/*
 * Shows each student's daily sign-in state in a grid: name, round head icon and a small state icon
 * for NORMAL, LEAVE or ABSENT. When isChargeTeacher is true, tapping an item opens a
 * StateChangeDialog; the chosen state updates the icon at once and is handed to
 * ModifyClassSignTask along with the user, class id and account id. The task's success result map
 * goes to numBack, and success or failure shows a short toast. Other users get a toast instead of
 * the dialog. notifyDataSetChanged(List, boolean) replaces both the list and the permission flag.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.asynctask.extend.ModifyClassSignTask;
import net.quatenex.szxy.zjcu.android.dialog.StateChangeDialog;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.extend.ElecSignState;
import net.quatenex.szxy.zjcu.android.enums.SignStateType;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.BitmapUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

public class ElecSignGridviewAdapter extends BaseAdapter {

    private Context context;

    private List<ElecSignState> elecSignList;

    private LoginedUser loginedUser;

    /**
     * Receives the Map returned by a successful ModifyClassSignTask, passed unchanged.
     */
    private Callback2 numBack;

    /**
     * Read in the click handler at tap time, so a change through notifyDataSetChanged also applies
     * to items already bound.
     */
    private boolean isChargeTeacher;

    public ElecSignGridviewAdapter(Context context, List<ElecSignState> elecSignList, LoginedUser loginedUser, Callback2 numBack,
            boolean isChargeTeacher) {
        this.context = context;
        this.elecSignList = elecSignList;
        this.loginedUser = loginedUser;
        this.numBack = numBack;
        this.isChargeTeacher = isChargeTeacher;
    }

    @Override
    public int getCount() {
        return elecSignList.size();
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
        // A new item view is inflated on each call, so statePic starts from the layout's default
        // image every time.
        View view = LayoutInflater.from(this.context).inflate(R.layout.elec_sign_gridview_item, null);

        final ImageView headIconView = (ImageView) view.findViewById(R.id.headIcon);// 头像图标
        TextView nameText = (TextView) view.findViewById(R.id.name);// 名称
        final ImageView statePic = (ImageView) view.findViewById(R.id.statePic);
        RelativeLayout gridViewItemLayout = (RelativeLayout) view.findViewById(R.id.gridViewItemLayout);

        gridViewItemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isChargeTeacher) {
                    StateChangeDialog stateChangeDialog = new StateChangeDialog(context, R.style.dialog, new Callback2() {

                        @Override
                        public void callback(Object... param) {
                            // The dialog reports the chosen state as an Integer in param[0].
                            final Integer state = (Integer) param[0];

                            // The three checks are separate; a state matching none of them leaves
                            // the icon as it was.
                            if (SignStateType.NORMAL.getValue() == state) {
                                statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_yqdsmall));
                            }
                            if (SignStateType.LEAVE.getValue() == state) {
                                statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_qjsmall));
                            }
                            if (SignStateType.ABSENT.getValue() == state) {
                                statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_qxsmall));
                            }
                            // The icon has already changed at this point, so it shows the new
                            // state even if the task later fails.
                            ModifyClassSignTask modifyClassSignTask = new ModifyClassSignTask(context);

                            modifyClassSignTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Map<String, String>>() {

                                @Override
                                public void successCallback(Result<Map<String, String>> result) {
                                    Map<String, String> map = result.getValue();
                                    numBack.callback(map);
                                    ToastUtils.displayTextShort(context, "修改成功");
                                }
                            });
                            modifyClassSignTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Map<String, String>>() {

                                @Override
                                public void failCallback(Result<Map<String, String>> result) {
                                    ToastUtils.displayTextShort(context, "修改失败");
                                }
                            });
                            // The task receives state, logged-in user, class id and account id in
                            // this order, the last two taken from the entry at position.
                            modifyClassSignTask.execute(state, loginedUser, elecSignList.get(position).getClassId(), elecSignList.get(position)
                                    .getAccountId());

                        }
                    });
                    stateChangeDialog.show();
                } else {
                    ToastUtils.displayTextShort(context, "修改状态仅限班主任");
                }

            }
        });
        ElecSignState elecSignState = elecSignList.get(position);// 设置相关值
        nameText.setText(elecSignState.getName());// 设置名称
        // The default head image is decoded on each bind and passed in both bitmap slots of
        // displayRound.
        Bitmap backImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_mrqd_touxiangdefault);
        // 调用AnBitmapUtilsFace基表设置头像
        AnBitmapUtilsFace.displayRound(headIconView, elecSignState.getHeadIcon(), backImageBitmap, backImageBitmap, true);

        // Same state-to-icon mapping as in the dialog callback; a status matching none of the
        // three keeps the layout's default image.
        if (SignStateType.NORMAL.getValue() == elecSignState.getStatus()) {
            statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_yqdsmall));
        }
        if (SignStateType.LEAVE.getValue() == elecSignState.getStatus()) {
            statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_qjsmall));
        }
        if (SignStateType.ABSENT.getValue() == elecSignState.getStatus()) {
            statePic.setImageBitmap(BitmapUtils.readBitMap(context, R.drawable.icon_mrqd_qxsmall));
        }
        return view;
    }

    /**
     * Both the list and the teacher flag are replaced before the base notify, so redrawn items and
     * later taps use the new values.
     */
    public void notifyDataSetChanged(List<ElecSignState> elecSignList, boolean isChargeTeacher) {
        this.elecSignList = elecSignList;
        this.isChargeTeacher = isChargeTeacher;
        super.notifyDataSetChanged();
    }

}
