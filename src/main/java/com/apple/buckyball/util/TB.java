package com.apple.buckyball.util;

import com.apple.mrj.macos.toolbox.MacOSError;

/**
 * Checks of toolbox results, and the conversions between Java values and the parameter buffers and
 * status codes that the toolbox uses.
 */
public final class TB {

    private TB() {
    }

    /** Throws a ToolboxError when an OSStatus or OSErr is not noErr (0). */
    public static void check(int status) {
        if (status != 0) {
            // The status is appended to the message, as ToolboxError does.
            throw new ToolboxError("Toolbox call returned error ", status);
        }
    }

    /**
     * Returns the pointer or handle a toolbox allocation gave; 0 means the allocation failed, and
     * that is reported as an out-of-memory condition.
     */
    public static int checkAlloc(int ptrOrHandle) {
        if (ptrOrHandle == 0) {
            // Reported as OutOfMemoryError so that exceptionToOSStatus maps it back to memFullErr.
            throw new OutOfMemoryError("Toolbox allocation failed");
        }
        return ptrOrHandle;
    }

    /**
     * The status a toolbox callback returns for an exception that it caught: the status of a
     * ToolboxError or MacOSError, memFullErr (-108) for OutOfMemoryError, paramErr (-50) for
     * IllegalArgumentException, and -1 for anything else.
     */
    public static int exceptionToOSStatus(Throwable t) {
        // The toolbox's own statuses are checked first, so they pass through unchanged.
        if (t instanceof ToolboxError) {
            return ((ToolboxError) t).getStatus();
        }
        if (t instanceof MacOSError) {
            return ((MacOSError) t).getErrorNumber();
        }
        if (t instanceof OutOfMemoryError) {
            return -108;
        }
        if (t instanceof IllegalArgumentException) {
            return -50;
        }
        // Any other Throwable, including other Errors, gives -1.
        return -1;
    }

    /** The 4 bytes of an int parameter, high byte first as the toolbox reads them. */
    public static byte[] intToArray(int value) {
        // For example 0x01020304 gives the bytes 1, 2, 3, 4.
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    /** The 2 bytes of a short parameter, high byte first. */
    public static byte[] shortToArray(short value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }
}
