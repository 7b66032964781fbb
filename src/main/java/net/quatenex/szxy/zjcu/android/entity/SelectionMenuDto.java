/*
 * Pairs one EtohUser with a selection flag, both fixed when it is built; only the user has a
 * getter.
 */
package net.quatenex.szxy.zjcu.android.entity;

/**
 * 通讯录中可选择的一行
 */
public class SelectionMenuDto extends BaseMenuDto {

	private EtohUser user;

	private boolean selected;

	public SelectionMenuDto(EtohUser user, boolean selected) {
		this.user = user;
		this.selected = selected;
	}

	public EtohUser getUser() {
		return user;
	}

}
