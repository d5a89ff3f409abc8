package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * Tree UI; its expand and collapse icons are the theme's disclosure triangles (Tree.expandedIcon,
 * Tree.collapsedIcon).
 */
public class MacTreeUI extends BasicTreeUI
{
	public static ComponentUI createUI(JComponent c)
	{
		// A UI per tree, since BasicTreeUI keeps the tree it is installed on.
		return new MacTreeUI();
	}
}
