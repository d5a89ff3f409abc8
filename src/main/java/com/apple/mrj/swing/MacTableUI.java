package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Table UI, with the Table defaults of the look and feel.
 */
public class MacTableUI extends BasicTableUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// A UI per table, since BasicTableUI keeps the table it is installed on.
		return new MacTableUI();
	}
}
