/*
 * Declares a string key-value configuration store whose keys can be read, written, deleted or
 * reloaded.
 */
package cc.ixnelio.framework.config.service;

public interface ConfigService {

	public void delete(String configKey);
	
	public void deleteAll();

	public String get(String configKey);

	public void set(String configKey, String configValue);

	public String reload(String configKey);
	
	public void reloadAll();
}
