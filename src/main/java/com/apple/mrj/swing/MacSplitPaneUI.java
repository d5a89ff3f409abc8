/*
 * Gives split panes a divider that draws the theme's pane splitter across its whole bounds before
 * the basic divider's own painting.
 */
package com.apple.mrj.swing;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane UI whose divider is the theme's pane splitter (ThemeBorder.paneSplitter).
 */
public class MacSplitPaneUI extends BasicSplitPaneUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacSplitPaneUI();
	}

	public BasicSplitPaneDivider createDefaultDivider()
	{
		return new BasicSplitPaneDivider(this)
		{
			public void paint(Graphics g)
			{
				ThemeBorder.paneSplitter().draw(g, isEnabled(), false, 0, 0, getWidth(), getHeight());
				// Called second, so the basic divider's painting lands over the splitter rather
				// than under it.
				super.paint(g);
			}
		};
	}
}
