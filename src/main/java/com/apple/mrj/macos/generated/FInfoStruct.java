package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a file's Finder info (FInfo), 0x10 (16) bytes: the file type at 0 and
 * the creator at 4. The setters write into this copy, not into native memory.
 */
public class FInfoStruct extends ByteArrayStruct {

	public FInfoStruct() {
		super(sizeOfFInfo);
	}

	public final int getFdType() {
		return getIntAt(0x00);
	}

	public final void setFdType(int value) {
		setIntAt(0x00, value);
	}

	public final int getFdCreator() {
		return getIntAt(0x04);
	}

	public final void setFdCreator(int value) {
		setIntAt(0x04, value);
	}

	/**
	 * The record is 16 bytes, but only offsets 0 to 7, type and creator, have accessors here.
	 */
	public final static int sizeOfFInfo = 0x10;

}
