package com.apple.mrj.jdirect;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A callback that the toolbox can call: a Java object and one of its methods, named with its JVM
 * descriptor. getProc() gives the routine pointer that the toolbox is handed; the closure keeps its
 * target until dispose().
 */
public class MethodClosure {

	private static final Map<Integer, MethodClosure> sClosures = new HashMap<>();
	/**
	 * Starts at 1, so no closure gets proc 0; each new closure takes the next number, even after
	 * others are disposed.
	 */
	private static int sNextProc = 1;

	private Object fTarget;
	private final Method fMethod;
	private final int fProc;

	public MethodClosure(Object target, String methodName, String descriptor) {
		fTarget = target;
		fMethod = findMethod(target.getClass(), methodName, descriptor);
		// Both the counter and the map are guarded by sClosures, so closures made on two threads
		// at once get distinct procs.
		synchronized (sClosures) {
			fProc = sNextProc++;
			sClosures.put(fProc, this);
		}
	}

	public final int getProc() {
		return fProc;
	}

	public void dispose() {
		synchronized (sClosures) {
			sClosures.remove(fProc);
		}
		// Dropping the target means a disposed closure no longer keeps it reachable.
		fTarget = null;
	}

	private static Method findMethod(Class<?> c, String name, String descriptor) {
		for (Method m : c.getMethods()) {
			// getMethods lists public methods only, inherited ones included; the first match on
			// name and descriptor wins.
			if (m.getName().equals(name) && descriptor.equals(descriptorOf(m))) {
				m.setAccessible(true);
				return m;
			}
		}
		throw new IllegalArgumentException("no method " + name + descriptor + " in " + c.getName());
	}

	private static String descriptorOf(Method m) {
		StringBuilder sb = new StringBuilder("(");
		for (Class<?> p : m.getParameterTypes())
			sb.append(p.descriptorString());
		// For example, a method taking int and String and returning boolean gives
		// (ILjava/lang/String;)Z.
		return sb.append(')').append(m.getReturnType().descriptorString()).toString();
	}

}
