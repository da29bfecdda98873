/*
 * Entry for a user picker that combines a user's id, uuid, login name, nickname and department
 * name. The id is text, unlike the Long ids in ViewDept, ViewGroup and ViewRole. Every field
 * defaults to empty.
 */
package cc.ixnelio.framework.user.viewbean;

/**
 * 用户选择框中的用户
 */
public class ViewUserBox {

	// 用户id
	private String id = "";
	// 用户uuid
	private String userUuid = "";
	// 登录名
	private String loginName = "";
	// 昵称
	private String nickName = "";
	// 部门名称
	private String deptName = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

}
