package com.apple.mrj.swing;

import com.apple.mrj.internal.awt.graphics.AppearanceCarbon;
import com.apple.mrj.internal.awt.graphics.GUIRendererAppearance;
import com.apple.mrj.internal.awt.graphics.ThemeTextColor;
import com.apple.mrj.macos.generated.RectStruct;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Base of the theme-drawn borders, windows, buttons, menus and tracks. It holds the one
 * AppearanceGraphics that they all draw through, and the bounds rect of the current drawing call.
 */
public abstract class AbstractTheme
{
	/**
	 * Set by the AppearanceGraphics itself when it is created; see loadAppearance.
	 */
	protected static AppearanceGraphics sAppearanceGraphics;

	/**
	 * The bounds of the current drawing call, set by setInBounds.
	 */
	protected RectStruct fInBounds = new RectStruct();

	public static void setAppearanceGraphics(AppearanceGraphics appearance)
	{
		// This replaces whatever was set before; all theme classes then draw through the last one
		// given.
		sAppearanceGraphics = appearance;
	}

	/**
	 * Creates the AppearanceGraphics unless one exists: the GUIRenderer one when useGUIRenderer is
	 * true, the Appearance Manager one otherwise. Only one can ever be created.
	 */
	public static synchronized void loadAppearance(boolean useGUIRenderer)
	{
		// The object created is not stored here. Only its own call to setAppearanceGraphics makes
		// this check fail the next time.
		if (sAppearanceGraphics == null)
		{
			if (useGUIRenderer)
				new GUIRendererAppearance();
			else
				new AppearanceCarbon();
		}
	}

	/**
	 * Makes sure the appearance is loaded before the theme classes are used.
	 */
	public static void initialize()
	{
		// This always asks for the Appearance Manager one; a GUIRenderer one that was loaded first
		// stays.
		loadAppearance(false);
	}

	/**
	 * The theme text color constant for the component in its current state, or -1 for none.
	 */
	abstract short themeTextConstant(JComponent c);

	Color getThemeTextColor(JComponent c)
	{
		return ThemeTextColor.GetThemeTextColor(themeTextConstant(c));
	}

	protected void setInBounds(int x, int y, int width, int height)
	{
		// Values are narrowed to short, and right and bottom lie one past the last pixel: x 10
		// with width 20 gives left 10 and right 30.
		fInBounds.setLeft((short) x);
		fInBounds.setTop((short) y);
		fInBounds.setRight((short) (x + width));
		fInBounds.setBottom((short) (y + height));
	}

	static Rectangle getRectangleFromRectStruct(RectStruct r)
	{
		// This is the inverse of setInBounds: left 10 and right 30 give width 20.
		return new Rectangle(r.getLeft(), r.getTop(), r.getRight() - r.getLeft(), r.getBottom() - r.getTop());
	}
}
