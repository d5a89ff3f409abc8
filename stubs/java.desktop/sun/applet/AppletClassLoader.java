/*
 * Stand-in for a JDK class that JDK 17 no longer has.
 */
package sun.applet;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of the applets from one code base: it finds their classes and resources in the
 * code base and in the jars added to it.
 */
public class AppletClassLoader extends URLClassLoader {

	public AppletClassLoader(URL codeBase) {
		super(new URL[] { codeBase });
	}

	/** Adds the jar at url to the places classes and resources are looked up in. */
	public void addJar(URL url) {
		addURL(url);
	}

}
