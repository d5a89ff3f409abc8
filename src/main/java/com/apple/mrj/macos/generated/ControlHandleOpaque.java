package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw control pointer. It holds no record bytes of its own.
 */
public class ControlHandleOpaque extends OpaqueStruct {

	/**
	 * Every ControlFunctions wrapper unwraps this with getPointer() before its native call.
	 */
	public ControlHandleOpaque(int pointer) {
		super(pointer);
	}

}
