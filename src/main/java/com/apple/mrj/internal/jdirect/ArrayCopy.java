package com.apple.mrj.internal.jdirect;

/**
 * Copies between Java arrays and native memory (a pointer, or the block of a handle) through the
 * runtime's native memory access.
 */
public final class ArrayCopy {

	/**
	 * No instances; every copy is a static native call.
	 */
	private ArrayCopy() {
	}

	/**
	 * Pointers and handles travel as int addresses, so only 32-bit native memory can be reached.
	 */
	public static native void copyArrayToPointer(byte[] src, int srcOffset, int dstPtr, int dstOffset, int length);

	public static native void copyArrayToPointer(int[] src, int srcOffset, int dstPtr, int dstOffset, int length);

	public static native void copyArrayToPointer(char[] src, int srcOffset, int dstPtr, int dstOffset, int length);

	public static native void copyPointerToArray(int srcPtr, int srcOffset, byte[] dst, int dstOffset, int length);

	public static native void copyHandleToArray(int srcHandle, int srcOffset, byte[] dst, int dstOffset, int length);

}
