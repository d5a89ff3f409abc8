/*
 * Declares an empty interface; implementing it adds no methods.
 */
package com.apple.mrj.internal.awt.publicpeers;

public interface DelayPeerMarker {
}
