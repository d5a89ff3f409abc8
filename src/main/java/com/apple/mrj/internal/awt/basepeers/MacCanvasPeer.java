/*
 * Canvas peer that also acts as its own drawing surface, handing out a lazily built PortManager as
 * the physical surface. getSurface marks the surface as used and builds the manager, and lock
 * syncs pending work and then sets the port with its clip while holding the Carbon lock. The seed
 * that lock returns changes on each setBounds. sync, remove and initiateDispose sync the manager
 * before the base class continues, and initiateDispose also drops it.
 */
package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.macos.carbon.CarbonLock;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.peer.CanvasPeer;

import sun.awt.DrawingSurface;
import sun.awt.DrawingSurfaceInfo;
import sun.awt.PhysicalDrawingSurface;

public class MacCanvasPeer extends QuickDrawView implements CanvasPeer, DrawingSurface, DrawingSurfaceInfo {

	protected MacCanvasPeerDrawingSurfaceInfo fDrawingSurfaceInfo;
	/**
	 * Bumped on every setBounds, so a caller comparing lock results can tell that the geometry
	 * changed.
	 */
	protected int fDrawingSurfaceSeed = 0; /* just generate a number */
	private PortManager fPortManager;
	
	public MacCanvasPeer (Component target) {
		super(target);
	}
	
	public DrawingSurfaceInfo getDrawingSurfaceInfo() {
		if (fDrawingSurfaceInfo == null) fDrawingSurfaceInfo = new MacCanvasPeerDrawingSurfaceInfo();	
		return fDrawingSurfaceInfo;
	}
	
	public PhysicalDrawingSurface getSurface() {
		boolean used = fUsedSurface;
		fUsedSurface = true;
		// redoGLDecision runs only on the first call, when fUsedSurface flips from false to true.
		if (used != fUsedSurface) redoGLDecision(); 
		initializePortManager();
		return fPortManager;
	}
	
	/**
   	* Configures the current port for drawing into this component,
   	* setting up its clip region.
   	*/
	public int lock () throws OutOfMemoryError {
		sync();
		// The port is changed only while CarbonLock is held, and the lock is released in finally
		// even if setPort throws.
		try {
			CarbonLock.acquire();
			setPort(PortManager.kSetClip);
		}
		finally {
			CarbonLock.release();
		}
		return fDrawingSurfaceSeed;
	}
	public void unlock () {
	}
	
	public synchronized void setBounds (int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		fDrawingSurfaceSeed++;
		/* callers should always call lock(), but just in case */
		if (isVisible() && fComponent instanceof Canvas && fUsedSurface) setPort();
	}
	
	class MacCanvasPeerDrawingSurfaceInfo implements DrawingSurfaceInfo {
		public int lock () {
			return MacCanvasPeer.this.lock();
		}
		public void unlock () {
			MacCanvasPeer.this.unlock();
		}
		public Rectangle getBounds () {
			// The origin is always 0,0 because the rectangle is in the canvas's own coordinates.
			return new Rectangle(0, 0, fBounds.width, fBounds.height);
		}
		public PhysicalDrawingSurface getSurface () {
			return MacCanvasPeer.this.getSurface();
		}
		public Shape getClip () {
			return MacCanvasPeer.this.getClip();
		}
	}
	
	public void notify (int what) {
		switch (what) {
		case NotifyConstants.kResumed:
			// On resume, colors that are SystemColor instances are flagged in fPendingPortChanges
			// to be applied to the port again.
			if (fForeground instanceof SystemColor) fPendingPortChanges |= PortManager.kSetFgColor;
		    if (fBackground instanceof SystemColor) fPendingPortChanges |= PortManager.kSetBgColor;
		    break;
		case 10001:
			// Repoints an existing manager at the peer's current port, device and window; does
			// nothing if no manager has been built yet.
			if (fPortManager != null) {
				fPortManager.setPortAndDevice(getGrafPort(), getGDevice(), getMacWindow());
			}
		    break; 
		default:
		    break;
		}
	}

	public void initiateDispose () {
		if (fPortManager != null) fPortManager.sync();
		try {
			CarbonLock.acquire();
			// Cleared under CarbonLock after the manager was synced above, before the base class
			// disposes the peer.
			fPortManager = null; /* gc it */
		}
		finally {
			CarbonLock.release();
		}
		super.initiateDispose();
	}
	
	public void sync () {
		if (fPortManager != null) fPortManager.sync();
		super.sync();
	}
		
	public void initializePortManager () {
		if (fPortManager == null) {
			// Built with the kSubPorts type and given this peer's sub-port, which the Quartz
			// getters on PortManager read.
			fPortManager = new PortManager(getGrafPort(), getGDevice(), getMacWindow(), PortManager.kSubPorts);
			fPortManager.setSubPort(getSubPort());
		}
	}
	PortManager getPortManager () {
		initializePortManager();
		return fPortManager;
	}
	
	public void remove () {
		if (fPortManager != null) fPortManager.sync();
		super.remove();
	}

	/**
	 * JDK 17's CanvasPeer: the configuration the canvas is asked to use serves as it is.
	 */
	public GraphicsConfiguration getAppropriateGraphicsConfiguration (GraphicsConfiguration gc) {
		// Returned unchanged.
		return gc;
	}

}
