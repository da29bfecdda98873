/*
 * Shared map from string keys to HTTP sessions, held in a public static ConcurrentHashMap that
 * rejects null keys and values.
 */
package cc.ixnelio.framework.web.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

public class HttpSessionCache {
	
	public static Map<String, HttpSession> httpSessionMap = new ConcurrentHashMap<String, HttpSession>();

}
