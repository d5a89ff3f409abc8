/*
 * Views a native callback record in place at a raw address, reading its int context at offset
 * 0x02. It reports a fixed size of 0xFE, which is 254 bytes.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.PointerStruct;

public class NavCBRecStruct extends PointerStruct {

	public NavCBRecStruct(int address) {
		super(address);
	}

	public final int getContext() {
		return getIntAt(0x02);
	}

	public final static int sizeOfNavCBRec = 0xFE;

	public int getSize() {
		return sizeOfNavCBRec;
	}

}
