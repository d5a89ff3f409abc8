/*
 * Saves a QuickDraw port's drawing state so it can be put back later: create makes the given port
 * current and records that port's clip, port-bounds origin and back color, and restore writes them
 * back before returning to whichever port was current at create time. One spare instance is kept
 * in a static slot so that its clip region can be reused by the next create instead of allocating
 * a new one.
 */
package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.macos.generated.GrafPtrOpaque;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RGBColorStruct;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.RgnHandleOpaque;

public class GState {
	private GrafPtrOpaque fOldPort;
	private GrafPtrOpaque fNewPort;
	/**
	 * Allocated once per instance and kept while the instance sits in the spare slot; only a real
	 * dispose or finalize frees it.
	 */
	private RgnHandleOpaque fClip = new RgnHandleOpaque(QuickdrawFunctions.NewRgn());
	private short fXOrg, fYOrg;
	private RGBColorStruct fBackground;

	private static GState sSpare;
	
	public static GState create (GrafPtrOpaque port) {
		GState result = null;
		
		// Takes the spare under the class lock so two threads cannot both claim the same instance.
		synchronized (gStateClass == null ? gStateClass = GState.classForName("com.apple.mrj.internal.awt.basepeers.GState") : gStateClass) {
			if (sSpare != null) {
				result = sSpare;
				sSpare = null;
			}
		}
		
		if (result == null) result = new GState();
		result.init(port);
		return result;
	}

	private GState () {
		// A zero handle means NewRgn could not allocate the region.
		if (fClip.getPointer() == 0)
			throw new OutOfMemoryError();
		fBackground = new RGBColorStruct();
	}
		
	private void init (GrafPtrOpaque port) {
		fNewPort = port;
		fOldPort = new GrafPtrOpaque(QuickdrawFunctions.GetQDGlobalsThePort());
		// Switches ports only when the given port is not already current; clip, bounds and back
		// color are then read from the given port.
		if (fOldPort.getPointer() != port.getPointer())
			QuickdrawFunctions.SetPort(port);
		QuickdrawFunctions.GetClip(fClip);
		RectStruct portCoords = new RectStruct();
		QuickdrawFunctions.GetPortBounds(port, portCoords);
		fXOrg = portCoords.getLeft();
		fYOrg = portCoords.getTop();
		QuickdrawFunctions.GetPortBackColor(port, fBackground);
	}

	public synchronized void restore () {
		// Guarded because dispose nulls fOldPort, so a second restore does nothing.
		if (fOldPort != null) {
			QuickdrawFunctions.SetPort(fNewPort);
			QuickdrawFunctions.RGBBackColor(fBackground);
			QuickdrawFunctions.SetOrigin(fXOrg, fYOrg);
			QuickdrawFunctions.SetClip(fClip);
			QuickdrawFunctions.SetPort(fOldPort);
			dispose();
		}
	}
	
	public void dispose () {
		synchronized (gStateClass == null ? gStateClass = GState.classForName("com.apple.mrj.internal.awt.basepeers.GState") : gStateClass) {
			// The first disposed instance becomes the spare and keeps its clip region, any other
			// instance has its region freed, and an instance that is already the spare is left as
			// it is.
			if (sSpare == null) {
				sSpare = this;
				_dispose(false);
			} else if (sSpare != this) {
				_dispose(true);
			}
		}
	}
	
	private synchronized void _dispose (boolean realDispose) {
		if (realDispose && fClip != null) {
			QuickdrawFunctions.DisposeRgn(fClip);
			fClip = null;
		}
		fOldPort = null;
		fNewPort = null;
	}

	public void finalize () throws Throwable {
		_dispose(true);
		super.finalize();
	}
	
	static Class gStateClass;
	
	static Class classForName (String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} 
	}
}
