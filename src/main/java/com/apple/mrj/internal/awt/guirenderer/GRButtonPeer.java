/*
 * A button peer that keeps the label last passed to setLabel and has empty paint and mouse
 * handlers, so it draws nothing and ignores clicks.
 */
package com.apple.mrj.internal.awt.guirenderer;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.macos.generated.RectStruct;

import java.awt.Component;
import java.awt.Point;
import java.awt.peer.ButtonPeer;

class GRButtonPeer extends VComponentPeer implements ButtonPeer, GUIRendererHost
{
	String fLabel;

	protected GRButtonPeer( Component target )
	{
		super( target );
	}
	
	/* ButtonPeer */
	public void setLabel(String label)
	{
		fLabel = label;
	}
	
	/**
	 * Both hooks have empty bodies, so painting and mouse events have no effect.
	 */
	public void paint( RectStruct bounds, boolean isDefault ) {}
	public void handleMouse( java.awt.Point where, int modifiers, long hardwareTime ) {}
}
