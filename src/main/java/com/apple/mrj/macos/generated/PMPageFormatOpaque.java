package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw page format reference. It holds no record bytes of its own.
 */
public class PMPageFormatOpaque extends OpaqueStruct {

	/**
	 * PMApplicationFunctions unwraps this with getPointer() on every call.
	 */
	public PMPageFormatOpaque(int pointer) {
		super(pointer);
	}

}
