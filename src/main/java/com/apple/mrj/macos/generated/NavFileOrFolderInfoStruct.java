/*
 * Views a native file-or-folder record at an address, reading the folder flag as a boolean at
 * offset 0x02. It reports a size of 0x010C, which is 268 bytes.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.PointerStruct;

public class NavFileOrFolderInfoStruct extends PointerStruct {

	public NavFileOrFolderInfoStruct(int address) {
		super(address);
	}

	public final boolean getIsFolder() {
		return getBooleanAt(0x02);
	}

	public final static int sizeOfNavFileOrFolderInfo = 0x010C;

	public int getSize() {
		return sizeOfNavFileOrFolderInfo;
	}

}
