/*
 * Loads the Spring context from spring-context.xml and tests access tokens through
 * RsAccessTokenService and the local cache. Two tokens are issued for the same user and client;
 * the first validates, and an unknown string does not. The second token's last-active time is then
 * moved back by Expire.EXPIRE so that it fails validation. The test waits for the cleaner to
 * remove it, while the first token must stay cached and valid.
 */
package cc.ixnelio.framework.accesstoken;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.ixnelio.framework.accesstoken.consts.Expire;
import cc.ixnelio.framework.accesstoken.consts.UserDataKeys;
import cc.ixnelio.framework.accesstoken.localcache.LocalCache;
import cc.ixnelio.framework.accesstoken.service.RsAccessTokenLocalCacheService;
import cc.ixnelio.framework.accesstoken.service.RsAccessTokenService;
import cc.ixnelio.framework.user.entity.User;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

/**
 * Access tokens through the configuration, whose cleaner thread is already running.
 */
@SpringJUnitWebConfig(locations = "classpath:spring-context.xml")
class AccessTokenTest {

    @Autowired
    RsAccessTokenService rsAccessTokenService;
    @Autowired
    RsAccessTokenLocalCacheService rsAccessTokenLocalCacheService;

    @Test
    void tokensValidateUntilAnHourIdleAndTheCleanerDropsThem() throws Exception {
        User user = new User();
        user.setId(1L);
        String fresh = rsAccessTokenService.getAccessToken(user, "client");
        String idle = rsAccessTokenService.getAccessToken(user, "client");
        assertTrue(rsAccessTokenService.validate(fresh));
        assertFalse(rsAccessTokenService.validate("unknown"));

        rsAccessTokenLocalCacheService.put(idle, UserDataKeys.ACCESSTOKEN_LAST_ACTIVE_TIME, System.currentTimeMillis() - Expire.EXPIRE);
        assertFalse(rsAccessTokenService.validate(idle));
        // Polls every 100 ms for at most 130 rounds, about 13 seconds, and stops as soon as the
        // idle token is gone, so the cleaner must run within that window.
        for (int i = 0; i < 130 && LocalCache.accessTokenCache.containsKey(idle); i++) {
            Thread.sleep(100);
        }
        assertFalse(LocalCache.accessTokenCache.containsKey(idle));
        assertTrue(LocalCache.accessTokenCache.containsKey(fresh));
        assertTrue(rsAccessTokenService.validate(fresh));
    }
}
