package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw window group reference. It holds no record bytes of its own.
 */
public class WindowGroupRefOpaque extends OpaqueStruct {

	public WindowGroupRefOpaque(int pointer) {
		super(pointer);
	}

}
