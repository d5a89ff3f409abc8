package com.apple.mrj.swing;

/**
 * Listener for an Apple event that the appearance sends, registered by event ID with
 * AppearanceEventHandlers.
 */
public interface AEListener
{
	/**
	 * Called with the event's class and ID, the Apple event itself and the handler's refcon.
	 */
	public void handleAE(int aeClass, int aeID, int theAppleEvent, int refcon);
}
