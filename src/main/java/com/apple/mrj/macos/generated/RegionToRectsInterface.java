package com.apple.mrj.macos.generated;

/**
 * Callback that QDRegionToRects calls for each rectangle of a region. rgn and rect arrive as raw
 * pointers, not wrapped.
 */
public interface RegionToRectsInterface {
	/**
	 * @param message Whether this call begins the walk, brings a rectangle, or ends it.
	 * @param rgn The region being walked.
	 * @param rect A pointer to the current Rect.
	 * @param refCon The value given to QDRegionToRects.
	 * @return An OSStatus code; anything but 0 stops the walk.
	 */
	int RegionToRects(short message, int rgn, int rect, int refCon);

}
