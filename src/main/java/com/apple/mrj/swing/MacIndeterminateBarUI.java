package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * UI of a progress bar of unknown length (UI class ID IndeterminateBarUI): a MacProgressBarUI
 * whose track is the theme's indeterminate bar, moved along by the progress bar timer.
 */
public class MacIndeterminateBarUI extends MacProgressBarUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new MacIndeterminateBarUI();
	}

	/**
	 * The only change from MacProgressBarUI. ThemeTrack.draw picks the indeterminate drawing from
	 * this track's kind.
	 */
	ThemeTrack getTheme()
	{
		return ThemeTrack.indeterminateBar();
	}
}
