package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;

/**
 * Check box UI; its theme check box is its icon (CheckBox.icon).
 */
public class MacCheckBoxUI extends BasicCheckBoxUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// A new UI is made per component, so nothing is shared between check boxes.
		return new MacCheckBoxUI();
	}
}
