package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A Navigation Services preview routine that the toolbox can call: the listener's NavPreview method
 * behind a UPP.
 */
public final class NavPreviewClosureUPP extends MethodClosure {

	private int upp;

	public NavPreviewClosureUPP(NavPreviewInterface listener) {
		// The descriptor "(II)Z" must match NavPreview: two ints, returning boolean.
		super(listener, "NavPreview", "(II)Z");
		// The UPP wraps the proc pointer that super made from the listener's NavPreview method.
		upp = NavigationFunctions.NewNavPreviewUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			NavigationFunctions.DisposeNavPreviewUPP(upp);
			this.upp = 0;
		}
		// The UPP is freed first, while the closure it calls is still alive.
		super.dispose();
	}

}
