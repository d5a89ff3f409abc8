package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A menu definition that the toolbox can call: the listener's MenuDef method behind a UPP.
 */
public final class MenuDefClosureUPP extends MethodClosure {

	private int upp;

	public MenuDefClosureUPP(MenuDefInterface listener) {
		// The descriptor "(SIIII)V" must match MenuDef: a short and four ints, void return.
		super(listener, "MenuDef", "(SIIII)V");
		// The UPP wraps the proc that super() has just built, so it can only be made after that
		// call.
		upp = MenuFunctions.NewMenuDefUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			MenuFunctions.DisposeMenuDefUPP(upp);
			this.upp = 0;
		}
		// The closure is freed last, after the UPP that points to it.
		super.dispose();
	}

}
