/*
 * Builds tenant-scoped SQL for listing users: a paged row query, a matching count query and an
 * id-list query, each wrapping a filtered inner select on the user table that is ordered by id and
 * capped at LIMIT_MAX rows. All three share buildWhereSql, which first resolves a role into user
 * uuids with its own query and then appends the filter clauses. Parameters are collected in the
 * order their placeholders are appended and returned with the SQL in a SqlAndParams. Only the row
 * query joins department and role tables, adds sorting from the datatables request and adds limit
 * and offset.
 */
package cc.ixnelio.framework.user.sql;

import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.springutil.ApplicationHelper;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.user.viewbean.ViewUser;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.ISqlBuilderMultitenant;
import cc.ixnelio.framework.web.query.QueryUtil;
import cc.ixnelio.framework.web.query.SqlAndParams;
import cc.ixnelio.framework.web.query.datatable.Column;
import cc.ixnelio.framework.web.query.datatable.DatatablesParams;
import cc.ixnelio.framework.web.query.datatable.Order;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 用户相关的sql构造器
 *
 */
public class UserSqlBuilder implements ISqlBuilderMultitenant<ViewUser>{


	/**
	 * Looked up once, when the class is first loaded, so the application context must already be
	 * available by then; getUserUuidList uses it directly.
	 */
	private static JdbcTemplate jdbcTemplate = ApplicationHelper.getApplicationContext().getBean("jdbcTemplate",JdbcTemplate.class);

	/**
	 * Physical table name derived from the User entity; it is combined with the per-tenant
	 * database name in every query here.
	 */
	private static final String TABLE_NAME = DbUtil.getTableName(User.class);

	/**
	 * Caps the inner select, so the count query can never return more than 10000 and paging can
	 * only reach rows among the first 10000 ids that match.
	 */
	private static final String LIMIT_MAX = "10000";

	@Override
	public SqlAndParams buildSql(Long tenantId, CommRequestParams commRequestParams, ViewUser viewUser) {
		
		SqlAndParams sqlAndArgs =new SqlAndParams();
		StringBuilder sql = new StringBuilder();
		List<Object> sqlArgs = new ArrayList<Object>();
        
        // DISTINCT is needed because the role joins below can repeat a user once per role; no rl
        // or r columns are selected, so those copies collapse. The "1=1" lets every filter start
        // with AND.
        sql.append("SELECT DISTINCT t.*,IFNULL(d.deptName,'') AS deptName FROM (SELECT l.* FROM `").append(DbUtil.getDbname(tenantId)).append("`.`").append(TABLE_NAME).append("` l where 1=1 ");

        // Filters go into the inner select so the row cap is applied after filtering, not before.
        buildWhereSql(tenantId, sql, sqlArgs, viewUser);
        
        //内层先按id排序并限制行数
        sql.append(" ORDER BY l.id LIMIT "+LIMIT_MAX+" ) as t ");
        
        // rl and r add no selected columns, but a sort column such as r.roleName can refer to
        // them.
        sql.append("LEFT JOIN `").append(DbUtil.getDbname(tenantId)).append("`.`user_dept` d ON t.deptUuid = d.uuid")
        		.append(" LEFT JOIN `").append(DbUtil.getDbname(tenantId)).append("`.`user_user_role_link` rl ON t.uuid = rl.userUuid ")
        		.append(" LEFT JOIN `").append(DbUtil.getDbname(tenantId)).append("`.`user_role` r ON rl.roleUuid = r.uuid");

        DatatablesParams datatablesParams = commRequestParams.getDatatablesParams();
        List<Order> order = datatablesParams.getOrder();
        List<Column> columns = datatablesParams.getColumns();

        if (order != null && order.size() > 0) {
            sql.append(" order by");
            for(Order orderItem : order) {
                int orderColumIndex = orderItem.getColumn();
                String dir = orderItem.getDir();
                // The column index comes from the request and is used unchecked; an index outside
                // the columns list throws IndexOutOfBoundsException.
                String orderColum = columns.get(orderColumIndex).getName();

                //排序方向只允许asc/desc
                if (!"desc".equalsIgnoreCase(dir)) {
                    // Any other value, null included, becomes asc; "DESC" is kept as given.
                    dir = "asc";
                }
                //排序列名只允许字母、数字、下划线和点，否则按id排序
                if (orderColum == null || !orderColum.matches("[A-Za-z0-9_.]+")) {
                    // "t.loginName" passes, while "loginName desc" contains a space and is
                    // replaced.
                    orderColum = "t.id";
                }

                sql.append(" ").append(orderColum).append(" ").append(dir).append(",");
            }
            // Drops the trailing comma, e.g. " order by t.id asc, t.loginName desc," ends with
            // "desc".
            sql.deleteCharAt(sql.lastIndexOf(","));
        }

        // Paging applies to the outer joined result. For example, start 20 and length 10 gives
        // rows 21 to 30 of it.
        sql.append(" limit ").append(datatablesParams.getLength()).append(" offset ").append(datatablesParams.getStart());
        sqlAndArgs.setArgs(sqlArgs);
        sqlAndArgs.setSql(sql.toString());
        return sqlAndArgs;
	}

