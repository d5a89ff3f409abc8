package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to classic Event Manager calls: the mouse button and position, the
 * keyboard modifiers and the user's timing settings. Times are in ticks, 60ths of a second.
 */
public class EventFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new EventFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private EventFunctions() { }

	/**
	 * mouseLoc receives the mouse location in the current port's local coordinates.
	 */
	public static void GetMouse(PointStruct mouseLoc) {
		// The point crosses as its byte array. HandleControlClick instead packs a PointStruct with
		// getValue().
		GetMouse(mouseLoc.getArray());
	}

	public static native void GetMouse(byte[] mouseLoc);

	public static native boolean StillDown();

	public static native boolean WaitMouseUp();

	/**
	 * Both results are in ticks, so a result of 30 is half a second.
	 */
	public static native int GetDblTime();

	public static native int GetCaretTime();

	public static native int GetCurrentKeyModifiers();

}
