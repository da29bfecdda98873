/*
 * Drives the generic DAOs and the extension-column services against the database from the Spring
 * context. Extension columns are extra columns added at run time to a real table, here user_user.
 * Saving one alters that table and stores a record of it, entities then carry its values in
 * getExtColumns, and updates can rename, retype, index or drop the real column. Tests check each
 * effect through information_schema and raw SQL as well as through the services, and compare
 * tenants 2 and 3 to show that each tenant's DDL and rows stay in its own database. The per-class
 * lifecycle lets one @BeforeAll rebuild both tenant databases for all tests, which then share that
 * state.
 */
package cc.ixnelio.framework.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.ixnelio.framework.db.dao.SuperDao;
import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.entity.ExtColumn;
import cc.ixnelio.framework.db.service.ExtColumnService;
import cc.ixnelio.framework.db.service.ExtColumnServiceMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.db.util.TenantDatabase;
import cc.ixnelio.framework.db.viewbean.ViewExtColumn;
import cc.ixnelio.framework.user.entity.Dept;
import cc.ixnelio.framework.user.entity.User;
import cc.ixnelio.framework.web.query.CommRequestParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

/**
 * The DAOs and extension columns against MariaDB through the Spring configuration; tenants 2 and
 * 3 are made afresh from the schema script.
 */
