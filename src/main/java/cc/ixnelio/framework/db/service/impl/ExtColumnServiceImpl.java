/*
 * Adapts the tenant-aware service to the single-tenant ExtColumnService interface. Each method
 * forwards its arguments unchanged to the wrapped ExtColumnServiceMultitenant, adds the tenantId
 * field as the first argument, and returns the delegate's result or lets its exceptions pass
 * through. No method adds caching, validation or transaction handling of its own, so any change in
 * behaviour belongs in the delegate. The tenant id is set when the object is built and never
 * changes, so every call through one instance targets the same tenant.
 */
package cc.ixnelio.framework.db.service.impl;

import cc.ixnelio.framework.db.entity.ExtColumn;
import cc.ixnelio.framework.db.service.ExtColumnService;
import cc.ixnelio.framework.db.service.ExtColumnServiceMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;
import cc.ixnelio.framework.db.viewbean.ViewExtColumn;
import cc.ixnelio.framework.web.query.CommRequestParams;
import cc.ixnelio.framework.web.query.PageResult;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import javax.persistence.PersistenceException;

import org.springframework.dao.DataAccessException;

public class ExtColumnServiceImpl implements ExtColumnService {

	/**
	 * This is the only collaborator. The constructor sets it once and does not check it for null,
	 * so a null delegate fails with NullPointerException on the first forwarded call.
	 */
	private ExtColumnServiceMultitenant extColumnServiceMultitenant;

	/**
	 * This is initialised from DbUtil.DEFAULT_TEANT_ID and never reassigned in this class. It is
	 * private and has no setter, so every call made through any instance uses that one tenant.
	 */
	private Long tenantId = DbUtil.DEFAULT_TEANT_ID;

	/**
	 * The explicit constructor means the class has no no-argument constructor, so an instance can
	 * only be built by supplying the delegate that every method forwards to.
	 */
	public ExtColumnServiceImpl(ExtColumnServiceMultitenant extColumnServiceMultitenant) {
		super();
		this.extColumnServiceMultitenant = extColumnServiceMultitenant;
	}

	public PageResult<ExtColumn> getData(CommRequestParams commRequestParams, ViewExtColumn viewExtColumn) {

		return extColumnServiceMultitenant.getData(tenantId, commRequestParams, viewExtColumn);
	}

	public List<String> getPkIdList(ViewExtColumn viewExtColumn) {

		return extColumnServiceMultitenant.getPkIdList(tenantId, viewExtColumn);
	}

	/**
	 * Exceptions from the delegate, including the declared unchecked PersistenceException and
	 * DataAccessException, reach the caller unchanged.
	 */
	public ExtColumn update(ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException {

		return extColumnServiceMultitenant.update(tenantId, viewExtColumn);
	}
	
	@Override
	public ExtColumn updateIndex(ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException {
		return extColumnServiceMultitenant.updateIndex(tenantId, viewExtColumn);
	}

	public ExtColumn save(ViewExtColumn viewExtColumn) throws PersistenceException, DataAccessException {

		return extColumnServiceMultitenant.save(tenantId, viewExtColumn);
	}

	/**
	 * Returns whatever list the delegate produces for these ids, without copying or filtering it.
	 */
	public List<ExtColumn> delete(List<Long> idList) {
		return extColumnServiceMultitenant.delete(tenantId, idList);
	}

	public List<ExtColumn> getExtColumnsFromCache(String tableName) {
		return extColumnServiceMultitenant.getExtColumnsFromCache(tenantId, tableName);
	}
	
	public List<ExtColumn> getDisplayExtColumnsFromCache(String tableName) {
		return extColumnServiceMultitenant.getDisplayExtColumnsFromCache(tenantId, tableName);
	}

	public List<ExtColumn> getExtColumnsFromDb(String tableName) {
		return extColumnServiceMultitenant.getExtColumnsFromDb(tenantId, tableName);
	}
	
	@Override
	public List<ExtColumn> getDisplayExtColumnsFromDb(String tableName) {
		return extColumnServiceMultitenant.getDisplayExtColumnsFromDb(tenantId, tableName);
	}

	public void reloadExtColumnsFromDb() {
		extColumnServiceMultitenant.reloadExtColumnsFromDb(tenantId);
	}

	public Boolean isColumnNameValid(String tableName, String columnName, Long columnId, Set<Field> fields) {
		return extColumnServiceMultitenant.isColumnNameValid(tenantId, tableName, columnName, columnId, fields);
	}

	public void ddlAddColumn(ExtColumn extColumn) throws DataAccessException {
		extColumnServiceMultitenant.ddlAddColumn(tenantId, extColumn);
	}

	public void ddlDropColumn(ExtColumn extColumn) {
		extColumnServiceMultitenant.ddlDropColumn(tenantId, extColumn);

	}

	public void ddlChangeColumn(String oldColumnName, ExtColumn newExtColumn) throws DataAccessException {
		extColumnServiceMultitenant.ddlChangeColumn(tenantId, oldColumnName, newExtColumn);
	}
	
	public void ddlAddIndex(ExtColumn extColumn) throws DataAccessException {
		extColumnServiceMultitenant.ddlAddIndex(tenantId, extColumn);
	}

	public void ddlDropIndex(ExtColumn extColumn) throws DataAccessException {
		extColumnServiceMultitenant.ddlDropIndex(tenantId, extColumn);

	}

	public void ddlRenameIndex(String tableName, String oldIndexName, String newIndexName) throws DataAccessException {
		extColumnServiceMultitenant.ddlRenameIndex(tenantId, tableName, oldIndexName, newIndexName);
	}

}
