/*
 * Link row in user_user_role_link that joins one user uuid to one role uuid; both fields start as
 * null rather than empty.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户-角色连接类
 */
@Entity
@Table(name = "user_user_role_link")
public class UserRole extends BaseEntity {

	// 用户uuid
	private String userUuid;
	// 角色uuid
	private String roleUuid;

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getRoleUuid() {
		return roleUuid;
	}

	public void setRoleUuid(String roleUuid) {
		this.roleUuid = roleUuid;
	}

}
