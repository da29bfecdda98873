/*
 * Declares storage for cached tokens: a whole user data map per token, or single entries inside a
 * token's map, looked up, replaced or removed by token.
 */
package cc.ixnelio.framework.accesstoken.service;

import java.util.Map;

/**
 * 管理本地缓存中access token及其用户数据
 */
public interface RsAccessTokenLocalCacheService {

	public Map<String, Object> put(String rsAccessToken, Map<String, Object> userDataMap);

	public Object put(String rsAccessToken, String userDataKey, Object userDataValue);

	public Map<String, Object> get(String rsAccessToken);

	public Object get(String rsAccessToken, String userDataKey);

	public Map<String, Object> remove(String rsAccessToken);
	
	
}
