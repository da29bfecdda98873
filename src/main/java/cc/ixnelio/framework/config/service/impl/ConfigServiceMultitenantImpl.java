/*
 * Caches configuration strings per tenant, reading a table in the schema DbUtil names for the
 * tenant id, with only configKey and configValue in the queries. An outer map holds one inner map
 * per tenant, created on demand; get, set, delete and reload follow the same read-through,
 * write-then-reload flow as ConfigServiceImpl, on the tenant's inner map and schema.
 */
package cc.ixnelio.framework.config.service.impl;

import cc.ixnelio.framework.config.service.ConfigServiceMultitenant;
import cc.ixnelio.framework.db.util.DbUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class ConfigServiceMultitenantImpl implements ConfigServiceMultitenant {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigServiceMultitenantImpl.class);

	/**
	 * Outer key is the tenant id, inner key is the config key. One map per instance.
	 */
	private ConcurrentHashMap<Long, ConcurrentHashMap<String, String>> configMap = new ConcurrentHashMap<>();

	private JdbcTemplate jdbcTemplate;

	private String tableName = "";

	public ConfigServiceMultitenantImpl(String tableName, JdbcTemplate jdbcTemplate) {
		this.tableName = tableName;
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Returns the tenant's inner map, creating it on first use; the plain get serves the common
	 * case, and computeIfAbsent gives concurrent first callers the same map. A null tenant id
	 * fails here, since ConcurrentHashMap rejects null keys.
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
			jdbcTemplate.update("DELETE FROM `" + DbUtil.getDbname(tenantId) + "`.`" + tableName + "` WHERE configKey = ? ",
					configKey);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Drops the tenant's whole inner map rather than clearing it; the next call for this tenant
	 * creates a new empty one.
	 */
	@Override
	public void deleteAll(Long tenantId) {
		configMap.remove(tenantId);
		try {
			jdbcTemplate.update("DELETE FROM `" + DbUtil.getDbname(tenantId) + "`.`" + tableName + "`;");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Example: get(7, "k") with nothing cached calls reload, which reads the row from tenant 7's
	 * schema and caches its value; with no row it returns null and caches nothing.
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

		// A failed lookup, including queryForObject finding no row, leaves key null, so the code
		// inserts.
		try {
			key = jdbcTemplate.queryForObject(
					"SELECT configKey FROM `" + DbUtil.getDbname(tenantId) + "`.`" + tableName + "` WHERE configKey = ? ", String.class,
					configKey);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		if (key == null) {
			try {
				jdbcTemplate.update(
						"INSERT INTO `" + DbUtil.getDbname(tenantId) + "`.`" + tableName
								+ "` (`configKey`,`configValue`) VALUES (?,?)",
						configKey, configValue);
			} catch (Exception e) {
				// Insert or update failures are logged and rethrown, so the reload at the end is
				// skipped and the caller sees the error.
				LOGGER.error(e.getMessage(), e);
				throw e;
			}
		} else {
			try {
				jdbcTemplate.update(
						"UPDATE `" + DbUtil.getDbname(tenantId) + "`.`" + tableName + "` SET configValue=? WHERE configKey=?",
						configValue, configKey);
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
		// Removed first so a missing row or failed query leaves no old value for get to return.
		getTenantConfigMap(tenantId).remove(configKey);
		try {
			configValue = jdbcTemplate.queryForObject(
					"SELECT configValue FROM `" + DbUtil.getDbname(tenantId) + "`.`" + tableName + "` WHERE configKey= ?", String.class,
					configKey);
			getTenantConfigMap(tenantId).put(configKey, configValue);
		} catch (DataAccessException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return configValue;
	}

	@Override
	public void reloadAll(Long tenantId) {
		List<Map<String, Object>> resultMap = null;
		String sql = "SELECT * FROM `" + DbUtil.getDbname(tenantId) + "`.`" + tableName + "`;";
		try {
			resultMap = jdbcTemplate.queryForList(sql);
		} catch (DataAccessException e) {
			LOGGER.error(e.getMessage(), e);
			return;
		}

		// Each row looks up the current inner map again, so rows go into whatever map the tenant
		// has at that moment, even one deleteAll replaced meanwhile.
		getTenantConfigMap(tenantId).clear();
		for (Map<String, Object> m : resultMap) {
			getTenantConfigMap(tenantId).put(m.get("configKey").toString(), m.get("configValue").toString());
		}
	}

}
