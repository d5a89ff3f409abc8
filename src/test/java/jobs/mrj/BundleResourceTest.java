/*
 * Tests MRJFileUtils.getBundleResource against a temporary folder laid out as a bundle: before
 * each test, Contents/Resources is created under it and the folder is named as the main bundle
 * through CFBundleFunctions, so every lookup resolves there; found files, a missing name and an
 * overlong path are checked.
 */
package jobs.mrj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.macos.generated.CFBundleFunctions;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resources are found in the main bundle's Contents/Resources, which the host's part of the start
 * names through the CoreFoundation replacement; the second argument names a subfolder.
 */
class BundleResourceTest {

	@TempDir
	Path bundle;

	Path resources;

	@BeforeEach
	void makeBundle() throws Exception {
		resources = Files.createDirectories(bundle.resolve("Contents/Resources"));
		// Naming the bundle again before each test points the lookup at that test's own temporary
		// folder.
		CFBundleFunctions.setMainBundle(bundle.toString());
	}

	@Test
	void findsResourceInMainBundleOrThrowsFileNotFound() throws Exception {
		Path readme = Files.createFile(resources.resolve("readme.txt"));
		Path icon = Files.createFile(Files.createDirectories(resources.resolve("images")).resolve("app.png"));

		// Comparing canonical files makes the check independent of how either path is spelled.
		assertEquals(readme.toFile().getCanonicalFile(), MRJFileUtils.getBundleResource("readme.txt", null).getCanonicalFile());
		assertEquals(icon.toFile().getCanonicalFile(), MRJFileUtils.getBundleResource("app.png", "images").getCanonicalFile());
		FileNotFoundException e = assertThrows(FileNotFoundException.class,
			() -> MRJFileUtils.getBundleResource("missing.txt", null));
		assertEquals("Resource: missing.txt", e.getMessage());
	}

	/** The path must fit in 2000 bytes with its terminating 0. */
	@Test
	void pathLongerThanBufferIsFileNotFound() throws Exception {
		StringBuilder sub = new StringBuilder();
		for (int i = 0; i < 9; i++) {
			// Nine segments of 230 letters joined by eight slashes make 2078 characters, past 2000
			// before the bundle's own path is even added.
			sub.append(i == 0 ? "" : "/").append(String.valueOf((char) ('a' + i)).repeat(230));
		}
		Path deep = Files.createDirectories(resources.resolve(sub.toString()));
		Files.createFile(deep.resolve("deep.txt"));
		assertTrue(deep.resolve("deep.txt").toString().length() >= 2000);

		FileNotFoundException e = assertThrows(FileNotFoundException.class,
			() -> MRJFileUtils.getBundleResource("deep.txt", sub.toString()));
		// This message differs from the missing-file case, so an overflow is told apart from
		// absence.
		assertEquals("CFURLGetFileSystemRepresentation failed", e.getMessage());
	}
}
