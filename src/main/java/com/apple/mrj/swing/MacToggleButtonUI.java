package com.apple.mrj.swing;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * Toggle button UI: its theme border (ToggleButton.border, a bevel button) draws the button, around
 * the opaque background of the window.
 */
public class MacToggleButtonUI extends BasicToggleButtonUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacToggleButtonUI();
	}

	protected void installDefaults(AbstractButton b)
	{
		super.installDefaults(b);
		// Runs after super.installDefaults, which installs the prefix's colours and opacity, so
		// what it installs is not overwritten by them.
		MacButtonUI.installOpaqueBackground(b, getPropertyPrefix());
	}
}
