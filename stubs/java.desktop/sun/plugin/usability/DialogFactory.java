/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.usability;

import javax.swing.JOptionPane;

/** The plug-in's dialogs. */
public class DialogFactory {

	/** Shows message in a dialog and waits until the user closes it. */
	public static void showMessageDialog(String message) {
		JOptionPane.showMessageDialog(null, message);
	}

}
