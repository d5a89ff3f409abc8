package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;

/**
 * Static JDirect bindings to private QuickDraw calls. Ports cross as raw int pointers.
 */
public class QuickdrawPrivFunctions extends Linker implements ApplicationServices {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new QuickdrawPrivFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private QuickdrawPrivFunctions() { }

	/**
	 * point holds the raw bytes of a Point and is converted in place from the port's local
	 * coordinates to global ones. The result is the address of the point.
	 */
	public static native int QDLocalToGlobalPoint(int port, byte[] point);

}
