/*
 * Maps one row of user_role_menu_link, pairing a menu key with a role uuid as plain strings; both
 * fields start null and carry no checks.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 角色与菜单链接类
 */
@Entity
@Table(name = "user_role_menu_link")
public class RoleMenu extends BaseEntity {
	
	//菜单Key
	private String menuKey;

	//角色Uuid
	private String roleUuid;

	public String getMenuKey() {
		return menuKey;
	}

	public void setMenuKey(String menuKey) {
		this.menuKey = menuKey;
	}

	public String getRoleUuid() {
		return roleUuid;
	}

	public void setRoleUuid(String roleUuid) {
		this.roleUuid = roleUuid;
	}

}
