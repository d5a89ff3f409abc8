/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import java.net.Authenticator;

/**
 * The authenticator of the applets' connections. With no browser to ask for names and passwords,
 * it has none to give: every request is answered with none.
 */
public class PluginAuthenticator extends Authenticator {
}
