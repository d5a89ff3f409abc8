package com.apple.mrj.internal.awt.guirenderer;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

public class NativeRGBARaster extends WritableRaster
{
	// RGBA
	static final int[] kBandMasks = { 0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff };

	/**
	 * Fixed capacity of 500; models needed once the array is full are created without being
	 * cached.
	 */
	static SinglePixelPackedSampleModel[] sReusableModels = new SinglePixelPackedSampleModel[500];
	static int sNumberOfModels;
	static final Point kReusedZeroZero = new Point( 0, 0 );
	
	public NativeRGBARaster( int pixels, int width, int height, int rowBytes )
	{
		// The buffer size is rowBytes * height elements, e.g. rowBytes 400 and height 10 give
		// 4000.
		super( getStaticSinglePixelPackedSampleModel( width, height, rowBytes ),
				new NativePixelsDataBuffer( pixels, rowBytes * height, width, height, rowBytes, 32 ), kReusedZeroZero );
	}

	// Sample models are shared between rasters of the same width, height and scanline stride
	static synchronized SinglePixelPackedSampleModel getStaticSinglePixelPackedSampleModel( int width, int height, int scanlineStride )
	{
		int i = 0;
		for ( ; i < sNumberOfModels; i++) {
		 	SinglePixelPackedSampleModel model = sReusableModels[i];
			// The cache key is width, height and scanline stride.
			if (model.getWidth() == width && model.getHeight() == height
					&& model.getScanlineStride() == scanlineStride) {
				return model;
			}
		}
		if (sNumberOfModels == sReusableModels.length) {
			return new SinglePixelPackedSampleModel( DataBuffer.TYPE_INT, width, height, scanlineStride, kBandMasks );
		}
		sReusableModels[sNumberOfModels++] = new SinglePixelPackedSampleModel( DataBuffer.TYPE_INT, width, height, scanlineStride, kBandMasks );
		return sReusableModels[sNumberOfModels-1];
	}
}
