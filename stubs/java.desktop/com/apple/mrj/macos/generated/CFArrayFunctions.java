/*
 * Stand-in for the host's CoreFoundation: plain Java, no native code.
 */
package com.apple.mrj.macos.generated;

import java.util.ArrayList;
import java.util.List;

/**
 * CFArray: ordered lists of CoreFoundation objects. An array retains the values put in it and
 * releases them when it is freed.
 */
public final class CFArrayFunctions {

	private CFArrayFunctions() {
	}

	public static int CFArrayGetTypeID() {
		return CFBaseFunctions.kArrayTypeID;
	}

	/** A new empty array that retains its values; the allocator and capacity are not used. */
	public static int CFArrayCreateMutable(int allocator, int capacity) {
		return CFBaseFunctions.create(CFBaseFunctions.kArrayTypeID, new ArrayList<Integer>());
	}

	public static void CFArrayAppendValue(int theArray, int value) {
		CFBaseFunctions.CFRetain(value);
		list(theArray).add(value);
	}

	public static int CFArrayGetCount(int theArray) {
		return list(theArray).size();
	}

	/** The value at idx, not retained for the caller. */
	public static int CFArrayGetValueAtIndex(int theArray, int idx) {
		return list(theArray).get(idx);
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> list(int theArray) {
		return (List<Integer>) CFBaseFunctions.get(theArray);
	}

}
