package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * File chooser UI, with the FileChooser and FileView icons of the look and feel.
 */
public class MacFileChooserUI extends BasicFileChooserUI
{
	/**
	 * c must be a JFileChooser; BasicFileChooserUI takes its chooser in the constructor, so
	 * createUI casts.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new MacFileChooserUI((JFileChooser) c);
	}

	public MacFileChooserUI(JFileChooser chooser)
	{
		super(chooser);
	}
}
