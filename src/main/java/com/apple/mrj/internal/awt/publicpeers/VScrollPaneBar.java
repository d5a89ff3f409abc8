package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.GState;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.util.Deferred;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.ControlFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.WindowPtrOpaque;
import com.apple.mrj.macos.toolbox.ControlRef;

import java.awt.AWTError;
import java.awt.Adjustable;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Mac implementation of a scrollbar peer part of a scrollpane.
 *
 * Each scrollpane needs one or two VScrollPaneBar instances
 *
 */
class VScrollPaneBar {

	/**
	 * the native control that backs this scrollbar
	 */
	protected ControlRef fControl;
	
	protected Adjustable fAdjustable;

	/**
	 * The scrollpane this scrollbar is displayed for.
	 */
	VScrollContainer fScrollPane;
	
	protected Tracker fTracker;
	
	/**
	 * the bounds of the control.
	 */
	protected Rectangle fBounds;
	
	/**
	 * "this is a horizontal scrollbar"
	 */
	protected boolean fIsHorizontal;

	/**
	 * the maximum value of the scrollbar
	 */
	protected int fMax;
	
	/**
	 * the minimum value of the scrollbar
	 */
	protected int fMin;
	
	/**
	 * the size of the 'view' that this scrollbar shows.
	 */
	protected int fView;	
	private GState state = null;
	private MouseEvent fEvent;
	private long kThreadSleep = 200;

	/**
	 * <b>kScrollbarWidth</b> is the standard width
	 * of MacOS Scrollbars.
	 *
	 */
	protected static final short kScrollbarWidth = VScrollbarPeer.kScrollbarWidth;
	
	/**
	 * <b>kMinLongDimension</b> is the minimum long dimension
	 * built for MacOS Scrollbars.
	 *
	 */
	protected static final int kMinLongDimension = VScrollbarPeer.kMinLongDimension;
    
    private boolean fIsVisible = false;
			
	/**
	 * Constructor builds default bounds of zero.
	 */
	public VScrollPaneBar(VScrollContainer scrollPane, Adjustable adjustable) {
		fScrollPane = scrollPane;
		fBounds = new Rectangle(0,0,0,0);
		fAdjustable = adjustable;		
		fIsHorizontal = (fAdjustable.getOrientation() == Adjustable.HORIZONTAL);
	}
		
	protected void initialize(boolean visible) {
		
		if (fIsHorizontal) {
			// Horizontal bars get the standard thickness in height; zero means unset, and anything
			// thicker is clamped down, so a thinner nonzero height is kept.
			if (fBounds.height == 0) fBounds.height = kScrollbarWidth; // set standard width
			else if (fBounds.height > kScrollbarWidth) { // adjust width larger than standard
				fBounds.height = kScrollbarWidth;
			}		
		}
		else {
			if (fBounds.width == 0) fBounds.width = kScrollbarWidth; // set standard width
			else if (fBounds.width > kScrollbarWidth) { // adjust width larger than standard
				fBounds.width = kScrollbarWidth;
			}		
		}
		
		// Keeps the long dimension strictly greater than the thickness; with width 16 and height
		// 16 the width becomes 32.
		if (fIsHorizontal) {
			if (fBounds.width <= fBounds.height) fBounds.width = fBounds.height + kScrollbarWidth;
		}
		else {
			if (fBounds.height <= fBounds.width) fBounds.height = fBounds.width + kScrollbarWidth;
		}
		
		fIsVisible = visible;
		// Bounds must be settled before createControl, which builds the native rectangle from
		// them.
		createControl();			
	}
	
	public void dispose() {
		disposeControl();
	}
    
