/*
 * Implements a lightweight scroll container peer that draws its own border, scrollbars and child
 * area. Subclasses supply the scrollbar policy, the two Adjustables and the child handling.
 * initialize turns the policy into the fHasScrollbars and fCanHideScrollbars flags and decides
 * which bars show from fChildBounds against fBounds. setScrollbarBounds then places the
 * LWScrollBar objects in the right and bottom strips. Mouse and key input flows through
 * handleEvent to the bars, or to setScrollPosition. An autoscroll timer replays the last mouse
 * event every 50 ms. Nearly every state change ends in paintScrollContainer, which clears the
 * area, paints the child, the border and the visible bars in that order.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.cursors.CursorManager;
import com.apple.mrj.internal.awt.guirenderer.GUIRenderer;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import sun.misc.Timeable;
import sun.misc.Timer;

public abstract class LWScrollContainer extends VComponentPeer implements ToolkitPeer
{	private static final boolean DEBUG 	=  false;
    /**
     * Both bars always exist, even under a never-show policy; fHScrollVis and fVScrollVis alone
     * decide whether they take space, get painted or get hit-tested.
     */
    LWScrollBar fHorizontalScrollbar = new LWScrollBar(true);
    LWScrollBar fVerticalScrollbar = new LWScrollBar(false);

    /**
     * Null while no autoscroll runs; startTimer creates it and stopTimer clears it.
     */
    protected EventAutoscrollTimer	fAutoscrollTimer;
    protected	boolean			 		fHasScrollbars;
    protected	boolean			 		fWindowActive;
    /**
     * Set by checkGrowZone; setScrollbarBounds shortens a bar by one scrollbar width when this is
     * true and the other bar is hidden.
     */
    protected   boolean					fInGrowZone = false;

    protected static final short  kScrollbarWidth = VScrollbarPeer.kScrollbarWidth;
    protected   boolean			fCanHideScrollbars;
    protected   boolean			fHScrollVis = false, fVScrollVis = false;
    protected   boolean			fChildNeedsLayout = false;
    /**
     * True while the last checked mouse position lay in a scrollbar strip; getCursor then returns
     * the default arrow.
     */
    protected   boolean			fOverScrollbars = false;

    protected   Rectangle		fChildBounds;		// location of child from upper left of our view area
    /**
     * Width of the border ring on every side; all insets, bar positions and the child area are
     * offset by it.
     */
    protected   int				fBorderInset = 0;

    /**
     * Leaves room for one bar's thickness plus the bar's shortest allowed length, so each bar can
     * always be laid out.
     */
    protected final int kMinWidth = kScrollbarWidth + VScrollbarPeer.kMinLongDimension;
    protected final int kMinHeight = kScrollbarWidth + VScrollbarPeer.kMinLongDimension;

