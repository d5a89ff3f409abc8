/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * The plug-in's messages, by key: the applet viewer's, the installers' and the applet panel's
 * ("appletpanel." keys). A key with no message stands for itself.
 */
public class ResourceHandler {

	private static final String[][] sContents = {
		{ "java_not_enabled", "Java is not enabled: applets do not run." },
		{ "user_overriden_browser", "The proxy settings of the user take the place of the browser's." },
		{ "proxy_configuration", "Proxy configuration: " },
		{ "manual_config", "manual" },
		{ "proxy_is", "Proxy: " },
		{ "proxy_override_is", "Hosts reached without proxy: " },
		{ "auto_config", "automatic" },
		{ "browser_config", "the browser's" },
		{ "no_proxy", "no proxy" },
		{ "protocol_handler_error", "The proxy setting could not be made: connections are direct." },
		{ "loading", "Loading " },
		{ "java_applet", "Java applet" },
		{ "console.help", "Java console: the output of the applets appears here." },
		{ "html.caption", "Applet installation" },
		{ "html.wrong_params", "The installation parameters of the page are wrong." },
		{ "html.cache_error", "The jar cache could not take the applet's jars." },
		{ "html.general_error", "The applet could not be installed." },
		{ "applet_install.caption", "Applet installation" },
		{ "applet_install.wrong_param", "The cache parameters of the applet are wrong." },
		{ "applet_install.mutex_error", "The jar cache is in use." },
		{ "applet_install.io_error", "A jar could not be read or stored." },
		{ "applet_install.jar_cache_error", "A jar in the cache is not usable." },
		{ "applet_install.general_error", "The applet's jars could not be installed." },
		{ "appletpanel.loaded", "Applet loaded." },
		{ "appletpanel.inited", "Applet initialized." },
		{ "appletpanel.started", "Applet started." },
		{ "appletpanel.stopped", "Applet stopped." },
		{ "appletpanel.destroyed", "Applet destroyed." },
		{ "appletpanel.disposed", "Applet disposed." },
		{ "appletpanel.death", "Applet ended before it was loaded." },
		{ "appletpanel.nocode", "The applet has neither a code nor an object parameter." },
		{ "appletpanel.notfound", "load: class {0} not found." },
		{ "appletpanel.exception", "exception: {0}." },
	};

	private static final Map<String, String> sMessages = new HashMap<>();

	static {
		for (String[] entry : sContents)
			sMessages.put(entry[0], entry[1]);
	}

	/** The message for key, or key itself when there is none. */
	public static String getMessage(String key) {
		String message = sMessages.get(key);
		return message != null ? message : key;
	}

	/** The lines of the message for key. */
	public static String[] getMessageArray(String key) {
		return getMessage(key).split("\n");
	}

}
