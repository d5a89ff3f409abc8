/*
 * Turns mouse input on a scroll bar drawn by GUIRenderer into value changes on an Adjustable.
 * handleScrollEvents is the entry point: presses and drags inside the bounds go to
 * handleNormalHit, which asks the renderer which part was hit. Arrow and track hits apply one step
 * at once and start a PartHitAutoscrollTimer that repeats the step. A thumb press records a grab
 * offset, and later drags map pointer positions to values. Release clears the press state, the
 * dragging flag and the timer. setAdjustable must be called before paint or any mouse handling,
 * because both read fAdjustable.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.guirenderer.GUIRenderer;

import java.awt.Adjustable;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import sun.misc.Timeable;
import sun.misc.Timer;

/**
* responsible for management of scrollbars
*/
final class LWScrollBar {

  /**
   * Compared with the forward flag in getChangeValue to pick the step's sign.
   */
  private static final boolean kForward = true;
  private static final boolean kBackward= false;
	
  /**
   * Part codes reported to TrackListener; these differ from the renderer part codes kept in
   * fArrowPressState and fLatestPartCode.
   */
  public static final int kNone = -1;
  public static final int kForwardArrow = 0;
  public static final int kBackArrow = 1;
  public static final int kForwardTrack = 2;
  public static final int kBackTrack = 3;
  public static final int kThumb = 4;

  static interface TrackListener {
  
  	// notified with the part code and the new value of each tracking step
  	public void trackAction(int partCode, int value);
  		
  }

  public static final boolean kVertical = false;
  public static final boolean kHorizontal = true;
  
  /**
   * Set by a thumb press and cleared on release; while it is set, drags go to handleThumbHit even
   * outside the bounds.
   */
  boolean fThumbDragging = false;
  
  /**
   * Distance from the pointer to the thumb's leading edge at press time. For example, thumb x 40
   * and press x 46 give -6, so a drag to x 60 is evaluated at 54 and the grab point stays under
   * the pointer.
   */
  int fThumbOffset = 0;
  /**
   * Renderer part code of the pressed part, handed to DrawScrollBar so that part is drawn pressed;
   * 0 means none.
   */
  int fArrowPressState = 0;

  private static final int kNoScrollbarHit = 0;
  
  /**
   * While these bounds are empty, paint draws nothing.
   */
  Rectangle fBounds = new Rectangle(0,0,0,0);

  Adjustable fAdjustable = null;

  boolean fHorizontal;

  TrackListener fListener = null;

  public LWScrollBar(boolean horizontal, TrackListener listener) {
	fHorizontal = horizontal;
	fListener = listener; 
  }

  public LWScrollBar(boolean horizontal) {
  	this(horizontal, null);
  }

  public void setAdjustable(Adjustable adjustable) {
  	fAdjustable = adjustable;
  }

  public void paint(Graphics gc, boolean active) {

    if (!fBounds.isEmpty()) {
		gc.clearRect(fBounds.x, fBounds.y, fBounds.width, fBounds.height);
    	// Passes 0 for an active bar and 1 for an inactive one as the disabled argument.
    	GUIRenderer.DrawScrollBar(
    		gc, 
    		fBounds, 
    		active ? 0 : 1, // is disabled?
    		fArrowPressState, 
    		fAdjustable.getMinimum(),
			fAdjustable.getMaximum(),
			fAdjustable.getValue(),
			fAdjustable.getVisibleAmount(),
    		fHorizontal
    	);
    }
    
  }

  public boolean isThumbDragging() {
    return fThumbDragging;
  }
   
  public boolean isTracking() {
  	// True while an autoscroll timer exists, from an arrow or track press until release or the
  	// stop condition.
  	return fPartCodeAutoscrollTimer != null;
  }
    
  /**
   * Private methods 
   */
   
  PartHitAutoscrollTimer fPartCodeAutoscrollTimer = null;

  /**
   * Only one timer runs at a time; a call made while one exists is ignored, so the running timer
   * keeps its part and stop value.
   */
  private synchronized void startTimer(int partCode, boolean horizontal, int newValue, Adjustable adjustable, Point currentPoint) {
     if (fPartCodeAutoscrollTimer == null) {
 		fPartCodeAutoscrollTimer = new PartHitAutoscrollTimer(partCode, horizontal, newValue, adjustable, currentPoint);
 		fPartCodeAutoscrollTimer.start();
     }
  }

