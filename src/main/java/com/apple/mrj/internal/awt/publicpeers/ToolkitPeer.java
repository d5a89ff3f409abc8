package com.apple.mrj.internal.awt.publicpeers;

/**
 * Marker interface for native-backed peers.
 */

public interface ToolkitPeer {
}
