package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a MouseTrackingRegionID, 8 bytes: the signature at 0 and the ID at 4. The
 * setters write into this copy, not into native memory.
 */
public class MouseTrackingRegionIDStruct extends ByteArrayStruct {

	public MouseTrackingRegionIDStruct() {
		super(sizeOfMouseTrackingRegionID);
	}

	public final void setSignature(int value) {
		setIntAt(0x00, value);
	}

	public final void setId(int value) {
		setIntAt(0x04, value);
	}

	/**
	 * The whole record as one long, the form in which the toolbox takes it by value: the
	 * signature in the high 32 bits and the ID in the low 32.
	 */
	public final long getValue() {
		// Example: signature 1 and ID 5 give 0x0000000100000005.
		return getLongAt(0x00);
	}

	/**
	 * This must stay 8 so that getValue reads the whole record as one long.
	 */
	public final static int sizeOfMouseTrackingRegionID = 0x08;

}
