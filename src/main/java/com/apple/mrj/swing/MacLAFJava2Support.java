package com.apple.mrj.swing;

import javax.swing.UIDefaults;

/**
 * The defaults that the later platform's Swing needs besides those of MacLookAndFeel, loaded by
 * name at the end of its initComponentDefaults.
 */
public class MacLAFJava2Support implements MacLookAndFeel.LAFVersionSupport
{
	/**
	 * Runs with the table already filled by MacLookAndFeel. Both font entries copy TextField.font,
	 * so it must be in the table by then.
	 */
	public void initComponentDefaults(UIDefaults table)
	{
		// A popup menu's UI makes the input map of its window from these bindings when the popup
		// is shown, and cannot show it without them; the look and feel binds no keys there.
		table.put("PopupMenu.selectedWindowInputMapBindings", new Object[0]);
		// A formatted text field cannot measure its text without a font, and a spinner's UI gives
		// its editor's field the spinner's font (a colour chooser holds spinners): both take the
		// text field's.
		table.put("FormattedTextField.font", table.get("TextField.font"));
		table.put("Spinner.font", table.get("TextField.font"));
	}
}
