/*
 * Shows the profile of a user passed in the intent, with a button that opens a one-to-one chat.
 * initWidgits reads users from the TXL_USER and PARAM_USER extras, and each one present goes
 * through setAccountInfo and setSendWeiXinBtn. When both are present, the PARAM_USER user is
 * applied second, so its values and listener prevail. setAccountInfo reloads the head icon, shows
 * the name, looks up a teacher's group through GroupTask, and fills the detail list from an
 * Account taken from CacheUtils or fetched on a worker thread. The Handler made in onCreate
 * carries that fetch's result back to the main thread.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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

import net.quatenex.szxy.zjcu.android.R;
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

	public static final String PARAM_USER = "user";
	public static final String TXL_USER = "txl.user";
	public static final String ENTRY_TYPE = "entry.type";
	public static final String ENTRY_TYPE_JSUT_SHOW_INFO="just.show.info";//表示只是单纯显示，没有其他如发消息这样的操作
	/**
	 * Boolean extra; when true, the message button is removed entirely.
	 */
	public static final String IS_HIDDEN_SEND_WEIXIN_BTN="is.hidden.send.weixin.btn";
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
	@InjectView(R.id.listView)
	private ListView listView;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	/**
	 * The PARAM_USER extra; null when the activity was opened with only TXL_USER.
	 */
	private EtohUser etohUser;

	private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	private FriendDaoAdapter friendDaoAdapter = new FriendDaoAdapter();
	private FriendRequestDaoAdapter friendRequestDaoAdapter = new FriendRequestDaoAdapter();

	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the account thread
	 * run on the main thread and may update views.
	 */
	private Handler handler;
	private MsgClient msgClient;

	/**
	 * Replaced by the cached or fetched Account of the shown user.
	 */
	private Account account = new Account();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail);
		handler = new Handler();
		
		initWidgits();
	}

	private void initWidgits() {
		title.setText("详细资料");
		msgClient = MsgClient.getInstance();
		EtohUser user = (EtohUser) getIntent().getSerializableExtra(TXL_USER);
		etohUser = (EtohUser) getIntent().getSerializableExtra(PARAM_USER);
		
		if(user!=null){
			setAccountInfo(user);
			setSendWeiXinBtn(user);
		}
		if (etohUser != null) {
			setAccountInfo(etohUser);
			setSendWeiXinBtn(etohUser);
		}

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
			}

		});
		
		// Runs after setSendWeiXinBtn, so GONE here overrides the INVISIBLE set there and also
		// removes the button's space.
		if (this.getIntent().getBooleanExtra(IS_HIDDEN_SEND_WEIXIN_BTN, false)) {
			msgBtn.setVisibility(View.GONE);
		}
	}

	private void setSendWeiXinBtn(final EtohUser user) {
		// No message button for the user's own profile or for a user without an account id;
		// INVISIBLE keeps the button's space in the layout, and the listener below is still
		// attached.
		if(StringUtils.equals(user.getUserId(), this.getLoginedUser().getUserId()) || Validators.isEmpty(user.getAccountId())){
			msgBtn.setVisibility(View.INVISIBLE);
		}
		msgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {


				// 先更新对用户信息
				etohUserDaoAdapter.addOrModifyEtohUsers(user);
				// 再添加到消息栏信息中
				msgListDaoAdapter.addMsgListIfNotExists(new MsgList(user.getAccountId(), ToType.USER.getValue(),UserDetailActivity.this.getLoginedUser().getAccountId()));

				Intent intent = new Intent();
				intent.setClass(UserDetailActivity.this, ChatActivity.class);
				// 传递点对点或群组消息标志
				intent.putExtra("toType", ToType.USER.getValue());
				// 传递接收者id过去
				intent.putExtra("toId", user.getAccountId());
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
			}
		});
	}

	/**
	 * init Account info
	 * 
	 * @param user
	 */
	private void setAccountInfo(final EtohUser user) {
		// The cached icon for this URL is cleared before display, so the image is fetched again;
		// img_photo is passed for both placeholder bitmaps.
		if (user.getHeadIconUrl() != null && !"".equals(user.getHeadIconUrl())) {
			AnBitmapUtilsFace.clearCache(user.getHeadIconUrl(),
					new AfterClearCacheListener() {
						@Override
						public void afterClearCache(int code) {
							Bitmap bmp = BitmapFactory.decodeResource(
									getResources(), R.drawable.img_photo);
							AnBitmapUtilsFace.display(portraitImageView,
									user.getHeadIconUrl(), bmp, bmp,
									true);
						}
					});
		}

		t1.setText(user.getName());

		// Teachers get their group looked up into t2, parents have t2 hidden, and other owner
		// types keep t2 as laid out.
		if (user.getOwnerType() == UserType.TEACHER.getValue()) {
			this.setTeacherGroup(user);
		} else if (user.getOwnerType() == UserType.PARENT.getValue()) {
			t2.setVisibility(View.GONE);
		}

		//get Account from cache
		Object profileObject=CacheUtils.getObjectFromCache("profile.account"+user.getAccountId());
        		
		if(profileObject!=null){
			this.account = (Account) profileObject;
			setListAdapter2(account,user);
		}else{
			// Without a network, only a toast appears and the detail list stays empty.
			if(!ContextUtils.hasNetwork(this)){
				ToastUtils.displayTextShort(this,"请确认网络");
			}else{
				  new Thread() {  
					  public void run() {  
						  try{
							  // The request is made with the shown user's account id and the
							  // logged-in user's website configuration.
							  LoginedUser loguser=new LoginedUser();
							  loguser.setAccountId(user.getAccountId());
							  loguser.setWebsiteConfig(getLoginedUser().getWebsiteConfig());
							  loguser.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());
							  // Blocking HTTP call, which is why it runs on this worker thread.
							  final Result<Account>	result= SzxyHttpUtils.getAccount(loguser);
							  // Back on the main thread: on success the account is cached and
							  // shown; otherwise the result's message is toasted.
							  handler.post(new Runnable() {  
									@Override  
									public void run() {  
										  if ( result.isSuccess()) {
			        							account = result.getValue();
			        							CacheUtils.setObjectToCache("profile.account"+user.getAccountId(), account);
			        							setListAdapter2(account,user);
										  } else {
			        							ToastUtils.displayTextShort(UserDetailActivity.this,result.getMessage());
										  }
									}  
							  });  
						  }catch(Throwable e){
							  throw e;
						  }
					  };  
				  }.start(); 
			}
		}
	}

	/**
	 * Uses the same request identity as the account fetch; the task's result object is a map whose
	 * groupsStr entry names the teacher's groups.
	 */
	private void setTeacherGroup(final EtohUser user) {
		
		LoginedUser loguser=new LoginedUser();
		loguser.setAccountId(user.getAccountId());
		loguser.setWebsiteConfig(this.getLoginedUser().getWebsiteConfig());
		loguser.getWebsiteConfig().setEtohUrl(getLoginedUser().getWebsiteConfig().getEtohUrl());
		Params params=new Params(loguser);
		GroupTask groupTask = new GroupTask(this, false);
		groupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(net.quatenex.szxy.zjcu.android.entity.Result result) {
				
				HashMap<String, Object> map = (HashMap<String, Object>) result.getObject();
				
				String groupsStr = (String) map.get("groupsStr");
				
				// An empty groupsStr leaves t2 unchanged; otherwise it is shortened by
				// StringUtils.cutOut with limit 15 and an ellipsis suffix.
				if(!Validators.isEmpty(groupsStr))
					t2.setText("所在教师组：" + StringUtils.cutOut(groupsStr, 15, "..."));
				
			}
		});
		
		groupTask.execute(params);
	}

	/**
	 * Each row is inserted at index 0, so the list shows the reverse of the add order: account,
	 * sex, email, phone. The phone mask replaces every occurrence of characters 3 to 7, so
	 * 01234567890 becomes 012*****890; a phone shorter than 8 characters makes substring throw.
	 */
	private void setListAdapter(final Account account) {
		final ArrayList<DetailDto> list = new ArrayList<DetailDto>();
		list.add(0, new DetailDto("手机：", account.getPhone().replace(account.getPhone().substring(3,8), "*****")));
		list.add(0, new DetailDto("邮箱：", account.getEmail()));
		list.add(0, new DetailDto("性别：", account.getSexStr()));
		list.add(0, new DetailDto("账号：", account.getUsername()));
		listView.setAdapter(new BaseListAdapter(this) {

			@Override
			public void setupViewItem(int position, ViewItem viewItem) {
				DetailDto dto = list.get(position);
				viewItem.getLeftTextView().setText(dto.getName());
				viewItem.getRightTextView().setText(dto.getValue());
				viewItem.getButton().setEnabled(false);
				viewItem.getRightIcon().setVisibility(View.INVISIBLE);
			}

			@Override
			public int getCount() {
				return list.size();
			}

		});
	}

	/**
	 * Same rows and order as setListAdapter, but the phone comes from the EtohUser when it has
	 * one. A user phone under 8 characters is shown unmasked, and when the user has no phone, the
	 * account's phone is shown unmasked.
	 */
	private void setListAdapter2(final Account account,final EtohUser user) {
		final ArrayList<DetailDto> list = new ArrayList<DetailDto>();
		if(!Validators.isEmpty(user.getPhone())){
			list.add(0, new DetailDto("手机：", user.getPhone().length() < 8 ? user.getPhone() : user.getPhone().replace(user.getPhone().substring(3,8), "*****")));
		}else{
			list.add(0, new DetailDto("手机：", account.getPhone()));
		}
		list.add(0, new DetailDto("邮箱：", account.getEmail()));
		list.add(0, new DetailDto("性别：", account.getSexStr()));
		list.add(0, new DetailDto("账号：", account.getUsername()));
		listView.setAdapter(new BaseListAdapter(this) {

			@Override
			public void setupViewItem(int position, ViewItem viewItem) {
				DetailDto dto = list.get(position);
				viewItem.getLeftTextView().setText(dto.getName());
				viewItem.getRightTextView().setText(dto.getValue());
				// Rows are display-only: the button is disabled, and the right icon is hidden but
				// keeps its space.
				viewItem.getButton().setEnabled(false);
				viewItem.getRightIcon().setVisibility(View.INVISIBLE);
			}

			@Override
			public int getCount() {
				return list.size();
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
