package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;

/**
 * Static JDirect bindings to Font Manager calls. Font names cross as Pascal strings in byte
 * arrays (a length byte, then the text); results come back in the first element of the array
 * passed for them. The int result is an OSStatus code, where 0 means no error.
 */
public class FontFunctions extends Linker implements ApplicationServices {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new FontFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private FontFunctions() { }

	/**
	 * familyID receives the number of the family named by name, or 0 when none has that name.
	 */
	public static native void GetFNum(byte[] name, short[] familyID);

	/**
	 * name receives the family's name; its length byte is 0 when there is no such family.
	 */
	public static native void GetFontName(short familyID, byte[] name);

	/**
	 * oFont and oIntrinsicStyle each need at least one element, since element 0 receives the
	 * result. iStyle is a QuickDraw style bit set, where 0 means plain.
	 */
	public static native int FMGetFontFromFontFamilyInstance(short iFontFamily, short iStyle, int[] oFont, short[] oIntrinsicStyle);

}
