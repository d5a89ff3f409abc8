package com.apple.buckyball.app;

import com.apple.buckyball.util.TB;
import com.apple.buckyball.util.Token;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CarbonEventFunctions;
import com.apple.mrj.macos.generated.EventTargetRefOpaque;
import com.apple.mrj.macos.generated.EventTypeSpecStruct;

import java.util.Vector;

/**
 * Something Carbon events are sent to: the application, a window, a control or a menu. An
 * <code>EventHandler</code> installs its callback on a source's event target for the event kinds it
 * handles; the source holds the handler until the handler is disposed.
 */
public abstract class EventSource {
    /**
     * Holding the handlers keeps them reachable while their native callbacks are installed.
     */
    private final Vector fHandlers = new Vector();

    /** The Carbon event target of this source. */
    abstract int getEventTargetRef();

    /**
     * Install the handler's callback for the given kinds of the event class on this source's event
     * target, and keep the handler. Returns the Carbon reference of the installed handler.
     */
    int add(EventHandler handler, Token eventClass, int[] kinds) {
        EventTypeSpecList specs = new EventTypeSpecList(eventClass.toInt(), kinds);
        int[] handlerRef = new int[1];
        try {
            CarbonLock.acquire();
            TB.check(CarbonEventFunctions.InstallEventHandler(new EventTargetRefOpaque(getEventTargetRef()), handler.fEventProc,
                    kinds.length, specs, 0, handlerRef));
        } finally {
            CarbonLock.release();
        }
        // The handler is kept only once installing has returned, so it stays reachable as long as
        // Carbon may call its callback.
        fHandlers.addElement(handler);
        return handlerRef[0];
    }

    /**
     * Let go of a handler; the handler removes its Carbon callback itself.
     */
    void remove(EventHandler handler) {
        // Removes only the Java reference, and only one of them if the handler was added twice.
        fHandlers.removeElement(handler);
    }

    /** The event type specs of one event class, 8 bytes each, as InstallEventHandler reads them. */
    private static class EventTypeSpecList extends EventTypeSpecStruct {
        EventTypeSpecList(int eventClass, int[] kinds) {
            // Each spec is 8 bytes, the class followed by the kind: two kinds take 16 bytes, with
            // the kinds at offsets 4 and 12.
            super(kinds.length * sizeOfEventTypeSpec);
            for (int i = 0; i < kinds.length; i++) {
                setIntAt(i * sizeOfEventTypeSpec, eventClass);
                setIntAt(i * sizeOfEventTypeSpec + 4, kinds[i]);
            }
        }
    }
}
