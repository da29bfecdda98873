/*
 * Declares the single-tenant operations on ExtColumn records: paged queries, id lists, save,
 * update and delete, reads by table name from a cache or from the database, a column-name check,
 * and DDL calls for columns and indexes. Each method matches one in ExtColumnServiceMultitenant
 * with the tenant id removed, and ExtColumnServiceImpl supplies that id. PersistenceException and
 * DataAccessException are unchecked, so the throws clauses document failures without forcing
 * callers to catch them.
 */
package cc.ixnelio.framework.db.service;

import cc.ixnelio.framework.db.entity.ExtColumn;
import cc.ixnelio.framework.db.viewbean.ViewExtColumn;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import javax.persistence.PersistenceException;

import org.springframework.dao.DataAccessException;

public interface ExtColumnService {
	/*
	 * 
	 * @Description:数据查询
	 * 
	 */
	public PageResult<ExtColumn> getData(CommRequestParams commRequestParams, ViewExtColumn viewExtColumn);

	public List<String> getPkIdList(ViewExtColumn viewExtColumn);

	public ExtColumn update(ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException;
	
	/*
	
	 * @Description:更新索引标志
	 *
	 */
	public ExtColumn updateIndex(ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException;

	public ExtColumn save(ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException;

	public List<ExtColumn> delete(List<Long> idList);

	public List<ExtColumn> getExtColumnsFromCache(String tableName);

	public List<ExtColumn> getDisplayExtColumnsFromCache(String tableName);

	public List<ExtColumn> getExtColumnsFromDb(String tableName);

	public List<ExtColumn> getDisplayExtColumnsFromDb(String tableName);

	public void reloadExtColumnsFromDb();
	
	public Boolean isColumnNameValid(String tableName, String columnName, Long columnId, Set<Field> fields);
	
	public void ddlAddColumn(ExtColumn extColumn) throws DataAccessException;

	/**
	 * Unlike the other DDL methods this one declares no DataAccessException, but because that
	 * exception is unchecked it can still propagate from here.
	 */
	public void ddlDropColumn(ExtColumn extColumn);

	public void ddlChangeColumn(String oldColumnName, ExtColumn newExtColumn) throws DataAccessException;
	
	public void ddlAddIndex(ExtColumn extColumn) throws DataAccessException;

	public void ddlDropIndex(ExtColumn extColumn) throws DataAccessException;

	public void ddlRenameIndex(String tableName,String oldIndexName, String newIndexName) throws DataAccessException;
	
}
