/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.protocol.jdk12.http;

import java.net.CookieHandler;

/** The applets' HTTP connections: here only the cookie handler they use. */
public class HttpURLConnection {

	/** Makes handler the one the HTTP connections take and give their cookies to. */
	public static void setCookieHandler(CookieHandler handler) {
		CookieHandler.setDefault(handler);
	}

}
