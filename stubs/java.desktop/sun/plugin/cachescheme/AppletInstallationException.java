/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.cachescheme;

/** The installation parameters of a page are wrong. */
public class AppletInstallationException extends Exception {

	public AppletInstallationException(String message) {
		super(message);
	}

}
