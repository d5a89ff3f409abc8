package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * Routine pointer that the appearance calls back into a ThemeButtonDrawInterface to draw a button
 * label.
 */
public final class ThemeButtonDrawClosureUPP extends MethodClosure {

	private int upp;

	public ThemeButtonDrawClosureUPP(ThemeButtonDrawInterface listener) {
		// The descriptor "(ISIISZ)V" must match ThemeButtonDraw: an int, a short, two ints, a short
		// and a boolean, returning void.
		super(listener, "ThemeButtonDraw", "(ISIISZ)V");
		// getProc() is valid only after super() has built the closure. The UPP made from it is
		// freed in dispose.
		upp = AppearanceFunctions.NewThemeButtonDrawUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			AppearanceFunctions.DisposeThemeButtonDrawUPP(upp);
			this.upp = 0;
		}
		// The UPP is disposed before the closure it calls into.
		super.dispose();
	}

}
