package com.apple.mrj.macos.generated;

/**
 * Callback for tracking a drag through a window. Window and drag arrive as raw pointers.
 */
public interface DragTrackingHandlerInterface {
	/**
	 * @param message The tracking message: enter handler, enter window, in window, leave window
	 * or leave handler.
	 * @param theWindow The window the drag is over.
	 * @param handlerRefCon The reference constant given when the handler was installed.
	 * @param theDrag The drag being tracked.
	 * @return A result code, 0 for no error.
	 */
	short DragTrackingHandler(short message, int theWindow, int handlerRefCon, int theDrag);

}
