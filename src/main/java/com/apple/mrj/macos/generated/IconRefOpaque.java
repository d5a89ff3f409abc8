package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw icon reference. It holds no record bytes of its own.
 */
public class IconRefOpaque extends OpaqueStruct {

	public IconRefOpaque(int pointer) {
		// pointer is passed on unchanged. This constructor does not check it for 0.
		super(pointer);
	}

}
