package com.apple.mrj;

/**
 * Called on the AWT event thread when the user chooses the About item of the application menu.
 * Registered with MRJAppleMenuHandler.registerAboutHandler.
 */
public interface MRJAboutHandler {

	/**
	 * Runs on the event thread, so the interface waits until it returns.
	 */
	public void handleAbout();
}
