/*
 * An int data buffer that records where native pixels are and how their rows are laid out. Element
 * reads and writes are stubs, and Quartz gets the pixels through an image context that is built
 * once and cached.
 */
package com.apple.mrj.internal.awt.guirenderer;

import java.awt.image.DataBuffer;

public class NativePixelsDataBuffer extends DataBuffer
{
	int fPixels;
	int fWidth;
	int fHeight;
	int fRowBytes;
	int fPixelSize;
	
	public NativePixelsDataBuffer( int pixels, int size, int width, int height, int rowBytes, int pixelSize )
	{
		super( TYPE_INT, size );
		
		this.fPixels = pixels;
		this.fWidth = width;
		this.fHeight = height;
		this.fRowBytes = rowBytes;
		this.fPixelSize = pixelSize;
	}

	public int getElem( int bank, int i )
	{
		// Every read returns 255, whatever the bank or index.
		return 255;
	}

	public void setElem( int bank, int i, int val ) { }

	public int getRowBytes() { return fRowBytes; }

	public int getPixels() { return fPixels; }

	int fDictionary = -1;
	public int getImageDictionary() { return getDictionary(); }
	
	// Created lazily on first use and cached
	public int getDictionary()
	{
		// -1 means the context is not built yet. The native call gets the dimensions narrowed to
		// short.
		if (fDictionary == -1)
			fDictionary = com.apple.mrj.internal.awt.graphics.CGSGraphics.AWT2QuartzImageContextFromRawArrayPM( fPixels, (short) fWidth, (short) fHeight, (short) fRowBytes, (short) fPixelSize );
		
		return fDictionary;
	}
}
