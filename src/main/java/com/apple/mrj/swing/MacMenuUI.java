package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * Menu UI; a JMenu of a screen menu bar keeps its screen menu here.
 */
public class MacMenuUI extends BasicMenuUI
{
	/**
	 * Set by the screen menu when it is made for the JMenu.
	 */
	ScreenMenu fScreenMenu;

	public static ComponentUI createUI(JComponent c)
	{
		return new MacMenuUI();
	}

	ScreenMenu getScreenMenu()
	{
		// Null until a ScreenMenu is built for this JMenu.
		return fScreenMenu;
	}
}
