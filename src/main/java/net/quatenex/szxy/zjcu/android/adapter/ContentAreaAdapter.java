/*
 * Backs a list whose first rows are fixed category entries picked by the logged-in user's role
 * (education news, colleague messages, class notice, homework, daily performance, scores, contact
 * teacher), followed by one row per chat conversation in msgLists. Construction starts a
 * ColumnListTask; when it reports a non-empty education news column, hasData becomes true and the
 * list is refreshed, adding the news row at the top. getCount and getView walk the same chain of
 * role tests, and getView shifts the position by one while hasData is false so the news row is
 * skipped. Category rows are filled from the newest matching MessageDto in latestMsgList and open
 * a message screen on click; conversation rows open ChatActivity and offer deletion on long press
 * through DelMshListener. The host swaps in new lists through the notifyDataSetChanged overloads.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.EduNewsActivity;
import net.quatenex.szxy.zjcu.android.activity.contact.ChatActivity;
import net.quatenex.szxy.zjcu.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.zjcu.android.activity.message.EtohSentMsgActivity;
import net.quatenex.szxy.zjcu.android.asynctask.ColumnListTask;
import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.MessageDto;
import net.quatenex.szxy.zjcu.android.entity.MsgList;
import net.quatenex.szxy.zjcu.android.enums.ColumnTypeSxEnum;
import net.quatenex.szxy.zjcu.android.enums.MessageType;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;
import net.quatenex.szxy.zjcu.android.model.ModuleMiningModel;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.DisplayUtils;
import net.quatenex.szxy.zjcu.android.util.TextViewHtmlUtil;
import net.quatenex.weixinserver.entity.ToType;

/**
 * <pre>
 * 即时消息页面适配器
 * </pre>
 */
public class ContentAreaAdapter extends BaseAdapter {
    /**
     * Held as an Activity rather than a plain Context because row clicks call
     * overridePendingTransition, and the long-press dialog and every startActivity run against it.
     */
    private final Activity context;

    /**
     * Searched by message type for each category row; the last entry of a matching type supplies
     * that row's preview, time and unread badge. Replaced only through the two-list
     * notifyDataSetChanged overload.
     */
    private List<MessageDto> latestMsgList;

    /**
     * Conversation rows, drawn after the fixed category rows; getCount returns its size plus the
     * role's fixed row count, so the two must change together.
     */
    private List<MsgList> msgLists;

    //教育新闻是否有数据的标识 false：不显示教育新闻
    private boolean hasData = false;

    /**
     * Receives the MsgList the user chose to delete from the long-press dialog; the adapter itself
     * removes nothing and refreshes only when a notifyDataSetChanged overload is called.
     */
    private final DelMshListener delMshListener;

    private final LoginedUser loginedUser;

    /**
     * Queried per conversation row with the row's toId to find the EtohUser whose head icon is
     * shown for one-to-one chats.
     */
    private final EtohUserDaoAdapter etohUserDaoAdapter;

    /**
     * Stores the collaborators and immediately starts the education news query. hasData is
     * therefore false for the first layout, and the news row can appear later without any call
     * from the host. loginedUser must be non-null, since the query runs with it and every getCount
     * call reads its roles.
     */
    public ContentAreaAdapter(Activity context, List<MessageDto> latestMsgList, List<MsgList> msgLists,
            DelMshListener delMshListener, LoginedUser loginedUser, EtohUserDaoAdapter etohUserDaoAdapter) {
        this.context = context;
        this.latestMsgList = latestMsgList;
        this.msgLists = msgLists;
        this.delMshListener = delMshListener;
        this.loginedUser = loginedUser;
        this.etohUserDaoAdapter = etohUserDaoAdapter;

        //获取教育新闻的数目
        getEduNewsListSize();

    }

