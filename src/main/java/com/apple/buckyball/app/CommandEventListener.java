package com.apple.buckyball.app;

/**
 * Receives the commands (menu items, command keys) that a <code>CommandEventHandler</code> is
 * installed for.
 */
public interface CommandEventListener extends EventListener {
    /**
     * Process a command. Returns <code>true</code> if the command was handled, <code>false</code> to
     * pass it on to the next handler.
     */
    public boolean handleCommand(CommandEvent event);
}
