package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon OS utility calls.
 */
public class OSUtilFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new OSUtilFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private OSUtilFunctions() { }

	/**
	 * The number of ticks, sixtieths of a second, since the system started.
	 */
	public static native int TickCount();

}
