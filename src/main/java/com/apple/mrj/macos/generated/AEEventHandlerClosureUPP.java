package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * An Apple event handler that the toolbox can call: the listener's AEEventHandler method behind a
 * UPP.
 */
public final class AEEventHandlerClosureUPP extends MethodClosure {

	private int upp;

	public AEEventHandlerClosureUPP(AEEventHandlerInterface listener) {
		// The descriptor "(III)S" must match AEEventHandler: three ints, returning short.
		super(listener, "AEEventHandler", "(III)S");
		// The UPP wraps the proc set up by the super constructor, so it can only be made after
		// that call.
		upp = AEDataModelFunctions.NewAEEventHandlerUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			AEDataModelFunctions.DisposeAEEventHandlerUPP(upp);
			this.upp = 0;
		}
		// The UPP is freed first, while the proc it was made from is still in place.
		super.dispose();
	}

}
