/*
 * Backs a class-share list whose position 0 is a header for the logged-in user (avatar, name,
 * unread badge) and whose later positions each show one share from allShareList, offset by one.
 * Each share row shows text, one image or a grid, an optional voice clip, praisers and comments.
 * Row click handlers start activities, run async tasks to praise or delete, and copy successful
 * results into the local ClassShareModel store. The two notifyDataSetChanged overloads swap in a
 * new list (and unread count) and redraw. One MediaPlayer is shared by all rows, and the fields
 * isPlaying, lastPlayVoiceImage and playingLayout record which row's clip is playing, so tapping
 * another row stops the first.
 */
package net.quatenex.szxy.zjcu.android.adapter.classShare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.classShare.NewClassMsgListActivity;
import net.quatenex.szxy.zjcu.android.activity.classShare.PersonalClassShareListActivity;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ImagePagerActivity;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.AddClassPraiseTask;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.DeletePersonalShareTask;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.DownLoadFiles;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.dialog.CommentDialog;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.zjcu.android.enums.ShareTypeEnum;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;
import net.quatenex.szxy.zjcu.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.ContextUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.DisplayUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.ChooseDialog;
import net.quatenex.szxy.zjcu.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.zjcu.android.view.MyGridView;
import net.quatenex.szxy.zjcu.android.view.MyListView;
import net.quatenex.szxy.zjcu.android.view.imageview.AdaptImageView;

public class ClassShareAdapter extends BaseAdapter {
	private final Activity context;

	/**
	 * Unread count for the header badge. Only the two-argument notifyDataSetChanged sets it, and
	 * tapping the badge sets it back to 0. The badge is shown only while it is above 0.
	 */
	private int newNumCount; // 新消息条数

	private final LoginedUser loginedUser;

	/**
	 * One player for the whole adapter. Every row's voice clip goes through it, so starting a clip
	 * always resets it first.
	 */
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Set true once a clip starts and set false on completion, on stop or on a failed download.
	 * playVoice reads it to tell whether a tap should stop or start.
	 */
	private boolean isPlaying; // 记录当前是否正在播放音频
	/**
	 * Icon of the row whose clip started last. It is used to put the idle icon back when that clip
	 * is stopped by a tap on the same row or on another row.
	 */
	private ImageView lastPlayVoiceImage;

	/**
	 * Voice container of the playing row. playVoice compares the tapped container against it to
	 * tell a second tap on the same row from a tap on a different row.
	 */
	private RelativeLayout playingLayout; // 正在播的

	private final List<ClassShare> shareList;
	/**
	 * Source for the row count and for share rows. It may be null, and getCount handles that case.
	 * The delete handlers remove items from it in place.
	 */
	private List<ClassShare> allShareList; // 除了用户信息之外的所有分享信息

	public ClassShareAdapter(Activity context, LoginedUser loginedUser,
	        List<ClassShare> allShareList, List<ClassShare> shareList) {
		this.context = context;
		this.loginedUser = loginedUser;
		this.allShareList = allShareList;
		this.shareList = shareList;
	}

	@Override
	public int getCount() {
		// A null or empty list still gives one row, so the header always shows. With 3 shares the
		// count is 4, and positions 1..3 map to list indexes 0..2.
		if (allShareList == null || allShareList.size() == 0) {
			return 1;
		} else {
			Log.d("classShareList--count", "count" + allShareList.size());
			return allShareList.size() + 1;
		}

	}

	@Override
	public Object getItem(int position) {
		// Reads shareList with the raw list position, with no header offset.
		return shareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header (type 0) and every other position is a share (type 1). Because
		// getViewTypeCount returns 2, ListView recycles a convertView only among rows of the same
		// type, which is what lets getViewMayCache reuse it without checking its layout.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return drawItem(position, convertView, parent);
	}

