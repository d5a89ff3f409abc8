package com.apple.mrj.jdirect;

/**
 * A view of a record in native memory at a fixed address. The bytes are read and written in place
 * through the runtime's native memory access.
 */
public abstract class PointerStruct extends Struct {

	private final int fAddress;

	public PointerStruct(int address) {
		fAddress = address;
	}

	public final int getPointer() {
		return fAddress;
	}

	public byte getByteAt(int offset) {
		// offset is added to the fixed address as it is, so it must stay inside the record at
		// fAddress.
		return peekByte(fAddress + offset);
	}

	public void setByteAt(int offset, byte value) {
		pokeByte(fAddress + offset, value);
	}

	private static native byte peekByte(int address);

	private static native void pokeByte(int address, byte value);

}
