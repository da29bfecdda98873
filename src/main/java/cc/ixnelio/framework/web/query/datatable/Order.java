/*
 * Sort entry in which column is an index into DatatablesParams.columns and dir gives the
 * direction, ascending by default.
 */
package cc.ixnelio.framework.web.query.datatable;

/**
 * 排序项：列序号与方向
 */
public class Order {

	private int column;

	private String dir = "asc";

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}
}
