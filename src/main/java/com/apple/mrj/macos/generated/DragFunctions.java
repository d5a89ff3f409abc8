package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon Drag Manager calls. Drags, items, windows, regions and routines
 * cross as raw ints, flavor types as four-character codes in an int, and data as Java arrays. The
 * results are OSErr codes, where 0 means no error.
 */
public class DragFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new DragFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private DragFunctions() { }

	/**
	 * Each UPP made here must be freed with the matching Dispose call.
	 */
	public static native int NewDragTrackingHandlerUPP(int userRoutine);

	public static native int NewDragReceiveHandlerUPP(int userRoutine);

	public static native int NewDragSendDataUPP(int userRoutine);

	/**
	 * Each Dispose call frees a UPP from the matching New call. The closure classes call each one
	 * at most once.
	 */
	public static native void DisposeDragTrackingHandlerUPP(int userUPP);

	public static native void DisposeDragReceiveHandlerUPP(int userUPP);

	public static native void DisposeDragSendDataUPP(int userUPP);

	/**
	 * A theWindow of 0 installs the handler for every window of the application.
	 */
	public static native short InstallTrackingHandler(int trackingHandler, int theWindow, int handlerRefCon);

	/**
	 * As with the tracking handler, a theWindow of 0 applies to every window of the application.
	 */
	public static native short InstallReceiveHandler(int receiveHandler, int theWindow, int handlerRefCon);

	/**
	 * theDrag receives the new drag, which the caller frees with DisposeDrag.
	 */
	public static native short NewDrag(int[] theDrag);

	/**
	 * Pass the int that NewDrag wrote to theDrag[0].
	 */
	public static native short DisposeDrag(int theDrag);

	/**
	 * dataSize counts the bytes of dataPtr to add; a null dataPtr with size 0 promises the data,
	 * which the send routine supplies later.
	 */
	public static native short AddDragItemFlavor(int theDrag, int theItemRef, int theType, byte[] dataPtr, int dataSize, int theFlags);

	/**
	 * dataOffset says where in the flavor's data the dataSize bytes of dataPtr are placed.
	 */
	public static native short SetDragItemFlavorData(int theDrag, int theItemRef, int theType, byte[] dataPtr, int dataSize, int dataOffset);

	public static native short SetDragSendProc(int theDrag, int sendProc, int dragSendRefCon);

	/**
	 * imageOffsetPt is a Point passed by value, packed into one int.
	 */
	public static native short SetDragImage(int theDrag, int imagePixMap, int imageRgn, int imageOffsetPt, int theImageFlags);

	/**
	 * theEvent holds the 16 bytes of the mouse-down EventRecord that starts the drag.
	 */
	public static native short TrackDrag(int theDrag, byte[] theEvent, int theRegion);

	/**
	 * numItems[0] receives the count. The indexes for GetDragItemReferenceNumber run from 1 to
	 * that count.
	 */
	public static native short CountDragItems(int theDrag, short[] numItems);

	/**
	 * index counts from 1.
	 */
	public static native short GetDragItemReferenceNumber(int theDrag, short index, int[] theItemRef);

	/**
	 * numFlavors[0] receives the count. The indexes for GetFlavorType run from 1 to that count.
	 */
	public static native short CountDragItemFlavors(int theDrag, int theItemRef, short[] numFlavors);

	/**
	 * index counts from 1.
	 */
	public static native short GetFlavorType(int theDrag, int theItemRef, short index, int[] theType);

	public static native short GetFlavorFlags(int theDrag, int theItemRef, int theType, int[] theFlags);

	public static native short GetFlavorDataSize(int theDrag, int theItemRef, int theType, int[] dataSize);

	/**
	 * dataSize[0] gives the room in dataPtr on entry and the bytes copied on return, starting at
	 * dataOffset in the flavor's data.
	 */
	public static native short GetFlavorData(int theDrag, int theItemRef, int theType, byte[] dataPtr, int[] dataSize, int dataOffset);

	public static native short GetDragAttributes(int theDrag, int[] flags);

	/**
	 * Either point may be null when the caller does not need it; each receives the raw bytes of a
	 * Point in global coordinates.
	 */
	public static native short GetDragMouse(int theDrag, byte[] mouse, byte[] globalPinnedMouse);

	/**
	 * Each array receives its modifier bits in element 0.
	 */
	public static native short GetDragModifiers(int theDrag, short[] modifiers, short[] mouseDownModifiers, short[] mouseUpModifiers);

	/**
	 * dropLocation receives the 8 bytes of an AEDesc, which the caller disposes.
	 */
	public static native short GetDropLocation(int theDrag, byte[] dropLocation);

}