    protected void trackControl(final MouseEvent theEvent) {
   	   // 129 is the indicator (thumb) part
   	   if (fTracker.trackControl(theEvent) == 129) {
       	   try {
    		   CarbonLock.acquire();
    		   // The value is read back from the control and written again, so the set path goes
    		   // through the same native call while the lock is held.
    		   int value = getValue();
    		   setValue(value);
    		   fAdjustable.setValue(value);
    	   }
    	   finally { 
    		   CarbonLock.release();
    	   }
      }
   	  paint(); // Always repaint, because the control indicator may have moved.
    }
    
    synchronized void setBounds(int left, int top, int width, int height) {
    	if (fIsHorizontal) {
    		if (height == 0) height = kScrollbarWidth; // set standard width
    		else if (height > kScrollbarWidth) height = kScrollbarWidth; // adjust width larger than standard
    	}
    	else {
    		if (width == 0) width = kScrollbarWidth; // set standard width
    		else if (width > kScrollbarWidth) width = kScrollbarWidth; // adjust width larger than standard
    	}

    	// Size and position are compared separately so the native control is only resized or moved
    	// when that part actually changed.
    	if (width != fBounds.width || height != fBounds.height) {
    		fBounds.width = width;
    		fBounds.height = height;
    		if (fControl != null) {
    			try {
    				CarbonLock.acquire();
    				// Coordinates are narrowed to short for the native call, so values outside the
    				// short range wrap.
    				fControl.size((short) width, (short) height);
    			} finally {
    				CarbonLock.release();
    			}
    		}
    	}
    	if (left != fBounds.x || top != fBounds.y) {
    		fBounds.x = left;
    		fBounds.y = top;
    		if (fControl != null) {
    			try {
    				CarbonLock.acquire();
    				fControl.move ((short) left, (short) top);
    			} finally {
    				CarbonLock.release();
    			}
    		}
    	}
    }
    
    /* package */ void show() {
        // will be made visible in the next paint
        fIsVisible = true;
    }

    /* package */ void hide() {
        // will be made invisible in the next paint
        fIsVisible = false;
    }    

	/**
	 * Sets the value of the scrollbar if it differs from the current one.
	 * @param value the new value
	 */
	public void setValue(int value) {
	    // Skips the native set and event posting when nothing would change.
	    if (getValue() != value){
			setValue(value, true);
		}
	}
	
	/**
	 * Returns the value of the scrollbar
	 * @return int the value 
	 */
	public int getValue() {
		try { 
			CarbonLock.acquire();
			// Assumes the control exists; calling this before createControl or after dispose
			// throws NullPointerException.
			return fControl.get32BitValue();
		} finally {
			CarbonLock.release();
		}
	}
	
	private void setValue(final int value, final boolean fireEvent) {
		try {
			CarbonLock.acquire();
			// The value is read back after setting because the control may pin it to its own
			// range, and the pinned value is what gets reported.
			fControl.set32BitValue(value);
			final int current = fControl.get32BitValue();
	        // An event is posted only when asked for, when the pinned value differs from the
	        // Adjustable, and when the control did not report -1.
	        if (fireEvent && (current != fAdjustable.getValue()) && (current != -1)){
	        	// The Adjustable is updated later on the component's event path rather than while
	        	// the Carbon lock is held.
	        	fScrollPane.postEventForComponent(new Deferred() {
	        		public void dispatch() {
	        			fAdjustable.setValue(current);
	        		}
	        	});
	        }
		}
		finally {
			CarbonLock.release();
		}
	}

	
	void setValue (Adjustable adj) {
		fAdjustable = adj;	
		updateValues();
		// Range and view size are pushed before the value so the control does not pin the value
		// against the old range.
		setValue(fAdjustable.getValue(), false);

	}

