/*
 * Issues and checks tokens kept in the shared local cache. getAccessToken hashes the user id,
 * client id, current time and a random UUID with MD5Util, stores a new user data map holding the
 * creation time under that hash, and returns the hash; validate reads the time back and accepts
 * the token while less than one hour has passed.
 */
package cc.ixnelio.framework.accesstoken.service.impl;

import static cc.ixnelio.framework.accesstoken.consts.Expire.EXPIRE;
import static cc.ixnelio.framework.accesstoken.consts.UserDataKeys.ACCESSTOKEN_LAST_ACTIVE_TIME;
import static java.lang.System.currentTimeMillis;

import cc.ixnelio.framework.accesstoken.service.RsAccessTokenLocalCacheService;
import cc.ixnelio.framework.accesstoken.service.RsAccessTokenService;
import cc.ixnelio.framework.cipher.MD5Util;
import cc.ixnelio.framework.user.entity.User;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RsAccessTokenServiceImpl implements RsAccessTokenService {

	private static RsAccessTokenLocalCacheService rsAccessTokenCacheService = new RsAccessTokenLocalCacheServiceImpl();

	@Override
	public String getAccessToken(User user, String clientId) {
		// 加入随机部分，防止token被推算
		String rsAccessToken = MD5Util.md5sum(user.getId() + clientId + currentTimeMillis() + UUID.randomUUID());
		
		Map<String, Object> userDataMap =  new ConcurrentHashMap<>();
		userDataMap.put(ACCESSTOKEN_LAST_ACTIVE_TIME, currentTimeMillis());
		rsAccessTokenCacheService.put(rsAccessToken, userDataMap);
		return rsAccessToken;
	}

	@Override
	public Boolean validate(String rsAccessToken) {
		Map<String, Object> userDataMap = rsAccessTokenCacheService.get(rsAccessToken);
		if(userDataMap == null) {
			return false;
		}
		Long lastActiveTime = (Long) userDataMap.get(ACCESSTOKEN_LAST_ACTIVE_TIME);
		Long now = currentTimeMillis();
		// Example: stored at 1,000 ms, a check at 3,600,999 ms gives 3,599,999 and passes, while
		// one at 3,601,000 gives exactly EXPIRE and fails.
		if(now - lastActiveTime >= EXPIRE) {
			return false;
		}
		return true;
	}

}
