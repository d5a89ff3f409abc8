package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.ByteArrayStruct;

/**
 * Java-side byte copy of one text run attribute, 0x0C (12) bytes: the tag at 0, the size of the
 * data at 4 and the data itself at 8. The setters write into this copy, not into native memory.
 */
public class TXNTypeAttributesStruct extends ByteArrayStruct {

	public TXNTypeAttributesStruct() {
		super(sizeOfTXNTypeAttributes);
	}

	public final void setTag(int value) {
		setIntAt(0x00, value);
	}

	/**
	 * Sets the record's size field; named so as not to hide getSize(), the size of the record.
	 */
	public final void setSizeField(int value) {
		// Nothing keeps this field in step with setData, so callers set both.
		setIntAt(0x04, value);
	}

	/**
	 * Copies the 4 bytes of value into the data field.
	 */
	public final void setData(TXNAttributeDataStruct value) {
		// Copies sizeOfTXNAttributeData bytes into bytes 8 to 11. Since 8 + 4 = 12, they end the
		// record.
		setBytesAt(0x08, value.getBytesAt(0, TXNAttributeDataStruct.sizeOfTXNAttributeData));
	}

	/**
	 * 0x0C = 12: the tag is 4 bytes, the size 4 and the data 4.
	 */
	public final static int sizeOfTXNTypeAttributes = 0x0C;

}