	@Override
	public SqlAndParams buildCountSql(Long tenantId, CommRequestParams commRequestParams, ViewUser viewUser) {
		
		SqlAndParams sqlAndArgs =new SqlAndParams();
		StringBuilder sql = new StringBuilder();
		List<Object> sqlArgs = new ArrayList<Object>();
	        
        // Uses the same inner select and cap as buildSql, so the total matches the rows that
        // paging can reach.
        sql.append("SELECT COUNT(*) FROM (SELECT l.id FROM `").append(DbUtil.getDbname(tenantId)).append("`.`").append(TABLE_NAME).append("` l where 1=1 ");
	        
	    buildWhereSql(tenantId, sql, sqlArgs, viewUser);
	    
	    //内层限制行数
	    sql.append(" ORDER BY l.id LIMIT "+LIMIT_MAX+" ) as t ");
	    
	    sqlAndArgs.setArgs(sqlArgs);
	    sqlAndArgs.setSql(sql.toString());
	        
        return sqlAndArgs;
	}

	@Override
	public SqlAndParams buildCheckedIdListSql(Long tenantId, ViewUser viewUser) {
		
		 
		SqlAndParams sqlAndArgs =new SqlAndParams();
		StringBuilder sql = new StringBuilder();
		List<Object> sqlArgs = new ArrayList<Object>();
		
        // Excludes the user whose uuid is 'admin' and has no paging, so it returns every matching
        // id up to the cap.
        sql.append("SELECT t.id FROM (SELECT l.id FROM `").append(DbUtil.getDbname(tenantId)).append("`.`").append(TABLE_NAME).append("` l where 1=1 AND uuid != 'admin' ");
        
        buildWhereSql(tenantId, sql, sqlArgs, viewUser);
        
        //内层限制行数
        sql.append(" ORDER BY l.id LIMIT "+LIMIT_MAX+" ) as t ");
        
	    sqlAndArgs.setArgs(sqlArgs);
	    sqlAndArgs.setSql(sql.toString());
	        
        return sqlAndArgs;
	}
	
	/**
	 * The role lookup runs before any clause is appended. Clauses and their args are appended in a
	 * fixed order, which keeps each placeholder aligned with its arg.
	 */
	private void buildWhereSql(Long tenantId,StringBuilder sql, List<Object> args, ViewUser viewUser) {

        List<String> userUuidList = getUserUuidList(tenantId,viewUser.getRoleUuid());
        
        QueryUtil.queryData(sql, args, viewUser.getId(), " AND l.id = ?" );
        QueryUtil.queryData(sql, args, viewUser.getLoginName(), " AND l.loginName = ?" );
        QueryUtil.queryData(sql, args, viewUser.getNickName(), " AND l.nickName = ?" );
        QueryUtil.queryData(sql, args, viewUser.getIsEnable(), " AND l.isEnable = ?" );
        QueryUtil.queryData(sql, args, viewUser.getDeptUuid(), " AND l.deptUuid = ?" );
        
        // roleUuid
        QueryUtil.in(sql, args, userUuidList, " AND l.uuid ");

    }
	
	private List<String> getUserUuidList(Long tenantId,String roleUuid) {
        List<String> userUuidList = null;
        
        // A null, empty or whitespace-only role skips the lookup and returns null.
        if(StringUtils.isNoneBlank(roleUuid)) {
        	String sql = "SELECT l.userUuid FROM `" + DbUtil.getDbname(tenantId) + "`.`user_user_role_link` l WHERE l.roleUuid = ?";
        	
			userUuidList = jdbcTemplate.queryForList(sql, String.class, roleUuid);
			
			if( userUuidList.size() == 0 ) {
				// A role with no linked users thus yields a uuid list holding only "", not an
				// empty list.
				userUuidList.add("");//没有匹配用户时用空字符串占位
			}
        }
        return userUuidList;

    }
	

}
