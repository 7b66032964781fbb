/*
 * Shows one user's profile: name, portrait, a teacher-group line, a list of account details, and a
 * button that opens a one-to-one chat. The user arrives as a serialized EtohUser under the
 * TXL_USER or PARAM_USER extra. Each one present is passed through setAccountInfo and then
 * setSendWeiXinBtn, with the PARAM_USER one going last. Account details come from a shared cache
 * keyed by account id. On a cache miss they come from an HTTP request on a worker thread, whose
 * result is posted back through the Handler made in onCreate and then cached. Teachers also get
 * their group names from an asynchronous GroupTask.
 */
package net.quatenex.szxy.zjcu.android.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.contact.ChatActivity;
import net.quatenex.szxy.zjcu.android.adapter.BaseListAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.user.GroupTask;
import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.FriendDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.FriendRequestDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.Account;
import net.quatenex.szxy.zjcu.android.entity.DetailDto;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.MsgList;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.enums.UserType;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.weixinserver.entity.ToType;

public class UserDetailActivity extends BaseActivity {
    /**
     * Intent extra keys. TXL_USER and PARAM_USER each carry a serialized EtohUser, and
     * IS_HIDDEN_SEND_WEIXIN_BTN is read as a boolean that defaults to false.
     */
    public static final String TXL_USER = "txl.user";
    public static final String ENTRY_TYPE = "entry.type";
    public static final String ENTRY_TYPE_JSUT_SHOW_INFO = "just.show.info";
    /**入口参数：是否隐藏发送微信按钮*/
    public static final String IS_HIDDEN_SEND_WEIXIN_BTN = "is.hidden.send.weixin.btn";
    public static final String PARAM_USER = "user";
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    @InjectView(R.id.msgBtn)
    private Button msgBtn;
    @InjectView(R.id.portraitImageView)
    private ImageView portraitImageView;
    @InjectView(R.id.t1)
    private TextView t1;
    @InjectView(R.id.t2)
    private TextView t2;

    private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
    private FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter();
    //服务类
    private MsgClient msgClient;

