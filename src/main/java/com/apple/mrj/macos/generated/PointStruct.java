package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a QuickDraw Point, 4 bytes: v at 0 and h at 2. The setters write into
 * this copy, not into native memory.
 */
public class PointStruct extends ByteArrayStruct {

	public PointStruct() {
		super(sizeOfPoint);
	}

	public final short getV() {
		return getShortAt(0x00);
	}

	public final void setV(short value) {
		setShortAt(0x00, value);
	}

	public final short getH() {
		return getShortAt(0x02);
	}

	public final void setH(short value) {
		setShortAt(0x02, value);
	}

	/**
	 * The whole point as one int, the form in which the toolbox takes a Point by value: v in the
	 * high 16 bits and h in the low 16.
	 */
	public final int getValue() {
		// Example: v = 10 and h = 20 give 0x000A0014.
		return getIntAt(0x00);
	}

	/**
	 * This must stay 4 so that getValue covers both fields.
	 */
	public final static int sizeOfPoint = 0x04;

}
