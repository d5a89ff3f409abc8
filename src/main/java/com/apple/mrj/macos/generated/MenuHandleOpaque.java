package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw menu reference. It holds no record bytes of its own.
 */
public class MenuHandleOpaque extends OpaqueStruct {

	/**
	 * The binding wrappers unwrap this value with getPointer() when passing it back to the
	 * toolbox.
	 */
	public MenuHandleOpaque(int pointer) {
		super(pointer);
	}

}
