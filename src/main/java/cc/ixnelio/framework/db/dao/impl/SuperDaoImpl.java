/*
 * Implements the single-tenant data access interface by forwarding each call to the wrapped
 * SuperDaoMultitenant, with DbUtil.DEFAULT_TEANT_ID added as the tenant argument and the result
 * returned unchanged. Saves, deletes, updates, lookups and counts therefore all run against the
 * default tenant. Behaviour on empty lists, null ids or failures comes entirely from the
 * multitenant implementation.
 */
package cc.ixnelio.framework.db.dao.impl;

import cc.ixnelio.framework.db.core.BaseEntity;
import cc.ixnelio.framework.db.dao.SuperDao;
import cc.ixnelio.framework.db.dao.SuperDaoMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;

import java.util.List;

/**
 * 以默认租户委托给SuperDaoMultitenant执行
 */
public class SuperDaoImpl implements SuperDao {
    /**
     * Set once through the constructor and never replaced. If null is passed in, every method
     * throws NullPointerException on first use.
     */
    private SuperDaoMultitenant superDaoMultitenant;

    public SuperDaoImpl(SuperDaoMultitenant superDaoMultitenant) {
        this.superDaoMultitenant = superDaoMultitenant;
    }

    /**
     * Returns the multitenant save's result as-is, which may be a different instance from the
     * argument.
     */
    @Override
    public <T extends BaseEntity> T save(T entity) {
        return superDaoMultitenant.save(DbUtil.DEFAULT_TEANT_ID, entity);
    }

    @Override
    public <T extends BaseEntity> List<T> save(List<T> entityList) {
        return superDaoMultitenant.save(DbUtil.DEFAULT_TEANT_ID, entityList);
    }

    @Override
    public <T extends BaseEntity> void delete(Long id, Class<T> entityClass) {
        superDaoMultitenant.delete(DbUtil.DEFAULT_TEANT_ID, id, entityClass);
    }

    /**
     * This overload and delete(List<T>) erase to different parameter counts (two against one), so
     * they do not clash even though both take a List.
     */
    @Override
    public <T extends BaseEntity> void delete(List<Long> idList, Class<T> entityClass) {
        superDaoMultitenant.delete(DbUtil.DEFAULT_TEANT_ID, idList, entityClass);
    }

    @Override
    public <T extends BaseEntity> void delete(T entity) {
        superDaoMultitenant.delete(DbUtil.DEFAULT_TEANT_ID, entity);
    }

    /**
     * Each forwarder only puts the tenant id in front of the original arguments, so a new SuperDao
     * method needs a matching multitenant method to delegate to.
     */
    @Override
    public <T extends BaseEntity> void delete(List<T> entityList) {
        superDaoMultitenant.delete(DbUtil.DEFAULT_TEANT_ID, entityList);
    }

    @Override
    public <T extends BaseEntity> T update(T entity) {
        return superDaoMultitenant.update(DbUtil.DEFAULT_TEANT_ID, entity);
    }

    @Override
    public <T extends BaseEntity> List<T> update(List<T> entityList) {
        return superDaoMultitenant.update(DbUtil.DEFAULT_TEANT_ID, entityList);
    }

    @Override
    public <T extends BaseEntity> T get(Long id, Class<T> entityClass) {
        return superDaoMultitenant.get(DbUtil.DEFAULT_TEANT_ID, id, entityClass);
    }

    @Override
    public <T extends BaseEntity> List<T> get(List<Long> idList, Class<T> entityClass) {
        return superDaoMultitenant.get(DbUtil.DEFAULT_TEANT_ID, idList, entityClass);
    }

    @Override
    public <T extends BaseEntity> List<T> getAll(Class<T> entityClass) {
        return superDaoMultitenant.getAll(DbUtil.DEFAULT_TEANT_ID, entityClass);
    }

    @Override
    public <T extends BaseEntity> Long getCount(Class<T> entityClass) {
        return superDaoMultitenant.getCount(DbUtil.DEFAULT_TEANT_ID, entityClass);
    }

    /**
     * conditionSql is passed through untouched. How it is combined into a query is decided by the
     * multitenant getCount.
     */
    @Override
    public <T extends BaseEntity> Long getCount(String conditionSql, Class<T> entityClass) {
        return superDaoMultitenant.getCount(DbUtil.DEFAULT_TEANT_ID, conditionSql, entityClass);
    }

}
