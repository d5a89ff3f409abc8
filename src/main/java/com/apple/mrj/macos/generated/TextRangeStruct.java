package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

/**
 * Java-side byte copy of a text range record, 0x0A (10) bytes: the start and end offsets and the
 * hilite style.
 */
public class TextRangeStruct extends ByteArrayStruct {

	public TextRangeStruct() {
		super(sizeOfTextRange);
	}

	/**
	 * Copies 10 bytes starting at offset, so source must hold at least offset + 10 bytes. An entry
	 * of a range array lies at 2 + index * sizeOfTextRange.
	 */
	public TextRangeStruct(Struct source, int offset) {
		super(sizeOfTextRange);
		// Example: the entry at index 3 starts at 2 + 3 * 10 = 32 and covers bytes 32 to 41.
		setBytesAt(0, source.getBytesAt(offset, sizeOfTextRange));
	}

	public final int getFStart() {
		return getIntAt(0x00);
	}

	public final int getFEnd() {
		return getIntAt(0x04);
	}

	public final short getFHiliteStyle() {
		return getShortAt(0x08);
	}

	/**
	 * 0x0A = 10: two 4-byte offsets and a 2-byte hilite style.
	 */
	public final static int sizeOfTextRange = 0x0A;

}
