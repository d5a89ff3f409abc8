package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw text services document ID. It holds no record bytes of its own.
 */
public class TSMDocumentIDOpaque extends OpaqueStruct {

	/**
	 * Binding wrappers unwrap this with getPointer() for the text services calls.
	 */
	public TSMDocumentIDOpaque(int pointer) {
		super(pointer);
	}

}
