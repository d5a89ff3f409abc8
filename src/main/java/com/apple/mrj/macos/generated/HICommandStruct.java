package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of an HICommand, 0x0E (14) bytes: attributes at 0, the command ID at 4, and
 * for a menu command the menu reference at 8 and the item index at 12.
 */
public class HICommandStruct extends ByteArrayStruct {

	public HICommandStruct() {
		super(sizeOfHICommand);
	}

	public final int getAttributes() {
		return getIntAt(0x00);
	}

	public final int getCommandID() {
		return getIntAt(0x04);
	}

	public final int getMenuRef() {
		return getIntAt(0x08);
	}

	public final short getMenuItemIndex() {
		return getShortAt(0x0C);
	}

	/**
	 * The 14 bytes are 4 for attributes, 4 for the command ID, 4 for the menu ref and 2 for the
	 * item index. The last two mean something only for menu commands.
	 */
	public final static int sizeOfHICommand = 0x0E;

}
