package cc.ixnelio.framework.accesstoken.service;

import cc.ixnelio.framework.user.entity.User;

public interface RsAccessTokenService {


	/**
	 * <pre>
	 * 获取rs access token
	 * @param user 后台用户对象
	 * @param clientId 登录时使用的clientId
	 * @return rs access token
	 */
	public String getAccessToken(User user, String clientId);
	
	/**
	 * Returns false for unknown tokens and for tokens idle for EXPIRE or longer.
	 */
	public Boolean validate(String rsAccessToken);
	
	
	
}
