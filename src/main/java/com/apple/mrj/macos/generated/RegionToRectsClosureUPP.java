package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * Routine pointer that QDRegionToRects calls back into a RegionToRectsInterface for each rectangle
 * of a region.
 */
public final class RegionToRectsClosureUPP extends MethodClosure {

	private int upp;

	public RegionToRectsClosureUPP(RegionToRectsInterface listener) {
		// The descriptor "(SIII)I" must match RegionToRects: a short and three ints, returning int.
		super(listener, "RegionToRects", "(SIII)I");
		// The UPP wraps the proc pointer that super made from the listener's RegionToRects method.
		upp = QuickdrawFunctions.NewRegionToRectsUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			QuickdrawFunctions.DisposeRegionToRectsUPP(upp);
			this.upp = 0;
		}
		// This runs after the UPP is freed, so no UPP outlives the closure it calls.
		super.dispose();
	}

}
