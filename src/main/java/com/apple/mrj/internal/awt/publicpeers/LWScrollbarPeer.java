/*
 * Draws an AWT Scrollbar through a lightweight LWScrollBar and turns its tracking into AWT events.
 * initialize must run first: it reads the orientation, creates the LWScrollBar and clamps the
 * bounds, and later sizing, painting and mouse handling all use that object. Mouse events reach
 * the LWScrollBar through handleEvent, and a repaint follows when it reports a change. The
 * LWScrollBar calls back trackAction, which maps the part to an adjustment type, clamps the value
 * to the range stored by setValues, and queues a DeferredSetValue followed by an AdjustmentEvent.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.ScrollbarPeer;

/**
 * Registers itself as the track listener of its own LWScrollBar, so track callbacks arrive in
 * trackAction below.
 */
public class LWScrollbarPeer extends VComponentPeer implements ScrollbarPeer, ToolkitPeer, LWScrollBar.TrackListener
{
    // Scrollbars themselves have a fixed thickness; the min length
    // can be various. But we can't allow the user to resize it
    // too small.
    protected static final short kScrollbarWidth = 16;
    /**
     * Floor for the long side in setBounds and the long side reported by getMinimumSize, while the
     * short side is held to fMaxThickness.
     */
    protected static final int kMinLongDimension = 64;

    private int fValue; // current value
    /**
     * fMin and fMax start at 0 and change only in setValues; trackAction clamps against them, so
     * before setValues runs every track value becomes 0.
     */
    private int fMin; // min value
    private int fMax; // max value
    private boolean fIsHorizontal;
    /**
     * Null until initialize creates it, so setBounds, painting and mouse handling need initialize
     * to have run first; DeferredSetValue also locks on this object.
     */
    LWScrollBar fLWScrollbar;

    private Adjustable fAdjustable;
    Scrollbar fScrollbar;

    private boolean fIsScrolling = false; // true if tracking
    /**
     * Upper bound and default for the short side, applied in initialize and setBounds and used by
     * the size queries.
     */
    protected int fMaxThickness = kScrollbarWidth;

    // Should this widget be drawn as active?
    boolean fWindowActive = true;

    public LWScrollbarPeer(Scrollbar target)
    {
        super(target);
        fScrollbar = target;
        fAdjustable = fScrollbar; // collect adjustable through component
    }

    // Adjustable navigation objects may need initialization after creation
    public synchronized void initialize()
    {
        // Orientation and window state must be read before the LWScrollBar is built below, because
        // its constructor takes the orientation.
        setLineIncrement(fScrollbar.getLineIncrement());
        setPageIncrement(fScrollbar.getPageIncrement());
        fIsHorizontal = fScrollbar.getOrientation() == Scrollbar.HORIZONTAL;
        fWindowActive = getOwningWindow().isHighlighted();

        if (fIsHorizontal)
        {
            fLWScrollbar = new LWScrollBar(true, this);
            fLWScrollbar.setAdjustable(fAdjustable);
        }
        else
        {
            fLWScrollbar = new LWScrollBar(false, this);
            fLWScrollbar.setAdjustable(fAdjustable);
        }

        // Clamp the short side, treating 0 as unset: a horizontal bar 30 high becomes 16, and one
        // 0 high also becomes 16.
        if (fIsHorizontal)
        {
            if (fBounds.height == 0)
                fBounds.height = fMaxThickness;
            else if (fBounds.height > fMaxThickness)
                fBounds.height = fMaxThickness;
        }
        else
        {
            if (fBounds.width == 0)
                fBounds.width = fMaxThickness;
            else if (fBounds.width > fMaxThickness)
                fBounds.width = fMaxThickness;
        }
        // Keep the long side longer than the short one: a horizontal bar 10 wide and 16 high
        // becomes 32 wide.
        if (fIsHorizontal)
        {
            if (fBounds.width <= fBounds.height)
                fBounds.width = fBounds.height + fMaxThickness;
        }
        else
        {
            if (fBounds.height <= fBounds.width)
                fBounds.height = fBounds.width + fMaxThickness;
        }

        // fBounds is fixed up before the base initialize so the base peer starts with the clamped
        // size.
        super.initialize();

        // Set up LWScrollbar within this component's limbs
        Rectangle bounds = new Rectangle(0, 0, fBounds.width, fBounds.height);
        fLWScrollbar.setBounds(bounds);
    }

    /**
     * Only value, min and max are kept; the visible amount is not stored, and a repaint is
     * requested.
     */
    public void setValues(int value, int visible, int min, int max)
    {
        fValue = value;
        fMin = min;
        fMax = max;
        repaint();
    }

    public void setLineIncrement(int l)
    {
    }

    public void setPageIncrement(int l)
    {
    }

    Graphics fGraphics = null;
    /**
     * Returns the first Graphics obtained from the base peer on every later call; it is never
     * disposed here.
     */
    public Graphics getGraphics()
    {
        if (fGraphics == null)
            fGraphics = super.getGraphics();
        return fGraphics;
    }

    void internalPaintForStateChange()
    {
        // The finally block makes sure endPainting runs even when the LWScrollBar's paint throws.
        beginPainting();
        try
        {
            fLWScrollbar.paint(getGraphics(), fWindowActive);
        }
        finally
        {
            endPainting();
        }
    }

