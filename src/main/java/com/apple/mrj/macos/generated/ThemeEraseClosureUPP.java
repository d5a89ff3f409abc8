package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * Routine pointer that the appearance calls back into a ThemeEraseInterface to erase behind a theme
 * element.
 */
public final class ThemeEraseClosureUPP extends MethodClosure {

	private int upp;

	public ThemeEraseClosureUPP(ThemeEraseInterface listener) {
		// The descriptor "(IISZ)V" must match ThemeErase: two ints, a short and a boolean,
		// returning void.
		super(listener, "ThemeErase", "(IISZ)V");
		// getProc() comes after super(), which creates the proc that the UPP wraps.
		upp = AppearanceFunctions.NewThemeEraseUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			AppearanceFunctions.DisposeThemeEraseUPP(upp);
			this.upp = 0;
		}
		// The UPP goes first, so nothing is left pointing into a disposed closure.
		super.dispose();
	}

}
