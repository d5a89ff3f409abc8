/*
 * Device with exactly one configuration, which wraps a given BufferedImage and raster. Its depth
 * is the color model's pixel size, and its bounds span the raster's width and height from the
 * origin.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;

/**
 * This is the graphics device for the VolatileBufferedImage.
 */
public final class VBIGraphicsDevice extends MacGraphicsDevice {
	public VBIGraphicsDevice(BufferedImage image, Raster raster) {
		super(2, "BufferedImageGraphicsDevice", image.getColorModel().getPixelSize(), new Rectangle(0, 0, raster.getWidth(), raster.getHeight()));
		fConfigs = new GraphicsConfiguration[1];
		// The configuration receives the same fBounds rectangle instance that the superclass
		// constructor set.
		fConfigs[0] = new VBIGraphicsConfiguration(image, raster, this, fDepth, fBounds);
	}

	public GraphicsConfiguration[] getConfigurations() {
		return fConfigs;
	}
}
