package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a theme track's draw info, 0x24 (36) bytes: the kind at 0, the bounds at
 * 2, min at 10, max at 14, value at 18, the attributes at 26, the enable state at 28 and the
 * scroll bar, slider or progress info at 30. The setters write into this copy, not into native
 * memory.
 */
public class ThemeTrackDrawInfoStruct extends ByteArrayStruct {

	public ThemeTrackDrawInfoStruct() {
		super(sizeOfThemeTrackDrawInfo);
	}

	public final short getKind() {
		return getShortAt(0x00);
	}

	/**
	 * Copies the 8 bytes of value into the bounds field.
	 */
	public final void setBounds(RectStruct value) {
		setBytesAt(0x02, value.getBytesAt(0, 8));
	}

	public final int getMin() {
		return getIntAt(0x0A);
	}

	public final int getMax() {
		return getIntAt(0x0E);
	}

	/**
	 * Reads the record's value field.
	 */
	public final int getValueField() {
		return getIntAt(0x12);
	}

	public final byte getEnableState() {
		return getByteAt(0x1C);
	}

	public final static int sizeOfThemeTrackDrawInfo = 0x24;

}
