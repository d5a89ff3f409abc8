package com.apple.mrj.internal.awt.publicpeers;

import sun.awt.NullComponentPeer;

/**
 * Lightweight peer that LWScrollPane puts in place of the peer it gets no native one for: it
 * marks the scroll pane as lightweight and does nothing itself.
 */
class LWLightweightPeer extends NullComponentPeer {
}
