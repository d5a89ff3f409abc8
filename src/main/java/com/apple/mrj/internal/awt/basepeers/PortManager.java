/*
 * Holds the port, graphics device, window and sub-port handles for one drawing target and owns a
 * native port manager, which the constructor creates and dispose or finalize releases. The getters
 * expose these handles as a MacDrawingSurface; each throws AWTError once its handle is zero and
 * records that the object has been used as a drawing surface. setPortAndDevice repoints the
 * handles without recreating the native side.
 */
package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.macos.generated.WindowPtrOpaque;

import java.awt.AWTError;
import java.awt.Rectangle;
import java.security.AccessController;

import sun.awt.MacDrawingSurface;
import sun.security.action.LoadLibraryAction;

/**
 * Class to manage state associated with a CGrafPort,
 * backed by a native port manager.
 */

public final class PortManager implements MacDrawingSurface {
	
	/**
	 * Port types, passed to the native manager at construction.
	 */
	public static final int kSubPorts = 1;
	public static final int kAWTImage = 2;
	public static final int kPrinting = 3;
	
	/**
	 * Bit flags naming the state to set on a port; they combine with OR, e.g. kSetDefault is 2 | 8
	 * | 16 = 26, and kSetAll (-1) has every bit set.
	 */
	static final int kSetBgColor = 1;
	static final int kSetFgColor = 2;
	static final int kSetFont = 4;
	static final int kSetPen = 8;
	static final int kSetClip = 16;
	static final int kSetAll = -1;
	static final int kSetDefault = kSetFgColor | kSetPen | kSetClip;
	
	private final int fPortType;
	private int fPort;
	private int fSubPort;
	private int fGDevice;
	private int fWindow;
	private boolean fIsDrawingSurface;

	int fNativePortManager;
	
	// check that necessary native libs are loaded

	static {
		// Loads the awt library and caches native IDs before any native method of this class can
		// run.
		AccessController.doPrivileged(new LoadLibraryAction("awt"));
		initIDs();
	} 
	
	static native void initIDs ();

	public PortManager (int port, int device, WindowPtrOpaque window, int type) {
		fPort = port;
		fGDevice = device;
		// window must not be null; only its raw pointer is kept.
		fWindow = window.getPointer();
		fPortType = type;
		fNativePortManager = VAWTDirect.PortManager_Init(fPortType);
	}
	
	public void setPortAndDevice (int port, int device, WindowPtrOpaque window) {
		fPort = port;
		fGDevice = device;
		fWindow = window.getPointer();
	}
	
	public void dispose () {
		VAWTDirect.PortManager_Dispose(fNativePortManager);
		// Zeroing the pointer keeps finalize from releasing it a second time, and zeroing fPort
		// makes the surface getters throw afterwards.
		fNativePortManager = 0;
		fPort = 0;
		fGDevice = 0;
	}
	
	public void finalize () {
		if (fNativePortManager != 0) VAWTDirect.PortManager_Dispose(fNativePortManager);
	}

	public void sync () {
	}
	
	public void syncIfDrawingSurface () {
	}
	
	/**
	 * Defocuses the native port manager with the given mode.
	 */
	public void defocus (int mode) {
		VAWTDirect.PortManager_Defocus(fNativePortManager, mode);
	}

	public int getWindowID () {
		// A zero port means the manager was disposed or never given a port.
		if (fPort == 0) throw new AWTError("This object cannot function as a MacDrawingSurface");
		fIsDrawingSurface = true;
		// Uses the sub-port, which stays 0 until setSubPort is called.
		return CGSGraphics.AWT2QuartzGetWindowID(fSubPort);
	}

	public int getConnectionID () {
		if (fPort == 0) throw new AWTError("This object cannot function as a MacDrawingSurface");
		fIsDrawingSurface = true;
		return CGSGraphics.AWT2QuartzGetConnectionID(fSubPort);
	}

	public java.awt.Rectangle getLocationInParent () {
		if (fPort == 0) throw new AWTError("This object cannot function as a MacDrawingSurface");
		fIsDrawingSurface = true;
		int[] bounds = new int[4];
		CGSGraphics.AWT2QuartzContextGetWindowDimensions(fSubPort, bounds);
		return new java.awt.Rectangle(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	public int getPort () {
		if (fPort == 0) throw new AWTError("This object cannot function as a MacDrawingSurface");
		fIsDrawingSurface = true;
		return fPort;
	}

	public int getDevice () {
		// Unlike the other getters, this one checks the device handle rather than the port.
		if (fGDevice == 0) throw new AWTError("This object cannot function as a MacDrawingSurface");
		fIsDrawingSurface = true;
		return fGDevice;
	}

	public int getWindow () {
		if (fPort == 0) throw new AWTError("This object cannot function as a MacDrawingSurface");
		fIsDrawingSurface = true;
		return fWindow;
	}
	
	public void setSubPort (int subPort) {
		fSubPort = subPort;
	}
}
