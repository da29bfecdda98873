/*
 * Display bean for a department. It adds the parent department's name to the department data and
 * exposes the spare field as deptField. It carries no entity mapping, and its strings default to
 * empty.
 */
package cc.ixnelio.framework.user.viewbean;

/**
 * 部门视图
 */
public class ViewDept {

	// 主键
	private Long id;
	// uuid
	private String uuid = "";
	// 部门名称
	private String deptName = "";
	// 部门类型
	private String deptType = "";
	// 上级部门uuid
	private String parent = "";
	// 上级部门名称
	private String parentName = "";
	// 备用字段
	private String deptField = "";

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

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getDeptField() {
		return deptField;
	}

	public void setDeptField(String deptField) {
		this.deptField = deptField;
	}

	// 数据库列 userfield 即备用字段
	public void setUserfield(String userfield) {
		// This second setter gives the bean a writable property named userfield with no matching
		// getter, so bean-property binding of a userfield value fills deptField.
		this.deptField = userfield;
	}

}
