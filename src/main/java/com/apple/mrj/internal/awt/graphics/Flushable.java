package com.apple.mrj.internal.awt.graphics;

/**
 * A peer whose drawing is buffered and flushed to the screen: DrawingFlusher asks it whether it
 * has drawing waiting and brackets painting with beginPainting and endPainting, which flushes.
 */
public interface Flushable {
        /**
         * True when drawing has been done that has not been flushed yet.
         */
        public boolean getNeedsFlush();
        /**
         * beginPainting and endPainting come in pairs around each paint, begin first.
         */
        public void beginPainting();
        public void endPainting();
}
