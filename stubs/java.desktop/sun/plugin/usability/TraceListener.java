/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.usability;

/** Takes the trace messages of the threads of one thread group. */
public interface TraceListener {

	/**
	 * A trace message; level is a set of bits: 1 a status to show, 2 a plain trace, 4 a line to
	 * show where the applet would be.
	 */
	void println(String message, int level);

}
