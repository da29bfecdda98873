/*
 * Holds the settings of one table column as a mutable bean: table and column names with their
 * display names, size, decimal places, order, type, default and enum values, and flags for
 * not-null, display and index. Each field has only a plain getter and setter with no checks or
 * derived values, so values pass through unchanged.
 */
package cc.ixnelio.framework.db.viewbean;

public class ViewExtColumn {
	private String id = "";//主键
	private String tableName = "";//表名
	private String tableDislpayName = "";//表显示名
	private String columnName = "";//字段名
	private String columnDislpayName = "";//字段显示名
	/**
	 * Size, decimal places and order are kept as text, so callers must parse them; compared as
	 * strings, an order of "10" sorts before "9".
	 */
	private String columnSize = "";//字段大小
	private String decimalPoint = "";//小数位数
	private String columnOrder = "";//字段顺序
	private String columnType = "";//字段类型
	private String columnTypeName = "";//字段类型名称
	private String defaultValue = "";//默认值来源
	private String columnDefaultValue = "";//字段取值
	private String enumValue = "";//枚举参数
	private String enumDefaultValue = "";//枚举默认值
	/**
	 * Unlike the strings, which start empty, the flags are wrapper Booleans starting false, true
	 * and false; a setter can still store null, and unboxing such a value into a boolean throws
	 * NullPointerException.
	 */
	private Boolean notNull = false;//是否非空
	private Boolean display = true;//是否显示
	private Boolean indexEnable = false;//是否索引
	private String indexType = "";//索引类型
	private String indexAlgorithm = "";//索引结构
	/**
	 * Accessor names follow the field spelling "Dislpay", so JavaBeans property names derived from
	 * them carry that spelling too.
	 */
	public String getTableDislpayName() {
		return tableDislpayName;
	}
	public void setTableDislpayName(String tableDislpayName) {
		this.tableDislpayName = tableDislpayName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getColumnDislpayName() {
		return columnDislpayName;
	}
	public void setColumnDislpayName(String columnDislpayName) {
		this.columnDislpayName = columnDislpayName;
	}
	public String getColumnSize() {
		return columnSize;
	}
	public void setColumnSize(String columnSize) {
		this.columnSize = columnSize;
	}
	public String getDecimalPoint() {
		return decimalPoint;
	}
	public void setDecimalPoint(String decimalPoint) {
		this.decimalPoint = decimalPoint;
	}
	public String getColumnOrder() {
		return columnOrder;
	}
	public void setColumnOrder(String columnOrder) {
		this.columnOrder = columnOrder;
	}
	public String getColumnType() {
		return columnType;
	}
	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getColumnDefaultValue() {
		return columnDefaultValue;
	}
	public void setColumnDefaultValue(String columnDefaultValue) {
		this.columnDefaultValue = columnDefaultValue;
	}
	public String getEnumValue() {
		return enumValue;
	}
	public void setEnumValue(String enumValue) {
		this.enumValue = enumValue;
	}
	public String getEnumDefaultValue() {
		return enumDefaultValue;
	}
	public void setEnumDefaultValue(String enumDefaultValue) {
		this.enumDefaultValue = enumDefaultValue;
	}
	public Boolean getNotNull() {
		return notNull;
	}
	/**
	 * No check is made: passing null replaces the false default with null.
	 */
	public void setNotNull(Boolean notNull) {
		this.notNull = notNull;
	}
	public Boolean getIndexEnable() {
		return indexEnable;
	}
	public void setIndexEnable(Boolean indexEnable) {
		this.indexEnable = indexEnable;
	}
	public String getIndexType() {
		return indexType;
	}
	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}
	public String getIndexAlgorithm() {
		return indexAlgorithm;
	}
	public void setIndexAlgorithm(String indexAlgorithm) {
		this.indexAlgorithm = indexAlgorithm;
	}
	public String getColumnTypeName() {
		return columnTypeName;
	}
	public void setColumnTypeName(String columnTypeName) {
		this.columnTypeName = columnTypeName;
	}
	public Boolean getDisplay() {
		return display;
	}
	/**
	 * Stores the value as given; display is the one flag whose default is true.
	 */
	public void setDisplay(Boolean display) {
		this.display = display;
	}
	
}
