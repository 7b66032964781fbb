/*
 * Shows a weekly recipe list for the logged-in user and lets them pick an earlier date to reload
 * it. On start it loads with an empty date string, filling the shared adapter list through an
 * asynchronous task whose success callback also toggles an empty-state panel and whose failure
 * callback shows a toast. The history button posts a message to a handler that opens a date
 * dialog. The chosen date is stored in mYear, mMonth and mDay, formatted, checked against now and
 * passed back into the same loading method. Those three fields start at today and seed both the
 * dialog's creation and each later re-show.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.adapter.RecipeListViewAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.extend.GetWeekRecipeTask;
import net.quatenex.szxy.zjcu.android.entity.extend.WeekRecipe;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.MyDatePickerDialog;

public class RecipeActivity extends BaseActivity{
	/**
	 * Single id passed to showDialog; onCreateDialog and onPrepareDialog ignore the id, so this is
	 * the only dialog the activity builds.
	 */
	private static final int DATE_DIALOG_ID = 1;
	
	/**
	 * The annotated view fields are read by initWidgits, which onCreate calls only after
	 * setContentView has installed the layout.
	 */
	@InjectView(value=R.id.returnBtn)
	private Button returnBtn;
	@InjectView(value=R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	@InjectView(R.id.contentList)
	private ListView recipeList;
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;
	@InjectView(R.id.listLayout)
	private LinearLayout listLayout;
	@InjectView(R.id.imgEmail)
	private ImageView imgEmail;
	@InjectView(R.id.noMsgText)
	private TextView noMsgText;
	
	private RecipeListViewAdapter recipeListViewAdapter;
	/**
	 * Backing list handed to the adapter; reloads go through the adapter's
	 * notifyDataSetChanged(list) rather than editing this list here.
	 */
	List<WeekRecipe> weekRecipeList = new ArrayList<WeekRecipe>();
	
	private String dateStr;
	/**
	 * Selected date, set to today in onCreate and overwritten by the dialog listener.
	 */
	private int mYear;
    /**
     * Zero-based month, as Calendar and DatePicker use it; updateDateDisplay adds one when
     * formatting.
     */
    private int mMonth;
    private int mDay;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);
		
		Calendar c = Calendar.getInstance();
 		mYear = c.get(Calendar.YEAR);
 		mMonth = c.get(Calendar.MONTH);
 		mDay = c.get(Calendar.DAY_OF_MONTH);

		initWidgits();
	}

	private void initWidgits() {
		listLayout.setBackgroundResource(R.drawable.bg_mrsp_shiwu);
		title.setText("每周食谱");
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				RecipeActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		returnBtn.setVisibility(View.VISIBLE);
		
		rightBtn.setBackgroundResource(R.drawable.btn_history);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click does not open the dialog directly but posts an empty message, so
				// dateandtimeHandler calls showDialog from the main thread's queue.
				Message msg=new Message();
				dateandtimeHandler.sendMessage(msg);
			}
		});
		
		recipeListViewAdapter = new RecipeListViewAdapter(this, weekRecipeList);
		recipeList.setAdapter(recipeListViewAdapter);
		
		// The first load passes an empty date string, not the date fields just set in onCreate.
		refreshRecipeList("");
	}
	
	private void refreshRecipeList(String date) {
		GetWeekRecipeTask task = new GetWeekRecipeTask(RecipeActivity.this);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<WeekRecipe>>(){
			@Override
			public void successCallback(Result<List<WeekRecipe>> r) {	
				
				List<WeekRecipe> list = r.getValue();
				// The new list goes to the adapter's own notifyDataSetChanged overload, which
				// takes the list as its argument.
				recipeListViewAdapter.notifyDataSetChanged(list);
				if (!Validators.isEmpty(list)) {
					noMsgLayout.setVisibility(View.GONE);
				} else {
					// Null or empty result: show the no-data panel with its text and hide the
					// image.
					noMsgLayout.setVisibility(View.VISIBLE);
					imgEmail.setVisibility(View.GONE);
					noMsgText.setVisibility(View.VISIBLE);
					noMsgText.setText("本周的食谱没有维护，有问题联系学校管理员噢~");
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<WeekRecipe>>(){
			@Override
			public void failCallback(Result<List<WeekRecipe>> r) {	
				ToastUtils.displayTextShort(RecipeActivity.this, r.getMessage());
			}
		});
		// The logged-in user and the date are the task's two arguments; one of the two callbacks
		// above runs when it completes.
		task.execute(getLoginedUser(), date);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	Handler dateandtimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	// The first call builds the dialog through onCreateDialog; later calls reuse it, and
        	// onPrepareDialog pushes the stored date into it.
        	showDialog(DATE_DIALOG_ID);
        }
    };
    
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			
			updateDateDisplay();
		}
    };
    
    private void updateDateDisplay() {
		// Builds year-month-day with zero padding: month index 2 and day 5 give "-03-05" after the
		// year, because mMonth is zero-based.
		dateStr = new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append(mDay < 10 ? "0" + mDay : mDay).toString();
		
		Date dNow = new Date();
		Date dBirth = DateUtils.string2Date(dateStr);
		int result = DateUtils.compareIgnoreSecond(dNow, dBirth);
		// A negative comparison of now against the chosen date stops here with a toast and no
		// reload; otherwise the formatted date is fetched.
		if (result < 0) {
			ToastUtils.displayTextShort(RecipeActivity.this, "选择的日期不能大于当前日期");
			return;
		} else {
			refreshRecipeList(dateStr);
		}
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
		// Seeded with the current fields; this runs once per dialog id, so later openings rely on
		// onPrepareDialog.
		return new MyDatePickerDialog(this, mDateSetListener, mYear, mMonth,
				mDay);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	}
}
