/*
 * Display bean for a user group with its id, uuid, name and the number of users in it. userCount
 * starts at 0, so an unset count reads 0 rather than null.
 */
package cc.ixnelio.framework.user.viewbean;

/**
 * 用户组视图
 */
public class ViewGroup {

	// 主键
	private Long id;
	// uuid
	private String uuid = "";
	// 用户组名称
	private String groupName = "";
	// 组内用户数
	private Long userCount = 0L;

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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Long getUserCount() {
		return userCount;
	}

	public void setUserCount(Long userCount) {
		this.userCount = userCount;
	}

}
