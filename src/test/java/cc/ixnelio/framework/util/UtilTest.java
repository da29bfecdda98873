package cc.ixnelio.framework.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

class UtilTest {

	@Test
	void uploadFileStoresContentUnderRandomNameWithOriginalSuffix(@TempDir Path tmp) throws Exception {
		// The target directory does not exist yet and must be created, nested levels included.
		Path target = tmp.resolve("uploads").resolve("2024");
		byte[] content = "hello upload".getBytes(StandardCharsets.UTF_8);
		MockMultipartFile upload = new MockMultipartFile("file", "my.report.tar.gz", "application/gzip", content);

		String stored = FileUtil.uploadFile(upload, target.toString());

		// 32 hex characters (a UUID without dashes) and the suffix after the last dot only.
		assertTrue(stored.matches("[0-9a-f]{32}\\.gz"), stored);
		assertArrayEquals(content, Files.readAllBytes(target.resolve(stored)));

		// A second upload of the same file into the now existing directory gets another name.
		String again = FileUtil.uploadFile(upload, target.toString());
		assertNotEquals(stored, again);
		assertEquals(2, target.toFile().list().length);

		// A name without a dot gets no suffix.
		String plain = FileUtil.uploadFile(new MockMultipartFile("file", "README", "text/plain", content), target.toString());
		assertTrue(plain.matches("[0-9a-f]{32}"), plain);
		assertArrayEquals(content, Files.readAllBytes(target.resolve(plain)));
	}

	@Test
	void pingLoopbackIsReachable() {
		assertTrue(PingUtil.ping("127.0.0.1"));
	}
}
