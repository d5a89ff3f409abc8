package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a ProgressTrackInfo, 2 bytes: the animation phase at 0, padded to an even
 * size.
 */
public class ProgressTrackInfoStruct extends ByteArrayStruct {

	public ProgressTrackInfoStruct() {
		super(sizeOfProgressTrackInfo);
	}

	public final byte getPhase() {
		return getByteAt(0x00);
	}

	public final void setPhase(byte value) {
		setByteAt(0x00, value);
	}

	/**
	 * The size is 2, not 1: setPhase uses only byte 0, and byte 1 is padding.
	 */
	public final static int sizeOfProgressTrackInfo = 0x02;

}
