package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.PointerStruct;

/**
 * View over native memory at the given address. The record is 6 bytes: height at 0, width at 2
 * and baseLine at 4.
 */
public class ControlCalcSizeRecStruct extends PointerStruct {

	public ControlCalcSizeRecStruct(int address) {
		super(address);
	}

	/**
	 * Setters write straight into native memory at the given address. This view has no getters.
	 */
	public final void setHeight(short value) {
		setShortAt(0x00, value);
	}

	public final void setWidth(short value) {
		setShortAt(0x02, value);
	}

	public final void setBaseLine(short value) {
		setShortAt(0x04, value);
	}

}
