package com.apple.buckyball.util;

import com.apple.mrj.jdirect.StringUtil;

/**
 * A CFString reference and its Java string: made from a Java string (a new CFString) or from a
 * reference the toolbox gave.
 */
public class CFStringRef {

	private final int fRef;

	public CFStringRef(String s) {
		// A new CFString is made from s, and only its reference is kept.
		fRef = StringUtil.toCFString(s);
	}

	public CFStringRef(int ref) {
		// The reference is kept as given.
		fRef = ref;
	}

	public int getRef() {
		return fRef;
	}

	/** The characters of the string; null for the reference 0. */
	public String asString() {
		// The characters are read from the reference on each call.
		return StringUtil.fromCFString(fRef);
	}

}
