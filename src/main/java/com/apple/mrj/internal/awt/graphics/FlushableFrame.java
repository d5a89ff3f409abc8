/*
 * Contract a frame meets so DrawingFlusher can queue, protect and flush it.
 */
package com.apple.mrj.internal.awt.graphics;

public interface FlushableFrame extends Flushable {
        public boolean isVisible();
        public FlushLink getLink();
        public void flushAll(boolean explicitFlush);
        public boolean getFlushingAllowed();
}
