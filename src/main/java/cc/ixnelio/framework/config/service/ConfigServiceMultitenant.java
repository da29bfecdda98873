/*
 * Declares the same configuration operations as ConfigService, with every call scoped to a tenant
 * id so each tenant's keys are kept apart.
 */
package cc.ixnelio.framework.config.service;

public interface ConfigServiceMultitenant {

	/**
	 * 删除缓存和数据库的配置，慎用！
	 * @param configKey
	 */
	public void delete(Long tenantId, String configKey);
	/**
	 * 删除该租户缓存和数据库中的全部配置，慎用！
	 * @param tenantId
	 */
	public void deleteAll(Long tenantId);

	public String get(Long tenantId, String configKey);

	public void set(Long tenantId, String configKey, String configValue);

	public String reload(Long tenantId, String configKey);
	
	public void reloadAll(Long tenantId);
}
