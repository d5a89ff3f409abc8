package com.apple.mrj.swing;

/**
 * Constants shared by the theme classes.
 */
public interface ThemeConstants
{
	/**
	 * The last character of a widget's theme sound, added to the widget's three-character code
	 * (for example 'wcl' for the close box): 'p' press, 'e' enter, 'x' exit, 'r' release.
	 */
	public static final int[] kThemeSoundWidgetActions = { 112, 101, 120, 114 };

	/**
	 * The scroll bar arrows' three-character sound code, 'sba'.
	 */
	public static final int kThemeSoundScrollArrow = 1935827200;
}
