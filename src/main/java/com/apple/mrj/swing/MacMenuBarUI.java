package com.apple.mrj.swing;

import java.awt.Frame;
import java.security.AccessController;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

import sun.security.action.GetPropertyAction;

/**
 * Menu bar UI; it tells whether a menu bar's menus go to the screen menu bar.
 */
public class MacMenuBarUI extends BasicMenuBarUI
{
	/**
	 * Screen menu bars are on when com.apple.macos.useScreenMenuBar is "true".
	 */
	static boolean sUseScreenMenuBar = "true".equals(AccessController.doPrivileged(new GetPropertyAction(MacLookAndFeel.sPropertyPrefix + "useScreenMenuBar")));

	public static ComponentUI createUI(JComponent c)
	{
		return new MacMenuBarUI();
	}

	/**
	 * True, when screen menu bars are on, for the menu bar of a frame's root pane.
	 */
	static boolean isScreenMenuBar(JMenuBar bar)
	{
		// The property is read once, when the class loads; changing it later does not change this.
		if (!sUseScreenMenuBar)
			return false;
		JRootPane root = SwingUtilities.getRootPane(bar);
		// A menu bar of a dialog, internal frame or applet root pane, or one not set as its root's
		// menu bar, stays a Swing menu bar.
		return root != null && root.getJMenuBar() == bar && root.getParent() instanceof Frame;
	}
}
