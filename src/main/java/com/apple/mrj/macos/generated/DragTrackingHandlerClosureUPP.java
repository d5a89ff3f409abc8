package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A drag tracking handler that the toolbox can call: the listener's DragTrackingHandler method
 * behind a UPP.
 */
public final class DragTrackingHandlerClosureUPP extends MethodClosure {

	private int upp;

	public DragTrackingHandlerClosureUPP(DragTrackingHandlerInterface listener) {
		// The descriptor "(SIII)S" must match DragTrackingHandler: a short and three ints,
		// returning short.
		super(listener, "DragTrackingHandler", "(SIII)S");
		// The UPP is made after super() because it wraps the proc of the closure that super()
		// built.
		upp = DragFunctions.NewDragTrackingHandlerUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			DragFunctions.DisposeDragTrackingHandlerUPP(upp);
			this.upp = 0;
		}
		// The closure is disposed only after the UPP built on its proc is gone, the reverse of the
		// order in which they were made.
		super.dispose();
	}

}
