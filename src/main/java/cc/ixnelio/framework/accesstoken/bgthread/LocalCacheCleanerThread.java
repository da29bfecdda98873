/*
 * Starts a named daemon thread from its constructor that sweeps the shared token cache in a loop:
 * it waits one second, asks the token service to validate each cached token, removes through the
 * cache service every token that fails, then waits ten seconds, so one cycle takes about eleven
 * seconds plus the sweep.
 */
package cc.ixnelio.framework.accesstoken.bgthread;

import cc.ixnelio.framework.accesstoken.localcache.LocalCache;
import cc.ixnelio.framework.accesstoken.service.RsAccessTokenLocalCacheService;
import cc.ixnelio.framework.accesstoken.service.RsAccessTokenService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalCacheCleanerThread extends Thread{
	
	private final Logger LOGGER = LoggerFactory.getLogger(this.getClass());

	private static RsAccessTokenService rsAccessTokenService;
	private static RsAccessTokenLocalCacheService rsAccessTokenCacheService;

	public LocalCacheCleanerThread(RsAccessTokenService rsAccessTokenService, RsAccessTokenLocalCacheService rsAccessTokenCacheService) {
		LocalCacheCleanerThread.rsAccessTokenService = rsAccessTokenService;
		LocalCacheCleanerThread.rsAccessTokenCacheService = rsAccessTokenCacheService;
		this.setDaemon(true);
		this.setName("RsAccessTokenCleaner");
		this.start();
	}

	@Override
	public void run() {
		
		while(true) {
			try {
				sleep(1000);
				
				for(String rsAccessToken : LocalCache.accessTokenCache.keySet()) {
					Boolean valid = rsAccessTokenService.validate(rsAccessToken);
					if(!valid) {
						rsAccessTokenCacheService.remove(rsAccessToken);
					}
				}
				
				sleep(10000);
			}catch(Exception e) {
				LOGGER.error(e.getMessage(),e);
			}
		}
		
	}

}
