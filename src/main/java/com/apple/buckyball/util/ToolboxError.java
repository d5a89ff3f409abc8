package com.apple.buckyball.util;

/**
 * Thrown when a toolbox call fails; carries the OSStatus (or OSErr) the call returned.
 */
public class ToolboxError extends RuntimeException {

    /**
     * The status is appended to the message, so a message ending in "returned error " reads
     * "returned error -50".
     */
    public ToolboxError(String message, int status) {
        super(message + status);
        // The status is kept apart from the message so that exceptionToOSStatus can return it.
        fStatus = status;
    }

    /** The status the failing call returned. */
    public int getStatus() {
        return fStatus;
    }

    private final int fStatus;
}
