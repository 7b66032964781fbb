/*
 * Bundles one arbitrary object and an optional message into a single argument. The message can
 * only be set through a constructor, while the object can be replaced later with setObject.
 */
package net.quatenex.szxy.zjcu.android.entity;

/**
 * 异步任务参数：一个对象和一条可选的消息
 */
public class Params {

	private String message;

	private Object object;

	public Params() {
	}

	public Params(Object object) {
		this.object = object;
	}

	public Params(String message, Object object) {
		this.message = message;
		this.object = object;
	}

	public String getMessage() {
		return message;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
