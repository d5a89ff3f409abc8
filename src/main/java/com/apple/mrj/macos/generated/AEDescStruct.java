package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

/**
 * Java-side byte copy of an AEDesc, 8 bytes: the descriptor type at 0 and the data handle at 4.
 * The toolbox fills it in place through getArray().
 */
public class AEDescStruct extends ByteArrayStruct {

	public AEDescStruct() {
		super(sizeOfAEDesc);
	}

	/**
	 * Copies 8 bytes starting at offset, so source must hold at least offset + 8 bytes.
	 */
	public AEDescStruct(Struct source, int offset) {
		super(sizeOfAEDesc);
		setBytesAt(0, source.getBytesAt(offset, sizeOfAEDesc));
	}

	public final int getDescriptorType() {
		// Reads the Java copy, so it shows what was last copied or filled in, not live native
		// memory.
		return getIntAt(0x00);
	}

	public final static int sizeOfAEDesc = 0x08;

}
