package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.PointerStruct;

/**
 * View over native memory at the given address. The record is 16 bytes: tag at 0, part at 4, the
 * data size at 8 and the data pointer at 12.
 */
public class ControlDataAccessRecStruct extends PointerStruct {

	public ControlDataAccessRecStruct(int address) {
		super(address);
	}

	public final int getTag() {
		return getIntAt(0x00);
	}

	public final int getPart() {
		return getIntAt(0x04);
	}

	public final int getSizeField() {
		return getIntAt(0x08);
	}

	/**
	 * Size is the only field with a setter. Tag, part and the data pointer are read-only here.
	 */
	public final void setSizeField(int value) {
		setIntAt(0x08, value);
	}

	/**
	 * Returns a raw address, read 0x0C (12) bytes into the record.
	 */
	public final int getDataPtr() {
		return getIntAt(0x0C);
	}

}
