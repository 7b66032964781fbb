/*
 * Lets a teacher pick an exam or a quiz, a class and one or more subjects from drop-down popups,
 * then sends the scores with SendScoreTask from the title bar's send button. The exam and quiz
 * lists come from a per-account cache. On a cache miss they come from
 * ExamNameClassSubjectListTask, which also fills that cache. The pickers must be used in order:
 * exam name, then class, then subject. Each step reads the selection fields set by the step before
 * and clears the text of the later steps. A successful send caches a Score snapshot and resets the
 * form, and either outcome shows a result banner for three seconds.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.view.SlipButton;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.adapter.message.PopupCheckBoxAdapter;
import net.quatenex.szxy.zjcu.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.message.ExamNameClassSubjectListTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.SendScoreTask;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.Exam;
import net.quatenex.szxy.zjcu.android.entity.Score;
import net.quatenex.szxy.zjcu.android.entity.Subject;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 	发成绩
 */
public class SendScoreActivity extends TitleBaseActivity {
    
    /**
     * Exam and quiz radio buttons; initWidgits decides which of them is visible from the teacher's
     * roles.
     */
    @InjectView(R.id.examTypeRadio)
    private RadioGroup examTypeRadio;
    @InjectView(R.id.examRadio)
    private RadioButton examRadio;
    @InjectView(R.id.quizRadio)
    private RadioButton quizRadio;
    /**
     * Shows the chosen exam or quiz name; the validators check this text, not selectedExam.
     */
    @InjectView(R.id.examNameInput)
    private TextView examNameInput;
    
    /**
     * Popup windows are rebuilt by initPopupWindow on every click of a select button, so this
     * field holds only the latest one, which the item listeners dismiss.
     */
    private PopupWindow examNameSelectWindow;
    private PopupListAdapter examNameListAdapter;
    @InjectView(R.id.examNameSelect)
    private ImageButton examNameSelect;
    
    @InjectView(R.id.classInput)
    private TextView classInput;
    private PopupWindow classSelectWindow;
    private PopupListAdapter classListAdapter;
    @InjectView(R.id.classSelect)
    private ImageButton classSelect;
    
    @InjectView(R.id.subjectInput)
    private TextView subjectInput;
    private PopupWindow subjectSelectWindow;
    /**
     * Exam mode uses the checkbox adapter for several subjects; quiz mode uses a single-choice
     * list because a quiz carries one subject.
     */
    private PopupCheckBoxAdapter examSubjectListAdapter;
    private PopupListAdapter quizSubjectListAdapter;
    @InjectView(R.id.subjectSelect)
    private ImageButton subjectSelect;
    
    /**
     * These switches are read at send time and also stored in the cached Score; initWidgits turns
     * the average-score switch on.
     */
    @InjectView(R.id.sendZeroScoreBtn)
    private SlipButton sendZeroScoreBtn;
    
    @InjectView(R.id.sendAverageScoreBtn)
    private SlipButton sendAverageScoreBtn;
    
