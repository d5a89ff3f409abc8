package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of an AppleEvent, which is laid out as an AEDesc: 8 bytes, the descriptor
 * type at 0 and the data handle at 4. The setters write into this copy, not into native memory.
 */
public class AppleEventStruct extends ByteArrayStruct {

	public AppleEventStruct() {
		super(sizeOfAppleEvent);
	}

	public final void setDescriptorType(int value) {
		setIntAt(0x00, value);
	}

	public final void setDataHandle(int value) {
		// The handle goes at offset 4, after the four-byte type, which matches the 8-byte AEDesc
		// layout.
		setIntAt(0x04, value);
	}

	public final static int sizeOfAppleEvent = 0x08;

}
