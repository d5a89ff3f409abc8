package com.apple.mrj.macos.generated;

/**
 * A Navigation Services type list (NavTypeList record) that lives in a toolbox handle, a
 * NavTypeListHandle. Only the handle crosses to the toolbox; the record bytes stay in native
 * memory.
 */
public class NavTypeListStruct {

	/**
	 * This is final, so the wrapper names the same handle for its whole life.
	 */
	private final int fHandle;

	public NavTypeListStruct(int handle) {
		fHandle = handle;
	}

	public final int getHandle() {
		return fHandle;
	}

}
