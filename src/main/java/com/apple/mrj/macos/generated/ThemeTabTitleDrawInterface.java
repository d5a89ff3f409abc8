package com.apple.mrj.macos.generated;

/**
 * Callback for drawing the title of a tab. bounds arrives as a raw pointer, not wrapped.
 */
public interface ThemeTabTitleDrawInterface {
	/**
	 * @param bounds A pointer to the Rect the title is to be drawn in.
	 * @param style The style of the tab (front, unselected, pressed and so on).
	 * @param direction The direction the tab faces.
	 * @param depth The pixel depth of the device drawn to.
	 * @param isColorDev If true, the device is a color device.
	 * @param userData Application-defined data.
	 *
	 */
	void ThemeTabTitleDraw(int bounds, short style, short direction, short depth, boolean isColorDev, int userData);

}
