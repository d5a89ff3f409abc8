package com.apple.mrj;

/**
 * Called on the AWT event thread when the application receives the open-application Apple event.
 * Registered with MRJAppleMenuHandler.registerOpenApplicationHandler.
 */
public interface MRJOpenApplicationHandler {

	/**
	 * Runs on the event thread, so the interface waits until it returns.
	 */
	public void handleOpenApplication();
}
