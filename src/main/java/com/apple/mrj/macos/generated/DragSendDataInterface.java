package com.apple.mrj.macos.generated;

/**
 * Callback that supplies the data of a drag item flavor when a receiver asks for it. All four
 * arguments are raw ints.
 */
public interface DragSendDataInterface {
	/**
	 * @param theType The flavor type asked for.
	 * @param dragSendRefCon The reference constant given with the send routine.
	 * @param theItemRef The item whose data is asked for.
	 * @param theDrag The drag that holds the item.
	 * @return A result code, 0 when the data was set.
	 */
	short DragSendData(int theType, int dragSendRefCon, int theItemRef, int theDrag);

}
