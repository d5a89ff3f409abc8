/*
 * Backs an AWT Scrollbar with a native Carbon control. It clamps bounds to a fixed thickness,
 * copies the Scrollbar's range, visible amount and value into the control, and turns native
 * tracking into AdjustmentEvents. A mouse press posts a MOUSE_PRESSED event and hands control to
 * the inner Tracker. During tracking, arrow and page parts compute a clamped target and post a
 * deferred update; that update sets the native value, then the Scrollbar model, then posts the
 * event. Native calls run between CarbonLock.acquire and release, and setValues does nothing until
 * fControl exists.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.GState;
import com.apple.mrj.internal.awt.util.Deferred;
import com.apple.mrj.macos.carbon.CarbonLock;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.ScrollbarPeer;

public class VScrollbarPeer extends VControlPeer implements ScrollbarPeer, ToolkitPeer {
    /*
    FIELDS
    */

    static protected short kScrollbarWidth = 16;
    /**
     * Shortest allowed length along the scrolling axis, four thicknesses (64 with a 16-unit
     * width); setBounds and getMinimumSize enforce it.
     */
    static protected int kMinLongDimension = kScrollbarWidth * 4;

    Scrollbar fScrollbar;

    /**
     * Step sizes for the arrow and page parts, read by Tracker.action and copied from the
     * Scrollbar in initialize.
     */
    protected int fLineIncrement = 1;
    protected int fPageIncrement = 1;
    /**
     * Native range bounds. fMax already has the visible amount subtracted (see setValues), and
     * Tracker.action clamps its targets to fMin..fMax.
     */
    protected int fMin;
    protected int fMax;

    /**
     * Built in createControl; mousePressed relies on it being set.
     */
    protected Tracker fTracker;

    /**
     * Set from the Scrollbar's orientation in initialize; until then it is false, so sizing code
     * treats the bar as vertical.
     */
    protected boolean fIsHorizontal;
    /**
     * True only while trackControl0 is inside the blocking tracking call; setValue ignores calls
     * while it is set.
     */
    private boolean fIsScrolling = false;

    /**
     * Cap on the short side, used by initialize, setBounds and the size methods.
     */
    protected int fMaxThickness = kScrollbarWidth;

    /*
    METHODS
    */

    public VScrollbarPeer(Scrollbar target) {
        super(target, (short) 386);
        fScrollbar = target;
    }

    /**
     * Copies the increments and orientation from the Scrollbar, then corrects fBounds before the
     * superclass initializes with them.
     */
    public synchronized void initialize() {
        setLineIncrement(fScrollbar.getLineIncrement());
        setPageIncrement(fScrollbar.getPageIncrement());

        fIsHorizontal = fScrollbar.getOrientation() == Scrollbar.HORIZONTAL;

        if (fIsHorizontal) {
            // A zero or too-large thickness becomes fMaxThickness; a smaller nonzero one is kept.
            if (fBounds.height == 0)
                fBounds.height = fMaxThickness;
            else if (fBounds.height > fMaxThickness)
                fBounds.height = fMaxThickness;
        }
        else {
            if (fBounds.width == 0)
                fBounds.width = fMaxThickness;
            else if (fBounds.width > fMaxThickness)
                fBounds.width = fMaxThickness;
        }

        // Forces the long side to exceed the short one: a vertical bar 16 wide and 10 high becomes
        // 32 high.
        if (fIsHorizontal) {
            if (fBounds.width <= fBounds.height)
                fBounds.width = fBounds.height + fMaxThickness;
        }
        else {
            if (fBounds.height <= fBounds.width)
                fBounds.height = fBounds.width + fMaxThickness;
        }

        // Runs last so the superclass sees the corrected bounds.
        super.initialize();
    }

    protected void createControl() {
        super.createControl();
        setValues(fScrollbar.getValue(), fScrollbar.getVisible(), fScrollbar.getMinimum(), fScrollbar.getMaximum());

        // Built after super.createControl because the Tracker constructor captures fControl at
        // that moment.
        fTracker = new Tracker();
    }

    /**
     * These zero and empty values only seed the superclass; the real range and value come from
     * setValues in createControl.
     */
    protected short getMaxValue() {
        return 0;
    }

    protected short getInitialValue() {
        return 0;
    }

    protected String getTitle() {
        return "";
    }

    /**
     * Sets the view size first, then the maximum, the minimum and finally the value through
     * setValue, which is dropped during tracking. Example: min 0, max 100 and visible 10 give a
     * native range of 0..90, so the value stops at 90 with 10 units in view.
     */
    public void setValues(int value, int visibleAmount, int min, int max) {
        try {
            CarbonLock.acquire();
            if (fControl != null) {
                // Set our values
                fMin = min;
                fMax = max - visibleAmount;

                // First, the view size...
                fControl.setViewSize(visibleAmount);

                // Now, for the values themselves
                fControl.set32BitMaximum(fMax);
                fControl.set32BitMinimum(fMin);

                // Finally, the current value
                setValue(value);
            }
        } finally {
            CarbonLock.release();
        }
    }

    // Here's the Real work, you see?
    final void _setValue(int value) {
        // Skips the fIsScrolling check, so the Tracker's deferred update can still set the value.
        // The repaint happens after the lock is released.
        try {
            CarbonLock.acquire();
            if (fControl != null)
                fControl.set32BitValue(value);
        } finally {
            CarbonLock.release();
        }
        repaint();
    }

    public void setValue(int val) {
        // While tracking, the native value changes only through _setValue.
        if (!fIsScrolling) {
            _setValue(val);
        }
    }

    public int getValue() {
        try {
            CarbonLock.acquire();
            // Returns 0 when there is no control yet.
            if (fControl != null)
                return fControl.get32BitValue();
            else
                return 0;
        } finally {
            CarbonLock.release();
        }
    }

    public void setLineIncrement(int val) {
        fLineIncrement = val;
    }

    public void setPageIncrement(int val) {
        fPageIncrement = val;
    }

    /**
     * Clamps the thickness like initialize, and also raises the long side to kMinLongDimension.
     * Example: a horizontal request of 30 by 40 becomes 64 by 16.
     */
    public synchronized void setBounds(int x, int y, int width, int height) {
        if (fIsHorizontal) {
            if (height == 0)
                height = fMaxThickness;
            else if (height > fMaxThickness)
                height = fMaxThickness;

            if (width < kMinLongDimension) {
                width = kMinLongDimension;
            }
        }
        else {
            if (width == 0)
                width = fMaxThickness;
            else if (width > fMaxThickness)
                width = fMaxThickness;

            if (height < kMinLongDimension) {
                height = kMinLongDimension;
            }
        }

        super.setBounds(x, y, width, height);
    }

    public Dimension getMinimumSize() {
        if (fIsHorizontal)
            return new Dimension(kMinLongDimension, fMaxThickness);
        else
            return new Dimension(fMaxThickness, kMinLongDimension);
    }

    /**
     * Keeps the superclass's long dimension and replaces the short one with fMaxThickness.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();

        if (fIsHorizontal)
            return new Dimension(size.width, fMaxThickness);
        else
            return new Dimension(fMaxThickness, size.height);
    }

    /**
     * Font changes are ignored.
     */
    public void setFont(Font f) {
    }

    String getLabel() {
        return "";
    }

    /**
     * Draws only when visible and exposed. sync runs before the lock is taken, and the port is set
     * before doPaint draws.
     */
    public void paint() {
        if (isVisibleAndExposed()) {
            sync();

            try {
                CarbonLock.acquire();
                // Paint the border and scrollbar
                setPort(17);
                doPaint();
            } finally {
                CarbonLock.release();
            }
        }
    }

    /**
     * Drawing is enabled only around drawInCurrentPort and disabled right after. Callers set the
     * port first, as paint does.
     */
    void doPaint() {
        try {
            CarbonLock.acquire();
            // Draw the actual control
            enableDrawing();
            fControl.drawInCurrentPort();
            disableDrawing();
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Control-modified presses go to the inherited handler and skip tracking. Other presses post
     * MOUSE_PRESSED before tracking, so that event is queued ahead of any deferred adjustment the
     * tracking posts.
     */
    public void mousePressed(Point localpos, int modifiers, long when) {
        if ((modifiers & InputEvent.CTRL_MASK) != 0) {
            super.mousePressed(localpos, modifiers, when);
            return;
        }

        MouseEvent event = new MouseEvent(fComponent, MouseEvent.MOUSE_PRESSED, when, modifiers, localpos.x, localpos.y, 1, false);
        postEventForComponent(event);
        trackControl0(event);
    }

    /**
     * Empty; this peer tracks through trackControl0, called from mousePressed.
     */
    protected void trackControl(MouseEvent event) {
    }

    protected void trackControl0(MouseEvent event) {
        // This defers the tracking to the Tracker class
        fIsScrolling = true;
        // Blocks until the user releases. Arrow and page parts get no event here because
        // Tracker.action handles them.
        short part = fTracker.trackControl(event);
        fIsScrolling = false;

        // 129: indicator (thumb) part
        if (part == 129)
            handleTrackResult(part, event.getModifiers());

        repaint();
    }

    /**
     * Reads the final native value, stores it in the Scrollbar and posts a TRACK adjustment
     * carrying a second read of that value.
     */
    protected void handleTrackResult(int part, int modifiers) {
        int newValue = getValue();
        fScrollbar.setValue(newValue);
        postEventForComponent(new AdjustmentEvent((Scrollbar) fComponent, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, getValue()));
    }

    /*
    INNER CLASS: TRACKER
    */

    class Tracker extends ScrollbarTracker {
        /**
         * Binds the tracker to this peer and to its current fControl, so it must be built after
         * the control exists.
         */
        Tracker() {
            super(VScrollbarPeer.this, VScrollbarPeer.this.fControl);
        }

        /**
         * Queues the update instead of applying it. On dispatch it sets the native value with the
         * window port saved and restored, then the Scrollbar model, then posts the
         * AdjustmentEvent. Listeners therefore read a model that already matches the event.
         */
        void postDeferredSetValue(final int targetValue, final int transitionKind) {
            VScrollbarPeer.this.postEventForComponent(new Deferred() {
                public void dispatch() {
                    final int eventType = AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED;

                    VScrollbarPeer.this.sync();
                    try {
                        CarbonLock.acquire();
                        GState save = VScrollbarPeer.this.setWindowPort();
                        VScrollbarPeer.this._setValue(targetValue);
                        save.restore();
                    } finally {
                        CarbonLock.release();
                    }
                    fScrollbar.setValue(targetValue);
                    VScrollbarPeer.this.postEventForComponent(new AdjustmentEvent(fScrollbar, eventType, transitionKind, targetValue));
                }
            });
        }

        /**
         * A thumb move reports the current native value as TRACK. Other parts step by the line or
         * page increment and clamp to fMin..fMax. Example: value 5, line increment 10 and the up
         * arrow give -5, clamped to 0 and posted as UNIT_DECREMENT; if the value is already 0, the
         * target equals it and only a repaint happens.
         */
        protected void action(short partCode) {
            // 129: indicator (thumb) part
            if (partCode == 129) {
                postDeferredSetValue(VScrollbarPeer.this.getValue(), AdjustmentEvent.TRACK);
            } else {
                int currentValue = VScrollbarPeer.this.getValue();
                int targetValue, valDelta;
                int transitionKind = 0;

                targetValue = currentValue;
                valDelta = 0;

                // Part codes: 20 up arrow, 21 down arrow, 22 page up, 23 page down
                switch (partCode) {
                    case 20:
                        valDelta = -fLineIncrement;
                        transitionKind = AdjustmentEvent.UNIT_DECREMENT;
                        break;
                    case 21:
                        valDelta = fLineIncrement;
                        transitionKind = AdjustmentEvent.UNIT_INCREMENT;
                        break;
                    case 22:
                        valDelta = -fPageIncrement;
                        transitionKind = AdjustmentEvent.BLOCK_DECREMENT;
                        break;
                    case 23:
                        valDelta = fPageIncrement;
                        transitionKind = AdjustmentEvent.BLOCK_INCREMENT;
                        break;
                }

                // Part codes outside 20..23 leave transitionKind at 0 and do nothing.
                if (transitionKind != 0) {
                    targetValue = currentValue + valDelta;

                    if (targetValue < fMin)
                        targetValue = fMin;

                    if (targetValue > fMax)
                        targetValue = fMax;

                    if (targetValue != currentValue)
                        postDeferredSetValue(targetValue, transitionKind);
                    else
                        VScrollbarPeer.this.paint();
                }
            }
        }
    }
}
