/*
 * Exposes a track's range model, enabled state, orientation, highlight byte and client-property
 * lookup.
 */
package com.apple.mrj.swing;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;

public interface TrackClient
{
	BoundedRangeModel getModel();
	boolean isEnabled();
	int getOrientation();
    JComponent getComponent();
	byte getTrackHighlight();
	Object getClientProperty(Object key);
}
