/*
 * Lets the user pick colleagues as message recipients, with the colleagues split into groups shown
 * as tabs. The group list comes from the cache if present, or else from a ColleagueListTask, whose
 * result is then cached. Each load builds the tabs and restores the per-group selection state from
 * the launching intent. It then creates the list adapter. The current tab index, stored as a
 * string in textViewPosition, keys the two shared maps of per-group state. The confirm button
 * returns both maps to the caller as Bundles, which can be passed back in on the next launch.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.AddressAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.message.ColleagueListTask;
import net.quatenex.szxy.zjcu.android.entity.BaseMenuDto;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.Group;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.SelectionMenuDto;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.view.LetterSearchBar;

import org.apache.commons.lang.StringUtils;

/**
 * 选择同事作为收件人
 */
public class SelectColleagueActivity extends BaseActivity {
	/**
	 * Hides Activity.RESULT_OK, which is -1, so a caller must compare the result code with 1.
	 */
	public static final int RESULT_OK = 1;
	/**
	 * Created with the activity on the main thread, so runnables posted from task callbacks change
	 * views on the UI thread.
	 */
	private Handler handler = new Handler();
	private AddressAdapter addressAdapter;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.selectedNumText)
	private TextView selectedNumText;
	@InjectView(R.id.confirmBtn)
	private Button confirmBtn;
	@InjectView(R.id.keyWord)
	private TextView keyWord;
	@InjectView(R.id.selectAllCheckBox)
	private CheckBox selectAllCheckBox;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;
	/**
	 * One tab label per group, at the same index as groupList, so setSelector can highlight the
	 * tab by index.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Empty until setSelector runs; after that it is "0", "1", … and is used as the key into both
	 * group maps below.
	 */
	private String textViewPosition = "";

	@InjectView(R.id.addressListView)
	private ListView teacherListView;
	@InjectView(R.id.noResult)
	private TextView noResult;
	@InjectView(R.id.nullImage)
	private ImageView imageView;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllViewLayout;
	@InjectView(R.id.selectAllText)
	private TextView selectAllText;
	private List<Group> groupList = new ArrayList<Group>();
	private List<EtohUser> receiverList = new ArrayList<EtohUser>();
	/**
	 * The rows of the tab shown now, rebuilt from that tab's group whenever setSelector runs.
	 */
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	/**
	 * Keyed by group index as a string; true when the select-all box of that group is on.
	 */
	private Map<String, Boolean> groupId2IsAllSelectedMap = new HashMap<String, Boolean>();
	/**
	 * Selected users of each group, keyed like the map above; the adapter receives and edits the
	 * list of the current tab.
	 */
	private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap = new HashMap<String, List<EtohUser>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		initWidgits();
	}

	private void initWidgits() {
		title.setText("选择收件人");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		letterSearchBar.setVisibility(View.GONE);
		selectAllViewLayout.setVisibility(View.VISIBLE);
		// The selection map is still empty here, so this shows a count of 0 until showReceiverList
		// fills it.
		getSelectedNum(groupId2SelectedReceiverListMap);
		// The cache key holds the account id, so each logged-in account keeps its own copy and a
		// hit skips the network task.
		Object obj = CacheUtils.getObjectFromCache("teacher.colleaguemessage.teacher" + getLoginedUser().getAccountId());
		if (obj != null) {
			groupList = (List<Group>) obj;
			if (groupList.size() > 0) {
				// The first group is shown by default.
				receiverList = groupList.get(0).getTeacherList();
				getBaseMenuDtoList(receiverList);
				getTabs(groupList);
				// Present when the caller passes back the flags it got from an earlier confirm;
				// otherwise every group starts as not all selected.
				Bundle params = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
				if (params != null) {
					for (String key : params.keySet()) {
						groupId2IsAllSelectedMap.put(key, params.getBoolean(key));
					}
				} else {
					for (int i = 0; i < groupList.size(); i++) {
						groupId2IsAllSelectedMap.put(String.valueOf(i), false);
					}
				}
				// Must run before showReceiverList so textViewPosition is "0" when the adapter
				// takes that group's selected list.
				setSelector(0);
				showReceiverList(receiverList);
			} else {
				teacherListView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		} else {
			getTeacherList();
		}

		// Filters only the rows of the current tab; clearing the text restores all of them.
		keyWord.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.debug("SEARCH WORDS:" + s.toString());
				if (StringUtils.isEmpty(s.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					teacherListView.setVisibility(View.VISIBLE);
					if (addressAdapter != null) {
						addressAdapter.notifyDataSetChanged(baseMenuDtoList);
					}
				} else {
					clearBtn.setVisibility(View.VISIBLE);
					List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
					for (BaseMenuDto menuDto : baseMenuDtoList) {
						String name = "";
						String telephone = "";
						if (menuDto instanceof SelectionMenuDto) {
							SelectionMenuDto selectionMenuDto = (SelectionMenuDto) menuDto;
							name = selectionMenuDto.getUser().getName() == null ? "" : selectionMenuDto.getUser().getName();
							telephone = selectionMenuDto.getUser().getPhone() == null ? "" : selectionMenuDto.getUser().getPhone();
						}
						// Substring match on name or phone, so typing "138" keeps a row whose
						// phone is "13800000000" and hides one with a name but no phone.
						if (name.contains(s) || telephone.contains(s) || (s == null || ("").equals(s))) {
							searchList.add(menuDto);
						}
					}
					if (searchList.size() > 0) {
						LogUtils.debug("SEARCH RESULT:" + "searchList SIZE:" + searchList.size() + ";list SIZE:" + baseMenuDtoList.size());
						noResult.setVisibility(View.GONE);
						teacherListView.setVisibility(View.VISIBLE);
						addressAdapter.notifyDataSetChanged(searchList);
					} else {
						teacherListView.setVisibility(View.INVISIBLE);
						noResult.setVisibility(View.VISIBLE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which shows the full list again.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
				noResult.setVisibility(View.GONE);
			}
		});

		selectAllCheckBox.setVisibility(View.VISIBLE);
		selectAllText.setVisibility(View.VISIBLE);
		selectedNumText.setVisibility(View.VISIBLE);
		// Selects or clears every user of the current tab only; other tabs keep their selections.
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					if (groupList.size() > 0) {
						List<EtohUser> selectedReceiverList = new ArrayList<EtohUser>();
						// Copies the group's users into a new list, so later removals made through
						// the adapter leave the group's own teacher list unchanged.
						selectedReceiverList.addAll(groupList.get(Integer.parseInt(textViewPosition)).getTeacherList());
						groupId2IsAllSelectedMap.put(textViewPosition, true);
						groupId2SelectedReceiverListMap.put(textViewPosition, selectedReceiverList);
					}
				} else {
					if (groupList.size() > 0) {
						groupId2IsAllSelectedMap.put(textViewPosition, false);
						groupId2SelectedReceiverListMap.put(textViewPosition, new ArrayList<EtohUser>());
					}
				}
				getSelectedNum(groupId2SelectedReceiverListMap);
				if (addressAdapter != null) {
					// Redraws with the current tab's selection so every row shows the new checked
					// state.
					addressAdapter.notifyDataSetChanged(baseMenuDtoList, groupId2SelectedReceiverListMap.get(textViewPosition));
				}
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Each group's list is put under its index key, the same keys showReceiverList
				// reads back from the launching intent.
				if (groupId2SelectedReceiverListMap.size() != 0) {
					Bundle params = new Bundle();
					for (String key : groupId2SelectedReceiverListMap.keySet()) {
						params.putSerializable(key, (Serializable) groupId2SelectedReceiverListMap.get(key));
					}
					intent.putExtra("groupId2SelectedReceiverListMap", params);
				}
				if (groupId2IsAllSelectedMap.size() != 0) {
					Bundle params = new Bundle();
					for (String key : groupId2IsAllSelectedMap.keySet()) {
						params.putBoolean(key, groupId2IsAllSelectedMap.get(key));
					}
					intent.putExtra("groupId2IsAllSelectedMap", params);
				}
				// The result and the transition are set before finish so the caller gets the data
				// and the closing animation plays.
				setResult(RESULT_OK, intent);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				finish();
			}
		});
	}

	private void getTeacherList() {
		// 获取老师列表
		Params params = new Params();
		params.setObject(getLoginedUser());

		// The task is given the logged-in user, its result is stored under the same cache key that
		// initWidgits reads, and the success branch repeats the cache-hit setup.
		ColleagueListTask task = new ColleagueListTask(this, true);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Result result) {
				List<Group> groups = (List<Group>) result.getObject();
				CacheUtils.setObjectToCache("teacher.colleaguemessage.teacher" + getLoginedUser().getAccountId(), groups);

				groupList = groups;
				if (groupList.size() > 0) {
					receiverList = groupList.get(0).getTeacherList();
					getBaseMenuDtoList(receiverList);
					getTabs(groupList);
					Bundle params = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
					if (params != null) {
						for (String key : params.keySet()) {
							groupId2IsAllSelectedMap.put(key, params.getBoolean(key));
						}
					} else {
						for (int i = 0; i < groupList.size(); i++) {
							groupId2IsAllSelectedMap.put(String.valueOf(i), false);
						}
					}
					setSelector(0);
					showReceiverList(receiverList);
				} else {
					// An empty group list is shown like a failure: the list is hidden and the
					// empty image is shown.
					handler.post(new Runnable() {

						@Override
						public void run() {
							teacherListView.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Result result) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						teacherListView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		task.execute(params);
	}

	/**
	 * 显示老师列表
	 * @param teacherList
	 */
	private void showReceiverList(List<EtohUser> teacherList) {
		// When present, this replaces the default empty lists with the selections from an earlier
		// confirm, keyed by group index.
		Bundle params = getIntent().getBundleExtra("groupId2SelectedReceiverListMap");
		if (params != null) {
			for (String key : params.keySet()) {
				groupId2SelectedReceiverListMap.put(key, (List<EtohUser>) params.getSerializable(key));
			}
		} else {
			for (int i = 0; i < groupList.size(); i++) {
				groupId2SelectedReceiverListMap.put(String.valueOf(i), new ArrayList<EtohUser>());
			}
		}
		// The listeners below read textViewPosition each time they run, so they always act on the
		// tab shown at that moment.
		addressAdapter = new AddressAdapter(SelectColleagueActivity.this, baseMenuDtoList, getLoginedUser(), groupId2SelectedReceiverListMap.get(textViewPosition),
				new AddressAdapter.SelectedUsersNumChangeListener() {

					public void changeSelectedUserNum(EtohUser etohUser, boolean isAdd) {
						if (isAdd) {
							// The contains check keeps a user from being added twice to the same
							// group's list.
							if (!groupId2SelectedReceiverListMap.get(textViewPosition).contains(etohUser)) {
								groupId2SelectedReceiverListMap.get(textViewPosition).add(etohUser);
							}
						} else {
							if (groupId2SelectedReceiverListMap.get(textViewPosition).contains(etohUser)) {
								groupId2SelectedReceiverListMap.get(textViewPosition).remove(etohUser);
							}
						}
						getSelectedNum(groupId2SelectedReceiverListMap);
					}
				}, new AddressAdapter.IsAllSelectedChangeListener() {

					@Override
					public void changeIsAllSelected(List<EtohUser> userList, boolean isAllSelected) {
						// The box is checked only when the adapter reports all selected and the
						// count equals the full group size; for a group of 5, reporting 4 users
						// leaves it unchecked.
						if (isAllSelected && userList.size() == groupList.get(Integer.parseInt(textViewPosition)).getTeacherList().size()) {
							groupId2IsAllSelectedMap.put(textViewPosition, true);
							selectAllCheckBox.setChecked(true);
						} else if ((!isAllSelected) && selectAllCheckBox.isChecked()) {
							groupId2IsAllSelectedMap.put(textViewPosition, false);
							selectAllCheckBox.setChecked(false);
						}
					}
				});
		teacherListView.setAdapter(addressAdapter);
		getSelectedNum(groupId2SelectedReceiverListMap);
	}

	/**
	 * Every row starts unselected; the selected state the adapter shows comes from the list it
	 * receives with the rows.
	 */
	private void getBaseMenuDtoList(List<EtohUser> teacherList) {
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (EtohUser teacher : teacherList) {
			baseMenuDtoList.add(new SelectionMenuDto(teacher, false));
		}
	}

	/**
	 * One tab is inflated per group; the loop index is copied into a final local so each click
	 * listener keeps its own group index.
	 */
	private void getTabs(List<Group> groupList) {
		for (int i = 0; i < groupList.size(); i++) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			TextView textView = (TextView) layout.findViewById(R.id.tabTextView);
			textView.setText(groupList.get(i).getName());
			final int id = i;
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelector(id);
					keyWord.setText("");
					// setSelector has already rebuilt baseMenuDtoList for this group, so the
					// adapter gets the new group's rows together with that group's selected list.
					addressAdapter.notifyDataSetChanged(baseMenuDtoList, groupId2SelectedReceiverListMap.get(String.valueOf(id)));
				}
			});
			txlTabs.addView(layout);
			textViews.add(textView);
		}
	}

	/**
	 * Makes a group the current tab, restores its select-all box, highlights its tab and rebuilds
	 * the rows from its users.
	 */
	public void setSelector(int id) {
		textViewPosition = String.valueOf(id);
		// Skips restoring the box when no flag exists for this index, for example when the caller
		// passed back flags for fewer groups.
		if (groupId2IsAllSelectedMap.size() != 0 && groupId2IsAllSelectedMap.get(String.valueOf(id)) != null) {
			selectAllCheckBox.setChecked(groupId2IsAllSelectedMap.get(String.valueOf(id)));
			getSelectedNum(groupId2SelectedReceiverListMap);
		}
		for (int i = 0; i < groupList.size(); i++) {
			if (id == i) {
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				List<EtohUser> list = groupList.get(id).getTeacherList();
				getBaseMenuDtoList(list);
			} else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
	}

	/**
	 * Counts distinct users over all groups, so a user chosen in two tabs is counted once: group
	 * "0" with A and B plus group "1" with B and C shows 3.
	 */
	private void getSelectedNum(Map<String, List<EtohUser>> selectedReceiverList) {
		List<EtohUser> list = new ArrayList<EtohUser>();
		for (String key : selectedReceiverList.keySet()) {
			for (EtohUser user : selectedReceiverList.get(key)) {
				if (!list.contains(user)) {
					list.add(user);
				}
			}
		}
		// Shows the count in red between two fixed labels through HTML markup.
		TextViewHtmlUtils.setTextByHtml(selectedNumText, "已选" + "<font color='#f5696c'>" + String.valueOf(list.size()) + "</font>人");
	}
}
