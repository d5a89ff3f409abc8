package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of an RGBColor, 6 bytes: the 16-bit red, green and blue components at 0, 2
 * and 4. The setters write into this copy, not into native memory.
 */
public class RGBColorStruct extends ByteArrayStruct {

	public RGBColorStruct() {
		super(sizeOfRGBColor);
	}

	public final short getRed() {
		// Components are unsigned 16-bit, so full intensity 0xFFFF reads back as short -1.
		return getShortAt(0x00);
	}

	public final void setRed(short value) {
		setShortAt(0x00, value);
	}

	public final short getGreen() {
		return getShortAt(0x02);
	}

	public final void setGreen(short value) {
		setShortAt(0x02, value);
	}

	public final short getBlue() {
		return getShortAt(0x04);
	}

	public final void setBlue(short value) {
		setShortAt(0x04, value);
	}

	public final static int sizeOfRGBColor = 0x06;

}
