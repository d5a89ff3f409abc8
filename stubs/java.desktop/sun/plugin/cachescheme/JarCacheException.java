/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.cachescheme;

/** A jar stored in the jar cache is not a jar. */
public class JarCacheException extends Exception {

	public JarCacheException(String message) {
		super(message);
	}

}
