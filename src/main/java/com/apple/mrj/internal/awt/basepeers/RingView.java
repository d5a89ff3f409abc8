package com.apple.mrj.internal.awt.basepeers;

import java.awt.Rectangle;

/**
 * <p> All widgets except radio buttons have a rectangle around the
 * part of the widget that you click to interact with it.  This
 * rectangle is called a focus ring (or a glow in Carbon-speak).  It
 * usually takes the form of a 2 pixel thick blue line around the
 * entire view's bounding rect. 
 */
  

class RingView {
  public static final int kThickness = 2;

  VComponentPeer fClient;
  boolean fOutside;
  
  Rectangle fRingInnerBounds = null;
  Rectangle fBounds = null;

 public VComponentPeer getClient() {
    return fClient;
  }

  public void setClient(VComponentPeer client, boolean outside) {
    if (client != fClient) {                    
      
      // The previous client's drag highlight is turned off and repainted before the client
      // changes.
      if (fClient != null) {
        fClient.fDragHighlight = false;
        fClient.paintImmediately();
      }
      
      if (client != null) {
        // set client before we tailor so we can 
        // call getComponent();

        fClient = client;
        tailor(client);
      } else {
        fClient = null;
      }
    }
  }

  public void removeFromClient()
  {
    // Call with null to clear client
    setClient(null, false);
  }

  /**
   * Set the bounds of my ring around the specified client.
   */
  protected boolean tailor(VComponentPeer component) {
    // Returns true only when the ring is not drawn outside the client.
    boolean result = !fOutside;
    
    fBounds = fClient.fBounds;
    
    // Make a copy of the bounds that we'll modify
    fRingInnerBounds = (Rectangle)fBounds.clone();
    // The ring's inner bounds are in client-local coordinates, inset by the thickness; for
    // example, a 100x20 client gives 2,2,96,16.
    fRingInnerBounds.x = 0;
    fRingInnerBounds.y = 0;
    
    fRingInnerBounds.grow(-kThickness, -kThickness);
        
    return result;
  }  
}
