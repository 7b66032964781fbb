/*
 * Holds the relative request paths for the app's server calls as string constants, grouped by
 * feature: login and accounts, messaging and notices, address book, class circle, schedules, exam
 * scores, growth records, payment and uploads. The class is abstract and has only static final
 * fields, so callers read the values directly and never create an instance. Each value starts with
 * '/' and has no scheme or host. Most values end in ".htm". Only one value already carries a query
 * string. Versioned variants, marked by V2, V3 or a trailing 2 or 3, are kept as separate
 * constants beside the older paths.
 */
package net.quatenex.szxy.zjcu.android.common;

/**
 * URL常量类
 */
public abstract class UrlConstants {
	/**
	 * 验证登录信息
	 */
	public static final String API_LOGINVERIFY = "/api/loginVerify.htm";

	/**
	 * 验证登录信息(V2)
	 */
	public static final String API_LOGINV2 = "/api/loginV2.htm";
	
	/**
	 * 查询用户信息（如姓名、头像、学校名称等）（学校版本）
	 */
	public static final String API_QUERYUSERINFO = "/api/queryUserInfo.htm";
	
	/**
	 * 查询账号信息（学校版本）
	 */
	public static final String API_QUERYACCOUNTSBYACCOUNTIDS = "/api/queryAccountsByAccountIds.htm";
	
	/**
	 * 校验用户信息，查找账号
	 */
	public static final String API_VALIDATEUSERINFO = "/api/validateUserInfo.htm";
	
	/**
	 * 发送验证码
	 */
	public static final String API_SENDVERIFYCODE = "/api/sendVerifyCode.htm";
	
	/**
	 * 记录登录日志
	 */
	public static final String API_UPDATELOGINLOG = "/api/updateLoginLog.htm";
	
	/**
	 * 三级-应用统计
	 */
	public static final String API_UPLOADHMODULEMINING = "/api/uploadModuleMining.htm";
	
	/**
	 * 获取所有家长和同事
	 */
	public static final String ADDRESS_GETALLPARENTANDCOLLEAGUE = "/address/getAllParentAndColleague2.htm";

	/** 开放平台点击拨号链接 */
	public static final String SX_SXCLICKDIAL = "/sx/sxClickDial.htm";
	
	/**
	 * 发送短信（学校版本）
	 */
	public static final String SMS_SENDSMSBYACCOUNTID = "/sms/sendSmsByAccountId.htm";

	/**
	 * 新私信获取接收人列表
	 */
	public static final String DAILYPERFORMANCE_GETRECEIVERLIST = "/message/getReceiverList2.htm";
	
	/**
	 * 班级通知获取班级列表（新）
	 */
	public static final String CLASSNOTICE_GETCLASSLIST = "/message/getClassList2.htm";
	
	/**
	 * 年级通知
	 */
	public static final String CLASSNOTICE_GETGRADELIST = "/message/getGradeList.htm";
	
	/**
	 * 年级班级通知
	 */
	public static final String CLASSNOTICE_GETGRADECLASSLIST = "/message/getGradeClassList.htm";
	
	/**
	 * 发送班级通知
	 */
	public static final String CLASSNOTICE_SENDCLASSNOTICE = "/message/sendClassNotice.htm";
	
	/**
	 * 获取个人模版
	 */
	public static final String CLASSNOTICE_GETPERSONALTEMPLATELIST = "/message/getPersonalNoticeTemplateList.htm";
	
	/**
	 * 获取任课老师列表
	 */
	public static final String ADDRESS_GETCOURSETEACHER = "/address/getCourseTeacher.htm";
	
	/**
	 * 获取同班所有学生/老师/家长
	 */
	public static final String ADDRESS_GETCLASSMATEPARENTANDTEACHER = "/address/getClassmateParentAndTeacher.htm";
	
	/**
	 * 私信-成绩通知-通知单模版
	 */
	public static final String SCORE_GETEXAMNAMECLASSSUBJECTLIST = "/message/getExamNameClassSubjectList2.htm";
	
