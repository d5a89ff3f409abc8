package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon sound calls.
 */
public class SoundFunctions extends Linker implements Carbon {
	/**
	 * Creating this one Linker instance when the class initializes binds the native methods below
	 * to Carbon. The field keeps that instance reachable.
	 */
	private static Object linkage = new SoundFunctions();

	/**
	 * This is private so that the linkage instance is the only instance.
	 */
	private SoundFunctions() { }

	/**
	 * Plays the system alert sound; duration is in ticks and is ignored by most sounds.
	 */
	public static native void SysBeep(short duration);

}
