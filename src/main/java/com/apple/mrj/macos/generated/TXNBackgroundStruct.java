package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a text background, 0x0A (10) bytes: the background type at 0 and its data
 * at 4. The setters write into this copy, not into native memory.
 */
public class TXNBackgroundStruct extends ByteArrayStruct {

	public TXNBackgroundStruct() {
		super(sizeOfTXNBackground);
	}

	public final void setBgType(int value) {
		setIntAt(0x00, value);
	}

	/**
	 * Copies the 6 bytes of value into the bg field.
	 */
	public final void setBg(TXNBackgroundDataStruct value) {
		// The data fills offsets 4 through 9 after the 4-byte bgType, ending exactly at the 0x0A
		// size.
		setBytesAt(0x04, value.getBytesAt(0, TXNBackgroundDataStruct.sizeOfTXNBackgroundData));
	}

	public final static int sizeOfTXNBackground = 0x0A;

}
