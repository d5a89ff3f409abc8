/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import java.net.CookieManager;

/**
 * The cookies of the applets' HTTP connections. With no browser to keep them, they are kept in
 * memory for the run, and a cookie is taken only from the server that sets it.
 */
public class ActivatorCookieHandler extends CookieManager {
}
