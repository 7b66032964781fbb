/*
 * Shows a searchable list of message templates of one kind, chosen by the integer passed under
 * PARAM_TYPE, and hands the picked text back to the caller as an activity result. The type is set
 * only in initTitle, and initWidgits branches on it to load the list from the in-memory cache or,
 * on a miss, from one of three network tasks. Each task's success callback stores the list in
 * templateList and in the cache. showTemplateList is the one place that replaces the adapter,
 * resets the selection map and sets shownTemplateList, and both the search watcher and the row
 * click handler depend on it. Picking a template takes two taps on the same row: the first marks
 * it, the second returns it.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.adapter.message.TemplateAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.message.ClassNoticeTemplateTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.DailyPerformanceTemplateTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.HomeworkTemplateTask;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 选择模板
 */
public class SelectTemplateActivity extends TitleBaseActivity {

    /**
     * Intent extra key for one of the TYPE_ constants; a missing extra reads as 0, which matches
     * no type, so the title stays empty and no list is loaded.
     */
    public final static String PARAM_TYPE = "type";
    /**
     * Value 1, not Activity.RESULT_OK (-1), so callers must compare against this constant rather
     * than the platform one.
     */
    public final static int RESULT_OK = 1;
    
    /**
     * Template kinds; TYPE_COLLEAGUE_MESSAGE reuses the daily-performance cache key and fetch task
     * in initWidgits.
     */
    public final static int TYPE_HOMEWORK = 1;
    public final static int TYPE_DAILY_PERFORMANCE = 2;
    public final static int TYPE_CLASS_NOTICE = 3;
    public final static int TYPE_COLLEAGUE_MESSAGE = 4;
    
    @InjectView(R.id.keyWord)
    private TextView keyWord;
    
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    
    @InjectView(R.id.templateListView)
    private ListView templateListView;
    
    @InjectView(R.id.noResult)
    private TextView noResult;
    
    private int type;
    
    /**
     * Full list for the current kind, from the cache or the last successful fetch; search filters
     * over it and an empty keyword restores it.
     */
    private List<String> templateList = new ArrayList<String>();
    
    // 当前列表中显示的模板（可能是搜索结果）
    private List<String> shownTemplateList = new ArrayList<String>();
    
    private TemplateAdapter templateListAdapter;
    
