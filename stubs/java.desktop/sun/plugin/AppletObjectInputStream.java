/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import sun.applet.AppletClassLoader;

/** Reads a serialized applet, finding its classes with the applet's class loader. */
public class AppletObjectInputStream extends ObjectInputStream {

	private final AppletClassLoader fLoader;

	public AppletObjectInputStream(InputStream in, AppletClassLoader loader) throws IOException {
		super(in);
		fLoader = loader;
	}

	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			return Class.forName(desc.getName(), false, fLoader);
		} catch (ClassNotFoundException e) {
			// A primitive type, which has no class to load.
			return super.resolveClass(desc);
		}
	}

}
