package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

/**
 * Java-side byte copy of a preferred font description, 0x0E (14) bytes: the font ID at 0, the
 * point size (16.16 fixed) at 4, the text encoding at 8 and the style at 12. The setters write
 * into this copy, not into native memory.
 */
public class TXNMacOSPreferredFontDescriptionStruct extends ByteArrayStruct {

	public TXNMacOSPreferredFontDescriptionStruct() {
		// Every field reads through this one array, so a struct built here starts with no value
		// from native memory.
		super(sizeOfTXNMacOSPreferredFontDescription);
	}

	/**
	 * Copies 14 bytes starting at offset, so source must hold at least offset + 14 bytes.
	 */
	public TXNMacOSPreferredFontDescriptionStruct(Struct source, int offset) {
		super(sizeOfTXNMacOSPreferredFontDescription);
		// The bytes are read once. A later change to source does not show in this copy.
		setBytesAt(0, source.getBytesAt(offset, sizeOfTXNMacOSPreferredFontDescription));
	}

	/**
	 * The record's bytes themselves, not a copy.
	 */
	public final byte[] getBytes() {
		return getArray();
	}

	public final int getFontID() {
		return getIntAt(0x00);
	}

	public final void setFontID(int value) {
		setIntAt(0x00, value);
	}

	/**
	 * The value is 16.16 fixed. For example, 12 points is 12 << 16, which is 0x000C0000.
	 */
	public final void setPointSize(int value) {
		setIntAt(0x04, value);
	}

	public final int getEncoding() {
		return getIntAt(0x08);
	}

	public final void setEncoding(int value) {
		setIntAt(0x08, value);
	}

	/**
	 * The style is the single byte at 12. No accessor here touches byte 13.
	 */
	public final void setFontStyle(byte value) {
		setByteAt(0x0C, value);
	}

	public final static int sizeOfTXNMacOSPreferredFontDescription = 0x0E;

}
