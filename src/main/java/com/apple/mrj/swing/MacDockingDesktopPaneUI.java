package com.apple.mrj.swing;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicDesktopPaneUI;

/**
 * Desktop pane UI; the theme draws the desktop, and the Desktop.background fills it where the
 * theme does not.
 */
public class MacDockingDesktopPaneUI extends BasicDesktopPaneUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacDockingDesktopPaneUI();
	}

	public void update(Graphics g, JComponent c)
	{
		// super.update fills the opaque background and then paints. Both are skipped when the
		// theme drew the desktop.
		if (!ThemeWindow.window().drawDesktop(c, g, 0, 0, c.getWidth(), c.getHeight()))
			super.update(g, c);
	}
}
