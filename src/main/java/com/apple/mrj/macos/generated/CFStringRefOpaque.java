package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw CFString reference. It holds no record bytes of its own.
 */
public class CFStringRefOpaque extends OpaqueStruct {

	public CFStringRefOpaque(int pointer) {
		// Carries the reference only. Its characters are read with StringUtil.fromCFString.
		super(pointer);
	}

}
