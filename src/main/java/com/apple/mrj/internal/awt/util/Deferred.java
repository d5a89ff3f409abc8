package com.apple.mrj.internal.awt.util;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

/**
 * Work the toolkit defers to the AWT event thread. A subclass puts the work in dispatch() and the
 * toolkit posts the Deferred to an event queue like any event; the queue's dispatch thread calls
 * dispatch() when it reaches it, in order with the events posted around it.
 */
public abstract class Deferred extends AWTEvent implements ActiveEvent {
    /**
     * The event id of deferred work, past the ids AWT reserves for its own events.
     */
    public static final int kDeferredEventID = 2001;

    /**
     * The source is a fresh object: a Deferred belongs to no component, so posting it without an
     * AppContext uses the one of the posting thread.
     */
    protected Deferred() {
        // EventObject rejects a null source, so a new Object is given; it ties the event to no
        // component.
        super(new Object(), kDeferredEventID);
    }

    /**
     * Does the deferred work; called on the event dispatch thread.
     */
    public abstract void dispatch();
}
