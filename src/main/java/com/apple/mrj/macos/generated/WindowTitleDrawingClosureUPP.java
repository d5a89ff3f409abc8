package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * Routine pointer that the appearance calls back into a WindowTitleDrawingInterface to draw a
 * window title.
 */
public final class WindowTitleDrawingClosureUPP extends MethodClosure {

	private int upp;

	public WindowTitleDrawingClosureUPP(WindowTitleDrawingInterface listener) {
		// The descriptor "(ISZI)V" must match WindowTitleDrawing: an int, a short, a boolean and an
		// int, returning void.
		super(listener, "WindowTitleDrawing", "(ISZI)V");
		// The UPP is built from the proc that super() created. dispose() must free it.
		upp = AppearanceFunctions.NewWindowTitleDrawingUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			AppearanceFunctions.DisposeWindowTitleDrawingUPP(upp);
			this.upp = 0;
		}
		// The closure is disposed only after its UPP, never before.
		super.dispose();
	}

}
