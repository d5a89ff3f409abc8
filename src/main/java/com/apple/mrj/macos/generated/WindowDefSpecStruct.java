package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of a window definition spec, 8 bytes: the definition type at 0 and, for a
 * proc-pointer definition, the definition routine at 4. The toolbox reads it through getArray().
 */
public class WindowDefSpecStruct extends ByteArrayStruct {

	public WindowDefSpecStruct() {
		super(sizeOfWindowDefSpec);
	}

	/**
	 * 0x08 = 8: a 4-byte type, then a 4-byte routine.
	 */
	public final static int sizeOfWindowDefSpec = 0x08;

}
