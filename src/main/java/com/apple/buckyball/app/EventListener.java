package com.apple.buckyball.app;

/**
 * The common type of the objects that Carbon events are handed to: the listener interfaces of the
 * event classes extend it, and an <code>EventHandler</code> is one, so that a handler can be its
 * own listener.
 */
public interface EventListener {
}
