package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;

/**
 * Static JDirect bindings to private Icon Services calls. Results typed int are OSStatus codes
 * where 0 means no error.
 */
public class IconServicesPrivFunctions extends Linker implements ApplicationServices {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new IconServicesPrivFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private IconServicesPrivFunctions() { }

	/**
	 * rect holds the raw bytes of a Rect, and labelColor the raw bytes of an RGBColor.
	 */
	public static native int PlotIconRefInCGContext(int inContext, byte[] rect, short align, short transform, byte[] labelColor, int flags, int theIconRef);

}
