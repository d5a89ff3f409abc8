package com.apple.mrj.macos.generated;

/**
 * Callback for drawing one menu title. menu arrives as a raw pointer, not wrapped.
 */
public interface MenuTitleDrawingInterface {
	/**
	 * @param menu An opaque reference to the menu that contains the title
	 * to be drawn.
	 * @param title The menuID of the title to be drawn.
	 * @param selected If true, the title is highlighted (selected); otherwise,
	 * the title is not highlighted.
	 * @param userData Application-defined data.
	 *
	 */
	void MenuTitleDrawing(int menu, short title, boolean selected, int userData);

}