    @InjectView(R.id.sendRemarkBtn)
    private SlipButton sendRemarkBtn;
    /**
     * Signature passed to the send task; its hint shows the user's SMS sign, or the user's name
     * when none is set.
     */
    @InjectView(R.id.signInput)
    private EditText signInput;
    /**
     * Result banner: a send result makes it visible with a success or failure icon and text, and a
     * delayed task hides it after 3000 ms.
     */
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.text)
    private TextView text;
    @InjectView(R.id.flag)
    private ImageView flag;
    
    private ListView examNameListView;
    private ListView classListView;
    private ListView subjectListView;
    /**
     * In exam mode clazzList comes from the chosen exam and subjectList from the chosen class.
     */
    private List<Clazz> clazzList;
    private List<Subject> subjectList;
    private List<Exam> examList;
    private List<Exam> quizList;
    /**
     * selectedClass and selectedExam serve both modes and supply the ids sent to the server; clazz
     * and subject hold the single class and subject of the chosen quiz.
     */
    private Clazz selectedClass;
    private Clazz clazz;
    private Subject subject;
    private Exam selectedExam;
    
    /**
     * True for exam mode, false for quiz mode; it picks the branch in every picker listener and
     * the send type number. It starts true, and initWidgits sets it false for a teacher who is
     * only a course charge teacher.
     */
    private boolean isExam = true;
    // 多选科目的数据源
    private List<Boolean> isSelectedSubjectList = new ArrayList<Boolean>();
    // 存放选择的科目名称
    private List<String> selectedSubjectNameList = new ArrayList<String>();
    
    // 存放选择的科目id
    private List<String> selectedSubjectIdsList;
    /**
     * Posts the delayed tasks that hide the result banner; a Handler built this way binds to the
     * looper of the thread creating the activity, the main thread.
     */
    private final Handler handler = new Handler();
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWidgits uses the views of the send_score layout, so it runs after setContentView.
        setContentView(R.layout.send_score);
        initWidgits();
    }
    
    @Override
    protected TitleBarWraper initTitle () {
        // rightBtn is inherited from TitleBaseActivity and gets the send button image.
        rightBtn.setBackgroundResource(R.drawable.btn_title_send);
        View.OnClickListener finishTask = new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                // The transition is set right after finish so it applies to this screen's exit.
                SendScoreActivity.this.finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        };
        View.OnClickListener sendScoreTask = new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                // Hides the soft keyboard the signature field may have opened, then checks the
                // three picked fields and runs SendScoreTask.
                InputMethodManager imm = (InputMethodManager) SendScoreActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                
                // The type number given to the task is 1 for an exam and 2 for a quiz.
                int sendTypeNo = 0;
                if (isExam) {
                    sendTypeNo = 1;
                } else {
                    sendTypeNo = 2;
                }
                
                String examName = examNameInput.getText().toString();
                String className = classInput.getText().toString();
                String subjectName = subjectInput.getText().toString();
                String sign = signInput.getText().toString();
                
                // Stops at the first empty field; the validator chain has already shown a toast
                // naming it.
                if (!validateIsNotEmpty(examName, className, subjectName)) {
                    return;
                }
                
                // Joins the chosen subject ids with a trailing semicolon, so ids "3" and "7" give
                // "3;7;". The list is non-null here: the subject text can only be filled after an
                // exam or quiz pick, and both picks create the list.
                String subjectIds = "";
                for (int i = 0; i < selectedSubjectIdsList.size(); i++) {
                    subjectIds += selectedSubjectIdsList.get(i) + ";";
                }
                
                SendScoreTask sendScoreTask = new SendScoreTask(SendScoreActivity.this, true);
                sendScoreTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                    
                    @Override
                    public void successCallback (Result<String> result) {
                    	 // Shows the success banner; the posted task hides it again after 3000 ms.
                    	 msgFlagLayout.setVisibility(View.VISIBLE);
               		  	flag.setBackgroundResource(R.drawable.icon_success);
               		  	text.setText("发送成功");
          	            handler.postDelayed(new Runnable() {
          						@Override
          						public void run() {
          							msgFlagLayout.setVisibility(View.INVISIBLE);
          						}
          					}, 3000);
                        
                        // Copies the chosen ids and names so the Score keeps them after the
                        // clear() calls below empty the shared lists.
                        List<String> subjectIdsList = new ArrayList<String>();
                        subjectIdsList.addAll(selectedSubjectIdsList);
                        List<String> subjectNameList = new ArrayList<String>();
                        subjectNameList.addAll(selectedSubjectNameList);
                        
                        // Captures every current choice and switch state, then caches it under
                        // "teacher.score" plus the account id.
                        Score score = new Score();
                        score.setExam(isExam);
                        score.setSelectedClass(selectedClass);
                        score.setSelectedExam(selectedExam);
                        score.setSelectedSubjectIdsList(subjectIdsList);
                        score.setSelectedSubjectNameList(subjectNameList);
                        score.setSmsSign(sign);
                        score.setSendZeroScore(sendZeroScoreBtn.isChecked());
                        score.setSendAverageScore(sendAverageScoreBtn.isChecked());
                        score.setSendRemark(sendRemarkBtn.isChecked());
                        
                        CacheUtils.setObjectToCache("teacher.score" + getLoginedUser().getAccountId(), score);
                        
                        // Clears the form. selectedExam and selectedClass stay set, but the
                        // emptied text fields make the validators demand a new pick before the
                        // next send.
                        examNameInput.setText("");
                        classInput.setText("");
                        subjectInput.setText("");
                        signInput.setText("");
                        selectedSubjectIdsList.clear();
                        selectedSubjectNameList.clear();
                    }
                });
                sendScoreTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                    
                    @Override
                    public void failCallback (Result<String> result) {
                   	 // Same banner as on success, with the failure icon and text; the form is left
                   	 // filled so the user can send again.
                   	 msgFlagLayout.setVisibility(View.VISIBLE);
         		  	flag.setBackgroundResource(R.drawable.icon_failure);
         		  	text.setText("发送失败");
    	            handler.postDelayed(new Runnable() {
    					@Override
    					public void run() {
    						msgFlagLayout.setVisibility(View.INVISIBLE);
    					}
    				}, 3000);
                    }
                });
                // Arguments in order: user, type number, exam id, class id, joined subject ids,
                // signature, then the zero-score, average-score and remark switches. The exam and
                // class ids come from the picks whose text the validators just checked.
                sendScoreTask.execute(getLoginedUser(), sendTypeNo, selectedExam.getId(), selectedClass.getId(), subjectIds, sign,
                        sendZeroScoreBtn.isChecked(), sendAverageScoreBtn.isChecked(), sendRemarkBtn.isChecked());
            }
        };
        return new TitleBarWraper("发成绩", finishTask, "发送", sendScoreTask);
    }
    
    private void initWidgits () {
        
        // Class charge only: exam radio shown, exam mode. Course charge only: quiz radio shown and
        // checked, quiz mode. Both: both radios shown, exam mode by default. Neither: no radio is
        // made visible here and isExam stays true.
        if (getLoginedUser().isClassChargeTeacher() && !getLoginedUser().isCourseChargeTeacher()) {
            examRadio.setVisibility(View.VISIBLE);
        } else if (!getLoginedUser().isClassChargeTeacher() && getLoginedUser().isCourseChargeTeacher()) {
            quizRadio.setVisibility(View.VISIBLE);
            // The radio group listener is attached further down, so checking the quiz radio here
            // does not fire it; that is why isExam is set by hand.
            isExam = false;
            quizRadio.setChecked(true);
        } else if (getLoginedUser().isClassChargeTeacher() && getLoginedUser().isCourseChargeTeacher()) {
            examRadio.setVisibility(View.VISIBLE);
            quizRadio.setVisibility(View.VISIBLE);
        }
        
        // The cached value is the map getExamList stores, keyed "exam" and "quiz". On a miss the
        // fetch runs asynchronously, so examList and quizList stay unset until its success
        // callback runs.
        Object obj = CacheUtils.getObjectFromCache("teacher.score.exam" + getLoginedUser().getAccountId());
        if (obj != null) {
            HashMap<String, List<Exam>> map = (HashMap<String, List<Exam>>) obj;
            examList = map.get("exam");
            quizList = map.get("quiz");
        } else {
            getExamList();
        }
        
        sendAverageScoreBtn.setChecked(true);
        
        // Switching mode clears all three text fields, so picks from the other mode can't pass
        // validation; the selection fields are replaced by the next picks.
        examTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged (RadioGroup group, int checkedId) {
                if (checkedId == examRadio.getId()) {
                    isExam = true;
                } else if (checkedId == quizRadio.getId()) {
                    isExam = false;
                }
                examNameInput.setText("");
                classInput.setText("");
                subjectInput.setText("");
            }
        });
        
        // Exam name picker: in the current mode it lists the names of examList or quizList in a
        // new popup, or shows a toast when that list is empty.
        examNameSelect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                if (isExam) {
                    if (Validators.isEmpty(examList)) {
                        ToastUtils.displayTextShort(SendScoreActivity.this, "还未维护大考信息");
                        return;
                    }
                    
                    examNameSelectWindow = initPopupWindow();
                    examNameListView = (ListView) examNameSelectWindow.getContentView().findViewById(R.id.listView);
                    if (examNameSelectWindow.isShowing()) {
                        examNameSelectWindow.dismiss();
                    } else {
                        // The popup spans the input, the select button and 15 extra pixels, and is
                        // shifted 15 pixels left. For example, a 300 px input and a 40 px button
                        // give a 355 px window starting 15 px left of the input.
                        examNameSelectWindow.setWidth(examNameInput.getWidth() + examNameSelect.getWidth() + 15);
                        examNameSelectWindow.showAsDropDown(examNameInput, -15, 0);
                        // Built in examList order and kept final so the item listener can map the
                        // clicked position back to a name.
                        final List<String> examNameList = new ArrayList<String>();
                        for (Exam exam : examList) {
                            examNameList.add(exam.getName());
                        }
                        examNameListAdapter = new PopupListAdapter(SendScoreActivity.this, examNameList);
                        examNameListView.setAdapter(examNameListAdapter);
                        examNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            
                            @Override
                            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                                String examName = examNameList.get(position);
                                examNameInput.setText(examName);
                                examNameSelectWindow.dismiss();
                                classInput.setText("");
                                subjectInput.setText("");
                                // 每选择一个考试就 将 已选择的科目列表和科目名称列表重新实例化
                                isSelectedSubjectList = new ArrayList<Boolean>();
                                selectedSubjectNameList = new ArrayList<String>();
                                selectedSubjectIdsList = new ArrayList<String>();
                                
                                // Matches the picked name against examList without breaking, so
                                // with duplicate names the last match wins. It sets the exam sent
                                // to the server and the classes offered next.
                                for (Exam e : examList) {
                                    if (examName.equals(e.getName())) {
                                        selectedExam = e;
                                        clazzList = e.getClassList();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // The quiz branch works like the exam branch but resets only the subject ids,
                    // since a quiz has one class and one subject and needs no checkbox state.
                    if (Validators.isEmpty(quizList)) {
                        ToastUtils.displayTextShort(SendScoreActivity.this, "还未维护小测验信息");
                        return;
                    }
                    
                    examNameSelectWindow = initPopupWindow();
                    examNameListView = (ListView) examNameSelectWindow.getContentView().findViewById(R.id.listView);
                    if (examNameSelectWindow.isShowing()) {
                        examNameSelectWindow.dismiss();
                    } else {
                        examNameSelectWindow.setWidth(examNameInput.getWidth() + examNameSelect.getWidth() + 15);
                        examNameSelectWindow.showAsDropDown(examNameInput, -15, 0);
                        final List<String> quizNameList = new ArrayList<String>();
                        for (Exam quiz : quizList) {
                            quizNameList.add(quiz.getName());
                        }
                        examNameListAdapter = new PopupListAdapter(SendScoreActivity.this, quizNameList);
                        examNameListView.setAdapter(examNameListAdapter);
                        examNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            
                            @Override
                            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                                String quizName = quizNameList.get(position);
                                examNameInput.setText(quizName);
                                examNameSelectWindow.dismiss();
                                classInput.setText("");
                                subjectInput.setText("");
                                selectedSubjectIdsList = new ArrayList<String>();
                                
                                // Stops at the first quiz with the picked name and stores that
                                // quiz's single class for the class picker.
                                for (Exam q : quizList) {
                                    if (quizName.equals(q.getName())) {
                                        selectedExam = q;
                                        clazz = q.getClazz();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        
        // Class picker: it needs a name in the exam name field first. Exam mode lists the chosen
        // exam's classes; quiz mode offers the quiz's one class.
        classSelect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                String examName = examNameInput.getText().toString();
                if (!validateExamNameIsNotEmpty(examName)) {
                    return;
                }
                
                if (isExam) {
                    classSelectWindow = initPopupWindow();
                    classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    } else {
                        // Unlike the exam name popup, this width adds no 15 px, though the window
                        // is still shifted 15 px left.
                        classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                        classSelectWindow.showAsDropDown(classInput, -15, 0);
                        final List<String> examClassNameList = new ArrayList<String>();
                        for (Clazz clazz : clazzList) {
                            examClassNameList.add(clazz.getName());
                        }
                        classListAdapter = new PopupListAdapter(SendScoreActivity.this, examClassNameList);
                        classListView.setAdapter(classListAdapter);
                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            
                            @Override
                            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                                String className = examClassNameList.get(position);
                                classInput.setText(className);
                                classSelectWindow.dismiss();
                                subjectInput.setText("");
                                
                                // 每选择一个班级就 将 已选择的科目列表和科目名称列表重新实例化
                                isSelectedSubjectList = new ArrayList<Boolean>();
                                selectedSubjectNameList = new ArrayList<String>();
                                selectedSubjectIdsList = new ArrayList<String>();
                                
                                // Finds the class by name, first match, and keeps its subjects for
                                // the subject picker. The subject state was reset just above so
                                // subjects picked under another class are not sent with this one.
                                for (Clazz c : clazzList) {
                                    if (className.equals(c.getName())) {
                                        selectedClass = c;
                                        subjectList = c.getSubjectList();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                    
                } else {
                    // In quiz mode the list holds only the name of clazz, which the quiz pick set.
                    classSelectWindow = initPopupWindow();
                    classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    } else {
                        classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                        classSelectWindow.showAsDropDown(classInput, -15, 0);
                        final List<String> quizClassNameList = new ArrayList<String>();
                        quizClassNameList.add(clazz.getName());
                        classListAdapter = new PopupListAdapter(SendScoreActivity.this, quizClassNameList);
                        classListView.setAdapter(classListAdapter);
                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            
                            @Override
                            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                                String quizClassName = quizClassNameList.get(position);
                                classInput.setText(quizClassName);
                                classSelectWindow.dismiss();
                                subjectInput.setText("");
                                selectedSubjectIdsList = new ArrayList<String>();
                                
                                // Makes the quiz's class the one sent and loads its single subject
                                // for the subject picker.
                                selectedClass = clazz;
                                subject = clazz.getSubject();
                            }
                        });
                    }
                }
            }
        });
        
        subjectSelect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick (View v) {
                String examName = examNameInput.getText().toString();
                String className = classInput.getText().toString();
                
                // Subject picker: it needs both the name and class fields filled; the toast names
                // the first one missing.
                if (!validateExamNameAndClassIsNotEmpty(examName, className)) {
                    return;
                }
                
                if (isExam) {
                    subjectSelectWindow = initPopupWindow();
                    subjectListView = (ListView) subjectSelectWindow.getContentView().findViewById(R.id.listView);
                    if (subjectSelectWindow.isShowing()) {
                        subjectSelectWindow.dismiss();
                    } else {
                        subjectSelectWindow.setWidth(subjectInput.getWidth() + subjectSelect.getWidth());
                        subjectSelectWindow.showAsDropDown(subjectInput, -15, 0);
                        
                        // In exam mode it builds a checkbox list of the chosen class's subjects,
                        // in subjectList order.
                        final List<String> examSubjectNameList = new ArrayList<String>();
                        for (Subject subject : subjectList) {
                            examSubjectNameList.add(subject.getName());
                        }
                        
                        // 初始化多选科目的数据源
                        for (int i = 0; i < examSubjectNameList.size(); i++) {
                            if (selectedSubjectNameList.contains(examSubjectNameList.get(i))) {
                                isSelectedSubjectList.add(true);
                            } else {
                                isSelectedSubjectList.add(false);
                            }
                        }
                        
                        examSubjectListAdapter = new PopupCheckBoxAdapter(SendScoreActivity.this, examSubjectNameList, isSelectedSubjectList);
                        subjectListView.setAdapter(examSubjectListAdapter);
                        subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            
                            @Override
                            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                                
                                // Toggles the flag at the clicked position and redraws the
                                // checkboxes before the chosen lists are updated from that flag.
                                if (isSelectedSubjectList.get(position)) {
                                    isSelectedSubjectList.set(position, false);
                                } else {
                                    isSelectedSubjectList.set(position, true);
                                }
                                examSubjectListAdapter.notifyDataSetChanged();
                                
                                String subjectName = examSubjectNameList.get(position);
                                String subjectId = "";
                                
                                // Looks up the subject id by name; the first match wins, and the
                                // id stays "" if nothing matches.
                                for (Subject subject : subjectList) {
                                    if (subjectName.equals(subject.getName())) {
                                        subjectId = subject.getId();
                                        subjectName = subject.getName();
                                        break;
                                    }
                                }
                                
                                // Updates the chosen lists from the new flag. An empty list always
                                // gains the subject, a name already present is removed when its
                                // flag is now off, and a new name is added. For example, tapping
                                // Math, then English, then Math again leaves only English;
                                // remove() drops the first equal entry.
                                if (Validators.isEmpty(selectedSubjectNameList)) {
                                    selectedSubjectIdsList.add(subjectId);
                                    selectedSubjectNameList.add(subjectName);
                                } else {
                                    if (selectedSubjectNameList.contains(subjectName)) {
                                        if (!isSelectedSubjectList.get(position)) {
                                            selectedSubjectIdsList.remove(subjectId);
                                            selectedSubjectNameList.remove(subjectName);
                                        }
                                    } else {
                                        selectedSubjectIdsList.add(subjectId);
                                        selectedSubjectNameList.add(subjectName);
                                    }
                                }
                                
                                // Shows the chosen names joined by "; " with a trailing separator,
                                // such as "Math; English; ", or clears the field when none remain,
                                // which makes the send check fail.
                                if (Validators.isEmpty(selectedSubjectNameList)) {
                                    subjectInput.setText("");
                                } else {
                                    String subjectNameStr = "";
                                    for (int i = 0; i < selectedSubjectNameList.size(); i++) {
                                        subjectNameStr += selectedSubjectNameList.get(i) + "; ";
                                    }
                                    subjectInput.setText(subjectNameStr);
                                }
                            }
                        });
                    }
                } else {
                    subjectSelectWindow = initPopupWindow();
                    subjectListView = (ListView) subjectSelectWindow.getContentView().findViewById(R.id.listView);
                    if (subjectSelectWindow.isShowing()) {
                        subjectSelectWindow.dismiss();
                    } else {
                        subjectSelectWindow.setWidth(subjectInput.getWidth() + subjectSelect.getWidth());
                        subjectSelectWindow.showAsDropDown(subjectInput, -15, 0);
                        
                        // Quiz mode offers only the subject of the quiz's class; picking it fills
                        // the field and appends that subject's id to selectedSubjectIdsList.
                        final List<String> quizSubjectNameList = new ArrayList<String>();
                        quizSubjectNameList.add(subject.getName());
                        quizSubjectListAdapter = new PopupListAdapter(SendScoreActivity.this, quizSubjectNameList);
                        subjectListView.setAdapter(quizSubjectListAdapter);
                        subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            
                            @Override
                            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                                String quizSubjectName = quizSubjectNameList.get(position);
                                subjectInput.setText(quizSubjectName);
                                subjectSelectWindow.dismiss();
                                selectedSubjectIdsList.add(subject.getId());
                            }
                        });
                    }
                }
            }
        });
        
        // A hint is not part of getText(), so leaving the field untouched passes an empty
        // signature to the send task.
        signInput.setHint(Validators.isEmpty(getLoginedUser().getSmsSign()) ? getLoginedUser().getName() : getLoginedUser().getSmsSign());
    }
    
    /**
     * Fetches the exam and quiz lists for the logged-in user. On success it caches the map under
     * the key initWidgits reads and fills both lists from its "exam" and "quiz" entries.
     */
    private void getExamList () {
        ExamNameClassSubjectListTask examListTask = new ExamNameClassSubjectListTask(SendScoreActivity.this, true);
        examListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<HashMap<String, List<Exam>>>() {
            
            @Override
            public void successCallback (Result<HashMap<String, List<Exam>>> result) {
                HashMap<String, List<Exam>> map = result.getValue();
                CacheUtils.setObjectToCache("teacher.score.exam" + getLoginedUser().getAccountId(), map);
                
                examList = map.get("exam");
                quizList = map.get("quiz");
            }
        });
        examListTask.execute(getLoginedUser());
    }
    
    /**
     * 发送成绩验证
     */
    private boolean validateExamNameIsNotEmpty (String examName) {
        // StringUtils.isEmpty counts both null and "" as empty; a name made only of spaces passes.
        if (StringUtils.isEmpty(examName)) {
            ToastUtils.displayTextShort(this, "请选择考试名称");
            return false;
        }
        return true;
    }
    
    /**
     * Each validator calls the previous one first, so the checks run in the order name, class,
     * subject, and only the first empty field gets a toast.
     */
    private boolean validateExamNameAndClassIsNotEmpty (String examName, String className) {
        if (!validateExamNameIsNotEmpty(examName)) {
            return false;
        }
        
        if (StringUtils.isEmpty(className)) {
            ToastUtils.displayTextShort(SendScoreActivity.this, "请选择班级");
            return false;
        }
        return true;
    }
    
    private boolean validateIsNotEmpty (String examName, String className, String subjectName) {
        if (!validateExamNameAndClassIsNotEmpty(examName, className)) {
            return false;
        }
        
        // The subject field is empty when no subject is picked, including after every checkbox has
        // been unticked.
        if (StringUtils.isEmpty(subjectName)) {
            ToastUtils.displayTextShort(SendScoreActivity.this, "请选择发送科目");
            return false;
        }
        return true;
    }
    
    private PopupWindow initPopupWindow () {
        // Inflates a new popupwindow_list layout on every call, so each picker click gets a fresh
        // window with its own list view.
        View popupLayout = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // The starting width is the exam name input's measured width, and every caller overrides
        // it with setWidth before showing; the height wraps the list.
        PopupWindow popupWindow = new PopupWindow(popupLayout, examNameInput.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupLayout);
        // Being focusable lets the popup's list receive touches and key events while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));
        return popupWindow;
    }
}
