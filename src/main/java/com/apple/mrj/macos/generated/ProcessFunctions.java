package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.Carbon;

/**
 * Static JDirect bindings to Carbon Process Manager calls. short results are OSErr codes where 0
 * means no error.
 */
public class ProcessFunctions extends Linker implements Carbon {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new ProcessFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private ProcessFunctions() { }

	/**
	 * The serial number is written into PSN's backing bytes.
	 */
	public static short GetCurrentProcess(ProcessSerialNumberStruct PSN) {
		// PSN's 8 bytes are overwritten, so what they held before the call does not matter.
		return GetCurrentProcess(PSN.getArray());
	}

	public static native short GetCurrentProcess(byte[] PSN);

	/**
	 * SetFrontProcess reads PSN, so fill it first, for example from GetCurrentProcess.
	 */
	public static short SetFrontProcess(ProcessSerialNumberStruct PSN) {
		return SetFrontProcess(PSN.getArray());
	}

	public static native short SetFrontProcess(byte[] PSN);

}
