package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a PMResolution, 0x10 (16) bytes: the horizontal and vertical resolution,
 * doubles at 0 and 8.
 */
public class PMResolutionStruct extends ByteArrayStruct {

	public PMResolutionStruct() {
		super(sizeOfPMResolution);
	}

	public final double getHRes() {
		// The bytes are raw IEEE 754 bits, so 72.0 reads back from 0x4052000000000000.
		return Double.longBitsToDouble(getLongAt(0x00));
	}

	public final double getVRes() {
		return Double.longBitsToDouble(getLongAt(0x08));
	}

	public final static int sizeOfPMResolution = 0x10;

}
