package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw CFAllocator reference. It holds no record bytes of its own.
 */
public class CFAllocatorRefOpaque extends OpaqueStruct {

	public CFAllocatorRefOpaque(int pointer) {
		// Keeps the reference as given. No retain or release is made here.
		super(pointer);
	}

}
