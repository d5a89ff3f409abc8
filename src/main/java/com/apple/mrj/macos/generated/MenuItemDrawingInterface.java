package com.apple.mrj.macos.generated;

/**
 * Callback for drawing one menu item. menu arrives as a raw pointer, not wrapped.
 */
public interface MenuItemDrawingInterface {
	/**
	 * @param menu An opaque reference to the menu that contains the item
	 * to be drawn.
	 * @param item The location of the item in the menu.
	 * @param selected If true, the item is highlighted (selected); otherwise,
	 * the item is not highlighted.
	 * @param userData Application-defined data.
	 *
	 */
	void MenuItemDrawing(int menu, short item, boolean selected, int userData);

}