	/**
	 * 绘制列表项：第一项为用户信息，其余为分享内容
	 */
	private View drawItem(final int position, View convertView, ViewGroup parent) {
		final ClassShare share;
		if (getItemViewType(position) == 0) {
			convertView = getViewMayCache(convertView, R.layout.class_circle_top);
			ImageView profilePhotoImage = (ImageView) convertView.findViewById(R.id.profilePhoto);
			TextView username = (TextView) convertView.findViewById(R.id.usernameTextView);
			final TextView newsNum = (TextView) convertView.findViewById(R.id.newsNumText);
			String photoString = loginedUser.getHeadIcon();
			if (Validators.isEmpty(photoString)) {
				profilePhotoImage.setImageResource(R.drawable.img_photo);
			} else {
				// Only an avatar URL ending in "_60.jpg" is rewritten, to end in "_160.jpg". For
				// example "u/a_60.jpg" becomes "u/a_160.jpg". Any other URL is used unchanged.
				if (photoString.endsWith("_60.jpg")) {
					photoString = photoString.replace("_60.jpg", "_160.jpg");
				}
				// The placeholder is decoded on every bind and serves as both the loading image
				// and the failure image.
				Bitmap loadingBitmap =
				        BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo);
				AnBitmapUtilsFace.displayRound(profilePhotoImage, photoString, loadingBitmap,
				        loadingBitmap, true);
			}
			// Tapping the header avatar opens the personal list with no PERSONAL_USER_SHARE extra,
			// unlike the avatar and name taps on share rows below.
			profilePhotoImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, PersonalClassShareListActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			username.setText(loginedUser.getName());
			if (newNumCount > 0) {
				newsNum.setVisibility(View.VISIBLE);
				newsNum.setText(newNumCount + "条未读消息");
				newsNum.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(context, NewClassMsgListActivity.class);
						intent.putExtra(NewClassMsgListActivity.SHARE_MSG_ISNEW, "1");
						context.startActivity(intent);
						// Hiding the badge and zeroing the count keeps later redraws from showing
						// it again until the two-argument notifyDataSetChanged sets a new count.
						newsNum.setVisibility(View.GONE);
						newNumCount = 0;
						context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
			}
		} else {
			convertView =
			        getViewMayCache(convertView, R.layout.listview_clazzshare_item);
			final ImageView beforeImage = (ImageView) convertView.findViewById(R.id.beforeImageView);
			TextView beforeName = (TextView) convertView.findViewById(R.id.beforeNameText);
			TextView beforeTime = (TextView) convertView.findViewById(R.id.beforeTimeText);
			TextView deleteText = (TextView) convertView.findViewById(R.id.deleteText);
			TextView contentText = (TextView) convertView.findViewById(R.id.conterContentText);
			ImageButton btnPraise = (ImageButton) convertView.findViewById(R.id.btnPraise);// 赞按钮
			ImageButton btnComment = (ImageButton) convertView.findViewById(R.id.btnComment);// 评论按钮

			final ImageView praiseImageView =
			        (ImageView) convertView.findViewById(R.id.praiseImageView);
			final TextView praiseTextView = (TextView) convertView.findViewById(R.id.praiseTextView);// 赞文字内容
			final LinearLayout praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
			final MyListView commentList = (MyListView) convertView.findViewById(R.id.commentList);// 评论list
			final MyGridView imageGridView = (MyGridView) convertView.findViewById(R.id.imageGridView);
			final AdaptImageView singleImage = (AdaptImageView) convertView.findViewById(R.id.singleImage);
			// 语音播放
			final RelativeLayout r1 = (RelativeLayout) convertView.findViewById(R.id.r1);
			final ImageView palyImg = (ImageView) convertView.findViewById(R.id.palyImg);// 播放图标
			final TextView voiceTimeText = (TextView) convertView.findViewById(R.id.voiceTimeText);
			ImageView line = (ImageView) convertView.findViewById(R.id.imgLine);// 分割线
			// Position equal to the list size is the last share row (e.g. size 3, position 3), so
			// its divider line is hidden.
			if (position == allShareList.size()) {
				line.setVisibility(View.GONE);
			}
			// Subtract one because the header takes position 0.
			share = allShareList.get(position - 1);
			// Both ids are trimmed before comparing. The result decides whether the delete link is
			// shown and whether the long-press menu offers delete.
			final boolean isSelf = share.getUserId().trim().equals(loginedUser.getUserId().trim());// 是否是用户自己:true-是自己;false：不是自己

			final String beforeNameValue = share.getRealName();
			Bitmap loadingBitmap =
			        BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo01);
			if (Validators.isEmpty(share.getHeadIconUrl())) {
				beforeImage.setImageResource(R.drawable.img_photo01);
			} else {
				// For the user's own shares, the logged-in user's current head icon is shown
				// instead of the URL stored on the share.
				final String headIconUrl =
				        share.getUserId().equals(loginedUser.getUserId()) ? loginedUser.getHeadIcon()
				                : share.getHeadIconUrl();
				AnBitmapUtilsFace.display(beforeImage, headIconUrl, loadingBitmap, loadingBitmap,
				        false);
			}

