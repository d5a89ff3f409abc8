package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * Routine pointer that a window calls back into a WindowPaintInterface to paint its content.
 */
public final class WindowPaintClosureUPP extends MethodClosure {

	private int upp;

	public WindowPaintClosureUPP(WindowPaintInterface listener) {
		// The descriptor "(IIIIII)I" must match WindowPaint: six ints and an int return.
		super(listener, "WindowPaint", "(IIIIII)I");
		// This UPP comes from the window calls, not the appearance ones, and dispose frees it
		// through the same class.
		upp = MacWindowFunctions.NewWindowPaintUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			MacWindowFunctions.DisposeWindowPaintUPP(upp);
			this.upp = 0;
		}
		// The UPP is freed first, while the closure it refers to still exists.
		super.dispose();
	}

}
