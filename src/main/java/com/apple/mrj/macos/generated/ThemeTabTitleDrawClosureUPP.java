package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * Routine pointer that the appearance calls back into a ThemeTabTitleDrawInterface to draw a tab
 * title.
 */
public final class ThemeTabTitleDrawClosureUPP extends MethodClosure {

	private int upp;

	public ThemeTabTitleDrawClosureUPP(ThemeTabTitleDrawInterface listener) {
		// The descriptor "(ISSSZI)V" must match ThemeTabTitleDraw: an int, three shorts, a boolean
		// and an int, returning void.
		super(listener, "ThemeTabTitleDraw", "(ISSSZI)V");
		// Needs the proc that super() has just built. dispose() frees the UPP again.
		upp = AppearanceFunctions.NewThemeTabTitleDrawUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			AppearanceFunctions.DisposeThemeTabTitleDrawUPP(upp);
			this.upp = 0;
		}
		// The UPP is freed before the closure itself is disposed.
		super.dispose();
	}

}
