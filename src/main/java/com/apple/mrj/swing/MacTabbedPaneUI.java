package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI, with the TabbedPane defaults of the look and feel.
 */
public class MacTabbedPaneUI extends BasicTabbedPaneUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// A UI per tabbed pane, since BasicTabbedPaneUI keeps the pane it is installed on.
		return new MacTabbedPaneUI();
	}
}
