/*
 * Holds a reply record in a Java-owned buffer of 0x0100 bytes, which is 256. Fields are read at
 * fixed offsets: the valid flag at 0x02, the selection list from 0x06 and the save file name int
 * at 0x18.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

public class NavReplyRecordStruct extends ByteArrayStruct {

	public NavReplyRecordStruct() {
		super(sizeOfNavReplyRecord);
	}

	/**
	 * Copies 256 bytes from source, beginning at offset, into the start of this buffer.
	 */
	public NavReplyRecordStruct(Struct source, int offset) {
		super(sizeOfNavReplyRecord);
		setBytesAt(0, source.getBytesAt(offset, sizeOfNavReplyRecord));
	}

	protected NavReplyRecordStruct(int size) {
		super(size);
	}

	public final boolean getValidRecord() {
		return getBooleanAt(0x02);
	}

	/**
	 * Builds a new AEDescListStruct from this struct at offset 0x06 on every call.
	 */
	public final AEDescListStruct getSelection() {
		return new AEDescListStruct(this, 0x06);
	}

	public final int getSaveFileName() {
		return getIntAt(0x18);
	}

	public final static int sizeOfNavReplyRecord = 0x0100;

}