	/**
	 * 私信-成绩通知-查看更多
	 */
	public static final String SCORE_CHECKMORE = "/examScore/checkMore.htm";
	
	/**
	 * 私信-成绩通知-发送成绩查询
	 */
	public static final String SCORE_SENDSCORE = "/message/sendScore.htm";
	
	/**
	 * 获取最新通知
	 */
	public static final String MESSAGE_GETLATESTMSG = "/message/getLatestMsg.htm";
	
	/**
	 * 私信获取同学，同事
	 */
	public static final String COLLEAGUEMESSAGE_GETCOLLEAGUELIST = "/message/getColleagueList.htm";
	
	/**
	 * 私信-同班同学，同事
	 */
	public static final String COLLEAGUEMESSAGE_SENDCOLLEAGUEMESSAGE = "/message/sendColleagueMessage.htm";
	
	/**
	 * 回复私信-同班同学同事回复
	 */
	public static final String COLLEAGUEMESSAGE_REPLYCOLLEAGUEMESSAGE = "/message/replyColleagueMessage.htm";
	
	/**
	 * 私信-工作通知-模版列表
	 */
	public static final String DAILYPERFORMANCE_GETPERSONALTEMPLATELIST = "/message/getPersonalDailyPerfomanceTemplatesList.htm";
	
	/**
	 * 私信-作业通知-获取科目和班级列表
	 */
	public static final String HOMEWORK_GETSUBJECTANDCLASSLIST = "/message/getSubjectClassList2.htm";
	
	/**
	 * 私信获取任课老师列表
	 */
	public static final String DAILYPERFORMANCE_GETRCOURSETEACHERLIST = "/message/getCourseTeacherList.htm";
	
	/**
	 * 回复私信-工作通知回复
	 */
	public static final String DAILYPERFORMANCE_REPLYDAILYPERFORMANCE = "/message/replyDailyPerformance.htm";
	
	/**
	 * 私信-作业通知-模版
	 */
	public static final String HOMEWORK_GETPERSONALTEMPLATELIST = "/message/getPersonalHomeworkTemplatesList.htm";
	
	/**
	 * 私信-工作通知
	 */
	public static final String DAILYPERFORMANCE_SENDDAILYPERFORMANCE = "/message/sendDailyPerformance.htm";
	
	/**
	 * 私信-作业通知
	 */
	public static final String HOMEWORK_SENDHOMEWORK = "/message/sendHomework.htm";
	
	/** 检测用户新消息数 */
	public static final String MSGPUSH_GETJXWOMSGCOUNT = "/msgpush/getJxwoMsgCount.htm";
	
	/** 获取IMEI提取码，进行验证 */
	public static final String IMEI_SAVEIMEIEXTRACT = "/imei/saveImeiExtract.htm";
	
	/** 上传自定义图片 */
	public static final String UPLOADIMAGE = "/user/upLoadImage.htm";
	
	/** 用户上传视频 */
	public static final String UPLOADVIDEO = "/user/uploadFile.htm";
	
	/** 修改头像 */
	public static final String USER_UPLOADHEADICON = "/user/uploadHeadIcon.htm";
	
	/**
	 * 根据用户获取班级列表
	 */
	public static final String CLASSCIRCLE_GETCLASSLISTBYUSERID = "/classCircle/getClassListByUserId.htm";
	
	/**
	 * 获取班级内的用户
	 */
	public static final String CLASSCIRCLE_GETUSERINCLASS = "/classCircle/getUserInClass.htm";
	
	/**
	 * 获取每班每日课程进度统计
	 */
	public static final String CLAZZ_GETCLASSEVERYSCHEDULESTATISTICS = "/clazz/getClassEveryScheduleStatistics.htm";
	
	/**
	 * 获取每班每日课程进度表明细
	 */
	public static final String CLAZZ_GETCURRENTDAYSCHEDULERECORD = "/clazz/getCurrentDayScheduleRecord.htm";
	
	/**
	 * 获取联系老师列表V2
	 */
	public static final String ANDROID_CONTACTTEACHERLISTV2 = "/android/contactTeacherListV2.htm"; 
	
