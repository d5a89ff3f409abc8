package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * An Apple event coercion handler that the toolbox can call: the listener's AECoercePtr method
 * behind a UPP.
 */
public final class AECoercePtrClosureUPP extends MethodClosure {

	private int upp;

	public AECoercePtrClosureUPP(AECoercePtrInterface listener) {
		// The descriptor "(IIIIII)S" must match AECoercePtr: six ints, returning short.
		super(listener, "AECoercePtr", "(IIIIII)S");
		// The UPP wraps the proc set up by the super constructor, so it can only be made after
		// that call.
		upp = AEDataModelFunctions.NewAECoercePtrUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			AEDataModelFunctions.DisposeAECoercePtrUPP(upp);
			this.upp = 0;
		}
		// The UPP is freed first, while the proc it was made from is still in place.
		super.dispose();
	}

}
