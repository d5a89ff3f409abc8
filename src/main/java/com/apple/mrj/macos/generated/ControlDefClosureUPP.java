package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A control definition routine that the toolbox can call: the listener's ControlDef method behind
 * a UPP.
 */
public final class ControlDefClosureUPP extends MethodClosure {

	private int upp;

	public ControlDefClosureUPP(ControlDefInterface listener) {
		// The descriptor "(SISI)I" must match ControlDef: a short, an int, a short and an int,
		// returning int.
		super(listener, "ControlDef", "(SISI)I");
		// The UPP wraps this closure's proc, so it can only be made after super() has built the
		// closure.
		upp = ControlFunctions.NewControlDefUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			ControlFunctions.DisposeControlDefUPP(upp);
			this.upp = 0;
		}
		// The UPP is freed before the closure, the reverse of the order in which they were made.
		super.dispose();
	}

}
