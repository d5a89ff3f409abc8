package com.apple.mrj.swing;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuSeparatorUI;

/**
 * Popup menu separator UI; the theme separator (ThemeBorder.separator) draws it.
 */
public class MacPopupMenuSeparatorUI extends BasicPopupMenuSeparatorUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacPopupMenuSeparatorUI();
	}

	public void paint(Graphics g, JComponent c)
	{
		ThemeBorder.separator().draw(g, c.isEnabled(), false, 0, 0, c.getWidth(), c.getHeight());
	}
}
