/*
 * Batches frame flushes. Callers queue FlushableFrame objects into a drop-off array. A 50 ms timer
 * thread, or Sync, drains them by swapping that array with an active array and calling flushAll on
 * each frame outside the queue lock. A per-frame protection count in its FlushLink keeps held
 * frames out of the queue, and flushOneFrame releases one hold and flushes once none remain. Swing
 * helpers find a component's window peer and bracket its painting with beginPainting and
 * endPainting. All queue state is static, and Init must run before adding or flushing, since it
 * creates the timer and the lock object sThis.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.frames.SimpleFramePeer;

import java.awt.AWTError;
import java.awt.Component;
import java.security.AccessController;
import java.security.PrivilegedAction;

import sun.awt.AWTAccessor;
import sun.misc.Timeable;
import sun.misc.Timer;

/**
 * The DrawingFlusher class implements utility methods used to queue and flush drawing for frames. 
 */
public final class DrawingFlusher {

	// -- Types --
	
	static class FlushTimer extends Timer {
		/**
		 * Ticks the given Timeable every 50 ms while it is running.
		 */
		FlushTimer(Timeable tickable) {
			super(tickable, 50); 
		}

		public Thread getThread() {
			return super.getTimerThread();
		}
	}
	
	// -- Static Fields

	public static final boolean kForceFlush = true;
	
	/**
	 * Created once by Init. sFlushTimerRunning records whether it is ticking, so addFrameToFlush
	 * calls cont only when it has been stopped.
	 */
	static FlushTimer sFlushTimer = null;
	static boolean sFlushTimerRunning = false;
	static DrawingFlusher sThis = null;

	static FlushLink fHead = null;
	static FlushLink fTail = null; 

	/**
	 * The two arrays form a double buffer: new frames go into the drop-off list while the active
	 * list is being flushed, and each flush pass swaps them.
	 */
	static int fDropOffListAllocatedLength = 10;
	static int fDropOffListLength = 0;
	static FlushableFrame[] fDropOffList = new FlushableFrame[fDropOffListAllocatedLength];

	static int fActiveFlushingListAllocatedLength = fDropOffListAllocatedLength;
	static int fActiveFlushingListLength = 0;
	static FlushableFrame[] fActiveFlushingList = new FlushableFrame[fDropOffListAllocatedLength];
    static boolean fFlushedSinceLastAdd = true;
    static FlushableFrame fLastFrameAdded = null;
    // Serializes whole flush passes so only one thread uses the active list at a time.
    private static final Object sFlushLock = new Object();
    
	/**
	 * The timeout value, in milliseconds, for the frame flusher. Currently set to 50ms.
	 */		
	static final int kFlusherTimeout = 50;
	
	static final boolean kUseImmediateFlush = true;

    // -- Accessors --

	public static void Sync() {
		// Does nothing until Init has created the instance; after that it flushes pending frames
		// with explicitFlush set.
		if (sThis != null)
		FlushAllFramesThatNeedItNow(kForceFlush);
	}
    
