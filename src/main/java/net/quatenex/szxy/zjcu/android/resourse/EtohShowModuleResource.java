/*
 * Chooses which feature tiles each kind of user sees. getTeaShow reads a teacher's role flags and,
 * for class-level roles, the school's swipe-card mode, then passes the work to one of eight fixed
 * list builders. Parents and students each get one fixed list. Every builder makes a new list of
 * new EtohShowModule objects on each call, so nothing is cached or shared between calls. The order
 * of the add calls is the order of the returned list.
 */
package net.quatenex.szxy.zjcu.android.resourse;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.EtohShowModule;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;
import net.quatenex.szxy.zjcu.android.enums.SchoolSwipeCardModeEnum;

public class EtohShowModuleResource {

	/** 教师显示模块 */
	public static List<EtohShowModule> getTeaShow(LoginedUser user) {
		// Stays empty and is returned unchanged when no branch matches, for example a user who is
		// not a normal teacher and has none of the four role flags set.
		List<EtohShowModule> showModules = new ArrayList<EtohShowModule>();

		// 1.1普通教师
		if (user.isNormalTeacher()) {
			// Tested first, so a normal teacher gets this two-tile list whatever other role flags
			// are set.
			showModules = getNormalTeaShow();
		}
		// 1.2管理员或年级负责人，不是班级负责人，课程负责人
		else if ((user.isSchoolAdmin() || user.isGradeChargeTeacher()) && 
				         !user.isClassChargeTeacher() && !user.isCourseChargeTeacher()) {
			// Admin or grade role with neither class nor course role. An admin who also leads a
			// class fails here and is caught by the class branch below.
			showModules = getAdminGradeTeaShow(user);
		}
		// 1.3班级负责人，不是课程负责人
		else if (user.isClassChargeTeacher() && !user.isCourseChargeTeacher()) {
			// 如果联系刷卡
			if (SchoolSwipeCardModeEnum.CONTACT.getValue() == user.getSchoolSwipeCardMode()) {
				// Reached only when the mode equals CONTACT's value. This list differs from the
				// else branch by exactly one extra tile, ATTENDANCE_STATISTICS.
				showModules = getContactClassTeaShow();
			} else {
				showModules = getNotContactClassTeaShow();
			}
		}
		// 1.4课程负责人，不是班级负责人，年级负责人，管理员
		else if (!user.isSchoolAdmin() && !user.isGradeChargeTeacher() && !user.isClassChargeTeacher()
				&& user.isCourseChargeTeacher()) {
			// Course role alone: admin, grade and class must all be false. If admin or grade is
			// also set, the next branch handles it.
			showModules = getCourseTeaShow();
		}
		// 1.5课程负责人，年级负责人，管理员
		else if ((user.isSchoolAdmin() || user.isGradeChargeTeacher()) && !user.isClassChargeTeacher()
				&& user.isCourseChargeTeacher()) {
			// Worked case: admin true, class false, course true. It fails 1.2 because course is
			// set, 1.3 because class is false and 1.4 because admin is set, then matches here.
			showModules = getAdminGradeCourseTeaShow(user);
		}
		// 1.6同时是班级负责人，课程负责人
		else if (user.isClassChargeTeacher() && user.isCourseChargeTeacher()) {
			// 如果联系刷卡
			if (SchoolSwipeCardModeEnum.CONTACT.getValue() == user.getSchoolSwipeCardMode()) {
				// Same swipe-card test as in 1.3. Again the contact list differs only by
				// ATTENDANCE_STATISTICS, with 8 tiles against 7.
				showModules = getContactClassCourseTeaShow();
			} else {
				showModules = getNotContactClassCourseTeaShow();
			}
		}
		// The caller gets the builder's newly created list itself, or the empty list from above.
		return showModules;
	}

	/**
	 * Two tiles, colleague message and SEND_WEIXIN. Both also appear in every other teacher list
	 * in this class.
	 */
	public static List<EtohShowModule> getNormalTeaShow() {
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		// Each tile is built from a drawable id, the ModuleType's toString() as its text, and the
		// ModuleType itself. Every tile in this class follows this same three-part pattern.
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_message,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		return etohShowModules;
	}

	/**
	 * Three tiles: SEND_NOTICE first, then the two tiles shared by all teacher lists. It has no
	 * homework, score or schedule tile.
	 */
	public static List<EtohShowModule> getAdminGradeTeaShow(LoginedUser user) {
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE
				.toString(), ModuleType.SEND_NOTICE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_message,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		return etohShowModules;
	}

