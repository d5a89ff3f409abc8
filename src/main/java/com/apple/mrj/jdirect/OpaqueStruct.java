package com.apple.mrj.jdirect;

/**
 * A toolbox reference whose record is private to the toolbox: only its pointer crosses.
 */
public class OpaqueStruct {

	/**
	 * Only the pointer is held; none of the record's bytes live in Java.
	 */
	private final int fPointer;

	public OpaqueStruct(int pointer) {
		fPointer = pointer;
	}

	public final int getPointer() {
		return fPointer;
	}

}
