package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon Memory Manager calls. Pointers and handles cross as raw ints; 0
 * means the allocation failed.
 */
public class MemoryFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new MemoryFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private MemoryFunctions() { }

	/**
	 * Each pointer from NewPtr must be freed with DisposePtr.
	 */
	public static native int NewPtr(int byteCount);

	/**
	 * Pass only pointers that came from NewPtr, and free each one once.
	 */
	public static native void DisposePtr(int p);

	/**
	 * resultCode receives the OSErr of the allocation in its first element.
	 */
	public static native int TempNewHandle(int logicalSize, short[] resultCode);

	/**
	 * Counts bytes. SetHandleSize returns nothing, so reading the size back shows whether a resize
	 * took effect.
	 */
	public static native int GetHandleSize(int h);

	/**
	 * Resizing may move the block, so a pointer taken from the handle before is stale after.
	 */
	public static native void SetHandleSize(int h, int newSize);

	/**
	 * Handles from TempNewHandle are freed here, once each, never with DisposePtr.
	 */
	public static native void DisposeHandle(int h);

}