  private synchronized void stopTimer() {
  	if (fPartCodeAutoscrollTimer != null) {
 		fPartCodeAutoscrollTimer.stop();
 		fPartCodeAutoscrollTimer = null;
  	}
  }

    /**
     * Tick period, in milliseconds, of the repeating arrow and track steps.
     */
    private static long kAutoscrollRate = 50;
    
    /**
     * Repeats a part's step on each tick while the mouse stays on that part, until the value
     * reaches the target or the thumb covers the press point.
     */
    class PartHitAutoscrollTimer implements Timeable {
    
    	private int fPartcode; 
    	/**
    	 * Renderer value for the press point; each tick compares it with the Adjustable's current
    	 * value.
    	 */
    	private int fStopValue; 
    	/**
    	 * Records which side of the current value the target lay on at press time, which picks the
    	 * comparison that ends repeating.
    	 */
    	private boolean fStopValueWasLower; 
    	private Adjustable fAdjustable; 
    	private boolean fHorizontal; 
	    private Timer fTimer;
	    private boolean fRunning;
	    /**
	     * The first two ticks only count up, so repeating starts on the third tick, about two
	     * periods after the press.
	     */
	    private int fSkippedCount = 0;
	    private Point fOriginalPoint;
    	
    	PartHitAutoscrollTimer(int partcode, boolean horizontal, int value, Adjustable adjustable, Point originalPoint) {
    		fPartcode = partcode; 
    		fHorizontal = horizontal; 
    		fStopValue = value; 
    		fAdjustable = adjustable; 
    		fOriginalPoint = originalPoint; 
    		
    		fStopValueWasLower = (fStopValue < fAdjustable.getValue());
    		fTimer = new Timer(this, kAutoscrollRate);
    	}
    	
    	public void start() {
     		fTimer.cont();
	    	fRunning = true;    		
    	}  
    		    	
    	public void stop() {
    		fRunning = false;
    		fTimer.stop();
    		fSkippedCount = 0; 
    	}
    
	    /**
	     * Example: value 10 and press target 30 give fStopValueWasLower false, so ticking ends
	     * once the value is at least 30. If the pointer has moved to another part, the step is
	     * skipped and the pressed look is cleared, but the timer keeps running.
	     */
	    public void tick(Timer t) {
    		if (fSkippedCount > 1) {
	  			
				// figure out if we're there yet...
				boolean stopValueLower = (fStopValue >= fAdjustable.getValue());
				boolean stopValueHigher = (fStopValue <= fAdjustable.getValue());
				
				boolean stopPoint = ((fStopValueWasLower && stopValueLower) || ((!fStopValueWasLower) && stopValueHigher) || getThumbContainsPoint(fOriginalPoint));
				if (stopPoint) {
					// Clears the outer field, so isTracking becomes false and a later press can
					// start a new timer.
					stopTimer();
				} else {
					if (fRunning) {
						if (fLatestPartCode == fPartcode) {
				    		handlePartCodeHit(fPartcode, fAdjustable);
						} else {
							fArrowPressState = kNoScrollbarHit; 
						}
					}
				}
	  		} else {
	  			fSkippedCount++; 
	  		}
	    }
    
    }
   	      		
  	/**
  	 * Applies one repeated step with deferral, so when a listener exists it alone is told the
  	 * value and the Adjustable is left unchanged; the part is also marked pressed for painting.
  	 */
  	private void handlePartCodeHit(int partcode, Adjustable adjustable) { 
   	    synchronized (this) {
   			fArrowPressState = partcode;
	  		boolean arrowPartHit = GUIRenderer.GetPartHitIsScrollBarArrows(partcode);
	   		processArrowOrTrackHit(GUIRenderer.GetPartHitIsForward(partcode), arrowPartHit, adjustable, true /* defer to listener */);
	   	}
   	}
   
  public void setBounds(Rectangle r) {
    fBounds = r;
  }

  public Rectangle getBounds() {
    return fBounds;
  }

  /**
   * Part under the last press; drags restart repeating only while they are over this same part.
   */
  int fLatestMousePressedPartCode = 0;
  /**
   * Part under the latest press or drag. It is reset on enter and set to kNoScrollbarHit when
   * nothing is hit, and a timer steps only while it equals the timer's part.
   */
  int fLatestPartCode = 0;

  void setThumbDragging(boolean yorn) {
  	fThumbDragging = yorn; 
  }
  
