package cc.ixnelio.framework.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class EncryptUtilTest {

	@Test
	void md5AndSha1GiveLowercaseHexDigestsOfUtf8Text() throws Exception {
		// Known digests; "admin" and "abc" contain bytes below 0x10, so they also check zero-padding.
		assertEquals("21232f297a57a5a743894a0e4a801fc3", EncryptUtil.encryptString(EncryptUtil.MD5, "admin"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EncryptUtil.encryptString(EncryptUtil.SHA1, "abc"));
		// Non-ASCII text is digested as UTF-8, whatever the platform charset.
		assertEquals("a8105204604a0b11e916f3879aae3b0b", EncryptUtil.encryptString("md5", "密码"));
		assertEquals("c839a8ff17885af0b098662ccc3ac5e3111b3b3b", EncryptUtil.encryptString("sha1", "密码"));
	}

	@Test
	void unknownTypeOrBlankInputComesBackUnchanged() throws Exception {
		// Type matching is case-sensitive and only md5/sha1 are known.
		assertEquals("admin", EncryptUtil.encryptString("MD5", "admin"));
		assertEquals("admin", EncryptUtil.encryptString("SHA1", "admin"));
		assertEquals("admin", EncryptUtil.encryptString("sha256", "admin"));
		assertEquals("admin", EncryptUtil.encryptString("", "admin"));
		assertEquals("admin", EncryptUtil.encryptString(null, "admin"));
		// Blank text is never digested.
		assertEquals("", EncryptUtil.encryptString("md5", ""));
		assertEquals("  ", EncryptUtil.encryptString("sha1", "  "));
		assertNull(EncryptUtil.encryptString("md5", null));
	}
}
