package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Caret;
import javax.swing.text.Keymap;

/**
 * Text field UI, with the text defaults and key bindings of the look and feel. Its caret drags and
 * drops text while it is editable.
 */
public class MacTextFieldUI extends BasicTextFieldUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacTextFieldUI();
	}

	protected Caret createCaret()
	{
		// BasicTextUI has already set the component when it asks for the caret during
		// installation.
		return MacDnDCaret.createCaret(getComponent());
	}

	/**
	 * The keymap's typed keys go to the look and feel's key-typed action, which types no Command
	 * keys.
	 */
	protected Keymap createKeymap()
	{
		Keymap map = super.createKeymap();
		// Works by keymap name, so it must follow super.createKeymap, which adds the keymap of
		// that name.
		MacLookAndFeel.setDefaultAction(getKeymapName());
		return map;
	}
}