  boolean getThumbContainsPoint(Point p) {
  	// Gets the thumb rectangle for the current value, so the answer shifts as the value changes.
  	return
  	   (GUIRenderer.GetScrollBarThumbBounds(
  	   		getBounds(),
  	   		0,
  			0, 
  			fAdjustable.getMinimum(),
  			fAdjustable.getMaximum(),
  			fAdjustable.getValue(),
  			fAdjustable.getVisibleAmount(),
  			fHorizontal
  		)
  	   ).contains(p);
  }
     
  public synchronized boolean handleScrollEvents(MouseEvent theMouseEvent) {
     
    boolean consumed = false;
  
    switch (theMouseEvent.getID()) {
    	
      case MouseEvent.MOUSE_PRESSED:
      case MouseEvent.MOUSE_DRAGGED:
      	// A thumb drag continues even when the pointer leaves the bounds; a press always goes
      	// through the bounds check.
      	boolean detectedThumbDragging = fThumbDragging && (theMouseEvent.getID() == MouseEvent.MOUSE_DRAGGED);
      	boolean inBounds = getBounds().contains(theMouseEvent.getPoint());
      	if (detectedThumbDragging) {
      		handleThumbHit(theMouseEvent);
      		consumed = true;
      	} else if (inBounds) {
      		consumed = handleNormalHit(theMouseEvent);
      	}
      	break;
      case MouseEvent.MOUSE_RELEASED:
      	// Release is handled wherever the pointer is, so the timer and the dragging flag are
      	// always reset.
      	consumed = handleMouseReleased();
      	break;
      case MouseEvent.MOUSE_ENTERED:
      	fLatestPartCode = 0;
      	break;
      case MouseEvent.MOUSE_CLICKED:
      case MouseEvent.MOUSE_EXITED:
      case MouseEvent.MOUSE_MOVED:
      	break;	// uninteresting
    }
    
    // Reports whether the event was handled.
    return consumed; 
    
  }
  
  int fCurrentPartCode = 0;
  
   /**
    * Always returns true, so every press or drag inside the bounds counts as consumed.
    */
   private synchronized boolean handleNormalHit(MouseEvent theMouseEvent) {
   	
    Adjustable adjustable = fAdjustable;
    int partCode = 
        GUIRenderer.GetScrollBarHitPart(
			theMouseEvent.getPoint(),
			getBounds(),
			0,
			0,
			adjustable.getMinimum(),
			adjustable.getMaximum(),
			adjustable.getValue(),
			adjustable.getVisibleAmount(),
			fHorizontal
		);
	
	// then check the part code
  	boolean processArrowPartHit = GUIRenderer.GetPartHitIsScrollBarArrows(partCode);
  	boolean processTrackPartHit = GUIRenderer.GetPartHitIsScrollBarTrack(partCode);
  	boolean forward = GUIRenderer.GetPartHitIsForward(partCode);
  	fLatestPartCode = partCode;
  	if (theMouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
  		fLatestMousePressedPartCode = partCode;
  	}
  	// renderer part code 8 is the thumb
  	boolean needToHandleThumbHit = (partCode == 8) && (theMouseEvent.getID() == MouseEvent.MOUSE_PRESSED);	
	   			  
    stopTimerIfNeeded(theMouseEvent.getID(), processArrowPartHit);
     
    if (needToHandleThumbHit) {
    	handleThumbHit(theMouseEvent);
    } else if (processArrowPartHit || processTrackPartHit) {
	    boolean processPartCodeHit = false;
    	if (theMouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
    		processPartCodeHit = true;
    	} else if ((theMouseEvent.getID() == MouseEvent.MOUSE_DRAGGED) && (partCode == fLatestMousePressedPartCode)) {
    		// Dragging on the pressed part restarts the timer with a fresh target taken from the
    		// new point, and each such drag event also applies one immediate step.
    		stopTimer();
    		processPartCodeHit = true;
    	}
    	if (processPartCodeHit) {    	
  			// handle the hit
  			fArrowPressState = partCode;
 			startTimer(
   				partCode, 
   				fHorizontal, 
   				GUIRenderer.GetScrollBarThumbValue(
					theMouseEvent.getPoint(), 
					getBounds(), 
					0, 
					0, 
					adjustable.getMinimum(), 
					adjustable.getMaximum(), 
					adjustable.getValue(), 
					adjustable.getVisibleAmount(), 
					fHorizontal
				),
				adjustable,
				theMouseEvent.getPoint()
			);
	   		// This immediate step is not deferred, so it sets the Adjustable even when a listener
	   		// exists.
	   		processArrowOrTrackHit(forward, processArrowPartHit, adjustable, false);
  			
  		}
    } else {
    	fLatestPartCode = kNoScrollbarHit;
    }	
    
    fCurrentPartCode = partCode;
    
   	return true;
   	}
  

  
  void handleThumbHit(MouseEvent theMouseEvent) {
    Adjustable adjustable = fAdjustable;
    Rectangle scrollBarBounds = getBounds();
    boolean horizontal = fHorizontal;
  
    Point mousePos = theMouseEvent.getPoint();
    
    switch (theMouseEvent.getID()) {
    case MouseEvent.MOUSE_PRESSED:
    	// 8 is the renderer's thumb part, drawn pressed while dragging.
    	fArrowPressState = 8;
    	setThumbDragging(true);
		Rectangle thumbBounds = GUIRenderer.GetScrollBarThumbBounds(
			scrollBarBounds,
			0,
			0,
			adjustable.getMinimum(),
			adjustable.getMaximum(),
			adjustable.getValue(),
			adjustable.getVisibleAmount(),
			horizontal
		);
		if (horizontal) 
			fThumbOffset = thumbBounds.x - theMouseEvent.getX();
		else
			fThumbOffset = thumbBounds.y - theMouseEvent.getY();
    	break;
    	
    case MouseEvent.MOUSE_DRAGGED:
      	// should inset mouse position to track point that was already clicked relative to thumb.
		
		if (horizontal)
			mousePos.x += fThumbOffset;
		else
			mousePos.y += fThumbOffset;
		   
		// The value goes straight to the Adjustable and is also reported to any listener as
		// kThumb.
		setValue(kThumb, GUIRenderer.GetScrollBarThumbValue(
   				mousePos, 
   				scrollBarBounds, 
   				0, 
   				0, 
   				adjustable.getMinimum(), 
   				adjustable.getMaximum(), 
   				adjustable.getValue(), 
   				adjustable.getVisibleAmount(), 
   				horizontal
   			), 
   			false	// don't defer to listener 
   		);   		
    	break;
    	
    }
  
  } 
  
