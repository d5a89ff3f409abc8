package com.apple.mrj.macos.generated;

/**
 * Callback for drawing a theme button's label. bounds and info arrive as raw pointers, not
 * wrapped.
 */
public interface ThemeButtonDrawInterface {
	/**
	 * @param bounds A pointer to the Rect the label is to be drawn in.
	 * @param kind The kind of button.
	 * @param info A pointer to the button's draw info record.
	 * @param userData Application-defined data.
	 * @param depth The pixel depth of the device drawn to.
	 * @param isColorDev If true, the device is a color device.
	 *
	 */
	void ThemeButtonDraw(int bounds, short kind, int info, int userData, short depth, boolean isColorDev);

}
