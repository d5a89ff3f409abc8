/*
 * Wraps one native port state, built either from a port and a PortManager or from an existing
 * state, and forwards color, font, setup, restore and defocus calls to it. Instances are pooled:
 * the factories pop one from a small static recycler, and dispose releases the native state and
 * pushes the object back if there is room. A zero native pointer after initialization is reported
 * as OutOfMemoryError.
 */
package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.internal.awt.graphics.GraphicsHost;
import com.apple.mrj.internal.awt.graphics.VFontPeer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import sun.font.FontAccess;

final class PortState {
	
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_COUNT = false;
	
/**
 * Class to manage state associated with a CGrafPort,
 * backed by a native port state.
 */

	private int fPointer;
	private GraphicsHost fHost;
	private PortManager fMgr;

	public static PortState create (int port, GraphicsHost host, PortManager mgr, java.awt.Rectangle initialClip, Color foreground, boolean empty) {
		PortState result = create();
		// A zero old-state pointer tells the native side to start from the port and the manager's
		// native handle.
		result.fPointer = VAWTDirect.PortState_Init(0, port, mgr.fNativePortManager, initialClip.x, initialClip.y, initialClip.width, initialClip.height, foreground.getRGB(), empty);
		if (result.fPointer == 0) throw new OutOfMemoryError();
		result.fHost = host;
		result.fMgr = mgr;
		return result;
	}
	
	public static PortState create (PortState old, java.awt.Rectangle initialClip, Color foreground, boolean empty) {
		PortState result = create();
		// Here the old state's pointer is the source, and port and manager are passed as 0; host
		// and manager are inherited from the old state.
		result.fPointer = VAWTDirect.PortState_Init(old.getPointer(), 0, 0, initialClip.x, initialClip.y, initialClip.width, initialClip.height, foreground.getRGB(), empty);
		if (result.fPointer == 0) throw new OutOfMemoryError();
		result.fHost = old.getHost();
		result.fMgr = old.getPortManager();
		return result; 
	}
	
	public static PortState create (QuickDrawView component) {
		// Always returns null.
		return null;
	}
	
	private static PortState create () {
		PortState result = null;
		synchronized (sRecycler) {
			if (sRecyclerLen > 0) {
				// Pops the most recently pooled entry and clears its slot so the array does not
				// keep a reference to an object that is in use.
				result = sRecycler[--sRecyclerLen];
				sRecycler[sRecyclerLen] = null;
			}
		}
		if (result == null) result = new PortState();
		return result;
	}
	private PortState () {}

	public void dispose () {
		fHost = null;
		fMgr = null;
		reallyDispose();
	}

	void reallyDispose () {
		VAWTDirect.PortState_Dispose(fPointer);
		fPointer = 0;
		synchronized (sRecycler) {
			// With 16 entries already pooled, the object is simply dropped for garbage collection.
			if (sRecyclerLen < kRecyclerSize) {
				sRecycler[sRecyclerLen++] = this;
			}
		}
	}
	
	public int getPointer () {
		return fPointer;
	}
	public GraphicsHost getHost () {
		return fHost;
	}
	public PortManager getPortManager () {
		return fMgr;
	}
	
	public void setForeground (Color c) {
		VAWTDirect.PortState_SetForeground(fPointer, c.getRGB());
	}

	public void setFont (Font f) {
		VFontPeer peer = (VFontPeer) FontAccess.getFontAccess().getFontPeer(f);
		// The size is narrowed to short; the font and face numbers come from the font's VFontPeer.
		VAWTDirect.PortState_SetFont(fPointer, peer.fMacFont, (short) f.getSize(), peer.fMacFace);
	}
	
	public int setup (int flags) {
		return VAWTDirect.PortState_Setup(fPointer, flags);
	}
	
	public void restore () {
		VAWTDirect.PortState_Restore(fPointer);
	}
	
	public void defocus (int flags) {
		VAWTDirect.PortState_Defocus(fPointer, flags);
	}

	// tiny object recycler
	private static PortState[] sRecycler = new PortState[16];
	private static int sRecyclerLen = 0;
	private static final int kRecyclerSize = 16;
	
	/**
	 * Spans -32767 to 32767 on both axes, since -32767 + 65534 = 32767, the widest range a short
	 * coordinate allows.
	 */
	private static final Rectangle kWideOpen = new Rectangle(-32767, -32767, 65534, 65534);
	private static int sInstCount;
	private static int sLastCount;
	private static int sMaxCount;
	private static long sLastTime;
	
	private static synchronized void instCount (int delta) {
		sInstCount += delta;
		long now = System.currentTimeMillis();
		// && binds tighter than ||, so it reports whenever the count passes the previous maximum,
		// or when more than 1000 ms have passed and the count differs from the last report; e.g.
		// with max 5, a count of 6 prints at once.
		if (sInstCount > sMaxCount || (now - sLastTime) > 1000 && (sInstCount != sLastCount)) { // report new max, or every sec if count changes
			System.out.println("PortState: now "+sInstCount+" instances");
			sLastTime = now;
			sLastCount = sInstCount;
			sMaxCount = Math.max(sMaxCount, sInstCount);
		}	
	}

}
