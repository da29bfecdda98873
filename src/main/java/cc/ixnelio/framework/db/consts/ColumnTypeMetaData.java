package cc.ixnelio.framework.db.consts;

/**
 * 元数据存储里面的字段类型，用英文表示
 *
 */
public class ColumnTypeMetaData {
    /**
     * 字符型
     */
    public static final String VARCHAR = "varchar";
    /**
     * 文本型
     */
    public static final String TEXT = "text";
    /**
     * 整型
     */
    public static final String BIGINT = "bigint";
    /**
     * 浮点型，小数类型
     */
    public static final String DOUBLE = "double";
    /**
     * 日期型
     */
    public static final String DATE = "date";
    /**
     * 日期时间型
     */
    public static final String DATETIME = "datetime";
    /**
     * 枚举类型，可选类型
     */
    public static final String ENUM = "enum";

    /**
     * 索引类型：唯一索引
     */
    public static final String UNIQUE = "UNIQUE";
    /**
     * 索引类型：全文索引
     */
    public static final String FULLTEXT = "FULLTEXT";
    /**
     * 索引类型：常规索引
     */
    public static final String NORMAL = "NORMAL";

    /**
     * 索引算法：BTREE
     */
    public static final String BTREE = "BTREE";
    /**
     * 索引算法：HASH
     */
    public static final String HASH = "HASH";

    /**
     * 字段长度在附加属性里面的KEY
     */
    public static final String COLUMNSIZE = "columnSize";
    /**
     * 小数点有效位数在附加属性里面的KEY
     */
    public static final String DECIMALPOINT = "decimalPoint";
    /**
     * 枚举值在附加属性里面的KEY
     */
    public static final String ENUMVALUE = "enumValue";
}
