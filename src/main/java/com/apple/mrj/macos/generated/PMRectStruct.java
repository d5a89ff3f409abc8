package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a PMRect, 0x20 (32) bytes: four doubles, top at 0, left at 8, bottom at
 * 16 and right at 24. The setters write into this copy, not into native memory.
 */
public class PMRectStruct extends ByteArrayStruct {

	public PMRectStruct() {
		super(sizeOfPMRect);
	}

	public final double getTop() {
		return getDoubleAt(0x00);
	}

	public final void setTop(double value) {
		setDoubleAt(0x00, value);
	}

	public final double getLeft() {
		return getDoubleAt(0x08);
	}

	public final void setLeft(double value) {
		setDoubleAt(0x08, value);
	}

	public final double getBottom() {
		return getDoubleAt(0x10);
	}

	public final void setBottom(double value) {
		setDoubleAt(0x10, value);
	}

	public final double getRight() {
		return getDoubleAt(0x18);
	}

	public final void setRight(double value) {
		setDoubleAt(0x18, value);
	}

	private double getDoubleAt(int offset) {
		// This reinterprets the 8 bytes as IEEE 754 bits, with no numeric conversion.
		return Double.longBitsToDouble(getLongAt(offset));
	}

	private void setDoubleAt(int offset, double value) {
		long bits = Double.doubleToLongBits(value);
		// The high word goes first so that getDoubleAt reads back the same bits. For example, 1.0
		// is 0x3FF0000000000000, so 0x3FF00000 goes at offset and 0 at offset + 4.
		setIntAt(offset, (int) (bits >> 32));
		setIntAt(offset + 4, (int) bits);
	}

	public final static int sizeOfPMRect = 0x20;

}
