package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon Control Manager calls. Controls and windows cross as raw int
 * pointers, records as their raw bytes. The wrappers that take struct or opaque objects unwrap
 * them first, so a null argument throws NullPointerException before any native call. short
 * results are OSErr codes and int results OSStatus codes, where 0 means no error.
 */
public class ControlFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new ControlFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private ControlFunctions() { }

	/**
	 * Each UPP from NewControlDefUPP must be freed with DisposeControlDefUPP.
	 */
	public static native int NewControlDefUPP(int userRoutine);

	/**
	 * Frees a UPP made by NewControlDefUPP. ControlDefClosureUPP.dispose calls this at most once
	 * for each UPP.
	 */
	public static native void DisposeControlDefUPP(int userUPP);

	/**
	 * controlTitle is a Pascal string: a length byte, then the characters. The result is the new
	 * control, or 0 when none could be made.
	 */
	public static int NewControl(WindowPtrOpaque owningWindow, RectStruct boundsRect, byte[] controlTitle, boolean initiallyVisible, short initialValue, short minimumValue, short maximumValue, short procID, int controlReference) {
		// The window and the rect are unwrapped first. controlTitle goes through as given, with no
		// NonNullArray check.
		return NewControl(owningWindow.getPointer(), boundsRect.getArray(), controlTitle, initiallyVisible, initialValue, minimumValue, maximumValue, procID, controlReference);
	}

	public static native int NewControl(int owningWindow, byte[] boundsRect, byte[] controlTitle, boolean initiallyVisible, short initialValue, short minimumValue, short maximumValue, short procID, int controlReference);

	/**
	 * The def spec and bounds are passed as their raw bytes. outControl is checked by NonNullArray
	 * because it receives the new control.
	 */
	public static int CreateCustomControl(WindowPtrOpaque owningWindow, RectStruct contBounds, ControlDefSpecStruct def, CollectionOpaque initData, int[] outControl) {
		// initData is unwrapped as well, so it may not be null here, even when no init data is
		// needed.
		return CreateCustomControl(owningWindow.getPointer(), contBounds.getArray(), def.getArray(), initData.getPointer(), NonNullArray.assert__4(outControl));
	}

	public static native int CreateCustomControl(int owningWindow, byte[] contBounds, byte[] def, int initData, int[] outControl);

	public static void DisposeControl(ControlHandleOpaque theControl) {
		// After this the control pointer no longer names a control, so a ControlHandleOpaque that
		// holds it must not be passed again.
		DisposeControl(theControl.getPointer());
	}

	public static native void DisposeControl(int theControl);

	public static void HiliteControl(ControlHandleOpaque theControl, short hiliteState) {
		HiliteControl(theControl.getPointer(), hiliteState);
	}

	public static native void HiliteControl(int theControl, short hiliteState);

	public static void Draw1Control(ControlHandleOpaque theControl) {
		Draw1Control(theControl.getPointer());
	}

	public static native void Draw1Control(int theControl);

	/**
	 * outRect receives the preferred bounds. outBaseLineOffset is checked by NonNullArray because
	 * it receives the text baseline offset.
	 */
	public static short GetBestControlRect(ControlHandleOpaque inControl, RectStruct outRect, short[] outBaseLineOffset) {
		// outRect is unwrapped but not checked by NonNullArray. Only outBaseLineOffset is checked.
		return GetBestControlRect(inControl.getPointer(), outRect.getArray(), NonNullArray.assert__2(outBaseLineOffset));
	}

	public static native short GetBestControlRect(int inControl, byte[] outRect, short[] outBaseLineOffset);

	public static short SetControlVisibility(ControlHandleOpaque inControl, boolean inIsVisible, boolean inDoDraw) {
		return SetControlVisibility(inControl.getPointer(), inIsVisible, inDoDraw);
	}

	public static native short SetControlVisibility(int inControl, boolean inIsVisible, boolean inDoDraw);

	public static boolean IsControlActive(ControlHandleOpaque inControl) {
		return IsControlActive(inControl.getPointer());
	}

	public static native boolean IsControlActive(int inControl);

	public static short ActivateControl(ControlHandleOpaque inControl) {
		// ActivateControl and DeactivateControl return OSErr codes. IsControlActive returns the
		// state itself.
		return ActivateControl(inControl.getPointer());
	}

	public static native short ActivateControl(int inControl);

	public static short DeactivateControl(ControlHandleOpaque inControl) {
		return DeactivateControl(inControl.getPointer());
	}

	public static native short DeactivateControl(int inControl);

	public static short EnableControl(ControlHandleOpaque inControl) {
		return EnableControl(inControl.getPointer());
	}

	public static native short EnableControl(int inControl);

	public static short DisableControl(ControlHandleOpaque inControl) {
		return DisableControl(inControl.getPointer());
	}

	public static native short DisableControl(int inControl);

	/**
	 * The point is passed by value, packed into one int by PointStruct.getValue(). inAction is a
	 * routine pointer, or 0 for the control's default tracking. The result is the part the mouse
	 * was released in, 0 when none.
	 */
	public static short HandleControlClick(ControlHandleOpaque inControl, PointStruct inWhere, short inModifiers, int inAction) {
		// getValue() packs the point into one int. GetMouse instead passes a PointStruct as its
		// byte array.
		return HandleControlClick(inControl.getPointer(), inWhere.getValue(), inModifiers, inAction);
	}

	public static native short HandleControlClick(int inControl, int inWhere, short inModifiers, int inAction);

	public static short HandleControlKey(ControlHandleOpaque inControl, short inKeyCode, short inCharCode, short inModifiers) {
		return HandleControlKey(inControl.getPointer(), inKeyCode, inCharCode, inModifiers);
	}

	public static native short HandleControlKey(int inControl, short inKeyCode, short inCharCode, short inModifiers);

	public static void MoveControl(ControlHandleOpaque theControl, short h, short v) {
		// The order is h then v here. SizeControl takes w then h, so swapped arguments still
		// compile.
		MoveControl(theControl.getPointer(), h, v);
	}

	public static native void MoveControl(int theControl, short h, short v);

	public static void SizeControl(ControlHandleOpaque theControl, short w, short h) {
		SizeControl(theControl.getPointer(), w, h);
	}

	public static native void SizeControl(int theControl, short w, short h);

	/**
	 * outRect receives the control's bounds in its window's local coordinates.
	 */
	public static void GetControlBounds(ControlHandleOpaque inControl, RectStruct outRect) {
		GetControlBounds(inControl.getPointer(), outRect.getArray());
	}

	public static native void GetControlBounds(int inControl, byte[] outRect);

	/**
	 * The control keeps its own reference to inString, so the caller may release it afterwards.
	 */
	public static int SetControlTitleWithCFString(ControlHandleOpaque inControl, int inString) {
		// inString is a raw int reference, not a wrapper, so it is passed on without any null
		// check.
		return SetControlTitleWithCFString(inControl.getPointer(), inString);
	}

	public static native int SetControlTitleWithCFString(int inControl, int inString);

	public static void SetControlValue(ControlHandleOpaque theControl, short newValue) {
		// This sets the 16-bit value. The 32-bit calls below take the full int range.
		SetControlValue(theControl.getPointer(), newValue);
	}

	public static native void SetControlValue(int theControl, short newValue);

	public static int GetControl32BitValue(ControlHandleOpaque theControl) {
		return GetControl32BitValue(theControl.getPointer());
	}

	public static native int GetControl32BitValue(int theControl);

	public static void SetControl32BitValue(ControlHandleOpaque theControl, int newValue) {
		SetControl32BitValue(theControl.getPointer(), newValue);
	}

	public static native void SetControl32BitValue(int theControl, int newValue);

	public static void SetControl32BitMinimum(ControlHandleOpaque theControl, int newMinimum) {
		// The 32-bit minimum and maximum each have their own call, and nothing here checks one
		// against the other.
		SetControl32BitMinimum(theControl.getPointer(), newMinimum);
	}

	public static native void SetControl32BitMinimum(int theControl, int newMinimum);

	public static int GetControl32BitMaximum(ControlHandleOpaque theControl) {
		return GetControl32BitMaximum(theControl.getPointer());
	}

	public static native int GetControl32BitMaximum(int theControl);

	public static void SetControl32BitMaximum(ControlHandleOpaque theControl, int newMaximum) {
		SetControl32BitMaximum(theControl.getPointer(), newMaximum);
	}

	public static native void SetControl32BitMaximum(int theControl, int newMaximum);

	public static void SetControlViewSize(ControlHandleOpaque theControl, int newViewSize) {
		SetControlViewSize(theControl.getPointer(), newViewSize);
	}

	public static native void SetControlViewSize(int theControl, int newViewSize);

	/**
	 * The point is passed by value, packed into one int. The result is the part at the point, 0
	 * when none.
	 */
	public static short TestControl(ControlHandleOpaque theControl, PointStruct testPoint) {
		return TestControl(theControl.getPointer(), testPoint.getValue());
	}

	public static native short TestControl(int theControl, int testPoint);

	/**
	 * These forms differ only in how inParam crosses: as the bytes of a parameter block, or as a
	 * plain value. The result depends on the message.
	 */
	public static int SendControlMessage(ControlHandleOpaque inControl, short inMessage, byte[] inParam) {
		// Java picks the overload by the type of inParam: byte[] for a parameter block, int for a
		// plain value. A null byte[] passes no NonNullArray check.
		return SendControlMessage(inControl.getPointer(), inMessage, inParam);
	}

	public static native int SendControlMessage(int inControl, short inMessage, byte[] inParam);

	public static int SendControlMessage(ControlHandleOpaque inControl, short inMessage, int inParam) {
		return SendControlMessage(inControl.getPointer(), inMessage, inParam);
	}

	public static native int SendControlMessage(int inControl, short inMessage, int inParam);

	/**
	 * outFeatures is checked by NonNullArray because it receives the feature bits.
	 */
	public static short GetControlFeatures(ControlHandleOpaque inControl, int[] outFeatures) {
		return GetControlFeatures(inControl.getPointer(), NonNullArray.assert__4(outFeatures));
	}

	public static native short GetControlFeatures(int inControl, int[] outFeatures);

	/**
	 * inStyle is passed as its raw bytes; its flags say which of its fields apply.
	 */
	public static short SetControlFontStyle(ControlHandleOpaque inControl, ControlFontStyleRecStruct inStyle) {
		return SetControlFontStyle(inControl.getPointer(), inStyle.getArray());
	}

	public static native short SetControlFontStyle(int inControl, byte[] inStyle);

	/**
	 * Here the native form is declared before its wrapper. Declaration order does not affect which
	 * overload Java picks.
	 */
	public static native short SetKeyboardFocus(int inWindow, int inControl, short inPart);

	public static short SetKeyboardFocus(WindowPtrOpaque inWindow, ControlHandleOpaque inControl, short inPart) {
		// Both the window and the control are unwrapped, so neither may be null here.
		return SetKeyboardFocus(inWindow.getPointer(), inControl.getPointer(), inPart);
	}

	/**
	 * outControl is checked by NonNullArray because it receives the focused control.
	 */
	public static short GetKeyboardFocus(WindowPtrOpaque inWindow, int[] outControl) {
		return GetKeyboardFocus(inWindow.getPointer(), NonNullArray.assert__4(outControl));
	}

	public static native short GetKeyboardFocus(int inWindow, int[] outControl);

	public static short ClearKeyboardFocus(WindowPtrOpaque inWindow) {
		return ClearKeyboardFocus(inWindow.getPointer());
	}

	public static native short ClearKeyboardFocus(int inWindow);

	/**
	 * outControl is checked by NonNullArray because it receives the window's root control; the
	 * result is errNoRootControl (-30599) when the window has none.
	 */
	public static short GetRootControl(WindowPtrOpaque inWindow, int[] outControl) {
		return GetRootControl(inWindow.getPointer(), NonNullArray.assert__4(outControl));
	}

	public static native short GetRootControl(int inWindow, int[] outControl);

	/**
	 * outControl is checked by NonNullArray because it receives the new root control.
	 */
	public static short CreateRootControl(WindowPtrOpaque inWindow, int[] outControl) {
		return CreateRootControl(inWindow.getPointer(), NonNullArray.assert__4(outControl));
	}

	public static native short CreateRootControl(int inWindow, int[] outControl);

}
