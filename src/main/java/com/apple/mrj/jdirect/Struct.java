package com.apple.mrj.jdirect;

/**
 * A record of the toolbox, laid out as the toolbox lays it out: big-endian fields at byte offsets.
 * Subclasses say where the bytes live (a Java byte array, or native memory) by implementing the
 * byte access; the field accessors are built on it.
 */
public abstract class Struct {

	public abstract byte getByteAt(int offset);

	public abstract void setByteAt(int offset, byte value);

	public byte[] getBytesAt(int offset, int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++)
			result[i] = getByteAt(offset + i);
		return result;
	}

	public void setBytesAt(int offset, byte[] value) {
		for (int i = 0; i < value.length; i++)
			setByteAt(offset + i, value[i]);
	}

	public boolean getBooleanAt(int offset) {
		return getByteAt(offset) != 0;
	}

	public short getShortAt(int offset) {
		// The high byte keeps its sign and the low byte is masked to 0..255, so bytes FF FE read
		// as -2.
		return (short) ((getByteAt(offset) << 8) | (getByteAt(offset + 1) & 0xFF));
	}

	public void setShortAt(int offset, short value) {
		setByteAt(offset, (byte) (value >> 8));
		setByteAt(offset + 1, (byte) value);
	}

	public int getIntAt(int offset) {
		// Bytes 00 01 FF FE read as 0x0001FFFE. Without the mask, the low short -2 would fill the
		// high half with ones.
		return (getShortAt(offset) << 16) | (getShortAt(offset + 2) & 0xFFFF);
	}

	public void setIntAt(int offset, int value) {
		setShortAt(offset, (short) (value >> 16));
		setShortAt(offset + 2, (short) value);
	}

	public long getLongAt(int offset) {
		// The low int is masked as a long for the same reason, so its sign does not reach the high
		// 32 bits.
		return ((long) getIntAt(offset) << 32) | (getIntAt(offset + 4) & 0xFFFFFFFFL);
	}

}
