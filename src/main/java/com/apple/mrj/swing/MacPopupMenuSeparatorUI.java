package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Popup menu separator UI; like any separator, the theme separator (ThemeBorder.separator) draws
 * it.
 */
public class MacPopupMenuSeparatorUI extends MacSeparatorUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// All painting is inherited from MacSeparatorUI.
		return new MacPopupMenuSeparatorUI();
	}
}
