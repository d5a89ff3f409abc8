/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import java.applet.Applet;

/** The applet that shows a JavaBean which is not an applet itself. */
public class BeansApplet extends Applet {

	/** The bean shown. */
	public Object bean;

}
