package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.text.Caret;
import javax.swing.text.Keymap;

/**
 * Password field UI, with the text defaults and key bindings of the look and feel. Its caret never
 * drags its hidden text out.
 */
public class MacPasswordFieldUI extends BasicPasswordFieldUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacPasswordFieldUI();
	}

	/**
	 * As for an AWT text field with an echo character: no text drag and drop.
	 */
	protected Caret createCaret()
	{
		return new MacCaret();
	}

	/**
	 * The keymap's typed keys go to the look and feel's key-typed action, which types no Command
	 * keys.
	 */
	protected Keymap createKeymap()
	{
		Keymap map = super.createKeymap();
		// Works by keymap name, so it must follow super.createKeymap, which adds the keymap of
		// that name; map is that keymap.
		MacLookAndFeel.setDefaultAction(getKeymapName());
		return map;
	}
}