    /**
     * Row position to whether that row is the marked one. showTemplateList resets entries to false
     * and the click handler sets the tapped key true; the same map object is handed to
     * TemplateAdapter.
     */
    private Map<Integer, Boolean> itemPosition2IsOnclickMap = new HashMap<Integer, Boolean>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_template);
        initWidgits();
    }
    
    @Override
    protected TitleBarWraper initTitle() {
        // The type is stored here as a side effect of building the title, because initWidgits
        // later branches on this field.
        type = getIntent().getIntExtra(PARAM_TYPE, 0);
        String title = "";
        if(type == TYPE_HOMEWORK){
            title = "家庭作业模板";
        } else if(type == TYPE_DAILY_PERFORMANCE){
            // The same daily-performance kind is labelled differently for teachers and for other
            // logged-in users.
            title = getLoginedUser().isTeacher() ? "日常表现模板" : "联系教师模板";
        } else if(type == TYPE_CLASS_NOTICE){
            title = "班级通知模板";
        } else if(type == TYPE_COLLEAGUE_MESSAGE){
            title = "同事留言模板";
        }
        
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        };
        return new TitleBarWraper(title, backListener, null, null);
    }

    /**
     * Loads the list for the current type, then wires search, clear and row selection. Each cache
     * key is a prefix plus the account id, so lists are kept per account. A cache hit skips the
     * network task entirely, so a cached list is reused until that key is cleared.
     */
    private void initWidgits() {
        if(type == TYPE_HOMEWORK){
            Object obj = CacheUtils.getObjectFromCache("teacher.homework.template" + getLoginedUser().getAccountId());
            if(obj != null){
                // Unchecked cast: the cache holds plain Objects, and the fetch callbacks put a
                // List<String> under these keys.
                templateList = (List<String>) obj;
                showTemplateList(templateList);
            } else{
                getHomeworkTemplateList();
            }
            
        } else if(type == TYPE_DAILY_PERFORMANCE){
            Object obj = CacheUtils.getObjectFromCache("message.template" + getLoginedUser().getAccountId());
            if(obj != null){
                templateList = (List<String>) obj;
                showTemplateList(templateList);
            } else{
                getDailyPerformanceTemplateList();
            }
            
        } else if(type == TYPE_CLASS_NOTICE){
            Object obj = CacheUtils.getObjectFromCache("teacher.classnotice.template" + getLoginedUser().getAccountId());
            if(obj != null){
                templateList = (List<String>) obj;
                showTemplateList(templateList);
            } else{
                getClassNoticeTemplateList();
            }
            
        } else if(type == TYPE_COLLEAGUE_MESSAGE){
            // Colleague templates share the daily-performance key and fetch, so both screens show
            // the same list.
            Object obj = CacheUtils.getObjectFromCache("message.template" + getLoginedUser().getAccountId());
            if(obj != null){
                templateList = (List<String>) obj;
                showTemplateList(templateList);
            } else{
                getDailyPerformanceTemplateList();
            }
            
        }
        
        keyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. For an empty keyword the full list is restored first; the
                // filter below then still runs, and since every string contains the empty sequence
                // it matches all of them, e.g. 5 templates give a searchList of 5.
                LogUtils.debug("SEARCH WORDS:" + s.toString());
                if (StringUtils.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    //隐藏搜索为空的情况
                    noResult.setVisibility(View.GONE);
                    templateListView.setVisibility(View.VISIBLE);
                    if(!Validators.isEmpty(templateList)){
                        showTemplateList(templateList);
                    }
                    
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
                
                List<String> searchList = new ArrayList<String>();
                if(!Validators.isEmpty(templateList)){
                    for(int i=0; i<templateList.size(); i++){
                        // Plain case-sensitive substring match: keyword "作业" keeps "今天作业", while a
                        // keyword not literally inside a template drops it.
                        boolean flag = templateList.get(i).contains(s) ? true : false;
                        if(flag){
                            searchList.add(templateList.get(i));
                        }
                    }
                }
                
                // With no match the list is hidden and the no-result view shown; shownTemplateList
                // keeps its previous value in that branch.
                if(searchList.size() > 0){
                    LogUtils.debug("SEARCH RESULT:searchList SIZE:" + searchList.size() + ";templateList SIZE:"+templateList.size());
                    noResult.setVisibility(View.GONE);
                    templateListView.setVisibility(View.VISIBLE);
                    showTemplateList(searchList);
                } else{
                    templateListView.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.VISIBLE);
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
                // Setting empty text triggers onTextChanged, which restores the full list; the
                // visibility calls here repeat what that callback also does.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
                //隐藏搜索为空的情况
                noResult.setVisibility(View.GONE);
            }
        });
        
        templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shownTemplateList, the list the adapter was built from, so
                // it holds for both filtered and full lists.
                String message = shownTemplateList.get(position);
                //点击的是否选中了这个模板
                boolean isOnClick = itemPosition2IsOnclickMap.get(position);
                // The first tap on a row only marks it; a second tap on the row that is already
                // marked returns it.
                if(isOnClick){
                    //选中模板时，将模板内容赋值并返回到上个页面
                    Intent data = new Intent();
                    // The intent is only the result payload and is not started here; the caller
                    // reads the "template" extra in onActivityResult.
                    data.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    data.putExtra("template", message);
                    data.setClass(SelectTemplateActivity.this, SendHomeworkActivity.class);
                    // Uses this class's RESULT_OK, so the caller receives 1.
                    SelectTemplateActivity.this.setResult(RESULT_OK, data);
                    SelectTemplateActivity.this.finish();
                    SelectTemplateActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                } else{
                    // Rewrites every existing key so only the tapped position is true, e.g. keys
                    // 0..3 with a tap on 2 become false, false, true, false; the adapter refresh
                    // then redraws the mark.
                    Iterator<Integer> it = itemPosition2IsOnclickMap.keySet().iterator();
                    while(it.hasNext()){
                        Integer key = it.next();
                        if(key != position){
                            itemPosition2IsOnclickMap.put(key, false);
                        } else{
                            itemPosition2IsOnclickMap.put(key, true);
                        }
                    }
                    templateListAdapter.notifyDataSetChanged();
                }
            }
            
        });

    }
    
    /**
     * 
     * 获取日常表现模板列表
     */
    private void getDailyPerformanceTemplateList() {
        // Fetch used by both the daily-performance and colleague types. On success the list
        // replaces templateList, is cached under the daily-performance key and is shown; on
        // failure only a long toast with the result message appears, and the screen is left as it
        // was.
        DailyPerformanceTemplateTask task = new DailyPerformanceTemplateTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
            @Override
            public void successCallback(Result<List<String>> result) {
                List<String> templateList = result.getValue();
                SelectTemplateActivity.this.templateList = templateList;
                CacheUtils.setObjectToCache("message.template" + getLoginedUser().getAccountId(), templateList);
                showTemplateList(templateList);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
            @Override
            public void failCallback(Result<List<String>> result) {
                ToastUtils.displayTextLong(SelectTemplateActivity.this, result.getMessage());
            }
        });
        task.execute(getLoginedUser());
    }
    
    /**
     * 
     * 获取家庭作业模板列表
     */
    private void getHomeworkTemplateList() {
        // Same flow as the daily-performance fetch, cached under the homework key.
        HomeworkTemplateTask task = new HomeworkTemplateTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
            @Override
            public void successCallback(Result<List<String>> result) {
                List<String> templateList = result.getValue();
                SelectTemplateActivity.this.templateList = templateList;
                CacheUtils.setObjectToCache("teacher.homework.template" + getLoginedUser().getAccountId(), templateList);
                showTemplateList(templateList);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
            @Override
            public void failCallback(Result<List<String>> result) {
                ToastUtils.displayTextLong(SelectTemplateActivity.this, result.getMessage());
            }
        });
        task.execute(getLoginedUser());
    }
    
    /**
     * 
     * 获取班级通知模板列表
     */
    private void getClassNoticeTemplateList() {
        // Same flow again, cached under the class-notice key.
        ClassNoticeTemplateTask task = new ClassNoticeTemplateTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<String>>() {
            @Override
            public void successCallback(Result<List<String>> result) {
                List<String> templateList = result.getValue();
                SelectTemplateActivity.this.templateList = templateList;
                CacheUtils.setObjectToCache("teacher.classnotice.template" + getLoginedUser().getAccountId(), templateList);
                showTemplateList(templateList);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<String>>() {
            @Override
            public void failCallback(Result<List<String>> result) {
                ToastUtils.displayTextLong(SelectTemplateActivity.this, result.getMessage());
            }
        });
        task.execute(getLoginedUser());
    }
    
    /**
     * 
     * 显示模板列表
     * @param templateList
     */
    private void showTemplateList(List<String> templateList) {
        // Marks positions 0 to templateList.size()-1 as unselected. The count comes from the full
        // list, not the argument, so the entries cover every row of any filtered list drawn from
        // it.
        for(int i=0; i<this.templateList.size(); i++){
            itemPosition2IsOnclickMap.put(i, false);
        }
        // The click handler reads from shownTemplateList, so it must be the same list the adapter
        // is given.
        shownTemplateList = templateList;
        // A new adapter is built on each call, and the selection map is passed in, so the adapter
        // and the click handler see the same state.
        templateListAdapter = new TemplateAdapter(this, templateList, itemPosition2IsOnclickMap);
        templateListView.setAdapter(templateListAdapter);
        templateListAdapter.notifyDataSetChanged();
    }


}
