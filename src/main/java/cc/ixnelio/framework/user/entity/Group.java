/*
 * Entity row in user_group for one user group, with a uuid, a name and a canDelete flag that
 * defaults to true. Unlike Dept, it keeps the equals and hashCode it inherits.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户组
 */
@Entity
@Table(name = "user_group")
public class Group extends BaseEntity {

	// uuid
	private String uuid = "";
	// 用户组名称
	private String groupName = "";
	// 是否可以修改与删除
	private Boolean canDelete = true;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Boolean getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(Boolean canDelete) {
		this.canDelete = canDelete;
	}

}
