/*
 * Lets a user write a class notice, choose its recipients from grade and class checkbox popups,
 * and send it with SendClassNoticeTask. onCreate sets the layout and calls initWidgits. That
 * method checks whether the logged-in user is a school admin and then loads either the grade list
 * or the class list in the background. It also wires the popup pickers, which all edit the shared
 * selectedGradeList and selectedClassList. The title bar's send button reads those selections and
 * the text inputs, checks them, sends, and on success caches the sent notice and resets the form.
 * A template picker screen can fill the content box through onActivityResult.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import net.quatenex.szxy.zjcu.android.adapter.message.PopupCheckBoxAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.message.ClassListTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.GradeListTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.SendClassNoticeTask;
import net.quatenex.szxy.zjcu.android.entity.ClassNotice;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.Grade;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 发送班级通知的Activity
 */
public class SendClassNoticeActivity extends TitleBaseActivity {
    //获取模板
    private static final int QUESTCODE_GET_TEMPLATE = 1;

    /**
     * Opens the grade popup. It only gets a listener in the school-admin branch of initWidgits.
     */
    @InjectView(R.id.gradeSelect)
    private ImageButton gradeSelect;

    @InjectView(R.id.classSelect)
    private ImageButton classSelect;

    @InjectView(R.id.noticeTemplateSelect)
    private ImageButton noticeTemplateSelect;

    /**
     * Shows the selected grade names joined with "; ", and is also the anchor that the grade popup
     * drops below.
     */
    @InjectView(R.id.gradeInput)
    private TextView gradeInput;

    /**
     * Its text, rather than selectedClassList, is what the send handler checks for emptiness.
     * Every picker click rewrites it from selectedClassList, so the two stay in step.
     */
    @InjectView(R.id.classInput)
    private TextView classInput;

    @InjectView(R.id.gradeText)
    private TextView gradeText;

    @InjectView(R.id.classText)
    private TextView classText;

    @InjectView(R.id.signInput)
    private EditText signInput;

    @InjectView(R.id.contentInput)
    private EditText contentInput;

    /**
     * Set to checked in initWidgits. Its state is sent with the notice, stored in the cached
     * ClassNotice, and decides whether the template cache entry is cleared after a successful
     * send.
     */
    @InjectView(R.id.saveTemplateBtn)
    private SlipButton saveTemplateBtn;

