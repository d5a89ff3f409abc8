/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.cachescheme;

/** The jar cache could not give a jar that a page asks to install. */
public class EntryNotFoundException extends Exception {

	public EntryNotFoundException(String message) {
		super(message);
	}

}
