/*
 * Shows the logged-in user's address book as one tab per class, with an alphabetical list broken
 * by letter headers, a letter side bar for jumping and a keyword search. initTxl picks a cache key
 * and a download task by user type, and the cached or downloaded classes go into classList.
 * setAdapter then turns the first class's users into baseMenuDtoList, fills indexMap with header
 * positions, builds the tabs and binds the adapter. Tab clicks go through setSelector, which
 * rebuilds baseMenuDtoList and indexMap for that class, and the search listener filters whatever
 * baseMenuDtoList holds at that moment. Downloaded classes are stored in the cache and may also be
 * written to the local user database by loadTxl.
 */
package net.quatenex.szxy.zjcu.android.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.user.UserDetailActivity;
import net.quatenex.szxy.zjcu.android.adapter.AddressAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.user.ParentAddressBookTask;
import net.quatenex.szxy.zjcu.android.asynctask.user.StudentAddressBookTask;
import net.quatenex.szxy.zjcu.android.asynctask.user.TeacherAddressBookTask;
import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.ActivityMenuDto;
import net.quatenex.szxy.zjcu.android.entity.BaseMenuDto;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.SplitMenuDto;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.model.FriendModel;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.view.LetterSearchBar;

/**
 * 通讯录
 * 
 */
public class ContactActivity extends BaseActivity {

