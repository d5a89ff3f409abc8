/*
 * Abstract scroll-pane peer that owns horizontal and vertical VScrollPaneBar controls and turns
 * mouse, key and wheel input into scroll-position changes. initialize reads the display policy and
 * creates the bars. setBounds lays the bars out and asks the subclass to update the child view.
 * childResized shows or hides bars when the policy allows hiding. paint runs any pending child
 * layout before painting the background, child, border and bars. The child area is the bounds
 * minus a border inset and the strips of the visible bars. Subclasses supply the adjustables and
 * the child layout, painting and positioning, and native control work runs between
 * CarbonLock.acquire and release.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.QuickDrawView;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.cursors.CursorManager;
import com.apple.mrj.internal.awt.guirenderer.GUIRenderer;
import com.apple.mrj.internal.awt.region.Region;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.MacWindowFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.WindowPtrOpaque;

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

public abstract class VScrollContainer extends QuickDrawView implements ToolkitPeer {

    private static final boolean DEBUG = false;

    protected AutoscrollTimer fAutoscrollTimer; // autoscroll timer for scrollpane in frame
    protected VScrollPaneBar fHScroll;
    protected VScrollPaneBar fVScroll;

    protected boolean fHasScrollbars; // do we have scrollbars?

    protected boolean fWindowActive; // is our window the active one?
    protected boolean fInGrowZone = false;

    protected static final short kScrollbarWidth = VScrollbarPeer.kScrollbarWidth;

    /**
     * Set only under SCROLLBARS_AS_NEEDED; when false, createScrollBars makes both bars visible
     * and childResized never shows or hides them.
     */
    protected boolean fCanHideScrollbars;
    /**
     * The visibility flags feed getWidthInset and getHeightInset, so changing them moves the child
     * area, the bar hit tests and the bar bounds.
     */
    protected boolean fHScrollVis = false;
    protected boolean fVScrollVis = false;
    /**
     * Set by childAdded and cleared by childResized; paint calls layoutChild while it is set.
     */
    protected boolean fChildNeedsLayout = false;
    /**
     * True while the last mouse event fell in a visible bar strip; getCursor returns null in that
     * case.
     */
    protected boolean fOverScrollbars = false;
    
    protected Rectangle fChildBounds; // the child's view's size and location
    
    protected RectStruct fTempRectStruct = new RectStruct();
    /**
     * Border width; the inset methods subtract it twice, once for each side.
     */
    protected int fBorderInset = 0;
    
    /**
     * Room for one bar's thickness plus a bar's minimum length, so a bar still fits at the minimum
     * size.
     */
    protected final int kMinWidth = VScrollbarPeer.kScrollbarWidth
    		+ VScrollbarPeer.kMinLongDimension;
	protected final int kMinHeight = VScrollbarPeer.kScrollbarWidth
					+ VScrollbarPeer.kMinLongDimension;

    public VScrollContainer(Component comp) {
        super(comp);
    }
    
    /**
     *  The policy for displaying scrollbars.  Returns one of the following:
     *  <ul>
     *  <li>SCROLLBARS_AS_NEEDED
     *  <li>SCROLLBARS_ALWAYS
     *  <li>SCROLLBARS_NEVER
     *  </ul>
     *  Subclasses should implement when the policy will depend on the state of the scroller.
     */
    protected abstract int getDisplayPolicy();
    /**
     * The policy is read only here; under SCROLLBARS_NEVER fHScroll and fVScroll stay null, so
     * hasHScroll and hasVScroll return false and the bar code is skipped.
     */
    public synchronized void initialize() {
        super.initialize();
        
        int policy = getDisplayPolicy();
        fHasScrollbars = (policy != ScrollPane.SCROLLBARS_NEVER);
        fCanHideScrollbars = (policy == ScrollPane.SCROLLBARS_AS_NEEDED);
        
        fWindowActive = getOwningWindow().isHighlighted();

        initializeChildBounds();
        // initializeChildBounds may leave fChildBounds null; an empty rectangle keeps the later
        // width and height checks from throwing.
        if (fChildBounds == null)
            fChildBounds = new Rectangle(0,0,0,0);
            
        if (fHasScrollbars) {
            createScrollBars();
        }
    }
    
    public Dimension getMinimumSize() {
    	return new Dimension(kMinWidth, kMinHeight);
    }
    
    protected int getWidthInset(){
    	// With fBorderInset 2 this is 4 + kScrollbarWidth - 1 while the vertical bar shows, and 4
    	// + 1 = 5 without it.
    	return 2 * fBorderInset + (fVScrollVis ? kScrollbarWidth - 1 : 1);
    }
    protected int getHeightInset(){
    	return 2 * fBorderInset + (fHScrollVis ? kScrollbarWidth - 1 : 1);
    }
    public Insets getInsets() {
    	return new Insets(fBorderInset, fBorderInset, getHeightInset(), getWidthInset());
    }
    /**
     * For example, a 200-wide peer with fBorderInset 2 and no vertical bar gives an area 195 wide
     * that starts at x 2.
     */
    public Rectangle getChildAreaBounds() {
    	// area inside the insets, not the area of the scroll bars.
    	return new Rectangle(
    		fBorderInset, fBorderInset,
    		fBounds.width -	getWidthInset(),
    		fBounds.height - getHeightInset());
    }
    
	public boolean containsButNotInChildren(int x, int y) {
		// Hit test against the rectangles stored by setScrollbarBounds; both are null before the
		// first layout, which gives false.
		boolean result = false;
		if (fVScrollBounds != null) result = fVScrollBounds.contains(x, y);
		if (!result && fHScrollBounds != null) result = fHScrollBounds.contains(x,y);
		return result;
	}
	
	// part of the QDVIEW api for painting.
	Rectangle getHighlightBounds() {
		return new Rectangle(fBorderInset, fBorderInset,
			fBounds.width - getWidthInset(),
			fBounds.height - getHeightInset());
	}
	Region getChildRegion() {
		return new Region(fBorderInset, fBorderInset,
			fBounds.width - getWidthInset(), fBounds.height - getHeightInset());
	}
	Point getChildOffset() {
		return new Point(fBorderInset, fBorderInset);
	}
    
    public int getHScrollbarHeight() {
        return kScrollbarWidth + 1; // bbox includes rightmost pixel
    }
 
    public int getVScrollbarWidth() {
        return kScrollbarWidth + 1;
    }
    
    /**
     * @see java.awt.Component#getCursor()
     */
    public Cursor getCursor() {
        if (fOverScrollbars)
            return null;
            
        return super.getCursor();
    }
    
    
    /**
     * @see java.awt.Component#dispatchEvent(AWTEvent)
     */
    public void handleEvent(AWTEvent evt) {
        // Consumed input events are dropped before any handling.
        if (evt instanceof InputEvent && ((InputEvent) evt).isConsumed())
            return;
            
        int id = evt.getID();
        
        // catch mouse events and stop them from being handled by subclasses.
        if (id >= MouseEvent.MOUSE_FIRST && id <= MouseEvent.MOUSE_DRAGGED) {
            MouseEvent mEvt = (MouseEvent) evt;
            int x = mEvt.getX();
            int y = mEvt.getY();
            
            boolean overScrollbars = false;
            // A drag that starts while fOverScrollbars is false skips the recheck, so the cursor
            // state stays unchanged during that drag; every other mouse event recomputes it from
            // the inset edges.
            overScrollbars = (!fOverScrollbars && id == MouseEvent.MOUSE_DRAGGED);
            if (!overScrollbars) {
	            overScrollbars = (fVScrollVis && x > fBounds.width - getWidthInset())
	                 || (fHScrollVis && y > fBounds.height - getHeightInset());
	            if (overScrollbars != fOverScrollbars) {
	                fOverScrollbars = overScrollbars;
	                // CursorManager is told only when the over-bar state actually flips.
	                CursorManager.cursorChanged(this);
	            }
            }
            // Goes to the MouseEvent overload, which acts only on presses; mouse events never
            // reach super.handleEvent.
            handleEvent(mEvt);
            
        } else if (id >= KeyEvent.KEY_FIRST && id <= KeyEvent.KEY_LAST) {
            handleKey((KeyEvent)evt);
            
        } else if (id == 2499) { // mouse wheel event
            handleMouseWheel((MouseWheelEvent)evt);
            
        } else {
            super.handleEvent(evt);
        }
    }
    
    /**
     * Rotation times the vertical unit increment is subtracted from the vertical value, so 3 ticks
     * with increment 10 lowers it by 30 and -3 raises it by 30. The horizontal value is passed
     * through unchanged.
     */
    protected void handleMouseWheel(MouseWheelEvent evt) {
        Adjustable hAdjustable = getHAdjustable();
        Adjustable vAdjustable = getVAdjustable();
        int ticks = evt.getWheelRotation();
        int ticksize = vAdjustable.getUnitIncrement();
        int dy = ticks * ticksize;
        setScrollPosition(hAdjustable.getValue(), vAdjustable.getValue() - dy);
    }
    
    protected void handleKey(KeyEvent evt) {
        if (!fHasScrollbars)
            return;
        // Only KEY_PRESSED scrolls; typed and released events return here.
        if (evt.getID() != KeyEvent.KEY_PRESSED)    // no typing
            return;
            
        // The deltas are subtracted from the current value below, so with value 50 and unit 10 Up
        // gives 40 and Down gives 60; Left and Right act the same way on the horizontal value.
        int dx = 0;
        int dy = 0;
        
        Adjustable hAdjustable = getHAdjustable();
        Adjustable vAdjustable = getVAdjustable();
        
        switch (evt.getKeyCode()) {
        case KeyEvent.VK_UP:
            dy = vAdjustable.getUnitIncrement();
            break;
        case KeyEvent.VK_DOWN:
            dy = -vAdjustable.getUnitIncrement();
            break;
        case KeyEvent.VK_PAGE_UP:
            dy = vAdjustable.getBlockIncrement();
            break;
        case KeyEvent.VK_PAGE_DOWN:
            dy = -vAdjustable.getBlockIncrement();
            break;
        case KeyEvent.VK_LEFT:
            dx = hAdjustable.getUnitIncrement();
            break;
        case KeyEvent.VK_RIGHT:
            dx = -hAdjustable.getUnitIncrement();
            break;
        // Home and End set both axes at once and return before the delta step.
        case KeyEvent.VK_HOME:
            setScrollPosition(hAdjustable.getMinimum(), vAdjustable.getMinimum());
            return;
        case KeyEvent.VK_END:
            setScrollPosition(hAdjustable.getMaximum(), vAdjustable.getMaximum());
            return;
        }
        
        // Keys not in the switch leave both deltas at zero, so nothing moves.
        if (dx != 0 || dy != 0) {
            setScrollPosition(hAdjustable.getValue() - dx, vAdjustable.getValue() - dy);
        }
    }
    
    public void mousePressed(Point pt, int mods, long timeStamp) {
        // Control-clicks go straight to the superclass. Otherwise a press in a visible bar's strip
        // is turned into an event that the bar tracks. The horizontal test runs second, so a press
        // in the corner where both strips meet goes to the horizontal bar.
        if ((mods & InputEvent.CTRL_MASK) != 0) {
            // forward control click here, not down to any subclasses
            super.mousePressed(pt, mods, timeStamp);
            return;
        }
        
        VScrollPaneBar trackBar = null;
        
        if (fVScrollVis && pt.x > fBounds.width - getWidthInset())
            trackBar = fVScroll;
        
        if (fHScrollVis && pt.y > fBounds.height - getHeightInset()) {
            trackBar = fHScroll;
        }
            
        if (trackBar == null)
            super.mousePressed(pt, mods, timeStamp);
        else {
            // Built with click count 1 and no popup trigger, posted for the component, and then
            // handed to the bar's trackControl.
            MouseEvent evt = new MouseEvent(fComponent, MouseEvent.MOUSE_PRESSED, timeStamp, mods, pt.x, pt.y, 1, false);
            
            // Re-post the event, but the child should ignore it.
            postEventForComponent(evt);
            trackBar.trackControl(evt);
        }
    }
    
    protected void handleEvent(MouseEvent evt) {
        if (evt.getID() != MouseEvent.MOUSE_PRESSED)
            return;
            
        // Focus is requested on a press only when the component can take focus.
        if (fComponent.isFocusTraversable()) {
            requestFocus();
        }
    }


    public void childAdded(VComponentPeer child) {
        // Layout is deferred until the next paint sees the flag.
        fChildNeedsLayout = true; // only layout child when we get an alert it was added
    }
    
    abstract protected void layoutChild();    // called both synchronously and asynchronously, so implement carefully
    
    /**
     * Notification 1 marks the window active, 0 and 2 inactive, and 3 re-reads the window
     * highlight and updates only when it is active. updateControlEnable works from isEnabled and
     * fWindowActive, so fWindowActive has to be set before each call.
     */
    public void notify(int whichEvent) {
      super.notify(whichEvent);
        switch (whichEvent) {
        case 1:
            fWindowActive = true;
            updateControlEnable(true);
            break;
            
        case 0:
        case 2:
            fWindowActive = false;
            // grey the scroll bars.
            updateControlEnable(true);
            break;
            
        case 3:
            fWindowActive = getOwningWindow().isHighlighted();
            
            if (fWindowActive)
                updateControlEnable(true);
            break;
        }
    }
    

    /**
     * Activates or deactivates the scrollbars depending on whether the
     * component is enabled and its window is active.
     */
    private void updateControlEnable(boolean state) {
    	// only do all this work if there are any scroll bars.
    	if (!fHasScrollbars) return;
        try {
            CarbonLock.acquire();
           	// The bars count as active only while the peer is enabled and its window is active.
           	boolean active = (isEnabled() && fWindowActive);
            
            for (int axis = 0; axis < 2; axis++) {
            	// Adjustable.HORIZONTAL picks fHScroll and the other pass picks fVScroll; a bar is
            	// activated or deactivated only when its state differs.
            	VScrollPaneBar bar = (axis == Adjustable.HORIZONTAL ? fHScroll : fVScroll);
				if (bar != null && active != bar.isActive()) {
                    if (active)
                        bar.activate();
                    else
                        bar.deactivate();
                }
            }
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Last value sent to each bar; -1 until setScrollPosition runs while that bar is visible.
     */
    int fHScrollValue= -1;
    int fVScrollValue= -1;
    
    public void setScrollPosition(int x, int y) {
        int tmpx= 0, tmpy= 0;
        // Only a visible bar takes the value and repaints its own strip; the axis of a hidden bar
        // ignores the request.
        if (fHScrollVis) {
        	fHScrollValue= x;
        	fHScroll.setValue(x);
        	tmpx= fHScroll.getValue();
            fComponent.repaint(fBorderInset, fBounds.height - kScrollbarWidth - fBorderInset,
            		fBounds.width - getWidthInset(), kScrollbarWidth);
		} else {
			tmpx= 0;
		}
        if (fVScrollVis) {
        	fVScrollValue= y;
        	fVScroll.setValue(y);
        	tmpy= fVScroll.getValue();
            fComponent.repaint(fBounds.width - kScrollbarWidth - fBorderInset, fBorderInset,
            		kScrollbarWidth, fBounds.height - getHeightInset());
		} else {
			tmpy= 0;
		}
    }
    
    protected void setChildPosition(int x, int y) {
        // The child origin is the negated scroll offset, so a scroll to (30, 0) places the child
        // at x -30.
        fChildBounds.x = -x;
        fChildBounds.y = -y;
        updateChildPosition();
    }

    
    public  void setUnitIncrement(java.awt.Adjustable p1, int p2) {
        if (p1.getOrientation() == java.awt.Adjustable.HORIZONTAL) {
            if (hasHScroll())
                fHScroll.setValue(p1);
        } else {
            if (hasVScroll())
                fVScroll.setValue(p1);
        }
    }
    
    public void setValue(java.awt.Adjustable p1, int p2) {
        // The value goes to the bar matching the adjustable's orientation, and only if that bar
        // exists.
        switch (p1.getOrientation()) {
           case java.awt.Adjustable.HORIZONTAL:
            if (hasHScroll())
                fHScroll.setValue(p1, p2);
            break;
        case java.awt.Adjustable.VERTICAL:
            if (hasVScroll())
                fVScroll.setValue(p1, p2);
            break;
        }
    }
    
	private void checkGrowZone(){
		// Sets fInGrowZone when the peer's bottom-right corner lies inside the window port's
		// bottom-right inset area: its right edge is past the port's right minus the width inset
		// and its bottom is past the port's bottom minus the height inset. A non-resizable window
		// or a missing Mac window leaves it false.
		if (!getOwningWindow().isResizeable()) { // ignore size boxes for non-resizeable windows
            fInGrowZone = false;
			return;
		}
		Rectangle bnds = new Rectangle();
		WindowPtrOpaque macWindowToUse = getMacWindow();
		fInGrowZone = false;
		if (macWindowToUse == null) return;
		getBoundsInWindow(bnds);
		MacWindowFunctions.GetWindowPortBounds(macWindowToUse, fTempRectStruct);
		int right = bnds.x + bnds.width;
		int bottom = bnds.y + bnds.height;
		if(right > fTempRectStruct.getRight() - getWidthInset()) {
			if (bottom > fTempRectStruct.getBottom() - getHeightInset()) {
				fInGrowZone = true; // This is for all subclasses of this structure.
			}
		}
	}

    /**
     * @see java.awt.Component#setBounds(int, int, int, int)
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        setScrollbarBounds(width, height);
        updateChildView();
    }
    
    Rectangle fHScrollBounds = null, fVScrollBounds = null;
    protected void setScrollbarBounds(int width, int height) {

        // width and height just set in bounds by superclass.
        checkGrowZone();
        if (hasHScroll()) {
            // For example, with no vertical bar and the peer in the grow zone, hwidth is width -
            // (2*fBorderInset + 1) - kScrollbarWidth. Bounds are set whenever the bar exists, even
            // while it is hidden.
            int hwidth = width - getWidthInset() // if no vertical gr.box or two scrollbars
                - ((!fVScrollVis && fInGrowZone) ? kScrollbarWidth
                	: 0);
            // Kept for containsButNotInChildren; the bar sits kScrollbarWidth - 1 above the bottom
            // edge inside the border.
            fHScrollBounds= new Rectangle(fBorderInset, height - kScrollbarWidth - fBorderInset + 1,
            		hwidth, kScrollbarWidth);
            fHScroll.setBounds(fBorderInset, 
            	height - kScrollbarWidth - fBorderInset + 1, 
            	hwidth,
            	kScrollbarWidth);
        }
        if (hasVScroll()) {
            int vheight = height - getHeightInset() // don't stick into gr.box if no hscrollbar
        		- ((!fHScrollVis && fInGrowZone) ? kScrollbarWidth
                : 0);
            fVScrollBounds = new Rectangle(width - kScrollbarWidth - fBorderInset + 1, fBorderInset,
            		kScrollbarWidth, vheight);
            fVScroll.setBounds(
            	width - kScrollbarWidth - fBorderInset + 1,
            	fBorderInset, kScrollbarWidth, vheight);
        }
    }
    
    public boolean hasHScroll() {
        return fHScroll != null;
    }

    public boolean hasVScroll() {
        return fVScroll != null;
    }
    
	/**
	 * Enables or disables the component, as appropriate, and then causes it
	 * to repaint.  Subclasses native controls should override this to get the
	 * native appearance to update properly
	 */
	public void setEnabled(boolean state)
	{
		// The enabled state is passed on to each existing bar.
		super.setEnabled(state);

		if (hasHScroll())
			fHScroll.updateControlEnable(state);
		if (hasVScroll())
			fVScroll.updateControlEnable(state);
	}

    void setPortForScrollbar(){
        this.setPort(17);
    }

    void restorePortForScrollbar(){
    }

    Graphics fChildBackgroundGraphics= null;
    void paintChildAreaBackground(){
        // The Graphics and its color are set on first use and reused for every later fill.
        if (fChildBackgroundGraphics == null) {
        	fChildBackgroundGraphics = getGraphics();
        	fChildBackgroundGraphics.setColor( getBackground() );

        }
        // fill with background color.
        Rectangle r = getChildAreaBounds();
        fChildBackgroundGraphics.fillRect(r.x, r.y, r.width, r.height);
    }
    protected void paintBorder(boolean isFocusOwner){
    	sync();
    	// The frame is drawn active (1) only while the window is active and the peer is enabled.
    	int active = fWindowActive && isEnabled() ? 1 : 0;
        Graphics g= getGraphics();
        // made consistent with java renderer scheme which uses the foreground
        // color to draw contour hilights and the background to draw borders.
        g.setColor(getBackground()); 
        // Draws fBorderInset + 1 nested rectangles in the background color, from the outer edge
        // inward, before the edit-text frame is drawn inside them.
        for (int i= 0; i <= fBorderInset; i++){
            g.drawRect(i, i, fBounds.width - i - i, fBounds.height - i - i);
        }
        
        GUIRenderer.DrawEditTextFrame(g, new Rectangle(fBorderInset, fBorderInset, fBounds.width - fBorderInset * 2, fBounds.height - fBorderInset * 2), isFocusOwner, active);
    }

    
    /**
     * Paints the background, the child, the border and then the visible scrollbars.
     */
    protected void doPaint(boolean inSystemPaint, Component childComponent) {

        // System paints skip the background fill. The order is background, child, border, then
        // bars, so the bars are drawn last, over the rest.
        if (!inSystemPaint) {
            // paint the background only if it's not a system paint
            paintChildAreaBackground();
        }
        
        // paint the child.
        paintChild(inSystemPaint, childComponent);

		if (fHScrollVis && fVScrollVis) {
            // no grow box is painted here
        }

		paintBorder(childComponent == null ? false : childComponent.hasFocus());

        try {
            CarbonLock.acquire(); 
            
            setPort();
            try {
                // Each visible bar refreshes its values before it draws, with the port set under
                // the Carbon lock.
                if (fHScrollVis) {
                    fHScroll.updateValues();
                    fHScroll.doPaint();
                }
                
                if (fVScrollVis) {
                    fVScroll.updateValues();
                    fVScroll.doPaint();
                }
            } finally {
            }
        } 
        finally {
            CarbonLock.release();
        }
    }
    
    void paintHorizontalScrollbar() {
    }
    
    void paintVerticalScrollbar() {
    }
    
    protected Component getScrollChild() {
        return null;
    }
    
    protected abstract void updateChildView();
    protected abstract void updateChildPosition();
    
    public void reallyDoThePaintOrUpdate(boolean isUpdate) {
        paint(null, false);
    }
    
    public void internalPaintImmediately(Graphics g){
    	// This guy is triggered when a scroll occurs; just ask the kid to paint where we are.
        paint(null, false);
    }

    public void paint(RectStruct r, boolean useCachedGraphics) {
        // Any pending child layout runs before painting, so a child added since the last paint is
        // laid out first.
        if (fChildNeedsLayout)
            layoutChild();
        
        Component c = getScrollChild();
        
        sync(); // this should be re-synced so the buffers are flushed to the screen.
        doPaint(false, c);
    }
    
    abstract protected void initializeChildBounds();
    
    /**
     * Both bars are always created, hidden or not. Under AS_NEEDED a 300-wide child in a 200-wide
     * peer shows the horizontal bar. Bounds are set before each bar is initialized with its
     * visibility.
     */
    protected void createScrollBars() {
        // determine which bars need to be shown now
        if (!fCanHideScrollbars || fChildBounds.width > fBounds.width)
            fHScrollVis = true;
        if (!fCanHideScrollbars || fChildBounds.height > fBounds.height)
            fVScrollVis = true;
        
        // create the scroll bars
        fHScroll = new VScrollPaneBar(this, getHAdjustable());
        fVScroll = new VScrollPaneBar(this, getVAdjustable());
        setScrollbarBounds(fBounds.width, fBounds.height);  // set their bounds
        // initialize them with their current visibility
        fHScroll.initialize(fHScrollVis);
        fVScroll.initialize(fVScrollVis);
    }
    
    abstract protected Adjustable getHAdjustable();
    abstract protected Adjustable getVAdjustable();

    
    public void doDispose() {
        // The bars are disposed under the lock and nulled, so hasHScroll and hasVScroll return
        // false afterward; the superclass is disposed after the lock is released.
        try {
            CarbonLock.acquire();
            
            if (fVScroll != null)
                fVScroll.dispose();
            if (fHScroll != null)
                fHScroll.dispose();
            fHScroll = null;
            fVScroll = null;

        } finally {
            CarbonLock.release();
        }
        
        super.doDispose();
    }

    abstract protected void paintChild(boolean inSystemPaint, Component comp);
    
    public void childResized(int childWidth, int childHeight) {

        // Clears the pending layout and records the child size; the show and hide checks compare
        // it with the full bounds, not the child area.
        fChildNeedsLayout = false;
        fChildBounds.width = childWidth;
        fChildBounds.height = childHeight;
        
        if (fCanHideScrollbars) {
            boolean doUpdate = false;
            boolean bchanged = false;
            int x = fChildBounds.x;
            int y = fChildBounds.y;
            
            // if we have a horizontal bar and it should no longer be visible
            if (fHScrollVis) {
                // Hiding a bar while the child is scrolled on that axis moves the child back to 0.
                // For example, a child shrinking from 300 to 150 wide in a 200-wide peer at x -50
                // hides the bar and moves the child to x 0.
                if (childWidth <= fBounds.width) {
                    fHScrollVis = false;
                    fHScroll.hide();
                    bchanged = true;
                    // bring the child into view.
                    if (x < 0) {
                        doUpdate = true;
                        x = 0;
                    }
                }
            } else if (childWidth > fBounds.width) {
                // we don't have a horizontal bar but we should
                fHScrollVis = true;
                fHScroll.show();
                doUpdate = true;
            }
            
            if (fVScrollVis) {
                if (childHeight <= fBounds.height) {
                    fVScrollVis = false;
                    fVScroll.hide();
                    bchanged = true;
                    // bring the child into view.
                    if (y < 0) {
                        doUpdate = true;
                        y = 0;
                    }
                }
            } else if (childHeight > fBounds.height) {
                fVScrollVis = true;
                fVScroll.show();
                doUpdate = true;
            }
            
            // if we changed our mind about either scrollbar showing:
            if (doUpdate || bchanged) {
                // update the scrollbar's bounds and then move the child if necessary:
                setScrollbarBounds(fBounds.width, fBounds.height);              
                // Only doUpdate moves the child; a hide with no scroll offset just lays out the
                // bars, updates the view and repaints.
                if (doUpdate)
                    setChildPosition(x, y);
                updateChildView();
                paint(null, true);
            }
        }
        // The subclass hook runs after every resize, whatever the policy.
        finishChildResized(childWidth,childHeight);
    }

  	abstract protected void finishChildResized(int childWidth, int childHeight);

	protected void handleAutoscrollEvent(MouseEvent evt) {
	}

    /**
     * Wraps a sun.misc.Timer created with an interval of 50. start resumes it with cont, and tick
     * passes the stored event to handleAutoscrollEvent only while fRunning is set, so ticks
     * arriving after stop are ignored.
     */
    class AutoscrollTimer implements Timeable {
        private MouseEvent fEvent;
        private Timer fTimer;
        private boolean fRunning;
        
        private long kAutoscrollRate = 50;
        
        AutoscrollTimer(MouseEvent inEvent) {
            fEvent = inEvent;
            fTimer = new Timer(this, kAutoscrollRate);
        }
        
        public void start() {
            fTimer.cont();
            fRunning = true;
        }
        
        public void stop() {
            fRunning = false;
            fTimer.stop();
        }
        
        public void tick(Timer t) {
            if (fRunning)
                handleAutoscrollEvent(fEvent);
        }
    }

}
