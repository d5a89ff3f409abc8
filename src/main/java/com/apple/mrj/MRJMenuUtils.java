package com.apple.mrj;

import java.awt.Menu;
import java.awt.MenuItem;

/**
 * Command keys for AWT menu items, and whether this runtime's toolkit is available. The work is
 * done in MRJPriv.
 */
public class MRJMenuUtils {

	/**
	 * Only static methods, so the class is never instantiated.
	 */
	private MRJMenuUtils() {}

	/**
	 * Two forms: an item given by its menu and index, or the item itself.
	 */
	public static final void setMenuItemCmdKey(Menu aTarget, int aIndex, char aCommandKey) {
		MRJPriv.setMenuItemCmdKey(aTarget, aIndex, aCommandKey);
	}

	public static final void setMenuItemCmdKey(MenuItem aTarget, char aCommandKey) {
		MRJPriv.setMenuItemCmdKey(aTarget, aCommandKey);
	}

	public static final boolean isMRJToolkitAvailable() {
		return MRJPriv.isMRJToolkitAvailable();
	}
}
