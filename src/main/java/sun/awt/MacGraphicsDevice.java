package sun.awt;

import java.awt.GraphicsDevice;
import java.awt.Rectangle;

/**
 * The graphics device of a screen, the one a robot works on: a raster screen device with the
 * screen's depth and bounds.
 */
public class MacGraphicsDevice extends com.apple.mrj.internal.awt.graphics.MacGraphicsDevice {

	public MacGraphicsDevice(String id, int depth, Rectangle bounds) {
		// Always a raster screen. The id, depth and bounds pass through unchanged.
		super(GraphicsDevice.TYPE_RASTER_SCREEN, id, depth, bounds);
	}

}