    /**
     * Paints the same way for paint and update; isPaint does not change anything.
     */
    public void reallyDoThePaintOrUpdate(boolean isPaint)
    {
        fLWScrollbar.paint(getGraphics(), fWindowActive);
    }

    public void internalPaintImmediately(Graphics g)
    {
        // A null Graphics falls back to the cached one from getGraphics.
        if (g == null)
            g = getGraphics();
        fLWScrollbar.paint(g, fWindowActive);
    }

    public void notify(int cmd)
    {
        // Commands 0 and 2 mark the window inactive, 1 marks it active, and 3 reads the owning
        // window's highlight again; other commands leave the flag as it is.
        super.notify(cmd);
        // track whether the owning window is active
        switch (cmd)
        {
            case 0:
            case 2:
                fWindowActive = false;
                break;
            case 1:
                fWindowActive = true;
                break;
            case 3:
                fWindowActive = getOwningWindow().isHighlighted();
                break;
        }
    }

    public void setBounds(int x, int y, int w, int h)
    {
        // Short side is clamped as in initialize and the long side is raised to 64: a vertical
        // request of 0 by 40 becomes 16 by 64.
        if (fIsHorizontal)
        {
            if (h == 0)
                h = fMaxThickness;
            else if (h > fMaxThickness)
                h = fMaxThickness;

            if (w < kMinLongDimension)
                w = kMinLongDimension;
        }
        else
        {
            if (w == 0)
                w = fMaxThickness;
            else if (w > fMaxThickness)
                w = fMaxThickness;

            if (h < kMinLongDimension)
                h = kMinLongDimension;
        }
        // The LWScrollBar is resized to the clamped size before the base peer is, so both keep the
        // same dimensions.
        fLWScrollbar.setBounds(new Rectangle(0, 0, w, h));
        super.setBounds(x, y, w, h);
    }

    public Dimension getMinimumSize()
    {
        if (fIsHorizontal)
            return new Dimension(kMinLongDimension, fMaxThickness);
        else
            return new Dimension(fMaxThickness, kMinLongDimension);
    }

    Dimension getBestSize()
    {
        // Always 32 by 32; getPreferredSize keeps its long side, so a horizontal bar prefers 32 by
        // 16.
        return new Dimension(fMaxThickness * 2, fMaxThickness * 2);
    }

    public Dimension getPreferredSize()
    {
        Dimension bestSize = getBestSize();
        Dimension preferred;

        if (fIsHorizontal)
            preferred = new Dimension(bestSize.width, fMaxThickness);
        else
            preferred = new Dimension(fMaxThickness, bestSize.height);
        return preferred;
    }

    public void setFont(Font font)
    {
    }

    String getLabel()
    {
        return "";
    }


// scrolling code
    synchronized void handleScrollEvents(MouseEvent me)
    {
        // Synchronized with initialize; a repaint happens only when the LWScrollBar reports that
        // its state changed.
        if (fLWScrollbar.handleScrollEvents(me))
        {
            internalPaintForStateChange();
        }
    }

    public void handleEvent(AWTEvent e)
    {
        int eventID = e.getID();
        // Covers every mouse ID from MOUSE_FIRST to MOUSE_DRAGGED; the event still goes to the
        // base peer afterwards.
        if (eventID >= MouseEvent.MOUSE_FIRST &&
                    eventID <= MouseEvent.MOUSE_DRAGGED)
            handleScrollEvents((MouseEvent)e);
        super.handleEvent(e);
    }

    public void mousePressed(Point p, int modifiers, long when)
    {
        // A control-click skips the scrollbar and goes to the base peer's handling instead.
        if ((modifiers & InputEvent.CTRL_MASK) != 0)
        {
            super.mousePressed(p, modifiers, when);
            return;
        }
        // target the related Scrollbar component
        MouseEvent e = new MouseEvent(fComponent, MouseEvent.MOUSE_PRESSED, when, modifiers, p.x, p.y, 1, false);
        postEventForComponent(e);

        internalPaintForStateChange();
    }

    Adjustable getAdjustable()
    {
        return fAdjustable;
    }

// control action from the LWScrollbar
    public void trackAction(int inPartCode, int newValue)
    {
        // Parts 0 to 4 map to unit, block and track adjustments; any other part leaves -1 and
        // nothing is posted.
        int adjType = -1;
        switch (inPartCode)
        {
            case 0:
                adjType = AdjustmentEvent.UNIT_INCREMENT;
                break;
            case 1:
                adjType = AdjustmentEvent.UNIT_DECREMENT;
                break;
            case 2:
                adjType = AdjustmentEvent.BLOCK_INCREMENT;
                break;
            case 3:
                adjType = AdjustmentEvent.BLOCK_DECREMENT;
                break;
            case 4:
                adjType = AdjustmentEvent.TRACK;
                break;
        }

        if (adjType != -1)
        {
            // Clamp to the stored range: with min 0 and max 100, a value of 120 is posted as 100.
            if (newValue < fMin)
                newValue = fMin;
            if (newValue > fMax)
                newValue = fMax;
            postDeferredSetValue(newValue, adjType);
        }
    }

    void postDeferredSetValue(int newValue, int adjType)
    {
        // post the value change before the adjustment event
        postEventForComponent(new DeferredSetValue(this, newValue));
        // The AdjustmentEvent carries the same clamped value that DeferredSetValue will apply.
        postEventForComponent(new AdjustmentEvent(fScrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, adjType, newValue));
    }
}
