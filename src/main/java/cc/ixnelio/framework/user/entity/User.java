/*
 * Maps a user row in user_user. Every field starts non-null: empty strings, tstamp at the epoch,
 * deleteFlag 0, isEnable and canDelete true, and adminflag false. Identity for equals comes only
 * from the id inherited from BaseEntity, so two instances with different login names but the same
 * id compare equal.
 */
package cc.ixnelio.framework.user.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 用户类
 */
@Entity
@Table(name = "user_user")
public class User extends BaseEntity {

	private String uuid = "";
	// 登录用户名
	private String loginName = "";
	// 密码
	private String passwordChecksum = "";
	// 昵称
	private String nickName = "";
	// 部门uuid
	private String deptUuid = "";
	private String config = "";
	// 更新时间
	private Date tstamp = new Date(0);
	// 删除标志，如 0:未删除, 1:已删除
	private Integer deleteFlag = 0;
	// 是否可用
	private Boolean isEnable = true;
	/*
	 * 备用字段 - 用户字段名称，逗号分隔
	 */
	private String userfield = "";

	private Boolean adminflag = false;
	// 是否可以修改与删除
	private Boolean canDelete = true;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPasswordChecksum() {
		return passwordChecksum;
	}

	public void setPasswordChecksum(String passwordChecksum) {
		this.passwordChecksum = passwordChecksum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDeptUuid() {
		return deptUuid;
	}

	public void setDeptUuid(String deptUuid) {
		this.deptUuid = deptUuid;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public Date getTstamp() {
		return tstamp;
	}

	public void setTstamp(Date tstamp) {
		this.tstamp = tstamp;
	}

	public Integer getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(Integer deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getUserfield() {
		return userfield;
	}

	public void setUserfield(String userfield) {
		this.userfield = userfield;
	}

	public Boolean getAdminflag() {
		return adminflag;
	}

	public void setAdminflag(Boolean adminflag) {
		this.adminflag = adminflag;
	}



	/**
	 * Any argument that is not a User, null included, yields false. Otherwise only getId() of the
	 * two sides is compared, and every other field, such as uuid or loginName, is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean flag = obj instanceof User;
		if (!flag) {
			return false;
		} else {
			User other = (User) obj;
			if (this.getId() == other.getId()) {
				return true;
			} else {
				return false;
			}
		}
	}

	public Boolean getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(Boolean isEnable) {
		this.isEnable = isEnable;
	}

	public Boolean getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(Boolean canDelete) {
		this.canDelete = canDelete;
	}

}
