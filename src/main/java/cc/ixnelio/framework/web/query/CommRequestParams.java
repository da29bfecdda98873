/*
 * Request holder for table queries. Its DataTables paging and sort parameters start as a default
 * instance, so they read non-null unless a setter replaces them with null.
 */
package cc.ixnelio.framework.web.query;

import cc.ixnelio.framework.web.query.datatable.DatatablesParams;

/**
 * 表格查询的公共请求参数
 */
public class CommRequestParams {

	private DatatablesParams datatablesParams = new DatatablesParams();

	public DatatablesParams getDatatablesParams() {
		return datatablesParams;
	}

	public void setDatatablesParams(DatatablesParams datatablesParams) {
		this.datatablesParams = datatablesParams;
	}
}
