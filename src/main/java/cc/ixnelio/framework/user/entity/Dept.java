/*
 * Entity row in user_dept for one department, with a uuid, name, type, parent department uuid,
 * update timestamp, spare field and a deletable flag. equals and hashCode use only the inherited
 * id. The timestamp starts at the epoch rather than null.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 部门
 */
@Entity
@Table(name = "user_dept")
public class Dept extends BaseEntity {

	// uuid
	private String uuid = "";
	// 部门名称
	private String deptName = "";
	// 部门类型
	private String deptType = "";
	// 上级部门uuid
	private String parent = "";
	// 更新时间
	private Date tstamp = new Date(0);
	// 备用字段
	private String userfield = "";
	// 是否可以修改与删除
	private Boolean canDelete = true;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDeptType() {
		return deptType;
	}

	public void setDeptType(String deptType) {
		this.deptType = deptType;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public Date getTstamp() {
		return tstamp;
	}

	public void setTstamp(Date tstamp) {
		this.tstamp = tstamp;
	}

	public String getUserfield() {
		return userfield;
	}

	public void setUserfield(String userfield) {
		this.userfield = userfield;
	}

	public Boolean getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(Boolean canDelete) {
		this.canDelete = canDelete;
	}

	/**
	 * 同一行数据（id相同）即为同一部门
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A Dept without an id equals only itself, so unsaved instances never collapse together.
		// Because the check uses instanceof, a subclass instance with the same id also compares
		// equal.
		if (!(obj instanceof Dept) || getId() == null) {
			return false;
		}
		// Example: two separately loaded copies with id 5 are equal, and a HashSet keeps only one
		// of them.
		return getId().equals(((Dept) obj).getId());
	}

	/**
	 * Kept consistent with equals: equal ids give equal hashes, and a missing id hashes to 0.
	 * Changing the id while the object sits in a hash collection breaks lookups.
	 */
	@Override
	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}

}
