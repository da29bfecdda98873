/*
 * Entity row in user_action describing one function by its key and name. menuKey refers to the
 * menu it belongs to by that menu's key. All three strings default to empty.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 功能
 */
@Entity
@Table(name = "user_action")
public class Action extends BaseEntity {

	// 功能Key
	private String actionKey = "";
	// 功能名称
	private String actionName = "";
	// 所属菜单Key
	private String menuKey = "";

	public String getActionKey() {
		return actionKey;
	}

	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getMenuKey() {
		return menuKey;
	}

	public void setMenuKey(String menuKey) {
		this.menuKey = menuKey;
	}

}
