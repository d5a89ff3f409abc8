package com.apple.mrj.internal.awt.graphics;

import java.awt.image.ImageProducer;

import sun.awt.image.ToolkitImage;

/**
 * The image that the toolkit and the peers make from an ImageProducer. Its representation
 * gathers the producer's pixels, and PenGraphics draws the image through that representation.
 */
public class VImage extends ToolkitImage
{
	/**
	 * Loading and pixel gathering are left to ToolkitImage and its producer.
	 */
	public VImage(ImageProducer producer)
	{
		super(producer);
	}
}
