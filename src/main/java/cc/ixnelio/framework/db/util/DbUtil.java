/*
 * Reads db.properties once, when the class loads, and builds per-tenant database names from
 * db.basename. It also reads table names from @Table and turns query rows, given as
 * column-to-value maps, into entity instances by reflection. A row key that matches a non-static
 * field name, searched up the superclass chain, is converted to that field's type and set. Every
 * other key is put into the entity's extColumns map. The field lookup is built once per call and
 * reused for every row of a list.
 */
package cc.ixnelio.framework.db.util;

import cc.ixnelio.framework.db.core.BaseEntity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.Table;

/**
 * 数据库工具：租户库名、表名、实体字段及查询结果到实体的转换
 */
public class DbUtil {

    /**
     * 默认租户ID
     */
    public static final Long DEFAULT_TEANT_ID = 1L;

    /**
     * 连接与库名设置，来自类路径下的db.properties
     */
    public static final Properties SETTINGS = new Properties();

    static {
        // getResourceAsStream returns null when the file is missing, and load(null) then throws
        // NullPointerException, so that exception is caught along with IOException. Any failure
        // here surfaces as ExceptionInInitializerError the first time the class is used.
        try (InputStream in = DbUtil.class.getClassLoader().getResourceAsStream("db.properties")) {
            SETTINGS.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("db.properties not found on the classpath", e);
        }
    }

    /**
     * 默认租户的库名
     */
    public static String getDbname() {
        return getDbname(DEFAULT_TEANT_ID);
    }

    /**
     * 租户的库名：基础库名_租户ID
     */
    public static String getDbname(Long tenantId) {
        // Example: with db.basename set to app, tenant 7 gives app_7, and the no-argument form
        // gives app_1.
        return SETTINGS.getProperty("db.basename") + "_" + tenantId;
    }

    /**
     * 实体类@Table注解中的表名
     */
    public static String getTableName(Class<?> entityClass) {
        // The class must carry @Table; without it, getAnnotation returns null and this line throws
        // NullPointerException.
        return entityClass.getAnnotation(Table.class).name();
    }

    /**
     * 类及其父类的非静态字段，父类字段在前
     */
    public static Set<Field> getFields(Class<?> clazz) {
        Set<Field> fields = new LinkedHashSet<Field>();
        // Recursion stops at a class whose superclass is null, such as Object. Adding the parent's
        // set first keeps inherited fields ahead of declared ones in iteration order.
        if (clazz.getSuperclass() != null) {
            fields.addAll(getFields(clazz.getSuperclass()));
        }
        for (Field field : clazz.getDeclaredFields()) {
            // Static fields, such as constants, are never treated as columns.
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    public static <T extends BaseEntity> List<T> mapToBeanWithExtColumns(Class<T> entityClass, List<Map<String, Object>> rows) {
        Map<String, Field> fields = getFieldsByName(entityClass);
        List<T> result = new ArrayList<T>();
        for (Map<String, Object> row : rows) {
            result.add(mapToBean(entityClass, fields, row));
        }
        return result;
    }

    /**
     * 与字段同名的列写入字段（按字段类型转换），其余列放入extColumns
     */
    public static <T extends BaseEntity> T mapToBeanWithExtColumns(Class<T> entityClass, Map<String, Object> row) {
        return mapToBean(entityClass, getFieldsByName(entityClass), row);
    }

    /**
     * 可由列写入的字段，按字段名（extColumns除外）
     */
    private static Map<String, Field> getFieldsByName(Class<?> entityClass) {
        Map<String, Field> fields = new HashMap<String, Field>();
        for (Field field : getFields(entityClass)) {
            // Leaving extColumns out keeps a column of that name from replacing the catch-all map;
            // such a column goes into the map instead.
            if (!field.getName().equals("extColumns")) {
                // Entity fields are private, so access checks are switched off before Field.set is
                // used.
                field.setAccessible(true);
                // If a subclass redeclares a field name, the subclass field comes later in
                // getFields order and replaces the superclass one here.
                fields.put(field.getName(), field);
            }
        }
        return fields;
    }

    /**
     * Requires a public or accessible no-argument constructor. Reflective failures are rethrown
     * unchecked.
     */
    private static <T extends BaseEntity> T mapToBean(Class<T> entityClass, Map<String, Field> fields, Map<String, Object> row) {
        try {
            T bean = entityClass.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> column : row.entrySet()) {
                // Keys must match field names exactly, including case: a key deptName fills the
                // field, while dept_name goes to extColumns.
                Field field = fields.get(column.getKey());
                if (field == null) {
                    bean.getExtColumns().put(column.getKey(), column.getValue());
                } else {
                    field.set(bean, convert(column.getValue(), field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        // For a primitive field, isInstance is false for its wrapper, so an Integer bound for an
        // int field goes through the numeric branch below.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Long.class || type == long.class) {
            // Numbers are narrowed or widened with the Number accessors; for example, a Long 5 for
            // an Integer field becomes 5. Text is parsed, and non-numeric text throws
            // NumberFormatException.
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        }
        if (type == Integer.class || type == int.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
        }
        if (type == Double.class || type == double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(value.toString());
        }
        if (type == Boolean.class || type == boolean.class) {
            // Numeric flags map 0 to false and any other value to true, so a stored 1 becomes
            // true. Text becomes true only when it reads true, ignoring case.
            return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.valueOf(value.toString());
        }
        // java.time values become Timestamp or java.sql.Date, both subclasses of java.util.Date.
        // Any other mismatch is returned unchanged and must already be assignable to the field.
        if (type == Date.class) {
            if (value instanceof LocalDateTime) {
                return Timestamp.valueOf((LocalDateTime) value);
            }
            if (value instanceof LocalDate) {
                return java.sql.Date.valueOf((LocalDate) value);
            }
        }
        return value;
    }
}
