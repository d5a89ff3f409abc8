package com.apple.mrj;

/**
 * Called when the application is asked to quit, by the quit Apple event or the Quit menu command.
 * Registered with MRJAppleMenuHandler.registerQuitHandler.
 */
public interface MRJQuitHandler {

	/**
	 * Throwing IllegalStateException from the Quit menu command consumes the command, so the
	 * application does not quit.
	 */
	public void handleQuit() throws IllegalStateException;
}
