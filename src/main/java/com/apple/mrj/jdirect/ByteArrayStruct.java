package com.apple.mrj.jdirect;

/**
 * A record held in a Java byte array, which crosses to the toolbox as the array itself.
 */
public class ByteArrayStruct extends Struct {

	private final byte[] fBytes;

	public ByteArrayStruct(int size) {
		fBytes = new byte[size];
	}

	/** The bytes of the record; the toolbox reads and writes them in place. */
	public final byte[] getArray() {
		return fBytes;
	}

	public int getSize() {
		return fBytes.length;
	}

	public byte getByteAt(int offset) {
		return fBytes[offset];
	}

	public void setByteAt(int offset, byte value) {
		fBytes[offset] = value;
	}

	/**
	 * Returns a copy, so changing the result leaves the record as it is; a range past the end
	 * throws IndexOutOfBoundsException.
	 */
	public byte[] getBytesAt(int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(fBytes, offset, result, 0, length);
		return result;
	}

	public void setBytesAt(int offset, byte[] value) {
		// All of value is written, so it has to fit between offset and the end of the record.
		System.arraycopy(value, 0, fBytes, offset, value.length);
	}

}
