/*
 * Holds the session attribute names the application uses and provides typed getters for the
 * logged-in user and the tenant id. MvcInterceptor checks CURRENT_USER to decide whether a request
 * is logged in.
 */
package cc.ixnelio.framework.web.util;

import cc.ixnelio.framework.user.entity.User;

import javax.servlet.http.HttpServletRequest;

public class SessionUtil {

	public static String TEANT_ID = "TEANT_ID";
	public static String SUPER_ADMIN_LOGIN = "SUPER_ADMIN_LOGIN";
	public static String CURRENT_USER = "CURRENT_USER";
	public static String ACTIONKEYS = "ACTIONKEYS";
	public static String MENUKEYS = "MENUKEYS";
	public static String TABKEYANDOPENSTATES="TABKEYANDOPENSTATES";
	

	public static User getCurrentUser(HttpServletRequest request) {
		return (User) request.getSession().getAttribute(CURRENT_USER);
	}

	public static Long getTenantId(HttpServletRequest request) {
		// This returns null when the attribute is absent and throws ClassCastException if it holds
		// something other than a Long. Calling getSession() creates a session if the request has
		// none.
		return (Long) request.getSession().getAttribute(TEANT_ID);
	}

}
