package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * Radio button UI; its theme radio button is its icon (RadioButton.icon).
 */
public class MacRadioButtonUI extends BasicRadioButtonUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// A new UI per button; the theme drawing comes from the RadioButton.icon default.
		return new MacRadioButtonUI();
	}
}
