package java.awt;

import java.awt.event.MouseListener;

/**
 * The toolkit's look into AWT's package-private state: a component's own cursor, its mouse
 * listener and its place in its parent, and the dispatch of events while the event thread waits
 * for the host. It sits in java.awt for that access; VToolkit makes the one instance.
 */
public final class VAWTSpy {

    private Thread fDispatcher;
    private volatile boolean fDispatching;

    /**
     * The cursor set on the component itself, or null when it shows its parent's.
     */
    public Cursor gropeCursor(Component component) {
        return component.cursor;
    }

    /**
     * The component's mouse listener, or null; several listeners come as one multicaster.
     */
    public MouseListener gropeMouseListener(Component component) {
        return component.mouseListener;
    }

    /**
     * Moves point from the coordinates of parent into those of child, a component inside it.
     */
    public void getParentPointInChildSpace(Component parent, Component child, Point point) {
        // Walks up from child and subtracts each origin until parent is reached. If parent is not
        // an ancestor, every origin up to the top is subtracted. Example: child at (5,3) in a
        // panel at (10,20) in parent turns (30,40) into (15,17).
        for (Component c = child; c != null && c != parent; c = c.parent) {
            point.x -= c.x;
            point.y -= c.y;
        }
    }

    /**
     * Called when the calling thread is about to wait for an event to be dispatched, as the host
     * does while it tracks a drag. If it is the event thread, which would dispatch that event, a
     * thread of its own dispatches the queue's events until popEventDispatcher().
     */
    public synchronized void pushEventDispatcherIfNecessary() {
        if (!EventQueue.isDispatchThread() || fDispatcher != null)
            return;

        final EventQueue queue = Toolkit.getEventQueue();
        // Set before the thread starts, so its loop always begins running.
        fDispatching = true;
        fDispatcher = new Thread("AWT-Dispatcher-While-Tracking") {
            public void run() {
                while (fDispatching) {
                    try {
                        queue.dispatchEvent(queue.getNextEvent());
                    } catch (InterruptedException e) {
                        // The interrupt from popEventDispatcher() ends a thread blocked in
                        // getNextEvent().
                        return;
                    } catch (Throwable t) {
                        // A failing event is printed and dispatch goes on with the next.
                        t.printStackTrace();
                    }
                }
            }
        };
        // A daemon, so a dispatcher left running never keeps the JVM alive.
        fDispatcher.setDaemon(true);
        fDispatcher.start();
    }

    /**
     * Ends the dispatch begun by pushEventDispatcherIfNecessary(), if any: after the event being
     * dispatched, the event thread has the queue again.
     */
    public synchronized void popEventDispatcher() {
        if (fDispatcher == null)
            return;

        fDispatching = false;
        // When pop runs inside an event the dispatcher itself is handling, it is not interrupted.
        // The loop ends once that event returns, because fDispatching is already false.
        if (Thread.currentThread() != fDispatcher)
            fDispatcher.interrupt();
        fDispatcher = null;
    }
}
