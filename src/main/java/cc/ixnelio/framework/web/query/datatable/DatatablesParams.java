/*
 * Paging and sorting parameters as DataTables submits them. start is the zero-based row offset,
 * length is the page size, order holds the sort entries, and columns is the list those entries
 * index into. Example: start 20 with length 10 asks for rows 21 to 30.
 */
package cc.ixnelio.framework.web.query.datatable;

import java.util.ArrayList;
import java.util.List;

/**
 * DataTables提交的分页与排序参数，默认第一页、不排序
 */
public class DatatablesParams {

	private Integer start = 0;

	private Integer length = 10;

	private List<Order> order = new ArrayList<Order>();

	private List<Column> columns = new ArrayList<Column>();

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public List<Order> getOrder() {
		return order;
	}

	public void setOrder(List<Order> order) {
		this.order = order;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}
}
