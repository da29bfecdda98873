/*
 * Caches configuration strings per tenant like ConfigServiceMultitenantImpl, but all tenants share
 * one table in the schema named by DbUtil, with a tenantId column that every statement filters on
 * or inserts. The in-memory layout is the same: one inner map per tenant inside a per-instance
 * outer map, filled read-through by get and refreshed by reload after each set.
 */
package cc.ixnelio.framework.config.service.impl;

import cc.ixnelio.framework.config.service.TenantConfigService;
import cc.ixnelio.framework.db.util.DbUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class TenantConfigServiceImpl implements TenantConfigService {

	private static final Logger LOGGER = LoggerFactory.getLogger(TenantConfigServiceImpl.class);

	/**
	 * Outer key is the tenant id, inner key is the config key. One map per instance.
	 */
	private ConcurrentHashMap<Long, ConcurrentHashMap<String, String>> configMap = new ConcurrentHashMap<>();

	private JdbcTemplate jdbcTemplate;

	private String tableName = "";

	public TenantConfigServiceImpl(String tableName, JdbcTemplate jdbcTemplate) {
		this.tableName = tableName;
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Creates the tenant's inner map on first use; concurrent first callers all receive the map
	 * stored by computeIfAbsent, and a null tenant id fails in the ConcurrentHashMap lookup.
	 */
	private ConcurrentHashMap<String, String> getTenantConfigMap(Long tenantId) {
		ConcurrentHashMap<String, String> tenantConfigMap = configMap.get(tenantId);
		if (tenantConfigMap == null) {
			tenantConfigMap = configMap.computeIfAbsent(tenantId, id -> new ConcurrentHashMap<>());
		}
		return tenantConfigMap;
	}

	@Override
	public void delete(Long tenantId, String configKey) {
		getTenantConfigMap(tenantId).remove(configKey);
		try {
			jdbcTemplate.update("DELETE FROM `" + DbUtil.getDbname() + "`.`" + tableName + "` WHERE tenantId=? AND configKey = ? ",
					tenantId, configKey);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Removes this tenant's cache map and only this tenant's rows; other tenants' rows and cached
	 * maps are untouched.
	 */
	@Override
	public void deleteAll(Long tenantId) {
		configMap.remove(tenantId);
		try {
			jdbcTemplate.update("DELETE FROM `" + DbUtil.getDbname() + "`.`" + tableName + "` WHERE tenantId=?;", tenantId);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Example: if tenant 3 has no row for "k", get(3, "k") calls reload, which finds no row, logs,
	 * returns null and caches nothing, so the next get queries again.
	 */
	@Override
	public String get(Long tenantId, String configKey) {
		String value = getTenantConfigMap(tenantId).get(configKey);
		if (value == null) {
			value = reload(tenantId, configKey);
		}
		return value;
	}

	@Override
	@Transactional
	public void set(Long tenantId, String configKey, String configValue) {
		String key = null;

		// The existence check matches tenant and key together, so the same key under another
		// tenant does not count and leads to an insert of a new row.
		try {
			key = jdbcTemplate.queryForObject(
					"SELECT configKey FROM `" + DbUtil.getDbname() + "`.`" + tableName + "` WHERE tenantId=? AND configKey = ? ",
					String.class, tenantId, configKey);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		// Any failure of the insert or update below is logged and rethrown, so the reload at the
		// end is skipped and the caller sees the error.
		if (key == null) {
			try {
				jdbcTemplate.update(
						"INSERT INTO `" + DbUtil.getDbname() + "`.`" + tableName
								+ "` (`tenantId`, `configKey`,`configValue`) VALUES (?,?,?)",
						tenantId, configKey, configValue);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				throw e;
			}
		} else {
			try {
				jdbcTemplate.update(
						"UPDATE `" + DbUtil.getDbname() + "`.`" + tableName + "` SET configValue=? WHERE tenantId=? AND configKey=?",
						configValue, tenantId, configKey);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				throw e;
			}
		}

		reload(tenantId, configKey);
	}

	@Override
	public String reload(Long tenantId, String configKey) {
		String configValue = null;
		getTenantConfigMap(tenantId).remove(configKey);
		try {
			configValue = jdbcTemplate
					.queryForObject(
							"SELECT configValue FROM `" + DbUtil.getDbname() + "`.`" + tableName + "` WHERE tenantId=? AND configKey= ?",
							String.class, tenantId, configKey);
			getTenantConfigMap(tenantId).put(configKey, configValue);
		} catch (DataAccessException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return configValue;
	}

	@Override
	public void reloadAll(Long tenantId) {
		List<Map<String, Object>> resultMap = null;
		String sql = "SELECT * FROM `" + DbUtil.getDbname() + "`.`" + tableName + "` WHERE tenantId=?;";
		try {
			resultMap = jdbcTemplate.queryForList(sql, tenantId);
		} catch (DataAccessException e) {
			LOGGER.error(e.getMessage(), e);
			return;
		}

		// Cleared only after the query succeeds; a key read before it is put back falls through to
		// reload.
		getTenantConfigMap(tenantId).clear();
		for (Map<String, Object> m : resultMap) {
			getTenantConfigMap(tenantId).put(m.get("configKey").toString(), m.get("configValue").toString());
		}
	}

}
