package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

/**
 * Java-side byte copy of an FSSpec, 0x46 (70) bytes: the volume reference number at 0, the parent
 * directory ID at 2 and the name, a Pascal string of up to 63 characters, at 6.
 */
public class FSSpecStruct extends ByteArrayStruct {

	public FSSpecStruct() {
		super(sizeOfFSSpec);
	}

	/**
	 * Copies 70 bytes starting at offset, so source must hold at least offset + 70 bytes.
	 */
	public FSSpecStruct(Struct source, int offset) {
		super(sizeOfFSSpec);
		setBytesAt(0, source.getBytesAt(offset, sizeOfFSSpec));
	}

	/**
	 * The 70 bytes are 2 for vRefNum, 4 for the parent ID and 64 for the name: a length byte plus
	 * 63 characters.
	 */
	public final static int sizeOfFSSpec = 0x46;

}