	@InjectView(R.id.addressListView)
	private ListView addressListView;

	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;
	@InjectView(R.id.letterShow)
	private TextView letterShow;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.keyWord)
	private TextView keyWord;

	/**
	 * Maps each letter header's name to its position in baseMenuDtoList. getBaseMenuDtoList
	 * rebuilds it whenever the list is replaced, and the letter bar reads it.
	 */
	private HashMap<String, Integer> indexMap;

	@InjectView(R.id.nullImage)
	private ImageView imageView;
	private AddressAdapter addressAdapter;
	@InjectView(R.id.txlTabs)
	private LinearLayout txlTabs;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.clearBtn)
	private Button clearBtn;
	@InjectView(R.id.noResult)
	private TextView noResult;
	/**
	 * Tab index i always stands for classList.get(i), because getTab and setSelector both walk
	 * this list in order.
	 */
	private List<Clazz> classList = new ArrayList<Clazz>();
	/**
	 * Holds the selected class's sorted entries with any headers mixed in. It is replaced with a
	 * new list on every class change, never edited in place.
	 */
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
	/**
	 * Kept parallel to classList by index, so setSelector can highlight the tab that matches a
	 * class.
	 */
	private final ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Created with the activity on its main thread, so posted work runs on that looper after the
	 * current callback returns.
	 */
	private final Handler handler = new Handler();
	private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		initTxl();
	}

	private void initTxl() {
		title.setText("通讯录");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		// 缓存中没有通讯录时联网下载

		switch (getLoginedUser().getUserType().getValue()) {
			case 1:
				Object o = CacheUtils.getObjectFromCache("student.addressbook" + getLoginedUser().getAccountId());
				// A cache hit skips both the network and loadTxl, so the database write can only
				// follow a download.
				if (o != null) {
					classList = (List<Clazz>) o;
					setAdapter();
				} else {
					Params params = new Params();
					params.setObject(getLoginedUser());
					StudentAddressBookTask task = new StudentAddressBookTask(this, true);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							List<Clazz> s = (List<Clazz>) result.getObject();
							// The list is cached before it is shown, so the next time this screen
							// opens it takes the cache branch.
							CacheUtils.setObjectToCache("student.addressbook" + getLoginedUser().getAccountId(), s);
							classList = s;

							loadTxl(classList);
							setAdapter();
						}
					});
					task.execute(params);
				}
				break;
			case 2:
				Object o2 = CacheUtils.getObjectFromCache("teacher.addressbook" + getLoginedUser().getAccountId());
				if (o2 != null) {
					classList = (List<Clazz>) o2;
					setAdapter();
				} else {
					Params params = new Params();
					params.setObject(getLoginedUser());
					TeacherAddressBookTask task = new TeacherAddressBookTask(this, true);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							List<Clazz> s = (List<Clazz>) result.getObject();
							CacheUtils.setObjectToCache("teacher.addressbook" + getLoginedUser().getAccountId(), s);
							classList = s;
							loadTxl(classList);
							setAdapter();
						}
					});
					task.execute(params);
				}
				break;
			case 3:
				Object o3 = CacheUtils.getObjectFromCache("parent.addressbook" + getLoginedUser().getAccountId());
				if (o3 != null) {
					classList = (List<Clazz>) o3;
					setAdapter();
				} else {
					Params params = new Params();
					params.setObject(getLoginedUser());
					ParentAddressBookTask task = new ParentAddressBookTask(this, true);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							List<Clazz> s = (List<Clazz>) result.getObject();
							CacheUtils.setObjectToCache("parent.addressbook" + getLoginedUser().getAccountId(), s);
							classList = s;
							loadTxl(classList);
							setAdapter();
						}
					});
					task.execute(params);
				}
				break;
		}
		letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {
			@Override
			public void letterChange(String key) {
				LogUtils.debug("按下字母索引［" + key + "]");
				// A letter with no header in the current class becomes -1, and that value is
				// passed to setSelection as is.
				Integer index = indexMap.get(key);
				if (null == index) {
					index = -1;
				}
				addressListView.setSelection(index);
				// letterShow stays visible until the bar calls dismiss below.
				letterShow.setVisibility(View.VISIBLE);
				letterShow.setText(key);
			}
		});
		letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow() {
			@Override
			public void dismiss() {
				letterShow.setVisibility(View.GONE);
			}
		});
		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtils.debug("SEARCH WORDS:" + s.toString());
				// On an empty query a fresh adapter is bound to the full list. The loop below
				// still runs, and because every string contains the empty string, searchList then
				// holds every entry, headers included.
				if (Validators.isEmpty(s.toString())) {
					clearBtn.setVisibility(View.INVISIBLE);
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					addressAdapter = new AddressAdapter(ContactActivity.this, getLoginedUser(), baseMenuDtoList);
					addressListView.setAdapter(addressAdapter);
					letterSearchBar.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.VISIBLE);
					letterSearchBar.setVisibility(View.GONE);
				}

				// Matching is a plain case-sensitive substring test on name or phone. For example,
				// the query 138 keeps any user whose phone contains 138.
				List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
				for (BaseMenuDto dto : baseMenuDtoList) {
					String name = "";
					String phone = "";
					if (dto instanceof ActivityMenuDto) {
						ActivityMenuDto act = (ActivityMenuDto) dto;
						name = act.getUser().getName() == null ? "" : act.getUser().getName();
						phone = act.getUser().getPhone() == null ? "" : act.getUser().getPhone();
					}
					// Only ActivityMenuDto entries carry a user, so letter headers keep empty
					// strings here. An empty string contains only an empty query, so headers never
					// match a non-empty search. A null name or phone on a user is searched as empty.
					if (name.contains(s) || phone.contains(s)) {
						searchList.add(dto);
					}
				}
				LogUtils.debug("SEARCH RESULT:" + "searchList SIZE:" + searchList.size()
						+ ";list SIZE:" + baseMenuDtoList.size());
				if (searchList.size() > 0) {
					noResult.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					// This uses the adapter field, which setAdapter always sets.
					addressAdapter.notifyDataSetChanged(searchList);
				} else {
					noResult.setVisibility(View.VISIBLE);
					addressListView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty query, which restores the
				// full list and the letter bar.
				keyWord.setText("");
				clearBtn.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void loadTxl(final List<Clazz> classList) {
		// Writes the downloaded users of every class to the local database, gated by a per-account
		// preference flag.
		PreferenceModel preferenceModel = PreferenceModel.instance(ContactActivity.this);
		// 从preference里找标志位
		boolean newInstall = (Boolean) preferenceModel
				.getSystemProperties("new_login_download" + getLoginedUser().getAccountId(), true,
						Types.BOOLEAN);
		// The flag defaults to true, so when it has never been stored the write happens.
		if (newInstall) {
			preferenceModel.saveSystemProperties("new_install" + getLoginedUser().getAccountId(), false,
					Types.BOOLEAN);
			// The write is posted to the handler, so it runs after this callback and setAdapter
			// finish. It makes one addOrModifyEtohUsers call per class, each with that class's
			// users as an array.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < classList.size(); i++) {
						etohUserDaoAdapter.addOrModifyEtohUsers(classList.get(i).getUserList()
								.toArray(new EtohUser[classList.get(i).getUserList().size()]));
					}
				}
			});
		}
	}

	private void setAdapter() {
		// Only the first class's users are listed at start. An empty class list gives an empty
		// entry list and an empty indexMap.
		if (!Validators.isEmpty(classList)) {
			getBaseMenuDtoList(classList.get(0).getUserList());
		} else {
			getBaseMenuDtoList(new ArrayList<EtohUser>());
		}

		// With no entries the placeholder image replaces the list. Nothing here switches it back;
		// only a tab click does.
		if (Validators.isEmpty(baseMenuDtoList)) {
			addressListView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
		if (!Validators.isEmpty(classList)) {
			// Tabs are built whenever there are classes. Each call appends tabs and their
			// TextViews without removing earlier ones, so setSelector depends on this running
			// once.
			getTab(classList);
			setSelector(0);
		}
		// A new adapter is bound on each call, and the search and tab listeners later feed it
		// through notifyDataSetChanged.
		addressAdapter = new AddressAdapter(this, getLoginedUser(), baseMenuDtoList);
		addressListView.setAdapter(addressAdapter);

	}

	/**
	 * Wraps each user in an ActivityMenuDto that targets UserDetailActivity, with the user stored
	 * in a Bundle under txl.user, then sorts the entries with FriendModel and records where each
	 * header sits. For example, a sorted list [A header, user, user, B header, user] gives A→0 and
	 * B→3.
	 */
	private void getBaseMenuDtoList(List<EtohUser> userList) {
		baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for (EtohUser user : userList) {
			Bundle b = new Bundle();
			b.putSerializable("txl.user", user);
			ActivityMenuDto tem = new ActivityMenuDto(user, UserDetailActivity.class, b);
			baseMenuDtoList.add(tem);
		}
		baseMenuDtoList = new FriendModel(ContactActivity.this).sortByFirstLetterList(baseMenuDtoList);
		String key;
		indexMap = new HashMap<String, Integer>();
		for (int i = 0, size = baseMenuDtoList.size(); i < size; i++) {
			BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
			if (baseMenuDto instanceof SplitMenuDto) {
				SplitMenuDto split = (SplitMenuDto) baseMenuDto;
				key = split.getName();
				// If two headers share a name, the later position overwrites the earlier one.
				indexMap.put(key, i);
			}
		}
	}

	private void getTab(final List<Clazz> classList) {
		for (int i = 0; i < classList.size(); i++) {
			// A final copy of the index, so each click listener selects its own class.
			final int id = i;
			// The tab is inflated with no parent, so it is only attached to the layout when
			// addView runs below.
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			final TextView textView = (TextView) linearLayout.findViewById(R.id.tabTextView);
			textView.setText(classList.get(i).getName());
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelector(id);
					// This runs after setSelector has rebuilt baseMenuDtoList, so the list and
					// image visibility follow the newly chosen class.
					addressListView.setVisibility(Validators.isEmpty(baseMenuDtoList) ? View.GONE : View.VISIBLE);
					imageView.setVisibility(Validators.isEmpty(baseMenuDtoList) ? View.VISIBLE : View.GONE);
					addressAdapter.notifyDataSetChanged(baseMenuDtoList);
				}
			});
			txlTabs.addView(linearLayout);
			textViews.add(textView);
		}
	}

	/**
	 * Highlights tab id, makes every other tab transparent, and rebuilds the list and indexMap
	 * only for id. It needs textViews to hold an entry for each class. An id outside the range
	 * clears every highlight and leaves the list as it was. The adapter is not refreshed here;
	 * callers do that.
	 */
	public void setSelector(int id) {
		for (int i = 0; i < classList.size(); i++) {
			if (id == i) {
				textViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				getBaseMenuDtoList(classList.get(id).getUserList());
			} else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
	}

}
