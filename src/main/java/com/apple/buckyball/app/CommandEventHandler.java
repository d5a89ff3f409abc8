package com.apple.buckyball.app;

/**
 * Handles the commands (kEventCommandProcess) sent to an event source and passes them to its
 * listener, or to its own method when it has no listener.
 */
public class CommandEventHandler extends EventHandler implements CommandEventListener {
    public CommandEventHandler(EventSource source, CommandEventListener listener) {
        super(source, listener, CommandEvent.kEventClass, kEventKinds);
    }

    Event wrapEventRef(int handlerRef, int eventRef) {
        return new CommandEvent(handlerRef, eventRef, false);
    }

    /**
     * The listener is always a CommandEventListener, because the constructor takes only that type.
     */
    boolean handleEvent(Event event) {
        return ((CommandEventListener)getListener()).handleCommand((CommandEvent)event);
    }

    /**
     * What the handler does when it is its own listener: nothing is handled, so every command
     * passes on to the next handler.
     */
    public boolean handleCommand(CommandEvent event) {
        return false;
    }

    // kEventCommandProcess
    private static final int[] kEventKinds = { 1 };
}
