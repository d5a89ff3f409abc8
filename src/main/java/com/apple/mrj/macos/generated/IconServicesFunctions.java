package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;

/**
 * Static JDirect bindings to Icon Services calls. Icon types and creators are four-character codes
 * packed into ints; short results are OSErr codes where 0 means no error.
 */
public class IconServicesFunctions extends Linker implements ApplicationServices {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new IconServicesFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private IconServicesFunctions() { }

	/**
	 * theIconRef receives the icon reference, which holds a use count until ReleaseIconRef.
	 */
	public static native short GetIconRef(short vRefNum, int creator, int iconType, int[] theIconRef);

}
