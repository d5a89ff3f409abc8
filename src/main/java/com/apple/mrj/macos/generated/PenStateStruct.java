package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a QuickDraw PenState, 0x12 (18) bytes: pen location at 0, pen size at 4,
 * pen mode at 8 and pen pattern at 10. It is filled and read back whole by the toolbox.
 */
public class PenStateStruct extends ByteArrayStruct {

	public PenStateStruct() {
		super(sizeOfPenState);
	}

	/**
	 * 0x12 is 18, because the pattern at 10 takes the last 8 bytes.
	 */
	public final static int sizeOfPenState = 0x12;

}
