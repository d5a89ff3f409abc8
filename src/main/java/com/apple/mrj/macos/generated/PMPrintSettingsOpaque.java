package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw print settings reference. It holds no record bytes of its own.
 */
public class PMPrintSettingsOpaque extends OpaqueStruct {

	/**
	 * PMApplicationFunctions passes this value on through getPointer().
	 */
	public PMPrintSettingsOpaque(int pointer) {
		super(pointer);
	}

}
