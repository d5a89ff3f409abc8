package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * Routine pointer that a text object calls back into a TXNIncomingDataFilterInterface.
 */
public final class TXNIncomingDataFilterClosureUPP extends MethodClosure {

	private int upp;

	public TXNIncomingDataFilterClosureUPP(TXNIncomingDataFilterInterface listener) {
		// The descriptor "(IIIIIIII)Z" must match TXNIncomingDataFilter: eight ints, returning
		// boolean.
		super(listener, "TXNIncomingDataFilter", "(IIIIIIII)Z");
		// The UPP wraps the proc pointer that super made from the listener's TXNIncomingDataFilter
		// method.
		upp = MacTextEditorPrivFunctions.NewTXNIncomingDataFilterUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			MacTextEditorPrivFunctions.DisposeTXNIncomingDataFilterUPP(upp);
			this.upp = 0;
		}
		// This runs after the UPP is freed, so no UPP outlives the closure it calls.
		super.dispose();
	}

}
