/*
 * Queued value change that, when dispatched, sets the AWT scrollbar's value only if the
 * lightweight scrollbar is still tracking, checked under that scrollbar's lock.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.util.Deferred;

class DeferredSetValue extends Deferred
{
    private final int targetValue;
    private final LWScrollbarPeer peer;

    DeferredSetValue(LWScrollbarPeer obj, int newValue)
    {
        peer = obj;
        targetValue = newValue;
    }

    public void dispatch()
    {
        synchronized (peer.fLWScrollbar)
        {
            if (peer.fLWScrollbar.isTracking())
                peer.fScrollbar.setValue(targetValue);
        }
    }
}
