/*
 * One DataTables column entry; an Order refers to it by its position in the columns list.
 */
package cc.ixnelio.framework.web.query.datatable;

/**
 * 表格列，name为排序时使用的列名
 */
public class Column {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
