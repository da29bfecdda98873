/*
 * Link row in user_user_group_link that joins one group uuid to one user uuid; both fields start
 * as null rather than empty.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户组-用户连接类
 */
@Entity
@Table(name = "user_user_group_link")
public class UserGroup extends BaseEntity {

	// 用户组uuid
	private String groupUuid;
	// 用户uuid
	private String userUuid;

	public String getGroupUuid() {
		return groupUuid;
	}

	public void setGroupUuid(String groupUuid) {
		this.groupUuid = groupUuid;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

}
