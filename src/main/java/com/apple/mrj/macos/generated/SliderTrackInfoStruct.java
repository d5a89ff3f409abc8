package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a slider's track info, 2 bytes: the thumb direction at 0 and the press
 * state at 1.
 */
public class SliderTrackInfoStruct extends ByteArrayStruct {

	public SliderTrackInfoStruct() {
		super(sizeOfSliderTrackInfo);
	}

	/**
	 * This is a signed byte, so a stored 0xFF reads as -1.
	 */
	public final byte getThumbDir() {
		return getByteAt(0x00);
	}

	public final byte getPressState() {
		return getByteAt(0x01);
	}

	public final static int sizeOfSliderTrackInfo = 0x02;

}
