package com.apple.mrj.swing;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Push button UI: its theme border (Button.border) draws the button, around the opaque background
 * of the window.
 */
public class MacButtonUI extends BasicButtonUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacButtonUI();
	}

	protected void installDefaults(AbstractButton b)
	{
		super.installDefaults(b);
		// This runs after super.installDefaults, so the background it just installed is a
		// UIResource and gets replaced.
		installOpaqueBackground(b, getPropertyPrefix());
	}

	/**
	 * Like MacProgressBarUI: a missing or default background is replaced by the prefix's
	 * backgroundOpaque colour.
	 */
	static void installOpaqueBackground(AbstractButton b, String prefix)
	{
		Color background = b.getBackground();
		// A colour the application set, which is not a UIResource, is kept.
		if ((background == null) || (background instanceof UIResource))
		{
			background = UIManager.getColor(prefix + "backgroundOpaque");
			// With no backgroundOpaque default, the installed background stays.
			if (background != null)
				b.setBackground(background);
		}
	}
}
