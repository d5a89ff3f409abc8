package com.apple.mrj.macos.generated;

/**
 * Callback for a drop into a window. Window and drag arrive as raw pointers.
 */
public interface DragReceiveHandlerInterface {
	/**
	 * @param theWindow The window that received the drop.
	 * @param handlerRefCon The reference constant given when the handler was installed.
	 * @param theDrag The drag that was dropped.
	 * @return A result code, 0 when the drop was accepted.
	 */
	short DragReceiveHandler(int theWindow, int handlerRefCon, int theDrag);

}
