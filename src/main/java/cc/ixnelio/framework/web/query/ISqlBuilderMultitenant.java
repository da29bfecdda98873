package cc.ixnelio.framework.web.query;

public interface ISqlBuilderMultitenant<T> {

	/**
	 * 构建表格查询SQL和参数
	 * 
	 * @param tenantId
	 *            租户ID，用来在SQL动态加上数据库前缀，以隔离多租户的数据
	 * @param requestParams
	 *            查询条件
	 */
	public SqlAndParams buildSql(Long tenantId, CommRequestParams commParams, T requestParams);

	/**
	 * 构建表格数量查询SQL和参数
	 * 
	 * @param tenantId
	 *            租户ID，用来在SQL动态加上数据库前缀，以隔离多租户的数据
	 * @param requestParams
	 *            查询条件
	 */
	public SqlAndParams buildCountSql(Long tenantId, CommRequestParams commParams, T requestParams);

	/**
	 * 构建获取查询条件的所有ID的SQL
	 * 
	 * @param tenantId
	 *            租户ID，用来在SQL动态加上数据库前缀，以隔离多租户的数据
	 * @param requestParams
	 *            查询条件
	 */
	public SqlAndParams buildCheckedIdListSql(Long tenantId, T requestParams);

}
