package com.apple.mrj.internal.awt.publicpeers;

import java.awt.Component;

import sun.awt.AWTAccessor;

public class Utilities {

	/**
	 * If the Component is an Orphan, return its Orphanage;
	 * otherwise, return the component itself.
	 */
	static public Component resolveIfOrphan(Component component) {
		if (component instanceof Orphan)
			return ((Orphan) component).getOrphanage();
		else 
			return component;
	}

	/**
	 * If the Component's peer is an OrphanContainerPeer, return its orphan component;
	 * otherwise, return the component itself.
	 */
	static public Component resolveIfOrphanage(Component component) {
		// An orphan-container peer stands for its orphan component, so the component is returned
		// in place of the AWT component.
		if (AWTAccessor.getComponentAccessor().getPeer(component) instanceof OrphanContainerPeer)
			return ((OrphanContainerPeer) AWTAccessor.getComponentAccessor().getPeer(component)).getOrphanComponent();
		else 
			return component;
	
	}
	
	/**
	 * Returns the enclosing Orphan of the component, or null if there is none.
	 */
	static public Component findOrphan(Component c) {
		// The search starts with c itself, so an Orphan returns itself. It returns null at the top
		// of the hierarchy, or at once when c is null.
		for(;;c = c.getParent())
			if (c == null || c instanceof Orphan)
				return c;
	}
}