	void setValue (Adjustable adj, int value) {
		setValue(adj);
		updateValues();
		setValue(value, false);
		paint();
	}
	
	
	void updateValues() {
        int newMin = fAdjustable.getMinimum();
        int newView = fAdjustable.getVisibleAmount();
        // The native maximum is the Adjustable maximum less the visible amount; with max 100 and
        // visible 20 the thumb's top can reach 80.
        int newMax = fAdjustable.getMaximum() - newView;

        // Each field is sent to the native control only when it changed, and the cached fields
        // start at zero.
        if (newMin != fMin) {
			fMin = newMin;
			fControl.set32BitMinimum (fMin);
		}
		if (newMax != fMax) {
			fMax = newMax;
			fControl.set32BitMaximum (fMax);
		}
		if (newView != fView) {
			fView = newView;
			fControl.setViewSize (fView);
		}   
    }
	
	/**
	 * Sets up the toolkit-static parts of the control record.
	 */
	protected void createControl() {
		RectStruct rect = new RectStruct();
		
		rect.setLeft( (short) fBounds.x);
		// The rectangle is never narrower than the standard scrollbar width, even if bounds are
		// still zero.
		rect.setRight( (short) (fBounds.x + Math.max(fBounds.width, kScrollbarWidth)));
		rect.setTop( (short) fBounds.y);
		rect.setBottom( (short) (fBounds.y + Math.max(fBounds.height, kScrollbarWidth)));

		byte title[] = { 0 };
		// Proc 386 gives live tracking, so the value changes while the thumb is dragged.
		final int procID = 386; // live-tracking scroll bar proc
		final int refCon = 0;
		
		try {
			CarbonLock.acquire();
			WindowPtrOpaque window = getMacWindow();
			if (window == null) {
				throw new AWTError("No Mac window for control");
			}
	        // The control is created invisible; it is shown only briefly while being drawn.
	        final int controlRef = ControlFunctions.NewControl(window, rect, title, false, (short) 0, (short) 0, (short) 0, (short) procID, refCon);
	        // A zero handle means the native allocation failed.
	        if (controlRef == 0) { 
				throw new OutOfMemoryError("Couldn't instantiate a Mac control"); 
			}
	        fControl = new ControlRef(controlRef);
			// sync the active state without painting
			updateControlEnable(false);

			updateValues();
			setValue(fAdjustable.getValue(), false);
		} finally {
			CarbonLock.release();
		}
		
		// The tracker captures fControl when constructed, so it must be built after the control
		// exists.
		fTracker = new Tracker();
	}
	
    WindowPtrOpaque getMacWindow() {
    	return fScrollPane.getMacWindow();
    }
    
    SimpleFramePeer getOwningWindow() {
    	return fScrollPane.getOwningWindow();
    }

	/**
	 * "is this scrollbar enabled"
	 * @return boolean state of public java.awt.component.
	 */
	public boolean isEnabled() {
        return fScrollPane.isEnabled();
	}

    public boolean isShowing() {
        return fIsVisible && fScrollPane.isFamilyVisible();
    }

	/**
	 * @param paint whether to repaint the control if it is showing.
	 */
	 void updateControlEnable(boolean paint) {
	 	try { 
			CarbonLock.acquire();
	 		if (fControl != null) {
				// set the active state of this control to that of its UI
				boolean active = isEnabled() && getOwningWindow().isHighlighted();
				if (active != fControl.isActive()) {
					if (active) fControl.activate();
					else fControl.deactivate();
				}
				
				if (paint && isShowing()) paint();
	 		}
	 	} finally {
	 		CarbonLock.release();
	 	}
	}
    
    public void paint() {
        if (isShowing()) {     		
			// The scroll pane is synced before drawing so the pending changes are on screen
			// together with the control.
			fScrollPane.sync(); // Changes to us should be sync'd
         	try {
				CarbonLock.acquire();
				fScrollPane.setPortForScrollbar();
	         	doPaint();
         	}
         	finally {
         		CarbonLock.release();
         	}
        }
    }
	
	// draws the control into the current port
	void doPaint() {
     	try {
    		CarbonLock.acquire();
	        // Visibility is switched on only around the draw, without redrawing, so the toolkit
	        // never paints the control by itself.
	        enableDrawing();
	        fControl.drawInCurrentPort();
			disableDrawing();	
	      
     	}
     	finally {
     		CarbonLock.release();
     	}
    }	
	
