package jobs.mrj;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.apple.mrj.MRJFileUtils;

import org.junit.jupiter.api.Test;

/**
 * Folders are found by domain and type through the host's folder lookup. The stand-in answers
 * noErr and leaves the found FSRef empty, which names no file: the folder comes back null, with no
 * FileNotFoundException.
 */
class FindFolderTest {

	@Test
	void findsFoldersByDomainAndType() throws Exception {
		// Both the one-argument form and the form with an explicit short domain must give null
		// without throwing.
		assertNull(MRJFileUtils.findFolder(MRJFileUtils.kTemporaryFolderType));
		assertNull(MRJFileUtils.findFolder((short) -32767, MRJFileUtils.kChewableItemsFolderType));
	}
}
