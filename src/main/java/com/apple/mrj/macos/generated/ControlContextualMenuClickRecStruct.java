package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.PointerStruct;

/**
 * View over native memory at the given address. The record is 6 bytes: localPoint at 0 and the
 * menuDisplayed Boolean at 4, padded to an even size.
 */
public class ControlContextualMenuClickRecStruct extends PointerStruct {

	public ControlContextualMenuClickRecStruct(int address) {
		super(address);
	}

	/**
	 * The point comes back packed into one int, v in the high 16 bits and h in the low 16 bits.
	 */
	public final int getLocalPoint() {
		return getIntAt(0x00);
	}

	public final void setMenuDisplayed(boolean value) {
		// A Boolean takes one byte: true is stored as 1 and false as 0. The padding byte at 5 is
		// left as it is.
		setByteAt(0x04, (byte) (value ? 1 : 0));
	}

}
