/*
 * Wraps an incoming-drag event so it delivers itself when dispatched. The event goes through the
 * source component's own dispatchEvent first. If that component's peer is lightweight, the mouse
 * listener found on the component is also given the event as a drag.
 */
package com.apple.mrj.internal.awt.events;

import com.apple.mrj.dnd.DragEvent;
import com.apple.mrj.dnd.IncomingDrag;
import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.peer.LightweightPeer;

import sun.awt.AWTAccessor;

public class DragWrapperEvent extends DragEvent implements ActiveEvent {

  private Component fSource;

  /**
   * pSource goes to the superclass and is also kept in fSource for dispatch.
   */
  public DragWrapperEvent(Component pSource, int pID, long pTimeStamp,
      int pModifiers, int pX, int pY, IncomingDrag pDrag) {
    super(pSource, pID, pTimeStamp, pModifiers, pX, pY, pDrag);
    fSource = pSource;
  }

  public void dispatch() {

    // try the source first
    fSource.dispatchEvent(this);

    // if the source is lightweight, grope for a drag listener
    if (AWTAccessor.getComponentAccessor().getPeer(fSource) instanceof LightweightPeer)
      EventHandlingComponentPeer.callDragListener(
          VToolkit.sVAWTSpy.gropeMouseListener(fSource), this);

  }

}