	/**
	 * 获取班主任下面班级信息
	 */
	public static final String CLAZZ_GETCLASSTEACHERCLASSES = "/clazz/getClassteacherClasses.htm"; 
	
	
	/**
	 * 获取晒朋友圈分享内容
	 */
	public static final String CLASSCIRCLE_GETSHARECONTENTBYUSERID = "/classCircle/getShareContentByUserId.htm"; 
	
	/**
	 * 获取晒朋友圈通知
	 */
	public static final String CLASSCIRCLE_GETALLORUNREADMESSAGE = "/classCircle/getAllOrUnReadMessage.htm";
	
	/**
	 * 发表分享
	 */
	public static final String CLASSCIRCLE_SHARE = "/classCircle/share.htm";
	
	/**
	 * 点赞、评论
	 */
	public static final String CLASSCIRCLE_PRAISE = "/classCircle/praise.htm";
	
	/**
	 * Path of the /user/querySameAccountsByAccountId.htm endpoint. The constant name mentions a
	 * user name, but the path names only accounts. Like its neighbours, it is a bare path with no
	 * query string, so any account id is supplied separately from this value.
	 */
	public static final String URL_QUERY_SAME_ACCOUNT_USERNAME_BY_ACCOUNTID = "/user/querySameAccountsByAccountId.htm";
	
	/**
	 * 根据用户ID获取账号信息
	 */
	public static final String URL_GET_USER_BY_USERID = "/user/getAccountByUserId.htm";
	/**
	 * 获取系统配置
	 */
	public static final String URL_GET_SYSTEM_COMFIG = "/system/getSystemConfig.htm";
	/**
	 * 获取应用【微课】首页的内容列表
	 */
	public static final String URL_GET_COLUMN_LIST = "/column/getColumnList.htm";
	/**
	 * 获取应用【微课】首页的内容列表
	 */
	public static final String URL_GET_COLUMN_LISTV3 = "/column/getColumnListV3.htm";
	/**
	 * 获取文章内容，帖子内容，微课视频信息（根据referenceId，类型type）
	 */
	public static final String URL_GET_COLUMN_DETAIL = "/column/getColumnDetail.htm";

	/**
	 * 获取文章内容，帖子内容，微课视频信息（根据referenceId，类型type）
	 */
	public static final String URL_GET_COLUMN_DETAILV3 = "/column/getColumnDetailV3.htm";
	
	/**
	 * 短信验证
	 */
	public static final String URL_SEND_SMS_BY_PHONE ="/sms/sendSmsByPhone.htm";
	
	/**
	 * 获取用户 accountId 和 password
	 */
	public static final String URL_GET_USER_PASSWORD ="/user/getPasswordByAccountId.htm";

    /**
     * 通知服务器增加Android用户数
     */
    public static final  String URL_NOTIFY_REMOTE_TO_ADD_USER_NUM = "/android/addAndroidUserNum.htm?key=YOUR_API_KEY";

    /**
     * 用户跟对应的所在班级和任课老师
     */
    public static final String URL_GET_PAR_STU_INFO = "/user/getParStuClassTeaInfo.htm";
    /**
     * 老师所带班级和课程
     */
    public static final String URL_GET_GROUP_AND_COURSE_INFO = "/user/getTeaGroupAndCourseInfo.htm";
    /**
     * 学生家长获取课表
     */
    public static final String URL_GET_PARSTU_CURRENT_WEEK_COURSE_SCHEDULE = "/courseSchedule/getParStuCurrentWeekCourseSchedule.htm";
    /**
     * 教师获取课表
     */
    public static final String URL_GET_TEA_CURRENT_WEEK_COURSE_SCHEDULE = "/courseSchedule/getTeaCurrentWeekCourseSchedule.htm";
	
	/**
	 * 添加我的成长记录
	 */
	public static final String ADD_ELECGROW="/extend/addElecGrow.htm";
	
	/**
	 * 获取我的成长记录
	 */
	public static final String GET_ELECGROW="/extend/getElecGrowDetail.htm";
	
	/**
	 * 获取公共班级列表
	 */
	public static final String GET_CLASSLIST3="/message/getClassList3.htm";
	
