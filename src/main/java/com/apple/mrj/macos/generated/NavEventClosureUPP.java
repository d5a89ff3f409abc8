/*
 * Turns a NavEventInterface listener into a native callback. The closure targets NavEvent with
 * descriptor (III)V, which takes three ints and returns void. Its procedure is then wrapped in a
 * UPP.
 */
package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

public final class NavEventClosureUPP extends MethodClosure {

	private int upp;

	public NavEventClosureUPP(NavEventInterface listener) {
		super(listener, "NavEvent", "(III)V");
		upp = NavigationFunctions.NewNavEventUPP(super.getProc());
	}

	public void dispose() {
		if (upp != 0) {
			NavigationFunctions.DisposeNavEventUPP(upp);
			// Zeroing upp makes a second dispose skip the native release. The closure itself is
			// still disposed afterwards.
			this.upp = 0;
		}
		super.dispose();
	}

}
