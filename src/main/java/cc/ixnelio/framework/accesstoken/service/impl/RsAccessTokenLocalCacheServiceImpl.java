/*
 * Backs the cache service with the static map in LocalCache, so every instance reads and writes
 * the same entries; each method passes back the previous or current value the map returns.
 */
package cc.ixnelio.framework.accesstoken.service.impl;

import cc.ixnelio.framework.accesstoken.localcache.LocalCache;
import cc.ixnelio.framework.accesstoken.service.RsAccessTokenLocalCacheService;

import java.util.Map;

public class RsAccessTokenLocalCacheServiceImpl implements RsAccessTokenLocalCacheService {

	@Override
	public Map<String, Object> put(String rsAccessToken, Map<String, Object> userDataMap) {
		return LocalCache.accessTokenCache.put(rsAccessToken, userDataMap);
	}

	@Override
	public Object put(String rsAccessToken, String userDataKey, Object userDataValue) {
		// The token must already be cached; otherwise the outer lookup returns null and this call
		// throws NullPointerException.
		return LocalCache.accessTokenCache.get(rsAccessToken).put(userDataKey, userDataValue);
	}

	@Override
	public Map<String, Object> get(String rsAccessToken) {
		return LocalCache.accessTokenCache.get(rsAccessToken);
	}

	@Override
	public Object get(String rsAccessToken, String userDataKey) {
		return LocalCache.accessTokenCache.get(rsAccessToken).get(userDataKey);
	}
	
	@Override
	public Map<String, Object> remove(String rsAccessToken) {
		return LocalCache.accessTokenCache.remove(rsAccessToken);
	}


}
