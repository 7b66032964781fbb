/*
 * Shows the members of a chat group as a grid. From here the user can open a member's profile, go
 * to the address book to add members, or clear the local chat history with the group. initWidgits
 * sends a GroupDetailMessage and blocks until the reply arrives, then stores the group and its
 * member set locally. It builds the grid only from members that already have a local user record,
 * followed by an add tile, so grid positions match indexes in the filtered accountIds list that
 * the click listener also uses. Clearing reads the stored messages, removes them, and then deletes
 * their image and voice files on a worker thread.
 */
package net.quatenex.szxy.zjcu.android.activity.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.entity.MsgGroup;
import net.quatenex.szxy.zjcu.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.zjcu.android.socket.MsgSendUtils;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.ProgressDialogUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;

public class UserListActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    @InjectView(R.id.userGroup)
    private GridView gridview;
    @InjectView(R.id.title)
    private TextView title;
    private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
    private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();

    /**
     * Filled on the clear thread just before the messages are removed, so their media files can
     * still be found afterwards.
     */
    private List<MsgDetail> msgDetailList;
    /**
     * Created with the activity on the main thread, and handed to ProgressDialogUtil.dismis from
     * the clear thread.
     */
    private final Handler handler = new Handler();
    public static final String PARAM_USER_LIST = "user.list";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_group);
        initWidgits();
    }

    private void initWidgits() {
        title.setText("群组成员");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.this.finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
        // toType defaults to the group type. The group id from the "groupId" extra is used for the
        // request, the add tile and clearing history.
        final int toTypeNum = this.getIntent().getIntExtra("toType", ToType.GROUP.getValue());
        final String toId = this.getIntent().getStringExtra("groupId");

        // Created once, outside the loop, so any further pass would send the same id.
        String messageId = UUIDUtils.createId();

        AbstractMessage respMessage = null;
        GroupDetailRespMessage groupDetailRespMessage = null;
        // This waits on the UI thread up to 5 s for the reply; without one, or with the chat
        // connection closed, the screen closes.
        while (respMessage == null) { //阻塞等待
            // Each pass either finishes the activity and returns, or leaves respMessage non-null,
            // so the loop body runs once. A timeout is logged and closes the screen, as a null
            // reply does.
            try {
                respMessage = MsgSendUtils.sendMessage2WaitResponse(messageId, //使用相同的messageId，
                        new GroupDetailMessage(toId), 5000L);
            } catch (TimeoutException e) {
                LogUtils.error(e);
                finish();
                return;
            }
            if (respMessage == null) { // 聊天连接已关闭
                finish();
                return;
            }
        }

        // The reply is cast without a type check, so it must be a GroupDetailRespMessage.
        groupDetailRespMessage = (GroupDetailRespMessage) respMessage;
        // Copied into a new list because retainAll below changes it.
        final List<String> accountIds = new ArrayList<String>();
        accountIds.addAll(groupDetailRespMessage.getMemberAccountIds());

        //group信息更新，创建或更新
        MsgGroup newMsgGroup = new MsgGroup(groupDetailRespMessage.getGroupId(),
                groupDetailRespMessage.getGroupName(),
                groupDetailRespMessage.getGroupMemberHash());
        msgGroupDaoAdapter.addOrModifyGroup(newMsgGroup);
        //group成员更新，批量更新，先都删除，再添加
        msgGroupMemberDaoAdapter.removeAndAddGroupMembers(groupDetailRespMessage.getGroupId(),
                new HashSet<String>(groupDetailRespMessage.getMemberAccountIds()));


        LogUtils.debug("群组用户：" + accountIds.size() + ";" + accountIds.toString());

        //用户账号缓存
        final Map<String, EtohUser> userMap = etohUserDaoAdapter.getEtohUsers(accountIds.toArray(new String[accountIds.size()]));
        // Keeps only ids that have a local EtohUser, in server order. Example: members [a, b, c]
        // with local rows for a and c leave [a, c], so grid positions 0 and 1 are members and 2 is
        // the add tile. Without this, userMap.get would return null for b and the loop would fail.
        accountIds.retainAll(userMap.keySet());
        List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();

        for (String accountId : accountIds) {
            EtohUser etohUser = userMap.get(accountId);

            HashMap<String, Object> map = new HashMap<String, Object>();
            // The logged-in user's entry takes its portrait URL from the login profile. This
            // changes the map's EtohUser, which a later click also passes to UserDetailActivity.
            if (getLoginedUser().getAccountId().equals(etohUser.getAccountId())) {

                etohUser.setHeadIconUrl(getLoginedUser().getHeadIcon());

                map.put("userImage", etohUser);
            } else if (!Validators.isEmpty(etohUser.getHeadIconUrl())) {
                map.put("userImage", etohUser);
            } else {
                // userImage holds either an EtohUser, drawn by the ViewBinder below, or a drawable
                // id, which SimpleAdapter binds itself.
                map.put("userImage", R.drawable.photo_default_imassgelist);
            }
            // Names are shortened by StringUtils.cutOut with 8 and "..".
            map.put("userName", StringUtils.cutOut(etohUser.getName(), 8, ".."));
            listItems.add(map);
        }

        // The add tile is appended last, so its grid position equals accountIds.size().
        HashMap<String, Object> addMap = new HashMap<String, Object>();
        addMap.put("userImage", R.drawable.roominfo_add_btn_normal);
        addMap.put("userName", "添加用户");
        listItems.add(addMap);
        SimpleAdapter simpleAdapter = new SimpleAdapter(
                this,
                listItems,
                R.layout.user_item,
                new String[]{"userImage", "userName"},
                new int[]{R.id.userImage, R.id.userName}
        );

        gridview.setAdapter(simpleAdapter);
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                // Returning false for any other view and data pair hands binding back to
                // SimpleAdapter, which sets drawable ids on the image and text on the name.
                if ((view instanceof ImageView) && (data instanceof EtohUser)) {

                    EtohUser etohUser = (EtohUser) data;

                    Bitmap clazzLoadingBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.photo_default_imassgelist);

                    AnBitmapUtilsFace.display((ImageView) view, etohUser.getHeadIconUrl(), clazzLoadingBitmap, clazzLoadingBitmap, true);
                    return true;
                }
                return false;
            }
        });


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // The add tile opens AddressBookActivity with the group id and closes this screen.
                // Any other position opens UserDetailActivity with that member under "user", the
                // key UserDetailActivity reads as PARAM_USER.
                if (position == accountIds.size()) {
                    intent.putExtra("groupId", toId);
                    intent.setClass(UserListActivity.this, AddressBookActivity.class);
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", userMap.get(accountIds.get(position)));
                    intent.putExtras(bundle);
                    intent.setClass(UserListActivity.this, UserDetailActivity.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm choice has a listener; the cancel choice is given null.
                AlertDialogUtils.displayAlert4Choice(UserListActivity.this,
                        "提示",
                        "清空当前聊天记录？",
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                final ProgressDialog progressDialog = ProgressDialogUtil
                                        .createAndShow(UserListActivity.this, "正在删除请稍后");
                                // Database and file work runs on a worker thread while the
                                // progress dialog is shown.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Messages are read before removal so their files can
                                            // be deleted afterwards. Image messages give the file
                                            // through getContent, and voice messages through
                                            // getContentObj cast to String.
                                            msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(),
                                                    toTypeNum, toId);
                                            MsgDetailModel.instance(UserListActivity.this).removeMsgsByToIdAndAccountId(getLoginedUser().getAccountId(),
                                                    toTypeNum, toId);
                                            for (MsgDetail msgDetail : msgDetailList) {

                                                if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                                                    FileUtils.deleteDrawable(msgDetail.getContent());
                                                } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                                                    FileUtils.deleteVoice((String) msgDetail.getContentObj());
                                                }
                                            }

                                        } catch (Exception e) {
                                            // Any exception is logged and ends the deletion loop
                                            // early. The finally block still passes the dialog to
                                            // dismis.
                                            LogUtils.error(e);
                                        } finally {
                                            ProgressDialogUtil.dismis(progressDialog, handler);
                                        }
                                    }
                                }).start();
                            }
                        }, "取消", null);
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
