package com.apple.buckyball.app;

/**
 * A <code>WindowEventListener</code> that handles no event. Subclasses override the events they
 * handle.
 */
public abstract class WindowEventAdapter implements WindowEventListener {
}
