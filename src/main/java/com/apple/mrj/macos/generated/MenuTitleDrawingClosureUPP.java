package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A menu title drawing routine that the toolbox can call: the listener's MenuTitleDrawing method
 * behind a UPP.
 */
public final class MenuTitleDrawingClosureUPP extends MethodClosure {

	private int upp;

	public MenuTitleDrawingClosureUPP(MenuTitleDrawingInterface listener) {
		// The descriptor "(ISZI)V" must match MenuTitleDrawing: int, short, boolean, int, void return.
		super(listener, "MenuTitleDrawing", "(ISZI)V");
		// The UPP wraps the proc pointer that super made from the listener's MenuTitleDrawing
		// method.
		upp = AppearanceFunctions.NewMenuTitleDrawingUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			AppearanceFunctions.DisposeMenuTitleDrawingUPP(upp);
			this.upp = 0;
		}
		// This runs last, after the UPP is gone, so the closure outlives every UPP built on it.
		super.dispose();
	}

}
