/*
 * Wraps a drag-initiator event so the event queue can deliver it through dispatch. The event goes
 * first to the source component's own dispatchEvent. If that component's peer is lightweight, the
 * event is also handed as a drag to the mouse listener found on the component.
 */
package com.apple.mrj.internal.awt.events;

import com.apple.mrj.dnd.DragInitiatorEvent;
import com.apple.mrj.dnd.OutgoingDrag;
import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.peer.LightweightPeer;

import sun.awt.AWTAccessor;

public class DragInitiatorWrapperEvent extends DragInitiatorEvent implements
    ActiveEvent {

  /**
   * Kept as a Component so dispatch can call dispatchEvent on it and look up its peer.
   */
  private Component fSource;

  public DragInitiatorWrapperEvent(final Component pSource, final int pID,
      final long pTimeStamp, final int pModifiers, final int pX, final int pY,
      final OutgoingDrag pDrag) {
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
