/*
 * Shows a bottom-anchored, full-width dialog for writing a comment or reply, then posts it with
 * AddCommentTask. The user switches between the soft keyboard and a grid of emoji images; tapping
 * an image inserts an image span into the text field at the cursor. Sending checks the network and
 * the text first, then runs the task with the top id, reply user and reply name given to the
 * constructor. On success the text is cleared, the dialog closes and the new ClassComment goes to
 * the optional Callback2; on failure the dialog closes and shows the server message.
 */
package net.quatenex.szxy.zjcu.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.AddCommentTask;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.zjcu.android.enums.ShareTypeEnum;
import net.quatenex.szxy.zjcu.android.helper.FrameSubHelper0;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;
import net.quatenex.szxy.zjcu.android.resourse.ImagesResource;
import net.quatenex.szxy.zjcu.android.util.StringUtil;

import org.apache.commons.lang.StringUtils;

public class CommentDialog extends Dialog {
    private final Activity activity;
    // 按钮和输入控件
    private Button writeBtn, imageBtn, sendBtn;
    private EditText content;
    // 图片工具条
    private LinearLayout imageTool;
    private GridView imageGridView;

    // 回复回调并传递内容
    private Callback2 onSendListener;
    // 输入工具
    private InputMethodManager imm;
    
    
    private String topId;
    private String topUserId;
    private String replyUserId;

    private boolean isReply;
    private String replyName;
    public CommentDialog(Context context) {
        super(context);
        // The cast means the context must be an Activity, or construction fails with
        // ClassCastException; the Activity is later used for system services, the window manager
        // and toasts.
        activity = (Activity) context;
    }

    public CommentDialog(Context context, int theme) {
        super(context, theme);
        activity = (Activity) context;
    }
    
    /**
     * This constructor leaves onSendListener null, so a successful send only closes the dialog,
     * and replyName stays null when passed to the task.
     */
    public CommentDialog(Context context, int theme, String topId, String replyUserId) {
        super(context, theme);
        activity = (Activity) context;
        this.topId = topId;
        this.replyUserId = replyUserId;
    }
    
    /**
     * With isReply true the text field hint becomes "回复" plus replyName, e.g. replyName "Li" gives
     * the hint "回复Li：".
     */
    public CommentDialog(Context context, int theme, String topId, String replyUserId, boolean isReply, String replyName, Callback2 onSendListener) {
        super(context, theme);
        activity = (Activity) context;
        this.onSendListener = onSendListener;
        this.topId = topId;
        this.replyUserId = replyUserId;
        this.isReply = isReply;
        this.replyName = replyName;
    }
    