	/**
	 * Get the string value of this peer.
	 */
	public String toString() {
		return "VScrollPaneBar "
				+ "vis" + fIsVisible + " "
				+ "isHoriz : " + fIsHorizontal + " "
				+ "bounds : " + fBounds
			;
	}

	/**
	 * Enables the drawability of the control.
	 */
	
	protected void enableDrawing() {
		fControl.setVisibility(true, false);
	}
	
	/**
	 * Disables the drawability of the control.
	 */
	protected void disableDrawing() {
		fControl.setVisibility(false, false);
	}
	
	boolean isActive () {
		return fControl.isActive();
	}
	
	void activate() {
		fControl.activate();
	}
	
	void deactivate () {
		fControl.deactivate();
	}
	
	/**
	 * Disposes of the control record, if there is one.
	 */
	protected void disposeControl() {
		try {
			CarbonLock.acquire();
			if (fControl != null) {
				fControl.dispose();
				fControl = null;
			}
		} finally {
			CarbonLock.release();
		}
	}

	// need to access these or else duplicate them from scrollpane
	
	int getUnitIncrement() {
		return fAdjustable.getUnitIncrement();
	}
	
	int getBlockIncrement() {
		return fAdjustable.getBlockIncrement();
	}
	
	int getMaximum() {
		return fAdjustable.getMaximum();
	}
	
	int getMinimum() {
		return fAdjustable.getMinimum();
	}
	
	class Tracker extends ScrollbarTracker {
		Tracker() {
			super (fScrollPane, fControl);
		}
		
		void postDeferredSetValue(final int target) {
			// Runs on the component's event path so the Adjustable and the layout change together.
			fScrollPane.postEventForComponent(new Deferred() {
				public void dispatch() {
					// The native control is only moved when it does not already show the target
					// value, which is the case after a live thumb drag.
					if (target != getValue ()) {
						// Sync the scroll pane first so the control's value is
						// accurate before any events tied to this scroll are handled.
						fScrollPane.sync();
						try {
							CarbonLock.acquire();

							//this will setPort and restore in the correct mode
							//in order to get the global clipping region to reflect
							//the parent component hierarchy, so we don't stamp on
							//the adjacent scrollbar when we move the handle here.	
							GState state = fScrollPane.setWindowPort();	
							// The event is not fired here because the Adjustable is set directly
							// below.
							setValue(target, false);
							state.restore();
						} finally {
							CarbonLock.release();
						}
					}	    			    				
					// The Adjustable change runs between beginValidate and endValidate so the
					// resulting layout work is grouped.
					fScrollPane.beginValidate();
					fAdjustable.setValue(target);
					fScrollPane.endValidate();
				} 
			});
		}
		
		protected void action(short part) {
			// part codes: 20 up button, 21 down button, 23 page down, 129 indicator
	   		if (part == 129) {
	   			postDeferredSetValue (getValue());
	   		}
	   		else if (part != 0) {
				int delta;
				if (part == 20 || part == 21) {
					delta = fAdjustable.getUnitIncrement();
				}
				else delta = fAdjustable.getBlockIncrement();
				// The up and page-up parts decrease the value and the down parts increase it,
				// since delta is subtracted; with a unit of 1 and value 5, part 21 gives 6.
				if (part == 21 || part == 23) delta = -delta;
				int value = getValue();
				int target = value - delta;
				// The target is clamped to the native range, whose maximum already excludes the
				// visible amount.
				if (target < fMin) target = fMin;
				if (target > fMax) target = fMax;
				
				// only post a deferred set when the value actually changes
				if (target != value) {
					postDeferredSetValue (target);
				} else {
					//just repaint
					paint();
				}
				
       		}
		}
	}
}
