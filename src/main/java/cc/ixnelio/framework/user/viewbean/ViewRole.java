/*
 * Display bean for a role with its id, uuid, name and spare field. The spare property is userField
 * with a capital F, unlike Dept's userfield, so name-based binding must use this spelling.
 */
package cc.ixnelio.framework.user.viewbean;

/**
 * 角色视图
 */
public class ViewRole {

	// 主键
	private Long id;
	// uuid
	private String uuid = "";
	// 角色名称
	private String roleName = "";
	// 备用字段
	private String userField = "";

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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

	public String getUserField() {
		return userField;
	}

	public void setUserField(String userField) {
		this.userField = userField;
	}

}
