package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw region handle. It holds no record bytes of its own.
 */
public class RgnHandleOpaque extends OpaqueStruct {

	/**
	 * Binding wrappers unwrap this with getPointer() to hand the handle back to the toolbox.
	 */
	public RgnHandleOpaque(int pointer) {
		super(pointer);
	}

}
