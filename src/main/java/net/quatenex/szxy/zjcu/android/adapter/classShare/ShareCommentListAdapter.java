/*
 * Renders the comments on one share in reverse list order. Each row shows the commenter, an
 * optional reply target, and the text with emoticons. Tapping another user's comment opens
 * CommentDialog to reply. Tapping one's own comment, or long-pressing any comment, opens a choose
 * dialog that offers copy, plus delete for one's own comments. Replies and deletions edit the
 * shared comment list in place and then refresh through the adapter currently attached to
 * commentList.
 */
package net.quatenex.szxy.zjcu.android.adapter.classShare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.DeletePersonalShareTask;
import net.quatenex.szxy.zjcu.android.dialog.CommentDialog;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.zjcu.android.enums.ShareTypeEnum;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;
import net.quatenex.szxy.zjcu.android.util.DisplayUtils;
import net.quatenex.szxy.zjcu.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.ChooseDialog;
import net.quatenex.szxy.zjcu.android.view.MyListView;

/**
 * 关于某条消息的评论的adapter。
 * 
 * 
 */
public class ShareCommentListAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, because copyOrDelete casts it to size the dialog.
	 */
	private final Context context;
	/**
	 * 消息评论的列表
	 */
	private List<ClassComment> classCommentList;

	/**
	 * The list view that hosts the comments; each bind makes it visible, and the callbacks refresh
	 * whatever adapter it holds at that moment.
	 */
	private final MyListView commentList;
	private final LoginedUser loginedUser;

	// 是否是分享详情页面
	private final boolean isDetail;

	public ShareCommentListAdapter(Context context,
			List<ClassComment> classCommentList, MyListView commentList,
			LoginedUser loginedUser, boolean isDetail) {
		this.context = context;
		this.classCommentList = classCommentList;
		this.commentList = commentList;
		this.loginedUser = loginedUser;
		this.isDetail = isDetail;
	}

	/**
	 * Swaps the list reference and refreshes; the callbacks pass the same list back after editing
	 * it in place.
	 */
	public void notifyDataSetChanged(List<ClassComment> classCommentList) {
		this.classCommentList = classCommentList;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		if (classCommentList != null) {
			return classCommentList.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return drawItem(position, convertView, parent);
	}

	private View drawItem(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated every time, and convertView is ignored.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.listview_share_comment_item, null);

		LinearLayout layout = (LinearLayout) itemView
				.findViewById(R.id.clickLayout);
		commentList.setVisibility(View.VISIBLE);

		TextView wordsText = (TextView) itemView.findViewById(R.id.wordsText);

		// On the detail screen only, the row contents are centred.
		if (isDetail) {
			layout.setGravity(Gravity.CENTER);
			
		}

		// Reverse order: with 3 comments, position 0 reads index 2 and position 2 reads index 0.
		final ClassComment comment = classCommentList.get(classCommentList
				.size() - 1 - position);// 逆序

		String name = "<font color='#00a0e9'>" + comment.getRealName()
				+ "</font>";

		// An empty replyUserId means a plain comment, shown as name: words; otherwise the row
		// reads name 回复 replyName : words, with both names coloured by font tags.
		if (Validators.isEmpty(comment.getReplyUserId())) {
			wordsText.setVisibility(View.VISIBLE);

			TextViewHtmlUtil.setTextByBqImg(context, wordsText, name + "： "+ comment.getWords(),30, 30);
		} else {
			wordsText.setVisibility(View.VISIBLE);

			String replayName = "<font color='#00a0e9'>"
					+ comment.getReplyName() + "</font>";

			TextViewHtmlUtil.setTextByBqImg(context, wordsText, name + "回复"
					+ replayName + " ：" + comment.getWords(), 30, 30);
		}

		// True when the comment belongs to someone else; it decides between replying and
		// copy/delete, and also whether delete is offered.
		final boolean isReply = !loginedUser.getUserId().equals(
				comment.getUserId());

		layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Returning true consumes the long press, so the click handler does not fire as
				// well.
				copyOrDelete(comment, isReply);

				return true;
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isReply) {
					CommentDialog commentDialog = new CommentDialog(context,
							R.style.dialog, comment.getTopId(), comment
									.getUserId(), isReply,
							comment.getRealName(), new Callback2() {

								@Override
								public void callback(Object... os) {
									// The new comment is inserted at index 0, which the reversed
									// read shows as the last row: with 3 comments already present,
									// it appears at position 3.
									ClassComment newComment = (ClassComment) os[0];
									classCommentList.add(0, newComment);
									((ShareCommentListAdapter) commentList
											.getAdapter())
											.notifyDataSetChanged(classCommentList);

								}
							});
					commentDialog.show();
				} else {
					copyOrDelete(comment, false);
				}
			}
		});

		return itemView;
	}

	/**
	 * 复制 / 删除
	 */
	private void copyOrDelete(final ClassComment comment,final boolean isReply) {

		// 不是自己的评论则只能复制
		List<String> items = new ArrayList<String>();
		// Copy is always at index 0, and delete is at index 1 when present, which matches the
		// which values in the switch.
		items.add("复制");

		if (!isReply) {
			items.add("删除");
		}

		ChooseDialog.Builder builder = new ChooseDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					ClipboardManager cmb = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(comment.getWords());

					ToastUtils.displayTextShort(context, "复制成功");
					break;
				case 1:
					// The delete request is built from the comment's id and the logged-in user,
					// and the list changes only in the success callback, so a failed delete leaves
					// the row in place.
					Params params = new Params(comment.getId(), loginedUser);

					DeletePersonalShareTask deleteCommentShareTask = new DeletePersonalShareTask(
							context, true, ShareTypeEnum.COMMENT);

					deleteCommentShareTask
							.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

								@Override
								public void successCallback(Result result) {
									// List.remove(Object) finds the comment using equals before
									// the refresh.
									classCommentList.remove(comment);
									
									
									((ShareCommentListAdapter) commentList
											.getAdapter()).notifyDataSetChanged(classCommentList);
									ToastUtils
											.displayTextShort(context, "删除成功");
								}
							});
					deleteCommentShareTask
							.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

								@Override
								public void failCallback(Result result) {
									ToastUtils
											.displayTextShort(context, "删除失败");
								}
							});

					// 执行任务
					deleteCommentShareTask.execute(params);
					break;
				default:
					break;
				}
			}
		});

		// The dialog is shown first, and then its window attributes are read and written back with
		// a width taken from DisplayUtils.getRealPx for 600.
		Dialog alert = builder.create();
		alert.show();

		// 以下重新设置对话框的宽度
		WindowManager.LayoutParams layoutParams = alert.getWindow().getAttributes();
		layoutParams.width = DisplayUtils.getRealPx((Activity) context, 600);
		alert.getWindow().setAttributes(layoutParams);
	}
}
