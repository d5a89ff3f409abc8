/*
 * Holds dialog creation options in a Java-owned buffer of 0x42 bytes, which is 66. Accessors read
 * or write ints at fixed offsets: flags at 0x02, save file name at 0x1A and message at 0x1E.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.jdirect.Struct;

public class NavDialogCreationOptionsStruct extends ByteArrayStruct {

	public NavDialogCreationOptionsStruct() {
		super(sizeOfNavDialogCreationOptions);
	}

	/**
	 * Reads 66 bytes from source starting at offset and copies them into the start of this buffer.
	 */
	public NavDialogCreationOptionsStruct(Struct source, int offset) {
		super(sizeOfNavDialogCreationOptions);
		setBytesAt(0, source.getBytesAt(offset, sizeOfNavDialogCreationOptions));
	}

	/**
	 * Lets a subclass choose its own buffer size instead of 66.
	 */
	protected NavDialogCreationOptionsStruct(int size) {
		super(size);
	}

	public final int getOptionFlags() {
		return getIntAt(0x02);
	}

	public final void setOptionFlags(int value) {
		setIntAt(0x02, value);
	}

	public final void setSaveFileName(int value) {
		setIntAt(0x1A, value);
	}

	public final void setMessage(int value) {
		setIntAt(0x1E, value);
	}

	public final static int sizeOfNavDialogCreationOptions = 0x42;

}
