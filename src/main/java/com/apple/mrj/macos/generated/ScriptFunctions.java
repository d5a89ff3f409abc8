package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon script manager calls. Selectors and script codes cross as
 * shorts; the variables come back as one int, often a pair of 16-bit values packed high and low.
 */
public class ScriptFunctions extends Linker implements Carbon {
	/**
	 * Creating this one Linker instance when the class initializes binds the native methods below
	 * to Carbon. The field keeps that instance reachable.
	 */
	private static Object linkage = new ScriptFunctions();

	/**
	 * This is private so that the linkage instance is the only instance.
	 */
	private ScriptFunctions() { }

	/**
	 * Example: a packed result r = 0x00020003 splits into r >>> 16 = 2 and r & 0xFFFF = 3.
	 */
	public static native int GetScriptManagerVariable(short selector);

	public static native int GetScriptVariable(short script, short selector);

	/**
	 * The result is a script code, the same short type as GetScriptVariable's script argument.
	 */
	public static native short FontToScript(short fontNumber);

}
