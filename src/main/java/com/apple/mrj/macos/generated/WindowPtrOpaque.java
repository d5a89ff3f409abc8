package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw window pointer. It holds no record bytes of its own.
 */
public class WindowPtrOpaque extends OpaqueStruct {

	public WindowPtrOpaque(int pointer) {
		super(pointer);
	}

}
