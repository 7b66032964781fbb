/*
 * Screen for composing and sending a text message to a set of grades, classes or individual
 * receivers, where the login roles decide which send modes are offered. initWidgets picks a
 * starting mode from the role and, where allowed, wires a type dropdown that switches modes later.
 * Each mode method (gradeSend, classSend, Receiver) resets the shared selection lists, loads its
 * options asynchronously and wires its own picker. The title bar's send button reads those lists,
 * turns the selected class ids and receiver ids into comma-joined strings and runs
 * SendTibetanSmsTask. On success it caches the grades, classes, content and signature per account
 * so the next grade or class setup can restore them.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.adapter.message.PopupCheckBoxAdapter;
import net.quatenex.szxy.zjcu.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.message.ClassListTask2;
import net.quatenex.szxy.zjcu.android.asynctask.message.GradeListTask2;
import net.quatenex.szxy.zjcu.android.asynctask.message.SendTibetanSmsTask;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.Grade;
import net.quatenex.szxy.zjcu.android.entity.TibetanMessage;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 发藏文短信
 */
public class SendTibetanSmsActivity extends TitleBaseActivity {
    /**
     * Request code for SelectReceiverActivity; onActivityResult only accepts results carrying this
     * code.
     */
    private static final int REQUESTCODE_GET_RECEIVER = 1;
    /**
     * Send types offered in the dropdown when the user is a class-charge teacher but not a school
     * admin.
     */
    private static final String[] typeArrayOne = new String[] { "班级发送", "个人发送" };
    /**
     * Send types offered when the user is both school admin and class-charge teacher; the first
     * entry is also the starting mode for that role.
     */
    private static final String[] typeArrayTwo = new String[] { "年级发送", "班级发送", "个人发送" };
    
    @InjectView(R.id.typeInput)
    private TextView typeInput;
    @InjectView(R.id.typeText)
    private TextView typeText;
    // 类型大下拉
    private ListView typeListView;
    /**
     * A fresh window is built on every tap of the type button, so this only holds the most recent
     * one.
     */
    private PopupWindow typeSelectWindow;
    @InjectView(R.id.typeSelect)
    private ImageButton typeSelect;
    private PopupListAdapter typeListAdapter;
    @InjectView(R.id.classView)
    private RelativeLayout classView;// 班级选择区域
    @InjectView(R.id.classInput)
    private TextView classInput;// 班级输入框
    @InjectView(R.id.classText)
    private TextView classText;
    // 班级多选下拉
    private ListView classListView;
    private PopupWindow classSelectWindow;
    @InjectView(R.id.classSelect)
    private ImageButton classSelect;
    private PopupCheckBoxAdapter classListAdapter;
    @InjectView(R.id.receiverView)
    private RelativeLayout receiverView;// 收件人选择区域
    @InjectView(R.id.receiverInput)
    private TextView receiverInput;// 收件人输入框
    @InjectView(R.id.receiverText)
    private TextView receiverText;
    @InjectView(R.id.receiverSelect)
    private ImageButton receiverSelect;
    @InjectView(R.id.gradeView)
    private RelativeLayout gradeView;// 年级选择区域
    @InjectView(R.id.gradeInput)
    private TextView gradeInput;// 年级输入框
    @InjectView(R.id.gradeText)
    private TextView gradeText;
    // 年级多选下拉
    private ListView gradeListView;
    private PopupWindow gradeSelectWindow;
    @InjectView(R.id.gradeSelect)
    private ImageButton gradeSelect;
    private PopupCheckBoxAdapter gradeListAdapter;
    
    @InjectView(R.id.signInput)
    private EditText signInput;// 签名
    
    @InjectView(R.id.text)
    private TextView text;
    @InjectView(R.id.flag)
    private ImageView flag;
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout; // 短信发送结果显示
    
    @InjectView(R.id.contentInput)
    private EditText contentInput;// 内容
    
