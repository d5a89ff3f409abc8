package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;

/**
 * Static JDirect bindings to the Apple Event Manager's handler table. Event classes and IDs are
 * four-character codes packed into ints; short results are OSErr codes, where 0 means no error.
 */
public class AppleEventsFunctions extends Linker implements ApplicationServices {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new AppleEventsFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private AppleEventsFunctions() { }

	public static short AEInstallEventHandler(int theAEEventClass, int theAEEventID, AEEventHandlerClosureUPP handler, int handlerRefcon, boolean isSysHandler) {
		// The toolbox keeps calling the proc passed here, so dispose handler only after
		// AERemoveEventHandler.
		return AEInstallEventHandler(theAEEventClass, theAEEventID, handler.getProc(), handlerRefcon, isSysHandler);
	}

	public static native short AEInstallEventHandler(int theAEEventClass, int theAEEventID, int handler, int handlerRefcon, boolean isSysHandler);

	public static short AERemoveEventHandler(int theAEEventClass, int theAEEventID, AEEventHandlerClosureUPP handler, boolean isSysHandler) {
		// Pass the same class, ID, closure and isSysHandler used at install, or no entry matches.
		return AERemoveEventHandler(theAEEventClass, theAEEventID, handler.getProc(), isSysHandler);
	}

	public static native short AERemoveEventHandler(int theAEEventClass, int theAEEventID, int handler, boolean isSysHandler);

}
