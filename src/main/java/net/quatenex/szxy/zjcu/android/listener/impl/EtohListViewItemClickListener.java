/*
 * Turns a tap on a module list item into navigation. The tapped view's tag names a ModuleType, the
 * tap is logged through ModuleMiningModel for the logged-in user, and the matching screen opens
 * with a right-to-left slide. One module instead launches an external app by package name. When
 * that app is absent, it starts a download of the app's installer through UpdateManager. The
 * hosting Activity both starts the screens and applies the transition.
 */
package net.quatenex.szxy.zjcu.android.listener.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.RecipeActivity;
import net.quatenex.szxy.zjcu.android.activity.clazz.CheckExamActivity;
import net.quatenex.szxy.zjcu.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.zjcu.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.zjcu.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.zjcu.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.zjcu.android.activity.message.SendHomeworkActivity;
import net.quatenex.szxy.zjcu.android.activity.message.SendScoreActivity;
import net.quatenex.szxy.zjcu.android.activity.message.SendTibetanSmsActivity;
import net.quatenex.szxy.zjcu.android.activity.schedule.ElecSignActivity;
import net.quatenex.szxy.zjcu.android.activity.schedule.ParAttendanceActivity;
import net.quatenex.szxy.zjcu.android.activity.schedule.ScheduleActivity;
import net.quatenex.szxy.zjcu.android.activity.schedule.StudentScheduleActivity;
import net.quatenex.szxy.zjcu.android.activity.schedule.TeaAttendanceActivity;
import net.quatenex.szxy.zjcu.android.common.ApkConstants;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;
import net.quatenex.szxy.zjcu.android.model.ModuleMiningModel;
import net.quatenex.szxy.zjcu.android.model.StartActivityModel;
import net.quatenex.szxy.zjcu.android.util.UpdateManager;

public class EtohListViewItemClickListener implements AdapterView.OnItemClickListener {
	
	/**
	 * Host activity, used as the Intent's context and for overridePendingTransition, which only an
	 * Activity offers.
	 */
	private Activity context;
	/**
	 * User passed to the usage log on every tap.
	 */
	private LoginedUser loginedUser;
	
	public EtohListViewItemClickListener(Activity context,LoginedUser loginedUser){
		this.loginedUser=loginedUser;
		this.context=context;
	}
	/**
	 * Dispatches on the tag alone. Position and id are unused, so item order in the adapter does
	 * not matter.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Precondition: the adapter must set a ModuleType as each item view's tag. Any other tag
		// type throws ClassCastException here.
		ModuleType tag = (ModuleType)view.getTag();
		// Logged before dispatch, so every tap is recorded, even one whose tag opens nothing.
		ModuleMiningModel.instance(context).addMpModuleMining(tag, loginedUser);
		// A fresh Intent per tap. Each branch only sets its target class, so the flags set next
		// apply to every screen started through it.
		Intent intent = new Intent();
		intent.setFlags(262144);
		//派发作业
		if(tag == ModuleType.SEND_HOMEWORK){
			// The checks are separate ifs, not else-ifs, but tag equals at most one constant, so
			// at most one branch runs. Each branch calls overridePendingTransition right after
			// startActivity so the slide applies to that launch.
			intent.setClass(context, SendHomeworkActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		//通知公告
		if(tag == ModuleType.SEND_NOTICE){
			intent.setClass(context, SendClassNoticeActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		//日常表现
		if(tag == ModuleType.DAIRLY_PERFORMANCE){
			intent.setClass(context, SendDailyPerformanceActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		//发送成绩
		if(tag == ModuleType.SEND_SCORE){
			intent.setClass(context, SendScoreActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		}
		//同事消息
		if(tag == ModuleType.COLLEAGUE_MESSAGE){
			intent.setClass(context, SendColleagueMessageActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		//课程表
		if(tag == ModuleType.SCHEDULE){
			intent.setClass(context, ScheduleActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		//考勤统计
		if(tag == ModuleType.ATTENDANCE_STATISTICS){
			intent.setClass(context, TeaAttendanceActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		//考勤查询
		if(tag == ModuleType.ATTENDANCE_SEARCH){
			intent.setClass(context, ParAttendanceActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		
		
		//家长与班主任对话
		if(tag == ModuleType.CONTACT_TEACHER){
			// This module reuses the daily-performance screen.
			intent.setClass(context, SendDailyPerformanceActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		if (tag == ModuleType.SEND_TIBETAN_SMS) {
			intent.setClass(context, SendTibetanSmsActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}

		//考试查询
		if(tag == ModuleType.SCORE_SEARCH){
			intent.setClass(context, CheckExamActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}

		// 发起微信活动
		if (tag == ModuleType.SEND_WEIXIN){
			// This module starts from the address book screen.
			intent.setClass(context, AddressBookActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}


		// 第三方应用
		if (tag == ModuleType.APP_QKCP){
			// 有应用，直接启动
			if (StartActivityModel.getInstalledApps("com.linghong.activity", context)){
				// Installed: launch it directly with no extra data. No slide transition is applied
				// on this path.
				StartActivityModel.startApp(context, "com.linghong.activity", null);
			}
			else {
				// 下载apk

				String url = ApkConstants.QKCP_DOWNLOAD_URL;

				// Absent: start UpdateManager's download-and-install flow for the fixed installer
				// URL. No screen is opened on this path.
				new UpdateManager(context,url,null).downloadAndInstallApk();

			}

		}

		//每周食谱
		if(tag == ModuleType.WEEK_RECIPE){
			intent.setClass(context, RecipeActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}

		// 电子签到
		if (tag == ModuleType.ELECTRONIC_SIGN){
			intent.setClass(context, ElecSignActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}

		// 查看视频
		if (tag == ModuleType.VIEW_VIDEO_SIGN){
			intent.setClass(context, StudentScheduleActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		
	}
	
}
