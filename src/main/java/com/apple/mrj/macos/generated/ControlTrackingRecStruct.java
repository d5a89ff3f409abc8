package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.PointerStruct;

/**
 * View over native memory at the given address. The record is 10 bytes: startPt at 0, modifiers
 * at 4 and the action routine at 6.
 */
public class ControlTrackingRecStruct extends PointerStruct {

	public ControlTrackingRecStruct(int address) {
		super(address);
	}

	/**
	 * The point comes back packed into one int, v in the high 16 bits and h in the low 16 bits.
	 */
	public final int getStartPt() {
		return getIntAt(0x00);
	}

	public final short getModifiers() {
		return getShortAt(0x04);
	}

	public final int getAction() {
		// The action is an int at offset 6, right after the 2-byte modifiers. 6 + 4 ends the
		// record at 10 bytes.
		return getIntAt(0x06);
	}

}
