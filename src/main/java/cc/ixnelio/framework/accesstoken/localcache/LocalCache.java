/*
 * Holds one process-wide token cache, a concurrent map read and written by the cache service and
 * the cleaner thread.
 */
package cc.ixnelio.framework.accesstoken.localcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCache {
	/**
	 * <p>
	 * map的key是accessToken<br>
	 * map的value是用户相关的数据dataMap<br>
	 * <br>
	 */
	public static Map<String, Map<String, Object>> accessTokenCache = new ConcurrentHashMap<>();
	
}
