/*
 * Checks the SQL text and the ordered argument lists that the role, dept, group, ext-column and
 * customer builders produce for one tenant, and also the QueryUtil helpers that append conditions.
 * Each builder returns a SqlAndParams: SQL with ? placeholders plus args in placeholder order, and
 * filter values appear only in args, never in the text. The schema name comes from the tenant id.
 * Most builders filter, sort by l.id and cap rows at 10000 in an inner query, then apply the
 * requested order and paging on the outer alias t. The norm helper makes these comparisons
 * insensitive to whitespace.
 */
package cc.ixnelio.framework.web.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.ixnelio.framework.db.sql.ExtColumnSqlBuilder;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.db.viewbean.ViewExtColumn;
import cc.ixnelio.framework.user.sql.DeptSqlBuilder;
import cc.ixnelio.framework.user.sql.GroupSqlBuilder;
import cc.ixnelio.framework.user.sql.RoleSqlBuilder;
import cc.ixnelio.framework.user.viewbean.ViewDept;
import cc.ixnelio.framework.user.viewbean.ViewGroup;
import cc.ixnelio.framework.user.viewbean.ViewRole;
import cc.ixnelio.framework.web.query.datatable.Column;
import cc.ixnelio.framework.web.query.datatable.DatatablesParams;
import cc.ixnelio.framework.web.query.datatable.Order;
import cc.ixnelio.framework.web.query.sample.CustomerSqlBuilder;
import cc.ixnelio.framework.web.query.sample.CustomerViewBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlBuilderTest {

	/**
	 * Tenant 7 maps to the schema ixnelio_test_7, which appears in every expected table reference.
	 */
	private static final Long TENANT = 7L;

	/** Collapses whitespace, so only the tokens of the SQL are compared. */
	private static String norm(SqlAndParams sp) {
		// Trims the SQL and turns each whitespace run into one space, so "SELECT  *\n FROM"
		// compares as "SELECT * FROM".
		return sp.getSql().trim().replaceAll("\\s+", " ");
	}

	/** Paging plus order entries given as (column index, direction) pairs over the named columns. */
	private static CommRequestParams params(int length, int start, List<String> columnNames, Object... orderPairs) {
		DatatablesParams dt = new DatatablesParams();
		dt.setLength(length);
		dt.setStart(start);
		List<Column> columns = new ArrayList<>();
		for (String name : columnNames) {
			Column column = new Column();
			column.setName(name);
			columns.add(column);
		}
		dt.setColumns(columns);
		List<Order> orders = new ArrayList<>();
		// Reads the pairs two at a time. An odd count fails on orderPairs[i + 1], and a pair in
		// the wrong order fails the casts.
		for (int i = 0; i < orderPairs.length; i += 2) {
			Order order = new Order();
			// The order refers to a column by its index in columnNames, not by name.
			order.setColumn((Integer) orderPairs[i]);
			order.setDir((String) orderPairs[i + 1]);
			orders.add(order);
		}
		dt.setOrder(orders);
		CommRequestParams comm = new CommRequestParams();
		comm.setDatatablesParams(dt);
		return comm;
	}

	/**
	 * The full SQL is passed as the failure message, so a mismatch shows the whole statement.
	 */
	private static void assertEndsWith(String suffix, String actual) {
		assertTrue(actual.endsWith(suffix), actual);
	}

	@Test
	void roleQueriesBindFiltersSortPageAndCapAtTenThousand() {
		assertEquals("ixnelio_test_7", DbUtil.getDbname(TENANT));

		ViewRole role = new ViewRole();
		// This uuid contains quote characters, so it must come back in args while the SQL shows
		// only its placeholder.
		String hostile = "x' OR '1'='1";
		role.setUuid(hostile);
		role.setId(5L);
		// Length 20 and start 40 select the third page of 20 rows. The order entry (1, "desc")
		// sorts by column 1, which is roleName, in descending order.
		CommRequestParams comm = params(20, 40, List.of("id", "roleName"), 1, "desc");
		String where = "`ixnelio_test_7`.`user_role` l where 1=1 AND l.uuid = ? AND l.id = ?";

		SqlAndParams page = new RoleSqlBuilder().buildSql(TENANT, comm, role);
		// The requested sort and paging act on alias t, so they only see the at most 10000 rows
		// that the inner query kept in l.id order.
		assertEquals("SELECT * FROM (SELECT * FROM " + where
				+ " ORDER BY l.id LIMIT 10000 ) as t order by roleName desc limit 20 offset 40", norm(page));
		assertEquals(List.of(hostile, 5L), page.getArgs());

		SqlAndParams count = new RoleSqlBuilder().buildCountSql(TENANT, comm, role);
		// The count wraps the same capped inner query, selects only l.id and adds no outer order
		// or paging, so the count also stops at 10000.
		assertEquals("SELECT COUNT(*) FROM (SELECT l.id FROM " + where + " ORDER BY l.id LIMIT 10000 ) as t", norm(count));
		assertEquals(List.of(hostile, 5L), count.getArgs());

		// The id list never includes the built-in admin role.
		SqlAndParams ids = new RoleSqlBuilder().buildCheckedIdListSql(TENANT, role);
		// The fixed uuid != 'admin' condition is written into the SQL itself and adds no argument.
		// It comes before the bound filters.
		assertEquals("SELECT t.id FROM (SELECT l.id FROM `ixnelio_test_7`.`user_role` l where 1=1 AND uuid != 'admin'"
				+ " AND l.uuid = ? AND l.id = ? ORDER BY l.id LIMIT 10000 ) as t", norm(ids));
		assertEquals(List.of(hostile, 5L), ids.getArgs());

		// Blank filters add no condition and no argument; default paging is the first 10 rows.
		SqlAndParams blank = new RoleSqlBuilder().buildSql(TENANT, new CommRequestParams(), new ViewRole());
		// Empty request params give no order by and default to limit 10 offset 0.
		assertEquals("SELECT * FROM (SELECT * FROM `ixnelio_test_7`.`user_role` l where 1=1"
				+ " ORDER BY l.id LIMIT 10000 ) as t limit 10 offset 0", norm(blank));
		assertEquals(List.of(), blank.getArgs());
	}

	@Test
	void deptGroupExtColumnAndCustomerBindTheirOwnFilters() {
		ViewDept dept = new ViewDept();
		dept.setUuid("d-1");
		dept.setParent("p-1");
		dept.setId(3L);
		String deptWhere = "`ixnelio_test_7`.`user_dept` l where 1=1 AND l.uuid = ? AND l.parent = ? AND l.id = ?"
				+ " ORDER BY l.id LIMIT 10000 ) as t";
		DeptSqlBuilder deptBuilder = new DeptSqlBuilder();
		SqlAndParams deptPage = deptBuilder.buildSql(TENANT, new CommRequestParams(), dept);
		// Dept binds uuid, parent and id, and args follows that same order.
		assertEquals("SELECT * FROM (SELECT * FROM " + deptWhere + " limit 10 offset 0", norm(deptPage));
		assertEquals(List.of("d-1", "p-1", 3L), deptPage.getArgs());
		assertEquals("SELECT COUNT(*) FROM (SELECT l.id FROM " + deptWhere,
				norm(deptBuilder.buildCountSql(TENANT, new CommRequestParams(), dept)));
		SqlAndParams deptIds = deptBuilder.buildCheckedIdListSql(TENANT, dept);
		assertEquals("SELECT t.id FROM (SELECT l.id FROM " + deptWhere, norm(deptIds));
		assertEquals(List.of("d-1", "p-1", 3L), deptIds.getArgs());
		// A dept with no filters set yields an empty args list.
		assertEquals(List.of(), deptBuilder.buildCountSql(TENANT, new CommRequestParams(), new ViewDept()).getArgs());

		// Group binds id before uuid.
		ViewGroup group = new ViewGroup();
		group.setId(9L);
		group.setUuid("g-1");
		String groupWhere = "`ixnelio_test_7`.`user_group` l where 1=1 AND l.id = ? AND l.uuid = ?"
				+ " ORDER BY l.id LIMIT 10000 ) as t";
		GroupSqlBuilder groupBuilder = new GroupSqlBuilder();
		SqlAndParams groupPage = groupBuilder.buildSql(TENANT, new CommRequestParams(), group);
		assertEquals("SELECT * FROM (SELECT * FROM " + groupWhere + " limit 10 offset 0", norm(groupPage));
		assertEquals(List.of(9L, "g-1"), groupPage.getArgs());
		assertEquals("SELECT COUNT(*) FROM (SELECT l.id FROM " + groupWhere,
				norm(groupBuilder.buildCountSql(TENANT, new CommRequestParams(), group)));
		assertEquals("SELECT t.id FROM (SELECT l.id FROM " + groupWhere, norm(groupBuilder.buildCheckedIdListSql(TENANT, group)));
		assertEquals(List.of(), groupBuilder.buildCheckedIdListSql(TENANT, new ViewGroup()).getArgs());

		ViewExtColumn ext = new ViewExtColumn();
		ext.setTableName("crm_customer");
		// The ext-column builder filters only on tableName.
		String extWhere = "`ixnelio_test_7`.`ext_column` l where 1=1 AND l.tableName = ? ORDER BY l.id LIMIT 10000 ) as t";
		ExtColumnSqlBuilder extBuilder = new ExtColumnSqlBuilder();
		SqlAndParams extPage = extBuilder.buildSql(TENANT, new CommRequestParams(), ext);
		assertEquals("SELECT * FROM (SELECT * FROM " + extWhere + " limit 10 offset 0", norm(extPage));
		assertEquals(List.of("crm_customer"), extPage.getArgs());
		assertEquals("SELECT COUNT(*) FROM (SELECT l.id FROM " + extWhere,
				norm(extBuilder.buildCountSql(TENANT, new CommRequestParams(), ext)));
		assertEquals("SELECT t.id FROM (SELECT l.id FROM " + extWhere, norm(extBuilder.buildCheckedIdListSql(TENANT, ext)));
		assertEquals(List.of(), extBuilder.buildCountSql(TENANT, new CommRequestParams(), new ViewExtColumn()).getArgs());

		// The customer birthday text is bound as a parsed Date.
		CustomerViewBean customer = new CustomerViewBean();
		customer.setCustomerName("Tom");
		customer.setBirthday("1990-01-01");
		CustomerSqlBuilder customerBuilder = new CustomerSqlBuilder();
		SqlAndParams customerCount = customerBuilder.buildCountSql(TENANT, new CommRequestParams(), customer);
		// The customer count is a plain count with no inner query and no 10000 cap. The birthday
		// is compared with >=.
		assertEquals("select count(*) from `ixnelio_test_7`.`customer_table` c where 1=1"
				+ " and c.customerName = ? and c.birthday >= ?", norm(customerCount));
		// GregorianCalendar months start at 0, so this is local midnight on 1 January 1990, the
		// Date the birthday text must parse to.
		assertEquals(List.of("Tom", new GregorianCalendar(1990, 0, 1).getTime()), customerCount.getArgs());
		SqlAndParams customerIds = customerBuilder.buildCheckedIdListSql(TENANT, new CustomerViewBean());
		// Unlike its count, the customer id list uses the capped inner query, with alias c.
		assertEquals("SELECT t.id FROM (SELECT c.id FROM `ixnelio_test_7`.`customer_table` c where 1=1"
				+ " ORDER BY c.id LIMIT 10000 ) as t", norm(customerIds));
		assertEquals(List.of(), customerIds.getArgs());
	}

	@Test
	void orderColumnsAreSanitisedTheWayEachBuilderDoes() {
		// Column 1 is sorted first, then column 0; only "desc" (any case) stays desc.
		List<String> names = List.of("l.id", "name; drop table x");
		// Column 0 is "l.id" and column 1 is "name; drop table x". The orders are column 1 "DESC"
		// and then column 0 "sideways", and "sideways" ends up as asc.
		CommRequestParams twoOrders = params(10, 0, names, 1, "DESC", 0, "sideways");

		// Role, Dept and Group strip every character other than letters, digits, '_' and '.'.
		String stripped = " order by namedroptablex desc, l.id asc limit 10 offset 0";
		assertEndsWith(stripped, norm(new RoleSqlBuilder().buildSql(TENANT, twoOrders, new ViewRole())));
		assertEndsWith(stripped, norm(new DeptSqlBuilder().buildSql(TENANT, twoOrders, new ViewDept())));
		assertEndsWith(stripped, norm(new GroupSqlBuilder().buildSql(TENANT, twoOrders, new ViewGroup())));
		// Customer strips the same way.
		assertEquals("select col1,col2,col3 from `ixnelio_test_7`.`customer_table` c where 1=1" + stripped,
				norm(new CustomerSqlBuilder().buildSql(TENANT, twoOrders, new CustomerViewBean())));

		// ExtColumn drops a name that is not a plain identifier, and a null name ...
		String extPrefix = "SELECT * FROM (SELECT * FROM `ixnelio_test_7`.`ext_column` l where 1=1"
				+ " ORDER BY l.id LIMIT 10000 ) as t";
		// Column 1 is dropped, and only l.id asc remains in the order by.
		assertEquals(extPrefix + " order by l.id asc limit 10 offset 0",
				norm(new ExtColumnSqlBuilder().buildSql(TENANT, twoOrders, new ViewExtColumn())));
		// ... and leaves out "order by" altogether when no requested column survives.
		CommRequestParams allDropped = params(5, 15, Arrays.asList("a b", null), 0, "asc", 1, "desc");
		// Paging still applies: length 5 and start 15 give limit 5 offset 15.
		assertEquals(extPrefix + " limit 5 offset 15",
				norm(new ExtColumnSqlBuilder().buildSql(TENANT, allDropped, new ViewExtColumn())));
	}

	@Test
	void queryUtilAddsConditionsOnlyForPresentValues() {
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<>();

		// Null, empty and blank values add nothing.
		QueryUtil.queryData(sql, args, null, " AND a = ?");
		QueryUtil.queryData(sql, args, " ", " AND a = ?");
		QueryUtil.dateTime(sql, args, "  ", " AND d >= ?");
		QueryUtil.in(sql, args, null, " AND l.id");
		QueryUtil.in(sql, args, List.of(), " AND l.id");
		// None of the five calls above changed the SQL or args.
		assertEquals("", sql.toString());
		assertEquals(List.of(), args);

		// Zero counts as a present value, so it adds a condition and an argument.
		QueryUtil.queryData(sql, args, 0, " AND a = ?");
		// One placeholder is written per element, so three ids give (?,?,?) and their args are
		// appended in list order.
		QueryUtil.in(sql, args, List.of(1L, 2L, 3L), " AND l.id");
		// Month index 1 in the expected Date is February, and 2024 is a leap year, so this parses
		// to 13:45 local time on 29 February 2024.
		QueryUtil.dateTime(sql, args, "2024-02-29 13:45", " AND d >= ?");
		assertEquals("AND a = ? AND l.id IN (?,?,?) AND d >= ?", sql.toString().trim().replaceAll("\\s+", " "));
		assertEquals(List.of(0, 1L, 2L, 3L, new GregorianCalendar(2024, 1, 29, 13, 45).getTime()), args);

		// An empty or missing list given to inString yields a condition that matches no row.
		List<Object> inArgs = new ArrayList<>();
		// Unlike the other helpers, inString returns the fragment instead of appending it. An
		// empty or null list produces a condition that is always false, so an empty selection
		// matches no rows.
		assertEquals(" AND 1 = 0 ", QueryUtil.inString(" AND l.id", inArgs, List.of()));
		assertEquals(" AND 1 = 0 ", QueryUtil.inString(" AND l.id", inArgs, null));
		assertEquals(List.of(), inArgs);
		// A single value gives one placeholder, and its argument is appended to the caller's list.
		assertEquals(" AND l.id IN (?) ", QueryUtil.inString(" AND l.id", inArgs, List.of("u")));
		assertEquals(List.of("u"), inArgs);

		// Dates are parsed strictly; text that is not a date is rejected instead of bound.
		assertThrows(IllegalArgumentException.class, () -> QueryUtil.dateTime(new StringBuilder(), new ArrayList<>(), "2023-02-30", " AND d >= ?"));
		// Text that is not a date at all fails with the same exception and never reaches args.
		assertThrows(IllegalArgumentException.class, () -> QueryUtil.dateTime(new StringBuilder(), new ArrayList<>(), "1 OR 1=1", " AND d >= ?"));
	}
}
