package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of an EventTypeSpec, 8 bytes: the event class at 0 and the event kind at 4.
 * The setters write into this copy, not into native memory.
 */
public class EventTypeSpecStruct extends ByteArrayStruct {

	public EventTypeSpecStruct() {
		super(sizeOfEventTypeSpec);
	}

	/**
	 * Lets subclasses allocate a buffer larger than 8 bytes, such as an array of specs.
	 */
	protected EventTypeSpecStruct(int size) {
		// The setters still write only the first spec, at offsets 0 and 4.
		super(size);
	}

	public final void setEventClass(int value) {
		setIntAt(0x00, value);
	}

	public final void setEventKind(int value) {
		setIntAt(0x04, value);
	}

	/**
	 * Returns a copy of all the bytes of this buffer; later changes to the struct do not show in
	 * it.
	 */
	public final byte[] getBytes() {
		// Uses getSize(), not 8, so a subclass sized for three specs returns all 24 bytes.
		return getBytesAt(0, getSize());
	}

	public final static int sizeOfEventTypeSpec = 0x08;

}
