package com.apple.buckyball.app;

import java.util.Vector;

/**
 * Keeps the Apple events that reach a standalone application before it listens for them: the
 * events that start it (open application, open documents, print documents) are suspended and held
 * until a listener for their class and ID is added, which then receives them.
 */
class AEBuffer {
    /* The held events, oldest first. */
    private final Vector fPending = new Vector();

    /**
     * Install a holding listener for each of the events that start an application. Called while
     * the application is being created.
     */
    AEBuffer() {
        // Each start-up event gets a holding listener here, so such events that arrive before the
        // application's own listeners are added are kept, not lost.
        Application application = Application.getApplication();
        for (int i = 0; i < kBufferedEventIDs.length; i++) {
            application.addAppleEventListener(kCoreEventClass, kBufferedEventIDs[i],
                    new Holder(kCoreEventClass, kBufferedEventIDs[i]));
        }
    }

    /**
     * Hand the held events of the given class and ID, oldest first, to the listener that has just
     * been added for them, and end their handling.
     */
    void dispatchPendingEvents(int eventClass, int eventID, AppleEventListener handler) {
        // Each pass takes one matching event under the lock and handles it outside the lock. The
        // listener never runs with fPending locked, and events held in the meantime are delivered
        // too.
        while (true) {
            AppleEvent ae = null;
            synchronized (fPending) {
                for (int i = 0; i < fPending.size(); i++) {
                    Held held = (Held)fPending.elementAt(i);
                    if (held.fEventClass == eventClass && held.fEventID == eventID) {
                        // The event is removed before it is handled, so it is delivered only once.
                        fPending.removeElementAt(i);
                        ae = held.fEvent;
                        break;
                    }
                }
            }
            if (ae == null) {
                return;
            }
            try {
                handler.handleAppleEvent(ae, ae.fReply);
            } catch (Throwable t) {
                System.err.println("Exception while handling " + ae + ":");
                t.printStackTrace(System.err);
            } finally {
                // Resuming in finally sends the reply and ends the handling even when the listener
                // throws.
                ae.resume();
            }
        }
    }

    /** A held event with the class and ID it arrived as. */
    private static class Held {
        final int fEventClass;
        final int fEventID;
        final AppleEvent fEvent;

        Held(int eventClass, int eventID, AppleEvent event) {
            fEventClass = eventClass;
            fEventID = eventID;
            fEvent = event;
        }
    }

    /** Holds the events of one class and ID until a listener for them is added. */
    private class Holder implements AppleEventListener {
        private final int fEventClass;
        private final int fEventID;

        Holder(int eventClass, int eventID) {
            fEventClass = eventClass;
            fEventID = eventID;
        }

        public boolean handleAppleEvent(AppleEvent ae, AppleEvent reply) {
            // Suspended first, so the event outlives this call.
            ae.suspend();
            // Vector.addElement locks the vector itself, the same lock that dispatchPendingEvents
            // takes.
            fPending.addElement(new Held(fEventClass, fEventID, ae));
            // The event counts as handled for now; its reply goes out when it is resumed.
            return true;
        }
    }

    // 'aevt'
    private static final int kCoreEventClass = 1634039412;
    // 'oapp', 'odoc', 'pdoc'
    private static final int[] kBufferedEventIDs = { 1868656752, 1868853091, 1885630307 };
}
