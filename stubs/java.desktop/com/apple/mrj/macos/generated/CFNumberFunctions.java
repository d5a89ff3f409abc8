/*
 * Stand-in for the host's CoreFoundation: plain Java, no native code.
 */
package com.apple.mrj.macos.generated;

/**
 * CFNumber and CFBoolean: the two boolean constants.
 */
public final class CFNumberFunctions {

	/** The constant true and false objects; retain and release leave them alone. */
	public static final int kCFBooleanTrue = CFBaseFunctions.createConstant(CFBaseFunctions.kBooleanTypeID, Boolean.TRUE);
	public static final int kCFBooleanFalse = CFBaseFunctions.createConstant(CFBaseFunctions.kBooleanTypeID, Boolean.FALSE);

	private CFNumberFunctions() {
	}

	public static int CFBooleanGetTypeID() {
		return CFBaseFunctions.kBooleanTypeID;
	}

	public static boolean CFBooleanGetValue(int theBoolean) {
		return ((Boolean) CFBaseFunctions.get(theBoolean)).booleanValue();
	}

}
