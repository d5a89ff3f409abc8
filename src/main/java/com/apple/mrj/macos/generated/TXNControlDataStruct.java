package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of one text object control value, 4 bytes. The toolbox reads and fills it
 * through getArray().
 */
public class TXNControlDataStruct extends ByteArrayStruct {

	public TXNControlDataStruct() {
		super(sizeOfTXNControlData);
	}

	/**
	 * The toolbox fills these bytes, so read this only after the call returns.
	 */
	public final int getSValue() {
		return getIntAt(0x00);
	}

	public final void setSValue(int value) {
		setIntAt(0x00, value);
	}

	public final static int sizeOfTXNControlData = 0x04;

}
