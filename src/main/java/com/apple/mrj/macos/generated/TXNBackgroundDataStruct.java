package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a text background's data, 6 bytes: the background color. The setters
 * write into this copy, not into native memory.
 */
public class TXNBackgroundDataStruct extends ByteArrayStruct {

	public TXNBackgroundDataStruct() {
		super(sizeOfTXNBackgroundData);
	}

	/**
	 * Copies the 6 bytes of value into the color field.
	 */
	public final void setColor(RGBColorStruct value) {
		// This reads all 6 bytes of the RGBColor, since sizeOfTXNBackgroundData equals
		// sizeOfRGBColor.
		setBytesAt(0x00, value.getBytesAt(0, sizeOfTXNBackgroundData));
	}

	public final static int sizeOfTXNBackgroundData = 0x06;

}
