package com.apple.mrj.internal.awt.cursors;

import com.apple.mrj.internal.awt.basepeers.SimpleComponentPeer;
import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.frameworks.Carbon;
import com.apple.mrj.macos.generated.AppearanceFunctions;

import java.awt.Component;
import java.awt.Cursor;

import sun.misc.Timeable;
import sun.misc.Timer;

/**
 * Manages the current cursor.
 *
 * <P> Implemented using Appearance Manager calls, falling back to QuickDraw cursors
 * where no theme cursor is available.
 */
public class CursorManager {
    public static class MoreQuickdrawFunctions extends Linker implements Carbon {
		static Object linkage = new MoreQuickdrawFunctions();
		public static native void SetCursor(long[] pattern);
    }

    private static final boolean DEBUG = false;

    // The CURRENT Cursor (the one that should NOW be in effect.. it may be that this is
    // actually over the "current" component, or that this is actually an override set when
    // the user is dragging something....

    private static Cursor sCursor;
    private static int sCursorType = -2; // -1 is the "Custom Cursor" type, 0 to 13 are
                                         // the standard cursor types.
    
    // The Component over which the mouse currently resides.
    private static SimpleComponentPeer sCursorComponent = null;

    // Animates the wait cursor.
	private static CursorAnimator sAnimator;

    /**
     * The component is always recorded; the cursor is only re-applied when it differs from the
     * current one.
     */
    public static void setCursorComponent(SimpleComponentPeer pView, Cursor cursor) {
        sCursorComponent = pView;
        if (sCursor != cursor) {
            setCursor(cursor);
        }
    }
    
    /**
     * A null sCursor means the cursor was invalidated, so it is re-applied even over the same
     * component. A null peer sets the default cursor.
     */
    public static void setCursorComponent(SimpleComponentPeer pView) {
    	if ((pView != sCursorComponent) || (sCursor == null))
    		setCursorComponent(pView, (pView != null) ? pView.getCursor() : null);
    }
    
    public static void cursorChanged(SimpleComponentPeer pView) {
        // Possible that we get a cursor change for a non active peer etc,
        // so be careful so that we don't make erroneous updates here...

        SimpleComponentPeer pCursorComp = sCursorComponent;
        // markInUse guards against using a peer that is no longer active; if it fails, the cursor
        // reverts to default and the recorded state is cleared.
        if (pCursorComp != null && pCursorComp.markInUse()) {
            try {
                setCursor(pCursorComp.getCursor());
            } finally {
                pCursorComp.doneUsingIt();
            }
        } else {
            setCursor(null);
            invalCursor();
        }
    }

    /**
     * Clears the remembered cursor so that the next setCursorComponent call re-applies it, even
     * for the same component.
     */
    public static void invalCursor() {
        sCursor = null;
        sCursorComponent = null;
    }

    public static synchronized void setCursor(java.awt.Cursor cursor) {
		// While dragging, only the registered drag cursor gets through; every other request is
		// dropped, not queued.
		if (sIsDragging && (cursor != sDragCursor)) {
		    return;  // No changing the cursor while dragging...
        }

		int cursorType = (cursor != null) ? cursor.getType(): Cursor.DEFAULT_CURSOR;
		// Valid types are -1 (custom) through MOVE_CURSOR (13), the range that kThemeCursors and
		// kRawCursors cover.
		if ((cursorType < -1) || (cursorType > Cursor.MOVE_CURSOR)) {
			System.err.println("setCursor: Can't find cursor #" + cursorType);
			cursorType = Cursor.DEFAULT_CURSOR;
		}
		
		// The type is compared too, because a null cursor and an explicit default cursor map to
		// the same type.
		if ((cursor != sCursor) || (cursorType != sCursorType)) {
		    // Any cursor other than the wait cursor must stop the animation, or later ticks would
		    // replace the new cursor.
		    if (cursorType != Cursor.WAIT_CURSOR)
		        stopWatch();

			if (cursorType == -1) {
				// This is not a system cursor. Assume that it is a custom cursor and let it
				// show itself.
				CustomCursor cc = (CustomCursor) cursor;
				cc.show();
			} else {
			    try {
    				// The Appearance and QuickDraw calls run under the Carbon lock, which is
    				// released in finally even if a call throws.
    				CarbonLock.acquire();

    				int themeCursor = kThemeCursors[cursorType];
    				// A theme cursor of -1, or a nonzero result from SetThemeCursor, falls back to
    				// the QuickDraw data for the same type.
    				if ((themeCursor < 0) || (AppearanceFunctions.SetThemeCursor(themeCursor) != 0))
    				    themeCursor = -1;
    				
    				// If there is no theme cursor, or Appearance failed to set it, then go
    				// with the old School QuickDraw implementation.
    				if (themeCursor < 0)
    				    setOLDStyleQuickdrawCursor(cursorType);
                } finally {
                    CarbonLock.release();
                }

				// Animation starts after the first wait frame is set and the lock is released;
				// tick takes the lock itself.
				if (cursorType == Cursor.WAIT_CURSOR)
				    startWatch();
			}
			
			// Remember what the last cursor was
			sCursor = cursor;
			// sCursorType starts at -2, outside the valid range, so the first call always applies
			// a cursor.
			sCursorType = cursorType;
		}
    }