    /**
     * Runs ColumnListTask for the education news column with the logged-in user. The success
     * callback only ever sets hasData to true, never back to false, so once news has been seen the
     * row stays for the life of this adapter. Without the notifyDataSetChanged call, the list
     * would keep the old count and the rows would stay shifted by one.
     */
    private void getEduNewsListSize() {
        ColumnListTask task = new ColumnListTask(context, ColumnTypeSxEnum.EDU_NEWS.getValue());
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

            @Override
            public void successCallback(Result<Object> result) {
                // The result value is cast to an ArrayList and sized, so it has to be a non-null
                // list; anything else throws here instead of leaving hasData false.
                ArrayList<?> cols = (ArrayList<?>) result.getValue();
                // An empty column leaves hasData false, so the news row never shows and positions
                // stay shifted by one.
                if (cols.size() > 0) {
                    hasData = true;
                    // the news row changes the count: the list must hear of it
                    notifyDataSetChanged();
                }
            }
        });

        // The callback runs after execute returns, so the constructor finishes before hasData can
        // change.
        task.execute(loginedUser);
    }

    /**
     * Returns msgLists.size() plus the number of fixed category rows for the user's role, counting
     * the news row only when hasData is true. Each offset here must equal the one getView
     * subtracts before indexing msgLists, and the role tests must stay in the same order as
     * getView's. Example: a class lead teacher with 3 conversations gets 3 + 6 = 9 rows when news
     * exists and 3 + 5 = 8 rows when it does not.
     */
    @Override
    public int getCount() {
        // Stays 0 for a teacher who matches none of the role branches below, which gives that user
        // an empty list.
        int sum = 0;
        if (loginedUser.isTeacher()) {
            // Ordinary teacher: news and colleague messages, then conversations; 2 fixed rows, or
            // 1 without news.
            if (loginedUser.isNormalTeacher()) {
                if (!hasData) {
                    sum = msgLists.size() + 1;
                } else {
                    sum = msgLists.size() + 2;
                }

            } else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
                    && !(loginedUser.isClassChargeTeacher())
                    && !(loginedUser.isCourseChargeTeacher())) {
                // School admin or grade lead who is neither class nor course lead: news, colleague
                // messages and class notice; 3 fixed rows, or 2 without news.
                if (hasData) {
                    sum = msgLists.size() + 3;
                } else {
                    sum = msgLists.size() + 2;
                }

            } else if (loginedUser.isClassChargeTeacher()
                    && !(loginedUser.isCourseChargeTeacher())) {
                // Class lead without course duty: news, colleague messages, notice, homework,
                // daily performance and scores; 6 fixed rows, or 5.
                if (hasData) {
                    sum = msgLists.size() + 6;
                } else {
                    sum = msgLists.size() + 5;
                }

            } else if (!(loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
                    && !(loginedUser.isClassChargeTeacher())
                    && loginedUser.isCourseChargeTeacher()) {
                // Course lead only: the class lead's rows minus class notice, so 5 fixed rows with
                // news and 4 without.
                if (!hasData) {
                    sum = msgLists.size() + 4;
                } else {
                    sum = msgLists.size() + 5;
                }

            } else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
                    && !(loginedUser.isClassChargeTeacher())
                    && loginedUser.isCourseChargeTeacher()) {
                // Admin or grade lead who also leads a course: the same six-row layout as a class
                // lead.
                if (hasData) {
                    sum = msgLists.size() + 6;
                } else {
                    sum = msgLists.size() + 5;
                }

            } else if (loginedUser.isClassChargeTeacher()
                    && loginedUser.isCourseChargeTeacher()) {
                // Class and course lead together: the six-row layout again.
                if (hasData) {
                    sum = msgLists.size() + 6;
                } else {
                    sum = msgLists.size() + 5;
                }
            }

        } else if (loginedUser.isParent()) {
            // Parent: news, notice, homework, contact teacher and scores; 5 fixed rows, or 4.
            if (hasData) {
                sum = msgLists.size() + 5;
            } else {
                sum = msgLists.size() + 4;
            }
        } else {
            // All remaining users: news, notice, homework and scores; 4 fixed rows, or 3.
            if (hasData) {
                sum = msgLists.size() + 4;
            } else {
                sum = msgLists.size() + 3;
            }

        }
        return sum;
    }

    /**
     * Always null. The adapter exposes no item objects, and row data is looked up only inside
     * getView through the role's position offset.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Always 0, so row ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is always freshly inflated and convertView is never used, so views such as the
        // unread badge only need to be switched on and never reset to a default.
        View v = LayoutInflater.from(context).inflate(R.layout.listview_weixin_item, null);
        final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.itemLayout);
        final ImageView leftIcon = (ImageView) v.findViewById(R.id.leftIcon);
        final TextView unReadText = (TextView) v.findViewById(R.id.unReadText);
        TextView t1 = (TextView) v.findViewById(R.id.t1);
        TextView t2 = (TextView) v.findViewById(R.id.t2);
        TextView t3 = (TextView) v.findViewById(R.id.t3);
        //若不显示教育动态
        if (!hasData) {
            // Without news, row 0 of the list must show what would otherwise sit at row 1. Every
            // position therefore moves up by one, and all later branches use the same numbering as
            // when news exists. Example: for an ordinary teacher without news, row 0 maps to 1
            // (colleague messages) and row 1 maps to 2, the first conversation, msgLists.get(0).
            position = position + 1;
        }
        // The teacher branches repeat getCount's role tests in the same order; a branch's fixed
        // rows end where its msgLists index offset begins.
        if (loginedUser.isTeacher()) {
            if (loginedUser.isNormalTeacher()) {
                //若不显示教育动态，position=1，代表同事留言；若显示教育动态，position=0，代表教育动态；position=1，代表同事留言；

                    if (position == 0) {
                            // News row: it has no preview line, so t2 is hidden and t1 is centered
                            // vertically. Clicking opens EduNewsActivity without passing anything
                            // to ModuleMiningModel, unlike the other rows.
                            leftIcon.setBackgroundResource(R.drawable.app_jyxw);

                        t1.setText("教育新闻");
                        t2.setVisibility(View.GONE);
                        t1.setGravity(Gravity.CENTER_VERTICAL);
                        layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent();
                                i.setClass(context, EduNewsActivity.class);
                                // setFlags replaces any flags already on the Intent.
                                // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity's
                                // onUserLeaveHint from being called for this launch.
                                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                context.startActivity(i);
                                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });

                    }  else if (position == 1) {
                        leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                        t1.setText("同事留言");

                        // Colleague messages are received messages, so the inbox helper is used
                        // and its unread badge can show.
                        setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_COLLEAGUE_MESSAGE);

                    }  else {
                        // Positions 2 and up are conversations: position 2 is msgLists.get(0).
                        MsgList msg = msgLists.get(position - 2);
                        t1.setText(msg.getName());
                        TextViewHtmlUtil.setTextByBqImg(context, t2, msg.getLastMsg(), 40, 40);
                        // The formatted modify time loses its first two characters, the same
                        // trimming the category helpers apply to sendTime.
                        t3.setText(DateUtils.date2StringByMinute(msg.getModifyTime()).substring(2));

                        // Teachers' rows get no icon before this call, so a one-to-one row whose
                        // user has no head icon URL keeps the layout's own icon.
                        setOnItemLayout(layout, leftIcon, "删除对话", unReadText, msg);

                }
            } else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
                    && !(loginedUser.isClassChargeTeacher())
                    && !(loginedUser.isCourseChargeTeacher())) {
                // Three fixed rows (news, colleague messages and class notice), so conversations
                // start at position 3.
                if (position == 0) {
                        leftIcon.setBackgroundResource(R.drawable.app_jyxw);

                    t1.setText("教育新闻");
                    t2.setVisibility(View.GONE);
                    t1.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(context, EduNewsActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            context.startActivity(i);
                            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });
                } else if (position == 1) {
                    leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                    t1.setText("同事留言");
                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_COLLEAGUE_MESSAGE);

                }  else if (position == 2) {
                    leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                    t1.setText("班级通知");
                    // A teacher's class notices are sent messages: the sent helper shows the
                    // receiver's name and no unread badge.
                    setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, layout, ModuleType.VIEW_NOTICE);

                } else {
                    // Position 3 maps to msgLists.get(0), matching the +3 in getCount.
                    MsgList msg = msgLists.get(position - 3);
                    t1.setText(msg.getName());
                    TextViewHtmlUtil.setTextByBqImg(context, t2, msg.getLastMsg(), 40, 40);
                    t3.setText(DateUtils.date2StringByMinute(msg.getModifyTime()).substring(2));

                    setOnItemLayout(layout, leftIcon, "删除对话", unReadText, msg);
                }
            } else if (loginedUser.isClassChargeTeacher()
                    && !(loginedUser.isCourseChargeTeacher())) {
                //若不显示教育动态，position=1，代表同事留言；若显示教育动态，position=0，代表教育动态；position=1，代表同事留言；

                    if (position == 0) {
                            leftIcon.setBackgroundResource(R.drawable.app_jyxw);

                        t1.setText("教育新闻");
                        t2.setVisibility(View.GONE);
                        t1.setGravity(Gravity.CENTER_VERTICAL);
                        layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent();
                                i.setClass(context, EduNewsActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                context.startActivity(i);
                                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });

                    } else if (position == 1) {
                        leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                        t1.setText("同事留言");

                        setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_COLLEAGUE_MESSAGE);

                    } else if (position == 2) {
                        // Rows 2 to 5 split by direction: notice, homework and scores are shown as
                        // sent by this teacher, while daily performance uses the inbox helper and
                        // its unread count.
                        leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                        t1.setText("班级通知");
                        setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, layout, ModuleType.VIEW_NOTICE);

                    } else if (position == 3) {
                        leftIcon.setBackgroundResource(R.drawable.app_operation);
                        t1.setText("班级作业");

                        setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, layout, ModuleType.VIEW_HOMEWORK);

                    } else if (position == 4) {
                        leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                        t1.setText("日常表现");

                        // Daily performance reads TOPARENTMESSAGE entries through the inbox
                        // helper, so this row can carry an unread badge even for a teacher.
                        setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_DAIRLY_PERFORMANCE);

                    }  else if (position == 5) {
                        leftIcon.setBackgroundResource(R.drawable.app_score);
                        t1.setText("家校成绩");

                        // Teachers see EXAM entries through the sent helper; parents and students
                        // see the same type through the inbox helper.
                        setSentMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, layout, ModuleType.VIEW_SOCRE);
                    } else {
                        // Six fixed rows, so position 6 is msgLists.get(0).
                        MsgList msg = msgLists.get(position - 6);
                        t1.setText(msg.getName());
                        TextViewHtmlUtil.setTextByBqImg(context, t2, msg.getLastMsg(), 40, 40);
                        t3.setText(DateUtils.date2StringByMinute(msg.getModifyTime()).substring(2));

                        setOnItemLayout(layout, leftIcon, "删除对话", unReadText, msg);
                    }

            } else if (!(loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
                    && !(loginedUser.isClassChargeTeacher())
                    && loginedUser.isCourseChargeTeacher()) {
                // Course lead only: there is no class notice row, so homework moves up to position
                // 2 and conversations start at position 5.
                if (position == 0) {
                        leftIcon.setBackgroundResource(R.drawable.app_jyxw);

                    t1.setText("教育新闻");
                    t2.setVisibility(View.GONE);
                    t1.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(context, EduNewsActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            context.startActivity(i);
                            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });

                } else if (position == 1) {
                        leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                        t1.setText("同事留言");

                        setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_COLLEAGUE_MESSAGE);

                }else if (position == 2) {
                    leftIcon.setBackgroundResource(R.drawable.app_operation);
                    t1.setText("班级作业");

                    setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, layout, ModuleType.VIEW_HOMEWORK);

                } else if (position == 3) {
                    leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                    t1.setText("日常表现");

                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_DAIRLY_PERFORMANCE);

                } else if (position == 4) {
                    leftIcon.setBackgroundResource(R.drawable.app_score);
                    t1.setText("家校成绩");

                    setSentMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, layout, ModuleType.VIEW_SOCRE);
                } else {
                    // Offset 5 matches the +5 that getCount uses for this role with news.
                    MsgList msg = msgLists.get(position - 5);
                    t1.setText(msg.getName());
                    TextViewHtmlUtil.setTextByBqImg(context, t2, msg.getLastMsg(), 40, 40);
                    t3.setText(DateUtils.date2StringByMinute(msg.getModifyTime()).substring(2));

                    setOnItemLayout(layout, leftIcon, "删除对话", unReadText, msg);
                }
            } else if ((loginedUser.isSchoolAdmin() || loginedUser.isGradeChargeTeacher())
                    && !(loginedUser.isClassChargeTeacher())
                    && loginedUser.isCourseChargeTeacher()) {
                // Same six rows and the same offset of 6 as the class lead branch above.
                if (position == 0) {
                        leftIcon.setBackgroundResource(R.drawable.app_jyxw);

                    t1.setText("教育新闻");
                    t2.setVisibility(View.GONE);
                    t1.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(context, EduNewsActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            context.startActivity(i);
                            context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });

                } else if (position == 1) {
                    leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                    t1.setText("同事留言");

                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_COLLEAGUE_MESSAGE);

                }  else if (position == 2) {
                    leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                    t1.setText("班级通知");
                    setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, layout, ModuleType.VIEW_NOTICE);

                }  else if (position == 3) {
                    leftIcon.setBackgroundResource(R.drawable.app_operation);
                    t1.setText("班级作业");

                    setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, layout, ModuleType.VIEW_HOMEWORK);

                } else if (position == 4) {
                    leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                    t1.setText("日常表现");

                    setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_DAIRLY_PERFORMANCE);

                } else if (position == 5) {
                    leftIcon.setBackgroundResource(R.drawable.app_score);
                    t1.setText("家校成绩");

                    setSentMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, layout, ModuleType.VIEW_SOCRE);
                } else {
                    MsgList msg = msgLists.get(position - 6);
                    t1.setText(msg.getName());
                    TextViewHtmlUtil.setTextByBqImg(context, t2, msg.getLastMsg(), 40, 40);
                    t3.setText(DateUtils.date2StringByMinute(msg.getModifyTime()).substring(2));

                    setOnItemLayout(layout, leftIcon, "删除对话", unReadText, msg);
                }
            } else if (loginedUser.isClassChargeTeacher()
                    && loginedUser.isCourseChargeTeacher()) {
                //若不显示教育动态，position=1，代表同事留言；若显示教育动态，position=0，代表教育动态；position=1，代表同事留言；

                    if (position == 0) {
                            // Class and course lead: identical layout, with conversations from
                            // offset 6.
                            leftIcon.setBackgroundResource(R.drawable.app_jyxw);

                        t1.setText("教育新闻");
                        t2.setVisibility(View.GONE);
                        t1.setGravity(Gravity.CENTER_VERTICAL);
                        layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent();
                                i.setClass(context, EduNewsActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                context.startActivity(i);
                                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });

                    } else if (position == 1) {
                        leftIcon.setBackgroundResource(R.drawable.app_lemessage);
                        t1.setText("同事留言");

                        setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TEACHERMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_COLLEAGUE_MESSAGE);

                    }  else if (position == 2) {
                        leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                        t1.setText("班级通知");
                        setSentMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, layout, ModuleType.VIEW_NOTICE);

                    }   else if (position == 3) {
                        leftIcon.setBackgroundResource(R.drawable.app_operation);
                        t1.setText("班级作业");

                        setSentMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, layout, ModuleType.VIEW_HOMEWORK);

                    } else if (position == 4) {
                        leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                        t1.setText("日常表现");

                        setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOPARENTMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_DAIRLY_PERFORMANCE);

                    } else if (position == 5) {
                        leftIcon.setBackgroundResource(R.drawable.app_score);
                        t1.setText("家校成绩");

                        setSentMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, layout, ModuleType.VIEW_SOCRE);
                    } else {
                        MsgList msg = msgLists.get(position - 6);
                        t1.setText(msg.getName());
                        TextViewHtmlUtil.setTextByBqImg(context, t2, msg.getLastMsg(), 40, 40);
                        t3.setText(DateUtils.date2StringByMinute(msg.getModifyTime()).substring(2));

                        setOnItemLayout(layout, leftIcon, "删除对话", unReadText, msg);
                    }

            }
        } else if (loginedUser.isParent()) {
            // Parent rows are all received messages: every category uses the inbox helper, so each
            // can show an unread badge, and clicks open EtohMsgActivity.
            if (position == 0) {
                    leftIcon.setBackgroundResource(R.drawable.app_jyxw);

                t1.setText("教育新闻");

                t2.setVisibility(View.GONE);
                t1.setGravity(Gravity.CENTER_VERTICAL);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(context, EduNewsActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        context.startActivity(i);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });

            } else if (position == 1) {
                leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                t1.setText("班级通知");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_NOTICE);

            } else if (position == 2) {
                leftIcon.setBackgroundResource(R.drawable.app_operation);
                t1.setText("班级作业");

                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_HOMEWORK);

            }  else if (position == 3) {
                leftIcon.setBackgroundResource(R.drawable.app_rcbx);
                t1.setText("联系教师");

                // Contact teacher shows TOTEACHERMESSAGE entries; the row reuses the daily
                // performance icon.
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.TOTEACHERMESSAGE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_CONTACT_TEACHER);

            } else if (position == 4) {
                leftIcon.setBackgroundResource(R.drawable.app_score);
                t1.setText("家校成绩");

                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_SOCRE);
            } else {
                // Five fixed rows, so position 5 is msgLists.get(0).
                MsgList msg = msgLists.get(position - 5);
                // A default person icon for one-to-one chats or a group icon for group chats is
                // set before setOnItemLayout, which may then load the user's head image. A toType
                // that is neither USER nor GROUP gets its group icon inside setOnItemLayout.
                if (ToType.USER==ToType.valueOf(msg.getToType())) {
                    leftIcon.setBackgroundResource(R.drawable.photo_default_imassgelist);
                } else if (ToType.GROUP==ToType.valueOf(msg.getToType()))
                   {
                    leftIcon.setBackgroundResource(R.drawable.app_groups);

                }
                t1.setText(msg.getName());
                TextViewHtmlUtil.setTextByBqImg(context, t2, msg.getLastMsg(), 40, 40);
                t3.setText(DateUtils.date2StringByMinute(msg.getModifyTime()).substring(2));

                setOnItemLayout(layout, leftIcon, "删除对话", unReadText, msg);
            }
        } else if (loginedUser.isStudent()) {
            // Student: four fixed rows, all through the inbox helper; conversations start at
            // position 4.
            if (position == 0) {
                    leftIcon.setBackgroundResource(R.drawable.app_jyxw);

                t1.setText("教育新闻");
                t2.setVisibility(View.GONE);
                t1.setGravity(Gravity.CENTER_VERTICAL);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(context, EduNewsActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        context.startActivity(i);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });

            } else if (position == 1) {
                leftIcon.setBackgroundResource(R.drawable.app_jxigs);
                t1.setText("班级通知");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.NOTICE.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_NOTICE);

            } else if (position == 2) {
                leftIcon.setBackgroundResource(R.drawable.app_operation);
                t1.setText("班级作业");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.HOMEWORK.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_HOMEWORK);

            }else if (position == 3) {
                leftIcon.setBackgroundResource(R.drawable.app_score);
                t1.setText("家校成绩");
                setInBoxHasUnReadNumMsgItem(latestMsgList, MessageType.EXAM.getValue(), t2, t3, unReadText, layout, ModuleType.VIEW_SOCRE);
            }  else {
                // Position 4 is msgLists.get(0), matching the +4 in getCount.
                MsgList msg = msgLists.get(position - 4);
                if (ToType.USER==ToType.valueOf(msg.getToType())) {
                    leftIcon.setBackgroundResource(R.drawable.photo_default_imassgelist);
                } else if (ToType.GROUP==ToType.valueOf(msg.getToType()))
                   {
                    leftIcon.setBackgroundResource(R.drawable.app_groups);

                }
                t1.setText(msg.getName());
                TextViewHtmlUtil.setTextByBqImg(context, t2, msg.getLastMsg(), 40, 40);
                t3.setText(DateUtils.date2StringByMinute(msg.getModifyTime()).substring(2));

                setOnItemLayout(layout, leftIcon, "删除对话", unReadText, msg);
            }
        }

        // The inflated row is returned even when no branch filled it.
        return v;
    }

    //设置聊天类别item中消息项目的未读数目
    private void setInBoxHasUnReadNumMsgItem(List<MessageDto> latestMsgList, final int msgType, TextView t2, TextView t3,
            final TextView unReadText, RelativeLayout layout, final ModuleType moduleType) {
        // Fills a category row from received messages. Every entry of msgType in latestMsgList is
        // visited and each overwrites the preview and time, so the last match in list order is
        // shown. Any match with a positive count switches on the unread badge, which shows the
        // count of the last such match. Example: two NOTICE entries with counts 3 then 0 leave the
        // second entry's text and time but a badge reading 3.
        boolean bo = false;
        for (MessageDto msg : latestMsgList) {
            if (msg.getMsgType() == msgType) {
                bo = true;
                // The preview is the sender name, a colon, and the content passed through
                // StringUtils.cutOut with 40 and "...".
                t2.setText(msg.getSenderName() + ":" + StringUtils.cutOut(msg.getRealContent(), 40, "..."));
                // sendTime must be non-null and at least two characters long; its first two
                // characters are dropped.
                t3.setText(msg.getSendTime().substring(2));
                if (msg.getUnReadMsgCount() > 0) {
                    unReadText.setVisibility(View.VISIBLE);
                    unReadText.setText(msg.getUnReadMsgCount() + "");
                }
            }
        }
        // No entry of this type: a fixed placeholder text is shown, and t3 keeps its layout
        // default.
        if (!bo) {
            t2.setText("还没有相关消息哦！");
        }
        // The click is wired even when no message matched, so an empty category still opens its
        // list.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, EtohMsgActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // EtohMsgActivity receives the category through the "etoh.msg.type" extra, using
                // the same int the row was filtered by.
                i.putExtra("etoh.msg.type", msgType);
                context.startActivity(i);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                // moduleType and loginedUser go to ModuleMiningModel only after the activity has
                // been started.
                ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            }
        });
    }

    //设置发送类别item中最新消息的显示
    private void setSentMsgItem(List<MessageDto> latestMsgList, final int msgType, TextView t2, TextView t3, RelativeLayout layout, final ModuleType moduleType) {
        // Same scan as the inbox helper, with the last match winning, but for messages the user
        // sent. The preview names the receiver, the unread badge is never touched, and the click
        // opens EtohSentMsgActivity with the same "etoh.msg.type" extra.
        boolean bo = false;
        for (MessageDto msg : latestMsgList) {
            if (msg.getMsgType() == msgType) {
                bo = true;
                t2.setText(msg.getReceiverName() + ":" + StringUtils.cutOut(msg.getRealContent(), 40, "..."));
                t3.setText(msg.getSendTime().substring(2));
            }
        }
        if (!bo) {
            t2.setText("还没有相关消息哦！");
        }
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, EtohSentMsgActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                i.putExtra("etoh.msg.type", msgType);
                context.startActivity(i);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                ModuleMiningModel.instance(context).addMpModuleMining(moduleType, loginedUser);
            }
        });
    }

    /**
     * Implemented by the host to remove a conversation; the adapter calls it only from the
     * long-press dialog in setOnItemLayout.
     */
    public interface DelMshListener {
        public void deleteMsg(MsgList msgList);
    }

    /**
     * 设置聊天项目跳转的点击事件
     */
    private void setOnItemLayout(RelativeLayout layout, ImageView leftIcon, final String deleteStr, final TextView unReadText, final MsgList msgList) {

        // Completes a conversation row: it picks the icon by toType, wires the click to
        // ChatActivity, shows the unread badge and adds a long-press delete dialog. Both listeners
        // capture msgList, so a row always acts on the conversation it was drawn from, even after
        // msgLists is replaced.
        if (ToType.valueOf(msgList.getToType())==ToType.USER) {
            // The entry for this toId is taken from the returned map; a missing entry leaves
            // etohUser null, and no head image is loaded.
            Map<?, ?> etohMap = etohUserDaoAdapter.getEtohUsers(msgList.getToId());
            EtohUser etohUser = (EtohUser) etohMap.get(msgList.getToId());
            // The default bitmap is decoded for every one-to-one row, even when no head icon URL
            // is present, and is passed to AnBitmapUtilsFace in two argument slots.
            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo01);
            // The tag holds DisplayUtils.getRealPx for 60 and is set before AnBitmapUtilsFace
            // receives the view.
            leftIcon.setTag(DisplayUtils.getRealPx(context, 60));
            // Both a null and an empty URL skip loading, leaving whatever icon was already on
            // leftIcon.
            if (etohUser != null && etohUser.getHeadIconUrl() != null && !"".equals(etohUser.getHeadIconUrl())) {
               AnBitmapUtilsFace.display(leftIcon, etohUser.getHeadIconUrl(), defaultBitmap, defaultBitmap, false);
            }

        } else {
            // Every toType other than USER is drawn with the group icon.
            leftIcon.setBackgroundResource(R.drawable.app_groups);

        }

        // 设置聊天项目跳转的点击事件
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, ChatActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // ChatActivity gets the conversation's toType string and toId as the "toType" and
                // "toId" extras.
                i.putExtra("toType", msgList.getToType());
                i.putExtra("toId", msgList.getToId());
                context.startActivity(i);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                // Chat opens are passed to ModuleMiningModel as VIEW_WEIXIN, whatever the
                // conversation.
                ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.VIEW_WEIXIN, loginedUser);
            }
        });

        // The badge uses msgList's own unread count, not one from latestMsgList.
        if (msgList.getUnreadedNum() > 0) {
            unReadText.setVisibility(View.VISIBLE);
            unReadText.setText(msgList.getUnreadedNum() + "");
        }

        // A long press opens a one-item dialog titled with the conversation name; the item text is
        // deleteStr, which every caller passes as the same delete-conversation label.
        layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                ab.setTitle(msgList.getName());
                ab.setItems(new String[] { deleteStr },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the listener is told; the row stays until the host supplies
                                // new lists.
                                delMshListener.deleteMsg(msgList);
                            }
                        });
                ab.create().show();
                // Returning true consumes the long press, so the click listener does not also open
                // the chat.
                return true;
            }
        });
    }

    /**
     * 通知 数据更新
     */
    public void notifyDataSetChanged(List<MsgList> msgLists, List<MessageDto> latestMsgList) {
        // Replaces both lists by reference and redraws. The adapter reads them again on every
        // getCount and getView, so later changes the caller makes to these lists also show after a
        // refresh.
        this.msgLists = msgLists;
        this.latestMsgList = latestMsgList;
        super.notifyDataSetChanged();
    }

    /**
     * 通知 数据更新
     */
    public void notifyDataSetChanged(List<MsgList> msgLists) {
        // Replaces only the conversations; category rows keep reading the previous latestMsgList.
        this.msgLists = msgLists;
        super.notifyDataSetChanged();
    }

    /**
     * 更新数据
     */
    public void notifyDataSetChanged2(List<MsgList> msgLists) {
        // Same effect as the single-list notifyDataSetChanged overload: it swaps msgLists and
        // redraws.
        this.msgLists = msgLists;
        super.notifyDataSetChanged();
    }
}
