/*
 * Builds three ordered lookup tables, filled once by static initializers when the class loads:
 * column type codes from ColumnTypeMetaData mapped to Chinese display labels with the SQL type in
 * parentheses, and index types and index algorithms each mapped to themselves.
 */
package cc.ixnelio.framework.db.consts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 扩展表常量
 *
 */
public class ExtTableConsts {
    /**
     * 字段类型KEY-VALUE
     */
    public static final Map<String, String> COLUMNTYPES = new LinkedHashMap<>();

    static {
        // A LinkedHashMap iterates in insertion order, so any listing built from this map starts
        // with varchar and ends with enum.
        COLUMNTYPES.put(ColumnTypeMetaData.VARCHAR, "字符型 ( VARCHAR )");
        COLUMNTYPES.put(ColumnTypeMetaData.TEXT, "文本 ( TEXT )");
        COLUMNTYPES.put(ColumnTypeMetaData.BIGINT, "整型 ( BIGINT )");
        COLUMNTYPES.put(ColumnTypeMetaData.DOUBLE, "浮点型 ( DOUBLE )");
        COLUMNTYPES.put(ColumnTypeMetaData.DATE, "日期 ( DATE )");
        COLUMNTYPES.put(ColumnTypeMetaData.DATETIME, "日期时间 ( DATETIME )");
        COLUMNTYPES.put(ColumnTypeMetaData.ENUM, "枚举 ( ENUM )");
    }

    /**
     * 索引类型
     */
    public static final Map<String, String> INDEXTYPES = new LinkedHashMap<>();

    static {
        // Key and value are the same constant, so NORMAL maps to "NORMAL" and UNIQUE maps to
        // "UNIQUE".
        INDEXTYPES.put(ColumnTypeMetaData.NORMAL, ColumnTypeMetaData.NORMAL);
        INDEXTYPES.put(ColumnTypeMetaData.UNIQUE, ColumnTypeMetaData.UNIQUE);
        INDEXTYPES.put(ColumnTypeMetaData.FULLTEXT, ColumnTypeMetaData.FULLTEXT);
    }

    /**
     * 索引算法
     */
    public static final Map<String, String> INDEXALGORITHMS = new LinkedHashMap<>();

    static {
        INDEXALGORITHMS.put(ColumnTypeMetaData.BTREE, ColumnTypeMetaData.BTREE);
        INDEXALGORITHMS.put(ColumnTypeMetaData.HASH, ColumnTypeMetaData.HASH);
    }
}
