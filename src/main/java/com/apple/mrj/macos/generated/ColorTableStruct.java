package com.apple.mrj.macos.generated;

/**
 * A color table (ColorTable record) that lives in a toolbox handle, a CTabHandle. Only the handle
 * crosses to the toolbox; the record bytes stay in native memory.
 */
public class ColorTableStruct {

	/**
	 * Final, so a wrapper always names the handle it was built with.
	 */
	private final int fHandle;

	public ColorTableStruct(int handle) {
		fHandle = handle;
	}

	public final int getHandle() {
		return fHandle;
	}

}
