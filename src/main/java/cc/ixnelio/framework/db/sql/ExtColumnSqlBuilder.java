/*
 * Builds the SQL text and bound arguments used to page, count and list the ids of ExtColumn rows
 * in a tenant's database. All three builders share one inner query: rows of the ExtColumn table in
 * the database named by DbUtil.getDbname(tenantId), filtered by buildWhereSql, ordered by id and
 * capped at LIMIT_MAX. Only buildSql adds an optional client-chosen ORDER BY and a limit/offset
 * taken from DatatablesParams. buildCountSql counts the capped rows, so a reported total never
 * exceeds the cap.
 */
package cc.ixnelio.framework.db.sql;

import cc.ixnelio.framework.db.entity.ExtColumn;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.db.viewbean.ViewExtColumn;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.ISqlBuilderMultitenant;
import cc.ixnelio.framework.web.query.QueryUtil;
import cc.ixnelio.framework.web.query.SqlAndParams;
import cc.ixnelio.framework.web.query.datatable.Column;
import cc.ixnelio.framework.web.query.datatable.DatatablesParams;
import cc.ixnelio.framework.web.query.datatable.Order;

import java.util.ArrayList;
import java.util.List;

public class ExtColumnSqlBuilder implements ISqlBuilderMultitenant<ViewExtColumn> {

	private static final String TABLE_NAME = DbUtil.getTableName(ExtColumn.class);

	/**
	 * Caps the inner subquery, so paging, counting and id listing all see at most the first 10000
	 * matching rows by id.
	 */
	private static final String LIMIT_MAX = "10000";
	
	@Override
	public SqlAndParams buildSql(final Long tenantId, final CommRequestParams commRequestParams, final ViewExtColumn viewExtColumn) {
		final SqlAndParams sqlAndArgs = new SqlAndParams();
		final StringBuilder sql = new StringBuilder();
		final List<Object> sqlArgs = new ArrayList<Object>();
		// The trailing where 1=1 lets buildWhereSql append conditions that each begin with AND.
		sql.append("SELECT * FROM (SELECT * FROM `").append(DbUtil.getDbname(tenantId)).append("`.`").append(TABLE_NAME).append("` l where 1=1 ");
		buildWhereSql(sql, sqlArgs, viewExtColumn);
		// Filtering happens inside the subquery before the cap, so the kept rows are the lowest
		// ids among the matches; the outer ORDER BY only reorders those.
		sql.append(" ORDER BY l.id LIMIT " + LIMIT_MAX + " ) as t ");

		final DatatablesParams datatablesParams = commRequestParams.getDatatablesParams();
		// 拼装order
		final List<Order> order = datatablesParams.getOrder();
		final List<Column> columns = datatablesParams.getColumns();
		// 是否排序
		final boolean isOrder = order != null && order.size() > 0;
		if (isOrder) {
			final int orderStart = sql.length();
			sql.append(" order by");
			for (final Order orderItem : order) {
				// Every index must exist in columns, or columns.get throws
				// IndexOutOfBoundsException. For example, an order entry with column 1 and dir
				// DESC, where columns[1] is named tableName, appends " tableName desc,".
				final int orderColumIndex = orderItem.getColumn();
				// only plain identifiers and asc/desc may reach the SQL text
				final String dir = "desc".equalsIgnoreCase(orderItem.getDir()) ? "desc" : "asc";
				final String orderColum = columns.get(orderColumIndex).getName();
				if (orderColum == null || !orderColum.matches("[\\w.]+")) {
					continue;
				}
				sql.append(" ").append(orderColum).append(" ").append(dir).append(",");
			}
			// A trailing comma means at least one term was kept. Otherwise every term was skipped,
			// and cutting back to orderStart removes the bare " order by".
			if (sql.charAt(sql.length() - 1) == ',') {
				sql.deleteCharAt(sql.length() - 1);
			} else {
				sql.setLength(orderStart);
			}
		}
		// Paging is applied even when no ordering is requested, and the length and start values
		// are used as given.
		sql.append(" limit ").append(datatablesParams.getLength()).append(" offset ").append(datatablesParams.getStart());
		sqlAndArgs.setArgs(sqlArgs);
		sqlAndArgs.setSql(sql.toString());
		return sqlAndArgs;
	}

	@Override
	public SqlAndParams buildCountSql(final Long tenantId, final CommRequestParams commRequestParams, final ViewExtColumn viewExtColumn) {
		final SqlAndParams sqlAndArgs = new SqlAndParams();
		final StringBuilder sql = new StringBuilder();
		final List<Object> sqlArgs = new ArrayList<Object>();
		sql.append("SELECT COUNT(*) FROM (SELECT l.id FROM `").append(DbUtil.getDbname(tenantId)).append("`.`").append(TABLE_NAME).append("` l where 1=1 ");
		buildWhereSql(sql, sqlArgs, viewExtColumn);
		sql.append(" ORDER BY l.id LIMIT " + LIMIT_MAX  + " ) as t ");
		sqlAndArgs.setArgs(sqlArgs);
		sqlAndArgs.setSql(sql.toString());

		return sqlAndArgs;
	}

	@Override
	public SqlAndParams buildCheckedIdListSql(final Long tenantId, final ViewExtColumn viewExtColumn) {
		final SqlAndParams sqlAndArgs = new SqlAndParams();
		final StringBuilder sql = new StringBuilder();
		final List<Object> sqlArgs = new ArrayList<Object>();
		sql.append("SELECT t.id FROM (SELECT l.id FROM `").append(DbUtil.getDbname(tenantId)).append("`.`").append(TABLE_NAME).append("` l where 1=1 ");
		buildWhereSql(sql, sqlArgs, viewExtColumn);
		sql.append(" ORDER BY l.id LIMIT " + LIMIT_MAX + " ) as t ");
		sqlAndArgs.setArgs(sqlArgs);
		sqlAndArgs.setSql(sql.toString());

		return sqlAndArgs;
	}

	private void buildWhereSql(final StringBuilder sql, final List<Object> args, final ViewExtColumn viewExtColumn) {

		// sqlArgs receives entries only through this call, so every bound argument in all three
		// queries comes from QueryUtil.queryData.
		QueryUtil.queryData(sql, args, viewExtColumn.getTableName(), " AND l.tableName = ?");

	}

}
