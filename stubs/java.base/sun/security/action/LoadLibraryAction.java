/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.security.action;

import java.io.File;
import java.security.PrivilegedAction;

/**
 * Loads a native library, for use with AccessController.doPrivileged. This class is loaded by the
 * boot loader, whose System.loadLibrary searches only the JDK's own folder; so a library found in a
 * folder of java.library.path is loaded from there by its path, and any other by its name.
 */
public class LoadLibraryAction implements PrivilegedAction<Void> {

	private final String fName;

	public LoadLibraryAction(String name) {
		fName = name;
	}

	public Void run() {
		String fileName = System.mapLibraryName(fName);
		// Unlike the JDK class, which only calls System.loadLibrary, this stub first looks in each
		// java.library.path folder.
		for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
			File file = new File(dir, fileName);
			if (!dir.isEmpty() && file.isFile()) {
				System.load(file.getAbsolutePath());
				return null;
			}
		}
		System.loadLibrary(fName);
		return null;
	}

}
