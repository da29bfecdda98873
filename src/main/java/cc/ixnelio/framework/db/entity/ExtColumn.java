/*
 * Entity row in ext_column that describes one extra column of a table: its name, display name,
 * type and JSON type parameters, default value, order, not-null and display flags, and optional
 * index name, type and structure. Every field starts non-null: strings are empty, the order is 0,
 * notNull and indexEnable are false, and display is true. A fresh instance therefore never yields
 * null unless a setter is given null. The common entity members come from BaseEntity.
 */
package cc.ixnelio.framework.db.entity;

import cc.ixnelio.framework.db.core.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 扩展字段定义
 */
@Entity
@Table(name = "ext_column")
public class ExtColumn extends BaseEntity {

	// 表名
	private String tableName = "";
	// 字段名
	private String columnName = "";
	// 字段显示名
	private String columnDislpayName = "";
	// 字段类型
	private String columnType = "";
	// 字段类型参数，JSON
	private String columnTypeMetaData = "";
	// 默认值
	private String defaultValue = "";
	// 字段顺序
	private Integer columnOrder = 0;
	// 是否非空
	private Boolean notNull = false;
	// 是否显示
	private Boolean display = true;
	// 是否索引
	private Boolean indexEnable = false;
	// 索引名
	private String indexName = "";
	// 索引类型
	private String indexType = "";
	// 索引结构
	private String indexAlgorithm = "";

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

	/**
	 * The property name is columnDislpayName exactly as spelled, so lookups by field name and
	 * bean-property binding must use that spelling.
	 */
	public String getColumnDislpayName() {
		return columnDislpayName;
	}

	public void setColumnDislpayName(String columnDislpayName) {
		this.columnDislpayName = columnDislpayName;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public String getColumnTypeMetaData() {
		return columnTypeMetaData;
	}

	public void setColumnTypeMetaData(String columnTypeMetaData) {
		this.columnTypeMetaData = columnTypeMetaData;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Integer getColumnOrder() {
		return columnOrder;
	}

	public void setColumnOrder(Integer columnOrder) {
		this.columnOrder = columnOrder;
	}

	public Boolean getNotNull() {
		return notNull;
	}

	/**
	 * The boxed types let these setters store null, which replaces the non-null defaults above.
	 */
	public void setNotNull(Boolean notNull) {
		this.notNull = notNull;
	}

	public Boolean getDisplay() {
		return display;
	}

	public void setDisplay(Boolean display) {
		this.display = display;
	}

	public Boolean getIndexEnable() {
		return indexEnable;
	}

	public void setIndexEnable(Boolean indexEnable) {
		this.indexEnable = indexEnable;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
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

}