    // Appearance theme cursor for each cursor type; -1 means use the QuickDraw cursor data.
    private static int[] kThemeCursors = {
		0,
	    5,
	    4,
	    7,
	    -1,
	    -1,
	    -1,
	    -1,
	    -1,
	    -1,
	    -1,
	    -1,
	    10,
	    9
    };
    
	// QuickDraw cursor data for cursors that have no theme cursor, or for when setting the
	// theme cursor fails.

	static private long[] kArrow = null;
	static private long[] kIBeam = null;
	static private long[] kCross = null;
	static private long[] kWatch = null;
	static private long[] kHand  = null;
	static private long[] kMove  = null;
	static private long[] kResizeNE = null;
	static private long[] kResizeN  = null;
	static private long[] kResizeE  = null;
	static private long[] kResizeNW = null;

	static private long[][] kRawCursors = null;

	static void initRawCursors() {
		// All tables are filled together, so one null check on kArrow stands for all of them.
		if (kArrow == null) { // Group 'em together, as we'll just set them all the first time
			// Each cursor is 9 longs, the form MoreQuickdrawFunctions.SetCursor takes.
			kArrow = new long[9];
			kArrow[0] = 17592588704768L;
			kArrow[1] = 2161761906526789568L;
			kArrow[2] = 2296869895272403328L;
			kArrow[3] = 108087215703195648L;
			kArrow[4] = 3458826087478345216L;
			kArrow[5] = 4539698244447387616L;
			kArrow[6] = 4607252754249825216L;
			kArrow[7] = 3729017737450619104L;
			kArrow[8] = 281487861612544L;		
			
			kIBeam = new long[9];
			kIBeam[0] = 891715475015205120L;
			kIBeam[1] = 72058693566333184L;
			kIBeam[2] = 72058693566333184L;
			kIBeam[3] = 72058693591501920L;
			kIBeam[4] = 0L;
			kIBeam[5] = 0L;
			kIBeam[6] = 0L;
			kIBeam[7] = 0L;
			kIBeam[8] = 1125929971613696L;
			
			kCross = new long[9];
			kCross[0] = 288234774265332736L;
			kCross[1] = 288511713756578816L;
			kCross[2] = 288234774265332736L;
			kCross[3] = 0L;
			kCross[4] = 0L;
			kCross[5] = 0L;
			kCross[6] = 0L;
			kCross[7] = 0L;
			kCross[8] = 1407396358389760L;
			
			kWatch = new long[9];
			kWatch[0] = 4539697694678990592L;
			kWatch[1] = 4647860228077945952L;
			kWatch[2] = -7178596791510613888L;
			kWatch[3] = 4539697694678990592L;
			kWatch[4] = 4539697694678990592L;
			kWatch[5] = 9187624444225454016L;
			kWatch[6] = -17733194119872640L;
			kWatch[7] = 4539697694678990592L;
			kWatch[8] = 2251834173423616L;		
			
			kHand = new long[9];
			kHand[0] = 252206801892672704L;
			kHand[1] = 342278796322839726L;
			kHand[2] = 5524548998167465987L;
			kHand[3] = 577313999163884550L;
			kHand[4] = 252210100477888448L;
			kHand[5] = 558454877021863934L;
			kHand[6] = 9223160927400959999L;
			kHand[7] = 1152657613360334846L;
			kHand[8] = 30064771072L;
	
			kMove = new long[9];
			kMove[0] = 108115460037813834L;
			kMove[1] = 1318730372376795137L;
			kMove[2] = -8646277956726808572L;
			kMove[3] = 1154056235034084360L;
			kMove[4] = 108117109736226810L;
			kMove[5] = 2305596716461588479L;
			kMove[6] = -422219981373444L;
			kMove[7] = 2304734667266852856L;
			kMove[8] = 2251834173423616L;
			kResizeNE = new long[9];
			kResizeNE[0] = 248L;
			kResizeNE[1] = 33777512617607624L;
			kResizeNE[2] = 1405157169103379968L;
			kResizeNE[3] = 2233785415175766016L;
			kResizeNE[4] = 66847228L;
			kResizeNE[5] = 70932777033020412L;
			kResizeNE[6] = 4597119156863647488L;
			kResizeNE[7] = 4575727315274694656L;
			kResizeNE[8] = 1970359196712960L;
			
			kResizeN = new long[9];
			kResizeN[0] = 1099570350016L;
			kResizeN[1] = 1143918153701524352L;
			kResizeN[2] = 252205427482169312L;
			kResizeN[3] = 558450202101415936L;
			kResizeN[4] = 72061442458652640L;
			kResizeN[5] = 2301409744100788160L;
			kResizeN[6] = 558454876082282480L;
			kResizeN[7] = 1143922826625941760L;
			kResizeN[8] = 1970354901745664L;
			
			kResizeE = new long[9];
			kResizeE[0] = 0L;
			kResizeE[1] = 580990844362588158L;
			kResizeE[2] = 4610586610014093312L;
			kResizeE[3] = 0L;
			kResizeE[4] = 69209136L;
			kResizeE[5] = 2033445585469505535L;
			kResizeE[6] = 9222879438939098160L;
			kResizeE[7] = 297237575406452736L;
			kResizeE[8] = 1970354901745664L;		
			
			kResizeNW = new long[9];
			kResizeNW[0] = 1040202752L;
			kResizeNW[1] = 4323523812650910608L;
			kResizeNW[2] = 139612619256365552L;
			kResizeNW[3] = 0L;
			kResizeNW[4] = 140189863280128L;
			kResizeNW[5] = 9079396523256080376L;
			kResizeNW[6] = 4897666759461962744L;
			kResizeNW[7] = 574208952489738240L;
			kResizeNW[8] = 1688875630067712L;
			
			// Indexed by cursor type
			kRawCursors = new long[][] {
			    kArrow,
			    kCross,
			    kIBeam,
			    kWatch,
			    kResizeNE,
			    kResizeNW,
			    kResizeNW,
			    kResizeNE,
			    kResizeN,
			    kResizeN,
			    kResizeE,
			    kResizeE,
			    kHand,
			    kMove
			};
		}
	}

