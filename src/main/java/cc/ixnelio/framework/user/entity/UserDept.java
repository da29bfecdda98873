/*
 * Maps one row of user_user_dept_link, linking a user uuid to a department uuid; both fields start
 * null and are stored exactly as set.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户-部门连接类
 */
@Entity
@Table(name = "user_user_dept_link")
public class UserDept extends BaseEntity {
	
	//用户uuid
	private String userUuid;

	//部门uuid
	private String deptUuid;

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getDeptUuid() {
		return deptUuid;
	}

	public void setDeptUuid(String deptUuid) {
		this.deptUuid = deptUuid;
	}

}
