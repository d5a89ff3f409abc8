/*
 * Forwards application-wide mouse drag and release events to the CarbonFrameHost held in
 * CarbonFrameHost.sDragFrameHost, the host that owns the current press, so a drag keeps reaching
 * it after the pointer leaves its control.
 */
package com.apple.mrj.internal.awt.framehosts;

import com.apple.buckyball.app.EventSource;
import com.apple.buckyball.app.MouseEvent;
import com.apple.buckyball.app.MouseEventHandler;
import com.apple.buckyball.app.MouseEventListener;

class AppMouseEventHandler extends MouseEventHandler {
	private final CarbonFrameHost host;

	AppMouseEventHandler(CarbonFrameHost frameHost, EventSource source, MouseEventListener listener, int[] eventKinds) {
		super(source, listener, eventKinds);
		this.host = frameHost;
	}

	/**
	 * With no press in progress the event is reported unhandled.
	 */
	public boolean handleMouseDragged(MouseEvent event) {
		if (CarbonFrameHost.sDragFrameHost == null) {
			return false;
		} else {
			return CarbonFrameHost.sDragFrameHost.handleAppMouseDragged(event);
		}
	}

	public boolean handleMouseUp(MouseEvent event) {
		if (CarbonFrameHost.sDragFrameHost == null) {
			return false;
		} else {
			return CarbonFrameHost.sDragFrameHost.handleAppMouseUp(event);
		}
	}
}
