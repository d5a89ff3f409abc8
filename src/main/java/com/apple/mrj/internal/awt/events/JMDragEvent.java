/*
 * Handles one drag-tracking message for a frame when dispatched from the event queue. Holding the
 * mouse-tracking lock, dispatch matches the shared incoming drag to this drag ref and reads the
 * drag mouse into a shared point in frame-local coordinates. It then acts on the message code.
 * Afterwards, even if handling throws, it sets the handled flag and calls notifyAll on the Carbon
 * lock.
 */
package com.apple.mrj.internal.awt.events;

import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.DragFunctions;
import com.apple.mrj.macos.generated.PointStruct;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Point;

public class JMDragEvent extends AWTEvent implements ActiveEvent {

  public static final int kDragTrackingDrop = -1;

  VFramePeer fFrame;
  private int fMessage;

  private int fDragRef;
  private boolean fHandled;
  private int fResult;

  /**
   * This is static state shared by every event. dispatch writes the mouse point and the modifier
   * buffer only while it holds kMouseTrackingLock.
   */
  static VComponentPeer sSavedMouseFocus;
  private static short[] sDragModifiers = new short[1];
  static PointStruct sQDMouse = new PointStruct();

  public JMDragEvent(VFramePeer pFrame, int pMessage, int pDragRef) {
    super(pFrame, 2004);

    fMessage = pMessage;
    fDragRef = pDragRef;
    fFrame = pFrame;
  }

  public void dispatch() {
    try {
      synchronized (VFramePeer.kMouseTrackingLock) {

        // replace a stale incoming drag with one for this drag ref
        if (SimpleFramePeer.sCurIncomingDrag != null
            && SimpleFramePeer.sCurIncomingDrag.getRef() != fDragRef) {
          SimpleFramePeer.sCurIncomingDrag.dispose();
          SimpleFramePeer.sCurIncomingDrag = null;
          EventHandlingComponentPeer.resetDropTargetContextPeer();
        }

        if (SimpleFramePeer.sCurIncomingDrag == null)
          SimpleFramePeer.sCurIncomingDrag = VToolkit.sDragPriv
              .createIncomingDrag(fDragRef);

        // get current drag position
        try {
          // The Carbon lock is held only around the native mouse query and the coordinate
          // conversion. It is released in finally even if either step throws.
          CarbonLock.acquire();
          DragFunctions.GetDragMouse(fDragRef, null, sQDMouse.getArray());
          // we get points in global coordinates, convert to local
          fFrame.globalToLocal(sQDMouse);
        } finally {
          CarbonLock.release();
        }

        switch (fMessage) {

        case 1:
          // the drag enters: remember the mouse focus
          sSavedMouseFocus = VFramePeer.sMouseFocus;
          VFramePeer.sMouseFocus = null;

          VToolkit.sDragPriv.setIncomingDragRef(fDragRef);

          break;

        case 2:
        case 3:
          // the drag moves inside the window
          int modifiers = getModifiers(true);
          fFrame.doMouseTracking(sQDMouse.getH(), sQDMouse.getV(), modifiers,
              false);

          fFrame.checkUpdate();

          break;

        case 4:
          // the drag leaves the window
          if (VFramePeer.sMouseFocus != null) {

            Point p = new Point(sQDMouse.getH(), sQDMouse.getV());
            modifiers = getModifiers(true);

            VFramePeer.sMouseFocus.handleDragAndDrop(p, modifiers,
                186003, SimpleFramePeer.sCurIncomingDrag,
                false, true);
            VFramePeer.sMouseFocus = null;

            fFrame.checkUpdate();
          }

          break;

        case kDragTrackingDrop:

          // Starts at the rejection code. It becomes 0 only when a mouse focus exists, the point
          // test against this frame passes, and the incoming drag reports the drop accepted.
          fResult = -1857;

          if (VFramePeer.sMouseFocus != null) {

            Point p = new Point(sQDMouse.getH(), sQDMouse.getV());
            if (VFramePeer.sMouseFocus.forAncestorPointContainsButNotInChildren(
                fFrame, p)) {
              // false selects the modifiers recorded at the drop rather than the current ones.
              modifiers = getModifiers(false);

              VFramePeer.sMouseFocus.handleDragAndDrop(p, modifiers,
                  186002,
                  SimpleFramePeer.sCurIncomingDrag, false, false);

              fResult = SimpleFramePeer.sCurIncomingDrag.isDropAccepted() ? 0
                  : -1857;

              fFrame.checkUpdate();
            }
          }

          break;

        case 5:
          // the drag is over: release the incoming drag and restore the focus
          SimpleFramePeer.sCurIncomingDrag.dispose();
          SimpleFramePeer.sCurIncomingDrag = null;
          EventHandlingComponentPeer.resetDropTargetContextPeer();
          VFramePeer.sMouseFocus = sSavedMouseFocus;

          VToolkit.sDragPriv.setIncomingDragRef(0);

          VToolkit.sVAWTSpy.popEventDispatcher();
        }
      }
    } finally {
      // fHandled is set and notifyAll is called while holding the Carbon lock, so a thread waiting
      // on that lock's instance wakes and sees the flag.
      try {
        CarbonLock.acquire();
        fHandled = true;
        CarbonLock.getInstance().notifyAll();
      } finally {
        CarbonLock.release();
      }
    }

  }

  /**
   * Passes the shared buffer as either the current or the drop modifier slot, with the other slot
   * null. It then converts the buffer's first element from Mac to AWT mouse modifiers.
   */
  private int getModifiers(boolean pCurrent) {
    // read either the current modifiers or those of the drop
    short[] curModifiers = pCurrent ? sDragModifiers : null;
    short[] upModifiers = pCurrent ? null : sDragModifiers;

    VToolkit.sDragPriv.getModifiers(SimpleFramePeer.sCurIncomingDrag,
        curModifiers, null, upModifiers);

    int modifiers = MacKeyboard.mac2awtMouseModifiers(sDragModifiers[0]);
    return modifiers;
  }

  public boolean isHandled() {
    return fHandled;
  }

  public int getResult() {
    return fResult;
  }

}