    /**
     * Holds one of the send-type labels used in the arrays above, or stays null when the user has
     * neither role; the send button and validateIsNotEmpty branch on it.
     */
    private String typeName; // 发送类型
    /**
     * Replaced whole by onActivityResult with the list returned from SelectReceiverActivity, and
     * cleared by gradeSend and classSend.
     */
    private List<EtohUser> selectedReceiverList = new ArrayList<EtohUser>(); // 收件人
    // 班级
    private List<Clazz> classList = new ArrayList<Clazz>();
    // 年级
    private List<Grade> gradeList = new ArrayList<Grade>();
    /**
     * Checkbox states indexed like whichever list the last opened grade or class popup shows; the
     * two popups share it and each rebuilds it on opening.
     */
    private List<Boolean> isSelectedList = new ArrayList<Boolean>();
    /**
     * Its ids form the class string that is sent. In grade mode it is filled with every class of
     * each selected grade, not with classes picked by hand.
     */
    private List<Clazz> selectedClassList = new ArrayList<Clazz>();
    /**
     * Used only for the grade popup's check states, the grade field text and the cached message;
     * grade ids themselves are not sent.
     */
    private List<Grade> selectedGradeList = new ArrayList<Grade>();
    
    /**
     * Set only by a failed grade or class load; the grade and class buttons show it when their
     * option list is empty.
     */
    private String errorMessage;
    
