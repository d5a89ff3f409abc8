package com.apple.mrj.swing;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Menu item UI for plain, check box and radio button menu items, each with the defaults of its own
 * kind.
 */
public class MacMenuItemUI extends BasicMenuItemUI
{
	boolean fIsScreenMenu = false;

	public static ComponentUI createUI(JComponent c)
	{
		return new MacMenuItemUI();
	}

	/**
	 * Set when the item's popup belongs to a screen menu.
	 */
	void setIsScreenMenu(boolean isScreenMenu)
	{
		fIsScreenMenu = isScreenMenu;
	}

	protected String getPropertyPrefix()
	{
		// The prefix chooses the UIDefaults keys, so check box and radio items must be tested
		// before falling back to MenuItem.
		if (menuItem instanceof JCheckBoxMenuItem)
			return "CheckBoxMenuItem";
		if (menuItem instanceof JRadioButtonMenuItem)
			return "RadioButtonMenuItem";
		return "MenuItem";
	}

	/**
	 * In a screen menu the menu definition draws the theme's menu background under the items, so
	 * an item paints its background only while it is armed.
	 */
	protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor)
	{
		// fIsScreenMenu starts false, so outside screen menus super always paints the background.
		if (fIsScreenMenu && !menuItem.getModel().isArmed())
			return;
		super.paintBackground(g, menuItem, bgColor);
	}
}