    static DrawingFlusher Init() {
        sThis = new DrawingFlusher();
        // The timer is built only once even if Init runs again, and its ticks flush without
        // forcing.
        if (sFlushTimer == null) 
        AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() { 
				Timeable tickable= new Timeable() {
					public void tick(Timer t) {
						FlushAllFramesThatNeedItNow();
					}
				};
				sFlushTimer = new FlushTimer(tickable); 
				return null; 
			}
		});
        return sThis;
    }
    
	public Object getDrawingLock(Component awtComponent) {
		return AWTAccessor.getComponentAccessor().getPeer(awtComponent);
	}

	/**
	 * Walks up the parents to the first Window or Frame. It returns null if any component on the
	 * way is hidden or has no peer, and returns the top ancestor if no window is found.
	 */
	Component getWindow(Component component) {
		Component temp = component;

		while (temp != null) {
			// bug out if any part of the parent hierarchy is unrealized
			if (!temp.isVisible() || (AWTAccessor.getComponentAccessor().getPeer(temp) == null))
				return null;
			else {
				if ((temp instanceof java.awt.Window) || (temp instanceof java.awt.Frame))
					break;
				else {
						if (temp.getParent() == null) {
							System.out.println("getWindow could return " + temp);
						}
						temp = temp.getParent();
				}
			}
		}

		return temp;
	}
	
	public void setProtectedSwingComponent(Component component) {
        setProtectedSwingRoot(getWindow(component));
	}

	/**
	 * Climbs to the first Window or Frame, or to the topmost ancestor, and returns its peer only
	 * when that peer is Flushable; root must not be null.
	 */
	public Flushable getViewForSwingRoot(Component root) {
		Flushable rootFlushable= null;
		Component temp = root, prior = root;
		boolean found = false;
		
		while (found == false) {
			prior = temp;
			temp = prior.getParent();
			if ((prior instanceof java.awt.Window) || (prior instanceof java.awt.Frame) ||
				(temp == null)) {
				found = true;
			}
		}
		
		if (AWTAccessor.getComponentAccessor().getPeer(prior) instanceof Flushable)
			rootFlushable= (Flushable)AWTAccessor.getComponentAccessor().getPeer(prior);

		return rootFlushable;
	}
	
	public void setProtectedSwingRoot(Component root) {
		if (root != null) {
			try {
				Flushable rootFlushable= getViewForSwingRoot(root);
				if (rootFlushable != null) {
					// Starts painting only on a peer that has pending drawing; flushSwingRoot
					// later ends it.
					if (rootFlushable.getNeedsFlush()) {
						rootFlushable.beginPainting();
					}
    				// was canceled by a dispose?
    				if (((com.apple.mrj.internal.awt.frames.VFramePeer)rootFlushable).isDisposed()) {
      					// AWTError is an Error, so the catch below does not swallow it and it
      					// reaches the caller.
      					throw new AWTError("frame is disposed, no rendering");
    				}
				}
			} catch (Exception e) {
				System.out.println("root is " + root);
				System.out.println("parent is " + root.getParent());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Finds the window for the specified component and flushes it.
	 * @param component The component to flush.
	 */
	public void flushRootForComponent(Component component) {
		flushSwingRoot(getWindow(component));
	}

	public boolean canPaint(Component root) {
		// A null root may paint; a root whose peer is not a SimpleFramePeer may not.
		if ((root == null))
			return true;

		SimpleFramePeer framePeer = null;
		
		if (AWTAccessor.getComponentAccessor().getPeer(root) instanceof SimpleFramePeer)
			framePeer = (SimpleFramePeer)AWTAccessor.getComponentAccessor().getPeer(root);

		if (framePeer != null) {
			return framePeer.getShouldPaintOnPaintEvents();
		}

		return false;
	}

	/**
	 * Asks the component's peer to end painting if it needs a flush.
	 * @param root The component to flush.
	 */
	public void flushSwingRoot(Component root) {
		if (root != null) {
			Flushable rootFlushable = null;

			if (AWTAccessor.getComponentAccessor().getPeer(root) instanceof Flushable)
				rootFlushable = (Flushable)AWTAccessor.getComponentAccessor().getPeer(root);
			
			if (rootFlushable != null && rootFlushable.getNeedsFlush() == true) {
				rootFlushable.endPainting();
			}
		}
	}

	public void addFrameToFlush(FlushableFrame toFlush) {
        // Hidden frames, frames without a link and frames under protection are not queued.
        if (!toFlush.isVisible()) {
            return;
        }

		FlushLink link = toFlush.getLink();
		if (link == null || link.fFlushProtectionCount > 0) return;		
	
		// Locks the instance; the flush pass locks sThis, which is the instance Init creates.
		synchronized (this) { 
			boolean found = false;
			// The linear scan keeps each frame in the drop-off list at most once.
			for (int i = 0; i < fDropOffListLength; ++i) {
				if (fDropOffList[i] == toFlush) {
					found = true;
					break;
				}
			}
            if (!found) {
				// Grows by 10 while keeping a spare slot: with 10 allocated and 9 used, the array
				// becomes 20 before index 9 is written.
				if (fDropOffListLength >= (fDropOffListAllocatedLength - 1)) { //want at least one empty slot at end
					int newAllocatedLength = fDropOffListAllocatedLength + 10;
					FlushableFrame[] newDropoffs = new FlushableFrame[newAllocatedLength];
					System.arraycopy(fDropOffList, 0, newDropoffs, 0, fDropOffListAllocatedLength);
					fDropOffList = newDropoffs;
					fDropOffListAllocatedLength = newAllocatedLength;
				}
				fDropOffList[fDropOffListLength++] = toFlush;
                fFlushedSinceLastAdd = false;  
                fLastFrameAdded = toFlush;                     
			}				
			// Restarts the timer that the last empty pass stopped.
			if (!sFlushTimerRunning) {
				sFlushTimerRunning = true;
				sFlushTimer.cont();
			}
		}
		
	}

	public static void FlushAllFramesThatNeedItNow() {
		FlushAllFramesThatNeedItNow(false);
	}
	
	public static void FlushAllFramesThatNeedItNow(boolean explicitFlush) {
		
		// sFlushLock serializes whole passes so only one thread walks the active list, while sThis
		// guards only the swap.
		synchronized (sFlushLock) {
		boolean noRecurrence = false;
	
		synchronized (sThis) {
			// The swap hands adders the emptied array, whose length the previous pass reset to 0,
			// and lets this pass flush without holding sThis.
			if (fDropOffListLength > 0) { // swap arrays
				final int tAllocated = fDropOffListAllocatedLength;
				final int tLength = fDropOffListLength;
				final FlushableFrame[] tList = fDropOffList;
				fDropOffListAllocatedLength = fActiveFlushingListAllocatedLength;
				fDropOffListLength = fActiveFlushingListLength;
				fDropOffList = fActiveFlushingList;
				fActiveFlushingListAllocatedLength = tAllocated;
				fActiveFlushingListLength = tLength;
				fActiveFlushingList = tList;
                fFlushedSinceLastAdd = true;
			} else {
				// With nothing queued, ticking stops until addFrameToFlush restarts the timer.
				sFlushTimer.stop();
				sFlushTimerRunning = false;
				noRecurrence = true;
			}
		}
		
		if (!noRecurrence) {
			for (int i = 0; i < fActiveFlushingListLength; ++i) {
					FlushableFrame frame = fActiveFlushingList[i];
					frame.flushAll(explicitFlush);
			}
			// Marks the active array empty so it can serve as the next drop-off list.
			fActiveFlushingListLength = 0;
		}
		}
	}

	public void setProtectedFrame(FlushableFrame frame) {
		FlushLink link = frame.getLink();
		// Each call must be matched by stopProtectingFrame or flushOneFrame; while the count is
		// above zero, addFrameToFlush ignores the frame.
		++link.fFlushProtectionCount;
	}
	
	void stopProtectingFrame(FlushableFrame frame) {
		FlushLink link = frame.getLink();
		--link.fFlushProtectionCount;
	}
	
	public void flushOneFrame(FlushableFrame frame) {
		FlushLink link = frame.getLink();
		if (link != null) {
			--link.fFlushProtectionCount;
			// Releases one hold and flushes without forcing once none remain: a count of 2 becomes
			// 1 and nothing flushes, then 1 becomes 0 and flushAll(false) runs.
			if (link.fFlushProtectionCount < 1) frame.flushAll(!kForceFlush);
		}
	}
}
