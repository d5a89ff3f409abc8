package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Text Encoding Conversion calls. Script, language and region codes
 * cross as shorts, and a font name as a Pascal string in a byte array, which may be null. The
 * int result is an OSStatus code, where 0 means no error.
 */
public class TextCommonFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new TextCommonFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private TextCommonFunctions() { }

	/**
	 * oEncoding receives the text encoding in its first element. -128 for the language or region
	 * means "don't care".
	 */
	public static native int UpgradeScriptInfoToTextEncoding(short iTextScriptID, short iTextLanguageID, short iRegionID, byte[] iTextFontname, int[] oEncoding);

}