@SpringJUnitWebConfig(locations = "classpath:spring-context.xml")
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DataAccessTest {

    static final Long T2 = 2L;
    static final Long T3 = 3L;

    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    TenantDatabase tenantDatabase;
    @Autowired
    SuperDaoMultitenant superDaoMultitenant;
    @Autowired
    SuperDao superDao;
    @Autowired
    ExtColumnServiceMultitenant extColumnServiceMultitenant;
    @Autowired
    ExtColumnService extColumnService;

    @BeforeAll
    void freshTenants() throws Exception {
        for (Long tenantId : Arrays.asList(T2, T3)) {
            // Dropping first means create always starts from an empty database, even when an
            // earlier run left one behind.
            jdbcTemplate.execute("DROP DATABASE IF EXISTS `" + DbUtil.getDbname(tenantId) + "`");
            tenantDatabase.create(tenantId);
            // Rereads this tenant's extension columns from the freshly built database, so the
            // service does not keep a column list from the dropped one.
            extColumnServiceMultitenant.reloadExtColumnsFromDb(tenantId);
        }
    }

    /**
     * View bean for an extension column on user_user, using the name for the display name. Size is
     * 20 only for varchar, bigint and double, and double also gets 2 decimals. For example,
     * column("c_enum", "enum", "x,y") gives size "", decimals "" and the value list x,y.
     */
    static ViewExtColumn column(String name, String type, String meta) {
        ViewExtColumn v = new ViewExtColumn();
        v.setTableName("user_user");
        v.setColumnName(name);
        v.setColumnDislpayName(name);
        v.setColumnOrder("1");
        v.setColumnType(type);
        v.setColumnSize(type.equals("varchar") || type.equals("bigint") || type.equals("double") ? "20" : "");
        v.setDecimalPoint(type.equals("double") ? "2" : "");
        v.setEnumValue(meta);
        v.setEnumDefaultValue("");
        return v;
    }

    /**
     * Real column names of user_user in a tenant's database, taken from information_schema rather
     * than from the service's own records.
     */
    List<String> dbColumns(Long tenantId) {
        return jdbcTemplate.queryForList("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = 'user_user'",
                String.class, DbUtil.getDbname(tenantId));
    }

    /**
     * DISTINCT because STATISTICS has one row per indexed column.
     */
    List<String> dbIndexes(Long tenantId) {
        return jdbcTemplate.queryForList("SELECT DISTINCT INDEX_NAME FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = 'user_user'",
                String.class, DbUtil.getDbname(tenantId));
    }

    /**
     * Uuid and login name are the same string; the fixed nickname prefix lets the round trip be
     * checked.
     */
    static User user(String loginName) {
        User user = new User();
        user.setUuid(loginName);
        user.setLoginName(loginName);
        user.setNickName("昵称" + loginName);
        return user;
    }

    @Test
    void entityAndExtensionValuesRoundTripInOneTenantOnly() throws Exception {
        // The column must exist before saving, so that the hobby value put into getExtColumns has
        // a real column to go into.
        extColumnServiceMultitenant.save(T2, column("hobby", "varchar", ""));
        // Counted first so the later checks do not depend on how many users tenant 2 already
        // holds.
        Long before = superDaoMultitenant.getCount(T2, User.class);
        User saved = user("alice");
        saved.getExtColumns().put("hobby", "chess");
        // save sets the generated id on saved, which the get below uses.
        superDaoMultitenant.save(T2, saved);

        User read = superDaoMultitenant.get(T2, saved.getId(), User.class);
        assertEquals("alice", read.getLoginName());
        assertEquals("昵称alice", read.getNickName());
        // isEnable was never set on this user, so true comes from a default.
        assertEquals(true, read.getIsEnable());
        assertEquals("chess", read.getExtColumns().get("hobby"));
        assertEquals(before + 1, superDaoMultitenant.getCount(T2, User.class));
        // The condition is given as a full WHERE clause string.
        assertEquals(1L, superDaoMultitenant.getCount(T2, "WHERE loginName = 'alice'", User.class));
        assertEquals(0L, superDaoMultitenant.getCount(T2, "WHERE loginName = 'bob'", User.class));
        // Tenant 3 has no alice, so the save reached only tenant 2's database.
        assertEquals(0L, superDaoMultitenant.getCount(T3, "WHERE loginName = 'alice'", User.class));
        assertTrue(superDaoMultitenant.getAll(T3, User.class).stream().noneMatch(u -> "alice".equals(u.getLoginName())));

        read.setNickName("改名");
        read.getExtColumns().put("hobby", "go");
        // One update writes both the changed field and the changed extension value.
        superDaoMultitenant.update(T2, read);
        User again = superDaoMultitenant.get(T2, saved.getId(), User.class);
        assertEquals("改名", again.getNickName());
        assertEquals("go", again.getExtColumns().get("hobby"));

        User bob = superDaoMultitenant.save(T2, user("bob"));
        bob.setNickName("鲍勃");
        again.getExtColumns().put("hobby", "tennis");
        // A list update where one entity changed only an extension value and the other only a
        // field.
        superDaoMultitenant.update(T2, Arrays.asList(again, bob));
        assertEquals("tennis", superDaoMultitenant.get(T2, again.getId(), User.class).getExtColumns().get("hobby"));
        assertEquals("鲍勃", superDaoMultitenant.get(T2, bob.getId(), User.class).getNickName());

        superDaoMultitenant.delete(T2, Arrays.asList(again, bob));
        // Deleting both users brings the count back to the figure taken at the start.
        assertEquals(before, superDaoMultitenant.getCount(T2, User.class));
    }

    @Test
    void listOperationsAndTheDefaultTenantDao() {
        Dept a = new Dept();
        a.setUuid("list-a");
        a.setDeptName("甲");
        Dept b = new Dept();
        b.setUuid("list-b");
        b.setDeptName("乙");
        // superDao works on the default tenant, as the DEFAULT_TEANT_ID count below confirms,
        // while tenant 3 has no such dept.
        List<Dept> saved = superDao.save(Arrays.asList(a, b));
        List<Long> ids = saved.stream().map(Dept::getId).collect(Collectors.toList());
        assertEquals(2, superDao.get(ids, Dept.class).size());
        assertEquals(1L, superDaoMultitenant.getCount(DbUtil.DEFAULT_TEANT_ID, "WHERE uuid = 'list-a'", Dept.class));
        assertEquals(0L, superDaoMultitenant.getCount(T3, "WHERE uuid = 'list-a'", Dept.class));

        a.setDeptName("甲2");
        b.setDeptName("乙2");
        superDao.update(Arrays.asList(a, b));
        // Names are expected in the order a then b, the order the ids were listed.
        assertEquals(Arrays.asList("甲2", "乙2"),
                superDao.get(ids, Dept.class).stream().map(Dept::getDeptName).collect(Collectors.toList()));
        assertEquals("乙2", superDao.get(b.getId(), Dept.class).getDeptName());

        // Delete takes the entities themselves, not their ids.
        superDao.delete(saved);
        assertTrue(superDao.get(ids, Dept.class).isEmpty());
        assertTrue(superDao.getAll(Dept.class).stream().noneMatch(d -> d.getUuid().startsWith("list-")));
    }

    @Test
    void everyColumnTypeIsAddedRenamedIndexedAndDropped() throws Exception {
        List<String> types = Arrays.asList("varchar", "text", "bigint", "double", "date", "datetime", "enum");
        for (String type : types) {
            // Every type gets x,y as its value list, though only the enum column is a list type.
            extColumnServiceMultitenant.save(T3, column("c_" + type, type, "x,y"));
        }
        assertTrue(dbColumns(T3).containsAll(types.stream().map(t -> "c_" + t).collect(Collectors.toList())));
        // The seven saves were also added to the service's cached column list.
        assertEquals(7, extColumnServiceMultitenant.getExtColumnsFromCache(T3, "user_user").size());

        ViewExtColumn indexed = column("c_indexed", "varchar", "");
        // With the index fields set, save also creates an index named index_ plus the column name.
        indexed.setIndexEnable(true);
        indexed.setIndexType("NORMAL");
        indexed.setIndexAlgorithm("BTREE");
        ExtColumn saved = extColumnServiceMultitenant.save(T3, indexed);
        assertTrue(dbIndexes(T3).contains("index_c_indexed"));

        // Reusing saved's id makes this an update of the same record: c_indexed becomes c_renamed,
        // varchar becomes bigint, and display is turned off.
        ViewExtColumn rename = column("c_renamed", "bigint", "");
        rename.setId(saved.getId().toString());
        rename.setDisplay(false);
        ExtColumn renamed = extColumnServiceMultitenant.update(T3, rename);
        // The index follows the column's new name.
        assertEquals("index_c_renamed", renamed.getIndexName());
        assertTrue(dbColumns(T3).contains("c_renamed"));
        assertFalse(dbColumns(T3).contains("c_indexed"));
        assertTrue(dbIndexes(T3).contains("index_c_renamed"));
        // Eight columns in all; the renamed one is hidden, so seven are display columns.
        assertEquals(7, extColumnServiceMultitenant.getDisplayExtColumnsFromDb(T3, "user_user").size());
        assertEquals(8, extColumnServiceMultitenant.getExtColumnsFromDb(T3, "user_user").size());

        // Only an id and index settings; updateIndex switches the existing index to UNIQUE without
        // touching the column.
        ViewExtColumn unindex = new ViewExtColumn();
        unindex.setId(saved.getId().toString());
        unindex.setIndexEnable(true);
        unindex.setIndexType("UNIQUE");
        unindex.setIndexAlgorithm("BTREE");
        assertEquals("UNIQUE", extColumnServiceMultitenant.updateIndex(T3, unindex).getIndexType());
        // information_schema reports NON_UNIQUE as 0 for a unique index.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT NON_UNIQUE FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = ? AND INDEX_NAME = 'index_c_renamed'",
                Integer.class, DbUtil.getDbname(T3)));

        ViewExtColumn filter = new ViewExtColumn();
        filter.setTableName("user_user");
        assertEquals(8L, extColumnServiceMultitenant.getData(T3, new CommRequestParams(), filter).getCount());
        // getData and getPkIdList take the same filter, here only the table name; the ids are
        // converted with Long.valueOf before delete.
        List<Long> ids = extColumnServiceMultitenant.getPkIdList(T3, filter).stream().map(Long::valueOf).collect(Collectors.toList());
        assertEquals(8, ids.size());
        // Deleting the records drops the real columns and empties the cached list.
        extColumnServiceMultitenant.delete(T3, ids);
        assertFalse(dbColumns(T3).contains("c_renamed"));
        assertFalse(dbColumns(T3).contains("c_varchar"));
        assertTrue(extColumnServiceMultitenant.getExtColumnsFromCache(T3, "user_user").isEmpty());
    }

    @Test
    void retypingAColumnChangesItInTheDatabaseAndTheStoredType() throws Exception {
        String typeOf = "SELECT COLUMN_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = 'user_user' AND COLUMN_NAME = ?";
        // Each row holds: column name, first type, new type, and the COLUMN_TYPE expected
        // afterwards. varchar reports its size 20 from column(), while datetime has no size.
        String[][] retypes = { { "amount", "bigint", "varchar", "varchar(20)" }, { "birthday", "date", "datetime", "datetime" } };
        for (String[] retype : retypes) {
            ViewExtColumn view = column(retype[0], retype[2], "");
            // Saved with the first type, then its id is put on a view with the new type so that
            // update retypes the same record.
            view.setId(extColumnServiceMultitenant.save(T2, column(retype[0], retype[1], "")).getId().toString());
            ExtColumn updated = extColumnServiceMultitenant.update(T2, view);
            assertEquals(retype[3], jdbcTemplate.queryForObject(typeOf, String.class, DbUtil.getDbname(T2), retype[0]));
            // The stored record's type changes together with the real column.
            assertEquals(retype[2], superDaoMultitenant.get(T2, updated.getId(), ExtColumn.class).getColumnType());
        }
    }

    @Test
    void enumValuesTakenOutOfTheListBecomeNullInThatTenantOnly() throws Exception {
        ExtColumn in2 = null;
        for (Long tenantId : Arrays.asList(T2, T3)) {
            // The same enum column, with values a, b and c, is made in both tenants.
            ExtColumn saved = extColumnServiceMultitenant.save(tenantId, column("level", "enum", "a,b,c"));
            // Keeps tenant 2's record, the first one saved, for the update below.
            in2 = in2 == null ? saved : in2;
            // Each tenant gets one row holding a and one holding c.
            jdbcTemplate.update("INSERT INTO `" + DbUtil.getDbname(tenantId) + "`.user_user (loginName, level) VALUES ('e1', 'a'), ('e2', 'c')");
        }
        // The new list leaves out c.
        ViewExtColumn update = column("level", "enum", "a,b");
        update.setId(in2.getId().toString());
        extColumnServiceMultitenant.update(T2, update);

        String levels = "SELECT level FROM `%s`.user_user WHERE loginName IN ('e1', 'e2') ORDER BY loginName";
        // In tenant 2 the row that held c now reads null, while tenant 3's copy, which was not
        // updated, still holds c.
        assertEquals(Arrays.asList("a", null), jdbcTemplate.queryForList(String.format(levels, DbUtil.getDbname(T2)), String.class));
        assertEquals(Arrays.asList("a", "c"), jdbcTemplate.queryForList(String.format(levels, DbUtil.getDbname(T3)), String.class));
    }

    @Test
    void columnNameChecksAndTheDefaultTenantService() throws Exception {
        // extColumnService is the default-tenant form of the service.
        ExtColumn saved = extColumnService.save(column("c_default", "varchar", ""));
        try {
            // A name that is already a User field is rejected.
            assertFalse(extColumnService.isColumnNameValid("user_user", "loginName", null, DbUtil.getFields(User.class)));
            // An existing extension column's name is rejected unless the id passed is that
            // column's own, as when editing it.
            assertFalse(extColumnService.isColumnNameValid("user_user", "c_default", null, DbUtil.getFields(User.class)));
            assertTrue(extColumnService.isColumnNameValid("user_user", "c_default", saved.getId(), DbUtil.getFields(User.class)));
            assertTrue(extColumnService.isColumnNameValid("user_user", "c_free", null, DbUtil.getFields(User.class)));
            // The expected size of 1 takes c_default as the only extension column on user_user in
            // the default tenant.
            assertEquals(1, extColumnService.getExtColumnsFromCache("user_user").size());
            assertTrue(extColumnService.getExtColumnsFromCache("user_dept").isEmpty());
        } finally {
            // In finally, so the column is removed from the default database even if an assertion
            // above fails.
            extColumnService.delete(Collections.singletonList(saved.getId()));
        }
        // MAX over no rows still returns one NULL row, so queryForObject gives null instead of
        // failing on an empty result once the column is gone.
        assertNull(jdbcTemplate.queryForObject("SELECT MAX(COLUMN_NAME) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = ? AND COLUMN_NAME = 'c_default'",
                String.class, DbUtil.getDbname()));
    }
}
