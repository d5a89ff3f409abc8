/*
 * Connects an AWT ScrollPane to the scroll container base class: it supplies the scrollbar display
 * policy, both adjustables and layout, and handles the single scroll child through that child's
 * peer. The child is the component of the first component peer child if there is one, otherwise
 * the pane's first component, otherwise null. The inherited fChildBounds field is shared state:
 * initializeChildBounds fills it from the child peer, updateChildView refreshes it, and
 * updateChildPosition moves the peer to its origin.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.peer.ScrollPanePeer;

import sun.awt.AWTAccessor;

/**
 * VScrollPanePeer is the implementation of the <code>ScrollPanePeer</code>
 * interface for the Mac.
 */

public class VScrollPanePeer extends VScrollContainer implements ScrollPanePeer, ToolkitPeer {
	private static final boolean DEBUG = false;
	private final ScrollPane fScrollPane;

    
	/**
	 * Creates the peer for the given scroll pane.
	 */
	public VScrollPanePeer(ScrollPane target) {
		super(target);
		fScrollPane = target;
	}
	
	protected int getDisplayPolicy() {
		return fScrollPane.getScrollbarDisplayPolicy();
	}

	protected void layoutChild() {	
		fScrollPane.layout();
	}
	
	protected Adjustable getHAdjustable() {
		return fScrollPane.getHAdjustable();
	}
	
	protected Adjustable getVAdjustable() {
		return fScrollPane.getVAdjustable();
		
	}
	
	protected void paintChild (boolean sync, Component child) {
		// nothing to paint here
	}
	
	
	protected void updateChildView() {
		
		Component child = getScrollChild();
		if (child != null) {
			// The cast assumes every child peer is a VComponentPeer, and a child without a peer is
			// skipped.
			VComponentPeer childPeer = (VComponentPeer) AWTAccessor.getComponentAccessor().getPeer(child);
			if (childPeer != null) {
				
				Rectangle bounds = childPeer.getBounds();
				// The peer's current bounds are applied to it again, then copied into the existing
				// fChildBounds object in place.
				childPeer.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
				
				fChildBounds.setBounds(childPeer.getBounds() );
				
			}			
		}
	}
	
	protected void initializeChildBounds() {
		Component child = getScrollChild();
		if (child != null) {
			VComponentPeer childPeer = (VComponentPeer) AWTAccessor.getComponentAccessor().getPeer(child);
			if (childPeer != null) {
				fChildBounds = childPeer.getBounds();
			}			
		}
	}
	protected void updateChildPosition() {
		Component child = getScrollChild();
		if (child != null) {
			VComponentPeer childPeer = (VComponentPeer) AWTAccessor.getComponentAccessor().getPeer(child);
			// As in the other child methods, a child without a peer is skipped.
			if (childPeer != null) {
				// Only the origin is applied here, while the width and height stay as they are.
				childPeer.setPosition (fChildBounds.x,fChildBounds.y);
			}
		}
		
	}
	
	protected void finishChildResized(int width, int height) {
	
	}
	
	protected Component getScrollChild () {
		// A native peer child takes precedence over the AWT child list.
		EventHandlingComponentPeer compPeer = getFirstComponentPeerChild ();
		if (compPeer!= null) {
			return compPeer.getComponent();
		}
		else if (fScrollPane.countComponents() > 0) {
			return fScrollPane.getComponent(0);
		}
		else return null;
	}
	

}
