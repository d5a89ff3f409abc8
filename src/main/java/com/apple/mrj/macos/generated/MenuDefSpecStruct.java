package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a MenuDefSpec, 8 bytes: the definition type at 0 and the definition's
 * routine at 4. The setters write into this copy, not into native memory.
 */
public class MenuDefSpecStruct extends ByteArrayStruct {

	public MenuDefSpecStruct() {
		super(sizeOfMenuDefSpec);
	}

	public final void setDefType(int value) {
		setIntAt(0x00, value);
	}

	public final void setDefProc(int value) {
		setIntAt(0x04, value);
	}

	/**
	 * This must stay 8, because setDefProc writes the 4 bytes at offsets 4 through 7.
	 */
	public final static int sizeOfMenuDefSpec = 0x08;

}