    /**
     * In admin mode this list is rebuilt from the selected grades each time the class picker
     * opens. Otherwise getClassList replaces it wholesale on success, and it stays empty until
     * then.
     */
    private List<Clazz> classList = new ArrayList<Clazz>();
    /**
     * Empty until getGradeList succeeds and replaces it. Until then the grade picker only shows a
     * toast.
     */
    private List<Grade> gradeList = new ArrayList<Grade>();
    /**
     * Shared by every picker and reassigned from initPopupWindow on each open, so it always holds
     * the most recently created popup.
     */
    private PopupWindow classSelectWindow;
    private PopupCheckBoxAdapter classListAdapter;
    private ListView classListView;
    /**
     * Set only by a failing list task and shown by the pickers when their source list is empty. It
     * is still null if no task has failed yet.
     */
    private String errorMessage;
    /**
     * Checkbox state behind the popup adapter. Index 0 is the "全选" row and index i matches source
     * element i - 1. The admin grade picker uses it against gradeList, and the non-admin class
     * picker uses it against classList.
     */
    private List<Boolean> isSelectedList = new ArrayList<Boolean>();
    /**
     * Same layout as isSelectedList, but used only by the admin-mode class picker and indexed
     * against the classList rebuilt from the selected grades.
     */
    private List<Boolean> isClassSelectedList = new ArrayList<Boolean>();
    /**
     * The recipients. Their ids are joined into the string passed to SendClassNoticeTask. The list
     * is cleared after a successful send.
     */
    private List<Clazz> selectedClassList = new ArrayList<Clazz>();
    /**
     * Grades ticked in the admin grade picker. They are the source for the admin class picker's
     * classList.
     */
    private List<Grade> selectedGradeList = new ArrayList<Grade>();
    @InjectView(R.id.gradeView)
    private RelativeLayout gradeView;
    /**
     * Status banner that is made visible after a send and hidden again 3 seconds later.
     */
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.flag)
    private ImageView flag;
    @InjectView(R.id.text)
    private TextView text;

    /**
     * A no-argument Handler binds to the Looper of the thread that creates it. Here that is the
     * thread building the activity, so the delayed banner-hiding runnables run on that thread.
     */
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_class_notice);
        // ADJUST_RESIZE shrinks the window's content area when the soft keyboard opens, instead of
        // leaving the keyboard over the inputs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Called after setContentView so that the layout is already set when listeners and
        // visibility are applied.
        initWidgits();
    }

    @Override
    protected TitleBarWraper initTitle() {
        // rightBtn is inherited from the base activity. This gives it the send background before
        // the title wrapper is built.
        rightBtn.setBackgroundResource(R.drawable.btn_title_send);
        OnClickListener leftBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        OnClickListener rightBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so the validation toasts and the result banner are not
                // covered by it.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
                // The class check uses the displayed text. After a reset both the text and
                // selectedClassList are empty, so validation blocks a send with no recipients.
                String gradeClass = classInput.getText().toString();
                final String smsSign = signInput.getText().toString();
                final String content = contentInput.getText().toString();
                if (!validateIsNotEmpty(gradeClass, content)) {
                    return;
                }
                // Builds the id payload with a trailing separator. For example, selected classes
                // with ids 7 and 9 give "7; 9; ".
                String classes = "";
                for (Clazz clazz : selectedClassList) {
                    classes = classes + clazz.getId() + "; ";
                }
                SendClassNoticeTask sendClassNoticeTask = new SendClassNoticeTask(
                        SendClassNoticeActivity.this, true);
                sendClassNoticeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                    @Override
                    public void successCallback(Result<String> result) {
                        // Success path: shows the banner with the success icon, then schedules it
                        // to be hidden 3000 ms later through handler.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_success);
                        text.setText("发送成功");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);

                            }
                        }, 3000);
                        // When the user asked to save a template, drops the in-memory cache entry
                        // for this account's notice templates, so it is no longer served from
                        // memory.
                        if (saveTemplateBtn.isChecked()) {
                            CacheUtils.clearObjectMemoryCache(
                                    "teacher.classnotice.template" + getLoginedUser().getAccountId());
                        }

                        // Copies are handed over because the originals are cleared a few lines
                        // below. If the cached notice kept the original references, that clearing
                        // would empty its lists too.
                        List<Clazz> selectedClassListCopy = new ArrayList<Clazz>();
                        selectedClassListCopy.addAll(selectedClassList);
                        List<Grade> selectedGradeListCopy = new ArrayList<Grade>();
                        selectedGradeListCopy.addAll(selectedGradeList);
                        ClassNotice mClassNotice = new ClassNotice();
                        mClassNotice.setSelectedClassList(selectedClassListCopy);
                        mClassNotice.setSelectedGradeList(selectedGradeListCopy);
                        mClassNotice.setSmsSign(smsSign);
                        mClassNotice.setSaveTemplate(saveTemplateBtn.isChecked());
                        mClassNotice.setContent(content);
                        // Stores the notice just sent under a key unique to the logged-in account.
                        // Each successful send overwrites the previous entry.
                        CacheUtils.setObjectToCache(
                                "teacher.classnotice" + getLoginedUser().getAccountId(),
                                mClassNotice

                        );
                        // Resets the form for the next notice. The signature field gets the user's
                        // name as real text, not as a hint, so the next send carries it unless it
                        // is edited.
                        selectedGradeList.clear();
                        selectedClassList.clear();
                        gradeInput.setText("");
                        classInput.setText("");
                        signInput.setText(getLoginedUser().getName());
                        contentInput.setText("");
                    }
                });

                // Failure path: shows the failure icon with the task's message. Selections and
                // inputs are kept so the user can retry.
                sendClassNoticeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                    @Override
                    public void failCallback(Result<String> result) {
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_failure);
                        text.setText(result.getMessage());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);

                            }
                        }, 3000);
                    }
                });
                // Arguments go to the task in this order: user, id string, signature, content,
                // save-template flag. The signature is whatever text was typed, so an empty field
                // sends an empty string even though a hint is displayed.
                sendClassNoticeTask.execute(getLoginedUser(), classes, smsSign, content, saveTemplateBtn.isChecked());
            }
        };

        // The left button only closes the screen. The right button runs the send flow above.
        return new TitleBarWraper("发班级通知", leftBtnListener, "发送", rightBtnListener);
    }


    /**
     * Sets up the pickers and inputs. School admins get a grade picker that drives a class picker.
     * Other users get a single class picker fed straight from the server list.
     */
    private void initWidgits() {
        //初始化保存模板按钮
        saveTemplateBtn.setChecked(true);
        
        //判断如果是老师登录，隐藏选择年级的整行，否则显示
        if (getLoginedUser().isSchoolAdmin()) {
            // The grade request starts before the listener exists. A tap before it finishes finds
            // gradeList empty and shows errorMessage, which may still be null.
            getGradeList();
            gradeView.setVisibility(View.VISIBLE);

            gradeSelect.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Validators.isEmpty(gradeList)) {
                        ToastUtils.displayTextLong(SendClassNoticeActivity.this, errorMessage);
                        return;
                    }

                    // A new popup is built on every tap and its list view is looked up afresh, so
                    // adapter and listener are attached to that new window.
                    classSelectWindow = initPopupWindow();
                    classListView = (ListView) classSelectWindow.getContentView()
                            .findViewById(R.id.listView);
                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    } else {

                        // Makes the popup as wide as the input plus its button, so it covers the
                        // whole row.
                        classSelectWindow.setWidth(
                                gradeInput.getWidth() + gradeSelect.getWidth()
                        );
                        // Drops the popup below gradeInput, moved 15 px to the left so it lines up
                        // with the row's left edge.
                        classSelectWindow.showAsDropDown(gradeInput, -15, 0);

                        // Row 0 is always "全选". Each grade follows in gradeList order, so row i
                        // corresponds to gradeList.get(i - 1).
                        List<String> classNameList = new ArrayList<String>();
                        classNameList.add("全选");
                        isSelectedList.clear();

                        // Stays true only if every grade is already in selectedGradeList. It is
                        // computed over the whole list before "全选" is inserted.
                        boolean isAllGrade = true;
                        for (Grade grade : gradeList) {
                            classNameList.add(grade.getName());
                            if (selectedGradeList.contains(grade)) {
                                isSelectedList.add(true);
                            } else {
                                isSelectedList.add(false);
                                isAllGrade = false;
                            }
                        }

                        // Inserting at index 0 after the loop shifts the grade flags to line up
                        // with the name rows. For grades A, B, C with only B selected, the names
                        // are [全选, A, B, C] and the flags are [false, false, true, false].
                        isSelectedList.add(0, isAllGrade);
                        classListAdapter = new PopupCheckBoxAdapter(SendClassNoticeActivity.this, classNameList, isSelectedList);
                        classListView.setAdapter(classListAdapter);

                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Toggles the tapped row by reading its current flag from the list
                                // the adapter also shows.
                                boolean isChecked = isSelectedList.get(position);
                                if (isChecked) {
                                    isSelectedList.set(position, false);
                                    if (position == 0) {
                                        // Unticking "全选" unticks every grade and removes each
                                        // grade and all of its classes from the selections.
                                        for (int i = 1; i < isSelectedList.size(); i++) {
                                            isSelectedList.set(i, false);
                                            selectedGradeList.remove(gradeList.get(i - 1));
                                            selectedClassList.removeAll(gradeList.get(i - 1).getClassList());
                                        }
                                    } else {
                                        // Unticking one grade also unticks "全選"... see below for
                                        // the plain rule: "全选" is unticked as well, and removeAll
                                        // drops every class of that grade from selectedClassList,
                                        // including any equal duplicates.
                                        isSelectedList.set(0, false);
                                        selectedGradeList.remove(gradeList.get(position - 1));
                                        selectedClassList.removeAll(gradeList.get(position - 1).getClassList());
                                    }
                                } else {
                                    isSelectedList.set(position, true);
                                    if (position == 0) {
                                        // The lists are cleared before adding everything, so a
                                        // grade or class that was already selected is not added
                                        // twice.
                                        selectedGradeList.clear();
                                        selectedClassList.clear();
                                        for (int i = 1; i < isSelectedList.size(); i++) {
                                            isSelectedList.set(i, true);
                                            selectedGradeList.add(gradeList.get(i - 1));
                                            selectedClassList.addAll(gradeList.get(i - 1).getClassList());
                                        }
                                    } else {
                                        // Ticking one grade adds it and all of its classes. "全选"
                                        // is ticked once the count matches. For example, with 3
                                        // grades, ticking A, then B, then C gives a size of 3,
                                        // which equals 3.
                                        selectedGradeList.add(gradeList.get(position - 1));
                                        selectedClassList.addAll(gradeList.get(position - 1).getClassList());
                                        if (selectedGradeList.size() == gradeList.size()) {
                                            isSelectedList.set(0, true);
                                        }
                                    }
                                }
                                // Redraws the checkboxes from the flag list changed above.
                                classListAdapter.notifyDataSetChanged();
                                //更新输入框内容
                                String grades = "";
                                // Rebuilds both input texts from the selection lists, so the
                                // displayed text always follows the latest click.
                                for (Grade grade : selectedGradeList) {
                                    grades = grades + grade.getName() + "; ";
                                }
                                gradeInput.setText(grades);
                                String classes = "";
                                for (Clazz clazz : selectedClassList) {
                                    classes = classes + clazz.getName() + "; ";
                                }
                                classInput.setText(classes);
                            }
                        });
                    }
                }
            });

            // Admin class picker. It only offers classes belonging to the currently selected
            // grades.
            classSelect.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rebuilt from the selected grades on every open. For example, grade A with
                    // classes a1 and a2 plus grade B with class b1 gives [a1, a2, b1].
                    classList.clear();
                    for (Grade grade : selectedGradeList) {
                        classList.addAll(grade.getClassList());
                    }
                    // With no grade selected, or only grades without classes, a toast asks the
                    // user to pick a grade first and no popup opens.
                    if (Validators.isEmpty(classList)) {
                        ToastUtils.displayTextLong(SendClassNoticeActivity.this, "请先选择年级");
                        return;
                    }

                    classSelectWindow = initPopupWindow();
                    classListView = (ListView) classSelectWindow.getContentView()
                            .findViewById(R.id.listView);
                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    } else {
                        classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                        classSelectWindow.showAsDropDown(classInput, -15, 0);

                        List<String> classNameList = new ArrayList<String>();
                        classNameList.add("全选");
                        // Uses its own flag list, so the grade picker's isSelectedList is left
                        // untouched while classes are edited.
                        isClassSelectedList.clear();


                        boolean isAllClass = true;
                        for (Clazz clazz : classList) {
                            classNameList.add(clazz.getName());
                            if (selectedClassList.contains(clazz)) {
                                isClassSelectedList.add(true);
                            } else {
                                isClassSelectedList.add(false);
                                isAllClass = false;
                            }
                        }

                        // Same alignment as the grade picker: the "全选" flag goes first, then one
                        // flag per class in classList order.
                        isClassSelectedList.add(0, isAllClass);
                        classListAdapter = new PopupCheckBoxAdapter(SendClassNoticeActivity.this, classNameList, isClassSelectedList);
                        classListView.setAdapter(classListAdapter);

                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only selectedClassList changes here. A grade stays selected even
                                // when all of its classes are unticked.
                                boolean isChecked = isClassSelectedList.get(position);
                                if (isChecked) {
                                    isClassSelectedList.set(position, false);
                                    if (position == 0) {
                                        for (int i = 1; i < isClassSelectedList.size(); i++) {
                                            isClassSelectedList.set(i, false);
                                            // Removes each listed class once. Classes selected
                                            // earlier but not in the current classList are kept.
                                            selectedClassList.remove(classList.get(i - 1));
                                        }
                                    } else {
                                        isClassSelectedList.set(0, false);
                                        selectedClassList.remove(classList.get(position - 1));
                                    }
                                } else {
                                    isClassSelectedList.set(position, true);
                                    if (position == 0) {
                                        // Cleared first so that ticking "全选" leaves exactly the
                                        // listed classes selected, with no duplicates.
                                        selectedClassList.clear();
                                        for (int i = 1; i < isClassSelectedList.size(); i++) {
                                            isClassSelectedList.set(i, true);
                                            selectedClassList.add(classList.get(i - 1));
                                        }
                                    } else {
                                        selectedClassList.add(classList.get(position - 1));
                                        // "全选" is ticked once as many classes are selected as are listed.
                                        if (selectedClassList.size() == classList.size()) {
                                            isClassSelectedList.set(0, true);
                                        }
                                    }
                                }
                                // Redraws the rows. Only classInput is rewritten below, because
                                // grades are not touched by this picker.
                                classListAdapter.notifyDataSetChanged();
                                //更新输入框内容
                                String classes = "";
                                for (Clazz clazz : selectedClassList) {
                                    classes = classes + clazz.getName() + "; ";
                                }
                                classInput.setText(classes);
                            }
                        });
                    }
                }
            });
        } else {
            //获取班级列表信息
            getClassList();
            // Non-admin users have no grade row. Their class list comes directly from
            // getClassList.
            gradeView.setVisibility(View.GONE);
            // Follows the same popup and toggle pattern as the admin class picker, but reuses
            // isSelectedList and the server-supplied classList.
            classSelect.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Empty until getClassList succeeds. A failed load shows its message, and an
                    // unfinished load shows errorMessage while it is still null.
                    if (Validators.isEmpty(classList)) {
                        ToastUtils.displayTextLong(SendClassNoticeActivity.this, errorMessage);
                        return;
                    }
                    classSelectWindow = initPopupWindow();
                    classListView = (ListView) classSelectWindow.getContentView()
                            .findViewById(R.id.listView);
                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    } else {
                        classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                        classSelectWindow.showAsDropDown(classInput, -15, 0);

                        List<String> classNameList = new ArrayList<String>();
                        classNameList.add("全选");
                        // Safe to reuse here because the grade picker that also uses
                        // isSelectedList exists only in admin mode.
                        isSelectedList.clear();


                        boolean isAllClass = true;
                        for (Clazz clazz : classList) {
                            classNameList.add(clazz.getName());
                            if (selectedClassList.contains(clazz)) {
                                isSelectedList.add(true);
                            } else {
                                isSelectedList.add(false);
                                isAllClass = false;
                            }
                        }

                        isSelectedList.add(0, isAllClass);
                        classListAdapter = new PopupCheckBoxAdapter(SendClassNoticeActivity.this, classNameList, isSelectedList);
                        classListView.setAdapter(classListAdapter);

                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Each row click flips its own flag. Row 0 flips all rows, and
                                // rows 1 and up map to classList.get(position - 1).
                                boolean isChecked = isSelectedList.get(position);
                                if (isChecked) {
                                    isSelectedList.set(position, false);
                                    if (position == 0) {
                                        for (int i = 1; i < isSelectedList.size(); i++) {
                                            isSelectedList.set(i, false);
                                            selectedClassList.remove(classList.get(i - 1));
                                        }
                                    } else {
                                        isSelectedList.set(0, false);
                                        selectedClassList.remove(classList.get(position - 1));
                                    }
                                } else {
                                    isSelectedList.set(position, true);
                                    if (position == 0) {
                                        selectedClassList.clear();
                                        for (int i = 1; i < isSelectedList.size(); i++) {
                                            isSelectedList.set(i, true);
                                            selectedClassList.add(classList.get(i - 1));
                                        }
                                    } else {
                                        selectedClassList.add(classList.get(position - 1));
                                        // "全选" is ticked once the selected count equals the number
                                        // of listed classes.
                                        if (selectedClassList.size() == classList.size()) {
                                            isSelectedList.set(0, true);
                                        }
                                    }
                                }
                                classListAdapter.notifyDataSetChanged();
                                //更新输入框内容
                                String classes = "";
                                for (Clazz clazz : selectedClassList) {
                                    classes = classes + clazz.getName() + "; ";
                                }
                                classInput.setText(classes);
                            }
                        });
                    }
                }
            });
        }

        // Shows the user's SMS signature as the hint, or the user's name when the signature is
        // empty. A hint is not part of getText, so it is never sent.
        signInput.setHint(Validators.isEmpty(getLoginedUser().getSmsSign()) ?
                getLoginedUser().getName() : getLoginedUser().getSmsSign());

        //通知模板选择按钮的监听
        noticeTemplateSelect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as a user-initiated
                // leave, so onUserLeaveHint is not called on this activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                i.putExtra("type", 3);
                i.setClass(SendClassNoticeActivity.this, SelectTemplateActivity.class);
                // The chosen template comes back through onActivityResult under
                // QUESTCODE_GET_TEMPLATE.
                startActivityForResult(i, QUESTCODE_GET_TEMPLATE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires this request code, a result code of 1 and a non-null intent. Anything else
        // leaves the content as it was.
        if (requestCode == QUESTCODE_GET_TEMPLATE && resultCode == 1 && data != null) {
            String returnContent = data.getStringExtra("template");
            // Replaces the whole content with the template text, dropping whatever had been typed,
            // then focuses the field for editing.
            contentInput.setText(returnContent);
            contentInput.requestFocus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 获得班级列表
     */
    private void getClassList() {
        // The list lands in classList only when the task succeeds. The class picker just reads
        // whatever the field holds at tap time.
        ClassListTask task = new ClassListTask(SendClassNoticeActivity.this, false);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Clazz>>() {
            @Override
            public void successCallback(Result<List<Clazz>> result) {
                // The local variable shadows the field, so the assignment below names the outer
                // instance explicitly.
                List<Clazz> classList = result.getValue();
                // Also caches the list under a key per account, separate from the key used for
                // grades.
                CacheUtils.setObjectToCache("teacher.classnotice.class" + getLoginedUser().getAccountId(),
                        classList);
                SendClassNoticeActivity.this.classList = classList;
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Clazz>>() {
            @Override
            public void failCallback(Result<List<Clazz>> result) {
                // Keeps the failure text so the class picker can show it when the user taps on an
                // empty list.
                errorMessage = result.getMessage();
            }
        });

        task.execute(getLoginedUser());
    }

    /**
     * 获得年级列表
     */
    private void getGradeList() {
        // Same shape as getClassList, but fills gradeList and caches it under its own grade key.
        GradeListTask task = new GradeListTask(SendClassNoticeActivity.this, true);

        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Grade>>() {
            @Override
            public void successCallback(Result<List<Grade>> result) {
                List<Grade> gradeList = result.getValue();
                CacheUtils.setObjectToCache("teacher.classnotice.grade" + getLoginedUser().getAccountId(),
                        gradeList);
                SendClassNoticeActivity.this.gradeList = gradeList;
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Grade>>() {
            @Override
            public void failCallback(Result<List<Grade>> result) {
                // Shares errorMessage with getClassList. Only one of the two runs for a given
                // user, so they do not overwrite each other.
                errorMessage = result.getMessage();
            }
        });

        task.execute(getLoginedUser());
    }

    /**
     * 初始化年级\班级下拉列表
     */
    private PopupWindow initPopupWindow() {
        // Inflated without a parent view. The window's own size arguments set the layout.
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list,
                null);
        // Starts at classInput's measured width. The grade and class pickers both override the
        // width with setWidth before showing it.
        PopupWindow classSelectWindow = new PopupWindow(contentView,
                classInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
        classSelectWindow.setContentView(contentView);
        // Being focusable lets the popup take key input such as Back. Together with the background
        // drawable set below, it is dismissed by Back and by touches outside it.
        classSelectWindow.setFocusable(true);
        Drawable dr = this.getResources().getDrawable(R.drawable.user_select_popup_window);
        classSelectWindow.setBackgroundDrawable(dr);
        return classSelectWindow;
    }


    /**
     * 校验班级和内容是否已填写，未填写时提示
     */
    private boolean validateIsNotEmpty(final String classInputText, final String content) {
        // 为空时验证
        if (StringUtils.isEmpty(classInputText)) {
            // The class check runs first, so when both fields are empty only the class prompt
            // appears.
            ToastUtils.displayTextShort(this, "请选择班级");
            return false;
        }

        // Reached only when a class is chosen. Blocks sending empty content.
        if (StringUtils.isEmpty(content)) {
            ToastUtils.displayTextShort(this, "请输入内容");
            return false;
        }
        return true;
    }
}
