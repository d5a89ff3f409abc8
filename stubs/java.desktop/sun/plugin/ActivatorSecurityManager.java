/*
 * Stand-in for a class of the browser plug-in that the applet viewer builds on; JDK 17 has no sun.plugin.
 */
package sun.plugin;

/**
 * The security manager of the applets: the policy's rules, and a look at the classes on the call
 * stack for subclasses that make exceptions for some callers.
 */
public class ActivatorSecurityManager extends SecurityManager {

	/**
	 * The depth on the call stack of the nearest method of the class named name (classDepth itself
	 * is depth 0), or -1 when no method of that class is on the stack.
	 */
	protected int classDepth(String name) {
		Class<?>[] stack = getClassContext();
		for (int i = 0; i < stack.length; i++)
			if (stack[i].getName().equals(name))
				return i;
		return -1;
	}

}
