package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A Carbon event handler that the toolbox can call: the listener's EventHandler method behind a
 * UPP.
 */
public final class EventHandlerClosureUPP extends MethodClosure {

	private int upp;

	public EventHandlerClosureUPP(EventHandlerInterface listener) {
		// The descriptor "(III)I" must match EventHandler: three ints, returning int.
		super(listener, "EventHandler", "(III)I");
		// The UPP wraps the proc of the closure that super() built, so it must come after super().
		upp = CarbonEventFunctions.NewEventHandlerUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			CarbonEventFunctions.DisposeEventHandlerUPP(upp);
			this.upp = 0;
		}
		// The closure is disposed last, once the UPP that wraps its proc has been freed.
		super.dispose();
	}

}
