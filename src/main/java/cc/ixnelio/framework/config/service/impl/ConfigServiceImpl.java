/*
 * Caches configuration strings from one table, in the schema named by DbUtil, in a per-instance
 * map. get reads the map and on a miss calls reload, which queries the row and caches it; set
 * inserts or updates the row and then reloads it; the delete methods clear the cache before the
 * table; reloadAll replaces the map from a full read.
 */
package cc.ixnelio.framework.config.service.impl;

import cc.ixnelio.framework.config.service.ConfigService;
import cc.ixnelio.framework.db.util.DbUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class ConfigServiceImpl implements ConfigService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigServiceImpl.class);

	/**
	 * One map per instance, so an instance on another table keeps its own values.
	 */
	private ConcurrentHashMap<String, String> configMap = new ConcurrentHashMap<>();

	private JdbcTemplate jdbcTemplate;
	
	private String tableName = "";
	
	public ConfigServiceImpl(String tableName, JdbcTemplate jdbcTemplate) {
		this.tableName = tableName;
		this.jdbcTemplate = jdbcTemplate;
	}
	
	/**
	 * The cache entry goes first; if the table delete then fails it is only logged, and the next
	 * get reloads the row still in the table.
	 */
	@Override
	public void delete(String configKey) {
		configMap.remove(configKey);
		try {
			jdbcTemplate.update("DELETE FROM `" + DbUtil.getDbname() + "`.`" + tableName + "` WHERE configKey = ? ", configKey);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}		
	}

	@Override
	public void deleteAll() {
		configMap.clear();
		try {
			jdbcTemplate.update("DELETE FROM `" + DbUtil.getDbname() + "`.`" + tableName + "`;");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}		
	}
	
	/**
	 * A miss covers both an uncached key and one absent from the table; for the latter reload
	 * returns null and caches nothing, so each such get queries again.
	 */
	@Override
	public String get(String configKey) {
		String value = configMap.get(configKey);
		if (value == null) {
			value = reload(configKey);
		}
		return value;
	}

	@Override
	@Transactional
	public void set(String configKey, String configValue) {
		String key = null;

		// Checks whether the row exists; any failure here, including queryForObject finding no
		// row, leaves key null and leads to an insert.
		try {
			key = jdbcTemplate.queryForObject("SELECT configKey FROM `" + DbUtil.getDbname() + "`.`" + tableName + "` WHERE configKey = ? ", String.class, configKey);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		if(key == null) {
			try {
				jdbcTemplate.update("INSERT INTO `" + DbUtil.getDbname() + "`.`" + tableName + "` (`configKey`,`configValue`) VALUES (?,?)", configKey, configValue);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				throw e;
			}
		}else {
			try {
				jdbcTemplate.update("UPDATE `" + DbUtil.getDbname() + "`.`" + tableName + "` SET configValue=? WHERE configKey=?", configValue, configKey);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				throw e;
			}
		}
		
		// Refreshes the cache from the database, so it shows what was actually stored.
		reload(configKey);
	}

	@Override
	public String reload(String configKey) {
		String configValue = null;
		// The entry is dropped before the query so that, when the row is gone or the query fails,
		// get does not keep returning the old value.
		configMap.remove(configKey);
		try {
			configValue = jdbcTemplate.queryForObject("SELECT configValue FROM `" + DbUtil.getDbname() + "`.`" + tableName + "` WHERE configKey= ?", String.class, configKey);
			configMap.put(configKey, configValue);
		} catch (DataAccessException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return configValue;
	}

	@Override
	public void reloadAll() {
		List<Map<String,Object>> resultMap=null;
		String sql = "SELECT * FROM `" + DbUtil.getDbname() + "`.`" + tableName + "`;";
		try {
			resultMap = jdbcTemplate.queryForList(sql);
		} catch (DataAccessException e) {
			LOGGER.error(e.getMessage(), e);
			return;
		}
		
		// Cleared only after a successful query, so readers see the old values while it runs and
		// keep them if it fails.
		configMap.clear();
		// While the map is refilled, a get for a key not yet put back falls through to reload.
		for (Map<String, Object> m : resultMap) {
			configMap.put(m.get("configKey").toString(), m.get("configValue").toString());
		}	
	}

}
