package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

/**
 * Java-side byte copy of the data a menu definition gets with a hilite-item message, 8 bytes: the
 * previous item at 0, the new item at 2 and the drawing context at 4.
 */
public class MDEFHiliteItemDataStruct extends ByteArrayStruct {

	/**
	 * Copies 8 bytes starting at offset, so source must hold at least offset + 8 bytes.
	 */
	public MDEFHiliteItemDataStruct(Struct source, int offset) {
		super(sizeOfMDEFHiliteItemData);
		setBytesAt(0, source.getBytesAt(offset, sizeOfMDEFHiliteItemData));
	}

	public final short getPreviousItem() {
		return getShortAt(0x00);
	}

	public final short getNewItem() {
		return getShortAt(0x02);
	}

	/**
	 * The 8 bytes are 2 for the previous item, 2 for the new item and 4 for the context. The
	 * context has no getter here.
	 */
	public final static int sizeOfMDEFHiliteItemData = 0x08;

}
