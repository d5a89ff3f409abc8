/*
 * Stand-in for the host's CoreFoundation: plain Java, no native code.
 */
package com.apple.mrj.macos.generated;

/**
 * CFString: immutable strings of UTF-16 characters, held as Java strings.
 */
public final class CFStringFunctions {

	private CFStringFunctions() {
	}

	public static int CFStringGetTypeID() {
		return CFBaseFunctions.kStringTypeID;
	}

	/** A new string of the first numChars characters of chars; the allocator is not used. */
	public static int CFStringCreateWithCharacters(int alloc, char[] chars, int numChars) {
		return CFBaseFunctions.create(CFBaseFunctions.kStringTypeID, new String(chars, 0, numChars));
	}

	public static int CFStringGetLength(int theString) {
		return string(theString).length();
	}

	/** Copies the characters of the range (rangeLocation, rangeLength) into buffer. */
	public static void CFStringGetCharacters(int theString, int rangeLocation, int rangeLength, char[] buffer) {
		string(theString).getChars(rangeLocation, rangeLocation + rangeLength, buffer, 0);
	}

	private static String string(int theString) {
		return (String) CFBaseFunctions.get(theString);
	}

}
