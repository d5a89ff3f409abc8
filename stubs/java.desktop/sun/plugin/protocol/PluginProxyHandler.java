/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.protocol;

/** Holds the proxy setting of the applets' connections. */
public class PluginProxyHandler {

	private static ProxyHandler sDefault;

	public static synchronized void setDefaultProxyHandler(ProxyHandler handler) {
		sDefault = handler;
	}

}
