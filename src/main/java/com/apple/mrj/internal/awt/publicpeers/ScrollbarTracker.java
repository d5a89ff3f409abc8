/*
 * Tracks a mouse press on a scrollbar control by hand and reports progress through the subclass's
 * action method. trackControl hit-tests the press, which may first be moved to a start point that
 * the control returns through a Carbon event. Arrow and page parts (below 128) then go to
 * __TrackControl. That loop highlights the part, plays theme sounds, posts drag events and calls
 * action with a paced delay. Indicator parts go to DragIndicator, which either lets the control
 * drag itself or moves the indicator region live and asks the control to derive its value. Most
 * toolbox calls run between CarbonLock.acquire and release, and the control is made visible only
 * around each hit test, highlight or value change.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.buckyball.util.TB;
import com.apple.mrj.internal.awt.basepeers.GState;
import com.apple.mrj.internal.awt.basepeers.QuickDrawView;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AppearanceFunctions;
import com.apple.mrj.macos.generated.CarbonEventFunctions;
import com.apple.mrj.macos.generated.EventFunctions;
import com.apple.mrj.macos.generated.GrafPtrOpaque;
import com.apple.mrj.macos.generated.IndicatorDragConstraintStruct;
import com.apple.mrj.macos.generated.MacWindowFunctions;
import com.apple.mrj.macos.generated.MemoryFunctions;
import com.apple.mrj.macos.generated.OSUtilFunctions;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.toolbox.ControlRef;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * A subclass supplies action(part); each instance keeps the peer, its control and the peer's
 * component for the whole press.
 */
abstract class ScrollbarTracker {
	
    public ScrollbarTracker(QuickDrawView peer, ControlRef control) {
        fPeer = peer;
        fControl = control;
        // The component becomes the source of the MOUSE_DRAGGED events posted while arrow and page
        // parts are tracked.
        fLocalComponent = peer.getComponent();
    }
    
    /**
     * Returns 0 when the press misses the control or lands on the indicator. Otherwise it returns
     * the part __TrackControl ends on, which is 0 if the mouse was released outside the pressed
     * part. Example: part 20 is below 128 and is tracked; part 129 is dragged and yields 0.
     */
    public short trackControl(MouseEvent e) {    
        PointStruct mouse = new PointStruct();
		   mouse.setH((short) e.getX());
		   mouse.setV((short) e.getY());

    	short result = 0;
		int hasPoint = 0;
	    PointStruct startPoint;
	    // A returned point replaces the hit point, and hasPoint lets the live drag run its first
	    // pass before waiting for mouse movement.
	    startPoint = SendControlDefGetScrollToHereStartPoint(mouse, MacKeyboard.awt2macModifiers(e.getModifiers())); 
	    if (startPoint != null) { 
	        QuickdrawFunctions.SetPt(mouse, startPoint.getH(), startPoint.getV()); 
	    	hasPoint = 1;
	    }    

    	result = TestControl(mouse);
    	if (result == 0) return result;
    	
    	if (result < kIndicatorPartThreshold)
    		result = __TrackControl(mouse, e.getModifiers());
    	else {
    		DragIndicator(mouse,hasPoint != 0);
    		result = 0;
    	}
    	return result;
	}

    /**
     * Called once per tracking pass with the current part: 0 while the mouse is outside the
     * pressed part, and 129 for each indicator move.
     */
    protected abstract void action(short part);

    /*******************************
     * Control Manager routines
     *******************************/
    private boolean TestControlFeature(short feature) {
		try {
			CarbonLock.acquire();
			return fControl.testFeature(feature);
		} finally {
			CarbonLock.release();
		}
	}
    
    /**
     * Part 0 removes the highlight. Peers that are not VControlPeer get the window port set and
     * the control shown just long enough to redraw it, then the old port is restored.
     */
    private void HiliteControl(short part) {
        if (fPeer instanceof VControlPeer) {
            ((VControlPeer)fPeer).hiliteControl(part);
        } else {
			try {
				CarbonLock.acquire();
				GState savePort = fPeer.setWindowPort();
				fControl.setVisibility(true, false);
				fControl.hilite(part);
				fControl.setVisibility(false, false);
				savePort.restore();
			} finally {
				CarbonLock.release();
			}
		}
    }
    
