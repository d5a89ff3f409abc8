/*
 * A colour model for 32-bit sRGB pixels with 8 bits per component and premultiplied, translucent
 * alpha. It accepts only NativeRGBARaster and never converts: the component getters return -1, and
 * coerceData returns the model unchanged.
 */
package com.apple.mrj.internal.awt.guirenderer;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class NativeRGBAColorModel extends ColorModel
{
	static final int[] kSignificantBitsPerComponent = { 8, 8, 8, 8 };
    
	public NativeRGBAColorModel()
	{
		super( 32, kSignificantBitsPerComponent, ColorSpace.getInstance( ColorSpace.CS_sRGB ), true, true, Transparency.TRANSLUCENT, DataBuffer.TYPE_INT );
	}

	public int getRed(int sample)
	{
		return -1;
	}

	public int getGreen(int sample)
	{
		return -1;
	}


	public int getBlue(int sample)
	{
		return -1;
	}

	public int getAlpha(int sample)
	{
		return -1;
	}

	public boolean isCompatibleRaster( Raster raster )
	{
		// Rasters of any other class are rejected, even if their layout matches.
		return raster instanceof NativeRGBARaster;
	}

	public ColorModel coerceData( WritableRaster raster, boolean isAlphaPremultiplied )
	{
		return this;
	}
}
