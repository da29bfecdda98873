/*
 * Holds a batch update request in which each updatable value is paired with a Boolean flag named
 * isBatchUpdate followed by the field. The flags start as null, not false, while the values start
 * empty or true, so code reading a value must check its flag first. userIdList holds the target
 * users as one string with no parsing here.
 */
package cc.ixnelio.framework.user.viewbean;

/**
 * 用户端传递的批量更新用户信息的实体类
 *
 */
public class ViewUserBatchUpdate {
	
	/**
	 * Held as a single String; splitting it into ids is not done in this class.
	 */
	private String  userIdList = "";
	
	/**
	 * Null means unset. Unboxing it directly, as in if (getIsBatchUpdatePasswordChecksum()),
	 * throws NullPointerException, whereas Boolean.TRUE.equals(...) treats null as false.
	 */
	private Boolean isBatchUpdatePasswordChecksum = null;
	
	/**
	 * Defaults to an empty string, so it is indistinguishable from a blank password unless its
	 * flag is checked.
	 */
	private String  passwordChecksum = "";
	
	private Boolean isBatchUpdateDeptUuid = null;
	
	private String  deptUuid = "";
	
	private Boolean isBatchUpdateDeptNodes = null;
	
	private String  deptNodes = "";
	
	private Boolean isBatchUpdateRoleUuidList = null;
	
	private String  roleUuidList = "";
	
	/**
	 * Same null-means-unset rule as the other flags.
	 */
	private Boolean isBatchUpdateIsEnable = null;
	
	/**
	 * Defaults to true even while its flag is null, so reading this value alone would enable users
	 * that were never meant to change.
	 */
	private Boolean isEnable = true;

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

	public String getUserIdList() {
		return userIdList;
	}

	public void setUserIdList(String userIdList) {
		this.userIdList = userIdList;
	}

	public Boolean getIsBatchUpdatePasswordChecksum() {
		return isBatchUpdatePasswordChecksum;
	}

	public void setIsBatchUpdatePasswordChecksum(
			Boolean isBatchUpdatePasswordChecksum) {
		this.isBatchUpdatePasswordChecksum = isBatchUpdatePasswordChecksum;
	}

	public Boolean getIsBatchUpdateDeptUuid() {
		return isBatchUpdateDeptUuid;
	}

	public void setIsBatchUpdateDeptUuid(Boolean isBatchUpdateDeptUuid) {
		this.isBatchUpdateDeptUuid = isBatchUpdateDeptUuid;
	}

	public Boolean getIsBatchUpdateRoleUuidList() {
		return isBatchUpdateRoleUuidList;
	}

	public void setIsBatchUpdateRoleUuidList(Boolean isBatchUpdateRoleUuidList) {
		this.isBatchUpdateRoleUuidList = isBatchUpdateRoleUuidList;
	}

	public Boolean getIsBatchUpdateIsEnable() {
		return isBatchUpdateIsEnable;
	}

	public void setIsBatchUpdateIsEnable(Boolean isBatchUpdateIsEnable) {
		this.isBatchUpdateIsEnable = isBatchUpdateIsEnable;
	}

	public Boolean getIsBatchUpdateDeptNodes() {
		return isBatchUpdateDeptNodes;
	}

	public void setIsBatchUpdateDeptNodes(Boolean isBatchUpdateDeptNodes) {
		this.isBatchUpdateDeptNodes = isBatchUpdateDeptNodes;
	}

}
