package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;

/**
 * Static JDirect bindings to Launch Services calls. Results typed int are OSStatus codes where 0
 * means no error.
 */
public class LaunchServiceFunctions extends Linker implements ApplicationServices {
	/**
	 * Creating this instance when the class initializes links the native methods. The field keeps
	 * it reachable.
	 */
	private static Object linkage = new LaunchServiceFunctions();

	/**
	 * Private, so the linkage instance is the only one.
	 */
	private LaunchServiceFunctions() { }

	/**
	 * outLaunchedURL may be null; otherwise its first element receives the URL that was opened.
	 */
	public static native int LSOpenCFURLRef(int inURL, int[] outLaunchedURL);

}
