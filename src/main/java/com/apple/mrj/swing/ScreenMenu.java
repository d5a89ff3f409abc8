package com.apple.mrj.swing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.security.AccessController;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.Popup;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ButtonUI;

import sun.security.action.GetPropertyAction;

/**
 * The AWT menu in the screen menu bar that stands for a JMenu of a screen menu bar. It holds one
 * item for each of the JMenu's components, so the Menu Manager numbers the items as Swing does;
 * its menu definition draws the JMenu's popup in the menu and is the popup that the popup factory
 * gives for the JMenu.
 */
class ScreenMenu extends Menu
{
	/**
	 * The menu definition is installed unless com.apple.macos.useMDEF is "false".
	 */
	static boolean USEMDEF = !"false".equals(AccessController.doPrivileged(new GetPropertyAction("com.apple.macos.useMDEF")));

	/**
	 * The menu definition of a screen menu.
	 */
	interface ScreenMDEF
	{
		/**
		 * Takes the owner's JMenu and popup; may be called again when the popup is asked for.
		 */
		public void initialize(ScreenMenu owner);

		public Popup getPopup();
	}

	/**
	 * The lightweight component that stands for the screen menu on the Swing side.
	 */
	class ScreenMenuComponent extends Component
	{
	}

	/**
	 * The JMenu and its popup menu.
	 */
	Component fInvoker;
	Component fChild;

	ScreenMDEF fMDEF;

	ScreenMenu(JMenu invoker)
	{
		super(invoker.getText());
		fInvoker = invoker;
		fChild = invoker.getPopupMenu();
		// Needs fInvoker set first, since it reads the JMenu's components.
		updateItems();
		ButtonUI ui = invoker.getUI();
		// Under any other UI the JMenu keeps no link to its screen menu.
		if (ui instanceof MacMenuUI)
			((MacMenuUI) ui).fScreenMenu = this;
	}

	/**
	 * Makes the screen menu of a JMenu of a screen menu bar, adds it to the menu bar of the JMenu's
	 * frame, and returns its popup.
	 */
	static Popup createPopup(Component invoker)
	{
		// invoker must be a JMenu inside a Frame, or the casts fail. Each call builds and adds a
		// new screen menu.
		JMenu menu = (JMenu) invoker;
		ScreenMenu screenMenu = new ScreenMenu(menu);
		Frame frame = (Frame) SwingUtilities.getWindowAncestor(menu);
		MenuBar menuBar = frame.getMenuBar();
		if (menuBar == null)
		{
			menuBar = new MenuBar();
			frame.setMenuBar(menuBar);
		}
		menuBar.add(screenMenu);
		return screenMenu.getPopup();
	}

	/**
	 * The menu definition's popup; the menu definition is made on the first call.
	 */
	Popup getPopup()
	{
		if (fMDEF == null)
			fMDEF = new CarbonMDEF();
		// Called on every request, not just the first, so the menu definition takes the current
		// JMenu and popup.
		fMDEF.initialize(this);
		return fMDEF.getPopup();
	}

	ScreenMenuComponent makeScreenMenuComponent()
	{
		return new ScreenMenuComponent();
	}

	/**
	 * Makes the items match the JMenu's components: a separator for a separator, an item with the
	 * same label for anything else.
	 */
	void updateItems()
	{
		// Cleared first so a repeated call rebuilds rather than appends. Item i then stands for
		// menu component i.
		removeAll();
		JMenu menu = (JMenu) fInvoker;
		int count = menu.getMenuComponentCount();
		for (int i = 0; i < count; i++)
		{
			Component c = menu.getMenuComponent(i);
			// A submenu is a JMenuItem too, so it becomes a plain item with its text. Any other
			// component becomes a separator.
			if (c instanceof JMenuItem)
				add(new MenuItem(((JMenuItem) c).getText()));
			else
				addSeparator();
		}
	}
}