	/**
	 * Seven tiles for a class teacher in contact swipe-card mode. ATTENDANCE_STATISTICS sits
	 * between colleague message and SEND_WEIXIN.
	 */
	public static List<EtohShowModule> getContactClassTeaShow() {
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_operation,
		                           ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE
				.toString(), ModuleType.SEND_NOTICE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_daily,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_score,
		                                 ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_message,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		// This tile is the only difference from getNotContactClassTeaShow. Removing it makes the
		// two lists identical.
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_query_cheak,
				ModuleType.ATTENDANCE_STATISTICS.toString(), ModuleType.ATTENDANCE_STATISTICS));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		return etohShowModules;
	}

	/**
	 * Six tiles: getContactClassTeaShow without ATTENDANCE_STATISTICS, in the same order.
	 */
	public static List<EtohShowModule> getNotContactClassTeaShow() {
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_operation,
		                           ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE
				.toString(), ModuleType.SEND_NOTICE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_daily,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_score,
		                                 ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_message,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		return etohShowModules;
	}

	/**
	 * Six tiles for a course-only teacher. It includes SCHEDULE but neither SEND_NOTICE nor
	 * ATTENDANCE_STATISTICS.
	 */
	public static List<EtohShowModule> getCourseTeaShow() {
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_operation,
		                           ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_daily,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_score,
		                                 ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_message,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_curriculum,
		                                             ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		return etohShowModules;
	}

	/**
	 * Seven tiles: the course list with SEND_NOTICE added in second place. Content and order match
	 * getNotContactClassCourseTeaShow tile for tile, but the two are built separately, so an edit
	 * to one does not carry over to the other.
	 */
	public static List<EtohShowModule> getAdminGradeCourseTeaShow(LoginedUser user) {
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_operation,
		                           ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE.toString(),
		                                         ModuleType.SEND_NOTICE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_daily,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_score,
		                                 ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_message,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_curriculum,
		                                             ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		return etohShowModules;
	}

	/**
	 * The largest teacher list, with eight tiles covering every module used by any teacher list.
	 * ATTENDANCE_STATISTICS comes after SCHEDULE here, whereas in getContactClassTeaShow it
	 * follows colleague message.
	 */
	public static List<EtohShowModule> getContactClassCourseTeaShow() {
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_operation,
		                        ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE
				.toString(), ModuleType.SEND_NOTICE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_daily,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_score,
		                                 ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_message,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_curriculum,
		                                             ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_query_cheak,
				ModuleType.ATTENDANCE_STATISTICS.toString(), ModuleType.ATTENDANCE_STATISTICS));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		return etohShowModules;
	}

	/**
	 * Seven tiles: getContactClassCourseTeaShow without ATTENDANCE_STATISTICS.
	 */
	public static List<EtohShowModule> getNotContactClassCourseTeaShow() {
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_operation,
		                        ModuleType.SEND_HOMEWORK.toString(), ModuleType.SEND_HOMEWORK));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_notice, ModuleType.SEND_NOTICE
				.toString(), ModuleType.SEND_NOTICE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_daily,
				ModuleType.DAIRLY_PERFORMANCE.toString(), ModuleType.DAIRLY_PERFORMANCE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_score,
		                                 ModuleType.SEND_SCORE.toString(), ModuleType.SEND_SCORE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_message,
				ModuleType.COLLEAGUE_MESSAGE.toString(), ModuleType.COLLEAGUE_MESSAGE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_curriculum,
		                                             ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		return etohShowModules;
	}

	/** 家长显示模块 */
	public static List<EtohShowModule> getParShow(LoginedUser user) {
		// Five fixed tiles for parents, the same for every parent. Parents get search modules,
		// ATTENDANCE_SEARCH and SCORE_SEARCH, rather than the teacher modules for statistics and
		// sending scores.
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_contact_teacher,
				ModuleType.CONTACT_TEACHER.toString(), ModuleType.CONTACT_TEACHER));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_curriculum,
                                            ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		// Shares the icon_edit_query_cheak drawable with the teacher ATTENDANCE_STATISTICS tile,
		// so the two differ only by their ModuleType and label.
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_query_cheak,
		                                ModuleType.ATTENDANCE_SEARCH.toString(), ModuleType.ATTENDANCE_SEARCH));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_query_results, 
				ModuleType.SCORE_SEARCH.toString(), ModuleType.SCORE_SEARCH));
		return etohShowModules;
	}

	/** 学生显示模块 */
	public static List<EtohShowModule> getStuShow() {
		// Two fixed tiles for students, SCHEDULE and SEND_WEIXIN. No user state is consulted.
		List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_curriculum,
		                              ModuleType.SCHEDULE.toString(), ModuleType.SCHEDULE));
		etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_weixin,
				ModuleType.SEND_WEIXIN.toString(), ModuleType.SEND_WEIXIN));
		return etohShowModules;
	}
}