			// The confirm dialog's positive button removes the row from allShareList at the
			// position captured at bind time and redraws. Only then does it send the delete
			// request. The local database record is deleted in the task's success callback.
			deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.debug("删除：" + position);
					new CommonTwoBtnDialog(context, R.style.dialog, "确定删除此条分享？", "确定",
					        new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
							        // The list is changed before the request, so the row is gone
							        // at once. Only a successful task also removes the stored
							        // record.
							        allShareList.remove(position - 1);
							        notifyDataSetChanged(allShareList);
							        Params params = new Params(share.getId(), loginedUser);
							        DeletePersonalShareTask task =
							                new DeletePersonalShareTask(context, false, ShareTypeEnum.SHARE);
							        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
								        @Override
								        public void successCallback(Result result) {
									        ClassShareModel.instance(context).deleteClassShareById(
									                share.getId());
								        }
							        });
							        task.execute(params);
						        }
					        }, "取消", null).show();
				}
			});

			// Tapping the avatar or the name (below) opens the author's personal list and passes
			// the whole share as the extra.
			beforeImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra(PersonalClassShareListActivity.PERSONAL_USER_SHARE, share);
					intent.setClass(context, PersonalClassShareListActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			beforeName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra(PersonalClassShareListActivity.PERSONAL_USER_SHARE, share);
					intent.setClass(context, PersonalClassShareListActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			beforeName.setText(beforeNameValue);
			// 日期
			beforeTime.setText(DateUtils.getClassShareTime(share.getCreationTime()));

			// Text is shown only when non-empty. A long press opens the copy/delete menu, and
			// returning true consumes the event.
			if (!Validators.isEmpty(share.getWords())) {
				contentText.setVisibility(View.VISIBLE);
				contentText.setText(share.getWords());
				contentText.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyOrDelete(share, isSelf);
						return true;
					}
				});
			} else {
				contentText.setVisibility(View.GONE);
			}
			// 是否是本地新增内容
			if (share.getIslocal() != null && "true".equals(share.getIslocal())) {
				if (!Validators.isEmpty(share.getPics())) {
					imageGridView.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.VISIBLE);
					final String[] imagePath = share.getPics().split(",");
					// 图片
					if (imagePath.length == 1) {
						singleImage.setVisibility(View.VISIBLE);
						imageGridView.setVisibility(View.GONE);
						AnBitmapUtilsFace.displayLimit100dp(singleImage, imagePath[0]);
						singleImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Intent intent = new Intent();
								intent.setClass(context, ViewImageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("image_urls", new String[] { imagePath[0] });
								intent.putExtra("image_index", 1);
								intent.putExtra("param.loadtype", 1);
								context.startActivity(intent);
							}
						});
					} else {
						singleImage.setVisibility(View.GONE);
						imageGridView.setVisibility(View.VISIBLE);
						imageGridView.setAdapter(new GridImageAdapter(context, imagePath, true));
						// The grid is sized from the classShareImages dimension. For 4 images it
						// is 2 columns and (Dimens*2+10) square. For any other count it is 3
						// columns and (Dimens*3+15) square. With Dimens 100, 4 pictures give 210
						// px and 5 pictures give 315 px.
						float image = context.getResources().getDimension(R.dimen.classShareImages);
						int Dimens = (int) image;
						if (imagePath.length == 4) {
							imageGridView.setNumColumns(2);
							LinearLayout.LayoutParams params1 =
							        (LinearLayout.LayoutParams) imageGridView.getLayoutParams();
							params1.width = Dimens * 2 + 10;
							params1.height = Dimens * 2 + 10;
							imageGridView.setLayoutParams(params1);
						} else {
							imageGridView.setNumColumns(3);
							LinearLayout.LayoutParams params1 =
							        (LinearLayout.LayoutParams) imageGridView.getLayoutParams();
							params1.width = Dimens * 3 + 15;
							params1.height = Dimens * 3 + 15;
							imageGridView.setLayoutParams(params1);
						}
					}

				} else {
					singleImage.setVisibility(View.GONE);
					imageGridView.setVisibility(View.GONE);
				}
			} else {
				// Server shares, laid out the same way as local ones.
				if (!Validators.isEmpty(share.getPics())) {
					imageGridView.setVisibility(View.VISIBLE);
					// For example "a.jpg,b.jpg" gives two paths and so the grid. A single name
					// with no comma gives the single image.
					final String[] imagePath = share.getPics().split(",");// 服务器过来的如果是多张照片，用逗号隔开
					// 图片
					if (imagePath.length == 1) {
						singleImage.setVisibility(View.VISIBLE);
						imageGridView.setVisibility(View.GONE);
						AnBitmapUtilsFace.displayLimit100dp(singleImage, imagePath[0]);
						singleImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, ImagePagerActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("image_urls", new String[] { imagePath[0] });
								intent.putExtra("image_index", 1);
								context.startActivity(intent);
							}
						});
					} else {
						singleImage.setVisibility(View.GONE);
						imageGridView.setVisibility(View.VISIBLE);
						imageGridView.setAdapter(new GridImageAdapter(context, imagePath, false));
						float image = context.getResources().getDimension(R.dimen.classShareImages);
						int Dimens = (int) image;
						if (imagePath.length == 4) {
							imageGridView.setNumColumns(2);
							LinearLayout.LayoutParams params1 =
							        (LinearLayout.LayoutParams) imageGridView.getLayoutParams();
							params1.width = Dimens * 2 + 10;
							params1.height = Dimens * 2 + 10;
							imageGridView.setLayoutParams(params1);
						} else {
							imageGridView.setNumColumns(3);
							LinearLayout.LayoutParams params1 =
							        (LinearLayout.LayoutParams) imageGridView.getLayoutParams();
							params1.width = Dimens * 3 + 15;
							params1.height = Dimens * 3 + 15;
							imageGridView.setLayoutParams(params1);
						}
					}
				} else {
					singleImage.setVisibility(View.GONE);
					imageGridView.setVisibility(View.GONE);
				}
			}
			// 语音播放
			if (!Validators.isEmpty(share.getSounds()) && share.getTimeLength() != 0) {
				r1.setVisibility(View.VISIBLE);
				palyImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
				r1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stop and reset anything already playing before handing over to
						// playVoice. playVoice then uses the tracking fields to decide whether
						// this tap ends playback or starts this row's clip.
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();// 停止之前的播放
							mediaPlayer.reset(); // 重置
						}
						playVoice(share, palyImg, r1);// 播放语音

					}
				});
				voiceTimeText.setVisibility(View.VISIBLE);
				if (share.getTimeLength() != 0) {
					// The length is shown with a trailing double quote, e.g. 12 becomes 12".
					voiceTimeText.setText(share.getTimeLength() + "\"");// 获取长度
				}

			} else {
				r1.setVisibility(View.GONE);
			}
			// This runs after the image branches, so for other users' local shares it hides the
			// delete link made visible there.
			if (isSelf) {
				deleteText.setVisibility(View.VISIBLE);
			} else {
				deleteText.setVisibility(View.GONE);
			}
			// 赞
			List<ClassSharePraise> praiseList = share.getPraiseList();
			if (!Validators.isEmpty(praiseList)) {
				praiseLayout.setVisibility(View.VISIBLE);
				// 当前用户检测

				List<String> praiseListName = new ArrayList<String>();
				praiseListName.clear();
				for (ClassSharePraise classSharePraise : praiseList) {
					praiseListName.add(classSharePraise.getUserId().trim());
				}
				if (praiseListName.contains(loginedUser.getUserId())) {
					btnPraise.setBackgroundResource(R.drawable.btn_class_zan_sel);
				} else {
					btnPraise.setBackgroundResource(R.drawable.btn_class_zan_normal);
				}
				// 将已点过的赞显示出来
				int num = praiseList.size();
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < num; i++) {
					stringBuffer.append(praiseList.get(i).getRealName());
					if ((num - 1) != i) {
						stringBuffer.append("，");
					}
				}
				praiseTextView.setText(stringBuffer);
			} else {
				btnPraise.setBackgroundResource(R.drawable.btn_class_zan_normal);
				praiseLayout.setVisibility(View.GONE);
			}

			// 评论
			final ShareCommentListAdapter commentListAdapter =
			        new ShareCommentListAdapter(context, share.getCommentList(), commentList,
			                loginedUser, false);
			if (!Validators.isEmpty(share.getCommentList())) {
				commentList.setVisibility(View.VISIBLE);
				commentList.setDividerHeight(0);
				commentList.setAdapter(commentListAdapter);
			} else {
				commentList.setVisibility(View.GONE);
				commentList.setDividerHeight(0);
				commentList.setAdapter(commentListAdapter);

			}

			// The praise button toggles the user's praise on the server. With no network it only
			// shows a toast and sends nothing.
			btnPraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					if (!ContextUtils.hasNetwork(context)) {
						ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
						return;
					}

					AddClassPraiseTask task = new AddClassPraiseTask(context, false);
					task.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<String>() {
						@Override
						public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
							// The server answers with the current praisers' names separated by
							// spaces, and they are rejoined with the full-width comma: "A B"
							// becomes "A，B". An empty answer splits into one empty string, so the
							// text becomes empty.
							int lengthZan = result.getValue().length();
							if (lengthZan != 0) {
								praiseLayout.setVisibility(View.VISIBLE);
							}
							String[] studentNumArray = result.getValue().split(" ");
							int i = 0;
							int num = studentNumArray.length;
							StringBuffer stringBuffer = new StringBuffer();
							for (String zan : studentNumArray) {
								stringBuffer.append(zan);
								if ((num - 1) != i) {
									stringBuffer.append("，");
								}
								i++;
							}
							// The button is set to selected before the result is checked. The
							// cancel branch below sets it back to normal when it finds the user's
							// record.
							v.setBackgroundResource(R.drawable.btn_class_zan_sel);
							praiseTextView.setText(stringBuffer);

							// 在点赞成功以后要将 数据库内容更新; 通过数据回传 获得点赞的人;if 包含自己更新本地（增加赞者），删除自己更新本地
							if (result.getValue().indexOf(loginedUser.getName()) != -1) {
								praiseImageView.setBackgroundResource(R.drawable.icon_class_zan);
								List<ClassSharePraise> classSharePraises = share.getPraiseList();// 获取点赞信息
								// If the share had no praise list, a new list is created on it to
								// hold the praise record saved below.
								if (classSharePraises == null) {
									classSharePraises = new ArrayList<ClassSharePraise>();
									share.setPraiseList(classSharePraises);
								}
								// 添加赞者集合
								final ClassSharePraise praise = new ClassSharePraise();
								praise.setUserId(loginedUser.getUserId());
								praise.setRealName(loginedUser.getName());
								praise.setClassId(share.getClassId());// 班级
								praise.setTopId(share.getId());
								praise.setTopUserId(share.getUserId());
								praise.setIsNew(1);// 是否是新的
								praise.setCreationTime(new Date().getTime());// 点赞时间
								praise.setLoginedUserId(loginedUser.getUserId());
								// Appending to the share's list lets a later redraw show the
								// selected state without refetching. The same record is then
								// stored locally.
								classSharePraises.add(praise);
								// 添加赞者到本地数据库

								ClassShareModel.instance(context).addPraise(loginedUser, praise);
							} else {
								// An empty answer means nobody praises the share any more, so the
								// praise area is hidden.
								if (result.getValue().length() == 0) {
									praiseLayout.setVisibility(View.GONE);
								}
								List<ClassSharePraise> classSharePraises = share.getPraiseList();
								if (classSharePraises != null) {
									for (ClassSharePraise classSharePraise : classSharePraises) {
										// Only the first record matching the user's id is removed.
										// The loop breaks right away, because continuing a
										// for-each after remove would throw
										// ConcurrentModificationException.
										if (loginedUser.getUserId().equals(classSharePraise.getUserId().trim())) {
											classSharePraises.remove(classSharePraise);
											// 取消赞者到本地数据库，
											v.setBackgroundResource(R.drawable.btn_class_zan_normal);
											ClassShareModel.instance(context).cancelPraise(loginedUser,
											        classSharePraise.getTopId());
											break;
										}
									}
								}

							}
						}
					});
					task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

						@Override
						public void failCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
							// The failure toast includes the value the task returned.
							ToastUtils.displayTextLong(context, "发送失败：" + result.getValue());
						}
					});
					// The share id is the only argument; the server decides whether this call adds
					// or removes the praise.
					task.execute(share.getId());
				}
			});

			// A null comment list is replaced with an empty one on the share so the dialog callback
			// always has a list to insert into.
			List<ClassComment> commentListTemp = share.getCommentList();
			if (commentListTemp == null) {
				commentListTemp = new ArrayList<ClassComment>();
				share.setCommentList(commentListTemp);
			}
			final List<ClassComment> usedCommentList = commentListTemp;
			// A comment saved in the dialog comes back as result[0]. It is inserted at index 0 so
			// it appears first, and the same list is pushed back into the comment adapter.
			btnComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CommentDialog(context, R.style.dialog, share.getId(), null,
					        share.getUserId(), new Callback2() {
						        @Override
						        public void callback(Object... result) {
							        ClassComment classComment = (ClassComment) result[0];
							        usedCommentList.add(0, classComment);
							        commentList.setVisibility(View.VISIBLE);
							        commentListAdapter.notifyDataSetChanged(usedCommentList);
						        }
					        }).show();

				}
			});
		}
		return convertView;
	}

	/**
	 * 刷新数据
	 * 
	 * @param allShareList
	 */
	public void notifyDataSetChanged(List<ClassShare> allShareList) {
		// Swaps in the list reference and redraws. The delete handlers pass the list they just
		// changed, so for them this is only a redraw.
		this.allShareList = allShareList;
		super.notifyDataSetChanged();
	}

	/**
	 * 刷新数据，显示新消息
	 * 
	 * @param newNumCount
	 * @param allShareList
	 */
	public void notifyDataSetChanged(int newNumCount, List<ClassShare> allShareList) {
		// Stores the count that the header bind reads on the redraw triggered here.
		this.newNumCount = newNumCount;
		this.allShareList = allShareList;
		super.notifyDataSetChanged();
	}

	/**
	 * 文字的复制或删除
	 * 
	 * @param share
	 * @param isSelf
	 */
	private void copyOrDelete(final ClassShare share, final boolean isSelf) {
		// Item order fixes the switch indexes: 0 is always copy, and 1 (delete) exists only when
		// isSelf is true.
		List<String> itemList = new ArrayList<String>();
		itemList.add("复制");
		if (isSelf) {
			itemList.add("删除");
		}
		ChooseDialog.Builder dialog = new ChooseDialog.Builder(context);
		dialog.setItems(itemList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					ClipboardManager cmb = (ClipboardManager) context
					        .getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(share.getWords());
					ToastUtils.displayTextShort(context, "复制成功");
					break;
				case 1:
					// Removed by object rather than by position, so the right share goes even if
					// rows shifted since bind.
					allShareList.remove(share);
					notifyDataSetChanged(allShareList);
					Params params = new Params(share.getId(), loginedUser);
					DeletePersonalShareTask task =
					        new DeletePersonalShareTask(context, false, ShareTypeEnum.SHARE);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							ClassShareModel.instance(context).deleteClassShareById(share.getId());
							ToastUtils.displayTextShort(context, "删除成功");
						}
					});
					task.execute(params);
					break;
				default:
					break;
				}

			}
		});
		Dialog dialog2 = dialog.create();
		dialog2.show();
		// The width is set through the window attributes after show, to the pixel size
		// DisplayUtils.getRealPx returns for 600.
		WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
		params.width = DisplayUtils.getRealPx(context, 600);
		dialog2.getWindow().setAttributes(params);

	}

	/**
	 * 播放语音
	 */
	private void playVoice(final ClassShare share, final ImageView image,
	        final RelativeLayout nowLayout) {
		// The animation list is set as the background first, so getBackground returns an
		// AnimationDrawable bound to this row's icon.
		image.setBackgroundResource(R.anim.chatfrom_voice_playing);
		final AnimationDrawable anim = (AnimationDrawable) image.getBackground();// 语音播放声音
		final File file;// 语音文件路径
		// Local shares name the cached file after their sounds field, and server shares after
		// their id. Both live under VOICE_PATH with ".amr". A download writes to this same File,
		// so the next tap finds it.
		if (share.getIslocal() != null && share.getIslocal().equals("true")) {
			file = new File(Constants.VOICE_PATH + share.getSounds() + ".amr");
		} else {
			file = new File(Constants.VOICE_PATH + share.getId() + ".amr");
		}
		// 播放的时候来回播放其他语音的控制
		if (nowLayout != null && nowLayout != playingLayout) {
			isPlaying = false;
			if (lastPlayVoiceImage != null) {
				anim.stop();
				lastPlayVoiceImage.setBackgroundResource(R.drawable.chatfrom_voice_playing);
			}
		}
		// Reached when the same row is tapped while its clip plays. The player is reset and the
		// icon restored, so a second tap acts as stop.
		if (isPlaying) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop(); // 停止播放
			}
			mediaPlayer.reset(); // 重置状态
			isPlaying = false;
			if (lastPlayVoiceImage != null) {
				anim.stop();
				lastPlayVoiceImage.setBackgroundResource(R.drawable.chatfrom_voice_playing);
			}

		} else {
			boolean isExist = file.exists();
			if (isExist) {

				try {
					// reset returns the shared player to the idle state, where setDataSource is
					// accepted. prepareAsync returns at once, and playback starts in onPrepared.
					mediaPlayer.reset();
					FileInputStream fis = new FileInputStream(file);
					mediaPlayer.setDataSource(fis.getFD());
					fis.close();
					// 准备数据
					mediaPlayer.prepareAsync();
					// 监听
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start(); // 启动
							image.setBackgroundResource(R.anim.chatfrom_voice_playing);
							anim.start();

							// Playback state is recorded only once preparation succeeds, so a
							// failure here leaves isPlaying false.
							lastPlayVoiceImage = image;
							playingLayout = nowLayout;
							// 改变状态
							isPlaying = true;
						}
					});

				} catch (Exception e) {
					// Any error setting up the file is only printed, and the tracking fields keep
					// their values.
					e.printStackTrace();
				}
				// 播放结束后的事件
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.reset();// 重置 可以再播放了
						anim.stop();
						isPlaying = false;

						playingLayout = null;
						lastPlayVoiceImage = null;
						// 图片还原
						image.setBackgroundResource(R.drawable.chatfrom_voice_playing);
					}
				});
			} else {
				// 先去下载
				Params params = new Params();
				DownLoadFiles downLoadFiles =
				        new DownLoadFiles(context, share.getSounds(), file, false);
				downLoadFiles.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Result result) {
						try {
							// Unlike the cached path, the animation and state are set right after
							// prepareAsync instead of in onPrepared.
							FileInputStream fis = new FileInputStream(file);
							mediaPlayer.reset();
							mediaPlayer.setDataSource(fis.getFD());
							// 准备数据
							mediaPlayer.prepareAsync();
							// 监听
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mediaPlayer.start(); // 启动
								}
							});
							// 开始播放动画
							image.setBackgroundResource(R.anim.chatfrom_voice_playing);
							anim.start();

							lastPlayVoiceImage = image;
							isPlaying = true;
							playingLayout = nowLayout;
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.reset();// 重置 可以再播放了
									isPlaying = false;

									playingLayout = null;
									anim.stop();
									// 图片还原
									image.setBackgroundResource(R.drawable.chatfrom_voice_playing);
								}
							});
						} catch (Exception e) {
							// Any error after the download clears the playing state, so the next
							// tap tries to play again.
							isPlaying = false;
							playingLayout = null;
							LogUtils.error("", e);
						}
					}
				});
				downLoadFiles
				        .setAsyncTaskFailCallback(new net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback() {
					        @Override
					        public void failCallback(Result result) {
						        // If the download fails, the state is cleared and the idle icon
						        // restored, then a toast tells the user the file was not found.
						        isPlaying = false;
						        playingLayout = null;
						        // 图片还原
						        image.setBackgroundResource(R.drawable.chatfrom_voice_playing);
						        ToastUtils.displayTextShort(context, "没有找到语音文件，请稍后再试！");
					        }
				        });
				downLoadFiles.execute(params);
			}
		}

	}

	/**
	 * getViewMayCache:有缓存的view则直接使用，否则根据布局文件生成view
	 * 
	 * @param convertView
	 *            缓存
	 * @param layout
	 *            生成view的布局文件
	 * @return
	 */
	private View getViewMayCache(View convertView, int layout) {
		// The recycled view is returned unchanged. That relies on getItemViewType keeping the
		// header and share layouts in separate pools. A new view is inflated with no parent.
		if (convertView != null) {
			return convertView;
		} else {
			return LayoutInflater.from(context).inflate(layout, null);
		}
	}

}
