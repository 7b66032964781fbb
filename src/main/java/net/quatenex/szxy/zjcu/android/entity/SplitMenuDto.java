/*
 * Holds a single name that is set once in the constructor.
 */
package net.quatenex.szxy.zjcu.android.entity;

/**
 * 通讯录中的字母分隔行
 */
public class SplitMenuDto extends BaseMenuDto {

	private String name;

	public SplitMenuDto(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
