/*
 * Deferred task that, when the queue dispatches it, makes the given frame peer re-check its size
 * and, if the size changed, revalidate and repaint.
 */
package com.apple.mrj.internal.awt.frames;

import com.apple.mrj.internal.awt.util.Deferred;

class CatchUpLiveDeferred extends Deferred {
    private final SimpleFramePeer peer;
	
    CatchUpLiveDeferred(SimpleFramePeer peer) {
		super();
		this.peer = peer;
    }

    public void dispatch() {
		peer.catchUpLive();
    }
}