	static void setOLDStyleQuickdrawCursor(int cursorType) {
	    // Lazily built on first fallback; reached only under the Carbon lock from setCursor.
	    initRawCursors();
		MoreQuickdrawFunctions.SetCursor(kRawCursors[cursorType]);
	}
	
	// While dragging, only the drag cursor may be set.

    private static boolean sIsDragging = false;
    private static Cursor sDragCursor = null;

	public static void setDragging(boolean dragging) {
	    sIsDragging = dragging;

	    // On drag end, the hovered component's cursor is restored, since requests made during the
	    // drag were discarded.
	    if (! sIsDragging) {
	        SimpleComponentPeer cursorView = sCursorComponent;
	        if (cursorView != null)
	            setCursor(cursorView.getCursor());
	    }
	}

	public static void setDragCursor(Cursor theCursor) {
	    sDragCursor = theCursor;
	}

	private static synchronized void startWatch() {
		if (sAnimator == null)
			sAnimator = new CursorAnimator(7);

		// start resets the frame to 0, so each wait period begins its animation again.
		sAnimator.start();
	}

	private static synchronized void stopWatch() {
		if (sAnimator != null)
			sAnimator.stop();
	}

	/**
	  * The component the cursor is currently set for, or null.
	  */
	static Component getCurrentComponent() {
	    if (sCursorComponent == null)
	        return null;
	    else
	        return sCursorComponent.getComponent();
	}

	// A little helper class to continually cycle through the sequence of images to
	// provide an animated cursor...

	static class CursorAnimator implements Timeable {
		private static long kAnimationRate = 250;

	 	private int	fThemeCursor;
	 	private int fCurrent;
	    private Timer fTimer;    
		private boolean	fRunning;
		
		/**
		 * The argument is the Appearance theme cursor to animate; CursorManager passes 7.
		 */
		CursorAnimator(int cursor) {
			fThemeCursor = cursor;
			fTimer = new Timer(this, kAnimationRate);
		}

        public void start() {
			fCurrent = 0;
			fTimer.cont();
			fRunning = true;
        }

    	public void stop() {
     		fRunning = false;
    	    fTimer.stop();
    	}
    	
        public void tick(Timer t) {
            // Checked so that a tick already pending when stop is called does not set a frame.
            if (fRunning) {
                try {
                    CarbonLock.acquire();
                    // The frame counter only increases; SetAnimatedThemeCursor receives the
                    // growing count as its frame argument.
                    AppearanceFunctions.SetAnimatedThemeCursor(fThemeCursor, ++fCurrent);
                } finally {
                    CarbonLock.release();
                }
            }
        }
	}
}
