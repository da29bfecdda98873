/*
 * Maps a role row in user_role; every field starts with a non-null default (empty strings, the
 * epoch as tstamp, canDelete true), so a newly built role holds no nulls until a setter stores
 * one.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 角色
 */
@Entity
@Table(name = "user_role")
public class Role extends BaseEntity {

	// uuid
	private String uuid = "";
	// 角色名称
	private String roleName = "";
	// 更新时间
	private Date tstamp = new Date(0);
	/*
	 * 备用字段 - 用户字段名称，逗号分隔
	 */
	private String userfield = "";
	// 是否可以修改与删除
	private Boolean canDelete = true;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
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

	/**
	 * Returns the Boolean wrapper, so callers that unbox it fail with a NullPointerException once
	 * null has been set.
	 */
	public Boolean getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(Boolean canDelete) {
		this.canDelete = canDelete;
	}

}
