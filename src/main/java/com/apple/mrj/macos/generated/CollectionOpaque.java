package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw Collection Manager collection reference. It holds no record bytes of its own.
 */
public class CollectionOpaque extends OpaqueStruct {

	/**
	 * CreateCustomControl unwraps this with getPointer() and passes it on as initData.
	 */
	public CollectionOpaque(int pointer) {
		super(pointer);
	}

}
