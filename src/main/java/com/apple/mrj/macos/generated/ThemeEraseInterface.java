package com.apple.mrj.macos.generated;

/**
 * Callback for erasing behind a theme element. bounds arrives as a raw pointer, not wrapped.
 */
public interface ThemeEraseInterface {
	/**
	 * @param bounds A pointer to the Rect to erase.
	 * @param eraseData Application-defined data.
	 * @param depth The pixel depth of the device drawn to.
	 * @param isColorDev If true, the device is a color device.
	 *
	 */
	void ThemeErase(int bounds, int eraseData, short depth, boolean isColorDev);

}
