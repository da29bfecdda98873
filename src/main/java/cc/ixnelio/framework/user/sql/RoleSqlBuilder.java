/*
 * Builds the SQL and bind arguments the role service uses to page, count and list the ids of roles
 * in one tenant's database. All three queries place the filter from buildWhereSql inside a derived
 * table of at most the first 10000 rows by id. Paging adds the request's sort and limit/offset
 * outside that table, and the id list also leaves out the role whose uuid is 'admin'.
 */
package cc.ixnelio.framework.user.sql;

import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.user.entity.Role;
import cc.ixnelio.framework.user.viewbean.ViewRole;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.ISqlBuilderMultitenant;
import cc.ixnelio.framework.web.query.QueryUtil;
import cc.ixnelio.framework.web.query.SqlAndParams;
import cc.ixnelio.framework.web.query.datatable.Column;
import cc.ixnelio.framework.web.query.datatable.DatatablesParams;
import cc.ixnelio.framework.web.query.datatable.Order;

import java.util.ArrayList;
import java.util.List;

public class RoleSqlBuilder implements ISqlBuilderMultitenant<ViewRole>{
	
    private static final String TABLE_NAME = DbUtil.getTableName(Role.class);
	
    /**
     * Inner row cap, so a count is never above 10000.
     */
    private static final String LIMIT_MAX = "10000";
    
    @Override
	public SqlAndParams buildSql(Long tenantId, CommRequestParams commRequestParams, ViewRole viewRole) {	
        SqlAndParams sqlAndArgs = new SqlAndParams();
        StringBuilder sql = new StringBuilder();
        List<Object> sqlArgs = new ArrayList<Object>();
        
        
		sql.append(
		        "SELECT * FROM ("
		        + "SELECT * FROM " 
		        + "`" + DbUtil.getDbname(tenantId) + "`" + "." + "`" + TABLE_NAME + "`"
		        + " l where 1=1 ");
		buildWhereSql(sql, sqlArgs, viewRole);
		sql.append(" ORDER BY l.id LIMIT " + LIMIT_MAX + " ) as t ");
		
		// For each order entry, the column is looked up by index in the request's columns. The
		// direction falls back to asc unless it reads desc in any case, and the name is cut down
		// to letters, digits, underscores and dots, so "role name" becomes "rolename".
		DatatablesParams datatablesParams = commRequestParams.getDatatablesParams();
		//根据参数构建排序
		List<Order> order = datatablesParams.getOrder();
		List<Column> columns = datatablesParams.getColumns();
		if(order != null && order.size() > 0){
			sql.append(" order by");
			for (Order orderItem : order) {
				int orderColumIndex = orderItem.getColumn();
				//排序方向和列名只保留安全值
				String dir = "desc".equalsIgnoreCase(orderItem.getDir()) ? "desc" : "asc";
				String orderColum = String.valueOf(columns.get(orderColumIndex).getName()).replaceAll("[^\\w.]", "");
				sql.append(" ").append(orderColum).append(" ").append(dir).append(",");
			}
			// Strips the last comma. Limit and offset then take the request's length and start, so
			// length 10 with start 0 returns the first ten sorted rows.
			sql.deleteCharAt(sql.lastIndexOf(","));
		}
		
		//根据参数构建分页
		sql.append(" limit ")
			.append(datatablesParams.getLength())  
		   .append(" offset ")
		   .append(datatablesParams.getStart());
		
		sqlAndArgs.setArgs(sqlArgs);
		sqlAndArgs.setSql(sql.toString());
		return sqlAndArgs;
	}
	
	/**
	 * Counts rows under the same filter and cap as buildSql, so the total matches the set that can
	 * be paged.
	 */
	@Override
	public SqlAndParams buildCountSql(Long tenantId, CommRequestParams commRequestParams, ViewRole viewRole) {
		SqlAndParams sqlAndArgs = new SqlAndParams();
        StringBuilder sql = new StringBuilder();
        List<Object> sqlArgs = new ArrayList<Object>();
        
        sql.append(
                "SELECT COUNT(*) FROM ("
                + "SELECT l.id FROM " 
		        + "`" + DbUtil.getDbname(tenantId) + "`" + "." + "`" + TABLE_NAME + "`"
                + " l where 1=1 ");	
		buildWhereSql(sql, sqlArgs, viewRole);
		sql.append(" ORDER BY l.id LIMIT " + LIMIT_MAX + " ) as t ");
		
		sqlAndArgs.setArgs(sqlArgs);
		sqlAndArgs.setSql(sql.toString());
		return sqlAndArgs;
	}

	/**
	 * Excludes the 'admin' uuid row, so it never lands in the id list.
	 */
	@Override
	public SqlAndParams buildCheckedIdListSql(Long tenantId, ViewRole viewRole) {
		SqlAndParams sqlAndArgs = new SqlAndParams();
        StringBuilder sql = new StringBuilder();
        List<Object> sqlArgs = new ArrayList<Object>();
        
        sql.append("SELECT t.id FROM ("
                + "SELECT l.id FROM " 
		        + "`" + DbUtil.getDbname(tenantId) + "`" + "." + "`" + TABLE_NAME + "`"
                + " l where 1=1 "
                + " AND uuid != 'admin' ");
		buildWhereSql(sql, sqlArgs, viewRole);
		sql.append(" ORDER BY l.id LIMIT " + LIMIT_MAX + " ) as t ");
		
		sqlAndArgs.setArgs(sqlArgs);
		sqlAndArgs.setSql(sql.toString());
		return sqlAndArgs;
	}
	
	/**
	 * Adds a uuid filter, then an id filter, after "where 1=1"; the args list grows in the same
	 * order as the placeholders.
	 */
	private void buildWhereSql(StringBuilder sql,
			List<Object> args, ViewRole viewRole) {
		QueryUtil.queryData(sql, args, viewRole.getUuid() , " "
				+ " AND  l.uuid =  ?");
		
		QueryUtil.queryData(sql, args, viewRole.getId(), " AND "
				+ "l.id = ?");
	}
}
