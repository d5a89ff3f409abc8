package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a theme button's draw info, 8 bytes: the draw state at 0, the value at 4
 * and the adornment at 6.
 */
public class ThemeButtonDrawInfoStruct extends ByteArrayStruct {

	public ThemeButtonDrawInfoStruct() {
		super(sizeOfThemeButtonDrawInfo);
	}

	public final int getState() {
		return getIntAt(0x00);
	}

	public final void setState(int value) {
		setIntAt(0x00, value);
	}

	/**
	 * Reads the record's value field.
	 */
	public final short getValueField() {
		// A 2-byte field right after the 4-byte state, ending where the adornment starts at 6.
		return getShortAt(0x04);
	}

	public final void setValueField(short value) {
		setShortAt(0x04, value);
	}

	public final short getAdornment() {
		return getShortAt(0x06);
	}

	public final void setAdornment(short value) {
		setShortAt(0x06, value);
	}

	/**
	 * 0x08 = 8: the state is 4 bytes, the value 2 and the adornment 2.
	 */
	public final static int sizeOfThemeButtonDrawInfo = 0x08;

}
