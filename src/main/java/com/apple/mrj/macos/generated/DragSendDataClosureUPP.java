package com.apple.mrj.macos.generated;

import com.apple.mrj.jdirect.MethodClosure;

/**
 * A drag send-data routine that the toolbox can call: the listener's DragSendData method behind a
 * UPP.
 */
public final class DragSendDataClosureUPP extends MethodClosure {

	private int upp;

	public DragSendDataClosureUPP(DragSendDataInterface listener) {
		// The descriptor "(IIII)S" must match DragSendData: four ints, returning short.
		super(listener, "DragSendData", "(IIII)S");
		// The UPP can only be made once super() has built the closure whose proc it wraps.
		upp = DragFunctions.NewDragSendDataUPP(super.getProc());
	}

	/**
	 * Safe to call more than once. After the first call upp is 0, so the UPP is not freed again.
	 */
	public void dispose() {
		if (upp != 0) {
			DragFunctions.DisposeDragSendDataUPP(upp);
			this.upp = 0;
		}
		// The closure is disposed last, after the UPP that points at its proc has been freed.
		super.dispose();
	}

}