  // currently never stops the timer
  private void stopTimerIfNeeded(int eventID, boolean stopTimer) {
  }

  private boolean handleMouseReleased() {
    // Always returns true, and clears state even if no press was tracked.
    fArrowPressState = kNoScrollbarHit;
    fCurrentPartCode = 0;
    setThumbDragging(false);
	stopTimer();
    return true;
  }
  
  /**
   * @param defer or apply to adjustable immediately
   */
    void setValue(int partCode, int newValue, boolean defer) {
    	
    	// The Adjustable is set when there is no listener or when the update is not deferred, and
    	// a listener is told in every case. For example, with a listener and defer true, only
    	// trackAction runs.
    	if ((fListener == null) || (!defer)) {
			fAdjustable.setValue(newValue);
		}
			
		if (fListener != null) {
			fListener.trackAction(partCode, newValue);
		}
		
    }
  
  /**
   * Always returns true; both arrows and the track step from the current value.
   */
  private boolean processArrowOrTrackHit(
   	boolean forward,
   	boolean arrowPartHit, 
    Adjustable adjustable,
    boolean deferValueUpdate) {
  	
    boolean consumed = false;
     
    int partCodeValue = 0; 
    int value = getChangeValue(forward, arrowPartHit, adjustable);
		  	
	// Not clamped here. For example, value 20 with block increment 10 on the back track gives 10.
	int newValue = adjustable.getValue() + value;
 
    if (arrowPartHit) {
    	partCodeValue = (forward) ? kForwardArrow : kBackArrow; 
     } else {
     	partCodeValue = (forward) ? kForwardTrack : kBackTrack; 
     }

    setValue(partCodeValue, newValue, deferValueUpdate);
	consumed = true;
	
    return consumed;
    
  }
  
  /**
   * Arrows step by the unit increment and the track by the block increment, negated when moving
   * backward.
   */
  private int getChangeValue(boolean forward, boolean arrowPartHit, Adjustable adjustable) {
  	int signum = (forward == kForward) ? 1 : -1;
    int value;
    if (arrowPartHit) {
		value = signum * adjustable.getUnitIncrement();
	} else {
      	value = signum * adjustable.getBlockIncrement();
    }
    return value;
  }


	public String toString() {
		return "LWScrollBar (horz:" + fHorizontal + ") bounds : " + fBounds;
	}  

}
