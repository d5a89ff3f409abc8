package com.apple.buckyball.app;

/**
 * Receives the Apple events of the class and ID it is installed for with
 * <code>Application.addAppleEventListener</code>.
 */
public interface AppleEventListener {
    /**
     * Handle an Apple event. Returns <code>true</code> if the event was handled; <code>reply</code> is
     * <code>null</code> when the sender expects no reply.
     */
    public boolean handleAppleEvent(AppleEvent ae, AppleEvent reply);
}
