package com.apple.mrj.macos.generated;

/**
 * Callback for an Apple event coercion handler that receives the data to coerce as a pointer.
 * dataPtr and result are addresses; the return is an OSErr, 0 when the coercion was made.
 */
public interface AECoercePtrInterface {

	/**
	 * The toolbox calls this with the six ints in this order.
	 */
	short AECoercePtr(int typeCode, int dataPtr, int dataSize, int toType, int handlerRefcon, int result);

}
