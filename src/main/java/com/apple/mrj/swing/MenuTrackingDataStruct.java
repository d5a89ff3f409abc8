package com.apple.mrj.swing;

import com.apple.mrj.jdirect.PointerStruct;
import com.apple.mrj.macos.generated.RectStruct;

/**
 * The menu tracking data that a menu definition fills in for the Menu Manager, in place at the
 * address it was handed, 24 bytes: the menu at 0, the selected item at 4, the item under the mouse
 * at 6, the item's rect at 8, and the virtual top and bottom of the menu at 16 and 20.
 */
class MenuTrackingDataStruct extends PointerStruct {

	MenuTrackingDataStruct(int address) {
		// address must point at the 24-byte record handed to the menu definition. The setters
		// write into it in place.
		super(address);
	}

	public final void setItemSelected(short value) {
		setShortAt(0x04, value);
	}

	public final void setItemUnderMouse(short value) {
		setShortAt(0x06, value);
	}

	/**
	 * Copies the 8 bytes of value into the item rect field.
	 */
	public final void setItemRect(RectStruct value) {
		// A RectStruct's four shorts fill bytes 8 to 15, just before the virtual top at 16.
		setBytesAt(0x08, value.getBytesAt(0, 8));
	}

	public final void setVirtualMenuTop(int value) {
		setIntAt(0x10, value);
	}

	public final void setVirtualMenuBottom(int value) {
		setIntAt(0x14, value);
	}

}