    private int SendControlMessage(short messageType, byte[] buf) {
		try {
			CarbonLock.acquire();
			return fControl.sendMessage(messageType, buf);
		} finally {
			CarbonLock.release();
		}
	}
    
    private int SendControlMessage(short messageType, int param) {
		try {
			CarbonLock.acquire();
			return fControl.sendMessage(messageType, param);
		} finally {
			CarbonLock.release();
		}
	}

    private int GetControl32BitValue() {
		try {
			CarbonLock.acquire();
			return fControl.get32BitValue();
		} finally {
			CarbonLock.release();
		} 
	}

    /**
     * Same show, change, hide pattern as HiliteControl; it is used to put the saved value back
     * when a live drag is interrupted.
     */
    private void SetControl32BitValue(int data) {
		try {
			CarbonLock.acquire();
			GState savePort = fPeer.setWindowPort();
			fControl.setVisibility(true, false);
			fControl.set32BitValue(data);
			fControl.setVisibility(false, false);
			savePort.restore();
		} finally {
			CarbonLock.release();
		} 
	}
	
    /**
     * Yields the part code under pt, 0 for none; the control is visible only for the test itself.
     */
    private short TestControl(PointStruct pt) {
		try {
			CarbonLock.acquire();
			fControl.setVisibility(true, false);
			short result = fControl.test(pt);
			fControl.setVisibility(false, false);
			return result;
		} finally {
			CarbonLock.release();
		}
	}
	
    private int TrackMouseLocation(GrafPtrOpaque port, PointStruct pt, short[] result) {
		try {
			CarbonLock.acquire();
			return CarbonEventFunctions.TrackMouseLocation(port, pt, result);
		} finally {
			CarbonLock.release();
		}
	}
	
    private static boolean WaitMouseUp() {
		try {
			CarbonLock.acquire();
			return EventFunctions.WaitMouseUp();
		} finally {
			CarbonLock.release();
		}
	}
	
    /*******************************
     * Helper routines
     *******************************/

	static Point sTempPoint = new Point();
	static final boolean DEBUG = false;

    /**
     * Fills mouseLoc with the peer-local mouse position, truncated to short like the event
     * coordinates in trackControl.
     */
    private void GetMouse(PointStruct mouseLoc) {
		try {
			CarbonLock.acquire();
			fPeer.getLocalMouseLocation(sTempPoint);
		    mouseLoc.setH((short) sTempPoint.x);
		    mouseLoc.setV((short) sTempPoint.y);
		} finally {
			CarbonLock.release();
		}
	}

    /**
     * Toolbox ticks (about 1/60 s), the unit for the repeat delays in __ScrollDelay.
     */
    private static int TickCount() {
		try {
			CarbonLock.acquire();
			return OSUtilFunctions.TickCount();
		} finally {
			CarbonLock.release();
		}
	}

    private static boolean StillDown() {
		try {
			CarbonLock.acquire();
			return EventFunctions.StillDown();
		} finally {
			CarbonLock.release();
		}
	}

    private static int NewRgn() {
		try {
			CarbonLock.acquire();
			return QuickdrawFunctions.NewRgn();
		} finally {
			CarbonLock.release();
		}
	}
	
    private static void DisposeRgn(int rgn) {
		try {
			CarbonLock.acquire();
			QuickdrawFunctions.DisposeRgn(rgn);
		} finally {
			CarbonLock.release();
		}
	}
	
    private static void CopyRgn(int srcRgn, int dstRgn) {
		try {
			CarbonLock.acquire();
			QuickdrawFunctions.CopyRgn(srcRgn, dstRgn);
		} finally {
			CarbonLock.release();
		}
	}

    private static boolean EqualRgn(int rgnA, int rgnB) {
		try {
			CarbonLock.acquire();
			return QuickdrawFunctions.EqualRgn(rgnA, rgnB);
		} finally {
			CarbonLock.release();
		}
	}
	
