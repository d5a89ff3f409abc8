package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

/**
 * Java-side byte copy of an EventRecord, 0x10 (16) bytes: what at 0, message at 2, when at 6,
 * where at 10 and modifiers at 14. The setters write into this copy, not into native memory.
 */
public class EventRecordStruct extends ByteArrayStruct {

	public EventRecordStruct() {
		// Sized by sizeOfEventRecord, so the buffer is 16 bytes: 2 + 4 + 4 + 4 + 2 for what,
		// message, when, where and modifiers.
		super(sizeOfEventRecord);
	}

	/**
	 * Copies 16 bytes starting at offset, so source must hold at least offset + 16 bytes.
	 */
	public EventRecordStruct(Struct source, int offset) {
		super(sizeOfEventRecord);
		setBytesAt(0, source.getBytesAt(offset, sizeOfEventRecord));
	}

	public final short getWhat() {
		return getShortAt(0x00);
	}

	public final void setWhat(short value) {
		setShortAt(0x00, value);
	}

	public final int getMessage() {
		// message sits at offset 2, right after the 2-byte what, with no padding. The offsets
		// follow the packed layout, not 4-byte alignment.
		return getIntAt(0x02);
	}

	public final void setMessage(int value) {
		setIntAt(0x02, value);
	}

	public final void setWhen(int value) {
		setIntAt(0x06, value);
	}

	/**
	 * Copies the point's 4 bytes into the record.
	 */
	public final void setWhere(PointStruct value) {
		// The point's array should be exactly 4 bytes. It fills offsets 10 to 13 and stops where
		// modifiers begins at 14.
		setBytesAt(0x0A, value.getArray());
	}

	public final short getModifiers() {
		return getShortAt(0x0E);
	}

	public final void setModifiers(short value) {
		setShortAt(0x0E, value);
	}

	public final static int sizeOfEventRecord = 0x10;

}
