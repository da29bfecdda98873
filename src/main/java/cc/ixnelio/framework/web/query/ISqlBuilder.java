/*
 * Contract for building three statements for one set of query conditions: a paged table query, the
 * matching row count, and the list of all matching IDs, each returned as SQL text with its bound
 * arguments.
 */
package cc.ixnelio.framework.web.query;

public interface ISqlBuilder<T> {

	/**
	 * 构建表格查询SQL和参数
	 * */
	public SqlAndParams buildSql(CommRequestParams commParams, T requestParams);

	/**
	 * 构建表格数量查询SQL和参数
	 * */
	public SqlAndParams buildCountSql(CommRequestParams commParams, T requestParams);
	
	/**
	 * 构建获取查询条件的所有ID的SQL
	 * */
	public SqlAndParams buildCheckedIdListSql(T requestParams);

}
