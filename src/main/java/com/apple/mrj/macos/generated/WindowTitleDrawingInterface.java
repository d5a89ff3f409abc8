package com.apple.mrj.macos.generated;

/**
 * Callback for drawing a window's title. bounds arrives as a raw pointer, not wrapped.
 */
public interface WindowTitleDrawingInterface {
	/**
	 * @param bounds A pointer to the Rect the title is to be drawn in.
	 * @param depth The pixel depth of the device drawn to.
	 * @param colorDevice If true, the device is a color device.
	 * @param userData Application-defined data.
	 *
	 */
	void WindowTitleDrawing(int bounds, short depth, boolean colorDevice, int userData);

}
