package jobs.mrj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file's type and creator are written and read back through FSSpec; the host's Finder info comes
 * from the stand-in, which holds no values, so every read gives the code 0.
 */
class FileTypeAndCreatorTest {

	@TempDir
	Path dir;

	@Test
	void setAndReadBackTypeAndCreator() throws Exception {
		File file = Files.createFile(dir.resolve("note.txt")).toFile();

		MRJFileUtils.setFileTypeAndCreator(file, new MRJOSType("TEXT"), new MRJOSType("ttxt"));
		// Null type and creator must be accepted without throwing.
		MRJFileUtils.setFileTypeAndCreator(file, null, null);

		// Code 0 is expected after both writes, since the host's Finder info reads back no values.
		assertEquals(new MRJOSType(0), MRJFileUtils.getFileType(file));
		assertEquals(new MRJOSType(0), MRJFileUtils.getFileCreator(file));
	}
}
