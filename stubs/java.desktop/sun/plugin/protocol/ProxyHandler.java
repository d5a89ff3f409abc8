/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.protocol;

import java.util.Properties;

/** A proxy setting, which the applets' connections follow. */
public interface ProxyHandler {

	/** Puts the setting into props, the system properties to be. */
	void setProperties(Properties props);

}
