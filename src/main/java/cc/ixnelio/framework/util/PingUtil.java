/*
 * Reports whether a host is reachable, using InetAddress.isReachable with a five-second timeout;
 * an unknown host or I/O failure yields false rather than an exception.
 */
package cc.ixnelio.framework.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingUtil {
	
	public static void main(String[] args) {
		Boolean flag=ping("192.168.1.95");
		System.out.println(flag);
	}
	
	public static Boolean ping(String ip) {
		try {
			InetAddress address = InetAddress.getByName(ip);
			return address.isReachable(5000);
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}
		return false;
	}

}
