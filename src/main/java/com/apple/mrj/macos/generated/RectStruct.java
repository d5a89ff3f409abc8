package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

/**
 * Java-side byte copy of a QuickDraw Rect, 8 bytes: top at 0, left at 2, bottom at 4 and right at
 * 6. The setters write into this copy, not into native memory.
 */
public class RectStruct extends ByteArrayStruct {

	public RectStruct() {
		super(sizeOfRect);
	}

	/**
	 * Copies 8 bytes starting at offset, so source must hold at least offset + 8 bytes.
	 */
	public RectStruct(Struct source, int offset) {
		super(sizeOfRect);
		// Example: PixMapStruct passes offset 6, which copies bytes 6 through 13 of its record.
		setBytesAt(0, source.getBytesAt(offset, sizeOfRect));
	}

	public final short getTop() {
		return getShortAt(0x00);
	}

	public final void setTop(short value) {
		setShortAt(0x00, value);
	}

	public final short getLeft() {
		return getShortAt(0x02);
	}

	public final void setLeft(short value) {
		setShortAt(0x02, value);
	}

	public final short getBottom() {
		return getShortAt(0x04);
	}

	public final void setBottom(short value) {
		setShortAt(0x04, value);
	}

	public final short getRight() {
		return getShortAt(0x06);
	}

	public final void setRight(short value) {
		setShortAt(0x06, value);
	}

	/**
	 * This is also the copy length in the second constructor, so changing it changes what is
	 * copied.
	 */
	public final static int sizeOfRect = 0x08;

}
