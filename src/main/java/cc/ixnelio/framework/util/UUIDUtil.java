/*
 * Returns a random UUID as 32 hex characters, with its four hyphens removed.
 */
package cc.ixnelio.framework.util;

import java.util.UUID;

public class UUIDUtil {

	public static String randomUUIDNoBar() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