// abstract methods, implemented by subclasses
    abstract protected int              getDisplayPolicy();
    abstract protected void             layoutChild();

    abstract protected Adjustable       getHAdjustable();
    abstract protected Adjustable       getVAdjustable();

    abstract protected void             paintChild(boolean hasFocus, Component focusChild);
    abstract protected void             finishChildResized(int w, int h);
    abstract protected void				initializeChildBounds();
    abstract protected void				updateChildView();
    abstract protected void				updateChildPosition();

    public LWScrollContainer (Component target)
    { 	super(target);
    }

    /**
     * Order matters: the policy flags must be set before createScrollBars reads
     * fCanHideScrollbars, and fChildBounds must exist before it is compared with fBounds.
     */
    public synchronized void initialize()
    { 	super.initialize();

        int policy = getDisplayPolicy();
        fHasScrollbars = policy != ScrollPane.SCROLLBARS_NEVER;
        fCanHideScrollbars = policy == ScrollPane.SCROLLBARS_AS_NEEDED;
        fWindowActive = getOwningWindow().isHighlighted();

        initializeChildBounds();
        // initializeChildBounds may leave the field unset when there is no child peer yet; an
        // empty rectangle keeps later code from failing on null.
        if (fChildBounds == null) fChildBounds = new Rectangle(0, 0, 0, 0);

        if (fHasScrollbars) createScrollBars();
    }

    public Dimension getMinimumSize()
    { return new Dimension(kMinWidth, kMinHeight);
    }

    /**
     * The bar's thickness counts minus one because setScrollbarBounds starts the bar one pixel
     * further right, at w - kScrollbarWidth - fBorderInset + 1. That is exactly where the child
     * area of width w - 2*fBorderInset - (kScrollbarWidth - 1) ends, so bar and child area meet
     * without a gap.
     */
    protected int getWidthInset ()
    { return 2*fBorderInset + (fVScrollVis ? kScrollbarWidth - 1 : 0);
    }
    protected int getHeightInset ()
    { return 2*fBorderInset + (fHScrollVis ? kScrollbarWidth - 1 : 0);
    }

    public Insets getInsets ()
    { return new Insets(fBorderInset, fBorderInset, getHeightInset(), getWidthInset());
    }

    /**
     * Same rectangle as getHighlightBounds: the inside of the border, less the strips taken by
     * visible bars.
     */
    public Rectangle getChildAreaBounds ()
    { return new Rectangle(fBorderInset, fBorderInset, fBounds.width - getWidthInset(), fBounds.height - getHeightInset());
    }

    /**
     * True only for a point inside a visible bar's bounds; the border and the child area give
     * false.
     */
    public boolean containsButNotInChildren (int x, int y)
    { boolean result = false;
        if (fVScrollVis && fVerticalScrollbar != null)
            result = fVerticalScrollbar.getBounds().contains(x, y);
        if (!result && fHScrollVis && fHorizontalScrollbar != null)
            result = fHorizontalScrollbar.getBounds().contains(x, y);
        return result;
    }

    Rectangle getHighlightBounds ()
    { return new Rectangle(fBorderInset, fBorderInset, fBounds.width - getWidthInset(), fBounds.height - getHeightInset());
    }

    Point getChildOffset ()
    { return new Point(fBorderInset, fBorderInset);
    }

    public int getHScrollbarHeight() {
        return kScrollbarWidth;
    }

    public int getVScrollbarWidth() {
        return kScrollbarWidth;
    }

    public Cursor getCursor ()
    { if (fOverScrollbars) return null;		// return null for default arrow
        return super.getCursor();
    }

    /**
     * Consumed input events are dropped first, so no scrolling or cursor change happens for them.
     */
    public void	handleEvent(final AWTEvent e)
    {
        if (e instanceof InputEvent && ((InputEvent) e).isConsumed())
            return;
        int id = e.getID();
        if (id >= MouseEvent.MOUSE_FIRST && id <= MouseEvent.MOUSE_DRAGGED)
        {
            final MouseEvent me = (MouseEvent) e;
            int x = me.getX(), y = me.getY();
            // check to see whether cursor needs to be flipped (not while dragging outside the scrollbars)
            boolean isDrag = id == MouseEvent.MOUSE_DRAGGED;
            // While dragging, the cursor is only rechecked if it is already the arrow. A drag that
            // starts in the child area keeps its cursor when it crosses into the bars, but a drag
            // that leaves the bars still restores it.
            if (fOverScrollbars || !isDrag)
            {
                boolean overScrollbars = false;
                // A point is over the bars if it lies past the child area's right edge while the
                // vertical bar shows, or below its bottom edge while the horizontal bar shows.
                if ((fVScrollVis && x > fBounds.width - getWidthInset()) || (fHScrollVis && y > fBounds.height - getHeightInset()))
                    overScrollbars = true;
                if (overScrollbars != fOverScrollbars)
                {
                    fOverScrollbars = overScrollbars;
                    CursorManager.cursorChanged(this);
                }
            }
            // me is typed MouseEvent, so this calls the MouseEvent overload below, not this method
            // again.
            handleEvent(me);
        }
        else if (id >= KeyEvent.KEY_FIRST && id <= KeyEvent.KEY_LAST)
        {
            handleKey((KeyEvent) e);
        }
        else if (id == 2499)	// mouse wheel
        {
            final MouseWheelEvent mwe = (MouseWheelEvent) e;
            handleMouseWheel(mwe);
        }
        else super.handleEvent(e);
    }

    /**
     * Wheel scrolling is vertical only; the horizontal value is passed on unchanged.
     */
    protected void handleMouseWheel (final MouseWheelEvent event)
    { 	Adjustable hAdjustable = getHAdjustable();
        Adjustable vAdjustable = getVAdjustable();

        // For example, a rotation of 2 with a unit increment of 10 gives amount 20, so the
        // requested vertical value drops by 20.
        int amount = event.getWheelRotation()*vAdjustable.getUnitIncrement();

        setScrollPosition(hAdjustable.getValue(), vAdjustable.getValue() - amount);
    }

    /**
     * Only key presses act, and only when the policy allows scrollbars.
     */
    protected void handleKey (final KeyEvent event)
    { 	if (!fHasScrollbars)
            return;

        if (event.getID() != KeyEvent.KEY_PRESSED)
            return;

        int dx = 0, dy = 0;
        Adjustable hAdjustable = getHAdjustable();
        Adjustable vAdjustable = getVAdjustable();
        switch (event.getKeyCode())
        {
            // Signs are inverted because the final call subtracts: with value 30 and unit 10,
            // VK_DOWN gives dy = -10 and a requested value of 40.
            case java.awt.event.KeyEvent.VK_DOWN:		dy = -vAdjustable.getUnitIncrement();	break;
            case java.awt.event.KeyEvent.VK_UP:		dy = vAdjustable.getUnitIncrement();	break;
            case java.awt.event.KeyEvent.VK_LEFT:		dx = hAdjustable.getUnitIncrement();	break;
            case java.awt.event.KeyEvent.VK_PAGE_DOWN:	dy = -vAdjustable.getBlockIncrement();	break;
            case java.awt.event.KeyEvent.VK_PAGE_UP:	dy = vAdjustable.getBlockIncrement();	break;
            case java.awt.event.KeyEvent.VK_RIGHT: 	dx = -hAdjustable.getUnitIncrement();	break;

            // Home and End jump straight to the Adjustable limits and return before the relative
            // step below.
            case java.awt.event.KeyEvent.VK_HOME:	setScrollPosition(hAdjustable.getMinimum(), vAdjustable.getMinimum());	return;
            case java.awt.event.KeyEvent.VK_END: 	setScrollPosition(hAdjustable.getMaximum(), vAdjustable.getMaximum());	return;
        }
        // Unhandled keys leave dx and dy at zero, so nothing is requested.
        if (dx != 0 || dy != 0)
            setScrollPosition(hAdjustable.getValue() - dx, vAdjustable.getValue() - dy);
    }

