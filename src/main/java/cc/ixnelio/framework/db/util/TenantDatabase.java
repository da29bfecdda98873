/*
 * Creates a tenant's database, named by DbUtil.getDbname, with MySQL-style SQL and runs the
 * classpath script db/schema.sql inside it. init does this for the default tenant and then runs
 * db/seed.sql, but only when that tenant's user_user table has no rows.
 */
package cc.ixnelio.framework.db.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * 创建租户数据库及其表（db/schema.sql），默认租户另外写入初始数据（db/seed.sql）
 */
public class TenantDatabase {

    private final DataSource dataSource;

    public TenantDatabase(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Spring启动时调用：默认租户的库不存在则创建，为空则写入初始数据
     */
    public void init() throws SQLException {
        create(DbUtil.DEFAULT_TEANT_ID);
        // create must run first so that user_user exists before it is counted. COUNT(*) always
        // returns one row, so the unboxed result is never null.
        Long users = new JdbcTemplate(dataSource).queryForObject(
                "SELECT COUNT(*) FROM `" + DbUtil.getDbname() + "`.`user_user`", Long.class);
        if (users == 0) {
            runScript(DbUtil.getDbname(), "db/seed.sql");
        }
    }

    /**
     * 创建租户的库及表，已存在的保持不变
     */
    public void create(Long tenantId) throws SQLException {
        String dbName = DbUtil.getDbname(tenantId);
        new JdbcTemplate(dataSource).execute("CREATE DATABASE IF NOT EXISTS `" + dbName + "` DEFAULT CHARACTER SET utf8mb4");
        runScript(dbName, "db/schema.sql");
    }

    private void runScript(String dbName, String script) throws SQLException {
        Connection connection = DataSourceUtils.getConnection(dataSource);
        try {
            // Setting the catalog makes the script's unqualified statements run in the tenant
            // database. DataSourceUtils joins any connection bound to the current transaction, and
            // the finally block always hands the connection back.
            connection.setCatalog(dbName);
            ScriptUtils.executeSqlScript(connection, new ClassPathResource(script));
        } finally {
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
    }
}
