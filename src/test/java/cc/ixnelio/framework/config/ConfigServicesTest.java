/*
 * Exercises three configuration stores against the database wired by the Spring context. The first
 * is a single-tenant service over one sys_config table. The second is a multitenant service that
 * keeps a sys_config table in each tenant's own database. The third is a tenant service that
 * shares one sys_tenant_config table in the default database, with rows told apart by tenant id.
 * Each test writes rows behind the service's back with JdbcTemplate, showing that get keeps
 * answering the old value until reload or reloadAll reads the table again. The last test points
 * services at a missing table or database to show how reloads and writes differ when the database
 * fails.
 */
package cc.ixnelio.framework.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cc.ixnelio.framework.config.service.ConfigService;
import cc.ixnelio.framework.config.service.ConfigServiceMultitenant;
import cc.ixnelio.framework.config.service.TenantConfigService;
import cc.ixnelio.framework.config.service.impl.ConfigServiceImpl;
import cc.ixnelio.framework.config.service.impl.TenantConfigServiceImpl;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.db.util.TenantDatabase;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

/**
 * The three configuration services, their caches, and two tenants kept apart.
 */
@SpringJUnitWebConfig(locations = "classpath:spring-context.xml")
class ConfigServicesTest {

    /**
     * Second tenant id; the multitenant test creates its database first, while the shared-table
     * test only uses it as a tenantId value.
     */
    static final Long T2 = 2L;

    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    ConfigService configService;
    @Autowired
    ConfigServiceMultitenant configServiceMultitenant;
    @Autowired
    TenantConfigService tenantConfigService;

    @Test
    void configServiceCachesUntilReloaded() {
        // Clearing first keeps the assertions independent of rows left by earlier runs.
        configService.deleteAll();
        configService.set("k", "v1");
        // Two sets on the same key: the later value is the one get returns.
        configService.set("k", "v2");
        assertEquals("v2", configService.get("k"));

        // Qualified with the default database name so the raw SQL reaches the same table the
        // service reads.
        String table = "`" + DbUtil.getDbname() + "`.sys_config";
        jdbcTemplate.update("UPDATE " + table + " SET configValue = 'db' WHERE configKey = 'k'");
        // The UPDATE bypassed the service, so get still answers the earlier v2 until reload(k)
        // rereads the row and returns the fresh value.
        assertEquals("v2", configService.get("k"));
        assertEquals("db", configService.reload("k"));
        // An INSERT without a column list, so it relies on sys_config having exactly a key column
        // and a value column, in that order.
        jdbcTemplate.update("INSERT INTO " + table + " VALUES ('other', 'o')");
        // reloadAll picks up a key the service never wrote.
        configService.reloadAll();
        assertEquals("o", configService.get("other"));

        // delete and deleteAll clear the stored value as well as the row, so get then returns
        // null.
        configService.delete("k");
        assertNull(configService.get("k"));
        configService.deleteAll();
        assertNull(configService.get("other"));
    }

    @Test
    void multitenantConfigLivesInEachTenantsDatabase(@Autowired TenantDatabase tenantDatabase) throws Exception {
        // Tenant 2 needs its own database before the multitenant service can write to it.
        tenantDatabase.create(T2);
        configServiceMultitenant.deleteAll(DbUtil.DEFAULT_TEANT_ID);
        configServiceMultitenant.deleteAll(T2);
        configServiceMultitenant.set(DbUtil.DEFAULT_TEANT_ID, "k", "one");
        configServiceMultitenant.set(T2, "k", "two");
        assertEquals("one", configServiceMultitenant.get(DbUtil.DEFAULT_TEANT_ID, "k"));
        // Read straight from tenant 2's database to show set wrote there. The query has no WHERE,
        // so it relies on deleteAll having left k as the only row.
        assertEquals("two", jdbcTemplate.queryForObject("SELECT configValue FROM `" + DbUtil.getDbname(T2) + "`.sys_config", String.class));

        jdbcTemplate.update("UPDATE `" + DbUtil.getDbname(T2) + "`.sys_config SET configValue = 'db'");
        // Still the earlier value, because nothing has reread tenant 2's table yet.
        assertEquals("two", configServiceMultitenant.get(T2, "k"));
        configServiceMultitenant.reloadAll(T2);
        assertEquals("db", configServiceMultitenant.get(T2, "k"));
        // The default tenant's value is untouched by the UPDATE made in tenant 2's database.
        assertEquals("one", configServiceMultitenant.reload(DbUtil.DEFAULT_TEANT_ID, "k"));

        configServiceMultitenant.delete(T2, "k");
        assertNull(configServiceMultitenant.get(T2, "k"));
        // Deleting in tenant 2 leaves the default tenant's k in place.
        assertEquals("one", configServiceMultitenant.get(DbUtil.DEFAULT_TEANT_ID, "k"));
        configServiceMultitenant.deleteAll(DbUtil.DEFAULT_TEANT_ID);
        assertNull(configServiceMultitenant.get(DbUtil.DEFAULT_TEANT_ID, "k"));
    }

