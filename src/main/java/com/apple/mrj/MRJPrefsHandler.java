package com.apple.mrj;

/**
 * Called on the AWT event thread when the user chooses the Preferences item of the application
 * menu. Registered with MRJAppleMenuHandler.registerPrefsHandler, which also enables that item.
 */
public interface MRJPrefsHandler {

	/**
	 * Runs on the event thread, so the interface waits until it returns.
	 */
	public void handlePrefs();
}
