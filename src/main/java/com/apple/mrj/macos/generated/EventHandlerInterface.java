package com.apple.mrj.macos.generated;

/**
 * Callback for Carbon events. All three arguments are raw ints.
 */
public interface EventHandlerInterface {
	/**
	 * @param inHandlerCallRef The call reference, for passing the event to the next handler.
	 * @param inEvent The event.
	 * @param inUserData The user data given when the handler was installed.
	 * @return A result code: 0 when the event was handled, eventNotHandledErr when it was not.
	 */
	int EventHandler(int inHandlerCallRef, int inEvent, int inUserData);

}
