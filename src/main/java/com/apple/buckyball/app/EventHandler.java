package com.apple.buckyball.app;

import com.apple.buckyball.util.TB;
import com.apple.buckyball.util.Token;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CarbonEventFunctions;
import com.apple.mrj.macos.generated.EventHandlerClosureUPP;
import com.apple.mrj.macos.generated.EventHandlerInterface;
import com.apple.mrj.macos.generated.EventTypeSpecStruct;

/**
 * Handle one or more Carbon events of one event class posted to a particular event source. Call
 * <code>dispose()</code> on each instance as soon as it is no longer needed, so that the Carbon handler and its
 * callback are released.
 */
public abstract class EventHandler implements EventListener {
    private EventSource fSource;
    private int fRef;
    private Token fEventClass;
    private EventListener fListener;
    EventHandlerClosureUPP fEventProc;

    private Adapter fAdapter;

    /**
     * Install a Carbon event handler on the given event source for the given event class and event kinds. If
     * <code>listener</code> is <code>null</code>, this handler is used as its own listener.
     */
    public EventHandler(EventSource source, EventListener listener, Token eventClass, int[] kinds) {
        this.fSource = source;
        this.fEventClass = eventClass;
        this.fListener = listener != null ? listener : this;

        // The Carbon callback is implemented by a separate Adapter object.
        try {
            CarbonLock.acquire();
            fAdapter = new Adapter();
            fEventProc = new EventHandlerClosureUPP(fAdapter);
        } finally {
            CarbonLock.release();
        }

        // Registration happens after the callback exists, so the source can install the handler
        // using fEventProc.
        fRef = source.add(this, eventClass, kinds);
    }

    /**
     * Remove the Carbon event handler and dispose the callback.
     */
    private void disposeEventHandlers() {
        // A zero reference marks a removed handler, so dispose can run more than once, for example
        // from finalize after an explicit call.
        if (fRef != 0) {
            try {
                CarbonLock.acquire();
                CarbonEventFunctions.RemoveEventHandler(fRef);
            } finally {
                CarbonLock.release();
            }
            fRef = 0;
        }
        if (fEventProc != null) {
            fEventProc.dispose();
            fEventProc = null;
        }
    }

    /**
     * Dispose the EventHandler.
     */
    public void dispose() {
        // The source is removed first and cleared, so a second dispose does nothing here.
        if (fSource != null) {
            fSource.remove(this);
            fSource = null;
        }
        disposeEventHandlers();
        fEventClass = null;
        fListener = null;
        fAdapter = null;
    }

    public void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Get the source this <code>EventHandler</code> is associated with.
     */
    public EventSource getSource() {
        return fSource;
    }

    /**
     * Get the listener associated with this <code>EventHandler</code>.
     */
    public EventListener getListener() {
        return fListener;
    }

    /**
     * Get this <code>EventHandler</code> object's event class.
     */
    public Token getEventClass() {
        return fEventClass;
    }

