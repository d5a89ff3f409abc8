/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.protocol;

/** The kinds of proxy setting the browser hands to the applet viewer. */
public interface ProxyType {

	int PROXY_TYPE_MANUAL = 1;

}
