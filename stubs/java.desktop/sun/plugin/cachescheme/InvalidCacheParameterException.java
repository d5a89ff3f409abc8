/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.cachescheme;

/** An applet's cache parameters are wrong: an unknown cache option, or versions that do not match the jars. */
public class InvalidCacheParameterException extends Exception {

	public InvalidCacheParameterException(String message) {
		super(message);
	}

}
