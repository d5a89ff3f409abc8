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

	public final void setKind(short value) {
		setShortAt(0x00, value);
	}

	/**
	 * Copies the 8 bytes of value into the bounds field.
	 */
	public final void setBounds(RectStruct value) {
		// The 8-byte Rect fills bytes 2 to 9, so min starts right after it at 0x0A.
		setBytesAt(0x02, value.getBytesAt(0, 8));
	}

	public final int getMin() {
		return getIntAt(0x0A);
	}

	public final void setMin(int value) {
		setIntAt(0x0A, value);
	}

	public final int getMax() {
		return getIntAt(0x0E);
	}

	public final void setMax(int value) {
		setIntAt(0x0E, value);
	}

	/**
	 * Reads the record's value field.
	 */
	public final int getValueField() {
		// 0x12 = 18. The value fills bytes 18 to 21, and no accessor here uses bytes 22 to 25.
		return getIntAt(0x12);
	}

	public final void setValueField(int value) {
		setIntAt(0x12, value);
	}

	public final void setAttributes(short value) {
		setShortAt(0x1A, value);
	}

	public final byte getEnableState() {
		// A single byte at 28. No accessor here uses byte 29.
		return getByteAt(0x1C);
	}

	public final void setEnableState(byte value) {
		setByteAt(0x1C, value);
	}

	/**
	 * Copies the 6 bytes of value into the track info field.
	 */
	public final void setTrackInfo(ScrollBarTrackInfoStruct value) {
		// Scroll bar info fills the last 6 bytes: 0x1E + 6 = 0x24, the record size.
		setBytesAt(0x1E, value.getBytesAt(0, ScrollBarTrackInfoStruct.sizeOfScrollBarTrackInfo));
	}

	/**
	 * Copies the 2 bytes of value into the track info field.
	 */
	public final void setTrackInfo(ProgressTrackInfoStruct value) {
		// Writes only bytes 30 and 31. Bytes 32 to 35 keep whatever was set before.
		setBytesAt(0x1E, value.getBytesAt(0, ProgressTrackInfoStruct.sizeOfProgressTrackInfo));
	}

	public final static int sizeOfThemeTrackDrawInfo = 0x24;

}
