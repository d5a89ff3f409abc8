package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.OpaqueStruct;

/**
 * Wraps a raw Carbon event target reference. It holds no record bytes of its own.
 */
public class EventTargetRefOpaque extends OpaqueStruct {

	public EventTargetRefOpaque(int pointer) {
		// pointer is passed on unchanged. This constructor does not check it for 0.
		super(pointer);
	}

}
