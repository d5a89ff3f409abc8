package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of the record, 0x18 (24) bytes: flags at 0, font at 2, size at 4, style at
 * 6, then mode, just and the two colors. The size field is named SizeField, since getSize() gives
 * the size of the record itself. The setters write into this copy, not into native memory.
 */
public class ControlFontStyleRecStruct extends ByteArrayStruct {

	public ControlFontStyleRecStruct() {
		// Only the first 8 bytes have setters. Bytes 8 to 23 (mode, just and the colors) stay as
		// ByteArrayStruct made them.
		super(sizeOfControlFontStyleRec);
	}

	public final void setFlags(short value) {
		setShortAt(0x00, value);
	}

	public final void setFont(short value) {
		setShortAt(0x02, value);
	}

	/**
	 * Writes the font size, a short at offset 4.
	 */
	public final void setSizeField(short value) {
		setShortAt(0x04, value);
	}

	public final void setStyle(short value) {
		setShortAt(0x06, value);
	}

	public final static int sizeOfControlFontStyleRec = 0x18;

}
