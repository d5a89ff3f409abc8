/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin.usability;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The plug-in's trace. A message goes to System.out while tracing is on (the system property
 * javaplugin.trace is "true"), and to the listeners of the thread group of the thread that sends
 * it, and of the groups that hold that group. Exceptions are always printed, to System.err.
 */
public class Trace {

	/** A plain trace message. */
	private static final int BASIC = 2;

	private static final Map<ThreadGroup, Vector<TraceListener>> sListeners = new HashMap<>();

	public static boolean isEnabled() {
		return Boolean.getBoolean("javaplugin.trace");
	}

	public static void addTraceListener(ThreadGroup group, TraceListener listener) {
		synchronized (sListeners) {
			sListeners.computeIfAbsent(group, g -> new Vector<>()).addElement(listener);
		}
	}

	public static void removeTraceListener(ThreadGroup group, TraceListener listener) {
		synchronized (sListeners) {
			Vector<TraceListener> listeners = sListeners.get(group);
			if (listeners != null && listeners.removeElement(listener) && listeners.isEmpty())
				sListeners.remove(group);
		}
	}

	public static void println(String message) {
		println(message, BASIC);
	}

	/** Traces message at level (see TraceListener). */
	public static void println(String message, int level) {
		if (isEnabled())
			System.out.println(message);
		Vector<TraceListener> listeners = new Vector<>();
		synchronized (sListeners) {
			for (ThreadGroup g = Thread.currentThread().getThreadGroup(); g != null; g = g.getParent()) {
				Vector<TraceListener> l = sListeners.get(g);
				if (l != null)
					listeners.addAll(l);
			}
		}
		for (TraceListener listener : listeners)
			listener.println(message, level);
	}

	/** Traces a message about source (an applet viewer, named by its getName). */
	public static void println(String message, Object source) {
		println(message, source, BASIC);
	}

	public static void println(String message, Object source, int level) {
		String name = source instanceof Component ? ((Component) source).getName() : String.valueOf(source);
		println("[" + name + "] " + message, level);
	}

	public static void printException(Throwable t) {
		t.printStackTrace();
	}

	/** Prints t under caption and message, which tell the user what failed. */
	public static void printException(Throwable t, String message, String caption) {
		System.err.println(caption + ": " + message);
		t.printStackTrace();
	}

	/** Prints t, an exception of the network. */
	public static void netPrintException(Throwable t) {
		t.printStackTrace();
	}

}
