/*
 * Holds what the client sends to save users in one batch: a login name prefix with start and stop
 * values, plus one password checksum, department, department nodes, role uuid list and enabled
 * flag shared by all of them. Every value is stored as given, with no parsing or range checks, and
 * the strings default to empty.
 */
package cc.ixnelio.framework.user.viewbean;

/**
 * 用户端传递的批量保存用户信息的实体类
 *
 */
public class ViewUserBatchSave {
	
	
	private String loginNameAddPrefix = "";
	
	/**
	 * Start and stop are strings, so whether they are numbers, and their order, is not checked
	 * here.
	 */
	private String loginNameAddStart = "";
	
	private String loginNameAddStop = "";
	
	private String  passwordChecksum = "";
	
	private String  deptUuid = "";
	
	private String  deptNodes = "";
	
	/**
	 * A single String rather than a collection.
	 */
	private String  roleUuidList = "";
	
	/**
	 * Defaults to true when the client omits it.
	 */
	private Boolean isEnable = true;

	public String getLoginNameAddPrefix() {
		return loginNameAddPrefix;
	}

	public void setLoginNameAddPrefix(String loginNameAddPrefix) {
		this.loginNameAddPrefix = loginNameAddPrefix;
	}

	public String getLoginNameAddStart() {
		return loginNameAddStart;
	}

	public void setLoginNameAddStart(String loginNameAddStart) {
		this.loginNameAddStart = loginNameAddStart;
	}

	public String getLoginNameAddStop() {
		return loginNameAddStop;
	}

	public void setLoginNameAddStop(String loginNameAddStop) {
		this.loginNameAddStop = loginNameAddStop;
	}

	public String getPasswordChecksum() {
		return passwordChecksum;
	}

	public void setPasswordChecksum(String passwordChecksum) {
		this.passwordChecksum = passwordChecksum;
	}

	public String getDeptUuid() {
		return deptUuid;
	}

	public void setDeptUuid(String deptUuid) {
		this.deptUuid = deptUuid;
	}

	public String getRoleUuidList() {
		return roleUuidList;
	}

	public void setRoleUuidList(String roleUuidList) {
		this.roleUuidList = roleUuidList;
	}

	public String getDeptNodes() {
		return deptNodes;
	}

	public void setDeptNodes(String deptNodes) {
		this.deptNodes = deptNodes;
	}

	public Boolean getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(Boolean isEnable) {
		this.isEnable = isEnable;
	}

}
