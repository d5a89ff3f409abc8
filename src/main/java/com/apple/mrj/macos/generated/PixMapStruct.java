package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.PointerStruct;

/**
 * View over a PixMap record in native memory, reached through its handle (a PixMapHandle): the
 * view sits at the address that the handle's master pointer holds when the view is made. The
 * record is 0x32 (50) bytes: the base address at 0, row bytes at 4 and the bounds at 6.
 */
public class PixMapStruct extends PointerStruct {

	public PixMapStruct(int handle) {
		// The view does not follow the handle, so make a new view after anything that can move the
		// handle's block.
		super(masterPointer(handle));
	}

	/**
	 * The master pointer is the 4 bytes the handle points to.
	 */
	private static int masterPointer(int handle) {
		class MasterPointer extends PointerStruct {
			MasterPointer(int address) {
				super(address);
			}
		}
		return new MasterPointer(handle).getIntAt(0);
	}

	public final int getBaseAddr() {
		return getIntAt(0x00);
	}

	/**
	 * The raw field: the top two bits are flags, not part of the count.
	 */
	public final short getRowBytes() {
		// Example: 0x8010 is a flagged row of 16 bytes; mask with 0x3FFF to get the count.
		return getShortAt(0x04);
	}

	/**
	 * Each call builds a new RectStruct from the 8 bytes at offset 6.
	 */
	public final RectStruct getBounds() {
		return new RectStruct(this, 0x06);
	}

}
