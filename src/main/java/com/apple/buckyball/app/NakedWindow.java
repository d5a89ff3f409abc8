package com.apple.buckyball.app;

import com.apple.buckyball.util.Rect;

/**
 * A window without a title, of the given class and attributes: a bare panel such as a floating
 * window that draws its own frame.
 */
public class NakedWindow extends Window {
    public NakedWindow(Window parent, Rect bounds, int wclass, int attrs) {
        // The title is empty. The class and attributes pass to Window unchanged.
        super("", parent, bounds, wclass, attrs);
    }
}
