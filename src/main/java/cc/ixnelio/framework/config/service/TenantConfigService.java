/*
 * Declares tenant-scoped configuration operations with the same signatures as
 * ConfigServiceMultitenant, reading, writing, deleting and reloading keys per tenant.
 */
package cc.ixnelio.framework.config.service;

public interface TenantConfigService {

	public void delete(Long tenantId, String configKey);

	public void deleteAll(Long tenantId);

	public String get(Long tenantId, String configKey);

	public void set(Long tenantId, String configKey, String configValue);

	public String reload(Long tenantId, String configKey);
	
	public void reloadAll(Long tenantId);
}
