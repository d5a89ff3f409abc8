/*
 * Graphics device bound to one component peer; it holds the peer, component and flushable frame
 * that its single configuration copies when it is built.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

public class MacCompPeerGraphicsDevice extends MacGraphicsDevice {

	Component fComponent;
	FlushableFrame fFlushableFrame;
	VComponentPeer fPeer;
	
	public MacCompPeerGraphicsDevice( VComponentPeer aHostPeer, Component aHostComponent, FlushableFrame aFlushableFrame, int deviceType, String inIDString, int bitDepth, Rectangle bounds) {
		super(deviceType, inIDString, bitDepth, bounds);
        // The host component is also stored in the inherited fHost field.
        this.fHost = aHostComponent;
		fComponent = aHostComponent;
		fFlushableFrame = aFlushableFrame;
		fPeer = aHostPeer;
	}

	/**
	 * Synchronized so the single configuration is created only once and shared by every caller.
	 */
	public synchronized GraphicsConfiguration[] getConfigurations() {
		if (fConfigs == null) {
			fConfigs = new GraphicsConfiguration[1];
			fConfigs[0] = new MacCompPeerGraphicsConfig(this, fDepth, fBounds);
		}	
		return fConfigs;
	}

	VComponentPeer getPeer() {
		return fPeer;
	}
	
	Component getComponent() {
		return fComponent;
	}
	
	FlushableFrame getFlushableFrame() {
		return fFlushableFrame;
	}
}
