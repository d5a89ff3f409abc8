package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw printing session reference. It holds no record bytes of its own.
 */
public class PMPrintSessionOpaque extends OpaqueStruct {

	/**
	 * Every PMApplicationFunctions call unwraps this with getPointer().
	 */
	public PMPrintSessionOpaque(int pointer) {
		super(pointer);
	}

}
