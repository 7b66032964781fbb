/*
 * Gives each kind an explicit int code. The codes skip values (2, 3, 5, then 11 to 13), so
 * ordinal() cannot stand in for getValue.
 */
package net.quatenex.szxy.zjcu.android.enums;

/**
 * 家校互动消息类型
 */
public enum MessageType {
	/** 班级通知 */
	NOTICE(2),

	/** 班级作业 */
	HOMEWORK(3),

	/** 家校成绩 */
	EXAM(5),

	/** 同事留言 */
	TEACHERMESSAGE(11),

	/** 日常表现 */
	TOPARENTMESSAGE(12),

	/** 联系教师 */
	TOTEACHERMESSAGE(13);

	private int value;

	private MessageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
