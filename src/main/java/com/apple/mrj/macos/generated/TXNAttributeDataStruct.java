package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a text attribute's data, 4 bytes: a union of a data pointer and a plain
 * value. The setters write into this copy, not into native memory.
 */
public class TXNAttributeDataStruct extends ByteArrayStruct {

	public TXNAttributeDataStruct() {
		super(sizeOfTXNAttributeData);
	}

	public final void setDataPtr(int value) {
		setIntAt(0x00, value);
	}

	/**
	 * This shares offset 0 with setDataPtr, so whichever setter runs last decides the stored
	 * value.
	 */
	public final void setDataValue(int value) {
		setIntAt(0x00, value);
	}

	public final static int sizeOfTXNAttributeData = 0x04;

}
