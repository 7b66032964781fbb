/*
 * Holds the string keys under which cached data is stored and looked up. The keys are grouped by
 * audience (parent, student, teacher) and are all distinct dotted names. Several keys are prefixes
 * of others, for example "teacher.homework" of "teacher.homework.template" and
 * "teacher.homework.subject", so only a whole-string comparison tells them apart.
 */
package net.quatenex.szxy.zjcu.android.common;

/**
 * 缓存ID常量
 */
public class CacheIdConstants {
	/**
	 * Changing any value here means entries cached under the old string are no longer found by the
	 * new key.
	 */
	public static final String PROFILE_ACCOUNT_PREKEY = "profile.account";


	// 家长提醒
	public static final String PARSTU_STUNAME = "parstu.stuname";
	public static final String PARSTU_CLASS = "parstu.class";

	// 老师提醒
	public static final String TEACHER_LEAD_CLASS = "teacher.lead.class";

	public static final String LATESTMSG = "latestmsg";
	public static final String LATEST_MSG_COUNT = "latest.msg.count";

	/** 模板 */
	public static final String MESSAGE_TEMPLATE = "message.template";
	/** 课程表 */
	public static final String EARLY_SCHEDULE_ID = "early_schedule.id";
	/** 监控视频 */
	public static final String VIEW_VIDEO_ID = "view.video.id"; 
	/** 代办 */
	public static final String TIBETAN_MESSAGE = "tibetan.message";

	/** 测评类未读class */
	public static final String DAILYPERFORMANCE_CLASS = "dailyperformance.class";

	public static final String PARENT_ADDRESSBOOK = "parent.addressbook";
	public static final String PARENT_COURSE_SCHEDULE = "parent.course.schedule";

	/** 家长测评未读数 */
	public static final String PARENT_DAILYPERFORMANCE = "parent.dailyperformance";

	public static final String STUDENT_ADDRESSBOOK = "student.addressbook";

	public static final String TEACHER_CLASSNOTICE = "teacher.classnotice";
	/**
	 * The field name is spelled differently from its value; only the value is used as the key, so
	 * renaming the field leaves stored data reachable.
	 */
	public static final String TEACHER_COLLEAGURMESSAGE = "teacher.colleaguemessage";
	public static final String TEACHER_COURSE_SCHEDULE = "teacher.course.schedule";
	public static final String TEACHER_HOMEWORK = "teacher.homework";
	public static final String TEACHER_SCORE = "teacher.score";
	public static final String TEACHER_CLASSNOTICE_TEMPLATE = "teacher.classnotice.template";
	/** 同事留言，联系教师 */
	public static final String TEACHER_COLLEAGURMESSAGE_TEACHER = "teacher.colleaguemessage.teacher";
	public static final String TEACHER_HOMEWORK_TEMPLATE = "teacher.homework.template";
	/** 年级 */
	public static final String TEACHER_CLASSNOTICE_GRADE = "teacher.classnotice.grade";
	/** 班级 */
	public static final String TEACHER_CLASSNOTICE_CLASS = "teacher.classnotice.class";
	/** 教师测评未读数 */
	public static final String TEACHER_DAILYPERFORMANCE = "teacher.dailyperformance";
	/** 作业科目 */
	public static final String TEACHER_HOMEWORK_SUBJECT = "teacher.homework.subject";
	public static final String TEACHER_SCORE_EXAM = "teacher.score.exam";
	public static final String TEACHER_SUBJECT = "teacher.subject";
	/** APP和服务器的时间差 */
	public static final String TIME_DIFFERECE = "time.difference";
	/**
	 * The field name matches none of the dotted keys' wording order, but the value is what
	 * matters; keep it unique among the keys above.
	 */
	public static final String UNREAD_ETOHMSG_ACCOUNT = "unread.etohmsg.account";
	
	/** 已开通微校园服务标识  */
	public static final String ORDERED_FEE_SERVICE = "ordered.fee.service";

}
