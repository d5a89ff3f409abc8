package com.apple.mrj.macos.generated;

/**
 * Callback for the end of a print sheet. printSession and documentWindow arrive as raw pointers,
 * not wrapped.
 */
public interface PMSheetDoneInterface {

	/**
	 * Wrap printSession in PMPrintSessionOpaque to pass it back to the bindings.
	 */
	void PMSheetDone(int printSession, int documentWindow, boolean accepted);

}
