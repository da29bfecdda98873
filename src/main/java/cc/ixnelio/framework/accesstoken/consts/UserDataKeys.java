/*
 * Holds the keys used in each cached token's user data map; token creation stores its start time
 * in milliseconds under ACCESSTOKEN_LAST_ACTIVE_TIME.
 */
package cc.ixnelio.framework.accesstoken.consts;

public class UserDataKeys {

	public static final String ACCESSTOKEN_LAST_ACTIVE_TIME = "ACCESSTOKEN_LAST_ACTIVE_TIME";
	
	public static final String USER = "USER";
	
	/**
	 * 登录时使用的client
	 */
	public static final String CLIENT_ID = "CLIENT_ID";
	
	public static final String ACTIONS = "ACTIONS";
	
	public static final String MENUS= "MENUS";
	
	public static final String TENANT_ID = "TENANT_ID";
	
}