	public static void OffsetRgn(int rgn, short dh, short dv) {
		try {
			CarbonLock.acquire();
			QuickdrawFunctions.OffsetRgn(rgn,dh, dv);
		} finally {
			CarbonLock.release();
		}
	}
		
    /*******************************
     * ScrollBarTracker routines
     *******************************/

	/*
        Asks the control for the point at which a scroll-to-here drag starts.
        Returns null if the control supplies no such point.
    */
    PointStruct SendControlDefGetScrollToHereStartPoint(PointStruct fHitPoint, int fModifiers) { 
		// The raw control pointer fills the event's direct parameter and selects the event target.
		int controlPtr = fControl.getControl().getPointer();
		int theEvent=0;
		int localErr=0;
		byte[] eventParamPtr;
	
		try {
			int[] ref = new int[1];
			CarbonLock.acquire();
			// event class 'cntl', kind 52, no attributes
			localErr = CarbonEventFunctions.CreateEvent( null  ,1668183148  ,52  ,OSUtilFunctions.TickCount()/60.0  ,0  ,ref );
			// An early return here skips ReleaseEvent because no event exists yet; the outer
			// finally still releases the lock.
			if (localErr!=0) return null;
			theEvent=ref[0];
			try {
				// '----' as 'ctrl'
				localErr = CarbonEventFunctions.SetEventParameter( theEvent  ,757935405  ,1668575852  ,4  ,TB.intToArray(controlPtr));
				if (localErr!=0) return null;	
				eventParamPtr=fHitPoint.getArray();
				// 'mloc' as 'QDpt'
				localErr = CarbonEventFunctions.SetEventParameter( theEvent  ,1835822947  ,1363439732  ,eventParamPtr.length  ,eventParamPtr);	
				if (localErr!=0) return null;				
				// 'kmod' as 'magn'
				localErr = CarbonEventFunctions.SetEventParameter( theEvent  ,1802334052  ,1835100014  ,4  ,TB.intToArray(fModifiers) );
				if (localErr!=0) return null;			
				localErr = CarbonEventFunctions.SendEventToEventTarget (theEvent, CarbonEventFunctions.GetControlEventTarget(controlPtr));
				if (localErr!=0) return null;			
				// A fresh PointStruct only supplies a buffer of the right size. The result is
				// whatever 'mloc' holds after the control's handlers ran, and any nonzero status
				// on the way yields null.
				PointStruct ps = new PointStruct();
				eventParamPtr=ps.getArray();
				localErr = CarbonEventFunctions.GetEventParameter(theEvent  ,1835822947  ,1363439732  ,null  ,eventParamPtr.length  ,null  ,eventParamPtr);
				if (localErr!=0) return null;
				return ps;
			} finally {
				CarbonEventFunctions.ReleaseEvent( theEvent );
			}
		} finally {
			CarbonLock.release();
		}
	} 

	/*
        Plays the theme sound the control reports for the given part and action;
        returns true if a sound was started.
	*/
    private boolean PlayControlSound(short fScrollBarKind, short fAction) {
        // soundKind is preset to 0, so a control that fills in nothing leads to false.
        ControlGetSoundRecStruct rec = new ControlGetSoundRecStruct();
		try {
			CarbonLock.acquire();
			rec.setPart(fScrollBarKind); 
			rec.setAction(fAction);
			rec.setSoundKind(0);
			if (SendControlMessage((short) 34, rec.getArray()) != noErr)
				 return false;
			if (rec.getSoundKind() != 0) {
				// An indicator-drag sound is started with BeginThemeDragSound and must be stopped
				// later; DragLiveIndicator does this with EndThemeDragSound.
				if (rec.getAction() == kControlSoundIndicatorDrag)
					return AppearanceFunctions.BeginThemeDragSound(rec.getSoundKind()) == noErr;
				return AppearanceFunctions.PlayThemeSound(rec.getSoundKind()) == noErr;
			}
			return false;
		} finally {
			CarbonLock.release();
		}

	}

