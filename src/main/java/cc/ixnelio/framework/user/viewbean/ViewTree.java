/*
 * Flat tree node for display. Each node's pid holds its parent's id, which is how the hierarchy is
 * expressed. checked marks a preselected node and is false by default.
 */
package cc.ixnelio.framework.user.viewbean;

/**
 * 树节点
 */
public class ViewTree {

	// 节点id
	private String id = "";
	// 上级节点id
	private String pid = "";
	// 节点名称
	private String name = "";
	// 是否选中
	private Boolean checked = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

}
