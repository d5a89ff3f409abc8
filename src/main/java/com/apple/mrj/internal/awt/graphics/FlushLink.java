package com.apple.mrj.internal.awt.graphics;

/**
 * A frame's entry in the DrawingFlusher's bookkeeping. Each FlushableFrame owns one for its life;
 * its protection count tells the flusher to leave the frame alone while painting is in progress.
 */
public final class FlushLink {
    /**
     * While above zero the frame is not queued for flushing; DrawingFlusher raises it in
     * setProtectedFrame and lowers it in stopProtectingFrame and flushOneFrame.
     */
    int fFlushProtectionCount = 0;

    /**
     * The frame is not kept; the link holds only the protection count.
     */
    public FlushLink(FlushableFrame frame) {
    }
}
