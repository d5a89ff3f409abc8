package com.apple.mrj.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * Border of the menu parts: around a popup menu it draws the theme's menu background; around a
 * menu item or list item it only gives the theme's extra item space.
 */
public class ThemeMenu extends AbstractTheme implements Border, UIResource
{
	static final int kPopupMenu = 0;
	static final int kMenuItem = 1;
	static final int kListItem = 2;

	// ThemeMenu singletons
	static ThemeMenu sPopupMenu;
	static ThemeMenu sMenuItem;
	static ThemeMenu sListItem;

	public static ThemeMenu popupMenu()
	{
		if (sPopupMenu == null)
			sPopupMenu = new ThemeMenu(kPopupMenu);
		return sPopupMenu;
	}

	public static ThemeMenu menuItemBorder()
	{
		if (sMenuItem == null)
			sMenuItem = new ThemeMenu(kMenuItem);
		return sMenuItem;
	}

	public static ThemeMenu listItemBorder()
	{
		if (sListItem == null)
			sListItem = new ThemeMenu(kListItem);
		return sListItem;
	}

	/**
	 * A popup menu keeps 4 pixels above and below its items. An item's extra height from the theme
	 * is split between its top and bottom.
	 */
	ThemeMenu(int kind)
	{
		fKind = kind;
		// The popup insets are fixed; the item ones are read from the theme once, here.
		if (kind == kPopupMenu)
		{
			fInsets = new Insets(4, 0, 4, 0);
		}
		else
		{
			short[] width = { 0 };
			short[] height = { 0 };
			// kThemeMenuItemPlain
			sAppearanceGraphics.getMenuItemExtra((short) 0, height, width);
			// An odd extra gives its spare pixel to the bottom: an extra of 5 gives top 2 and
			// bottom 3.
			fInsets = new Insets(height[0] / 2, 0, height[0] - height[0] / 2, 0);
		}
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// kThemeMenuTypePopUp
		if (fKind == kPopupMenu)
			sAppearanceGraphics.drawMenuBackground(g, x, y, width, height, (short) 1);
	}

	public Insets getBorderInsets(Component c)
	{
		// A copy, since the insets are shared by every component using this singleton border.
		return (Insets) fInsets.clone();
	}

	public boolean isBorderOpaque()
	{
		// Only the popup kind paints its whole area; the item kinds paint nothing.
		return fKind == kPopupMenu;
	}

	short themeTextConstant(JComponent c)
	{
		return -1;
	}

	final int fKind;
	final Insets fInsets;
}
