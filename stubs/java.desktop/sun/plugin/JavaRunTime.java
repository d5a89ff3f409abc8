/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

import sun.plugin.resources.ResourceHandler;

/**
 * The plug-in's Java console. This runtime has no console window of its own: the applets' output
 * stays on System.out and System.err, and the console's texts are printed there while it is on.
 */
public class JavaRunTime {

	private static boolean sConsoleShown;

	/** Turns the console on or off. */
	public static void showJavaConsole(boolean show) {
		sConsoleShown = show;
	}

	/** Prints the system properties. */
	public static void showSystemProperties() {
		System.getProperties().list(System.out);
	}

	/** Prints the console's help, while the console is on. */
	public static void showJavaConsoleHelp() {
		if (sConsoleShown)
			System.out.println(ResourceHandler.getMessage("console.help"));
	}

}
