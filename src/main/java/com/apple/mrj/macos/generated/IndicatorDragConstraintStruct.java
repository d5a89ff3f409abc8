package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.PointerStruct;

/**
 * View over native memory at the given address. The record is 0x12 (18) bytes: the limit rect at
 * 0, the slop rect at 8 and the drag axis at 16.
 */
public class IndicatorDragConstraintStruct extends PointerStruct {

	public IndicatorDragConstraintStruct(int address) {
		super(address);
	}

	/**
	 * Each call builds a new RectStruct from the 8 bytes at offset 0.
	 */
	public final RectStruct getLimitRect() {
		return new RectStruct(this, 0x00);
	}

	/**
	 * Writes the rect's 8 bytes into native memory at offset 0.
	 */
	public final void setLimitRect(RectStruct value) {
		// value's array should be exactly 8 bytes. A longer one would run into the slop rect at
		// offset 8.
		setBytesAt(0x00, value.getArray());
	}

	public final RectStruct getSlopRect() {
		return new RectStruct(this, 0x08);
	}

	public final short getAxis() {
		// The axis is the last field, at offset 16, so the memory at address must span all 18
		// bytes.
		return getShortAt(0x10);
	}

}
