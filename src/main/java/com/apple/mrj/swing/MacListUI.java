package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

/**
 * List UI, with the List defaults of the look and feel.
 */
public class MacListUI extends BasicListUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// A UI per list, since BasicListUI keeps the list it is installed on.
		return new MacListUI();
	}
}
