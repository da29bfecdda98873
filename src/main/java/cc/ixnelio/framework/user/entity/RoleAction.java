/*
 * Maps one row of user_role_action_link, pairing an action key with a role uuid as plain strings;
 * both fields start null, unlike Role's defaults.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 角色-功能连接类
 */
@Entity
@Table(name = "user_role_action_link")
public class RoleAction extends BaseEntity {
	
	//功能Key
	private String actionKey;

	//角色Uuid
	private String roleUuid;

	public String getActionKey() {
		return actionKey;
	}

	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	public String getRoleUuid() {
		return roleUuid;
	}

	public void setRoleUuid(String roleUuid) {
		this.roleUuid = roleUuid;
	}

}
