/*
 * Exposes Carbon window-manager calls to Java as static native methods on one Linker subclass that
 * also implements Carbon. Most natives take windows, groups, regions and ports as int handles and
 * take rectangles as byte arrays. A set of same-named overloads accepts wrapper objects instead.
 * They unwrap them with getPointer, getArray, getProc or getValue, then delegate to the native
 * without changing the result. Output parameters such as outWindow, outAttributes and outString
 * are arrays the native writes into. The class keeps no state besides the linkage object.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.jdirect.NonNullArray;
import com.apple.mrj.macos.frameworks.Carbon;

public class MacWindowFunctions extends Linker implements Carbon {
	/**
	 * Created during class initialization, so the Linker constructor runs before any static method
	 * of this class executes. The private constructor makes this the only instance.
	 */
	private static Object linkage = new MacWindowFunctions();

	private MacWindowFunctions() { }

	public static native int NewWindowDefUPP(int userProc);

	public static native int NewWindowPaintUPP(int userProc);

	public static native void DisposeWindowDefUPP(int userProc);

	public static native void DisposeWindowPaintUPP(int userProc);

	public static native void DisposeWindow(int theWindow);

	/**
	 * Flattens the rectangle wrapper to its backing bytes and passes outWindow through
	 * NonNullArray.assert__4 before the native call. A null bounds throws NullPointerException in
	 * Java before any native code runs.
	 */
	public static int CreateNewWindow(int windowClass, int attributes, RectStruct bounds, int[] outWindow) {
		return CreateNewWindow(windowClass, attributes, bounds.getArray(), NonNullArray.assert__4(outWindow));
	}

	public static native int CreateNewWindow(int windowClass, int attributes, byte[] bounds, int[] outWindow);

	public static native int GetWindowRetainCount(int inWindow);

	public static native int RetainWindow(int inWindow);

	public static native int ReleaseWindow(int inWindow);

	/**
	 * Flattens both defSpec and bounds to byte arrays and keeps the argument order unchanged for
	 * the native overload.
	 */
	public static int CreateCustomWindow(WindowDefSpecStruct defSpec, int windowClass, int attributes, RectStruct bounds, int[] outWindow) {
		return CreateCustomWindow(defSpec.getArray(), windowClass, attributes, bounds.getArray(), NonNullArray.assert__4(outWindow));
	}

	public static native int CreateCustomWindow(byte[] defSpec, int windowClass, int attributes, byte[] bounds, int[] outWindow);

	public static native int GetWindowAttributes(int theWindow, int[] outAttributes);

	public static native int ChangeWindowAttributes(int theWindow, int attributesToSet, int attributesToClear);

	public static native int SetWindowModality(int theWindow, int modalKind, int unavailableWindow);

	public static native int CreateWindowGroup(int inWindowClass, int[] outWindowGroup);

	/**
	 * Like the other Opaque-taking overloads here, this only unwraps the handle with getPointer.
	 * The int result is the native's return value, passed back unchanged.
	 */
	public static int RetainWindowGroup(WindowGroupRefOpaque inGroup) {
		return RetainWindowGroup(inGroup.getPointer());
	}

	public static native int RetainWindowGroup(int inGroup);

	public static int ReleaseWindowGroup(WindowGroupRefOpaque inGroup) {
		return ReleaseWindowGroup(inGroup.getPointer());
	}

	public static native int ReleaseWindowGroup(int inGroup);

	public static native int GetWindowGroupOfClass(int inWindowClass);

	public static int GetWindowGroup(WindowPtrOpaque inWindow) {
		return GetWindowGroup(inWindow.getPointer());
	}

	public static native int GetWindowGroup(int inWindow);

	public static int SetWindowGroup(WindowPtrOpaque inWindow, WindowGroupRefOpaque inGroup) {
		return SetWindowGroup(inWindow.getPointer(), inGroup.getPointer());
	}

	public static native int SetWindowGroup(int inWindow, int inGroup);

	public static int SetWindowGroupParent(WindowGroupRefOpaque inGroup, WindowGroupRefOpaque inNewParent) {
		return SetWindowGroupParent(inGroup.getPointer(), inNewParent.getPointer());
	}

	public static native int SetWindowGroupParent(int inGroup, int inNewParent);

	public static int SetWindowGroupOwner(WindowGroupRefOpaque inGroup, WindowPtrOpaque inNewOwner) {
		return SetWindowGroupOwner(inGroup.getPointer(), inNewOwner.getPointer());
	}

	public static native int SetWindowGroupOwner(int inGroup, int inNewOwner);

	public static native int SetWindowActivationScope(int inWindow, int inScope);

	/**
	 * Takes the callback as a WindowPaintClosureUPP and passes its getProc value as the int
	 * procedure argument. This wrapper always forwards to the int userData variant.
	 */
	public static int InstallWindowContentPaintProc(WindowPtrOpaque window, WindowPaintClosureUPP paintProc, int flags, int userData) {
		return InstallWindowContentPaintProc(window.getPointer(), paintProc.getProc(), flags, userData);
	}

	public static native int InstallWindowContentPaintProc(int window, int windowPaintProc, int flags, int userData);

	/**
	 * These array-typed userData overloads have no wrapper form, so callers holding a
	 * WindowPaintClosureUPP must call getProc themselves to use them.
	 */
	public static native int InstallWindowContentPaintProc(int window, int windowPaintProc, int flags, byte[] userData);

	public static native int InstallWindowContentPaintProc(int window, int windowPaintProc, int flags, short[] userData);

	public static native int InstallWindowContentPaintProc(int window, int windowPaintProc, int flags, char[] userData);

	public static native int InstallWindowContentPaintProc(int window, int windowPaintProc, int flags, int[] userData);

	public static native int InstallWindowContentPaintProc(int window, int windowPaintProc, int flags, long[] userData);

	public static native int InstallWindowContentPaintProc(int window, int windowPaintProc, int flags, float[] userData);

	public static native int InstallWindowContentPaintProc(int window, int windowPaintProc, int flags, double[] userData);

	public static native void SendBehind(int window, int behindWindow);

	public static native void SelectWindow(int window);

	public static native int FrontNonFloatingWindow();

	public static native boolean IsValidWindowPtr(int window);

	/**
	 * Both the window and the region handle are unwrapped to ints. regionCode is forwarded as a
	 * short, unchanged.
	 */
	public static int GetWindowRegion(WindowPtrOpaque window, short regionCode, RgnHandleOpaque region) {
		return GetWindowRegion(window.getPointer(), regionCode, region.getPointer());
	}

	public static native int GetWindowRegion(int window, short regionCode, int region);

	public static int InvalWindowRect(WindowPtrOpaque window, RectStruct bounds) {
		return InvalWindowRect(window.getPointer(), bounds.getArray());
	}

	public static native int InvalWindowRect(int window, byte[] bounds);

	public static native int SetWindowTitleWithCFString(int window, int inString);

	public static native int CopyWindowTitleAsCFString(int window, int[] outString);

	public static native int SetWindowModified(int window, boolean modified);

	public static native void SizeWindow(int theWindow, short w, short h, boolean fUpdate);

	public static native boolean IsWindowCollapsed(int theWindow);

	public static native int CollapseWindow(int window, boolean collapse);

	/**
	 * globalBounds is a raw byte buffer supplied by the caller. Neither GetWindowBounds nor
	 * SetWindowBounds has a RectStruct overload, so callers pass RectStruct.getArray themselves.
	 */
	public static native int GetWindowBounds(int window, short regionCode, byte[] globalBounds);

	public static native int SetWindowBounds(int window, short regionCode, byte[] globalBounds);

	public static native void HideWindow(int window);

	public static native void ShowWindow(int window);

	public static native int ShowSheetWindow(int windowToShow, int parentWindow);

	public static native int HideSheetWindow(int windowToHide);

	/**
	 * The point goes by value as the int from getValue, while the rectangle goes as its byte
	 * array.
	 */
	public static int PinRect(RectStruct theRect, PointStruct thePt) {
		return PinRect(theRect.getArray(), thePt.getValue());
	}

	public static native int PinRect(byte[] theRect, int thePt);

	public static int GetWindowPort(WindowPtrOpaque window) {
		return GetWindowPort(window.getPointer());
	}

	public static native int GetWindowPort(int window);

	public static native boolean IsWindowHilited(int window);

	public static native void SetPortWindowPort(int window);

	public static int GetWindowPortBounds(WindowPtrOpaque window, RectStruct bounds) {
		return GetWindowPortBounds(window.getPointer(), bounds.getArray());
	}

	public static native int GetWindowPortBounds(int window, byte[] bounds);

	/**
	 * Takes a port handle and returns a window handle, the opposite direction of GetWindowPort.
	 */
	public static native int GetWindowFromPort(int port);

}