    /**
     * Add more event kinds of this handler's event class to the handled types.
     * 
     * @throws IllegalStateException
     *             if the handler has been disposed
     */
    public void addEvents(int[] kinds) {
        // Each kind is added in its own call with a one-entry spec; a failure part way leaves the
        // earlier kinds added.
        try {
            CarbonLock.acquire();
            // The disposed check is done under the lock, so it cannot race with removal done under
            // the same lock.
            if (fRef == 0) {
                throw new IllegalStateException("Handle has been disposed");
            }
            EventTypeSpecStruct spec = new EventTypeSpecStruct();
            spec.setEventClass(getEventClass().toInt());
            for (int i = 0; i < kinds.length; i++) {
                spec.setEventKind(kinds[i]);
                TB.check(CarbonEventFunctions.AddEventTypesToHandler(fRef, 1, spec.getArray()));
            }
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Wrap the Carbon event with an <code>Event</code> object.
     * 
     * @param handlerRef
     *            the handler call ref passed to the Carbon callback
     * @param eventRef
     *            the ref identifying the event that was received
     * @return an <code>Event</code> wrapper for the Carbon event
     */
    abstract Event wrapEventRef(int handlerRef, int eventRef);

    /**
     * Handle an event. Returns <code>true</code> if the event was handled. The event object is disposed after this
     * method returns; it is called without the Carbon lock held.
     */
    abstract boolean handleEvent(Event event);

    class Adapter implements EventHandlerInterface {
        boolean fForwardingSource;

        Adapter() {
            /*
             * If the source for this event handler is a *floating* Window, then we forward events to the front window.
             */
            fForwardingSource = (fSource instanceof Window && ((Window)fSource).isFloating());
        }

        /**
         * Carbon invokes this callback with the Carbon lock held by the calling thread; the
         * release and immediate reacquire confirm that before any event work starts.
         */
        public int EventHandler(int nextHandler, int eventRef, int userData) {
            int status = 0;
            try {
                CarbonLock.release();
            }
            catch (IllegalMonitorStateException e) {
                // The Carbon lock is not held by this thread: leave the event unhandled (eventNotHandledErr)
                return -9874;
            }
            CarbonLock.acquire();
            try {
                /*
                 * If this source is a floating Window, and the event is a keyboard or command event, we forward to
                 * the front window.
                 */
                if (needsForwarding(eventRef)) {
                    status = forwardToFrontWindow(eventRef);
                }
                else {
                    /*
                     * Wrap the event and pass it to handleEvent().
                     */
                    Event event = wrapEventRef(nextHandler, eventRef);
                    boolean released = false;
                    try {
                        event.retainTarget();

                        // Release the Carbon lock while the event is handled.
                        CarbonLock.release();
                        released = true;
                        // handleEvent runs without the Carbon lock, so other threads can make
                        // Carbon calls while a listener works.
                        if (handleEvent(event)) {
                            status = 0;
                        }
                        else {
                            // eventNotHandledErr
                            status = -9874;
                        }
                    }
                    finally {
                        // The lock is reacquired before any Carbon call below, so every path out
                        // of the try leaves it held as it was on entry.
                        if (released) {
                            CarbonLock.acquire();
                        }
                        // An unhandled event is reported as unhandled only while its target is still retained elsewhere.
                        if (status != 0 && event.getTargetRefCount() <= 1) {
                            status = 0;
                        }
                        event.releaseTarget();
                        event.dispose();
                    }
                }
            }
            catch (Throwable e) {
                System.err.println("Exception thrown from Carbon event handler:");
                e.printStackTrace(System.err);
                status = TB.exceptionToOSStatus(e);
            }
            return status;
        }

        private boolean needsForwarding(int eventRef) {
            // The check is fixed when the Adapter is built, so a window that becomes floating
            // later is not forwarded.
            if (fForwardingSource) {
                try {
                    CarbonLock.acquire();
                    int eventClass = CarbonEventFunctions.GetEventClass(eventRef);
                    // keyboard ('keyb') or command ('cmds') event class
                    return eventClass == 1801812322 || eventClass == 1668113523;
                }
                finally {
                    CarbonLock.release();
                }
            }
            else {
                return false;
            }
        }

        private int forwardToFrontWindow(int eventRef) {
            int status;
            Window wind = Window.getFrontWindow();
            try {
                CarbonLock.acquire();
                // The event is copied so the forwarded send owns its own reference, which is
                // released right after sending.
                int eventRefCopy = CarbonEventFunctions.CopyEvent(eventRef);
                TB.checkAlloc(eventRefCopy);
                int eventTargetRef;
                if (wind != null) {
                    eventTargetRef = wind.getEventTargetRef();
                }
                else {
                    // With no front window, keyboard and command events from a floating window go
                    // to the application target.
                    eventTargetRef = CarbonEventFunctions.GetApplicationEventTarget();
                }
                status = CarbonEventFunctions.SendEventToEventTarget(eventRefCopy, eventTargetRef);
                CarbonEventFunctions.ReleaseEvent(eventRefCopy);
            }
            finally {
                CarbonLock.release();
            }
            return status;
        }
    }
}
