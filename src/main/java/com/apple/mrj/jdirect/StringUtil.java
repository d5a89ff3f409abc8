package com.apple.mrj.jdirect;

import com.apple.mrj.macos.generated.CFStringFunctions;

/**
 * Converts between Java strings and CFString references, character for character (UTF-16). A null
 * string and the reference 0 stand for each other.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** A new CFString with the characters of s, which the caller releases; 0 for null. */
	public static int toCFString(String s) {
		if (s == null)
			return 0;
		char[] chars = s.toCharArray();
		// Allocator 0 is the default allocator. The characters are copied into the new string, so
		// chars is not kept.
		return CFStringFunctions.CFStringCreateWithCharacters(0, chars, chars.length);
	}

	/** The characters of the CFString cfString, which stays the caller's; null for 0. */
	public static String fromCFString(int cfString) {
		if (cfString == 0)
			return null;
		int length = CFStringFunctions.CFStringGetLength(cfString);
		// An empty CFString gives a zero-length array and so the empty string, not null.
		char[] chars = new char[length];
		CFStringFunctions.CFStringGetCharacters(cfString, 0, length, chars);
		return new String(chars);
	}

}
