package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a scroll bar's track info, 6 bytes: the view size at 0 and the press
 * state at 4.
 */
public class ScrollBarTrackInfoStruct extends ByteArrayStruct {

	public ScrollBarTrackInfoStruct() {
		super(sizeOfScrollBarTrackInfo);
	}

	public final int getViewsize() {
		return getIntAt(0x00);
	}

	public final void setViewsize(int value) {
		setIntAt(0x00, value);
	}

	public final void setPressState(byte value) {
		// Offset 4 follows the 4-byte view size, and byte 5 pads the record to 6 bytes.
		setByteAt(0x04, value);
	}

	public final static int sizeOfScrollBarTrackInfo = 0x06;

}
