package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a ProcessSerialNumber, 8 bytes: the high and low 32 bits of the number.
 * It is filled and read back whole by the toolbox.
 */
public class ProcessSerialNumberStruct extends ByteArrayStruct {

	public ProcessSerialNumberStruct() {
		super(sizeOfProcessSerialNumber);
	}

	/**
	 * There are no accessors; the struct is passed whole between process calls such as
	 * GetCurrentProcess and SetFrontProcess.
	 */
	public final static int sizeOfProcessSerialNumber = 0x08;

}
