/*
 * Hands text to MD5Util or SHA1Util by an exact, case-sensitive type name; if either argument is
 * blank or the type matches neither constant, the text comes back unchanged, so
 * encryptString("MD5", "abc") returns "abc".
 */
package cc.ixnelio.framework.cipher;

import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class EncryptUtil {

	public static final String MD5="md5";
	public static final String SHA1="sha1";
	/**
	 * 
	 * @param encryptType 加密类型: md5,sha1
	 */
	public static String encryptString(String encryptType, String text) throws NoSuchAlgorithmException { 
		String result = text;
		if(StringUtils.isNoneBlank(encryptType, text)) {
			if(MD5.equals(encryptType)) {
				return MD5Util.md5sum(text);
			}
			if(SHA1.equals(encryptType)) {
				return SHA1Util.encode(text);
			}
		} 
		return result;
	}

}
