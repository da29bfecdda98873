/*
 * Manages per-tenant definitions of extension columns kept in a metadata table, and keeps each
 * tenant's physical tables in step by running MySQL DDL through JdbcTemplate. Reads go through a
 * static map from tenant to table name to column list, shared by all instances.
 * reloadExtColumnsFromDb fills that map lazily and rebuilds it after save, update, updateIndex and
 * delete write their changes. save builds the record, adds the column and an optional index, then
 * persists. update and updateIndex compare the stored definition with the new one before altering
 * the table. Private helpers escape identifiers and literals, and check numbers and keywords,
 * before they are spliced into DDL text.
 */
package cc.ixnelio.framework.db.service.impl;

import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.entity.ExtColumn;
import cc.ixnelio.framework.db.service.ExtColumnServiceMultitenant;
import cc.ixnelio.framework.db.sql.ExtColumnSqlBuilder;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.db.viewbean.ViewExtColumn;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;
import cc.ixnelio.framework.web.query.SqlAndParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.PersistenceException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * 对扩展字段表的操作
 * 
 */
public class ExtColumnServiceMultitenantImpl implements ExtColumnServiceMultitenant {

	private final Logger LOGGER = LoggerFactory.getLogger(getClass());

	/**
	 * tenantId--tableName--List<ExtColumn>
	 * 
	 */
	private static Map<Long, Map<String, List<ExtColumn>>> cache = new ConcurrentHashMap<Long, Map<String, List<ExtColumn>>>();

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	/**
	 * Does entity-level get, save, update and delete of ExtColumn records, scoped by tenant; raw
	 * SQL and DDL go through jdbcTemplate instead.
	 */
	@Autowired
	private SuperDaoMultitenant superDaoMultitenant;

	/**
	 * One static builder serves every instance; it produces the page query, the count query and
	 * the id-list query from the same tenant and filter inputs.
	 */
	private static ExtColumnSqlBuilder sqlBuilder = new ExtColumnSqlBuilder();

