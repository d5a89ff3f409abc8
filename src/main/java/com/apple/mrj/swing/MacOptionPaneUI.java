package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 * Option pane UI; its message icons are the theme's alert icons (OptionPane.errorIcon and the
 * others).
 */
public class MacOptionPaneUI extends BasicOptionPaneUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// A UI per option pane, since BasicOptionPaneUI keeps the pane it is installed on.
		return new MacOptionPaneUI();
	}
}
