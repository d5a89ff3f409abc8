package jobs.mrj;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.apple.mrj.MRJFileUtils;

import org.junit.jupiter.api.Test;

/**
 * A URL is handed to the host's Launch Services; the open call's result is not checked, and a
 * string that is not a URL opens nothing. The CoreFoundation objects made on the way are released
 * once each (the replacement throws on a second release).
 */
class OpenURLTest {

	@Test
	void opensURL() {
		// Neither a URL nor a string that is not one may throw.
		assertDoesNotThrow(() -> MRJFileUtils.openURL("http://www.example.com/index.html"));
		assertDoesNotThrow(() -> MRJFileUtils.openURL("not a url"));
	}
}
