package com.apple.mrj.macos.generated;

/**
 * A graphics device record (GDevice) that lives in a toolbox handle, a GDHandle. Only the handle
 * crosses to the toolbox; the record bytes stay in native memory.
 */
public class GDeviceStruct {

	/**
	 * Set only by the constructor, so an instance always refers to the same device.
	 */
	private final int fHandle;

	public GDeviceStruct(int handle) {
		fHandle = handle;
	}

	public final int getHandle() {
		return fHandle;
	}

}
