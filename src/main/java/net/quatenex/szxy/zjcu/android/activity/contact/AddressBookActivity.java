/*
 * Shows the logged-in user's address book as class tabs with member lists, and lets the user pick
 * contacts to start a chat with or to add to a group. Class data is loaded once per role and
 * account, either from a cache or through a role-specific task that fills the cache. setAdapter
 * then builds the tabs and the first list. The adapter marks picks in selectedUserList, which the
 * confirm button reads. The confirm button opens a one-to-one chat directly, or sends a group
 * create/join request to the message server on a worker thread and posts toasts and finish back
 * through the handler.
 */
package net.quatenex.szxy.zjcu.android.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.AddressAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.user.ParentAddressBookTask;
import net.quatenex.szxy.zjcu.android.asynctask.user.StudentAddressBookTask;
import net.quatenex.szxy.zjcu.android.asynctask.user.TeacherAddressBookTask;
import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.BaseMenuDto;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.MsgGroup;
import net.quatenex.szxy.zjcu.android.entity.MsgList;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.SelectionMenuDto;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.ContextUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.LetterSearchBar;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.commons.lang.StringUtils;

/**
 * 通讯录
 * 
 */
public class AddressBookActivity extends BaseActivity {
	/**
	 * initWidgits reads these views right after setContentView in onCreate, so they must be bound
	 * by then.
	 */
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectView(R.id.addressListView)
	private ListView addressListView;
	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	@InjectView(R.id.noResult)
	private TextView noResult;
	@InjectView(R.id.keyWord)
	private TextView keyWord;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllView;
	
	/**
	 * Built in setAdapter and rebuilt when the keyword is cleared; tab clicks and searches refill
	 * it through notifyDataSetChanged(list).
	 */
	private AddressAdapter addressAdapter;
	
	//添加群成员时传入的群ID
	private String groupId;
	
	/**
	 * Local stores written by the confirm listener: contacts, chat-list entries, groups and group
	 * members.
	 */
	private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	private MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	private MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
	private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
	
	/**
	 * Created with the activity, so the worker thread in the confirm listener posts its toasts and
	 * finish call to this activity's thread through it.
	 */
	private final Handler handler = new Handler();
	
	// 班级列表
	private List<Clazz> classList = new ArrayList<Clazz>();
	/**
	 * Rows for the current tab only. getBaseMenuDtoList replaces this list rather than clearing
	 * it, so the search listener always filters the class shown now.
	 */
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	/**
	 * Tab labels in class order. Index i here must match index i in classList, which setSelector
	 * relies on.
	 */
	private final ArrayList<TextView> textViews = new ArrayList<TextView>();
	
