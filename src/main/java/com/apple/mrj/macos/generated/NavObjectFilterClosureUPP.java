/*
 * Wraps a filter listener as a native callback with descriptor (IIIS)Z, which takes three ints and
 * a short and returns a boolean. It then creates a UPP from the closure's procedure.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

public final class NavObjectFilterClosureUPP extends MethodClosure {

	private int upp;

	public NavObjectFilterClosureUPP(NavObjectFilterInterface listener) {
		super(listener, "NavObjectFilter", "(IIIS)Z");
		upp = NavigationFunctions.NewNavObjectFilterUPP(super.getProc());
	}

	public void dispose() {
		if (upp != 0) {
			NavigationFunctions.DisposeNavObjectFilterUPP(upp);
			// Reset so that repeated dispose calls release the UPP only once, always before the
			// closure itself is disposed.
			this.upp = 0;
		}
		super.dispose();
	}

}
