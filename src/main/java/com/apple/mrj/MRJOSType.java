package com.apple.mrj;

/**
 * A four-character OS type (a file type or creator, a folder type, a scrap or drag flavor), held
 * as its int code.
 */
public class MRJOSType {

	private final int fType;

	public MRJOSType(int type) {
		fType = type;
	}

	/**
	 * The type given as its four characters, e.g. "TEXT"; each char gives one byte, the first
	 * char the high byte.
	 */
	public MRJOSType(String type) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Only the low byte of each char is kept. "TEXT" gives 0x54455854. Fewer than four
			// chars throws StringIndexOutOfBoundsException, and chars past the fourth are ignored.
			value = (value << 8) | (type.charAt(i) & 0xFF);
		}
		fType = value;
	}

	public int toInt() {
		return fType;
	}

	/**
	 * True for another MRJOSType with the same code.
	 */
	public boolean equals(Object o) {
		return (o instanceof MRJOSType) && ((MRJOSType) o).fType == fType;
	}

	/**
	 * True when this type has the given code, so a type can be compared with a code the toolbox
	 * handed back.
	 */
	public boolean equals(int type) {
		return fType == type;
	}

	/**
	 * Equal codes give equal hashes, matching equals(Object).
	 */
	public int hashCode() {
		return fType;
	}

	/**
	 * The four characters of the code, high byte first.
	 */
	public String toString() {
		char[] chars = new char[4];
		for (int i = 0; i < 4; i++) {
			// Reverses the String constructor for chars up to 0xFF.
			chars[i] = (char) ((fType >> (24 - 8 * i)) & 0xFF);
		}
		return new String(chars);
	}
}
