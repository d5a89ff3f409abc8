/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.cachescheme;

/** The jar cache stayed in use by another applet too long. */
public class PluginMutexException extends Exception {

	public PluginMutexException(String message) {
		super(message);
	}

}
