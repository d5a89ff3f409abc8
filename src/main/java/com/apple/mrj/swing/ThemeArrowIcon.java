package com.apple.mrj.swing;

import com.apple.mrj.macos.generated.RectStruct;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;

/**
 * The theme's popup arrow pointing in a SwingConstants direction (NORTH, SOUTH, EAST or WEST),
 * drawn active or inactive and centred in an icon of the given size.
 */
public class ThemeArrowIcon implements Icon, UIResource
{
	// Theme arrow orientations and sizes
	static final short kThemeArrowLeft = 0;
	static final short kThemeArrowDown = 1;
	static final short kThemeArrowRight = 2;
	static final short kThemeArrowUp = 3;
	static final short kThemeArrow9pt = 1;

	int fWidth;
	int fHeight;
	short fOrientation;
	boolean fActive;
	RectStruct fRect = new RectStruct();

	public ThemeArrowIcon(int width, int height, int direction, boolean active)
	{
		fWidth = width;
		fHeight = height;
		// Any direction but NORTH, EAST or WEST, SOUTH included, gives the down arrow.
		switch (direction)
		{
		case SwingConstants.NORTH:
			fOrientation = kThemeArrowUp;
			break;
		case SwingConstants.EAST:
			fOrientation = kThemeArrowRight;
			break;
		case SwingConstants.WEST:
			fOrientation = kThemeArrowLeft;
			break;
		default:
			fOrientation = kThemeArrowDown;
			break;
		}
		fActive = active;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// The arrow is 9 points across, centred in the icon.
		int left = x + (fWidth - 9) / 2;
		// Example: a 15 by 16 icon at 0,0 gives left 3 and top 3. An odd spare pixel falls right
		// or below, and an icon under 9 lets the arrow overhang.
		int top = y + (fHeight - 9) / 2;
		fRect.setLeft((short) left);
		fRect.setTop((short) top);
		fRect.setRight((short) (left + 9));
		fRect.setBottom((short) (top + 9));
		// theme state: 1 active, 0 inactive
		AbstractTheme.sAppearanceGraphics.drawPopupArrow(g, fRect, fOrientation, kThemeArrow9pt, fActive ? 1 : 0, null, 0);
	}

	public int getIconWidth() { return fWidth; }
	public int getIconHeight() { return fHeight; }
}
