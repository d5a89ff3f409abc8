/*
 * Connects the AWT global cursor manager to CursorManager: setCursor resolves a component to the
 * nearest ancestor with a non-lightweight peer and records that peer with the cursor. The other
 * hooks supply pointer position, hit-testing and screen location to the base class, and the
 * heavyweight under the cursor is simply the one CursorManager last recorded.
 */
package com.apple.mrj.internal.awt.cursors;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.peer.ComponentPeer;
import java.awt.peer.LightweightPeer;

import sun.awt.AWTAccessor;
import sun.awt.GlobalCursorManager;

// aka GlobalCursorManager for the Apple Toolkit peer

public class VGlobalCursorManager extends GlobalCursorManager {
    //
    // GlobalCursorManager
    //
    protected void setCursor(Component component, Cursor cursor, boolean useSetCursor) {
      ComponentPeer peer = AWTAccessor.getComponentAccessor().getPeer(component);
      if (peer instanceof LightweightPeer) {
	  // lightweight component: use the peer of a heavyweight ancestor
	  Component ownerComp = component.getParent();
	  // Climbs parents until a peer is not lightweight or no parent is left.
	  while (ownerComp != null && peer instanceof LightweightPeer) {
	      peer = AWTAccessor.getComponentAccessor().getPeer(ownerComp);
	      ownerComp = ownerComp.getParent();
	  }
      }
      // CursorManager always records this peer but re-applies the cursor only when it differs from
      // the current one.
      com.apple.mrj.internal.awt.cursors.CursorManager.setCursorComponent((VComponentPeer)peer, cursor);
  }

    public final void getCursorPos(Point p) {
        int[] pp = new int[2];
        // The native call fills pp with x at index 0 and y at index 1.
        CGSGraphics.CGGetGlobalInputPointerPosition(pp);
        p.x = pp[0]; p.y = pp[1];
  }

  protected Component findComponentAt(Container c, int x, int y) {
      return c.findComponentAt(x, y);
  }

  protected Point getLocationOnScreen(Component comp) {
      return comp.getLocationOnScreen();
  }

  protected Component findHeavyweightUnderCursor(boolean useCache) {
      // crude approximation
      return CursorManager.getCurrentComponent();
  }

}
