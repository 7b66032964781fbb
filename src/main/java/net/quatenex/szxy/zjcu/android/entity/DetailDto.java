/*
 * An immutable name and value pair: both are fixed by the constructor and there are no setters.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.io.Serializable;

/**
 * 名称-值对（用户扩展信息）
 */
public class DetailDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String value;

	public DetailDto(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