    @Test
    void tenantConfigSharesOneTableFilteredByTenant() {
        tenantConfigService.deleteAll(DbUtil.DEFAULT_TEANT_ID);
        tenantConfigService.deleteAll(T2);
        tenantConfigService.set(DbUtil.DEFAULT_TEANT_ID, "k", "one");
        tenantConfigService.set(T2, "k", "two");
        // The later set wins for tenant 2 without affecting the default tenant's k.
        tenantConfigService.set(T2, "k", "two2");
        assertEquals("one", tenantConfigService.get(DbUtil.DEFAULT_TEANT_ID, "k"));
        assertEquals("two2", tenantConfigService.get(T2, "k"));

        // Every tenant's rows live in this one table in the default database, separated by
        // tenantId.
        String table = "`" + DbUtil.getDbname() + "`.sys_tenant_config";
        jdbcTemplate.update("UPDATE " + table + " SET configValue = 'db' WHERE tenantId = ?", T2);
        assertEquals("two2", tenantConfigService.get(T2, "k"));
        assertEquals("db", tenantConfigService.reload(T2, "k"));
        // Three values in column order: tenantId, key, value.
        jdbcTemplate.update("INSERT INTO " + table + " VALUES (?, 'other', 'o')", T2);
        tenantConfigService.reloadAll(T2);
        assertEquals("o", tenantConfigService.get(T2, "other"));
        // Reloading tenant 2 does not make its new key visible to the default tenant.
        assertNull(tenantConfigService.get(DbUtil.DEFAULT_TEANT_ID, "other"));

        tenantConfigService.delete(T2, "k");
        assertNull(tenantConfigService.get(T2, "k"));
        tenantConfigService.deleteAll(T2);
        assertNull(tenantConfigService.get(T2, "other"));
        // deleteAll for tenant 2 removes only that tenant's rows.
        assertEquals("one", tenantConfigService.get(DbUtil.DEFAULT_TEANT_ID, "k"));
    }

    @Test
    void aFailingReloadAllKeepsGoingAndAFailingSetThrows() {
        // Built directly, outside Spring, on a table name that does not exist; tenant 99 below has
        // no database created by this test.
        ConfigService missingTable = new ConfigServiceImpl("missing_config", jdbcTemplate);
        TenantConfigService missingTenantTable = new TenantConfigServiceImpl("missing_config", jdbcTemplate);
        Long noDatabase = 99L;
        // All three reloadAll calls return normally despite the failing reads, while each set
        // below passes its DataAccessException to the caller.
        missingTable.reloadAll();
        missingTenantTable.reloadAll(T2);
        configServiceMultitenant.reloadAll(noDatabase);
        assertThrows(DataAccessException.class, () -> missingTable.set("k", "v"));
        assertThrows(DataAccessException.class, () -> missingTenantTable.set(T2, "k", "v"));
        assertThrows(DataAccessException.class, () -> configServiceMultitenant.set(noDatabase, "k", "v"));
    }
}
