package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to the Carbon text editor calls. Text objects cross as raw int pointers.
 * The TXNObjectOpaque wrappers unwrap with getPointer() and the struct wrappers with getArray(), so
 * a null argument throws NullPointerException in Java. Results typed int are OSStatus codes, and
 * short results OSErr codes, where 0 means no error.
 */
public class MacTextEditorFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new MacTextEditorFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private MacTextEditorFunctions() { }

	/**
	 * iDefaultFonts holds the raw bytes of iCountDefaultFonts font descriptions.
	 */
	public static native int TXNInitTextension(byte[] iDefaultFonts, int iCountDefaultFonts, int iUsageFlags);

	/**
	 * Ends what TXNInitTextension began, so it belongs after the last use of any text object.
	 */
	public static native void TXNTerminateTextension();

	/**
	 * A null iFileSpec is sent as a null array, for an object with no file. oTXNObject and
	 * oTXNFrameID are checked by NonNullArray because they are the out-parameters that receive the
	 * new object and its frame.
	 */
	public static int TXNNewObject(FSSpecStruct iFileSpec, WindowPtrOpaque iWindow, RectStruct iFrame, int iFrameOptions, int iFrameType, int iFileType, int iPermanentEncoding, int[] oTXNObject, int[] oTXNFrameID, int iRefCon) {
		// Only iFileSpec may be null. A null iWindow or iFrame throws NullPointerException. Each
		// out-array needs at least one element, because element 0 receives the result.
		return TXNNewObject(null == iFileSpec ? null : iFileSpec.getArray(), iWindow.getPointer(), iFrame.getArray(), iFrameOptions, iFrameType, iFileType, iPermanentEncoding, NonNullArray.assert__4(oTXNObject), NonNullArray.assert__4(oTXNFrameID), iRefCon);
	}

	public static native int TXNNewObject(byte[] iFileSpec, int iWindow, byte[] iFrame, int iFrameOptions, int iFrameType, int iFileType, int iPermanentEncoding, int[] oTXNObject, int[] oTXNFrameID, int iRefCon);

	public static void TXNDeleteObject(TXNObjectOpaque iTXNObject) {
		// The wrapper is not cleared after deletion, so its pointer is stale and must not be
		// passed again.
		TXNDeleteObject(iTXNObject.getPointer());
	}

	public static native void TXNDeleteObject(int iTXNObject);

	/**
	 * iWindow is the port the object draws in.
	 */
	public static native int TXNAttachObjectToWindow(int iTXNObject, int iWindow, boolean iIsActualWindow);

	public static boolean TXNIsObjectAttachedToWindow(TXNObjectOpaque iTXNObject) {
		return TXNIsObjectAttachedToWindow(iTXNObject.getPointer());
	}

	public static native boolean TXNIsObjectAttachedToWindow(int iTXNObject);

	public static void TXNKeyDown(TXNObjectOpaque iTXNObject, EventRecordStruct iEvent) {
		// The editor reads what, message and modifiers from iEvent's bytes, so fill them in before
		// calling.
		TXNKeyDown(iTXNObject.getPointer(), iEvent.getArray());
	}

	public static native void TXNKeyDown(int iTXNObject, byte[] iEvent);

	public static void TXNClick(TXNObjectOpaque iTXNObject, EventRecordStruct iEvent) {
		// The click point is read from where in iEvent, so set it with setWhere first.
		TXNClick(iTXNObject.getPointer(), iEvent.getArray());
	}

	public static native void TXNClick(int iTXNObject, byte[] iEvent);

	public static void TXNSelectAll(TXNObjectOpaque iTXNObject) {
		TXNSelectAll(iTXNObject.getPointer());
	}

	public static native void TXNSelectAll(int iTXNObject);

	public static void TXNFocus(TXNObjectOpaque iTXNObject, boolean iBecomingFocused) {
		// Pass true when the object gains keyboard focus and false when it loses it.
		TXNFocus(iTXNObject.getPointer(), iBecomingFocused);
	}

	public static native void TXNFocus(int iTXNObject, boolean iBecomingFocused);

	/**
	 * iActiveState is the scroll bar state: 1 active, 0 inactive.
	 */
	public static int TXNActivate(TXNObjectOpaque iTXNObject, int iTXNFrameID, byte iActiveState) {
		// iActiveState is passed as given. Values other than 0 and 1 are not rejected here.
		return TXNActivate(iTXNObject.getPointer(), iTXNFrameID, iActiveState);
	}

	public static native int TXNActivate(int iTXNObject, int iTXNFrameID, byte iActiveState);

	/**
	 * iDrawPort 0 draws in the port the object is attached to.
	 */
	public static native void TXNDraw(int iTXNObject, int iDrawPort);

	/**
	 * oTXNActionKey may be null; otherwise its first element receives the kind of action.
	 */
	public static boolean TXNCanUndo(TXNObjectOpaque iTXNObject, int[] oTXNActionKey) {
		// Unlike the out-arrays checked by NonNullArray, a null oTXNActionKey is passed straight
		// through.
		return TXNCanUndo(iTXNObject.getPointer(), oTXNActionKey);
	}

	public static native boolean TXNCanUndo(int iTXNObject, int[] oTXNActionKey);

	public static void TXNUndo(TXNObjectOpaque iTXNObject) {
		TXNUndo(iTXNObject.getPointer());
	}

	public static native void TXNUndo(int iTXNObject);

	public static boolean TXNCanRedo(TXNObjectOpaque iTXNObject, int[] oTXNActionKey) {
		// Same rule as TXNCanUndo: oTXNActionKey may be null.
		return TXNCanRedo(iTXNObject.getPointer(), oTXNActionKey);
	}

	public static native boolean TXNCanRedo(int iTXNObject, int[] oTXNActionKey);

	public static void TXNRedo(TXNObjectOpaque iTXNObject) {
		TXNRedo(iTXNObject.getPointer());
	}

	public static native void TXNRedo(int iTXNObject);

	public static int TXNCut(TXNObjectOpaque iTXNObject) {
		// Cut and copy fill the editor's private scrap. TXNConvertToPublicScrap makes that data
		// visible to other applications.
		return TXNCut(iTXNObject.getPointer());
	}

	public static native int TXNCut(int iTXNObject);

	public static int TXNCopy(TXNObjectOpaque iTXNObject) {
		return TXNCopy(iTXNObject.getPointer());
	}

	public static native int TXNCopy(int iTXNObject);

	public static int TXNPaste(TXNObjectOpaque iTXNObject) {
		// Pastes from the private scrap, so call TXNConvertFromPublicScrap first to pick up data
		// copied elsewhere.
		return TXNPaste(iTXNObject.getPointer());
	}

	public static native int TXNPaste(int iTXNObject);

	/**
	 * The two scrap calls move the editor's private scrap to and from the public one.
	 */
	public static native int TXNConvertToPublicScrap();

	public static native int TXNConvertFromPublicScrap();

	/**
	 * oStartOffset and oEndOffset are checked by NonNullArray because they are the out-parameters.
	 */
	public static void TXNGetSelection(TXNObjectOpaque iTXNObject, int[] oStartOffset, int[] oEndOffset) {
		// Element 0 of each array receives an offset. Equal values mean an empty selection.
		TXNGetSelection(iTXNObject.getPointer(), NonNullArray.assert__4(oStartOffset), NonNullArray.assert__4(oEndOffset));
	}

	public static native void TXNGetSelection(int iTXNObject, int[] oStartOffset, int[] oEndOffset);

	public static void TXNShowSelection(TXNObjectOpaque iTXNObject, boolean iShowEnd) {
		// true scrolls the end of the selection into view, false the start.
		TXNShowSelection(iTXNObject.getPointer(), iShowEnd);
	}

	public static native void TXNShowSelection(int iTXNObject, boolean iShowEnd);

	public static boolean TXNIsSelectionEmpty(TXNObjectOpaque iTXNObject) {
		return TXNIsSelectionEmpty(iTXNObject.getPointer());
	}

	public static native boolean TXNIsSelectionEmpty(int iTXNObject);

	public static int TXNSetSelection(TXNObjectOpaque iTXNObject, int iStartOffset, int iEndOffset) {
		// The offsets are passed as given. A start equal to the end places the caret without
		// selecting anything.
		return TXNSetSelection(iTXNObject.getPointer(), iStartOffset, iEndOffset);
	}

	public static native int TXNSetSelection(int iTXNObject, int iStartOffset, int iEndOffset);

	/**
	 * iAttributes holds the raw bytes of iAttrCount type attribute records.
	 */
	public static int TXNSetTypeAttributes(TXNObjectOpaque iTXNObject, int iAttrCount, byte[] iAttributes, int iStartOffset, int iEndOffset) {
		// iAttrCount is not checked against iAttributes' length here, so the two must agree.
		return TXNSetTypeAttributes(iTXNObject.getPointer(), iAttrCount, iAttributes, iStartOffset, iEndOffset);
	}

	public static native int TXNSetTypeAttributes(int iTXNObject, int iAttrCount, byte[] iAttributes, int iStartOffset, int iEndOffset);

	/**
	 * iControlTags and iControlData hold iControlCount tags and values.
	 */
	public static int TXNSetTXNObjectControls(TXNObjectOpaque iTXNObject, boolean iClearAll, int iControlCount, int[] iControlTags, byte[] iControlData) {
		// The tag at index i pairs with the value at index i. iControlCount is not checked here
		// against either array's length.
		return TXNSetTXNObjectControls(iTXNObject.getPointer(), iClearAll, iControlCount, iControlTags, iControlData);
	}

	public static native int TXNSetTXNObjectControls(int iTXNObject, boolean iClearAll, int iControlCount, int[] iControlTags, byte[] iControlData);

	/**
	 * oControlData is checked by NonNullArray because it is the out-parameter that receives the
	 * values.
	 */
	public static int TXNGetTXNObjectControls(TXNObjectOpaque iTXNObject, int iControlCount, int[] iControlTags, byte[] oControlData) {
		// oControlData needs room for iControlCount values.
		return TXNGetTXNObjectControls(iTXNObject.getPointer(), iControlCount, iControlTags, NonNullArray.assert_(oControlData));
	}

	public static native int TXNGetTXNObjectControls(int iTXNObject, int iControlCount, int[] iControlTags, byte[] oControlData);

	/**
	 * The frame is given as top, left, bottom and right, in that order.
	 */
	public static void TXNSetFrameBounds(TXNObjectOpaque iTXNObject, int iTop, int iLeft, int iBottom, int iRight, int iTXNFrameID) {
		// A frame of 0, 0, 100, 200 is 200 wide and 100 tall.
		TXNSetFrameBounds(iTXNObject.getPointer(), iTop, iLeft, iBottom, iRight, iTXNFrameID);
	}

	public static native void TXNSetFrameBounds(int iTXNObject, int iTop, int iLeft, int iBottom, int iRight, int iTXNFrameID);

	/**
	 * iFontDefaults holds the raw bytes of iCount font descriptions.
	 */
	public static int TXNSetFontDefaults(TXNObjectOpaque iTXNObject, int iCount, byte[] iFontDefaults) {
		// iCount is not checked here, so iFontDefaults must hold that many descriptions.
		return TXNSetFontDefaults(iTXNObject.getPointer(), iCount, iFontDefaults);
	}

	public static native int TXNSetFontDefaults(int iTXNObject, int iCount, byte[] iFontDefaults);

	/**
	 * The view rect is written into oViewRect's backing bytes.
	 */
	public static void TXNGetViewRect(TXNObjectOpaque iTXNObject, RectStruct oViewRect) {
		// oViewRect must not be null, because getArray() is called on it.
		TXNGetViewRect(iTXNObject.getPointer(), oViewRect.getArray());
	}

	public static native void TXNGetViewRect(int iTXNObject, byte[] oViewRect);

	/**
	 * oDataHandle is checked by NonNullArray; its first element holds the handle the data is read
	 * into.
	 */
	public static int TXNGetDataEncoded(TXNObjectOpaque iTXNObject, int iStartOffset, int iEndOffset, int[] oDataHandle, int iEncoding) {
		// The handle left in oDataHandle[0] belongs to the caller and is freed with DisposeHandle.
		return TXNGetDataEncoded(iTXNObject.getPointer(), iStartOffset, iEndOffset, NonNullArray.assert__4(oDataHandle), iEncoding);
	}

	public static native int TXNGetDataEncoded(int iTXNObject, int iStartOffset, int iEndOffset, int[] oDataHandle, int iEncoding);

	/**
	 * iDataSize counts bytes, not chars: a char[] of n chars holds 2 * n bytes.
	 */
	public static int TXNSetData(TXNObjectOpaque iTXNObject, int iDataType, char[] iDataPtr, int iDataSize, int iStartOffset, int iEndOffset) {
		// For a 5-char array, pass 10, not 5.
		return TXNSetData(iTXNObject.getPointer(), iDataType, iDataPtr, iDataSize, iStartOffset, iEndOffset);
	}

	public static native int TXNSetData(int iTXNObject, int iDataType, char[] iDataPtr, int iDataSize, int iStartOffset, int iEndOffset);

	/**
	 * The count goes up by one for each change to the text.
	 */
	public static int TXNGetChangeCount(TXNObjectOpaque iTXNObject) {
		// Compare two readings to learn whether the text changed between them.
		return TXNGetChangeCount(iTXNObject.getPointer());
	}

	public static native int TXNGetChangeCount(int iTXNObject);

	/**
	 * iBackgroundInfo is passed as its raw bytes.
	 */
	public static int TXNSetBackground(TXNObjectOpaque iTXNObject, TXNBackgroundStruct iBackgroundInfo) {
		return TXNSetBackground(iTXNObject.getPointer(), iBackgroundInfo.getArray());
	}

	public static native int TXNSetBackground(int iTXNObject, byte[] iBackgroundInfo);

	public static int TXNEchoMode(TXNObjectOpaque iTXNObject, char iEchoCharacter, int iEncoding, boolean iOn) {
		// While iOn is true, iEchoCharacter is shown in place of each typed character, as in a
		// password field.
		return TXNEchoMode(iTXNObject.getPointer(), iEchoCharacter, iEncoding, iOn);
	}

	public static native int TXNEchoMode(int iTXNObject, char iEchoCharacter, int iEncoding, boolean iOn);

	/**
	 * iMessage is the drag tracking message; iDifferentObjectSameWindow tells the editor that the
	 * drag came from another object in the same window.
	 */
	public static native short TXNDragTracker(int iTXNObject, int iTXNFrameID, short iMessage, int iWindow, int iDragReference, boolean iDifferentObjectSameWindow);

	public static native short TXNDragReceiver(int iTXNObject, int iTXNFrameID, int iWindow, int iDragReference, boolean iDifferentObjectSameWindow);

}
