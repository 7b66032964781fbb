/*
 * Shows a teacher's students, with their parents, in a grid, one class at a time, and lets the
 * teacher switch classes from a popup list. onCreate builds the popup and its toggle button first.
 * initWidgits then fetches the teacher's classes asynchronously; on success it wires the grid and
 * popup adapters and fetches the first class's students. Later class picks come back through a
 * callback that updates the shared studentAndParentList and selected fields and refreshes the
 * grid.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.adapter.ElecPhotoGridviewAdapter;
import net.quatenex.szxy.zjcu.android.adapter.SwitchClassPopupListAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.GetClassesByTeacherIdTask;
import net.quatenex.szxy.zjcu.android.asynctask.GetStudentAndParentTask;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.StudentAndParent;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;
import net.quatenex.szxy.zjcu.android.util.ContextUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.MyGridView;

public class ElecGrowPhotoActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.rightBtn)
    private Button switchClassButton;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.electronicPhotoGridView)
    private MyGridView electronicPhotoGridView;
    
    @InjectView(R.id.electronicPhotoLayout)
    private LinearLayout electronicPhotoLayout;

    /**
     * Created only once classes arrive, so it stays null if the teacher has none.
     */
    private ElecPhotoGridviewAdapter electronicPhotoGridviewAdapter;
    // 弹出选择班级列表
    private PopupWindow morePopupWindow;
    private ListView moreListView;

    private SwitchClassPopupListAdapter switchClassPopupListAdapter;
    private List<Clazz> listClass = new ArrayList<Clazz>();
    /**
     * Starts empty and is handed to the grid adapter; later loads replace the reference and pass
     * the new list to the adapter.
     */
    private List<StudentAndParent> studentAndParentList = new ArrayList<StudentAndParent>();
    private boolean isKeyboardShowing = false;
    /**
     * Index of the chosen class as reported by the popup list callback; it is 0 when the popup
     * adapter is built, matching the first class loaded by default.
     */
    private int selected = 0;
    

    /**
     * 初始化并显示页面信息
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elec_grow_photo);

        // initTitle must run first, because the class request's success callback sizes
        // morePopupWindow and sets an adapter on moreListView, both created there.
        initTitle();// 标题栏
        initWidgits();
    }

    /**
     * 初始化控件并加载班级和学生
     */
    private void initWidgits() {
        // 填充标题
        title.setText("电子成长册");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        Params params = new Params(getLoginedUser());
        GetClassesByTeacherIdTask getClassesByTeacherIdTask = new GetClassesByTeacherIdTask(this, false);
        getClassesByTeacherIdTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Result result) {
                // The result is cast unchecked to a class list; null and empty both end in the
                // toast and leave the switch button untouched.
                listClass = (List<Clazz>) result.getObject();
                if (listClass == null || listClass.size() == 0) {
                    ToastUtils.displayTextShort(ElecGrowPhotoActivity.this, "该老师没有对应的班级！");
                } else {
                    switchClassButton.setVisibility(View.VISIBLE);
                    electronicPhotoGridviewAdapter = new ElecPhotoGridviewAdapter(ElecGrowPhotoActivity.this,
                            studentAndParentList);
                    electronicPhotoGridView.setAdapter(electronicPhotoGridviewAdapter);

                    // Example: 3 classes give a popup dip2px(120) wide whose height wraps the
                    // three rows; 6 classes keep the 120 by 190 box from initPopupWindow, set
                    // again through setWindowLayoutMode.
                    if (listClass.size() < 5) {
                        morePopupWindow.setWidth(ContextUtils.dip2px(120, ElecGrowPhotoActivity.this));
                        morePopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
                    } else {
                        morePopupWindow.setWindowLayoutMode(ContextUtils.dip2px(120, ElecGrowPhotoActivity.this),
                                ContextUtils.dip2px(190, ElecGrowPhotoActivity.this));
                    }

                    // The popup itself and the current selected index are passed in; the callback
                    // expects the picked index as an Integer in params1[0] and that class's
                    // student list in params1[1].
                    switchClassPopupListAdapter = new SwitchClassPopupListAdapter(ElecGrowPhotoActivity.this,
                            getLoginedUser(), morePopupWindow, listClass, new Callback2() {
                                public void callback(Object... params1) {
                                    studentAndParentList = (List<StudentAndParent>) params1[1];
                                    selected = (Integer) params1[0];
                                    if (studentAndParentList.size() == 0) {
                                        ToastUtils.displayTextShort(ElecGrowPhotoActivity.this, "该班级没有学生");
                                    }
                                    // The field now holds a new list, so it is passed explicitly
                                    // to the adapter's notifyDataSetChanged overload rather than
                                    // relying on the list the adapter was built with.
                                    electronicPhotoGridviewAdapter.notifyDataSetChanged(studentAndParentList);
                                }
                            }, selected);
                    moreListView.setAdapter(switchClassPopupListAdapter);

                    // listClass is non-empty in this branch, so index 0 exists.
                    Params param = new Params(listClass.get(0).getId());
                    GetStudentAndParentTask getStudentAndParentTask = new GetStudentAndParentTask(
                            ElecGrowPhotoActivity.this, getLoginedUser(), false);
                    getStudentAndParentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        public void successCallback(Result result) {
                            // Handled the same way as a pick from the popup: an empty list shows a
                            // toast, then the grid gets the new list.
                            studentAndParentList = (List<StudentAndParent>) result.getObject();
                            
                            if (studentAndParentList.size() == 0) {
                                ToastUtils.displayTextShort(ElecGrowPhotoActivity.this, "该班级没有学生");
                            }
                            electronicPhotoGridviewAdapter.notifyDataSetChanged(studentAndParentList);
                        }
                    });
                    getStudentAndParentTask.execute(param);
                }
            }
        });

        getClassesByTeacherIdTask.execute(params);
    }

    private void initTitle() {
        morePopupWindow = initPopupWindow();
        // The list is looked up inside the inflated popup layout, not the activity layout.
        moreListView = (ListView) morePopupWindow.getContentView().findViewById(R.id.listView);

        switchClassButton.setBackgroundResource(R.drawable.btn_switch_class);
        switchClassButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                } else {
                    // Places the popup at the top right of the window holding
                    // electronicPhotoLayout, offset by dip2px(2) and dip2px(77); a second tap
                    // while it is showing dismisses it.
                    int xOffset = ContextUtils.dip2px(2, ElecGrowPhotoActivity.this);
                    int yOffset = ContextUtils.dip2px(77, ElecGrowPhotoActivity.this);
                    morePopupWindow.showAtLocation(electronicPhotoLayout, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
                }
            }
        });
    }

    /**
     * Inflates the class list layout into a popup first sized dip2px(120) by dip2px(190); the
     * success callback may resize it once the class count is known.
     */
    private PopupWindow initPopupWindow() {
        LayoutInflater mLayoutInflater = getLayoutInflater();
        View contentView = mLayoutInflater.inflate(R.layout.switch_class_popup_window_list, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ContextUtils.dip2px(120, this),
                ContextUtils.dip2px(190, this));
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_select_popup_window));
        return popupWindow;
    }

    public void showSoftInput(boolean isShow) {
        // Acts only when the requested state differs from isKeyboardShowing, and even then only a
        // hide request does anything; a show request is ignored.
        if (isShow != isKeyboardShowing) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!isShow) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPress() {
        // Unlike the return button, which only finishes, back opens FrameMainActivity with
        // showInbox set to true, then finishes with the same slide animation.
        Intent intent = new Intent(this, FrameMainActivity.class);
        intent.putExtra("showInbox", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