    /**
     * Created with the activity on the main thread, so the delayed runnables below run there and
     * may touch views.
     */
    private final Handler handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_tibentan_message);
        
        // Runs after setContentView because it reads and changes views of that layout.
        initWidgets();
    }
    
    @Override
    protected TitleBaseActivity.TitleBarWraper initTitle() {
        // Builds the title bar: the left action closes the screen and the right action validates
        // and sends.
        rightBtn.setBackgroundResource(R.drawable.btn_title_send);
        return new TitleBarWraper("发藏语短信", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "发送", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before validating, so the toast and result banner are
                // not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // typeName is set from the role at start and from the type dropdown afterwards. For
                // a user with neither role no branch matches, receiverName stays empty and only the
                // content is checked.
                String receiverName = "";
                if ("年级发送".equals(typeName)) {
                    receiverName = gradeInput.getText().toString();
                } else if ("班级发送".equals(typeName)) {
                    receiverName = classInput.getText().toString();
                } else if ("个人发送".equals(typeName)) {
                    receiverName = receiverInput.getText().toString();
                }
                // Kept final so the success callback can cache exactly the text that was sent.
                final String content = contentInput.getText().toString();
                final String smsSign = signInput.getText().toString();
                
                // Stops at the first missing item; validateIsNotEmpty shows the matching toast.
                if (!validateIsNotEmpty(receiverName, content)) {
                    return;
                }
                // Each id is followed by a comma, trailing one included: classes with ids 3 and 7
                // give "3,7,". In personal mode this stays empty because Receiver() cleared the
                // class list.
                String classList = "";
                for (Clazz c : selectedClassList) {
                    classList = classList + c.getId() + ",";
                }
                
                // Built the same way from user ids. In grade or class mode the list was cleared by
                // the mode setup, so this is empty unless a receiver result arrived afterwards.
                String receiverSet = "";
                for (EtohUser u : selectedReceiverList) {
                    receiverSet = receiverSet + u.getUserId() + ",";
                }
                
                // The callbacks must be set before execute at the end of this method.
                SendTibetanSmsTask sendTibetanSmsTask = new SendTibetanSmsTask(SendTibetanSmsActivity.this, true);
                sendTibetanSmsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
                    
                    @Override
                    public void successCallback(Result<String> result) {
                        // Shows the result banner with a success icon and text.
                        msgFlagLayout.setVisibility(View.VISIBLE);
                        flag.setBackgroundResource(R.drawable.icon_success);
                        text.setText("发送成功");
                        // Hides the banner again 3000 ms later; a second send within that time
                        // posts another hide.
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                msgFlagLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        // ArrayList.addAll copies the list structure, so later taps in the pickers
                        // do not change the lists stored in this message.
                        List tempGradeList = new ArrayList();
                        tempGradeList.addAll(selectedGradeList);
                        List tempClassList = new ArrayList();
                        tempClassList.addAll(selectedClassList);
                        
                        TibetanMessage tibetanMessage = new TibetanMessage();
                        tibetanMessage.setSelectedGradeList(tempGradeList);
                        tibetanMessage.setSelectedClassList(tempClassList);
                        tibetanMessage.setContent(content);
                        tibetanMessage.setSmsSign(smsSign);

                        // The key is the account id after a fixed prefix; gradeSend and classSend
                        // read the same key to prefill. Receivers are not stored.
                        CacheUtils.setObjectToCache("tibetan.message" + getLoginedUser().getAccountId(),
                                tibetanMessage);
                    }
                });
                sendTibetanSmsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                    
                    @Override
                    public void failCallback(Result<String> result) {
                        // Same banner with the failure icon; the text is the task's own error
                        // message.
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
                // Arguments go in the order user, class id string, receiver id string, content,
                // signature; the task reads them in that order.
                sendTibetanSmsTask.execute(getLoginedUser(), classList, receiverSet, content, smsSign); // 执行
            }
        });
    }
    
    private void initWidgets() {
        // Three role combinations are handled. A user who is neither school admin nor class-charge
        // teacher gets no mode setup and no type dropdown, and only the signature hint below is
        // set.
        if (getLoginedUser().isSchoolAdmin() && !getLoginedUser().isClassChargeTeacher()) {// 校管，仅可以编辑年级
            typeName = "年级发送";
            typeInput.setText("年级发送");
            // The type button is hidden, so a school admin who is not a class-charge teacher stays
            // in grade mode.
            typeSelect.setVisibility(View.GONE);
            classView.setVisibility(View.GONE);
            receiverView.setVisibility(View.GONE);
            gradeSend();
        } else if (!getLoginedUser().isSchoolAdmin() && getLoginedUser().isClassChargeTeacher()) {// 班主任，可以编辑班级和收件人
            typeName = "班级发送";
            typeInput.setText("班级发送");
            // The dropdown offers typeArrayOne, so this role can switch only between class and
            // personal sends.
            typeSelect.setOnClickListener(new View.OnClickListener() { // 动态生成类型
                        @Override
                        public void onClick(View v) {
                            typeSelectWindow = initPopupWindow(); // 创建弹出框
                            typeListView = (ListView) typeSelectWindow.getContentView().findViewById(R.id.listView);
                            if (typeSelectWindow.isShowing()) {
                                typeSelectWindow.dismiss();
                            } else {
                                typeSelectWindow.setWidth(typeInput.getWidth() + typeSelect.getWidth());
                                typeSelectWindow.showAsDropDown(typeInput, -15, 0);
                                final List list = new ArrayList(); // 装载数据
                                for (int i = 0; i < typeArrayOne.length; i++) {
                                    list.add(typeArrayOne[i]);
                                }
                                typeListAdapter = new PopupListAdapter(SendTibetanSmsActivity.this, list);
                                typeListView.setAdapter(typeListAdapter);
                                typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The tapped position indexes the same list given to the
                                        // adapter, so the label matches the row shown.
                                        typeName = (String) list.get(position);
                                        typeInput.setText(typeName);
                                        typeSelectWindow.dismiss();
                                        // Only the class field is cleared on a type change;
                                        // gradeSend, classSend and Receiver reset the selection
                                        // lists themselves.
                                        classInput.setText("");
                                        if ("班级发送".equals(typeName)) {
                                            gradeView.setVisibility(View.GONE);
                                            receiverView.setVisibility(View.GONE);
                                            classView.setVisibility(View.VISIBLE);
                                            classSend();
                                        }
                                        if ("个人发送".equals(typeName)) {
                                            gradeView.setVisibility(View.GONE);
                                            classView.setVisibility(View.GONE);
                                            receiverView.setVisibility(View.VISIBLE);
                                            Receiver();
                                        }
                                    }
                                });
                            }
                        }
                    });
            // Starting mode for this role is class send, so the class options start loading right
            // away.
            gradeView.setVisibility(View.GONE);
            receiverView.setVisibility(View.GONE);
            classView.setVisibility(View.VISIBLE);
            classSend();
        } else if (getLoginedUser().isSchoolAdmin() && getLoginedUser().isClassChargeTeacher()) { // 校管兼班主任
            typeName = "年级发送";
            typeInput.setText("年级发送");
            // Same dropdown as the class-charge teacher branch, but with typeArrayTwo, which adds
            // grade send.
            typeSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 动态生成类型
                    typeSelectWindow = initPopupWindow(); // 创建弹出框
                    typeListView = (ListView) typeSelectWindow.getContentView().findViewById(R.id.listView);
                    if (typeSelectWindow.isShowing()) {
                        typeSelectWindow.dismiss();
                    } else {
                        typeSelectWindow.setWidth(typeInput.getWidth() + typeSelect.getWidth());
                        typeSelectWindow.showAsDropDown(typeInput, -15, 0);
                        final List list = new ArrayList(); // 装载数据
                        for (int i = 0; i < typeArrayTwo.length; i++) {
                            list.add(typeArrayTwo[i]);
                        }
                        typeListAdapter = new PopupListAdapter(SendTibetanSmsActivity.this, list);
                        typeListView.setAdapter(typeListAdapter);
                        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                typeName = (String) list.get(position);
                                typeInput.setText(typeName);
                                typeSelectWindow.dismiss();
                                classInput.setText("");
                                if ("年级发送".equals(typeName)) {
                                    classView.setVisibility(View.GONE);
                                    receiverView.setVisibility(View.GONE);
                                    gradeView.setVisibility(View.VISIBLE);
                                    gradeSend();
                                }
                                if ("班级发送".equals(typeName)) {
                                    gradeView.setVisibility(View.GONE);
                                    receiverView.setVisibility(View.GONE);
                                    classView.setVisibility(View.VISIBLE);
                                    classSend();
                                }
                                if ("个人发送".equals(typeName)) {
                                    gradeView.setVisibility(View.GONE);
                                    classView.setVisibility(View.GONE);
                                    receiverView.setVisibility(View.VISIBLE);
                                    Receiver();
                                }
                            }
                        });
                    }
                }
            });
            // Starting mode for this role is grade send; the grade area keeps its layout
            // visibility.
            classView.setVisibility(View.GONE);
            receiverView.setVisibility(View.GONE);
            gradeSend();
        }
        
        // The logged-in user's name is shown as a hint only, so an untouched field sends an empty
        // signature.
        signInput.setHint(getLoginedUser().getName());
    }
    
    /**
     * Checks the receiver for the current type first and the content last. Example: in class mode
     * with an empty class field and empty content, only the class toast appears. A null typeName
     * skips to the content check.
     */
    private boolean validateIsNotEmpty(String receiverName, String content) {
        if ("年级发送".equals(typeName) && StringUtils.isEmpty(receiverName)) {
            ToastUtils.displayTextShort(this, "请选择年级");
            return false;
        } else if ("班级发送".equals(typeName) && StringUtils.isEmpty(receiverName)) {
            ToastUtils.displayTextShort(this, "请选择班级");
            return false;
        } else if ("个人发送".equals(typeName) && StringUtils.isEmpty(receiverName)) {
            ToastUtils.displayTextShort(this, "请选择收件人");
            return false;
        } else if (StringUtils.isEmpty(content)) {
            ToastUtils.displayTextShort(this, "请输入内容");
            return false;
        }
        return true;
    }
    
    /**
     * Builds the shared dropdown shell from popupwindow_list; callers look up its listView, fill
     * it and set their own width.
     */
    private PopupWindow initPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // This width is overwritten by every caller's setWidth before the window is shown.
        PopupWindow popupWindow = new PopupWindow(view, typeInput.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        // Focusable lets the list inside the window receive taps and keys.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));
        return popupWindow;
    }
    
    /**
     * Grade mode. The grades are always loaded from the server. When a cached message exists, the
     * grades saved in it are preselected and the saved signature and content are restored.
     */
    private void gradeSend() {
        // Reads the message saved by the last successful send for this account.
        Object obj = CacheUtils.getObjectFromCache("tibetan.message" + getLoginedUser().getAccountId());
        if (obj != null) {
            TibetanMessage tibetanMessage = (TibetanMessage) obj;
            selectedClassList.clear();
            selectedGradeList.clear();
            selectedReceiverList.clear();
            // The cached grades are taken over whole, and their classes are added to
            // selectedClassList so a send without changes reaches the same classes.
            selectedGradeList.addAll(tibetanMessage.getSelectedGradeList());
            for (Grade g : selectedGradeList) {
                selectedClassList.addAll(g.getClassList());
            }
            // The full grade list is loaded so the selector offers every grade.
            getGradeList();
            signInput.setText(tibetanMessage.getSmsSign());
            contentInput.setText(tibetanMessage.getContent());
        } else {
            selectedClassList.clear();
            selectedGradeList.clear();
            selectedReceiverList.clear();
            getGradeList();
        }
        
        // Registered again on every call to gradeSend, which replaces the previous listener.
        gradeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is empty while the asynchronous load is still running or after it
                // failed; the toast then shows errorMessage.
                if (Validators.isEmpty(gradeList)) {
                    ToastUtils.displayTextLong(SendTibetanSmsActivity.this, errorMessage);
                } else {
                    gradeSelectWindow = initPopupWindow(); // 创建弹出框
                    gradeListView = (ListView) gradeSelectWindow.getContentView().findViewById(R.id.listView);
                    if (gradeSelectWindow.isShowing()) {
                        gradeSelectWindow.dismiss();
                    } else {
                        gradeSelectWindow.setWidth(gradeInput.getWidth() + gradeSelect.getWidth());
                        gradeSelectWindow.showAsDropDown(gradeInput, -15, 0);
                        final List<String> list = new ArrayList<String>(); // 装载数据
                        
                        // Rebuilt on every opening so index i matches gradeList position i.
                        // Whether a grade counts as selected depends on Grade's equals, as
                        // contains uses it.
                        isSelectedList.clear();
                        for (Grade g : gradeList) {
                            list.add(g.getName());
                            if (selectedGradeList.contains(g)) {
                                isSelectedList.add(true);
                            } else {
                                isSelectedList.add(false);
                            }
                        }
                        
                        gradeListAdapter = new PopupCheckBoxAdapter(SendTibetanSmsActivity.this, list, isSelectedList);
                        gradeListView.setAdapter(gradeListAdapter);
                        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Toggling a grade also adds or removes all of its classes.
                                // removeAll drops every equal class, so two selected grades that
                                // share a class lose it when one is deselected.
                                if (isSelectedList.get(position)) {
                                    isSelectedList.set(position, false);
                                    selectedGradeList.remove(gradeList.get(position));
                                    selectedClassList.removeAll(gradeList.get(position).getClassList());
                                } else {
                                    isSelectedList.set(position, true);
                                    selectedGradeList.add(gradeList.get(position));
                                    selectedClassList.addAll(gradeList.get(position).getClassList());
                                }
                                gradeListAdapter.notifyDataSetChanged();
                                // Rebuilds the field from the selection order: grades named A then
                                // B give "A; B; ". This text is what the send check reads.
                                String gradeName = "";
                                for (Grade g : selectedGradeList) {
                                    gradeName = gradeName + g.getName() + "; ";
                                }
                                gradeInput.setText(gradeName);
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Class mode mirrors gradeSend. The class list is always loaded. A cached message preselects
     * the previously sent classes and restores the signature and content.
     */
    public void classSend() {
        Object obj = CacheUtils.getObjectFromCache("tibetan.message" + getLoginedUser().getAccountId());
        if (obj != null) {
            TibetanMessage tibetanMessage = (TibetanMessage) obj;
            selectedClassList.clear();
            selectedGradeList.clear();
            selectedReceiverList.clear();
            // Only classes are restored; grades stay empty, so the grade picker starts unchecked
            // if the mode switches later.
            selectedClassList.addAll(tibetanMessage.getSelectedClassList());
            getClassList();
            signInput.setText(tibetanMessage.getSmsSign());
            contentInput.setText(tibetanMessage.getContent());
        } else {
            selectedClassList.clear();
            selectedGradeList.clear();
            selectedReceiverList.clear();
            getClassList();
        }
        
        // Registered again on every call to classSend, which replaces the previous listener.
        classSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty classList means the load is still running or failed, so errorMessage is
                // shown instead of the popup.
                if (Validators.isEmpty(classList)) {
                    ToastUtils.displayTextLong(SendTibetanSmsActivity.this, errorMessage);
                } else {
                    classSelectWindow = initPopupWindow(); // 创建弹出框
                    classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
                    if (classSelectWindow.isShowing()) {
                        classSelectWindow.dismiss();
                    } else {
                        classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
                        classSelectWindow.showAsDropDown(classInput, -15, 0);
                        final List<String> list = new ArrayList<String>(); // 装载数据
                        
                        // Same parallel layout as the grade popup: index i of isSelectedList
                        // follows classList position i.
                        isSelectedList.clear();
                        for (Clazz c : classList) {
                            list.add(c.getName());
                            if (selectedClassList.contains(c)) {
                                isSelectedList.add(true);
                            } else {
                                isSelectedList.add(false);
                            }
                        }
                        
                        classListAdapter = new PopupCheckBoxAdapter(SendTibetanSmsActivity.this, list, isSelectedList);
                        classListView.setAdapter(classListAdapter);
                        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Unlike the grade picker, each tap changes only the one class.
                                if (isSelectedList.get(position)) {
                                    isSelectedList.set(position, false);
                                    selectedClassList.remove(classList.get(position));
                                } else {
                                    isSelectedList.set(position, true);
                                    selectedClassList.add(classList.get(position));
                                }
                                classListAdapter.notifyDataSetChanged();
                                // Field text follows selection order, for example "A; B; " for
                                // classes named A and B.
                                String className = "";
                                for (Clazz c : selectedClassList) {
                                    className = className + c.getName() + "; ";
                                }
                                classInput.setText(className);
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Personal mode. Class and grade selections are cleared so only receiver ids are sent, while
     * earlier receivers are kept and handed to the picker.
     */
    public void Receiver() {
        selectedClassList.clear();
        selectedGradeList.clear();
        receiverSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The current selection goes to the picker as a Serializable extra under the same
                // key the result is read from.
                intent.putExtra("selectedReceiverList", (Serializable) selectedReceiverList);
                intent.setClass(SendTibetanSmsActivity.this, SelectReceiverActivity.class);
                startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only result code 1 with data counts; a cancel or any other code leaves the previous
        // receivers and field text unchanged.
        if (requestCode == REQUESTCODE_GET_RECEIVER && resultCode == 1 && data != null) {
            selectedReceiverList = (List<EtohUser>) data.getSerializableExtra("selectedReceiverList");
            
            String receiverName = "";
            // The field shows one name, or the first name followed by 等 for several. An empty list
            // gives an empty field, which then fails validation in personal mode.
            if (selectedReceiverList.size() == 1) {
                receiverName = selectedReceiverList.get(0).getName();
            } else if (selectedReceiverList.size() > 0) {
                receiverName = selectedReceiverList.get(0).getName() + "等";
            }
            receiverInput.setText(receiverName);
        }
    }
    
    private void getClassList() {
        // On success the loaded classes are cached per account and become the class options; on
        // failure only the message is kept.
        ClassListTask2 task = new ClassListTask2(SendTibetanSmsActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Clazz>>() {
            @Override
            public void successCallback(Result<List<Clazz>> r) {
                // 加载成功，写入缓存
                List<Clazz> clazzList = r.getValue();
                // Stored under its own prefix, separate from the sent-message cache key.
                CacheUtils.setObjectToCache("teacher.classnotice.class" + getLoginedUser().getAccountId(), clazzList);
                classList = clazzList;
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Clazz>>() {
            @Override
            public void failCallback(Result<List<Clazz>> r) {
                errorMessage = r.getMessage();
            }
        });
        task.execute(getLoginedUser());
    }
    
    private void getGradeList() {
        // Same pattern as getClassList, but with GradeListTask2, and its grades become the grade
        // options.
        GradeListTask2 task = new GradeListTask2(SendTibetanSmsActivity.this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<Grade>>() {
            @Override
            public void successCallback(Result<List<Grade>> r) {
                List<Grade> gradeList = r.getValue();
                CacheUtils.setObjectToCache("teacher.classnotice.grade" + getLoginedUser().getAccountId(), gradeList);
                // The local variable hides the field of the same name, so the field is set through
                // the outer instance.
                SendTibetanSmsActivity.this.gradeList = gradeList;
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<Grade>>() {
            @Override
            public void failCallback(Result<List<Grade>> r) {
                errorMessage = r.getMessage();
            }
        });
        task.execute(getLoginedUser());
    }
}
