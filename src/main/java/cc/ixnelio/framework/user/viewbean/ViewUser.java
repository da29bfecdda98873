/*
 * Holds one user's display data and also serves as the filter object for UserSqlBuilder, which
 * reads id, loginName, nickName, isEnable and deptUuid as equality filters and roleUuid for a role
 * lookup. Fields start as empty strings, a null id, the epoch timestamp, deleteFlag 0 and isEnable
 * true, so a new instance carries those values into any filter built from it. deptName matches the
 * deptName alias produced by the list query.
 */
package cc.ixnelio.framework.user.viewbean;

import cc.ixnelio.framework.user.entity.Role;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewUser {
	
	/**
	 * The only field left null by default; the string fields start empty instead.
	 */
	private Long    id = null;
	
	private String  uuid = "";
	
	private String  loginName = "";
	
	private String  passwordChecksum = "";
	
	private String  nickName = "";
	
	private String  deptUuid = "";
	
	private String  deptName = "";
	
	private String  roleName = "";
	
	//角色id
	private String  roleUuid = "";

	//角色id列表
	private String  roleUuidList = "";
	
	//配置字段
	private String  config = "";
	
	/**
	 * Defaults to the epoch rather than null.
	 */
	private Date    tstamp =  new Date(0);
	
	private Integer deleteFlag = 0;
	
	/**
	 * Exposed as getIsEnable and setIsEnable, so the bean property name is isEnable.
	 */
	private Boolean isEnable = true;
	
	private String  userfield = "";
	
	private String  deptNodes = "";
	
	//用户的角色列表信息（一个用户对应多个角色）
	private List<Role> roleList = new ArrayList<Role>();
	
	public ViewUser() {
		
	}
	

	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public String getDeptName() {
		return deptName;
	}


	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}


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


	public List<Role> getRoleList() {
		return roleList;
	}


	public void setRoleList(List<Role> roleList) {
		this.roleList = roleList;
	}


	public String getRoleName() {
		return roleName;
	}


	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}


	public String getRoleUuidList() {
		return roleUuidList;
	}


	public void setRoleUuidList(String roleUuidList) {
		this.roleUuidList = roleUuidList;
	}


	public String getRoleUuid() {
		return roleUuid;
	}


	public void setRoleUuid(String roleUuid) {
		this.roleUuid = roleUuid;
	}

	public void setIsEnable(Boolean isEnable) {
		this.isEnable = isEnable;
	}


	public Boolean getIsEnable() {
		return isEnable;
	}

	public String getDeptNodes() {
		return deptNodes;
	}

	public void setDeptNodes(String deptNodes) {
		this.deptNodes = deptNodes;
	}

}