    private EtohUser etohUser;
    /**
     * Starts as an empty Account and is replaced by the cached or downloaded one before
     * setListAdapter2 is given it.
     */
    private Account account = new Account();
    /**
     * Created in onCreate on the main thread, so Runnables posted to it from the worker thread in
     * setAccountInfo run there.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        // Must be set before initWidgits, because setAccountInfo may start a thread that posts
        // through it.
        handler = new Handler();
        initWidgits();
    }

    private void initWidgits() {

        title.setText("详细资料");
        msgClient = MsgClient.getInstance();
        //获取通讯录中的用户

        EtohUser etohUserTxl = (EtohUser) getIntent().getSerializableExtra(TXL_USER);
        this.etohUser = (EtohUser) getIntent().getSerializableExtra(PARAM_USER);

        // When both extras are present, both users are applied in turn. The second overwrites the
        // name, portrait and list, and replaces the chat button's listener, though asynchronous
        // results for either user may still arrive in any order.
        if (etohUserTxl != null) {
            setAccountInfo(etohUserTxl);
            setSendWeiXinBtn(etohUserTxl);
        }
        if (etohUser != null) {
            setAccountInfo(etohUser);
            setSendWeiXinBtn(etohUser);
        }

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailActivity.this.finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        //我的编辑、发消息入口
        if (this.getIntent().getBooleanExtra(IS_HIDDEN_SEND_WEIXIN_BTN, false)) {
            // GONE here overrides any INVISIBLE set by setSendWeiXinBtn and also removes the
            // button's space from the layout.
            msgBtn.setVisibility(View.GONE);
        }
    }


    /**
     * 设置发消息按钮
     */
    private void setSendWeiXinBtn(final EtohUser user) {
        // The button is hidden (INVISIBLE keeps its space) when the user is the logged-in one or
        // has no account id. Nothing makes it visible again, so a hide caused by the first of two
        // users sticks. The click listener below is attached either way.
        if (StringUtils.equals(user.getUserId(), getLoginedUser().getUserId()) || Validators.isEmpty(user.getAccountId())) { //是自己||无用户
            msgBtn.setVisibility(View.INVISIBLE);
        }
        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the user locally and makes sure a chat list entry exists for this account
                // id, user type and logged-in account. Only then is ChatActivity opened with the
                // same toType and toId.
                etohUserDaoAdapter.addOrModifyEtohUsers(user);
                //添加聊天通道
                msgListDaoAdapter.addMsgListIfNotExists(new MsgList(user.getAccountId(), ToType.USER.getValue(), getLoginedUser().getAccountId()));
                //显示聊天界面
                Intent intent = new Intent();
                intent.setClass(UserDetailActivity.this, ChatActivity.class);
                intent.putExtra("toType", ToType.USER.getValue());
                intent.putExtra("toId", user.getAccountId());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    private void setAccountInfo(final EtohUser user) {
        // Only a non-empty URL starts loading. Otherwise the portrait view keeps whatever the
        // layout gives it.
        if (user.getHeadIconUrl() != null && !"".equals(user.getHeadIconUrl())) {
            // The cached image for this URL is cleared first, and display runs only in the
            // callback once clearing is done. The same placeholder bitmap is passed for both
            // bitmap arguments.
            AnBitmapUtilsFace.clearCache(user.getHeadIconUrl(), new AfterClearCacheListener() {
                @Override
                public void afterClearCache(int delCount) {
                    Bitmap loadingBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.img_photo);
                    AnBitmapUtilsFace.display(portraitImageView, user.getHeadIconUrl(), loadingBitmap, loadingBitmap, true);
                }
            });
        }

        t1.setText(user.getName());

        //设置班级和群组
        if (user.getOwnerType() == UserType.TEACHER.getValue()) {//老师
            // Teachers get t2 filled in later by GroupTask, parents have t2 removed, and any other
            // owner type leaves t2 as laid out.
            setTeacherGroup(user);
        } else if (user.getOwnerType() == UserType.PARENT.getValue()) {
            t2.setVisibility(View.GONE);
        }
        //从缓存取
        Object accountObj = CacheUtils.getObjectFromCache("profile.account" + user.getAccountId());
        if (accountObj != null) {
            account = (Account) accountObj;
            setListAdapter2(account, user);
        } else {
            // With no cached account and no network, a toast is shown, the method returns, and the
            // detail list stays empty.
            if (!ContextUtils.hasNetwork(this)) {

                ToastUtils.displayTextShort(this, "请确认网络");
                return;
            }
            // The HTTP call runs off the main thread. The request user carries only the viewed
            // account id and the logged-in user's website config.
            new Thread() {
                @Override
                public void run() {
                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setAccountId(user.getAccountId());
                    loginedUser.setWebsiteConfig(getLoginedUser().getWebsiteConfig());
                    loginedUser.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());
                    final Result result = SzxyHttpUtils.getAccount(loginedUser);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The account field and the views are only touched here, on the main
                            // thread. On failure the result's message is shown and the list stays
                            // empty.
                            if (result.isSuccess()) {
                                account = (Account) result.getValue();
                                CacheUtils.setObjectToCache("profile.account" + user.getAccountId(), account);
                                setListAdapter2(account, user);
                            } else {
                                ToastUtils.displayTextShort(UserDetailActivity.this, result.getMessage());
                            }
                        }
                    });

                }
            }.start();
        }
    }

    /**
     * Builds the same kind of request user as setAccountInfo. The success callback expects
     * result.getObject() to be a HashMap holding a String under "groupsStr".
     */
    private void setTeacherGroup(EtohUser user) {
        final LoginedUser loginedUser = new LoginedUser();
        loginedUser.setAccountId(user.getAccountId());
        loginedUser.setWebsiteConfig(getLoginedUser().getWebsiteConfig());
        loginedUser.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());
        Params params = new Params(loginedUser);
        final GroupTask task = new GroupTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(net.quatenex.szxy.zjcu.android.entity.Result result) {
                HashMap<String, Object> clazzGroupsHashMap = (HashMap<String, Object>) result.getObject();
                String groups = (String) clazzGroupsHashMap.get("groupsStr");
                // An empty group string leaves t2 unchanged. Otherwise the string is shortened by
                // StringUtils.cutOut with 15 and "...", then prefixed with the teacher-group
                // label.
                if (!Validators.isEmpty(groups)) {
                    t2.setText("所在教师组：" + StringUtils.cutOut(groups, 15, "..."));
                }
            }

        });

        task.execute(params);
    }

    /**
     * 动态生成 ListView,包括两个TextView
     *
     * @param account
     */
    private void setListAdapter(final Account account) {
        //存放动态数据的集合
        final List<DetailDto> list = new ArrayList<DetailDto>();
        // Each add(0, …) inserts at the top, so the rows appear in the reverse of these lines: 账号,
        // 性别, 邮箱, 手机. The phone must be non-null and at least 8 characters long, since
        // substring(3, 8) throws otherwise.
        list.add(0, new DetailDto("手机：", account.getPhone().replace(account.getPhone().substring(3, 8), "*****")));
        list.add(0, new DetailDto("邮箱：", account.getEmail()));
        list.add(0, new DetailDto("性别：", account.getSexStr()));
        list.add(0, new DetailDto("账号：", account.getUsername()));

        //自定义适配器
        BaseListAdapter adapter = new BaseListAdapter(this) {

            @Override
            public void setupViewItem(int position, ViewItem vi) {
                DetailDto detailDto = list.get(position);
                vi.getLeftTextView().setText(detailDto.getName());
                vi.getRightTextView().setText(detailDto.getValue());
                vi.getButton().setEnabled(false); //覆盖BaseListAdapter中的默认设置，这个地方不能点击

                vi.getRightIcon().setVisibility(View.INVISIBLE);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        };

        listView.setAdapter(adapter);

    }

    /**
     * Same four rows, in the same reversed order as setListAdapter, except that the phone row
     * prefers the number stored on the EtohUser.
     */
    private void setListAdapter2(final Account account, final EtohUser user) {
        //存放动态数据的集合
        final List<DetailDto> list = new ArrayList<DetailDto>();
        // Example: "13812345678" yields substring "12345" and shows "138*****678". Note that
        // replace swaps every occurrence of those five characters, not only the one starting at
        // index 3.
        if (!Validators.isEmpty(user.getPhone())) {
            // The phone stored on the user is preferred and masked when it has at least 8
            // characters. The account phone, used as a fallback, is shown unmasked.
            list.add(0, new DetailDto("手机：", user.getPhone().length() < 8 ? user.getPhone() : user.getPhone().replace(user.getPhone().substring(3, 8), "*****")));
        } else {
            list.add(0, new DetailDto("手机：", account.getPhone()));
        }
        list.add(0, new DetailDto("邮箱：", account.getEmail()));
        list.add(0, new DetailDto("性别：", account.getSexStr()));
        list.add(0, new DetailDto("账号：", account.getUsername()));

        BaseListAdapter adapter = new BaseListAdapter(this) {

            @Override
            public void setupViewItem(int position, ViewItem vi) {
                DetailDto detailDto = list.get(position);
                vi.getLeftTextView().setText(detailDto.getName());
                vi.getRightTextView().setText(detailDto.getValue());
                vi.getButton().setEnabled(false); //覆盖BaseListAdapter中的默认设置，这个地方不能点击

                vi.getRightIcon().setVisibility(View.INVISIBLE);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        };

        // Replaces any earlier adapter, so whichever call comes last (a cache hit, a download, or
        // the second extra user) decides what is shown.
        listView.setAdapter(adapter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
