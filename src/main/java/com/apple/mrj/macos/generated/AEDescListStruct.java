package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

/**
 * Java-side byte copy of an AEDescList, which is laid out as an AEDesc: 8 bytes, the descriptor
 * type at 0 and the data handle at 4.
 */
public class AEDescListStruct extends ByteArrayStruct {

	/**
	 * Copies 8 bytes starting at offset, so source must hold at least offset + 8 bytes.
	 */
	public AEDescListStruct(Struct source, int offset) {
		super(sizeOfAEDescList);
		// This is a copy. Later writes to source do not reach this struct, and writes here do not
		// reach source.
		setBytesAt(0, source.getBytesAt(offset, sizeOfAEDescList));
	}

	public final static int sizeOfAEDescList = 0x08;

}
