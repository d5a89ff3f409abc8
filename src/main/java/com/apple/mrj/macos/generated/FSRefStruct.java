package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of an FSRef, 0x50 (80) bytes. The bytes are private to the file system;
 * they cross to the toolbox as the array itself.
 */
public class FSRefStruct extends ByteArrayStruct {

	public FSRefStruct() {
		super(sizeOfFSRef);
	}

	/**
	 * The record is 80 bytes. There are no field accessors because the layout is private to the
	 * file system.
	 */
	public final static int sizeOfFSRef = 0x50;

}
