/*
 * Immutable outcome holder: the success flag and message are fixed when it is built, and the
 * two-argument constructor leaves the object null, so check it before casting.
 */
package net.quatenex.szxy.zjcu.android.entity;

/**
 * 异步任务结果：是否成功、消息、返回对象
 */
public class Result {

	private boolean success;

	private String message;

	private Object object;

	public Result(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public Result(boolean success, String message, Object object) {
		this.success = success;
		this.message = message;
		this.object = object;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Object getObject() {
		return object;
	}

}
