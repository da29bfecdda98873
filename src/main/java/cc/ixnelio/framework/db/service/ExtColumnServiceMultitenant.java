/*
 * Declares the tenant-aware form of the ExtColumn operations. Each method of ExtColumnService
 * appears here with an extra leading Long tenantId: paged queries, id lists, save, update, delete,
 * cache and database reads by table name, column-name checks, and column and index DDL.
 * ExtColumnServiceImpl forwards every single-tenant call here with a fixed tenant id.
 * ExtColumnSqlBuilder uses a tenant id to pick the database name it queries.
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

public interface ExtColumnServiceMultitenant {
	/*
	 * 
	 * @Description:数据查询
	 * 
	 */
	public PageResult<ExtColumn> getData(Long tenantId, CommRequestParams commRequestParams,
			ViewExtColumn viewExtColumn);

	public List<String> getPkIdList(Long tenantId, ViewExtColumn viewExtColumn);

	public ExtColumn update(Long tenantId, ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException;
	
	/*
	
	 * @Description:更新索引标志
	 *
	 */
	public ExtColumn updateIndex(Long tenantId, ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException;

	public ExtColumn save(Long tenantId, ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException;

	public List<ExtColumn> delete(Long tenantId, List<Long> idList);

	public List<ExtColumn> getExtColumnsFromCache(Long tenantId, String tableName);

	public List<ExtColumn> getDisplayExtColumnsFromCache(Long tenantId, String tableName);

	public List<ExtColumn> getExtColumnsFromDb(Long tenantId, String tableName);

	public List<ExtColumn> getDisplayExtColumnsFromDb(Long tenantId, String tableName);

	public void reloadExtColumnsFromDb(Long tenantId);
	
	public Boolean isColumnNameValid(Long tenantId, String tableName, String columnName, Long columnId, Set<Field> fields);
	
	public void ddlAddColumn(Long tenantId, ExtColumn extColumn) throws DataAccessException;

	/**
	 * As in the single-tenant interface, no DataAccessException is declared here, although it is
	 * unchecked and can still reach callers.
	 */
	public void ddlDropColumn(Long tenantId, ExtColumn extColumn);

	public void ddlChangeColumn(Long tenantId, String oldColumnName, ExtColumn newExtColumn)
			throws DataAccessException;
	
	public void ddlAddIndex(Long tenantId, ExtColumn extColumn)
			throws DataAccessException;

	public void ddlDropIndex(Long tenantId, ExtColumn extColumn)
			throws DataAccessException;

	public void ddlRenameIndex(Long tenantId, String tableName,String oldIndexName, String newIndexName)
			throws DataAccessException;
	
}
