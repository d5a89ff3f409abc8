package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * Routine pointer that the scrap calls back into a ScrapPromiseKeeperInterface.
 */
public final class ScrapPromiseKeeperClosureUPP extends MethodClosure {

	private int upp;

	public ScrapPromiseKeeperClosureUPP(ScrapPromiseKeeperInterface listener) {
		// The descriptor "(III)I" must match ScrapPromiseKeeper: three ints and an int return.
		super(listener, "ScrapPromiseKeeper", "(III)I");
		// The UPP wraps the proc pointer that super made from the listener's ScrapPromiseKeeper
		// method.
		upp = ScrapFunctions.NewScrapPromiseKeeperUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			ScrapFunctions.DisposeScrapPromiseKeeperUPP(upp);
			this.upp = 0;
		}
		// This runs after the UPP is freed, so no UPP outlives the closure it calls.
		super.dispose();
	}

}
