package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A drag receive handler that the toolbox can call: the listener's DragReceiveHandler method
 * behind a UPP.
 */
public final class DragReceiveHandlerClosureUPP extends MethodClosure {

	private int upp;

	public DragReceiveHandlerClosureUPP(DragReceiveHandlerInterface listener) {
		// The descriptor "(III)S" must match DragReceiveHandler: three ints, returning short.
		super(listener, "DragReceiveHandler", "(III)S");
		// The UPP wraps this closure's proc, so it is made only after super() has built the
		// closure.
		upp = DragFunctions.NewDragReceiveHandlerUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			DragFunctions.DisposeDragReceiveHandlerUPP(upp);
			this.upp = 0;
		}
		// The UPP is freed first and the closure after it, the reverse of the order in which they
		// were made.
		super.dispose();
	}

}
