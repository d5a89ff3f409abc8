package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Combo box UI, with the ComboBox defaults of the look and feel; its popup comes from the popup
 * factory of the look and feel.
 */
public class MacComboBoxUI extends BasicComboBoxUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// Each combo box gets its own UI, because BasicComboBoxUI keeps state for the component it
		// is installed on.
		return new MacComboBoxUI();
	}
}
