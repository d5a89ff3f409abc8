/*
 * Paints each separator as the theme separator, enabled or disabled, spanning the component's full
 * bounds.
 */
package com.apple.mrj.swing;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

/**
 * Separator UI; the theme separator (ThemeBorder.separator) draws it.
 */
public class MacSeparatorUI extends BasicSeparatorUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacSeparatorUI();
	}

	public void paint(Graphics g, JComponent c)
	{
		// super.paint is not called, so the basic lines are never drawn.
		ThemeBorder.separator().draw(g, c.isEnabled(), false, 0, 0, c.getWidth(), c.getHeight());
	}
}