	@Override
	public PageResult<ExtColumn> getData(Long tenantId, CommRequestParams commRequestParams, ViewExtColumn viewExtColumn) {
		// Stays null when building or running either query throws, because the catch below only
		// logs, so callers must handle a null page.
		PageResult<ExtColumn> pageResult = null;
		List<ExtColumn> list = null;
		Long count = 0L;
		try {
			SqlAndParams sqlAndArgs = sqlBuilder.buildSql(tenantId, commRequestParams, viewExtColumn);

			// BeanPropertyRowMapper fills ExtColumn properties by matching result column names.
			list = jdbcTemplate.query(sqlAndArgs.getSql(), new BeanPropertyRowMapper<ExtColumn>(ExtColumn.class), sqlAndArgs.getArgs().toArray());

			// The rows are copied one by one into a fresh ArrayList that becomes the page content;
			// the elements are the same objects.
			List<ExtColumn> extColumnList = new ArrayList<ExtColumn>();
			for (ExtColumn item : list) {
				extColumnList.add(item);
			}

			SqlAndParams countSqlAndArgs = sqlBuilder.buildCountSql(tenantId, commRequestParams, viewExtColumn);

			// The count query uses the same tenant, request parameters and filter, so the total
			// counts every matching row, not just this page.
			count = jdbcTemplate.queryForObject(countSqlAndArgs.getSql(), countSqlAndArgs.getArgs().toArray(), Long.class);
			pageResult = new PageResult<ExtColumn>(extColumnList, count);
			return pageResult;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return pageResult;
	}

	/**
	 * 根据查询条件获得对应的id列表
	 * 
	 * @param tenantId
	 *            租户ID
	 * 
	 * @param viewExtColumn
	 *            扩展字段表定义模型
	 * @return 一项或多项
	 */
	@Override
	public List<String> getPkIdList(Long tenantId, ViewExtColumn viewExtColumn) {
		// Errors are logged, not thrown, and the result then stays null; each result row must hold
		// a single column readable as a String.
		List<String> list = null;
		try {
			SqlAndParams sqlAndArgs = sqlBuilder.buildCheckedIdListSql(tenantId, viewExtColumn);
			list = jdbcTemplate.queryForList(sqlAndArgs.getSql(), sqlAndArgs.getArgs().toArray(), String.class);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return list;
	}

	@Override
	public List<ExtColumn> getExtColumnsFromCache(Long tenantId, String tableName) {

		// Falls back to this empty list when the tenant's map has no entry for the table;
		// otherwise the list object held in the cache itself is returned.
		List<ExtColumn> result = new ArrayList<ExtColumn>();

		// On a miss for the tenant, every table of that tenant is loaded at once, then the map is
		// read again. For example, the first call for tenant 7 fills the entry for 7 with every
		// tableName found in the metadata table. A query failure inside the reload propagates from
		// here.
		Map<String, List<ExtColumn>> tableCache = cache.get(tenantId);
		if (tableCache == null) {
			this.reloadExtColumnsFromDb(tenantId);
			tableCache = cache.get(tenantId);
		}

		if (tableCache.get(tableName) != null) {
			result = tableCache.get(tableName);
		}
		return result;
	}

	/**
	 * 获取显示的的扩展字段
	 * 
	 * @param tenantId
	 *            租户id
	 * @param tableName
	 *            表名
	 * @return 一项或多项
	 */
	@Override
	public List<ExtColumn> getDisplayExtColumnsFromCache(Long tenantId, String tableName) {
		// Keeps only columns whose display flag is true, in the cached order (columnOrder, then
		// id).
		List<ExtColumn> result = new ArrayList<ExtColumn>();
		List<ExtColumn> extColumns = this.getExtColumnsFromCache(tenantId, tableName);
		for (ExtColumn column : extColumns) {
			if (column.getDisplay()) {
				result.add(column);
			}
		}
		return result;
	}

	@Override
	public void reloadExtColumnsFromDb(Long tenantId) {
		// A complete new map is built and then installed with a single put, so a reader gets
		// either the previous map or the finished new one, never a half-filled one.
		Map<String, List<ExtColumn>> extColumnInfo = new HashMap<String, List<ExtColumn>>();
		List<String> tableNames = new ArrayList<String>();
		List<ExtColumn> extColumnList = new ArrayList<ExtColumn>();

		// The database name comes from DbUtil for the tenant, and the metadata table name from the
		// entity class.
		StringBuilder sql = new StringBuilder("select distinct tableName from `").append(DbUtil.getDbname(tenantId)).append("`.`")
				.append(DbUtil.getTableName(ExtColumn.class)).append("`");

		tableNames = jdbcTemplate.queryForList(sql.toString(), String.class);
		LOGGER.debug(tableNames.toString());
		for (String tablename : tableNames) {
			// One query per distinct table name. getExtColumnsFromDb logs and returns an empty
			// list on error, so a failing table gets an empty list instead of stopping the reload.
			extColumnList = this.getExtColumnsFromDb(tenantId, tablename);
			extColumnInfo.put(tablename, extColumnList);
		}

		// Replacing the whole entry also drops tables that no longer have any extension column.
		cache.put(tenantId, extColumnInfo);
	}

	@Override
	public List<ExtColumn> getExtColumnsFromDb(Long tenantId, String tableName) {
		// Ordered by columnOrder, then id, so columns with the same order keep creation order. On
		// failure the error is logged and this empty list is returned.
		List<ExtColumn> result = new ArrayList<ExtColumn>();
		try {
			StringBuilder sql = new StringBuilder("select * from `").append(DbUtil.getDbname(tenantId)).append("`.`")
					.append(DbUtil.getTableName(ExtColumn.class)).append("` where tableName=? order by columnOrder asc, id asc");

			result = jdbcTemplate.query(sql.toString(), new BeanPropertyRowMapper<ExtColumn>(ExtColumn.class), new Object[] { tableName });
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public List<ExtColumn> getDisplayExtColumnsFromDb(Long tenantId, String tableName) {
		List<ExtColumn> result = new ArrayList<ExtColumn>();
		try {
			// The bare display column in the WHERE clause keeps only rows where it is nonzero; the
			// ordering matches getExtColumnsFromDb.
			StringBuilder sql = new StringBuilder("select * from `").append(DbUtil.getDbname(tenantId)).append("`.`")
					.append(DbUtil.getTableName(ExtColumn.class)).append("` where tableName=? and display order by columnOrder asc, id asc");

			result = jdbcTemplate.query(sql.toString(), new BeanPropertyRowMapper<ExtColumn>(ExtColumn.class), new Object[] { tableName });
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	@Transactional
	@Override
	public ExtColumn update(Long tenantId, ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException {

		// The enum branch runs first. Rows holding values removed from the enum list are set to
		// NULL, so the later CHANGE COLUMN does not meet stored values outside the new list.
		String columnType = viewExtColumn.getColumnType();

		// 如果是enum 对比之前的值 将当前未配置的值将其改为空
		if (columnType.equals("enum")) {
			// The stored record supplies the previous enum list from its JSON metadata under the
			// key enumValue.
			ExtColumn extColumn = this.superDaoMultitenant.get(tenantId, Long.parseLong(viewExtColumn.getId()), ExtColumn.class);
			String columnTypeMetaData = extColumn.getColumnTypeMetaData();
			JSONObject json = JSON.parseObject(columnTypeMetaData);
			String oldEnumValue = json.getString("enumValue");
			String newEnumValue = viewExtColumn.getEnumValue();
			// Example: old "a,b,c" and new "a,c,d" give only "b" as removed. placeholders becomes
			// "?," and loses its trailing comma, so the statement is SET col = NULL WHERE col IN
			// (?) with the argument b.
			String[] oldEnumValues = oldEnumValue.split(",");
			String[] newEnumValues = newEnumValue.split(",");
			List<String> newEnumValueList = Arrays.asList(newEnumValues);
			StringBuilder placeholders = new StringBuilder();
			List<Object> removedValues = new ArrayList<Object>();
			for (String value : oldEnumValues) {
				// Blank entries are skipped. contains compares whole strings exactly, so " a" and
				// "a" count as different values.
				if (StringUtils.isNoneBlank(value) && !newEnumValueList.contains(value)) {
					placeholders.append("?,");
					removedValues.add(value);
				}
			}
			// With nothing removed no UPDATE is issued.
			if (StringUtils.isNotBlank(placeholders)) {
				placeholders.deleteCharAt(placeholders.lastIndexOf(","));
				// Table and column names from the input are escaped by doubling backticks; the
				// removed values are bound as parameters.
				String sql = "UPDATE `" + DbUtil.getDbname(tenantId) + "`.`" + quoteIdentifier(viewExtColumn.getTableName()) + "` SET "
						+ "`" + quoteIdentifier(viewExtColumn.getColumnName()) + "` = " + "NULL " + " WHERE " + "`"
						+ quoteIdentifier(viewExtColumn.getColumnName()) + "`" + " IN (" + placeholders + ");";
				jdbcTemplate.update(sql, removedValues.toArray());
			}
		}

		ExtColumn extColumn = null;
		String id = viewExtColumn.getId();
		String newColumnDislpayName = viewExtColumn.getColumnDislpayName();
		Boolean newNotNull = viewExtColumn.getNotNull();
		Boolean display = viewExtColumn.getDisplay();
		// 新的数据类型
		String newColumnType = viewExtColumn.getColumnType();
		// 新的数据库中的列名
		String newColumnName = viewExtColumn.getColumnName();
		String newColumnOrder = viewExtColumn.getColumnOrder();

		// 取得之前的数据
		extColumn = this.superDaoMultitenant.get(tenantId, Long.parseLong(id), ExtColumn.class);

		// 取得之前的数据类型
		String oldColumnType = extColumn.getColumnType();
		String oldColumnTypeMetaData = extColumn.getColumnTypeMetaData();

		// 与原来不一样才执行修改操作
		String oldColumnName = extColumn.getColumnName();
		// The old index name is kept for a rename. The new name is always "index_" plus the column
		// name, so column color gives index_color.
		String oldIndexName = extColumn.getIndexName();
		String newIndexName = "index_" + newColumnName;

		// A non-numeric order throws NumberFormatException here, before the record or the table
		// definition is touched.
		extColumn.setColumnOrder(Integer.parseInt(newColumnOrder));
		extColumn.setColumnDislpayName(newColumnDislpayName);
		extColumn.setColumnName(newColumnName);
		extColumn.setColumnType(newColumnType);
		extColumn.setNotNull(newNotNull);
		extColumn.setDisplay(display);

		// The metadata is rebuilt from scratch for the new type, so keys of another type are
		// dropped, such as enumValue after switching to varchar. For text, date and datetime it
		// stays "{}" and the stored default value is left as it was.
		JSONObject columnTypeMetaDataJson = new JSONObject();

		// 变更字段默认值
		if (newColumnType.equals("varchar")) {
			columnTypeMetaDataJson.put("columnSize", viewExtColumn.getColumnSize());
			extColumn.setDefaultValue(viewExtColumn.getColumnDefaultValue());
		} else if (newColumnType.equals("bigint")) {
			columnTypeMetaDataJson.put("columnSize", viewExtColumn.getColumnSize());
			extColumn.setDefaultValue(viewExtColumn.getColumnDefaultValue());
		} else if (newColumnType.equals("double")) {
			columnTypeMetaDataJson.put("columnSize", viewExtColumn.getColumnSize());
			columnTypeMetaDataJson.put("decimalPoint", viewExtColumn.getDecimalPoint());
			extColumn.setDefaultValue(viewExtColumn.getColumnDefaultValue());
		} else if (newColumnType.equals("text") || newColumnType.equals("date")
				|| newColumnType.equals("datetime")) {
		} else if (newColumnType.equals("enum")) {
			columnTypeMetaDataJson.put("enumValue", viewExtColumn.getEnumValue());
			extColumn.setDefaultValue(viewExtColumn.getEnumDefaultValue());
		} else {
			// An unrecognised type returns null without changing the column definition or the
			// stored record.
			return null;
		}
		// The next check compares this serialized text with the stored string, so any textual
		// difference in the JSON triggers a CHANGE COLUMN.
		extColumn.setColumnTypeMetaData(columnTypeMetaDataJson.toJSONString());

		// 变更字段名或数据类型
		if (!oldColumnName.equals(extColumn.getColumnName()) || !oldColumnType.equals(newColumnType) || !oldColumnTypeMetaData.equals(extColumn.getColumnTypeMetaData())) {
			// The column is located by its old name, and its name and definition are rewritten in
			// one statement; a DataAccessException propagates out of update.
			this.ddlChangeColumn(tenantId, oldColumnName, extColumn);
		}

		// 变更索引名
		if (!oldColumnName.equals(newColumnName) && extColumn.getIndexEnable()) {
			// The rename runs only when the name changed and an index is enabled. If it fails, the
			// error is logged and the record keeps the old index name.
			try {
				this.ddlRenameIndex(tenantId, extColumn.getTableName(), oldIndexName, newIndexName);
				extColumn.setIndexName(newIndexName);
			} catch (Exception e) {
				LOGGER.error(e.toString() + "\n更新索引名称失败，mysql5.7以下版本不支持DDL 的 rename。");
			}
		} else {
			// Without a rename the stored name simply follows the column name, so a later
			// ddlAddIndex creates the index under that name.
			extColumn.setIndexName(newIndexName);
		}

		// The record is persisted first, then the tenant's cache is rebuilt so cache readers see
		// the change.
		this.superDaoMultitenant.update(tenantId, extColumn);
		this.reloadExtColumnsFromDb(tenantId);
		return extColumn;
	}

	@Override
	public ExtColumn updateIndex(Long tenantId, ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException {
		ExtColumn extColumn = null;
		String id = viewExtColumn.getId();

		Boolean indexEnable = viewExtColumn.getIndexEnable();
		String indexType = viewExtColumn.getIndexType();
		String indexAlgorithm = viewExtColumn.getIndexAlgorithm();

		// The stored record gives the previous enable flag, type and algorithm to compare with the
		// request.
		extColumn = this.superDaoMultitenant.get(tenantId, Long.parseLong(id), ExtColumn.class);
		Boolean oldIndexEnable = extColumn.getIndexEnable();
		String oldIndexType = extColumn.getIndexType();
		String oldIndexAlgorithm = extColumn.getIndexAlgorithm();

		if (oldIndexType.equals(indexType) && oldIndexEnable.equals(indexEnable)
				&& (oldIndexType.equals("FULLTEXT") || oldIndexAlgorithm.equals(indexAlgorithm))) {
			// Returned unchanged, with no DDL and no cache reload, when the flag and type match
			// and either the type is FULLTEXT (the algorithm is ignored) or the algorithm matches.
			// For example, a NORMAL index moving from BTREE to HASH goes on to rebuild.
			return extColumn;
		}
		// Disabling clears the type and algorithm to empty strings. FULLTEXT gets an empty
		// algorithm because ddlAddIndex leaves out USING for it.
		extColumn.setIndexEnable(indexEnable);
		if (indexEnable) {
			extColumn.setIndexType(indexType);
			if (indexType.equals("FULLTEXT")) {
				extColumn.setIndexAlgorithm("");
			} else {
				extColumn.setIndexAlgorithm(indexAlgorithm);
			}
		} else {
			extColumn.setIndexType("");
			extColumn.setIndexAlgorithm("");
		}

		try {
			// The existing index is always dropped first and then recreated. ddlDropIndex itself
			// logs and swallows failures such as a missing index.
			this.ddlDropIndex(tenantId, extColumn);
		} catch (Exception e) {
			LOGGER.error("索引不存在 " + e.getMessage());
		}
		// A failure in ddlAddIndex propagates, so the record is not updated and the cache is not
		// reloaded.
		if (indexEnable) {
			this.ddlAddIndex(tenantId, extColumn);
		}

		extColumn = this.superDaoMultitenant.update(tenantId, extColumn);
		this.reloadExtColumnsFromDb(tenantId);
		return extColumn;
	}

	/**
	 * 保存
	 * 
	 * @param tenantId
	 *            租户id
	 * @param viewExtColumn
	 *            字段扩展表定义
	 * @return 保存结果
	 */
	@Transactional
	@Override
	public ExtColumn save(Long tenantId, ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException {
		ExtColumn extColumn = new ExtColumn();

		String tableName = viewExtColumn.getTableName();
		String columnOrder = viewExtColumn.getColumnOrder();
		String columnDislpayName = viewExtColumn.getColumnDislpayName();
		String columnName = viewExtColumn.getColumnName();
		Boolean notNull = viewExtColumn.getNotNull();
		Boolean display = viewExtColumn.getDisplay();
		Boolean indexEnable = viewExtColumn.getIndexEnable();
		String indexType = viewExtColumn.getIndexType();
		String indexAlgorithm = viewExtColumn.getIndexAlgorithm();
		String columnType = viewExtColumn.getColumnType();

		extColumn.setTableName(tableName);
		// columnOrder must parse as an int, or NumberFormatException is thrown before any DDL.
		extColumn.setColumnOrder(Integer.parseInt(columnOrder));
		extColumn.setColumnDislpayName(columnDislpayName);
		extColumn.setColumnName(columnName);
		extColumn.setColumnType(columnType);
		extColumn.setNotNull(notNull);
		extColumn.setDisplay(display);
		extColumn.setIndexEnable(indexEnable);
		// The index name is set even when no index is enabled, so a later updateIndex can create
		// the index under index_ plus the column name.
		extColumn.setIndexName("index_" + columnName);
		if (indexEnable) {
			extColumn.setIndexType(indexType);
			// For FULLTEXT the algorithm stays unset, because ddlAddIndex emits no USING clause
			// for that type.
			if (!indexType.equals("FULLTEXT")) {
				extColumn.setIndexAlgorithm(indexAlgorithm);
			}
		}

		// Same per-type metadata shape as update. An unknown type only logs a warning, stores
		// "{}", and ddlAddColumn then uses the raw type name.
		JSONObject columnTypeMetaDataJson = new JSONObject();

		if (columnType.equals("varchar")) {
			columnTypeMetaDataJson.put("columnSize", viewExtColumn.getColumnSize());
			extColumn.setDefaultValue(viewExtColumn.getColumnDefaultValue());
		} else if (columnType.equals("bigint")) {
			columnTypeMetaDataJson.put("columnSize", viewExtColumn.getColumnSize());
			extColumn.setDefaultValue(viewExtColumn.getColumnDefaultValue());
		} else if (columnType.equals("double")) {
			columnTypeMetaDataJson.put("columnSize", viewExtColumn.getColumnSize());
			columnTypeMetaDataJson.put("decimalPoint", viewExtColumn.getDecimalPoint());
			extColumn.setDefaultValue(viewExtColumn.getColumnDefaultValue());
		} else if (columnType.equals("date") || columnType.equals("text")
				|| columnType.equals("datetime")) {
		} else if (columnType.equals("enum")) {
			columnTypeMetaDataJson.put("enumValue", viewExtColumn.getEnumValue());
			extColumn.setDefaultValue(viewExtColumn.getEnumDefaultValue());
		} else {
			LOGGER.warn("未知数据字段类型");
		}

		extColumn.setColumnTypeMetaData(columnTypeMetaDataJson.toJSONString());

		// The physical column is added before the record is saved, so a DDL failure throws and
		// nothing is persisted.
		this.ddlAddColumn(tenantId, extColumn);

		// A failed index is not fatal: the index flags are cleared and the column is saved without
		// an index.
		if (indexEnable) {
			try {
				this.ddlAddIndex(tenantId, extColumn);
			} catch (Exception e) {
				LOGGER.error("创建索引失败！" + e.getMessage(), e);
				extColumn.setIndexEnable(false);
				extColumn.setIndexType("");
				extColumn.setIndexAlgorithm("");
			}
		}
		// The persisted entity is returned, and the cache is rebuilt so the new column shows up
		// for cache readers.
		extColumn = this.superDaoMultitenant.save(tenantId, extColumn);
		this.reloadExtColumnsFromDb(tenantId);
		return extColumn;
	}

	@Transactional
	@Override
	public List<ExtColumn> delete(Long tenantId, List<Long> idList) {

		// The records are read before deletion so their table, column and index names are still
		// available for the DDL that follows.
		List<ExtColumn> extColumnList = superDaoMultitenant.get(tenantId, idList, ExtColumn.class);
		superDaoMultitenant.delete(tenantId, idList, ExtColumn.class);
		// The cache is rebuilt before any DDL, so readers stop seeing these columns even if the
		// drops then fail.
		this.reloadExtColumnsFromDb(tenantId);

		for (ExtColumn extColumn : extColumnList) {
			try {
				// Each column is handled on its own. ddlDropColumn and ddlDropIndex catch their
				// own errors, so one failure is logged and the loop goes on.
				this.ddlDropColumn(tenantId, extColumn);
				try {
					this.ddlDropIndex(tenantId, extColumn);
				} catch (Exception e) {
					LOGGER.error("索引不存在 " + e.getMessage());
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		// Returns the records as they were before deletion.
		return extColumnList;
	}

	@Override
	public Boolean isColumnNameValid(Long tenantId, String tableName, String columnName, Long columnId, Set<Field> columnNamesField) {
		// Rejects any name equal to a field name in the given set, for example a base entity field
		// id, whatever the table holds.
		Set<String> columnNamesInEntity = new HashSet<String>();
		for (Field field : columnNamesField) {
			columnNamesInEntity.add(field.getName());
		}
		if (columnNamesInEntity.contains(columnName))
			return false;

		// A new column (no id) is valid only if no record in this table already uses the name. An
		// edit keeping its own current name is valid; otherwise the same uniqueness check applies.
		// Example: column 12 renamed from color to size, where size already exists in the table,
		// returns false.
		if (columnId == null) {// 添加
			if (!this.isColumnNameExist(tenantId, tableName, columnName)) {
				return true;
			}
		} else {// 修改
			if (columnName.equals(this.superDaoMultitenant.get(tenantId, columnId, ExtColumn.class).getColumnName())) {
				return true;
			}
			if (!this.isColumnNameExist(tenantId, tableName, columnName)) {
				return true;
			}
		}
		return false;
	}

	private Boolean isColumnNameExist(Long tenantId, String tableName, String columnName) {

		// Counts metadata rows with this column name in this table; any nonzero count means the
		// name is taken. The bind order is columnName then tableName, matching the placeholders.
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM `").append(DbUtil.getDbname(tenantId)).append("`.`").append(DbUtil.getTableName(ExtColumn.class))
				.append("` WHERE columnName = ? AND tableName =? ");

		Integer num = this.jdbcTemplate.queryForObject(sql.toString(), Integer.class, new Object[] { columnName, tableName });
		if (num != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 新增ddl_增加字段
	 * 
	 * @param tenantId
	 *            租户
	 * @param extColumn
	 *            扩展字段表
	 * @throws DataAccessException
	 *             数据访问异常
	 */
	@Override
	public void ddlAddColumn(Long tenantId, ExtColumn extColumn) throws DataAccessException {

		// Builds ALTER TABLE ... ADD COLUMN from the record's type and its JSON metadata.
		String dbName = DbUtil.getDbname(tenantId);
		String tableName = extColumn.getTableName();
		String columnName = extColumn.getColumnName();
		String columnType = extColumn.getColumnType();
		String columnTypeMetaData = extColumn.getColumnTypeMetaData();

		// The metadata must parse as a JSON object. Missing keys give null, which the blank checks
		// below treat as absent.
		JSONObject json = JSON.parseObject(columnTypeMetaData);

		String columnSize = json.getString("columnSize");
		String enumValue = json.getString("enumValue");
		String decimalPoint = json.getString("decimalPoint");

		String type = columnType;

		// varchar with columnSize "64" gives varchar(64), and a blank size leaves the bare type.
		// requireNumeric throws IllegalArgumentException for values such as "10a" or "-5".
		if (columnType.equals("varchar")) {
			if (StringUtils.isNotBlank(columnSize))
				type += "(" + requireNumeric(columnSize) + ")";
		} else if (columnType.equals("bigint")) {
			if (StringUtils.isNotBlank(columnSize))
				type += "(" + requireNumeric(columnSize) + ")";
		} else if (columnType.equals("double")) {
			// double with size "10" and decimalPoint "2" gives double(10,2). A blank decimalPoint
			// gives double(10,0), and a blank size leaves plain double.
			if (StringUtils.isNotBlank(columnSize)) {
				if (StringUtils.isNotBlank(decimalPoint)) {
					type += "(" + requireNumeric(columnSize) + "," + requireNumeric(decimalPoint) + ")";
				} else {
					type += "(" + requireNumeric(columnSize) + ",0)";
				}
			}
		} else if (columnType.equals("text") || columnType.equals("date")
				|| columnType.equals("datetime")) {

		} else if (columnType.equals("enum")) {
			// Each value is quoted and escaped: "a,b'c" becomes enum('a','b''c'). A blank list
			// gives enum('').
			if (StringUtils.isNotBlank(enumValue)) {
				String[] valueArr = enumValue.split(",");
				StringBuffer enumLiterals = new StringBuffer();
				for (String value : valueArr) {
					enumLiterals.append("'").append(quoteLiteral(value)).append("',");
				}
				enumLiterals.deleteCharAt(enumLiterals.lastIndexOf(","));
				type += "(" + enumLiterals + ")";
			} else {
				type += "('')";
			}
		} else {
			LOGGER.warn("未知数据字段类型");
		}

		// The DDL always declares DEFAULT NULL with no nullability clause; notNull and
		// defaultValue are kept only in the metadata record.
		String allowNull = "";// 是否为NULL
		String value = "NULL";// 默认值

		// Example for table orders: ALTER TABLE `<db>`.`orders` ADD COLUMN `color` varchar(64)
		// DEFAULT NULL; with the database name taken from DbUtil.
		StringBuilder sql = new StringBuilder("ALTER TABLE `").append(dbName).append("`.`").append(quoteIdentifier(tableName)).append("` ADD COLUMN `").append(quoteIdentifier(columnName))
				.append("` ").append(type).append(" ").append(allowNull).append(" DEFAULT ").append(value).append(";");
		LOGGER.debug(sql.toString());
		this.jdbcTemplate.execute(sql.toString());
	}

	@Override
	public void ddlDropColumn(Long tenantId, ExtColumn extColumn) {
		// Every exception is logged and swallowed, so delete carries on with the remaining
		// columns.
		try {
			String dbName = DbUtil.getDbname(tenantId);
			String tableName = extColumn.getTableName();
			String columnName = extColumn.getColumnName();

			StringBuilder sql = new StringBuilder("ALTER TABLE `").append(dbName).append("`.`").append(quoteIdentifier(tableName)).append("` DROP COLUMN `").append(quoteIdentifier(columnName))
					.append("`;");
			LOGGER.debug(sql.toString());
			this.jdbcTemplate.execute(sql.toString());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	@Override
	public void ddlChangeColumn(Long tenantId, String oldColumnName, ExtColumn newExtColumn) throws DataAccessException {

		// The type is built the same way as in ddlAddColumn, but CHANGE COLUMN renames the old
		// column and applies the new definition in one statement. Example: old color, new colour,
		// varchar size 32 gives CHANGE COLUMN `color` `colour` varchar(32)  DEFAULT NULL. When the
		// names are equal only the definition changes.
		String dbName = DbUtil.getDbname(tenantId);
		String tableName = newExtColumn.getTableName();
		String newColumnName = newExtColumn.getColumnName();
		String newColumnType = newExtColumn.getColumnType();

		String newColumnTypeMetaData = newExtColumn.getColumnTypeMetaData();

		JSONObject json = JSON.parseObject(newColumnTypeMetaData);

		String columnSize = json.getString("columnSize");
		String enumValue = json.getString("enumValue");
		String decimalPoint = json.getString("decimalPoint");

		String type = newColumnType;

		if (newColumnType.equals("varchar")) {
			if (StringUtils.isNotBlank(columnSize))
				type += "(" + requireNumeric(columnSize) + ")";
		} else if (newColumnType.equals("bigint")) {
			if (StringUtils.isNotBlank(columnSize))
				type += "(" + requireNumeric(columnSize) + ")";
		} else if (newColumnType.equals("double")) {
			if (StringUtils.isNotBlank(columnSize)) {
				if (StringUtils.isNotBlank(decimalPoint)) {
					type += "(" + requireNumeric(columnSize) + "," + requireNumeric(decimalPoint) + ")";
				} else {
					type += "(" + requireNumeric(columnSize) + ",0)";
				}
			}
		} else if (newColumnType.equals("text") || newColumnType.equals("date")
				|| newColumnType.equals("datetime")) {
		} else if (newColumnType.equals("enum")) {
			if (StringUtils.isNotBlank(enumValue)) {
				String[] valueArr = enumValue.split(",");
				StringBuffer enumLiterals = new StringBuffer();
				for (String value : valueArr) {
					enumLiterals.append("'").append(quoteLiteral(value)).append("',");
				}
				enumLiterals.deleteCharAt(enumLiterals.lastIndexOf(","));
				type += "(" + enumLiterals + ")";
			} else {
				type += "('')";
			}
		} else {
			// An unknown type only logs a warning and passes the raw type text into the statement.
			LOGGER.warn("未知数据类型");
		}

		String allowNull = "";// 是否为NULL
		String value = "NULL";// 默认值

		StringBuilder sql = new StringBuilder("ALTER TABLE `").append(dbName).append("`.`").append(quoteIdentifier(tableName)).append("` CHANGE COLUMN `").append(quoteIdentifier(oldColumnName))
				.append("` `").append(quoteIdentifier(newColumnName)).append("` ").append(type).append(" ").append(allowNull).append(" DEFAULT ").append(value).append(";");
		LOGGER.debug(sql.toString());
		this.jdbcTemplate.execute(sql.toString());
	}

	@Override
	public void ddlAddIndex(Long tenantId, ExtColumn extColumn) throws DataAccessException {

		String dbName = DbUtil.getDbname(tenantId);
		String tableName = extColumn.getTableName();
		String indexType = extColumn.getIndexType();
		String indexName = extColumn.getIndexName();
		String indexAlgorithm = extColumn.getIndexAlgorithm();
		String columnName = extColumn.getColumnName();
		// requireKeyword accepts null, an empty value or letters only: BTREE passes, while BTREE
		// followed by a space or semicolon throws.
		String using = "USING " + requireKeyword(indexAlgorithm);

		// NORMAL becomes a plain INDEX and FULLTEXT drops the USING clause; any other alphabetic
		// type is placed before INDEX. Example: type UNIQUE with BTREE on color gives ADD UNIQUE
		// INDEX `index_color` (`color`) USING BTREE.
		if (indexType.equals("NORMAL")) {
			indexType = "";
		} else if (indexType.equals("FULLTEXT")) {
			using = "";
		}

		StringBuilder sql = new StringBuilder("ALTER TABLE `").append(dbName).append("`.`").append(quoteIdentifier(tableName)).append("` ADD ").append(requireKeyword(indexType))
				.append(" INDEX `").append(quoteIdentifier(indexName)).append("` ").append("(`").append(quoteIdentifier(columnName)).append("`) ").append(using).append(";");
		LOGGER.debug(sql.toString());
		this.jdbcTemplate.execute(sql.toString());
	}

	@Override
	public void ddlDropIndex(Long tenantId, ExtColumn extColumn) {
		// Drops by the stored index name and logs and swallows every exception, including a
		// missing index.
		try {
			String dbName = DbUtil.getDbname(tenantId);
			String tableName = extColumn.getTableName();
			String indexName = extColumn.getIndexName();

			StringBuilder sql = new StringBuilder("ALTER TABLE `").append(dbName).append("`.`").append(quoteIdentifier(tableName)).append("` DROP INDEX `").append(quoteIdentifier(indexName))
					.append("`;");
			LOGGER.debug(sql.toString());
			this.jdbcTemplate.execute(sql.toString());
		} catch (Exception e) {
			LOGGER.error("索引不存在" + e.getMessage());
		}
	}

	@Override
	public void ddlRenameIndex(Long tenantId, String tableName, String oldIndexName, String newIndexName) throws DataAccessException {

		// Exceptions propagate; update catches them and keeps the old index name.
		String dbName = DbUtil.getDbname(tenantId);

		StringBuilder sql = new StringBuilder("ALTER TABLE `").append(dbName).append("`.`").append(quoteIdentifier(tableName)).append("` RENAME INDEX `").append(quoteIdentifier(oldIndexName))
				.append("` TO `").append(quoteIdentifier(newIndexName)).append("`;");
		LOGGER.debug(sql.toString());
		this.jdbcTemplate.execute(sql.toString());

	}

	/**
	 * Doubling backticks keeps the name inside its `...` quoting, so a`b becomes a``b.
	 */
	private static String quoteIdentifier(String name) {
		return StringUtils.replace(name, "`", "``");
	}

	/**
	 * Backslashes are doubled, then single quotes are doubled, so it's\ becomes it''s\\ inside a
	 * '...' literal.
	 */
	private static String quoteLiteral(String value) {
		return StringUtils.replace(StringUtils.replace(value, "\\", "\\\\"), "'", "''");
	}

	/**
	 * Trims the value, then requires digits only; isNumeric rejects empty text, signs and decimal
	 * points, and null also throws. " 64 " returns "64".
	 */
	private static String requireNumeric(String value) {
		if (!StringUtils.isNumeric(StringUtils.trim(value))) {
			throw new IllegalArgumentException("非法数值: " + value);
		}
		return value.trim();
	}

	/**
	 * Null and empty values pass through unchanged; anything else must be letters only, so HASH
	 * passes and B-TREE throws.
	 */
	private static String requireKeyword(String value) {
		if (StringUtils.isNotEmpty(value) && !StringUtils.isAlpha(value)) {
			throw new IllegalArgumentException("非法关键字: " + value);
		}
		return value;
	}
}
