package com.apple.mrj.macos.generated;

/**
 * Callback for an Apple event handler. All three arguments are raw ints.
 */
public interface AEEventHandlerInterface {
	/**
	 * @param theAppleEvent The Apple event.
	 * @param reply The reply event.
	 * @param handlerRefcon The refcon given when the handler was installed.
	 * @return An OSErr: 0 when the event was handled.
	 */
	short AEEventHandler(int theAppleEvent, int reply, int handlerRefcon);

}