    public CommentDialog(Context context, int theme, String topId, String replyUserId, String topUserId, Callback2 onSendListener) {
        super(context, theme);
        activity = (Activity) context;
        this.onSendListener = onSendListener;
        this.topId = topId;
        this.replyUserId = replyUserId;
        this.topUserId = topUserId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog);
        // Must come after setContentView, because initWidgets looks up views in the layout set
        // there.
        initWidgets();
    }

    private void initWidgets() {
        writeBtn = (Button) findViewById(R.id.writeBtn);
        imageBtn = (Button) findViewById(R.id.imageBtn);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        content = (EditText) findViewById(R.id.content);
        imageTool = (LinearLayout) findViewById(R.id.imageTool);
        imageGridView = (GridView) findViewById(R.id.imageGridView);
        
        if (isReply) {
            content.setHint("回复" + replyName + "：");
        }

        // 获取默认显示输入法
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);

        imageGridView.setAdapter(new WeixinImageAdapter(activity, ImagesResource.getBgImages()));
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imgTag = StringUtil.addStringLeft(String.valueOf(position), "0", 2);
                // The map returns an Integer that is unboxed here, so a tag missing from the map
                // throws NullPointerException.
                int drzId = ImagesResource.getWeiXinToolImages2ResidMap().get(imgTag);

                // The inserted span is built over this tag text, so the text field holds the tag
                // string while showing the image.
                String imageString = StringUtil.getImgTag(imgTag);
                SpannableString spannableString = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(activity,
                        imageString, drzId);
                // Inserts at the selection start rather than replacing any selected text.
                content.getEditableText().insert(content.getSelectionStart(), spannableString);
            }
        });

        // 点击显示表情图片工具条
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameSubHelper0.showSoftInput(activity, content, false);

                // Only one of imageBtn and writeBtn is visible at a time; INVISIBLE keeps the
                // hidden one's space, so the buttons do not shift when swapped.
                imageBtn.setVisibility(View.INVISIBLE);
                writeBtn.setVisibility(View.VISIBLE);
                imageTool.setVisibility(View.VISIBLE);
                imageTool.setBackgroundColor(Color.WHITE);
                content.requestFocus();
            }
        });

        // 点击得到输入法
        writeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE removes the emoji strip from the layout, so the area it took is given back
                // when the keyboard returns.
                imageTool.setVisibility(View.GONE);
                imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
                writeBtn.setVisibility(View.INVISIBLE);
                imageBtn.setVisibility(View.VISIBLE);
            }
        });

        // 点击得到输入法
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same switch as writeBtn, so tapping the text field also leaves emoji mode.
                imageTool.setVisibility(View.GONE);
                imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
                writeBtn.setVisibility(View.INVISIBLE);
                imageBtn.setVisibility(View.VISIBLE);
            }
        });

        // 发送评论
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so when offline the keyboard stays open and the
                // text is not examined.
                if (!ContextUtils.hasNetwork(activity)) {
                    ToastUtils.displayTextShort(activity, "请先连接Wifi或蜂窝网络");
                    return;
                }
                
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
                
                // toString drops the image spans and keeps their tag text, so the posted content
                // carries emoji as tag strings.
                String data = content.getEditableText().toString();
                // StringUtils.isEmpty only rejects null or "", so text of spaces alone is still
                // sent.
                if(StringUtils.isEmpty(data)){
                    ToastUtils.displayTextShort(activity, "还没评论呢");
                    return;
                }
                
                // 评论上传
                AddCommentTask addCommentTask = new AddCommentTask(activity);
                addCommentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ClassComment>() {
                    @Override
                    public void successCallback(Result<ClassComment> result) {
                        // 成功提示
                        ToastUtils.displayTextLong(activity, "评论成功");
                        
                        //清空内容
                        content.setText("");
                        // 关闭窗口
                        dismiss();
                        // 回调刷新列表
                        ClassComment classComment = result.getValue();
                        // Runs after dismiss, so the caller gets the new comment once the dialog
                        // is already closed.
                        if(onSendListener != null){
                            onSendListener.callback(classComment);
                        }
                    }
                });
                addCommentTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<ClassComment>() {
                    @Override
                    public void failCallback(Result<ClassComment> result) {
                        // 关闭窗口
                        dismiss();
                        ToastUtils.displayTextLong(activity, "发送失败：" + result.getMessage());
                    }
                });
                // The task takes its inputs by position: top id, comment type value, reply user
                // id, reply name, then the text.
                addCommentTask.execute(topId, ShareTypeEnum.COMMENT.getValue(), replyUserId, replyName, data);
            }
        });
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so the window and content exist before the
        // layout settings below.
        super.show();
        // 设置宽度全屏，要设置在show的后面
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Sets the dialog to the full display width in pixels.
        layoutParams.width = display.getWidth();
        getWindow().setAttributes(layoutParams);

        // 设置显示位置
        getWindow().setGravity(Gravity.BOTTOM);

        // 设置动画
        getWindow().setWindowAnimations(R.style.voiceDialog);

        // 设置可以获取焦点--在软键盘之前
        content.requestFocus();
        
        // 弹出键盘(外部弹出键盘)
        imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);

        // 设置点击屏幕Dialog消失
        setCanceledOnTouchOutside(true);

    }

    /**
     * show calls this override, which uses content; calling it before the first show, when
     * initWidgets has not yet run and content is null, throws NullPointerException.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // 设置可以获取焦点--在软键盘之前
        content.requestFocus();
        FrameSubHelper0.showSoftInput(activity, content, false);
    }

}
