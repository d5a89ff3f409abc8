/*
 * Stand-in for the host's CoreFoundation: plain Java, no native code.
 */
package com.apple.mrj.macos.generated;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CFDictionary: maps from keys to CoreFoundation objects. Keys are compared by value (two string
 * objects with the same characters are the same key); a dictionary retains its values and releases
 * them when it is freed.
 */
public final class CFDictionaryFunctions {

	private CFDictionaryFunctions() {
	}

	public static int CFDictionaryGetTypeID() {
		return CFBaseFunctions.kDictionaryTypeID;
	}

	/** A new empty dictionary; the allocator and capacity are not used. */
	public static int CFDictionaryCreateMutable(int allocator, int capacity) {
		return CFBaseFunctions.create(CFBaseFunctions.kDictionaryTypeID, new LinkedHashMap<Object, Integer>());
	}

	/** Sets the value of key, retaining the value and releasing the one it replaces. */
	public static void CFDictionarySetValue(int theDict, int key, int value) {
		CFBaseFunctions.CFRetain(value);
		Integer old = map(theDict).put(CFBaseFunctions.get(key), value);
		if (old != null)
			CFBaseFunctions.CFRelease(old);
	}

	/** The value of key, not retained for the caller, or 0 if the dictionary has no such key. */
	public static int CFDictionaryGetValue(int theDict, int key) {
		Integer value = map(theDict).get(CFBaseFunctions.get(key));
		return value == null ? 0 : value;
	}

	public static int CFDictionaryGetCount(int theDict) {
		return map(theDict).size();
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Integer> map(int theDict) {
		return (Map<Object, Integer>) CFBaseFunctions.get(theDict);
	}

}
