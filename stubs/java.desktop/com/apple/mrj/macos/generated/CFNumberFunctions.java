/*
 * Stand-in for the host's CoreFoundation: plain Java, no native code.
 */
package com.apple.mrj.macos.generated;

/**
 * CFNumber and CFBoolean: numbers, and the two boolean constants.
 */
public final class CFNumberFunctions {

	/** The constant true and false objects; retain and release leave them alone. */
	public static final int kCFBooleanTrue = CFBaseFunctions.createConstant(CFBaseFunctions.kBooleanTypeID, Boolean.TRUE);
	public static final int kCFBooleanFalse = CFBaseFunctions.createConstant(CFBaseFunctions.kBooleanTypeID, Boolean.FALSE);

	/** Number types: a 64-bit integer, a 64-bit float. */
	public static final int kCFNumberSInt64Type = 4;
	public static final int kCFNumberFloat64Type = 6;

	private CFNumberFunctions() {
	}

	public static int CFBooleanGetTypeID() {
		return CFBaseFunctions.kBooleanTypeID;
	}

	public static boolean CFBooleanGetValue(int theBoolean) {
		return ((Boolean) CFBaseFunctions.get(theBoolean)).booleanValue();
	}

	/** A new integer number of valuePtr[0] (theType kCFNumberSInt64Type); the allocator is not used. */
	public static int CFNumberCreate(int allocator, int theType, long[] valuePtr) {
		return CFBaseFunctions.create(CFBaseFunctions.kNumberTypeID, Long.valueOf(valuePtr[0]));
	}

	/** A new floating number of valuePtr[0] (theType kCFNumberFloat64Type); the allocator is not used. */
	public static int CFNumberCreate(int allocator, int theType, double[] valuePtr) {
		return CFBaseFunctions.create(CFBaseFunctions.kNumberTypeID, Double.valueOf(valuePtr[0]));
	}

}
