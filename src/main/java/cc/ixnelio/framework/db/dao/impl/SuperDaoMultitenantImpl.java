/*
 * Runs create, read, update, delete and count operations for one tenant over JDBC. Each method
 * gets a database name from the tenant id and a table name from the entity class through DbUtil,
 * then writes SQL against `db`.`table`. Inserts and updates take their columns from the entity's
 * fields, minus id and extColumns, read through getters, then from its extension-column map.
 * Column names and bound values come from two passes over the same collections in the same order.
 * Reads turn result maps back into entities with DbUtil.mapToBeanWithExtColumns, and list variants
 * either loop over the single-entity methods or run one JdbcTemplate batch.
 */
package cc.ixnelio.framework.db.dao.impl;

import cc.ixnelio.framework.db.core.BaseEntity;
import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.transaction.annotation.Transactional;

public class SuperDaoMultitenantImpl implements SuperDaoMultitenant {

    private static final Logger LOGGER = LoggerFactory.getLogger(SuperDaoImpl.class);

    /**
     * One shared template runs every statement; each call gets its connection through it.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public <T extends BaseEntity> T save(Long tenantId, T entity) {
        // DbUtil.getDbname picks the tenant's database, so every statement names its table as
        // `db`.`table` and never relies on the connection's default schema.
        String dBName = DbUtil.getDbname(tenantId);
        String tableName = DbUtil.getTableName(entity.getClass());

        StringBuilder insertSql = new StringBuilder();

        String baseFieldsName = "";
        String baseFieldsValue = "";
        Set<Field> baseFields = DbUtil.getFields(entity.getClass());
        for (Field f : baseFields) {
            //id主键由数据库生成
            if (f.getName().equals("id") || f.getName().equals("extColumns")) {
                continue;
            }
            // Base field names are wrapped in backticks as they are; only extension keys go
            // through quoteIdentifier.
            baseFieldsName += ("`" + f.getName() + "`,");
            baseFieldsValue += "?,";
        }

        String extendFieldsName = "";
        String extendFieldsValue = "";
        // Extension columns come after the base fields, so their placeholders follow the base
        // ones. For fields name and age plus ext {color}, the SQL gets `name`,`age`,`color` and
        // ?,?,?.
        for (Entry<String, Object> e : entity.getExtColumns().entrySet()) {
            extendFieldsName += (quoteIdentifier(e.getKey()) + ",");
            extendFieldsValue += "?,";
        }

        StringBuffer fieldsName = new StringBuffer();
        fieldsName.append(baseFieldsName + extendFieldsName);
        // This drops the trailing comma. If the entity has no insertable field and no extension
        // column, lastIndexOf returns -1 and deleteCharAt throws.
        fieldsName.deleteCharAt(fieldsName.lastIndexOf(","));

        StringBuffer fieldsValue = new StringBuffer();
        fieldsValue.append(baseFieldsValue + extendFieldsValue);
        fieldsValue.deleteCharAt(fieldsValue.lastIndexOf(","));

        insertSql.append("INSERT INTO `" + dBName + "`.`" + tableName + "`(" + fieldsName + ") VALUES (" + fieldsValue + ");");

        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(new PreparedStatementCreator() {
            @Override
            public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                // RETURN_GENERATED_KEYS makes the driver report the id the database created, which
                // keyHolder collects after the update.
                PreparedStatement ps = connection.prepareStatement(insertSql.toString(), Statement.RETURN_GENERATED_KEYS);
                int paramIndex = 0;
                // This pass must skip the same fields and walk the same Set as the column-list
                // pass above, so that parameter n binds to column n.
                for (Field field : baseFields) {
                    String fieldName = field.getName();
                    if (field.getName().equals("id") || field.getName().equals("extColumns")) {
                        continue;
                    }
                    try {
                        // The getter name comes from the field name: createTime becomes
                        // getCreateTime. A field with no public getter of that exact name makes
                        // getMethod throw, and the whole insert fails with IllegalStateException.
                        String first = fieldName.substring(0, 1).toUpperCase();
                        String rest = fieldName.substring(1, fieldName.length());
                        String getterMethodName = "get" + first + rest;
                        Method getterMethod = entity.getClass().getMethod(getterMethodName);
                        Object obj = getterMethod.invoke(entity);
                        ps.setObject(++paramIndex, obj);
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                        throw new IllegalStateException(e);
                    }
                }
                // The ext map is walked again here. The binding lines up with the earlier column
                // list only if the map's iteration order has not changed between the two passes.
                for (Entry<String, Object> e : entity.getExtColumns().entrySet()) {
                    ps.setObject(++paramIndex, e.getValue());
                }
                return ps;
            }
        }, keyHolder);
        // The generated key is written back into the caller's entity, so the returned object is
        // the same instance, now with its id.
        Long generatedId = keyHolder.getKey().longValue();
        entity.setId(generatedId);
        return entity;
    }

    @Override
    @Transactional
    public <T extends BaseEntity> List<T> save(Long tenantId, List<T> entityList) {
        List<T> result = new ArrayList<T>();
        // Each entity is inserted with its own statement. The result holds the same instances in
        // input order, each with its generated id.
        for (T t : entityList) {
            t = this.save(tenantId, t);
            result.add(t);
        }
        return result;
    }

    @Override
    public <T extends BaseEntity> void delete(Long tenantId, Long id, Class<T> entityClass) {
        String dBName = DbUtil.getDbname(tenantId);
        String tableName = DbUtil.getTableName(entityClass);

        String deleteSql = "DELETE  FROM `" + dBName + "`.`" + tableName + "` WHERE id = ?;";
        jdbcTemplate.update(deleteSql, new Object[]{id});
    }

    @Transactional
    @Override
    public <T extends BaseEntity> void delete(Long tenantId, final List<Long> idList, Class<T> entityClass) {
        if (idList == null || idList.size() == 0) {
            return;
        }
        String dBName = DbUtil.getDbname(tenantId);
        String tableName = DbUtil.getTableName(entityClass);
        String deleteSql = "DELETE  FROM `" + dBName + "`.`" + tableName + "` WHERE id = ?;";

        jdbcTemplate.batchUpdate(deleteSql, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                // The batch runs the same single-id DELETE once for each list element, with
                // position i binding idList.get(i).
                ps.setLong(1, idList.get(i));
            }

            @Override
            public int getBatchSize() {
                return idList.size();
            }
        });
    }

    @Override
    public <T extends BaseEntity> void delete(Long tenantId, T t) {
        // The table comes from the entity's runtime class, and only its id is used.
        delete(tenantId, t.getId(), (Class<T>) t.getClass());
    }

    @Override
    @Transactional
    public <T extends BaseEntity> void delete(Long tenantId, List<T> entityList) {
        if (entityList == null || entityList.size() == 0) {
            return;
        }
        List<Long> idList = new ArrayList<Long>();
        for (T t : entityList) {
            idList.add(t.getId());
        }

        // Every entity is assumed to map to the table of the first element's class. Entities of
        // another class in the list are still deleted by id from that one table.
        this.delete(tenantId, idList, (Class<T>) entityList.get(0).getClass());
    }

    @Override
    @Transactional
    public <T extends BaseEntity> T update(Long tenantId, T entity) {
        String dBName = DbUtil.getDbname(tenantId);
        String tableName = DbUtil.getTableName(entity.getClass());

        StringBuilder setKeyValue = new StringBuilder();
        // params is filled in the same order as the SET fragments, so binding by position matches
        // each column to its value.
        List<Object> params = new ArrayList<>();

        Set<Field> baseFields = DbUtil.getFields(entity.getClass());
        // 数据库表字段名
        for (Field f : baseFields) {
            if (f.getName().equals("id") || f.getName().equals("extColumns")) {
                continue;
            }
            String fieldName = f.getName();
            setKeyValue.append("`" + fieldName + "`=?,");
            // 获取对象对应的字段值
            try {
                String first = fieldName.substring(0, 1).toUpperCase();
                String rest = fieldName.substring(1, fieldName.length());
                String getterMethodName = "get" + first + rest;
                Method getterMethod = entity.getClass().getMethod(getterMethodName);
                Object obj = getterMethod.invoke(entity);
                params.add(obj);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                throw new IllegalStateException(e);
            }
        }
        // 数据库表字段名
        for (Entry<String, Object> e : entity.getExtColumns().entrySet()) {
            setKeyValue.append(quoteIdentifier(e.getKey()) + "=?,");
            params.add(e.getValue());
        }
        // The id is added last because it binds the final placeholder in WHERE id = ?.
        params.add(entity.getId());

        // This removes the trailing comma. With no updatable columns there is no comma, and
        // deleteCharAt(-1) throws.
        setKeyValue.deleteCharAt(setKeyValue.lastIndexOf(","));
        String updateSql = "UPDATE `" + dBName + "`.`" + tableName + "` SET " + setKeyValue + " WHERE id = ?";

        jdbcTemplate.update(updateSql, params.toArray());
        return entity;
    }

    @Override
    @Transactional
    public <T extends BaseEntity> List<T> update(Long tenantId, final List<T> entityList) {
        if (entityList == null || entityList.size() == 0) {
            return entityList;
        }
        String dBName = DbUtil.getDbname(tenantId);
        String tableName = DbUtil.getTableName(entityList.get(0).getClass());

        // A LinkedHashMap keeps columns in insertion order: base fields, then extension keys, then
        // id. Each list holds one value per entity, in list order, which setValues depends on
        // below.
        final Map<String, List<Object>> values = new LinkedHashMap<String, List<Object>>();
        String setKeyValue = "";
        boolean sameColumns = true;
        for (T t : entityList) {
            StringBuilder build = new StringBuilder();
            // Fields are read from each entity's own class, but the table was taken from the first
            // entity.
            Set<Field> baseFields = DbUtil.getFields(t.getClass());
            // 数据库表字段名
            for (Field f : baseFields) {
                if (f.getName().equals("id") || f.getName().equals("extColumns")) {
                    continue;
                }
                String fieldName = f.getName();
                build.append("`" + fieldName + "`=?,");
                // 获取对象对应的字段值
                try {
                    String first = fieldName.substring(0, 1).toUpperCase();
                    String rest = fieldName.substring(1, fieldName.length());
                    String getterMethodName = "get" + first + rest;
                    Method getterMethod = t.getClass().getMethod(getterMethodName);
                    Object obj = getterMethod.invoke(t);

                    List<Object> temp = values.get(fieldName);
                    if (temp == null) {
                        temp = new ArrayList<Object>();
                    }
                    temp.add(obj);
                    values.put(fieldName, temp);
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                    throw new IllegalStateException(e);
                }
            }

            // 数据库表字段名
            for (Entry<String, Object> e : t.getExtColumns().entrySet()) {
                build.append(quoteIdentifier(e.getKey()) + "=?,");
                List<Object> temp = values.get(e.getKey());
                if (temp == null) {
                    temp = new ArrayList<Object>();
                }
                temp.add(e.getValue());
                values.put(e.getKey(), temp);
            }

            // Adding id last keeps it last in the map's order, so it lands on the WHERE
            // placeholder.
            List<Object> temp = values.get("id");
            if (temp == null) {
                temp = new ArrayList<Object>();
            }
            temp.add(t.getId());
            values.put("id", temp);

            build.deleteCharAt(build.lastIndexOf(","));
            // Each entity's SET clause is compared with the previous one, so sameColumns stays
            // true only if all clauses are identical, including extension-key order. For example,
            // two entities with ext {color} share one clause, while {color} and {size} differ.
            sameColumns = sameColumns && (setKeyValue.isEmpty() || setKeyValue.equals(build.toString()));
            setKeyValue = build.toString();
        }
        // 扩展列不同的实体无法共用一条语句，逐个更新
        if (!sameColumns) {
            for (T t : entityList) {
                // On this fallback path the column lists in values may have different lengths, so
                // the map is dropped and each entity is updated with its own statement.
                this.update(tenantId, t);
            }
            return entityList;
        }
        String updateSql = "UPDATE `" + dBName + "`.`" + tableName + "` SET " + setKeyValue + " WHERE id = ?";

        jdbcTemplate.batchUpdate(updateSql, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                // The map is walked for row i in the same order as the clause. For columns name,
                // color, id, entity i binds name[i], color[i], id[i] to parameters 1 to 3.
                int paramIndex = 0;
                for (Entry<String, List<Object>> e : values.entrySet()) {
                    ps.setObject(++paramIndex, e.getValue().get(i));
                }
            }

            @Override
            public int getBatchSize() {
                return entityList.size();
            }
        });
        return entityList;
    }

    @Override
    public <T extends BaseEntity> T get(Long tenantId, Long id, Class<T> entityClass) {
        String dbName = DbUtil.getDbname(tenantId);
        String tableName = DbUtil.getTableName(entityClass);
        String sql = "SELECT * FROM `" + dbName + "`.`" + tableName + "` WHERE id = ? ";
        // queryForMap expects exactly one row. A missing id ends in a Spring data-access exception
        // rather than a null result.
        Map<String, Object> rowFromDb = jdbcTemplate.queryForMap(sql, new Object[]{id});
        return DbUtil.mapToBeanWithExtColumns(entityClass, rowFromDb);
    }

    @Override
    public <T extends BaseEntity> List<T> get(Long tenantId, List<Long> idList, Class<T> entityClass) {
        List<T> result = new ArrayList<T>();
        // A null or empty id list returns an empty list without querying, because an empty IN list
        // would not be valid SQL.
        if (idList == null || idList.size() == 0) {
            return result;
        }

        String tableName = DbUtil.getTableName(entityClass);
        String dbName = DbUtil.getDbname(tenantId);

        // The list's toString form is turned into an IN list. For example, [3, 7] becomes (3, 7).
        // Ids with no row are simply absent from the result.
        String idListString = idList.toString().replace("[", "(").replace("]", ")");
        String sql = "SELECT * FROM `" + dbName + "`.`" + tableName + "` WHERE id in " + idListString + " ";
        List<Map<String, Object>> rowsFromDb = jdbcTemplate.queryForList(sql);

        return DbUtil.mapToBeanWithExtColumns(entityClass, rowsFromDb);
    }

    @Override
    public <T extends BaseEntity> List<T> getAll(Long tenantId, Class<T> entityClass) {
        String tableName = DbUtil.getTableName(entityClass);
        String dbName = DbUtil.getDbname(tenantId);

        String sql = "SELECT * FROM `" + dbName + "`.`" + tableName + "`";
        List<Map<String, Object>> rowsFromDb = jdbcTemplate.queryForList(sql);

        return DbUtil.mapToBeanWithExtColumns(entityClass, rowsFromDb);
    }

    @Override
    public <T extends BaseEntity> Long getCount(Long tenantId, Class<T> entityClass) {
        // An empty condition leaves just the bare table count.
        return getCount(tenantId, "", entityClass);
    }

    @Override
    public <T extends BaseEntity> Long getCount(Long tenantId, String conditionSql, Class<T> entityClass) {
        String tableName = DbUtil.getTableName(entityClass);
        // conditionSql is appended after the table name as written, so it must be a complete
        // clause such as a WHERE part.
        return jdbcTemplate.queryForObject("SELECT count(*) FROM `" + DbUtil.getDbname(tenantId) + "`.`" + tableName + "` " + conditionSql, Long.class);
    }

    private static String quoteIdentifier(String name) {
        // Backticks inside the name are doubled, so a`b becomes `a``b` and stays one identifier.
        return "`" + name.replace("`", "``") + "`";
    }
}
