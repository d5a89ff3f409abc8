package com.apple.mrj.macos.generated;

public interface NavPreviewInterface {
	/**
	 * Draws a preview for Navigation Services; true means it was drawn. Both arguments are raw
	 * ints.
	 */
	boolean NavPreview(int callBackParms, int callBackUD);

}