// Mouse events must be received by the scrollpane even if their children want to handle them.

    // here we need to see if any of the mouse down went into the scroll bars and handle it if it did
    public void mousePressed (final Point screenPt, final int modifiers, final long when)
    { 	if ((modifiers & InputEvent.CTRL_MASK) != 0)
        { 	// control-clicks get the default handling
            // Control-clicks skip the scrollbar hit test entirely.
            super.mousePressed(screenPt, modifiers, when);
        }
        else
        { 	boolean inScrollbar = false;
            // Same strip test as in handleEvent: right of the child area for the vertical bar,
            // below it for the horizontal bar.
            if (fVScrollVis && screenPt.x > fBounds.width - getWidthInset() )
            {
                inScrollbar = true;
            }

            if (fHScrollVis && screenPt.y > fBounds.height - getHeightInset() )
            {
                inScrollbar = true;
            }

            if (!inScrollbar)
            {
                super.mousePressed(screenPt, modifiers, when);
            }
            else
            { 	// no one else is interested in mouse clicks in the scrollbars at this point (makes things simpler)
                // The press is posted as a new event on the target component with a click count of
                // 1. The painting that follows gives the bars feedback without waiting for that
                // event.
                postEventForComponent(new MouseEvent(fComponent, MouseEvent.MOUSE_PRESSED, when, modifiers, screenPt.x, screenPt.y, 1, false));
                internalPaintForStateChange();	// we need to provide immediate feedback on a click for the scroll bars
            }
        }
    }

    /**
     * Every mouse event goes to both bars first; only then does a press move focus to the
     * container.
     */
    protected void handleEvent (final MouseEvent event)
    { 	handleScrollEvents(event);
        if (event.getID() == MouseEvent.MOUSE_PRESSED && fComponent.isFocusTraversable())
        {
            requestFocus();			// need to make sure we have a focus even if the child doesn't want it
        }
    }

    /**
     * Only marks the layout as pending; paintScrollContainer runs layoutChild on the next paint,
     * and childResized clears the flag.
     */
    public void childAdded (final VComponentPeer peer)
    { fChildNeedsLayout = true;
    }

    /**
     * Codes 0 and 2 mark the window inactive, 1 marks it active, and 3 rereads the owning window's
     * highlight state. The flag picks the active or inactive look for the border and the bars.
     */
    public void notify (final int what)
    { super.notify(what);
        switch (what)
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

    /**
     * Repaints only the strips of the visible bars, each measured inside the border and stopping
     * where the child area's inset ends.
     */
    public void setScrollPosition (final int x, final int y)
    { // only the visible scrollbar areas are repainted here
        if (fHScrollVis)
            fComponent.repaint(fBorderInset, fBounds.height - kScrollbarWidth - fBorderInset, fBounds.width - getWidthInset(), kScrollbarWidth);
        if (fVScrollVis)
            fComponent.repaint(fBounds.width - kScrollbarWidth - fBorderInset, fBorderInset, kScrollbarWidth, fBounds.height - getHeightInset());
    }

    /**
     * Callers pass a scroll offset; the child is stored at the negated position, so scrolling to
     * (50, 0) puts the child's origin at (-50, 0).
     */
    protected void setChildPosition (final int x, final int y)
    { fChildBounds.x = -x;
        fChildBounds.y = -y;
        updateChildPosition();
    }

    public void setUnitIncrement (final Adjustable adj, final int u)
    {
        switch (adj.getOrientation())
        {
            case Adjustable.VERTICAL:	break;
            case Adjustable.HORIZONTAL:	break;
        }
    }

    public void setValue (final Adjustable adj, final int v)
    {
        switch (adj.getOrientation())
        {
            case Adjustable.VERTICAL:	break;
            case Adjustable.HORIZONTAL:	break;
        }
    }

    /**
     * The bars are re-laid for the new size before the child view is updated, so the child area
     * already reflects the new size.
     */
    public void setBounds (final int x, final int y, final int width, final int height)
    { super.setBounds(x, y, width, height);
        setScrollbarBounds(width, height);
        updateChildView();
    }

    /**
     * Visibility flags feed both the insets and the grow-zone checks, so they must be final before
     * the bars are placed.
     */
    protected void setScrollbarBounds (final int w, final int h)
    { // fVScrollVis and fHScrollVis must be set before calling this method
        if (hasHScroll())
        {   // A horizontal bar goes below the viewable area - in the bottom border area being used for scrollbars.
            // This one's probably bottom off by one
            int width = w - getWidthInset();
            // Shortens the bar by a full scrollbar width when it is the only bar and the container
            // lies in the window's grow zone, leaving that corner free.
            int growZoneFudge = (!fVScrollVis && fInGrowZone) ? kScrollbarWidth : 0;
            Rectangle r = new Rectangle(fBorderInset, h - kScrollbarWidth - fBorderInset + 1, width - growZoneFudge, kScrollbarWidth);
            fHorizontalScrollbar.setBounds(r);
            fHorizontalScrollbar.setAdjustable(getHAdjustable());
        }
        if (hasVScroll())
        {   // A vertical bar goes to the right of the viewable area - in the right border area being used for scrollbars.
            // This one's fudged similarly
            int height = h - getHeightInset();
            int growZoneFudge = (!fHScrollVis && fInGrowZone) ? kScrollbarWidth : 0;
            Rectangle r = new Rectangle(w - kScrollbarWidth - fBorderInset + 1, fBorderInset, kScrollbarWidth, height - growZoneFudge);
            fVerticalScrollbar.setBounds(r);
            fVerticalScrollbar.setAdjustable(getVAdjustable());
        }
    }

    public boolean	hasHScroll() { return fHScrollVis; }
    public boolean	hasVScroll() { return fVScrollVis; }

    public void setEnabled (final boolean enabled)
    {
        super.setEnabled(enabled);
    }

    Graphics fChildBackgroundGraphics = null;
    /**
     * The Graphics is fetched and coloured once, then reused; a later change of background colour
     * is not picked up here.
     */
    void paintChildAreaBackground ()
    { // We should only need to paint the child area background before the child get painted
        if (fChildBackgroundGraphics == null)
        {
            fChildBackgroundGraphics = getGraphics();
            fChildBackgroundGraphics.setColor(getBackground());
        }
        Rectangle visibleRect = getChildAreaBounds();
        fChildBackgroundGraphics.fillRect(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
    }

    protected void paintBorder (final boolean hasFocus)
    { 	sync();

        // 1 only when the window is active and the peer enabled, else 0; this int is passed to
        // GUIRenderer.DrawEditTextFrame.
        int active = fWindowActive && isEnabled() ? 1 : 0;
        Graphics g = getGraphics();
        g.setColor(getBackground());
        // The bound is inclusive, so fBorderInset + 1 nested rectangles are drawn in the
        // background colour, wiping the whole border ring before the frame is drawn.
        for (int i = 0; i <= fBorderInset; ++i)
        { Rectangle r = new Rectangle(i, i, fBounds.width - i - i, fBounds.height - i - i);
            g.drawRect(r.x, r.y, r.width, r.height);
        }
        // The frame sits at the inner edge of the border ring.
        Rectangle r = new Rectangle(fBorderInset, fBorderInset, fBounds.width - fBorderInset*2, fBounds.height - fBorderInset*2);
        GUIRenderer.DrawEditTextFrame(g, r, hasFocus, active);
    }

    void paintHorizontalScrollbar(Graphics g)
    {
        if (fHScrollVis)
        {
            fHorizontalScrollbar.paint(g, fWindowActive);
        }
    }
    void paintVerticalScrollbar(Graphics g)
    {
        if (fVScrollVis)
        {
            fVerticalScrollbar.paint(g, fWindowActive);
        }
    }
    /**
     * Default means no child; focus then counts as absent when the border is painted.
     */
    protected Component getScrollChild() {
        return null;
    }

    /**
     * Wraps a full repaint in beginPainting/endPainting, with the end call in finally so a
     * painting failure cannot leave the pair unbalanced.
     */
    void internalPaintForStateChange() {
        beginPainting();
        try
        {
            paintScrollContainer(null, false);
        }
        finally
        {
            endPainting();
        }
    }

    public void reallyDoThePaintOrUpdate(boolean doUpdate)
    {
        paintScrollContainer(null, doUpdate);
    }

    public void internalPaintImmediately(Graphics g) {
        paintScrollContainer(g, true);
    }

    Graphics fGraphics = null;
    /**
     * Nothing is drawn while the bounds are empty.
     */
    public void paintScrollContainer(Graphics g, boolean force)
    {
        if (!fBounds.isEmpty())
        {
            // Without a Graphics from the caller, one is fetched on first use and cached in
            // fGraphics.
            if (g == null) {
                if (fGraphics == null) {
                    fGraphics = getGraphics();
                }
                g = fGraphics;
            }
            g.clearRect( 0, 0, fBounds.width, fBounds.height);

            // A layout requested by childAdded runs here, before the child is painted.
            if (fChildNeedsLayout) layoutChild();

            Component child = getScrollChild();

            paintChild(false, child);
            // The grow-zone check only runs while both bars show, so fInGrowZone keeps its last
            // value after one bar hides, and setScrollbarBounds then uses that value.
            if (fHScrollVis && fVScrollVis) checkGrowZone();
            paintBorder(child == null ? false : child.hasFocus());
            paintHorizontalScrollbar(g);
            paintVerticalScrollbar(g);
        }
    }

    /**
     * Under an as-needed policy a bar shows only when the child is larger than the whole container
     * in that direction; under any other policy both show.
     */
    protected void createScrollBars()
    {
        if (!fCanHideScrollbars || fChildBounds.width > fBounds.width)
        {
            fHScrollVis = true;
        }

        if (!fCanHideScrollbars || fChildBounds.height > fBounds.height)
        {
            fVScrollVis = true;
        }
        setScrollbarBounds(fBounds.width, fBounds.height);
    }

    public void doDispose()
    { super.doDispose();
    }

    /**
     * Only an as-needed policy can change bar visibility here. In every case the subclass still
     * gets finishChildResized.
     */
    public void childResized (final int width, final int height)
    { // here We need to reset the size and visibility of the scrollbars,
        // based on the new child size, and the scrollbar policy
        // the bounds of the scrollpane area should be good. The child is resized/moved
        // only if it was bigger or smaller than it's previous definition
        fChildNeedsLayout = false;

        fChildBounds.width = width;
        fChildBounds.height = height;
        if (fCanHideScrollbars)
        {
            boolean scrollWin = false;
            boolean changedVis = false;
            int xPos = fChildBounds.x, yPos = fChildBounds.y;
            int visWidth = fBounds.width;

            // A visible bar hides once the child fits. If the child was scrolled to a negative x,
            // the position is reset to 0. A hidden bar shows once the child is wider.
            if (fHScrollVis)
            {
                if ( width <= visWidth )
                {
                    fHScrollVis = false;
                    changedVis = true;
                    if (xPos < 0)         // we always want to keep the child visible
                    {
                        scrollWin = true;
                        xPos = 0;
                    }
                }
            }
            else if (width > visWidth )
            {
                fHScrollVis = true;
                scrollWin = true;
            }

            // The variable is reused and now holds the container height for the vertical test.
            visWidth = fBounds.height;
            if (fVScrollVis)
            {
                if (height <= visWidth)
                {
                    fVScrollVis = false;
                    changedVis = true;
                    if (yPos < 0)         // we always want to keep the child visible
                    {
                        scrollWin = true;
                        yPos = 0;
                    }
                }
            }
            else if (height > visWidth)
            {
                fVScrollVis = true;
                scrollWin = true;
            }

            // Bars are re-laid before the child is moved, so the child view and the repaint see
            // the new insets.
            if (scrollWin || changedVis)
            { // we need to set up scrollbars
                setScrollbarBounds(fBounds.width, fBounds.height);	// set up the scrollbar for the new viewable area
                if (scrollWin)
                    setChildPosition(xPos, yPos);
                updateChildView();
                paintScrollContainer(null, true);
            }
        }
        finishChildResized(width, height);
    }

    /**
     * True while a timer tick replays an event, so startTimer calls made during that replay do not
     * retarget or restart the timer.
     */
    boolean	fHandlingAutoscroll = false;
    protected void handleAutoscrollEvent (final MouseEvent event)
    {
        synchronized (this)
        { fHandlingAutoscroll = true;		// we don't call startTimer from here
            if (fAutoscrollTimer != null)
                handleScrollEvents(event);
            fHandlingAutoscroll = false;
        }
    }

    /**
     * The first call creates and starts the timer; later calls only swap in the newest event, so
     * one timer runs at a time.
     */
    void startTimer (MouseEvent me)
    { if (!fHandlingAutoscroll)
    { if (fAutoscrollTimer == null)
    { fAutoscrollTimer = new EventAutoscrollTimer(me);
        fAutoscrollTimer.start();
    }
    else
    { fAutoscrollTimer.retarget(me);
    }
    }
    }

    /**
     * Stops the ticks and drops the timer; a tick already under way finds the field null and skips
     * the replay.
     */
    void stopTimer ()
    { if (fAutoscrollTimer != null)
    { 	fAutoscrollTimer.stop();
        fAutoscrollTimer = null;
    }
    }

    /**
     * Replays the stored mouse event to handleAutoscrollEvent on each tick of a sun.misc.Timer;
     * ticks that arrive after stop are ignored.
     */
    class EventAutoscrollTimer implements Timeable
    { private MouseEvent fEvent;
        private Timer fTimer;
        private boolean fRunning;
        /**
         * Ticks come every 50 ms, about 20 replays a second while a scrollbar press is held.
         */
        private long kAutoscrollRate = 50;			// milliseconds

        EventAutoscrollTimer(MouseEvent me)			// take ownership of the event
        { fEvent = me;
            fTimer = new Timer(this, kAutoscrollRate);
        }

        public void retarget(MouseEvent me)
        { fEvent = me;
        }

        public void start()
        { fTimer.cont();
            fRunning = true;
        }

        public void stop()
        { fRunning = false;
            fTimer.stop();
        }

        /**
         * fRunning guards against ticks that arrive after stop.
         */
        public void tick(Timer t)
        { if (fRunning) handleAutoscrollEvent(fEvent);
        }
    }

    protected int getVBlockIncrement()
    { return getVAdjustable().getBlockIncrement();
    }
    protected int getHBlockIncrement()
    { return getHAdjustable().getBlockIncrement();
    }

    void setVUnitIncrement (int i)
    { getVAdjustable().setUnitIncrement(i);
    }
    void setHUnitIncrement (int i)
    { getHAdjustable().setUnitIncrement(i);
    }

    void setVValue (Adjustable a)
    {
        internalPaintForStateChange();
    }
    void setHValue (Adjustable a)
    {
        internalPaintForStateChange();
    }

    protected int getVUnitIncrement()
    { return getVAdjustable().getUnitIncrement();
    }
    protected int getHUnitIncrement()
    { return getHAdjustable().getUnitIncrement();
    }
    /**
     * True if either bar reports a thumb drag; a missing bar counts as not dragging.
     */
    protected boolean getHandlingScrollbarThumbTracking()
    {
        boolean handling = false;
        if(fHorizontalScrollbar != null)
            handling = fHorizontalScrollbar.isThumbDragging();
        if(fVerticalScrollbar != null)
            handling = handling || fVerticalScrollbar.isThumbDragging();

        return handling;
    }
    /**
     * Move, enter and exit events are skipped. A repaint follows only when a bar reports that it
     * used the event.
     */
    synchronized void handleScrollEvents(MouseEvent event) {
        if (!eventIsMouseMovementEnteredExitedEvent(event)) {
            boolean result = false;

            if(null != fHorizontalScrollbar)
                result = fHorizontalScrollbar.handleScrollEvents(event);

            if(null != fVerticalScrollbar) {
                // both scrollbars always see the event
                boolean verticalResult = fVerticalScrollbar.handleScrollEvents(event);
                result = result || verticalResult;
            }

            if (result) {
                internalPaintForStateChange();
            }
        }
    }

    /**
     * Used by handleScrollEvents to let move, enter and exit events go without reaching the bars.
     */
    boolean	eventIsMouseMovementEnteredExitedEvent (MouseEvent me) {
        boolean result = false;
        switch (me.getID()) {
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_EXITED:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Asks the owning window whether this peer overlaps its resize grow zone.
     */
    private void checkGrowZone ()
    {
        fInGrowZone = getOwningWindow().getPeerIntersectsGrowZone(this);
    }

    /**
     * Prints the bounds, the vertical and horizontal visibility flags in that order, and the child
     * area.
     */
    public String toString ()
    { return "LWScrollContainer ["+fBounds+"] sb vis ("+fVScrollVis+","+fHScrollVis+") getChildAreaBounds():"+getChildAreaBounds();
    }
}
