/*
 * Shows the members of a chat group in a grid and lets the user open a member's details, go to the
 * address book to add members, or clear the local chat history with the group. On creation it
 * sends a group detail request under a fresh message id and waits for the answer. It stores the
 * returned group and member set locally, then loads the stored EtohUser records for the member
 * ids. It builds one cell per member found, followed by a final "add user" cell. Item clicks rely
 * on the cell order matching the member list, so a position equal to the member count means the
 * add cell.
 */
package net.quatenex.szxy.zjcu.android.activity;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zjcu.android.R;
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

/**
 * 群组用户列表
 */
public class UserListActivity extends BaseActivity {
	public static final String PARAM_USER_LIST = "user.list";
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.userGroup)
	private GridView gridview;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;

	private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
	private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
	private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();

	/**
	 * Filled by the clear-history worker thread with the conversation's messages before they are
	 * removed, so their image and voice files can then be deleted.
	 */
	private List<MsgDetail> msgDetailList;

	/**
	 * Created while the activity is being built, so it belongs to the main thread; the
	 * clear-history worker passes it to ProgressDialogUtil.dismis to close the dialog.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_group);
		// Runs after setContentView because it works on the views of the user_group layout.
		initWidgits();
	}

	private void initWidgits() {
		title.setText("群组成员");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Sets a slide animation for closing the screen; it is called right after finish.
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		final MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();

		// When the extra is absent, the group value is used; toTypeNum and toId are later read by
		// the clear-history action to select the conversation.
		final int toTypeNum = getIntent().getIntExtra("toType",
				ToType.GROUP.getValue());
		final String toId = getIntent().getStringExtra("groupId");

		AbstractMessage resp = null;

		// wait for the group detail response
		String mid = UUIDUtils.createId();
		// The attempt waits up to 5000 ms on the UI thread. A timeout, or a closed chat connection,
		// closes the screen.
		while (resp == null) {
			try {
				resp = MsgSendUtils.sendMessage2WaitResponse(mid,
						new GroupDetailMessage(toId), 5000L);
			} catch (TimeoutException e) {
				LogUtils.error(e);
				finish();
				return;
			}
			// A null response also ends the screen, so the loop body runs at most once: it either
			// leaves with a response or returns.
			if (resp == null) {
				finish();
				return;
			}
		}

		// Casts the reply to GroupDetailRespMessage; a reply of any other type would throw
		// ClassCastException here.
		GroupDetailRespMessage rm = (GroupDetailRespMessage) resp;
		// A new mutable list, because retainAll below removes entries from it.
		List<String> accountIds = new ArrayList<String>();
		accountIds.addAll(rm.getMemberAccountIds());

		// The local store gets the group's name and member hash, and its member rows are replaced
		// by the new id set, in which duplicate ids collapse into one.
		msgGroupDaoAdapter.addOrModifyGroup(new MsgGroup(rm.getGroupId(), rm
				.getGroupName(), rm.getGroupMemberHash()));
		msgGroupMemberDaoAdapter.removeAndAddGroupMembers(rm.getGroupId(),
				new HashSet<String>(rm.getMemberAccountIds()));

		LogUtils.debug("群组用户：" + accountIds.size() + ";" + accountIds.toString());
		Map<String, EtohUser> userMap = etohUserDaoAdapter
				.getEtohUsers(accountIds.toArray(new String[accountIds.size()]));
		// Drops member ids with no stored user and keeps the server order. For example, members
		// [a, b, c] with stored users only for a and c leave [a, c], so the grid shows two members
		// plus the add cell.
		accountIds.retainAll(userMap.keySet());

		List<HashMap<String, Object>> userList = new ArrayList<HashMap<String, Object>>();

		for (String accountId : accountIds) {
			EtohUser etohUser = userMap.get(accountId);
			HashMap<String, Object> map = new HashMap<String, Object>();

			// Only member ids with an EtohUser in userMap remain in accountIds at this point.
			if (getLoginedUser().getAccountId().equals(etohUser.getAccountId())) {
				// For the logged-in user, the session's head icon replaces the stored value on the
				// EtohUser object itself, which is also the object held in userMap.
				etohUser.setHeadIconUrl(getLoginedUser().getHeadIcon());
				map.put("userImage", etohUser);
			} else {
				// A user with a head icon URL is passed on as the EtohUser, which the custom
				// binder below loads. A user without one gets a drawable resource id, which
				// SimpleAdapter binds to the ImageView as an image resource.
				if (!Validators.isEmpty(etohUser.getHeadIconUrl())) {
					map.put("userImage", etohUser);
				} else {
					map.put("userImage", R.drawable.photo_default_imassgelist);
				}
			}

			map.put("userName", StringUtils.cutOut(etohUser.getName(), 8, ".."));
			userList.add(map);
		}
		// Final copies for the click listener to read; positions in tmpList line up with the
		// member cells.
		final List<String> tmpList = new ArrayList<String>();
		final Map<String, EtohUser> tmpUserMap = new HashMap<String, EtohUser>();
		tmpList.addAll(accountIds);
		tmpUserMap.putAll(userMap);
		// Appended last, so the add cell's position always equals tmpList.size().
		HashMap<String, Object> mapAdd = new HashMap<String, Object>();
		mapAdd.put("userImage", R.drawable.roominfo_add_btn_normal);
		mapAdd.put("userName", "添加用户");
		userList.add(mapAdd);
		SimpleAdapter usersAdapter = new SimpleAdapter(UserListActivity.this,
				userList, R.layout.user_item, new String[] { "userImage",
						"userName" }, new int[] { R.id.userImage,
						R.id.userName });
		this.gridview.setAdapter(usersAdapter);
		// Returning true marks the view as bound. Returning false lets SimpleAdapter bind it
		// itself: the name text, and the resource ids used for the default and add images. The
		// decoded default bitmap is passed twice to display.
		usersAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView && data instanceof EtohUser) {
					final EtohUser etohUser = (EtohUser) data;
					final Bitmap bmp = BitmapFactory.decodeResource(
							getResources(), R.drawable.photo_default_imassgelist);
					AnBitmapUtilsFace.display((ImageView) view,
							etohUser.getHeadIconUrl(), bmp, bmp, true);
				} else {
					return false;
				}
				return true;
			}
		});

		this.gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// the last item is the "add user" entry
						if (position == tmpList.size()) {
							intent.putExtra("groupId", toId);
							intent.setClass(UserListActivity.this,
									AddressBookActivity.class);
							// Only the add path finishes this screen before starting the next one.
							// After a member's details, the back stack still returns here.
							finish();
						} else {
							Bundle bundle = new Bundle();
							// The stored EtohUser is cast to Serializable so it can travel in the
							// bundle; this throws ClassCastException if it is not serializable.
							bundle.putSerializable("user",
									(Serializable) tmpUserMap.get(tmpList.get(position)));
							intent.putExtras(bundle);
							intent.setClass(UserListActivity.this,
									UserDetailActivity.class);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					}
				});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; the cancel choice has a null listener, so it only
				// closes the dialog.
				AlertDialogUtils.displayAlert4Choice(UserListActivity.this,
						"提示", "清空当前聊天记录？", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final ProgressDialog progressDialog = ProgressDialogUtil
										.createAndShow(UserListActivity.this,
												"正在删除请稍后");
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// Loaded before the removal so the loop below still
											// has the image and voice entries whose files it
											// deletes.
											msgDetailList = msgDetailDaoAdapter
													.getMsgDetails(
															getLoginedUser()
																	.getAccountId(),
															toTypeNum, toId);
											MsgDetailModel
													.instance(
															UserListActivity.this)
													.removeMsgsByToIdAndAccountId(
															getLoginedUser()
																	.getAccountId(),
															toTypeNum, toId);

											// Image messages delete a file named by their content,
											// voice messages one named by their content object;
											// other message types have no file to delete.
											for (MsgDetail msgDetail : msgDetailList) {
												if (MsgType.IMAGE.getValue() == msgDetail
														.getMsgType()) {
													FileUtils
															.deleteDrawable(msgDetail
																	.getContent());
												} else if (MsgType.VOICE
														.getValue() == msgDetail
														.getMsgType()) {
													FileUtils
															.deleteVoice((String) msgDetail
																	.getContentObj());
												}
											}
										} catch (Exception e) {
											// Any failure is only logged; the finally block
											// dismisses the progress dialog on success and on
											// failure.
											LogUtils.error(e);
										} finally {
											ProgressDialogUtil.dismis(
													progressDialog, handler);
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
		// Only delegates to BaseActivity; this screen keeps nothing that needs releasing.
		super.onDestroy();
	}
}
