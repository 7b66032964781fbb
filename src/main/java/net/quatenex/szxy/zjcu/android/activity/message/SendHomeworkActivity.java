/*
 * Lets a teacher compose and send a homework message by picking a subject, then one of that
 * subject's classes, from drop-down popups, and typing the content or loading it from a template
 * screen. Subjects, each with its own class list, come from a per-account object cache or, when
 * that is empty, from SubjectClassListTask, which fills both the cache and subjectList. Picking a
 * subject sets selectedSubject and classList, which the class popup then reads, so a class can
 * only be chosen after a subject. Sending checks the inputs, runs SendHomeworkTask with the
 * selected ids, shows a result banner for three seconds, caches the sent Homework and resets the
 * form.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.view.SlipButton;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.message.SendHomeworkTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.SubjectClassListTask;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.Homework;
import net.quatenex.szxy.zjcu.android.entity.Subject;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * The title bar comes from initTitle, which TitleBaseActivity calls from inside setContentView
 * during onCreate.
 */
public class SendHomeworkActivity extends TitleBaseActivity{
    /**
     * Serves as the request code, the "type" extra and the result code that onActivityResult
     * expects back, so the template screen must finish with result code 1 for its text to be used.
     */
    private static final int REQUESTCODE_GET_TEMPLATE = 1; // 选择模板
    
    @InjectView(R.id.subjectInput)
    private TextView subjectInput;
    
    @InjectView(R.id.classInput)
    private TextView classInput;
    
    @InjectView(R.id.contentInput)
    private EditText contentInput;
    
    @InjectView(R.id.signInput)
    private EditText signInput;
    
    @InjectView(R.id.subjectSelect)
    private ImageButton subjectSelect;
    
    @InjectView(R.id.classSelect)
    private ImageButton classSelect;
    
    private PopupWindow subjectSelectWindow; // 选择科目的弹出框
    private PopupWindow classSelectWindow;
    
    private ListView subjectsListView;
    private ListView classListView;
    
    private PopupListAdapter subjectListAdapter;
    private PopupListAdapter classListAdapter;
    
    /**
     * Stays null until the cache lookup or the subject task succeeds; while it is empty, the
     * subject button only shows errorMessage.
     */
    private List<Subject> subjectList;
    
    /**
     * Assigned only by the subject task's fail callback.
     */
    private String errorMessage; // 获取班级信息时的提示信息

    /**
     * Both selections are set only by popup item clicks; the send button reads their ids and
     * stores them in the cached Homework.
     */
    private Subject selectedSubject;
    private Clazz selectedClass;
    
    @InjectView(R.id.homeworkTemplateSelect)
    private ImageButton homeworkTemplateSelect;
    
    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateBtn;
    
