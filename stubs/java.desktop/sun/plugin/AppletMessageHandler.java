/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import java.text.MessageFormat;

import sun.plugin.resources.ResourceHandler;

/**
 * The messages under one key prefix of the plug-in's resources: getMessage("loaded") of the
 * handler of "appletpanel" is the message "appletpanel.loaded".
 */
public class AppletMessageHandler {

	private final String fBase;

	public AppletMessageHandler(String base) {
		fBase = base;
	}

	/** The message for key under the prefix; key itself when there is none (a message already). */
	public String getMessage(String key) {
		String full = fBase + "." + key;
		String message = ResourceHandler.getMessage(full);
		return message.equals(full) ? key : message;
	}

	/** The message for key with arg in place of {0}. */
	public String getMessage(String key, Object arg) {
		return MessageFormat.format(getMessage(key), arg);
	}

}