	/**
	 * 获取公共年级列表
	 */
	public static final String GET_GRADELIST3="/message/getGradeList3.htm";
	
	/**
	 * 根据老师获取班级
	 */
	public static final String GETCLASSES_BYTEACHERID="/clazz/getClassesByTeacherID.htm";
	
	/**
	 * 获取家校沟通普通家长和学生详细列表
	 */
	public static final String GET_STUDENT_AND_PARENT="/clazz/getParentAndStudentByClassId.htm";
	/**
	 * 获取学校班级签到状态
	 */
	public static final String GET_CLASS_SIGN_STATE="/clazz/getClassSignState.htm";
	/**
	 * 修改考勤状态
	 */
	public static final String MODIFY_STATUS_BY_ACCOUNTID="/clazz/modifyStatusByAccountId.htm";
	
	/**
	 * 周食谱
	 */
	public static final String GET_WEEK_RECIPE_BY_DAY="/extend/getWeekRecipeByDay.htm";
	
	/**
	 * Path in its own /shanxi/ group, the only constant under that prefix here. The name is kept
	 * exactly as it appears in the path. As with the other entries, it holds no host and no
	 * parameters.
	 */
	public static final String SHANXI_GETBBZXACCESSINFO = "/shanxi/getBBzxAccessInfo.htm";
	
	/** 获取用户当日所有班级的上课时间以及科目信息*/
	public static final String COURSESCHEDULE_GETPARSTUCURRENTDAYCOURSESCHEDULE = "/courseSchedule/getParStuCurrentDayCourseSchedule.htm";
	/** 获取用当日所有的校园卡刷卡记录，由校园卡刷卡记录表unicard_swipe_record获取，
	 * 其中包括用户当日到班签到和离班签退记录信息 */
	public static final String UNICARD_GETPARSTUCURRENTUNICARDSWIPEDETAIL = "/unicard/getParStuCurrentUnicardSwipeDetail.htm";
	/**请求给藏语用户发送短信*/
	public static final String SEND_TIBETAN_MESSAGE = "/message/sendTibetanMessage.htm";
	/**获取当前用户的最近一次的考试成绩*/
	public static final String EXAMSCORE_GETPARSTULASTEXAMSCORE = "/examScore/getParStuLastExamScore.htm";
	/**获取当前用户的所有考试成绩*/
	public static final String SCORE_GETPARSTUALLEXAMSCORE = "/examScore/getParStuAllExamScore.htm";
	
	/*********************************支付相关**********************************************************/
	/**创建支付订单*/
	public static final String PAY_CREATEORDER="/pay/createOrder.htm";
	
	/**检查支付订单状态*/
	public static final String PAY_CHECKSIGN="/pay/checkSign.htm";
	/*********************************校历相关**********************************************************/
	
	public static final String SCHEDULE_GETISSYNC="/schedule/getIsSyncById.htm";
	/**
	 * 获取学生家长当日课程进度记录
	 */
	public static final String SCHEDULE_GETPARSTUCURRENTDAYSCHEDULERECORD="/schedule/getParStuCurrentDayScheduleRecord.htm";
	
	/** 获取当日课程信息安排，包含课程名称，和老师名字*/
	public static final String SCHEDULE_GETPARSTUCURRENTSCHEDULE="/schedule/getParStuCurrentSchedule.htm";
	/**
	 * 获取每班每日课程进度表统计，用于展示无课程的日期状态
	 */
	public static final String SCHEDULE_GETPARSTUCURRENTMONTHSCHEDULE="/schedule/getParStuCurrentMonthSchedule.htm";
	/** 获取指定日期内的课程安排 */
	public static final String  SCHEDULE_GETSTUDENTSCHEDULEBYDATE="/schedule/getStudentScheduleByDate.htm";
	/** 根据日期获取课程进度安排，如果日期不存在 则取当前最近Id */
	public static final String CLAZZ_GETAPPOINTDAYSCHEDULERECORD ="/clazz/getAppointDayScheduleRecord.htm";
	

}
