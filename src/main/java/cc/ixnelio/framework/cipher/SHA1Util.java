/*
 * Returns the SHA-1 digest of UTF-8 text as 40 lowercase hex characters, using MD5Util.digest.
 */
package cc.ixnelio.framework.cipher;

/**
 * SHA1摘要，结果为小写十六进制
 */
public class SHA1Util {

	public static String encode(String text) {
		return MD5Util.digest("SHA-1", text);
	}
}
