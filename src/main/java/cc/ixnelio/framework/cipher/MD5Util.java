/*
 * Hashes text encoded as UTF-8 with a JDK MessageDigest and returns the result as lowercase hex.
 * The digest method is package-private so that SHA1Util can reuse it with another algorithm.
 */
package cc.ixnelio.framework.cipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为小写十六进制
 */
public class MD5Util {

	public static String md5sum(String text) {
		return digest("MD5", text);
	}

	static String digest(String algorithm, String text) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// %02x writes two lowercase digits per byte, so a byte of -1 becomes ff and a byte
				// of 10 becomes 0a; an MD5 result is 32 characters long.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
