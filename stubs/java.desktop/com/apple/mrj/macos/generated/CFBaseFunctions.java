/*
 * Stand-in for the host's CoreFoundation: plain Java, no native code.
 */
package com.apple.mrj.macos.generated;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CFBase: the reference counting and type ids of CoreFoundation objects. A CoreFoundation object is
 * a Java object in a table, and its reference is an int handle into that table (never 0, never
 * reused). A created or copied object starts with one reference; at zero references it leaves the
 * table, and an array or dictionary then releases the values it holds.
 */
public final class CFBaseFunctions {

	/* Type ids, one for each kind of object in the table. */
	static final int kStringTypeID = 1;
	static final int kArrayTypeID = 2;
	static final int kDictionaryTypeID = 3;
	static final int kBooleanTypeID = 4;
	static final int kURLTypeID = 6;
	static final int kBundleTypeID = 7;

	private static final class Entry {
		final int fTypeID;
		final Object fValue;
		int fCount;

		Entry(int typeID, Object value, int count) {
			fTypeID = typeID;
			fValue = value;
			fCount = count;
		}
	}

	private static final Map<Integer, Entry> sTable = new HashMap<>();
	private static int sNextRef = 1;

	private CFBaseFunctions() {
	}

	public static int CFRetain(int cf) {
		synchronized (sTable) {
			Entry e = entry(cf);
			if (e.fCount > 0)
				e.fCount++;
		}
		return cf;
	}

	public static void CFRelease(int cf) {
		Object freed = null;
		synchronized (sTable) {
			Entry e = entry(cf);
			if (e.fCount > 0 && --e.fCount == 0) {
				sTable.remove(cf);
				freed = e.fValue;
			}
		}
		if (freed instanceof List)
			for (Object value : (List<?>) freed)
				CFRelease((Integer) value);
		else if (freed instanceof Map)
			for (Object value : ((Map<?, ?>) freed).values())
				CFRelease((Integer) value);
	}

	public static int CFGetTypeID(int cf) {
		synchronized (sTable) {
			return entry(cf).fTypeID;
		}
	}

	/** Puts a new object in the table with one reference and gives its handle. */
	static int create(int typeID, Object value) {
		return add(typeID, value, 1);
	}

	/** Puts an object in the table that retain and release leave alone (a constant, the main bundle). */
	static int createConstant(int typeID, Object value) {
		return add(typeID, value, 0);
	}

	/** The Java object behind a handle. */
	static Object get(int cf) {
		synchronized (sTable) {
			return entry(cf).fValue;
		}
	}

	private static int add(int typeID, Object value, int count) {
		synchronized (sTable) {
			int cf = sNextRef++;
			sTable.put(cf, new Entry(typeID, value, count));
			return cf;
		}
	}

	/**
	 * Any handle not in the table, 0 too, throws here; CoreFoundation does not check, and a NULL
	 * retain or release crashes.
	 */
	private static Entry entry(int cf) {
		Entry e = sTable.get(cf);
		if (e == null)
			throw new IllegalArgumentException("not a CoreFoundation object: " + cf);
		return e;
	}

}
