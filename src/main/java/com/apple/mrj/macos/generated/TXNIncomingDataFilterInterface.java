package com.apple.mrj.macos.generated;

/**
 * Callback that sees data before it is inserted into a text object. All arguments arrive as raw
 * ints, not wrapped.
 */
public interface TXNIncomingDataFilterInterface {
	/**
	 * @param type The data type, such as 'utxt'.
	 * @param dataPtr A pointer to the data about to be inserted.
	 * @param insertionOffset The offset at which it is to be inserted.
	 * @param refCon Application-defined data.
	 * @param dataRef A handle to the data.
	 * @param dataLength The length of the data in bytes.
	 * @param eventRef The event that brought the data, or 0.
	 * @param rgnRef A region, or 0.
	 * @return true to keep the data out of the text object; false to let it be inserted.
	 */
	boolean TXNIncomingDataFilter(int type, int dataPtr, int insertionOffset, int refCon, int dataRef, int dataLength, int eventRef, int rgnRef);

}