	/**被选中的用户列表*/
	private final List<EtohUser> selectedUserList = new ArrayList<EtohUser>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		
		Intent intent = getIntent();
		// Null when no extra is sent; the confirm listener then starts a new chat or group instead
		// of adding members.
		groupId = intent.getStringExtra("groupId");
		initWidgits();
		
	}
	
	private void initWidgits() {		
		// Cache keys below join a role prefix with the account id. Each role and account therefore
		// keeps its own class list, e.g. a teacher with id 42 reads "teacher.addressbook42".
		title.setText("通讯录");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_title_send);
		rightBtn.setText("确定");
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		letterSearchBar.setVisibility(View.GONE);
		selectAllView.setVisibility(View.GONE);
		
		// 设置数据
		switch (getLoginedUser().getUserType().getValue()) {
			// The three role branches repeat one pattern. A missing or empty cached list is
			// fetched again; otherwise the cached list is used at once.
			case 2:// 教师
				List<Clazz> teacherList = (List<Clazz>) CacheUtils.getObjectFromCache("teacher.addressbook" + getLoginedUser().getAccountId());
				if (Validators.isEmpty(teacherList)) {
					Params params = new Params();
					params.setObject(getLoginedUser());
					TeacherAddressBookTask task = new TeacherAddressBookTask(AddressBookActivity.this, true);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							// Runs once the task succeeds. It stores the result under the same key
							// read above, so a later opening skips the fetch, then builds the
							// view.
							List<Clazz> teacherList = (List<Clazz>) result.getObject();
							// 设置缓存
							CacheUtils.setObjectToCache("teacher.addressbook" + getLoginedUser().getAccountId(), teacherList);
							classList = teacherList;
							setAdapter();// 配置adapter
						}
					});
					task.execute(params);
				} else{
					classList = teacherList;
					setAdapter();// 设置adapter
				}
				break;
			// Same flow as the teacher case, under the parent key and task.
			case 3: // 家长
				List<Clazz> parentClassList = (List<Clazz>) CacheUtils.getObjectFromCache("parent.addressbook" + getLoginedUser().getAccountId());
				if (Validators.isEmpty(parentClassList)) {
					Params params = new Params();
					params.setObject(getLoginedUser());
					ParentAddressBookTask task = new ParentAddressBookTask(AddressBookActivity.this, true);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							List<Clazz> parentClassList = (List<Clazz>) result.getObject();
							// 设置缓存
							CacheUtils.setObjectToCache("parent.addressbook" + getLoginedUser().getAccountId(), parentClassList);
							classList = parentClassList;
							setAdapter();
						}
					});
					task.execute(params);
				} else {
					classList =parentClassList;
					setAdapter();
				}
				break;
			// Same flow again for students. A user type other than 1, 2 or 3 loads nothing and
			// never calls setAdapter.
			case 1: // 学生
				List<Clazz> studentList=(List<Clazz>) CacheUtils.getObjectFromCache("student.addressbook" + getLoginedUser().getAccountId());
				if(Validators.isEmpty(studentList)){
					Params params = new Params();
					params.setObject(getLoginedUser());
					StudentAddressBookTask task = new StudentAddressBookTask(AddressBookActivity.this, true);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							List<Clazz> studentClassList = (List<Clazz>) result.getObject();
							// 设置缓存
							CacheUtils.setObjectToCache("student.addressbook" + getLoginedUser().getAccountId(),studentClassList);
							classList = studentClassList;
							setAdapter();
						}
					});
					task.execute(params);
				}else {
					classList=studentList;
					setAdapter();
				}
				break;
		}
		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.debug("SEARCH WORDS:" + s.toString());
				//判断editText中的内容是否为空
				if (Validators.isEmpty(s.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					
					addressAdapter = new AddressAdapter(AddressBookActivity.this, getLoginedUser(), baseMenuDtoList, selectedUserList);
					addressListView.setAdapter(addressAdapter);
				} else {
					clearBtn.setVisibility(View.VISIBLE);
				}
				//进行遍历查询
				List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
				// Only SelectionMenuDto rows carry a user. Any other row keeps an empty name and
				// phone, so it matches only an empty keyword.
				for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
					String name = "";
					String phone = "";
					if (baseMenuDto instanceof SelectionMenuDto) {
						SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
						name = selectionMenuDto.getUser().getName() == null ? "" : selectionMenuDto.getUser().getName();
						phone = selectionMenuDto.getUser().getPhone() == null ? "" : selectionMenuDto.getUser().getPhone();
					}
					// Plain substring match, case-sensitive. For example, "138" matches phone
					// "13812345678", and "" matches every row, so clearing the box lists
					// everything.
					if (name.contains(s) || phone.contains(s)) {
						searchList.add(baseMenuDto);
					}
				}
				LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());
				// On a match the adapter shows only the hits. With none, the list is hidden and
				// the no-result text shown, while the adapter keeps its last rows.
				if (searchList.size() > 0) {
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					addressAdapter.notifyDataSetChanged(searchList);
				} else {
					noResult.setVisibility(View.VISIBLE);
					addressListView.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text triggers onTextChanged above, which restores the full list.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
			}
		});
		
		// The title button is the confirm action for the multi-selection.
		rightBtn.setOnClickListener(MulSelConfirmBtnListener);
		
	}
	
	/**
	 * Turns the picked users into a chat. It goes to one-to-one chat, a new group, or new members
	 * for groupId, by selection size and groupId.
	 */
	View.OnClickListener MulSelConfirmBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 1.收集成员账号
			final Set<String> memberAccountIds = new HashSet<String>();
			// A Set keeps each account once. The user's own id plus two picks gives three ids, and
			// picking oneself adds nothing new.
			memberAccountIds.add(getLoginedUser().getAccountId());// 包括自己
			for (EtohUser user : selectedUserList) {
				memberAccountIds.add(user.getAccountId());
			}
			// 1.1 检查是否选择了要聊天的用户
			if (selectedUserList.isEmpty()) {
				ToastUtils.displayTextLong(AddressBookActivity.this, "请选择要发起聊天的用户");
			} else {
				// 2. 保存要聊天的用户信息到本地DB
				etohUserDaoAdapter.addOrModifyEtohUsers(selectedUserList.toArray(new EtohUser[selectedUserList.size()]));
				// 3. 检查是否已在聊天列表中,没在的话就添加
				// 3.1单聊
				if (selectedUserList.size() == 1 && StringUtils.isEmpty(groupId)) {
					// One pick with no groupId is a direct chat. The chat-list row is added only
					// if it is missing, so repeated chats do not duplicate it.
					EtohUser chatUser = selectedUserList.get(0);
					// 聊天列表不存在时添加
					msgListDaoAdapter.addMsgListIfNotExists(new MsgList(chatUser.getAccountId(), ToType.USER.getValue(), getLoginedUser().getAccountId()));
					// 跳转到聊天界面
					Intent intent = new Intent();
					// ChatActivity gets the target type, its id and, for a user, the whole user
					// object.
					intent.setClass(AddressBookActivity.this, ChatActivity.class);
					intent.putExtra("toType", ToType.USER.getValue());
					intent.putExtra("toId", chatUser.getAccountId());
					intent.putExtra("to.user", chatUser);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				} else {
					// 3.2群
					if (!ContextUtils.hasNetwork(AddressBookActivity.this)) {
						// Group actions need the server, so with no network the user gets a toast
						// and nothing is sent or saved.
						ToastUtils.displayTextLong(AddressBookActivity.this, "请先连接WIFI或蜂窝网络");
						return;
					}
					// The request blocks while waiting for a reply, so it runs off the calling
					// thread. Toasts and finish are sent back through the handler.
					new Thread() {
						@Override
						public void run() {
							try {
								// With no groupId a new group is created. Otherwise the ids are
								// sent as a join request for that group with an empty name.
								if (StringUtils.isEmpty(groupId)) {
									// 3.2.1发送建群的指令，保存群信息,成员信息
									StringBuilder groupName = new StringBuilder();
									if (selectedUserList.size() == 1) {
										groupName.append(selectedUserList.get(0).getName());
									} else {
										// Name from the first two picks, e.g. "Li" and "Wang" give
										// "Li、Wang等". With one pick the name is that user's name
										// alone.
										groupName.append(selectedUserList.get(0).getName()).append("、").append(selectedUserList.get(1).getName()).append("等");
									}
									
									// Waits up to 6 * 1000 for the reply. A TimeoutException from
									// this block goes to the catch below.
									AbstractMessage message = MsgClient.getInstance().sendMessage2WaitResponse(null,
											new GroupCreateMessage(true, "", new ArrayList<String>(memberAccountIds),groupName.toString()), 6 * 1000);
									// Any other reply type ends the thread with no toast and no
									// navigation.
									if (message instanceof GroupCreateRespMessage) {
										GroupCreateRespMessage respMessage = (GroupCreateRespMessage) message;
										// Group, members and chat-list row are stored only after
										// the server confirms, using the group id it returned.
										if (respMessage.isSuccess()) {
											// 保存群信息和群成员
											msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(respMessage.getGroupId(),
													groupName.toString(), respMessage.getGroupMemberHash()));
											// Replaces the stored member list for the group with
											// exactly this id set.
											msgGroupMemberDaoAdapter.removeAndAddGroupMembers(respMessage.getGroupId(), memberAccountIds);
											// 聊天列表不存在时添加
											msgListDaoAdapter.addMsgListIfNotExists(new MsgList(respMessage.getGroupId(), ToType.GROUP.getValue(),
													getLoginedUser().getAccountId()));
											// 跳转到聊天界面
											Intent intent = new Intent();
											intent.setClass(AddressBookActivity.this, ChatActivity.class);
											intent.putExtra("toType", ToType.GROUP.getValue());
											intent.putExtra("toId", respMessage.getGroupId());
											startActivity(intent);
											overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
										} else {
											ToastUtils.displayTextLong2Handler(AddressBookActivity.this, "处理失败,请稍后重试", handler);
										}
									}
								} else {
									//3.2.2.群组成员加入
									AbstractMessage message = MsgClient.getInstance().sendMessage2WaitResponse(null,
											new GroupCreateMessage(false, groupId, new ArrayList<String>(memberAccountIds),""), 6 * 1000);
									// A join keeps existing members and adds only missing ids. It
									// then updates the group's chat-list time to now.
									if (message instanceof GroupCreateRespMessage) {
										GroupCreateRespMessage respMessage = (GroupCreateRespMessage) message;
										if (respMessage.isSuccess()) {
											//成员加入成功
											msgGroupMemberDaoAdapter.addGroupMembersIfNotExists(respMessage.getGroupId(), memberAccountIds);
											// 更新msgList的时间
											msgListDaoAdapter.modifyModifyTime(respMessage.getGroupId(), 
													ToType.GROUP.getValue(), getLoginedUser().getAccountId(), new Date());
											// Closing the screen must run through the handler, as
											// this code is on the worker thread.
											handler.post(new Runnable() {
												@Override
												public void run() {
													AddressBookActivity.this.finish();
												}
											});
										} else {
											ToastUtils.displayTextLong2Handler(AddressBookActivity.this, "处理失败,请稍后重试", handler);
										}
									}
								}
							} catch (TimeoutException e) {
								// A timeout on either request shows a retry toast. No local group
								// data was written before the reply, so nothing needs undoing.
								ToastUtils.displayTextLong2Handler(AddressBookActivity.this, "处理超时,请稍后重试", handler);
							}
							
						}
					}.start();
				}
			}
		}
	};
	
	/**
	 * Rebuilds the rows from a user list, one SelectionMenuDto per user created with false. Picks
	 * live in selectedUserList, not in these rows.
	 */
	private void getBaseMenuDtoList(List<EtohUser> list) {
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (EtohUser etohUser : list) {
			baseMenuDtoList.add(new SelectionMenuDto(etohUser, false));
		}
	}
	
	/**
	 * 设置导航栏的数据
	 */
	private void getTab(List<Clazz> classList) {
		// Adds one tab view per class and records its label in textViews, so each label's index
		// matches its class.
		for (int i = 0; i < classList.size(); i++) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			// A final copy of i, so each click handler keeps its own tab index.
			final int id = i;
			TextView tv = (TextView) ll.findViewById(R.id.tabTextView);
			tv.setText(classList.get(i).getName());
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View inIv) {
					setSelector(id);
					// setSelector has just swapped baseMenuDtoList for the clicked class, so the
					// adapter is refilled with the new list.
					addressAdapter.notifyDataSetChanged(baseMenuDtoList);
				}
			});
			txlTabs.addView(ll);
			textViews.add(tv);
		}
	}
	
	/**
	 * 设置选择器
	 * 
	 * @param position
	 */
	public void setSelector(int position) {
		// Highlights only the tab at position and loads that class's users into baseMenuDtoList.
		// All other tabs get a transparent background.
		for (int i = 0; i < classList.size(); i++) {
			if (position == i) {
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				getBaseMenuDtoList(classList.get(position).getUserList());
			} else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
	}
	
	/**
	 * Runs once class data is known, from the cache or a task callback. Tabs must exist before
	 * setSelector(0) indexes textViews.
	 */
	private void setAdapter() {
		List<EtohUser> etohUserList = new ArrayList<EtohUser>();
		// With classes, the first class's users are shown. With none, an empty row list keeps the
		// adapter valid.
		if (!Validators.isEmpty(classList)) {
			getBaseMenuDtoList(classList.get(0).getUserList());
		} else {
			getBaseMenuDtoList(etohUserList);
		}
		getTab(classList);
		// Highlights the first tab. With classes present it also rebuilds baseMenuDtoList from
		// class 0 a second time.
		setSelector(0);
		// Adapter and activity share selectedUserList, so picks made in the list are what the
		// confirm button reads.
		addressAdapter = new AddressAdapter(this, getLoginedUser(), baseMenuDtoList, selectedUserList);
		addressListView.setAdapter(addressAdapter);
	}
	
	@Override
	protected void onDestroy() {
		// Debug log only; then normal teardown.
		LogUtils.debug("AddressBookActivity onDestroy");
		super.onDestroy();
	}
}
