package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicDesktopIconUI;

/**
 * UI of the icon of an iconified internal frame.
 */
public class MacDockIconUI extends BasicDesktopIconUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacDockIconUI();
	}
}
