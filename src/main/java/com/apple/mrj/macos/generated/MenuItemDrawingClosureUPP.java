package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A menu item drawing routine that the toolbox can call: the listener's MenuItemDrawing method
 * behind a UPP.
 */
public final class MenuItemDrawingClosureUPP extends MethodClosure {

	private int upp;

	public MenuItemDrawingClosureUPP(MenuItemDrawingInterface listener) {
		// The descriptor "(ISZI)V" must match MenuItemDrawing: int, short, boolean, int, void return.
		super(listener, "MenuItemDrawing", "(ISZI)V");
		// The proc comes from the closure that super built, so the UPP can only be made after
		// super returns.
		upp = AppearanceFunctions.NewMenuItemDrawingUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			AppearanceFunctions.DisposeMenuItemDrawingUPP(upp);
			this.upp = 0;
		}
		// The UPP is freed before the closure it wraps is released, so it is not left pointing at
		// a released closure.
		super.dispose();
	}

}
