package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to the Carbon Event Manager's mouse tracking region calls. Windows,
 * regions and tracking regions cross as raw int pointers. int results are OSStatus codes, where 0
 * means no error.
 */
public class CarbonEventsPrivFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new CarbonEventsPrivFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private CarbonEventsPrivFunctions() { }

	/**
	 * inID is the 8-byte MouseTrackingRegionID (signature, then id) passed by value in one long.
	 * outTrackingRef receives the new tracking region.
	 */
	public static native int CreateMouseTrackingRegion(int inWindow, int inRegion, int inClip, int inOptions, long inID, int inRefCon, int inTargetToNotify, int[] outTrackingRef);

	/**
	 * Gives an existing tracking region, the one CreateMouseTrackingRegion wrote to
	 * outTrackingRef, a new region and clip. Both cross as raw region pointers.
	 */
	public static native int ChangeMouseTrackingRegion(int inTrackingRef, int inRegion, int inClip);

	/**
	 * Enables or disables every tracking region of the window whose ID carries inSignature.
	 */
	public static int SetWindowMouseTrackingRegionsEnabled(WindowPtrOpaque inWindow, int inSignature, boolean inEnabled) {
		// getPointer() unwraps the window, so a null inWindow throws NullPointerException before
		// any native call.
		return SetWindowMouseTrackingRegionsEnabled(inWindow.getPointer(), inSignature, inEnabled);
	}

	public static native int SetWindowMouseTrackingRegionsEnabled(int inWindow, int inSignature, boolean inEnabled);

}
