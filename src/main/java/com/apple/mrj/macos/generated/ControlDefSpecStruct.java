package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of the record, 8 bytes: the definition type at 0 and, for a proc-pointer
 * definition, the definition routine at 4. The setters write into this copy, not into native
 * memory.
 */
public class ControlDefSpecStruct extends ByteArrayStruct {

	public ControlDefSpecStruct() {
		// The array is sized from sizeOfControlDefSpec, 8 bytes, so both int fields fit: bytes 0
		// to 3 and 4 to 7.
		super(sizeOfControlDefSpec);
	}

	public final void setDefType(int value) {
		setIntAt(0x00, value);
	}

	public final void setDefProc(int value) {
		setIntAt(0x04, value);
	}

	public final static int sizeOfControlDefSpec = 0x08;

}
