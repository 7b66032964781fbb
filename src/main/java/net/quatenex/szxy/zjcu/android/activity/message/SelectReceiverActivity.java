/*
 * Lets the user pick message receivers from class rosters, shown one class per tab, and returns
 * the choice to the calling activity. The class list comes from a per-account cache or, if that is
 * absent, from ReceiverListTask, which then fills the cache. Per-class state lives in two maps
 * keyed by the tab index as a string ("0", "1", ...): which users are selected, and whether the
 * class is fully selected. Both maps can be seeded from the launching intent and are sent back on
 * confirm. setSelector switches the current tab and rebuilds the rows, AddressAdapter reports
 * checkbox changes through callbacks, and getSelectedNum recounts the distinct selection after
 * each change.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Set;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.AddressAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.message.ReceiverListTask;
import net.quatenex.szxy.zjcu.android.entity.BaseMenuDto;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.SelectionMenuDto;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.view.LetterSearchBar;

import org.apache.commons.lang.StringUtils;

public class SelectReceiverActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.keyWord)
	private TextView keyWord;
	@InjectView(R.id.noResult)
	private TextView noResult;
	@InjectView(R.id.addressListView)
	private ListView parentListView;
	@InjectView(R.id.selectAllText)
	private TextView selectAllText;
	@InjectView(R.id.selectAllCheckBox)
	private CheckBox selectAllCheckBox;
	@InjectView(R.id.selectedNumText)
	private TextView selectedNumText;
	@InjectView(R.id.nullImage)
	private ImageView imageView;
	@InjectView(R.id.confirmBtn)
	private Button confirmBtn;
	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllViewLayout;
	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;

	/**
	 * Sent as the result code by the confirm button. Its value 1 is not Activity.RESULT_OK (-1),
	 * so a caller checking the result must compare against this constant.
	 */
	public static final int RESULT_OK = 1;
	/**
	 * Created with the activity, so it posts to the main thread's looper; the task callbacks use
	 * it to change views.
	 */
	private Handler handler = new Handler();
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Index of the current tab as a decimal string, the key into both group maps; it stays empty
	 * until setSelector first runs.
	 */
	private String textViewPosition = "";// ID
	private Clazz clazz = new Clazz();
	/**
	 * Rows for the current class, one unselected SelectionMenuDto per user. getBaseMenuDtoList
	 * replaces this list on each tab switch, and search filters from it.
	 */
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	private AddressAdapter addressAdapter;
	private List<Clazz> classList = new ArrayList<Clazz>();
	// 当前班级
	private List<EtohUser> receiverList = new ArrayList<EtohUser>();
	private List<EtohUser> selectedReceiverList = new ArrayList<EtohUser>();
	/**
	 * Per tab index, whether that class's select-all box is checked; setSelector restores the box
	 * from here.
	 */
	private Map<String, Boolean> groupId2IsAllSelectedMap = new HashMap<String, Boolean>();
	/**
	 * Per tab index, the users checked in that class. The list for the current tab is the one
	 * handed to the adapter, and the adapter callbacks edit it in place.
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
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectReceiverActivity.this.finish();
				SelectReceiverActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		letterSearchBar.setVisibility(View.GONE);

		selectAllViewLayout.setVisibility(View.VISIBLE);
		selectAllCheckBox.setVisibility(View.VISIBLE);
		selectAllText.setVisibility(View.VISIBLE);
		selectedNumText.setVisibility(View.VISIBLE);
		// With the map still empty, this shows a count of 0.
		getSelectedNum(groupId2SelectedReceiverListMap);

		selectAllCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all copies the current class's whole roster into a fresh list, so later
				// unchecks remove users from the copy and not from the class's own user list.
				// Unchecking puts a fresh empty list instead. The parseInt relies on setSelector
				// having stored the current tab index.
				if (((CheckBox) v).isChecked()) {
					if (classList.size() > 0) {
						List<EtohUser> selectedReceiverList = new ArrayList<EtohUser>();
						selectedReceiverList.addAll(classList.get(Integer.parseInt(textViewPosition)).getUserList());
						groupId2IsAllSelectedMap.put(textViewPosition, true);
						groupId2SelectedReceiverListMap.put(textViewPosition, selectedReceiverList);
					}
				} else {
					if (classList.size() > 0) {
						groupId2IsAllSelectedMap.put(textViewPosition, false);
						groupId2SelectedReceiverListMap.put(textViewPosition, new ArrayList<EtohUser>());
					}
				}
				getSelectedNum(groupId2SelectedReceiverListMap);
				// Both branches put a new list object, so the map's current list is passed to the
				// adapter here along with the rows.
				if (addressAdapter != null) {
					addressAdapter.notifyDataSetChanged(baseMenuDtoList,
							groupId2SelectedReceiverListMap.get(textViewPosition));
				}
			}
		});

		// 尝试从缓存取得班级数据
		Object object = CacheUtils.getObjectFromCache("dailyperformance.class" + getLoginedUser().getAccountId());
		// The cache key joins a fixed prefix with the logged-in account id, the same key
		// getClassList writes, so a later visit by the same account can skip the network task.
		if (object != null) {
			classList = (List<Clazz>) object;
			// Order matters: the tabs must exist before setSelector indexes textViews, the
			// all-selected map must be filled before setSelector reads it, and setSelector must
			// set the current tab before showReceiverList asks the map for that tab's list.
			if (classList.size() > 0) {
				receiverList = classList.get(0).getUserList();
				getBaseMenuDtoList(receiverList);
				// 关联班级
				getTabs(classList);
				// 获取班级全选信息
				Bundle bundle = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
				// The launching intent may carry the earlier choice as a Bundle of booleans keyed
				// by tab index; without it, every class starts as not fully selected.
				if (bundle != null) {
					Set<String> set = bundle.keySet();
					for (String str : set) {
						groupId2IsAllSelectedMap.put(str, bundle.getBoolean(str));
					}
				} else {
					for (int i = 0; i < classList.size(); i++) {
						groupId2IsAllSelectedMap.put(String.valueOf(i), false);
					}
				}
				// 班级设置
				setSelector(0);
				showReceiverList(receiverList);
			} else {
				// An empty cached roster shows the empty-state image instead of the list.
				parentListView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
		} else {
			getClassList();
		}

		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.debug("SEARCH WORDS:" + s.toString());
				// An empty query restores all rows of the current class and hides the clear button
				// and the no-result text.
				if (StringUtils.isEmpty(s.toString())) { // 空字符串
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					parentListView.setVisibility(View.VISIBLE);
					if (addressAdapter != null) {
						addressAdapter.notifyDataSetChanged(baseMenuDtoList);
					}
				} else {
					clearBtn.setVisibility(View.VISIBLE);
					String name = "";
					String phone = "";
					List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
					// Filtering is a case-sensitive substring match on name or phone over the
					// current class's rows, and a null name or phone counts as empty. For example,
					// typing "Li" keeps a user named "Li Wei" and drops one whose name and phone
					// both lack "Li".
					for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
						if (baseMenuDto instanceof SelectionMenuDto) {
							name = ((SelectionMenuDto) baseMenuDto).getUser().getName() == null ? "" : ((SelectionMenuDto) baseMenuDto).getUser().getName();
							phone = ((SelectionMenuDto) baseMenuDto).getUser().getPhone() == null ? "" : ((SelectionMenuDto) baseMenuDto).getUser().getPhone();
						} else {
							name = "";
							phone = "";
						}
						// 找到该联系人
						if ((name.contains(s) || phone.contains(s)) || s == null || "".equals(s)) {
							searchList.add(baseMenuDto);
						}
					}
					// With no match, the list is hidden and the no-result text is shown; the
					// adapter is not given new rows in that case.
					if (searchList.size() > 0) {
						LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";" + "list SIZE:"
								+ baseMenuDtoList.size());
						noResult.setVisibility(View.GONE);
						parentListView.setVisibility(View.VISIBLE);
						addressAdapter.notifyDataSetChanged(searchList);
					} else {
						parentListView.setVisibility(View.INVISIBLE);
						noResult.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which restores the full rows for the
				// current class.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
				noResult.setVisibility(View.GONE);
			}
		});

		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Each map goes into its own Bundle keyed by tab index, the same shape that
				// initWidgits and showReceiverList read back from the intent, so reopening the
				// screen with these extras restores the choice.
				if (groupId2SelectedReceiverListMap.size() != 0) {
					Bundle bundle = new Bundle();
					for (String str : groupId2SelectedReceiverListMap.keySet()) {
						bundle.putSerializable(str, (Serializable) groupId2SelectedReceiverListMap.get(str));
					}
					intent.putExtra("groupId2SelectedReceiverListMap", bundle);
				}
				if (groupId2IsAllSelectedMap.size() != 0) {
					Bundle bundle = new Bundle();
					for (String str : groupId2IsAllSelectedMap.keySet()) {
						bundle.putBoolean(str, groupId2IsAllSelectedMap.get(str));
					}
					intent.putExtra("groupId2IsAllSelectedMap", bundle);
				}
				// SendTibetanSmsActivity reads the chosen users as one list
				intent.putExtra("selectedReceiverList", getSelectedNum(groupId2SelectedReceiverListMap));
				SelectReceiverActivity.this.setResult(RESULT_OK, intent);
				SelectReceiverActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				SelectReceiverActivity.this.finish();
			}
		});
	}

	/**
	 * Loads the class rosters through ReceiverListTask with the logged-in user as the parameter,
	 * caches them under the key initWidgits reads, then runs the same setup as the cached path.
	 */
	private void getClassList() {
		Params params = new Params();
		params.setObject(getLoginedUser());
		ReceiverListTask parentReadStatisticTask = new ReceiverListTask(SelectReceiverActivity.this, true);
		parentReadStatisticTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				List<Clazz> classes = (List<Clazz>) result.getObject();
				// 将该数据存入缓存
				CacheUtils.setObjectToCache("dailyperformance.class" + getLoginedUser().getAccountId(), classes);
				classList = classes;
				// Same order as the cached path in initWidgits: tabs, then the all-selected map,
				// then setSelector(0), then the adapter.
				if (classList.size() > 0) {
					receiverList = classList.get(0).getUserList();
					getBaseMenuDtoList(receiverList);
					// 关联班级
					getTabs(classList);
					// 获取班级全选信息
					Bundle bundle = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
					if (bundle != null) {
						Set<String> set = bundle.keySet();
						for (String str : set) {
							groupId2IsAllSelectedMap.put(str, bundle.getBoolean(str));
						}
					} else {
						for (int i = 0; i < classList.size(); i++) {
							groupId2IsAllSelectedMap.put(String.valueOf(i), false);
						}
					}
					// 班级设置
					setSelector(0);
					showReceiverList(receiverList);
				} else {
					// An empty roster or a failed load shows the empty-state image, posted through
					// the handler so the views change on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							parentListView.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		parentReadStatisticTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						parentListView.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		parentReadStatisticTask.execute(params);
	}

	/**
	 * Seeds the per-class selected lists from the intent, or with one empty list per class, then
	 * builds the adapter for the current tab and attaches it.
	 */
	private void showReceiverList(List<EtohUser> receiverList) {
		Bundle bundle = getIntent().getBundleExtra("groupId2SelectedReceiverListMap");
		if (bundle != null) {
			Set<String> set = bundle.keySet();
			for (String str : set) {
				groupId2SelectedReceiverListMap.put(str, (List<EtohUser>) bundle.getSerializable(str));
			}
		} else {
			for (int i = 0; i < classList.size(); i++) {
				groupId2SelectedReceiverListMap.put(String.valueOf(i), new ArrayList<EtohUser>());
			}
		}
		addressAdapter = new AddressAdapter(this, baseMenuDtoList, getLoginedUser(),
				groupId2SelectedReceiverListMap.get(textViewPosition),
				new AddressAdapter.SelectedUsersNumChangeListener() {
					@Override
					public void changeSelectedUserNum(EtohUser user, boolean status) {
						// The contains checks keep each user in a class's list at most once, and
						// removing a user who is not in the list does nothing.
						if (status) {
							if (!groupId2SelectedReceiverListMap.get(textViewPosition).contains(user)) {
								groupId2SelectedReceiverListMap.get(textViewPosition).add(user);
							}
						} else {
							if (groupId2SelectedReceiverListMap.get(textViewPosition).contains(user)) {
								groupId2SelectedReceiverListMap.get(textViewPosition).remove(user);
							}
						}
						getSelectedNum(groupId2SelectedReceiverListMap);
					}
				}, new AddressAdapter.IsAllSelectedChangeListener() {
					@Override
					public void changeIsAllSelected(List<EtohUser> list, boolean status) {
						// The box is checked only when the adapter's list is as long as the
						// current class's roster, e.g. 30 of 30; with 29 of 30 nothing changes.
						// Unchecking happens only if the box was checked.
						if (status && list.size() == classList.get(Integer.parseInt(textViewPosition)).getUserList().size()) {
							groupId2IsAllSelectedMap.put(textViewPosition, true);
							selectAllCheckBox.setChecked(true);
						} else if (!status && selectAllCheckBox.isChecked()) {
							groupId2IsAllSelectedMap.put(textViewPosition, false);
							selectAllCheckBox.setChecked(false);
						}
					}
				});
		parentListView.setAdapter(addressAdapter);
		getSelectedNum(groupId2SelectedReceiverListMap);
	}

	/**
	 * Replaces the list rather than clearing it, so a list the adapter already holds is not
	 * altered; each tab switch must therefore pass the new list to the adapter.
	 */
	private void getBaseMenuDtoList(List<EtohUser> receiverList) {
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (EtohUser user : receiverList) {
			baseMenuDtoList.add(new SelectionMenuDto(user, false));
		}
	}

	/**
	 * 关联班级
	 * @param classList
	 */
	private void getTabs(List<Clazz> classList) {
		LinearLayout tabItem = null;
		TextView textView = null;
		// One tab is made per class in list order, so tab i, textViews index i and map key
		// String.valueOf(i) all refer to classList entry i.
		for (int i = 0; i < classList.size(); i++) {
			tabItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			textView = (TextView) tabItem.findViewById(R.id.tabTextView);
			textView.setText(classList.get(i).getName());
			// Copied into a final local so each click listener keeps its own index.
			final int id = i;
			tabItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// setSelector rebuilds baseMenuDtoList first, so the adapter receives the new
					// class's rows together with that class's selected list.
					setSelector(id);
					keyWord.setText("");
					addressAdapter.notifyDataSetChanged(baseMenuDtoList, groupId2SelectedReceiverListMap.get(String.valueOf(id)));
				}
			});
			txlTabs.addView(tabItem);
			textViews.add(textView);
		}
	}

	/**
	 * Makes tab id current. It stores the index, restores the select-all box from the map when an
	 * entry exists, rebuilds the rows from that class's users and highlights only that tab. It
	 * expects textViews to hold one view per class.
	 */
	public void setSelector(int id) { // 用来设置班级的背景
		textViewPosition = String.valueOf(id);
		if (groupId2IsAllSelectedMap.size() != 0) {
			if (groupId2IsAllSelectedMap.get(String.valueOf(id)) != null) {
				selectAllCheckBox.setChecked(groupId2IsAllSelectedMap.get(String.valueOf(id)));
				getSelectedNum(groupId2SelectedReceiverListMap);
			}
		}
		for (int i = 0, size = classList.size(); i < size; i++) {
			if (id == i) {
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				getBaseMenuDtoList(classList.get(id).getUserList());
			} else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
	}

	/**
	 * Counts distinct users across all classes using contains, which compares by equals. For
	 * example, one user checked in both class 0 and class 1 counts as 1. Returns those users.
	 */
	private ArrayList<EtohUser> getSelectedNum(Map<String, List<EtohUser>> groupId2SelectedReceiverListMap) {
		ArrayList<EtohUser> allSelectedReceiverList = new ArrayList<EtohUser>();
		Set<String> set = groupId2SelectedReceiverListMap.keySet();
		for (String groupId : set) {
			List<EtohUser> selectedReceiverList = groupId2SelectedReceiverListMap.get(groupId);
			for (EtohUser user : selectedReceiverList) {
				if (!allSelectedReceiverList.contains(user)) {
					allSelectedReceiverList.add(user);
				}
			}
		}
		// Also writes the count into the counter text, with the number in colour, so every caller
		// refreshes the display as a side effect.
		TextViewHtmlUtils.setTextByHtml(selectedNumText, "已选<font color='#f5696c'>"
				+ String.valueOf(allSelectedReceiverList.size()) + "</font>人");
		return allSelectedReceiverList;
	}
}
