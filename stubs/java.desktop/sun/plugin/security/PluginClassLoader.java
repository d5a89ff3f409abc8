/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.security;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import sun.applet.AppletClassLoader;

/** The class loader of the applets of one code base, which also takes jars from local files. */
public class PluginClassLoader extends AppletClassLoader {

	public PluginClassLoader(URL codeBase) {
		super(codeBase);
	}

	/** Adds the local jar files; null adds none. */
	public void addCacheJar(Vector<File> jars) throws MalformedURLException {
		if (jars == null)
			return;
		for (File jar : jars)
			addJar(jar.toURI().toURL());
	}

}
