/*
 * Builds tenant-scoped SQL for a customer table in three forms: a sorted, paged row query, a count
 * query and a capped ID list. Each public method starts a fresh builder and argument list,
 * qualifies the table with the tenant's database name, and then calls buildWhereSql to append the
 * shared conditions. Because of this, the count and ID queries always filter exactly as the page
 * query does. Sorting and paging come from the DataTables parameters inside the common request
 * params.
 */
package cc.ixnelio.framework.web.query.sample;

import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.ISqlBuilderMultitenant;
import cc.ixnelio.framework.web.query.QueryUtil;
import cc.ixnelio.framework.web.query.SqlAndParams;
import cc.ixnelio.framework.web.query.datatable.Column;
import cc.ixnelio.framework.web.query.datatable.DatatablesParams;
import cc.ixnelio.framework.web.query.datatable.Order;

import java.util.ArrayList;
import java.util.List;

public class CustomerSqlBuilder implements ISqlBuilderMultitenant<CustomerViewBean> {
	private static final String TABLE_NAME = "customer_table";
	private static final String LIMIT_MAX = "10000"; // 获取全部ID时用到的limit，设置查询条数最多为1万条

	/**
	 * 构建表格查询SQL和参数
	 * */
	@Override
	public SqlAndParams buildSql(Long tenantId, CommRequestParams commParams, CustomerViewBean requestParams) {

		SqlAndParams sqlAndArgs = new SqlAndParams();
		StringBuilder sql = new StringBuilder();
		List<Object> sqlArgs = new ArrayList<Object>();

		// Database and table names are wrapped in backticks, in MySQL style, and concatenated into
		// the SQL, because identifiers cannot be bound as "?" parameters.
		String tableName = "`" + DbUtil.getDbname(tenantId) + "`.`" + TABLE_NAME + "`";
		// The statement deliberately ends in "where": buildWhereSql always adds " 1=1", so the
		// clause stays valid when no condition applies.
		sql.append("select col1,col2,col3 from " + tableName + " c where");

		// 根据提供的查询条件构建where部分SQL
		buildWhereSql(sql, sqlArgs, requestParams);
		sql.append(" order by");

		// 查询参数部分
		DatatablesParams datatablesParams = commParams.getDatatablesParams();

		// 根据前端的order参数对数据进行排序
		List<Order> order = datatablesParams.getOrder();
		List<Column> columns = datatablesParams.getColumns();
		for (Order orderItem : order) {
			// The order entry gives an index into the DataTables column list; an index outside
			// that list makes columns.get throw IndexOutOfBoundsException.
			int orderColumIndex = orderItem.getColumn(); // order排序循环
			// 排序方向只允许asc或desc
			String dir = "desc".equalsIgnoreCase(orderItem.getDir()) ? "desc" : "asc";
			String orderColum = columns.get(orderColumIndex).getName();
			// 列名来自请求参数，只保留标识符字符
			if (orderColum != null) {
				// Every character other than a letter, digit, underscore or dot is removed, so
				// "name; x" becomes "namex". An empty result would leave only the direction in the
				// clause.
				orderColum = orderColum.replaceAll("[^A-Za-z0-9_.]", "");
			}
			sql.append(" " + orderColum + " " + dir + ",");
		}

		// Each loop pass leaves a trailing comma. With two entries the text " order by a asc, b
		// desc," loses its last comma; with no entries the whole " order by" is removed.
		if (order.isEmpty()) {
			sql.delete(sql.lastIndexOf(" order by"), sql.length());
		} else {
			sql.deleteCharAt(sql.lastIndexOf(","));
		}
		// Length and start map straight to LIMIT and OFFSET, so length 10 with start 20 returns
		// rows 21 to 30.
		sql.append(" limit " + datatablesParams.getLength() + " offset " + datatablesParams.getStart());

		sqlAndArgs.setArgs(sqlArgs);
		sqlAndArgs.setSql(sql.toString());

		return sqlAndArgs;
	}

	/**
	 * 构建表格数量查询SQL和参数
	 * */
	@Override
	public SqlAndParams buildCountSql(Long tenantId, CommRequestParams commParams, CustomerViewBean requestParams) {

		SqlAndParams sqlAndArgs = new SqlAndParams();
		StringBuilder sql = new StringBuilder();
		List<Object> sqlArgs = new ArrayList<Object>();

		String tableName = "`" + DbUtil.getDbname(tenantId) + "`.`" + TABLE_NAME + "`";
		sql.append("select count(*) from " + tableName + " c where");

		// 根据提供的查询条件构建where部分SQL
		buildWhereSql(sql, sqlArgs, requestParams);

		sqlAndArgs.setArgs(sqlArgs);
		sqlAndArgs.setSql(sql.toString());

		return sqlAndArgs;
	}

	@Override
	public SqlAndParams buildCheckedIdListSql(Long tenantId, CustomerViewBean requestParams) {
		SqlAndParams sqlAndArgs = new SqlAndParams();
		StringBuilder sql = new StringBuilder();
		List<Object> sqlArgs = new ArrayList<Object>();
		String tableName = "`" + DbUtil.getDbname(tenantId) + "`.`" + TABLE_NAME + "`";

		// The inner query sorts by id and stops at LIMIT_MAX rows, so at most 10,000 IDs come
		// back; the outer select only re-projects t.id.
		sql.append("SELECT t.id FROM (SELECT c.id FROM " + tableName + " c where");

		// 设置查询条件
		buildWhereSql(sql, sqlArgs, requestParams);
		sql.append(" ORDER BY c.id LIMIT " + LIMIT_MAX + " ) as t ");
		System.out.println("GetPkIdListSQL---------------------" + sql);

		sqlAndArgs.setArgs(sqlArgs);
		sqlAndArgs.setSql(sql.toString());

		return sqlAndArgs;
	}

	/**
	 * 构建where部分SQL
	 * */
	private void buildWhereSql(StringBuilder sql, List<Object> args, CustomerViewBean requestParams) {
		// Every condition that follows begins with " and", and the values for its "?" placeholders
		// are added to args in placeholder order.
		sql.append(" 1=1");
		QueryUtil.queryData(sql, args, requestParams.getCustomerName(), " and c.customerName = ?");
		QueryUtil.dateTime(sql, args, requestParams.getBirthday(), " and c.birthday >= ?");

	}
	
	public String buildMySql1(){
		return null;
		
	}
	
	public String buildMySql2(){
		return null;
		
	}
}
