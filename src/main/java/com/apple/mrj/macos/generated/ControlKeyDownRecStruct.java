package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.PointerStruct;

/**
 * View over native memory at the given address. The record is 6 bytes: modifiers at 0, keyCode
 * at 2 and charCode at 4.
 */
public class ControlKeyDownRecStruct extends PointerStruct {

	public ControlKeyDownRecStruct(int address) {
		super(address);
	}

	/**
	 * This view has only getters and never writes the record. Each field is a 16-bit short.
	 */
	public final short getModifiers() {
		return getShortAt(0x00);
	}

	public final short getKeyCode() {
		return getShortAt(0x02);
	}

	public final short getCharCode() {
		return getShortAt(0x04);
	}

}
