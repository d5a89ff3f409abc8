package com.apple.mrj.macos.generated;

/**
 * Callback for painting a window's content. All arguments arrive as raw pointers, not wrapped.
 */
public interface WindowPaintInterface {
	/**
	 * @param device The graphics device being drawn to.
	 * @param qdContext The port to draw in.
	 * @param window The window whose content is painted.
	 * @param inClientPaintRgn The region the application should paint.
	 * @param outSystemPaintRgn A region the callback may fill for the system to paint.
	 * @param refCon The value given to InstallWindowContentPaintProc.
	 * @return An OSStatus code, 0 for no error.
	 */
	int WindowPaint(int device, int qdContext, int window, int inClientPaintRgn, int outSystemPaintRgn, int refCon);

}
