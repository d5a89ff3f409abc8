/*
 * Deferred task that invalidates and then validates the peer's target component, doing nothing
 * when the peer has no component.
 */
package com.apple.mrj.internal.awt.frames;

import com.apple.mrj.internal.awt.util.Deferred;

import java.awt.Component;

class ValidateComponentDeferred extends Deferred {
    private final SimpleFramePeer peer;
	
    ValidateComponentDeferred(SimpleFramePeer peer) {
		super();
		this.peer = peer;
    }

    public void dispatch() {
		Component c = peer.fComponent;
		
		if (c != null) {
			// Invalidating first forces the layout to run again even when the container already
			// counts as valid.
			c.invalidate();
			c.validate();
		}
    }
}