    /**
     * Class list of the most recently picked subject, which the class popup builds its names from.
     */
    private List<Clazz> classList;
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.flag)
    private ImageView flag;
    @InjectView(R.id.text)
    private TextView text;
    /**
     * Created with the activity on the main thread, so the delayed banner-hiding runnables run on
     * the UI thread.
     */
    private final Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_homework);
        // Resizes the window when the soft keyboard opens, so the content and sign fields stay
        // reachable above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // By now setContentView has already run initTitle through TitleBaseActivity, so only the
        // form widgets remain to be wired.
        initWidgits();
        
    }

    @Override
    protected TitleBarWraper initTitle() {
        
        // TitleBaseActivity assigns rightBtn before it calls this method, so it is not null here.
        rightBtn.setBackgroundResource(R.drawable.btn_title_send);
        OnClickListener returnListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left,
                        R.anim.push_out_right);
            }
        };
        
        OnClickListener sendListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // All four values are read at tap time and captured as finals, so the success
                // callback caches what was actually sent even though it then clears the form.
                final String subjectName = subjectInput.getText().toString();
                final String className = classInput.getText().toString();
                final String content = contentInput.getText().toString();
                final String smsSign = signInput.getText().toString();
                
                // Checks subject, class and content in that order; the first empty one shows a
                // toast and cancels the send, while an empty sign is allowed.
                if(!validateIsNotEmpty(subjectName, className, content)){
                    return;
                }
                
                SendHomeworkTask sendHomeworkTask = new SendHomeworkTask(SendHomeworkActivity.this, true);
                sendHomeworkTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                    
                    @Override
                    public void successCallback(Result<String> result) {
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_success);
                        text.setText("发送成功");
                        // Hides the result banner 3000 ms later; a second result within that
                        // window replaces the icon and text, and the earlier runnable still hides
                        // the banner when it fires.
                        handler.postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        
                        // When the send also saved the content as a template, the account's cached
                        // template entry is dropped.
                        if(saveTemplateBtn.isChecked()){
                            CacheUtils.clearObjectMemoryCache("teacher.homework.template" + getLoginedUser().getAccountId());
                        }
                        
                        Homework homework = new Homework();
                        homework.setSelectedClass(selectedClass);
                        homework.setSelectedSubject(selectedSubject);
                        homework.setSmsSign(smsSign);
                        homework.setSaveTemplate(saveTemplateBtn.isChecked());
                        homework.setContent(content);
                        
                        // Keyed by account id, so each successful send replaces the previously
                        // cached Homework for that teacher.
                        CacheUtils.setObjectToCache("teacher.homework" + getLoginedUser().getAccountId(), homework);
                        
                        subjectInput.setText("");
                        classInput.setText("");
                        // The sign resets to the user's name instead of being blanked like the
                        // other fields.
                        signInput.setText(getLoginedUser().getName());
                        contentInput.setText("");
                    }
                    
                });
                sendHomeworkTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                    
                    @Override
                    public void failCallback(Result<String> result) {
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_failure);
                        text.setText("发送失败");
                        handler.postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        
                    }
                });
                // Argument order is user, subject id, class id, sign, save-template flag, content;
                // the subject and class texts are only filled by popup picks, which also set
                // selectedSubject and selectedClass.
                sendHomeworkTask.execute(getLoginedUser(), selectedSubject.getId(), selectedClass.getId(), smsSign, saveTemplateBtn.isChecked(), content);
                
            }
        };
        
        return new TitleBarWraper("发家庭作业", returnListener,"发送", sendListener);
    }
    
    private void initWidgits(){
        // Subjects are cached per account id, so a cache hit skips the network task entirely.
        Object cache = CacheUtils.getObjectFromCache("teacher.homework.subject" + getLoginedUser().getAccountId());
        if(cache != null){
            subjectList = (List<Subject>) cache;
        }else{
            // Asynchronous: until it succeeds, subjectList stays empty and a tap on the subject
            // button shows errorMessage instead of a list.
            getSubjectClassList();
        }
        
        // 初始化 保存模板
        saveTemplateBtn.setChecked(true);
        
        subjectSelect.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(Validators.isEmpty(subjectList)){
                    ToastUtils.displayTextLong(SendHomeworkActivity.this, errorMessage);
                    return;
                }
                
                // A new popup is inflated on every tap rather than reused.
                subjectSelectWindow = initPopupWindow();
                subjectsListView = (ListView)subjectSelectWindow.getContentView().findViewById(R.id.listView);
                if (subjectSelectWindow.isShowing()) {
                    subjectSelectWindow.dismiss();
                    return;
                } else {
                    // Spans the input and its arrow button; with an input 300 px wide and a 60 px
                    // button the popup is 360 px, shifted 15 px left of the input.
                    subjectSelectWindow.setWidth(subjectInput.getWidth() + subjectSelect.getWidth());
                    subjectSelectWindow.showAsDropDown(subjectInput, -15, 0);
                }
                
                final List<String> subjectNameList = new ArrayList<String>();
                for(Subject subject : subjectList){
                    subjectNameList.add(subject.getName());
                }
                subjectListAdapter = new PopupListAdapter(SendHomeworkActivity.this,subjectNameList);
                subjectsListView.setAdapter(subjectListAdapter);
                
                subjectsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Positions line up with subjectNameList, which was filled in subjectList
                        // order.
                        String subjectName = subjectNameList.get(position);
                        subjectInput.setText(subjectName);
                        subjectSelectWindow.dismiss();
                        
                        // Clearing the class text means validation fails until a class of the new
                        // subject is picked.
                        classInput.setText("");
                        // The loop does not break, so if two subjects share a name the last one in
                        // subjectList wins.
                        for (Subject subject : subjectList) {
                            if (subjectName.equals(subject.getName())) {
                                selectedSubject = subject;
                                classList = subject.getClassList();
                            }
                        }
                        
                    }
                    
                });
            }
        });
        
        classSelect.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The subject text is only ever set by the subject popup, which also assigns
                // classList, so classList is filled once this check passes.
                if(StringUtils.isEmpty(subjectInput.getText().toString())){
                    ToastUtils.displayTextShort(SendHomeworkActivity.this, "请选择科目");
                    return;
                }
                
                classSelectWindow = initPopupWindow();
                classListView = (ListView)classSelectWindow.getContentView().findViewById(R.id.listView);
                if (classSelectWindow.isShowing()) {
                    classSelectWindow.dismiss();
                    return;
                } else {
                    classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                    classSelectWindow.showAsDropDown(classInput, -15, 0);
                }
                
                final List<String> classNameList = new ArrayList<String>();
                for(Clazz clazz : classList){
                    classNameList.add(clazz.getName());
                }
                classListAdapter = new PopupListAdapter(SendHomeworkActivity.this,classNameList);
                classListView.setAdapter(classListAdapter);
                
                classListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        String clazzName = classNameList.get(position);
                        classInput.setText(clazzName);
                        classSelectWindow.dismiss();
                        
                        // As with subjects, there is no break, so the last class with a matching
                        // name is selected.
                        for (Clazz clazz : classList) {
                            if (clazzName.equals(clazz.getName())) {
                                selectedClass = clazz;
                            }
                        }
                    }
                    
                });
                
            }
        });
        
        // 设置签名提示
        signInput.setHint(Validators.isEmpty(getLoginedUser().getSmsSign()) ? getLoginedUser().getName() : getLoginedUser().getSmsSign());
        
        homeworkTemplateSelect.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing on this activity
                // when the template screen opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("type", REQUESTCODE_GET_TEMPLATE);
                intent.setClass(SendHomeworkActivity.this,
                        SelectTemplateActivity.class);
                startActivityForResult(intent, REQUESTCODE_GET_TEMPLATE);
                overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must equal 1; any other result, such as a plain back press, leaves the
        // content unchanged.
        if(requestCode == REQUESTCODE_GET_TEMPLATE && resultCode == REQUESTCODE_GET_TEMPLATE){
            String template = null;
            // A null intent is ignored; a non-null one replaces the content with the "template"
            // extra and focuses the field.
            if(data != null){
                template =data.getStringExtra("template");
                contentInput.setText(template);
                contentInput.requestFocus();
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    
    /**
     * Builds a fresh focusable popup from popupwindow_list, initially as wide as the subject
     * input; callers look up its listView and set their own width before showing it.
     */
    private PopupWindow initPopupWindow() {
        // 获取LayoutInflater实例
        LayoutInflater inflater = getLayoutInflater();
        // 这里调用inflate方法加载布局
        View layout = inflater.inflate(R.layout.popupwindow_list, null);
        // 创建一个PopupWindow实例
        PopupWindow popupWindow = new PopupWindow(layout,
                subjectInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
        // 将加载的布局设置为PopupWindow的显示内容
        popupWindow.setContentView(layout);
        popupWindow.setFocusable(true);
        
        // 这句是为了防止弹出菜单获取焦点之后，点击activity的其他组件没有响应
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));
        return popupWindow;
    }
    
    /**
     * Returns true only when all three strings are non-empty; StringUtils.isEmpty treats both null
     * and "" as empty.
     */
    private boolean validateIsNotEmpty(String subjectName, String className, String content){
        if(StringUtils.isEmpty(subjectName)){
            ToastUtils.displayTextShort(this, "请选择科目");
            return false;
        }
        
        if(StringUtils.isEmpty(className)){
            ToastUtils.displayTextShort(this, "请选择班级");
            return false;
        }

        if(StringUtils.isEmpty(content)){
            ToastUtils.displayTextShort(this, "请填写发送内容");
            return false;
        }
        
        return true;
    }
    
    /**
     * Loads subjects with their class lists; success caches them per account and assigns the
     * field, failure only records the message for the subject button to show.
     */
    private void getSubjectClassList(){
        SubjectClassListTask task = new SubjectClassListTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Subject>>(){
            
            @Override
            public void successCallback(Result<List<Subject>> result) {
                List<Subject> subjectList = result.getValue();
                
                // Written under the same key initWidgits reads, so later openings of this screen
                // skip the request.
                CacheUtils.setObjectToCache("teacher.homework.subject" + getLoginedUser().getAccountId(), subjectList);
                
                SendHomeworkActivity.this.subjectList = subjectList;
            }
            
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Subject>>(){

            @Override
            public void failCallback(Result<List<Subject>> result) {
                errorMessage = result.getMessage();
            }
            
        });
        task.execute(getLoginedUser());
    }
}
