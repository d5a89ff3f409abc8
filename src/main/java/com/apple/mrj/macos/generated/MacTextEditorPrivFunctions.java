package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to private Carbon text editor calls. The TXNObjectOpaque wrappers unwrap
 * with getPointer(), so a null object throws NullPointerException in Java. Results typed int are
 * OSStatus codes where 0 means no error.
 */
public class MacTextEditorPrivFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new MacTextEditorPrivFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private MacTextEditorPrivFunctions() { }

	/**
	 * Each UPP from NewTXNIncomingDataFilterUPP must be freed with
	 * DisposeTXNIncomingDataFilterUPP.
	 */
	public static native int NewTXNIncomingDataFilterUPP(int userRoutine);

	/**
	 * Free each UPP once, and only after no text object still uses it as a filter.
	 */
	public static native void DisposeTXNIncomingDataFilterUPP(int userUPP);

	/**
	 * The closure is passed as its native proc pointer. iMask selects the kinds of incoming data
	 * that go through the filter.
	 */
	public static int TXNSetDataFilter(TXNObjectOpaque iTXNObject, TXNIncomingDataFilterClosureUPP iFilter, int iMask) {
		// iFilter must not be null, because getProc() is called on it. The closure has to stay
		// undisposed while the object filters through it.
		return TXNSetDataFilter(iTXNObject.getPointer(), iFilter.getProc(), iMask);
	}

	public static native int TXNSetDataFilter(int iTXNObject, int iFilter, int iMask);

	public static void TXNEmptyUndoStack(TXNObjectOpaque iTXNObject) {
		// Clears the undo history, so edits made before this call cannot be undone.
		TXNEmptyUndoStack(iTXNObject.getPointer());
	}

	public static native void TXNEmptyUndoStack(int iTXNObject);

	/**
	 * iEvent is passed as its raw bytes. iUnicodes holds the typed text and iByteCount counts its
	 * bytes, two per char.
	 */
	public static int TXNPsuedoUnicodeKeyDown(TXNObjectOpaque iTXNObject, EventRecordStruct iEvent, char[] iUnicodes, int iByteCount) {
		// For 3 chars in iUnicodes, pass iByteCount 6.
		return TXNPsuedoUnicodeKeyDown(iTXNObject.getPointer(), iEvent.getArray(), iUnicodes, iByteCount);
	}

	public static native int TXNPsuedoUnicodeKeyDown(int iTXNObject, byte[] iEvent, char[] iUnicodes, int iByteCount);

	/**
	 * oDataHandle is checked by NonNullArray; its first element receives a handle to the data that
	 * iDataRef and iDataLength refer to.
	 */
	public static int TXNGetReferencedData(TXNObjectOpaque iTXNObject, int iDataRef, int iDataLength, int[] oDataHandle) {
		// Only oDataHandle is checked. iDataRef and iDataLength are passed as given.
		return TXNGetReferencedData(iTXNObject.getPointer(), iDataRef, iDataLength, NonNullArray.assert__4(oDataHandle));
	}

	public static native int TXNGetReferencedData(int iTXNObject, int iDataRef, int iDataLength, int[] oDataHandle);

}
