/*
 * Shows one class-circle share with its author, time, text, pictures, likes and comments, and lets
 * its author delete it. The share object arrives in the intent under a key picked by the caller.
 * showShare fills the views from it and wires the like and comment buttons, which update the
 * screen from their callbacks without reloading. Deleting asks for confirmation, removes the share
 * on the server and from ClassShareModel, then returns a result code that
 * PersonalClassShareListActivity uses to reload.
 */
package net.quatenex.szxy.zjcu.android.activity.classShare;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.classShare.GridImageAdapter;
import net.quatenex.szxy.zjcu.android.adapter.classShare.ShareCommentListAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.AddClassPraiseTask;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.DeletePersonalShareTask;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.dialog.CommentDialog;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.zjcu.android.enums.ShareTypeEnum;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;
import net.quatenex.szxy.zjcu.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.zjcu.android.util.AlertDialogUtils;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.view.MyGridView;
import net.quatenex.szxy.zjcu.android.view.MyListView;

import org.apache.commons.lang.StringUtils;

/**
 * 班级圈一条分享的详情：内容、图片、赞、评论；自己的分享可删除
 */
public class ClassMsgDetailActivity extends TitleBaseActivity {

	@InjectView(R.id.headImage)
	private ImageView headImage;

	@InjectView(R.id.nameText)
	private TextView nameText;

	@InjectView(R.id.timeText)
	private TextView timeText;

	@InjectView(R.id.wordsText)
	private TextView wordsText;

	@InjectView(R.id.imageGridView)
	private MyGridView imageGridView;

	@InjectView(R.id.praiseTextView)
	private TextView praiseTextView;

	@InjectView(R.id.btnPraise)
	private Button btnPraise;

	@InjectView(R.id.btnComment)
	private Button btnComment;

	@InjectView(R.id.commentList)
	private MyListView commentList;

	/**
	 * Read once in onCreate and used by every handler on this screen.
	 */
	private ShareContentDto share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 来自新消息列表的键为clickShare，来自个人分享的为shareContentDto
		String key = Constants.FROM_NEW_NUMS.equals(getIntent().getStringExtra("fromWhere")) ? "clickShare" : "shareContentDto";
		share = (ShareContentDto) getIntent().getSerializableExtra(key);
		// share is assigned before super.onCreate so that initTitle, if called during base setup,
		// can already test ownership.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_msg_detail);
		showShare();
	}

	@Override
	protected TitleBarWraper initTitle() {
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		};
		// Only the author gets the delete action, matched by comparing user ids;
		// StringUtils.equals treats two nulls as equal.
		if (share != null && StringUtils.equals(share.getUserId(), getLoginedUser().getUserId())) {
			return new TitleBarWraper("详情", back, "删除", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteShare();
				}
			});
		}
		return new TitleBarWraper("详情", back);
	}

	private void showShare() {
		// The same bitmap serves as placeholder and as failure image, and is used alone when no
		// icon url is set.
		Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.img_photo01);
		if (StringUtils.isEmpty(share.getHeadIconUrl())) {
			headImage.setImageBitmap(defaultIcon);
		} else {
			AnBitmapUtilsFace.display(headImage, share.getHeadIconUrl(), defaultIcon, defaultIcon, false);
		}
		nameText.setText(share.getRealName());
		if (share.getCreationTime() != null) {
			// The creation time is used as epoch milliseconds; when it is absent, the time view
			// keeps its layout text.
			timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(share.getCreationTime())));
		}
		wordsText.setText(share.getWords());

		if (StringUtils.isEmpty(share.getPics())) {
			imageGridView.setVisibility(View.GONE);
		} else {
			// Picture urls come comma-separated in one string, and the grid is hidden when that
			// string is empty.
			imageGridView.setAdapter(new GridImageAdapter(this, share.getPics().split(","), false));
		}

		StringBuilder names = new StringBuilder();
		if (share.getPraiseList() != null) {
			for (ClassSharePraise praise : share.getPraiseList()) {
				// Joins names with a full-width comma and none before the first, so a, b, c
				// becomes a，b，c.
				names.append(names.length() == 0 ? "" : "，").append(praise.getRealName());
			}
		}
		// Shows empty text when nobody has liked the share yet.
		praiseTextView.setText(names);
		btnPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddClassPraiseTask task = new AddClassPraiseTask(ClassMsgDetailActivity.this, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
					@Override
					public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
						// 服务器返回点赞后所有赞者姓名，空格分隔
						praiseTextView.setText(result.getValue().trim().replace(" ", "，"));
					}
				});
				// Sends only the share id. The reply's name list replaces the whole text, so "a b"
				// shows as "a，b".
				task.execute(share.getId());
			}
		});

		// A null list becomes a fresh list so new comments can still be added; otherwise additions
		// go into the share's own list.
		final List<ClassComment> comments = share.getCommentList() == null ? new ArrayList<ClassComment>() : share.getCommentList();
		final ShareCommentListAdapter commentAdapter = new ShareCommentListAdapter(this, comments, commentList, getLoginedUser(), true);
		commentList.setDividerHeight(0);
		commentList.setAdapter(commentAdapter);
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommentDialog(ClassMsgDetailActivity.this, R.style.dialog, share.getId(), null, share.getUserId(), new Callback2() {
					@Override
					public void callback(Object... result) {
						// Index 0 puts the new comment at the top, then the adapter redraws from
						// the same list.
						comments.add(0, (ClassComment) result[0]);
						commentAdapter.notifyDataSetChanged(comments);
					}
				}).show();
			}
		});
	}

	private void deleteShare() {
		// Nothing is sent until the user confirms; cancel has no listener.
		AlertDialogUtils.displayAlert4Choice(this, "提示", "确定删除此条分享？", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeletePersonalShareTask task = new DeletePersonalShareTask(ClassMsgDetailActivity.this, true, ShareTypeEnum.SHARE);
				task.setAsyncTaskSuccessCallback(new net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						// Runs only after the server reports success, so the local copy is removed
						// only when the remote one is gone.
						ClassShareModel.instance(ClassMsgDetailActivity.this).deleteClassShareById(share.getId());
						// Set before leaving so the opener receives MSGDETAITOPERSONALCODE with
						// the original intent.
						setResult(Constants.MSGDETAITOPERSONALCODE, getIntent());
						onBackPress();
					}
				});
				task.execute(new Params(share.getId(), getLoginedUser()));
			}
		}, "取消", null);
	}
}