    /**
     * Repeats the pass until the button comes up, returning the last part seen, or 0 if
     * interrupted.
     */
    private short __TrackControl(PointStruct fHitPoint, int fModifiers) {	
		PointStruct mouseLoc = new PointStruct();
		short lastPart=noErr, testPart=noErr;		
		mouseLoc.setH(fHitPoint.getH());
		mouseLoc.setV(fHitPoint.getV());
		Point aPoint = new Point(fHitPoint.getH(), fHitPoint.getV());
		Point aLastPoint = new Point(aPoint);
		
		int firstTime = TickCount();
		boolean pressSound = false;
		short pressPart = noErr;		
		boolean shouldPlaySound=TestControlFeature(kControlSupportsGetSound);		
		
		try {
		    do {
		        testPart = TestControl(mouseLoc);

		        // pressPart is fixed by the first pass. Afterwards any other part, including 0,
		        // counts as 0. Example: press on 20, slide onto 22, and the pass highlights
		        // nothing and calls action(0).
		        if (pressPart == noErr) pressPart = testPart;                    
		        if (testPart != pressPart) testPart = noErr;
	
		        if (shouldPlaySound) {
		            // Pressed plays once; after that only a change of part plays a sound, Entered
		            // on return to the pressed part and Exited on leaving it.
		            if (pressSound) {
		                if (testPart != lastPart) 
		                    PlayControlSound(pressPart, testPart!=noErr? kControlSoundEntered : kControlSoundExited);
		            } else if (pressPart != noErr) {
		                PlayControlSound(pressPart, kControlSoundPressed);
		                pressSound = true;
		            }
		        }
		                            
		        lastPart = testPart;
		        HiliteControl(testPart);
		
		        // The first pass never posts an event, since both points start at the hit point.
		        if (!aPoint.equals(aLastPoint)) {
		        	aLastPoint = new Point(aPoint);
		        	VToolkit.postEvent(new MouseEvent(fLocalComponent, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), fModifiers, aPoint.x, aPoint.y,1,false));
		        }

		        // Sampled before action, so the time action takes counts toward the repeat delay.
		        int lastTime = TickCount();
		        action(lastPart);			
				
		        // arrow parts (20, 21) and page parts (22, 23) repeat with a decaying delay
		        if (lastPart == 20 ||
		            lastPart == 21 ||
		            lastPart == 22 ||
		            lastPart == 23)
		            __ScrollDelay(firstTime, lastTime, noErr);
		        else
					Thread.sleep(kThumbIntervalMillis);
		
		        // The new position feeds the next hit test and the movement check at the top of
		        // the loop.
		        GetMouse(mouseLoc);

				aPoint.setLocation(mouseLoc.getH(), mouseLoc.getV());
		    } while (pressPart < kIndicatorPartThreshold && WaitMouseUp());
		} catch (InterruptedException ie) {     		
			// An interrupt ends tracking as if released outside, so the caller gets 0.
			lastPart = noErr;
		} finally {    	
			// Clears the highlight, and plays Released only if the mouse ended on the part first
			// pressed.
			if (pressPart < kIndicatorPartThreshold) {
				HiliteControl(noErr);
				if (pressSound && pressPart == lastPart)
		            PlayControlSound(pressPart, kControlSoundReleased);
			}
		}		
		return lastPart;	
	}

	 
	/**
	 * Together these constants shape the repeat delay of __ScrollDelay.
	 */
	static int kFirstValue = 12;
	static int kEndValue = 0;
	static int kDecayValue = 48;
	/**
	 * 48 / (12 - 0) = 4, the tick offset that keeps the divisor non-zero at the first repeat.
	 */
	static int kIntervalValue = kDecayValue / (kFirstValue - kEndValue);
	/**
	 * 25 ms, the poll step while waiting for the next repeat.
	 */
	static long kIntervalMillis = 1000L * 1 / 40;
	/**
	 * 50 ms, the fixed pause between passes for parts that do not repeat and between live-drag
	 * passes.
	 */
	static long kThumbIntervalMillis = 1000L * 2 / 40;
	

    /**
     * Sleeps at least one 25 ms step, then polls every 25 ms until the button is released or the
     * target tick is reached. After that it lets the owning window handle pending updates; the
     * result is always noErr.
     */
    private short __ScrollDelay(int firstTime, int lastTime, short lastPart) throws InterruptedException
    {    
		// The wait is 48 / (ticks since press + 4) ticks: 12 at once, 2 after 20 ticks, 0 from 45 on.
		int nextTime = lastTime + kEndValue + kDecayValue / ((lastTime - firstTime) + kIntervalValue);    	
		Thread.sleep(kIntervalMillis);

		while (StillDown() && TickCount() < nextTime)
		    Thread.sleep(kIntervalMillis);
			
		fPeer.getOwningWindow().checkUpdate();	    
		return noErr;
	} 

    /*
     *  Asks the control to drag its indicator (message 7) and tracks the drag
     *  live if the control leaves that to us. Returns the indicator part (129)
     *  if the indicator moved or the value changed, 0 otherwise.
     */
    private int DragIndicator(PointStruct fHitPoint, boolean startHit) {
    	int result=0;
    	// Taken before message 7, so a value change made by the control's own drag still counts.
    	int originalValue = GetControl32BitValue();
		// Live tracking here happens only when the control answers message 7 with 0. Any other
		// reply leaves the value comparison to decide the result.
		if (SendControlMessage((short) 7, 65535) == 0)
			result=DragLiveIndicator(fHitPoint, startHit);
    	if (result != 0) {
    		return 129;
    	} else if (GetControl32BitValue()!=originalValue) {
			return 129;
    	} else
    		return 0;
    }

    /**
     * Moves the indicator region with the mouse, pinned to the control's limits. It returns 129 if
     * the final point differs from the start or the value changed, otherwise 0.
     */
    private short DragLiveIndicator(
					PointStruct startMouseLoc,
					boolean startHit
					)
	{
		PointStruct mouseLoc = new PointStruct();
		PointStruct lastMouseLoc = new PointStruct();
		PointStruct offsetMouse = new PointStruct();
		short[] part1 = {0};
		boolean skipFirstTime = false;
		int[] port = {0};

		// room for an IndicatorDragConstraint: limit rect, slop rect and axis
		int topHandle = MemoryFunctions.NewPtr(18);
        // The limit rect is seeded with the start point, and message 6 lets the control fill in
        // the bounds and axis. Both are read before the block is freed.
        IndicatorDragConstraintStruct constraint = new IndicatorDragConstraintStruct(topHandle);     
        boolean shouldPlaySound=TestControlFeature(kControlSupportsGetSound);
		RectStruct limitRect = constraint.getLimitRect();
		limitRect.setLeft(startMouseLoc.getH());
		limitRect.setTop(startMouseLoc.getV());
		constraint.setLimitRect(limitRect);
		SendControlMessage((short) 6, constraint.getPointer());	    			     
		constraint.getSlopRect();
		RectStruct dragBounds = constraint.getLimitRect();
		short tempAxis = constraint.getAxis();
		MemoryFunctions.DisposePtr(topHandle);
		
        // Remembers the current port so each pass can flush it when it is buffered.
        QuickdrawFunctions.GetPort(port);
		boolean pressSound=false;
		QuickdrawFunctions.SetPt(lastMouseLoc, startMouseLoc.getH(), startMouseLoc.getV());	
		// ref holds the indicator region and otherRgn its position before each move. If either
		// cannot be made, the method returns 0 before any highlight or action.
		int ref = NewRgn(); 	
		if (ref == 0) return 0;	
		// region of the indicator, supplied by the control (message 11)
		SendControlMessage((short) 11, ref);
		int otherRgn = NewRgn();
		if (otherRgn == 0) {
			DisposeRgn(ref);
			return 0;
		}
		// Kept to restore on interrupt and to detect a value change at the end.
		int mainValue = GetControl32BitValue();
		try {
	        HiliteControl((short) 129);
	        action((short) 129);
	                
	        if ( shouldPlaySound && StillDown() ) 
	            pressSound = PlayControlSound((short) 129, kControlSoundIndicatorDrag);
				
			if (startHit) {
				GetMouse(mouseLoc);
				skipFirstTime = true;
			}

			// a start hit runs the first pass at once; then track until the mouse goes up (2)
			while (skipFirstTime || TrackMouseLocation(null, mouseLoc, part1) == noErr && part1[0] != 2) {
				GetMouse(mouseLoc);
				// PinRect packs the pinned point with v in the high 16 bits and h in the low 16.
				// Example: h=30, v=5 arrives as 327710 and splits back to (30, 5).
				int theMouse = MacWindowFunctions.PinRect(dragBounds, mouseLoc);
				QuickdrawFunctions.SetPt(mouseLoc, (short)theMouse, (short)(theMouse >> 16));
				if (!QuickdrawFunctions.EqualPt(mouseLoc, lastMouseLoc)) {
					QuickdrawFunctions.SetPt(offsetMouse, mouseLoc.getH(), mouseLoc.getV());
					// Leaves offsetMouse = mouse − last. Example: last (10,50), mouse (14,50)
					// gives (4,0).
					QuickdrawFunctions.SubPt(lastMouseLoc, offsetMouse);
					CopyRgn(ref, otherRgn);
					// axis 1: horizontal only, 2: vertical only
					if (tempAxis == 1) {
						OffsetRgn(ref, offsetMouse.getH(), (short) 0);
					} else if (tempAxis == 2) {
						OffsetRgn(ref, (short) 0, offsetMouse.getV());
					} else {
						OffsetRgn(ref, offsetMouse.getH(), offsetMouse.getV());
					}
					if (!EqualRgn(otherRgn, ref)) {
						fPeer.sync();
						try {
							CarbonLock.acquire();
							GState savePort = fPeer.setWindowPort();
							fControl.setVisibility(true, false);
							// let the control compute its value from the moved region
							SendControlMessage((short) 26, ref);
							fControl.setVisibility(false, false);
							savePort.restore();
						} finally {
							CarbonLock.release();
						}
						CopyRgn(ref, otherRgn);
						action((short) 129);
					}
					QuickdrawFunctions.SetPt(lastMouseLoc, mouseLoc.getH(), mouseLoc.getV());
				}
				// Flushing makes the moved indicator visible while the drag is still going.
				if (QuickdrawFunctions.QDIsPortBuffered(port[0]))
					QuickdrawFunctions.QDFlushPortBuffer(port[0], 0);
				skipFirstTime = false;
				Thread.sleep(kThumbIntervalMillis);
			}
		} catch (InterruptedException ie) {
			// An interrupted drag puts back the value from before the drag.
			SetControl32BitValue(mainValue);
		} finally {
			// Runs on every exit path. It frees both regions, stops a drag sound begun by
			// PlayControlSound and removes the highlight.
			DisposeRgn(ref);
			DisposeRgn(otherRgn);
			if (pressSound) AppearanceFunctions.EndThemeDragSound();				
			HiliteControl(noErr);
		}
		    if (!QuickdrawFunctions.EqualPt(startMouseLoc, lastMouseLoc)) { //  some change in mouse position?
		        return 129;
			} else if (GetControl32BitValue() != mainValue)   {//  value changed?
				return 129; 
			}		   
		    else return 0;
	}

	private final Component fLocalComponent;
	private final QuickDrawView fPeer;
	private final ControlRef fControl;

	private static final boolean kSupportsLiveTracking = true;
	
	/**
	 * Bit 13, 8192, checked with testFeature before any sound message is sent.
	 */
	private static final short kControlSupportsGetSound        = (1 << 13);

	/**
	 * Action codes passed to the control in the sound request.
	 */
	private static final short kControlSoundPressed = 1;
	private static final short kControlSoundEntered = 2;
	private static final short kControlSoundExited = 3;
	private static final short kControlSoundReleased = 4;
	private static final short kControlSoundIndicatorDrag = 5;

	// part codes from this value up belong to the indicator
	private static final short kIndicatorPartThreshold = 128;

	
	/**
	 * Also serves as "no part" in part-code comparisons and highlighting.
	 */
	private static final short noErr = 0;

}
