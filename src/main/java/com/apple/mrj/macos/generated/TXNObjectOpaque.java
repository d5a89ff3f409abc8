package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw text object reference. It holds no record bytes of its own.
 */
public class TXNObjectOpaque extends OpaqueStruct {

	public TXNObjectOpaque(int pointer) {
		// No check is made here, so 0 is passed to super as well.
		super(pointer);
	}

}
