/*
 * Builds the seven rows of a popup menu. The first is a header with the logged-in user's photo,
 * name and groups, followed by rows for personal info, version info, cache clearing, feedback,
 * switching account and logout. Each action row first dismisses the popup if it is still showing.
 * All rows except logout then record the tap through ModuleMiningModel. The navigation rows open
 * their screen with a slide animation. Cache clearing deletes the account's chat lists, chat
 * details and their image and voice files on a worker thread, then closes the progress dialog
 * through handler and posts a call to DelWeixinMsgListener.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.profile.EditionActivity;
import net.quatenex.szxy.zjcu.android.activity.profile.FeedbackActivity;
import net.quatenex.szxy.zjcu.android.activity.profile.ProfileActivity;
import net.quatenex.szxy.zjcu.android.activity.user.ChangeAccountActivity;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;
import net.quatenex.szxy.zjcu.android.helper.LoginHelper;
import net.quatenex.szxy.zjcu.android.model.ModuleMiningModel;
import net.quatenex.szxy.zjcu.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.zjcu.android.model.weixin.MsgListModel;
import net.quatenex.szxy.zjcu.android.util.BitmapUtils;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.ProgressDialogUtil;
import net.quatenex.weixinserver.entity.MsgType;

public class MorePopupListAdapter extends BaseAdapter {

    private final Activity context;
    private final LoginedUser loginedUser;
    private final PopupWindow morePopupWindow;
    /**
     * Lets the cache-clearing worker thread pass UI work back to the thread this handler belongs
     * to.
     */
    private final Handler handler;
    /**
     * Called after every cache-clearing run, including runs where deletion threw.
     */
    private final DelWeixinMsgListener delWeixinMsgListener;

    public MorePopupListAdapter(Activity context, LoginedUser loginedUser, PopupWindow morePopupWindow, Handler handler,
            DelWeixinMsgListener delWeixinMsgListener) {
        super();
        this.context = context;
        this.loginedUser = loginedUser;
        this.morePopupWindow = morePopupWindow;
        this.handler = handler;
        this.delWeixinMsgListener = delWeixinMsgListener;
    }

    @Override
    public int getCount() {
        // Fixed at seven: position 0 is the header and positions 1 to 6 are the actions in the
        // switch below, so the default branch is not reached from the list.
        return 7;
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
        // The plain item layout is inflated first for rows 1 to 6. Row 0 replaces it with the
        // header layout, so this first inflation and its two views go unused there.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_more_item, null);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
        TextView titleView = (TextView) itemView.findViewById(R.id.text);

        switch (position) {// 依次添加
        case 0:
            itemView = LayoutInflater.from(context).inflate(R.layout.listview_more_head_item, null);

            ImageView leftIcon = (ImageView) itemView.findViewById(R.id.leftIcon);
            TextView t1 = (TextView) itemView.findViewById(R.id.t1);
            TextView t2 = (TextView) itemView.findViewById(R.id.t2);

            // The photo loads only when a head icon URL is set; otherwise leftIcon stays as
            // inflated.
            if (!Validators.isEmpty(loginedUser.getHeadIcon())) {
                // A URL ending in "_60.jpg" is switched to its "_160.jpg" form, so "a/b_60.jpg"
                // becomes "a/b_160.jpg". String.replace swaps every occurrence, not only the
                // suffix. Other URLs load as given, with photo_default_imassgelist passed as the
                // default drawable.
                if (loginedUser.getHeadIcon().endsWith("_60.jpg")) {
                    BitmapUtils.loadImg4Url(context, leftIcon, loginedUser.getHeadIcon().replace("_60.jpg", "_160.jpg"),
                            R.drawable.photo_default_imassgelist);
                } else {
                    BitmapUtils.loadImg4Url(context, leftIcon, loginedUser.getHeadIcon(),
                            R.drawable.photo_default_imassgelist);
                }
            }

            t1.setText(loginedUser.getName());

            String groupsStr = loginedUser.getGroupsStr();
            // A groups string that Validators counts as empty is shown as an empty text.
            t2.setText(Validators.isEmpty(groupsStr) ? "" : groupsStr);
            break;

        case 1:
            iconView.setImageResource(R.drawable.icon_index_user);
            titleView.setText("个人信息");
            // 设置点击事件
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The popup is dismissed only while it is still showing; every action row uses
                    // this same guard.
                    if (morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    // The tap is recorded for this module and user before the new screen starts.
                    ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.PERSONAL_XINXI, loginedUser);
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from triggering
                    // onUserLeaveHint in the current activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, ProfileActivity.class);
                    context.startActivity(intent);
                    // overridePendingTransition takes effect only when called right after
                    // startActivity, so it stays directly after it.
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            break;

        case 2:
            iconView.setImageResource(R.drawable.icon_index_version_inf);
            titleView.setText("版本信息");
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.VERSION_XINXI, loginedUser);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, EditionActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            break;
        case 3:
            iconView.setImageResource(R.drawable.icon_index_clear);
            titleView.setText("清理缓存");
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.CLEAR_CACHE, loginedUser);
                    // Nothing is deleted unless the confirm button is chosen. The cancel choice
                    // passes no listener.
                    AlertDialogUtils.displayAlert4Choice(context, "提示", "清空你手机上所有单人和群聊的聊天记录", "确定",
                            new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog is created and shown on the UI thread before the
                            // worker starts, and the worker closes it.
                            final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(context, "正在删除请稍候...");

                            // Database and file deletion runs off the UI thread so the dialog
                            // stays responsive.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // 清除数据库数据
                                        MsgListModel.instance(context).removeAllMsgListByAcccountId(loginedUser.getAccountId());
                                        // Detail rows are read before they are removed, because
                                        // their types and contents are needed afterwards to find
                                        // the image and voice files to delete.
                                        List<MsgDetail> msgDetails = MsgDetailModel.instance(
                                                context).getMsgDetailsByAccountId(
                                                        loginedUser.getAccountId());
                                        MsgDetailModel.instance(context).removeAllMsgDetailByAccountId(
                                                loginedUser.getAccountId());
                                        // 删除多余的文件
                                        for (MsgDetail msgDetail : msgDetails) {
                                            // Image messages keep their file reference in content
                                            // and voice messages keep it in contentObj. Other
                                            // message types leave no file behind.
                                            if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                                                FileUtils.deleteDrawable(msgDetail.getContent());
                                            } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                                                FileUtils.deleteVoice((String) msgDetail.getContentObj());
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any failure stops the remaining deletions, is logged,
                                        // and still falls through to finally.
                                        LogUtils.error(e.getMessage(), e);
                                    } finally {
                                        // The dialog is always closed and the listener always
                                        // notified, even after a failure. The listener call is
                                        // posted through handler because this code runs on the
                                        // worker thread.
                                        ProgressDialogUtil.dismis(progressDialog, handler);

                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                delWeixinMsgListener.deleteWeixinMsgList();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }, "取消", null);
                }
            });

            break;
        case 4:
            iconView.setImageResource(R.drawable.icon_index_edit);
            titleView.setText("意见反馈");
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.ADVICE_FANKUI, loginedUser);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, FeedbackActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            break;
        case 5:
            iconView.setImageResource(R.drawable.icon_index_switch);
            titleView.setText("切换账号");
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.EXCHANGE_ZHANGHAO, loginedUser);
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, ChangeAccountActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            break;

        case 6:
            iconView.setImageResource(R.drawable.icon_index_quit);
            titleView.setText("退出登录");
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                    // Logout records no module use and hands the whole sign-out to LoginHelper.
                    LoginHelper.instance(context).logoutForLogin(loginedUser);
                }
            });
            break;

        default:
            break;
        }
        return itemView;
    }

    /**
     * Called on the handler's thread once cache clearing has ended.
     */
    public interface DelWeixinMsgListener {
        void deleteWeixinMsgList();
    }
}
