/*
 * Peer for containers and panels, adding no behavior beyond the shared component peer base.
 */
package com.apple.mrj.internal.awt.basepeers;

import java.awt.Container;
import java.awt.peer.ContainerPeer;
import java.awt.peer.PanelPeer;

public class VContainerPeer extends VComponentPeer implements ContainerPeer, PanelPeer {

  public VContainerPeer(Container container) {
    super(container);
  }

}
