package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A print sheet's completion routine that the toolbox can call: the listener's PMSheetDone method
 * behind a UPP.
 */
public final class PMSheetDoneClosureUPP extends MethodClosure {

	private int upp;

	public PMSheetDoneClosureUPP(PMSheetDoneInterface listener) {
		// The descriptor "(IIZ)V" must match PMSheetDone: two ints and a boolean, void return.
		super(listener, "PMSheetDone", "(IIZ)V");
		// The UPP wraps the proc pointer that super made from the listener's PMSheetDone method.
		upp = PMApplicationFunctions.NewPMSheetDoneUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			PMApplicationFunctions.DisposePMSheetDoneUPP(upp);
			this.upp = 0;
		}
		// This runs after the UPP is freed, so no UPP outlives the closure it calls.
		super.dispose();
	}

}
