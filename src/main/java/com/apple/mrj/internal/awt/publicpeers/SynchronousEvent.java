/*
 * Wraps one AWT event so that a posting thread can block until the event thread has run it.
 * dispatch hands the event to the event's own dispatch method or to its source component or menu
 * component. It then always sets fFlushed and notifies under the object's monitor, which
 * VToolkit.postAndHandleEvent waits on.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.util.Deferred;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.MenuComponent;

class SynchronousEvent extends Deferred
{
	SynchronousEvent (AWTEvent event) {
		this.event = event;
		fFlushed = false;
	}
	
    public void dispatch () {
		try {
			if (event != null) {
			    Object src = event.getSource ();
			    if (event instanceof ActiveEvent) {
					((ActiveEvent)event).dispatch ();
			    } else if (src instanceof Component) { // UI cases
			        ((Component)src).dispatchEvent (event);
			    } else if (src instanceof MenuComponent) { // Menu cases
			        ((MenuComponent)src).dispatchEvent (event);
			    } else {
			        System.err.println ("VToolkit.postAndHandleEvent: unable to dispatch event: " + event);
			    }
			}
		} finally {
			synchronized (this) {
				fFlushed = true;
				notify ();
			}
		}
    }
    private final AWTEvent event;
	boolean fFlushed;
}
