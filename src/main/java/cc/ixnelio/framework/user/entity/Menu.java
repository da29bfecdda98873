/*
 * Entity row in user_menu for one menu entry identified by menuKey. parentMenuKey names the parent
 * entry by key, so entries can nest, and menuSeq, which defaults to 0, gives their order. Strings
 * default to empty.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 菜单
 */
@Entity
@Table(name = "user_menu")
public class Menu extends BaseEntity {

	// 菜单Key
	private String menuKey = "";
	// 菜单名称
	private String menuName = "";
	// 上级菜单Key
	private String parentMenuKey = "";
	// 菜单顺序
	private Integer menuSeq = 0;

	public String getMenuKey() {
		return menuKey;
	}

	public void setMenuKey(String menuKey) {
		this.menuKey = menuKey;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getParentMenuKey() {
		return parentMenuKey;
	}

	public void setParentMenuKey(String parentMenuKey) {
		this.parentMenuKey = parentMenuKey;
	}

	public Integer getMenuSeq() {
		return menuSeq;
	}

	public void setMenuSeq(Integer menuSeq) {
		this.menuSeq = menuSeq;
	}

}
