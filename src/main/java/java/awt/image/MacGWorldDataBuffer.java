/*
 * DataBuffer whose pixels live in native memory owned by a NativeBitmap rather than in a Java
 * array. Constructors record size and depth, then makeNativeBitmap creates or adopts the bitmap
 * and caches its row bytes and base address. Every element and pixel access passes those, together
 * with the bytes per pixel, to CGSGraphics natives. dispose and finalize both release the bitmap
 * through disposeGWorld.
 */
package java.awt.image;

import com.apple.mrj.internal.awt.graphics.CGSGraphics;

public final class MacGWorldDataBuffer extends DataBuffer
{
  	int fWidth;
	int fHeight;
	int fRowBytes;
	short fPixelSize;
	/**
	 * Bytes per pixel handed to the natives: 32 bits gives 4, 16 gives 2, 8 gives 1, and 24 is
	 * rounded up to 4.
	 */
	int fPixelSizeInBytes;
	int fBaseAddr;
	public static final boolean kUseGWorlds = true;        // QuickDraw-Specific
	public static final boolean kUseMalloc = !kUseGWorlds;
    NativeBitmap fNativeBitmap;
        
    public String toString() {
    	StringBuffer b = new StringBuffer();
		b.append("MacGWorldDataBuffer, width= ");
		b.append(fWidth);
		b.append(", height= ");
		b.append(fHeight);
		b.append(", fBaseAddr= ");
		b.append(Integer.toHexString(fBaseAddr));
		b.append(" rowbytes = ");
		b.append(fRowBytes);
		return b.toString();
    }

    public MacGWorldDataBuffer (int type, int bpp, int w, int h)
    {
        this (kUseGWorlds, type, bpp, w, h, false);
    }

	public MacGWorldDataBuffer (boolean useGWorlds, int bitMapID, int type, int bpp, int w, int h)
	{
		// The declared size is in 32-bit units: 100 x 50 pixels at 32 bpp gives 5000, at 16 bpp
		// 2500; w*h*bpp is int arithmetic and wraps for very large images.
		super(type, (w*h*bpp)/32);
		
		fWidth = w;
		fHeight = h;
		// Stays -1 until makeNativeBitmap stores the real row bytes.
		fRowBytes = -1;
		fPixelSize = (short) bpp;

		fPixelSizeInBytes = fPixelSize / 8;
		if (fPixelSizeInBytes == 3)
			fPixelSizeInBytes = 4;  // 24 bit is handled as 32 bit images on the Macintosh

	    makeNativeBitmap (useGWorlds, bitMapID);
	}
	
	public MacGWorldDataBuffer (boolean useGWorlds, int type, int bpp, int w, int h, boolean isAlphaPremultiplied)
	{
		super(type, (w*h*bpp)/32);
				
		fWidth = w;
		fHeight = h;
		fRowBytes = -1;
		fPixelSize = (short) bpp;

		fPixelSizeInBytes = fPixelSize / 8;
		if (fPixelSizeInBytes == 3)
			fPixelSizeInBytes = 4;  // 24 bit is handled as 32 bit images on the Macintosh
		
		makeNativeBitmap (useGWorlds, isAlphaPremultiplied);
    }

    public MacGWorldDataBuffer (boolean useGWorlds, int bpp, int w, int h)
    {
        this (useGWorlds, DataBuffer.TYPE_INT, bpp, w, h, false);
    }

	public MacGWorldDataBuffer (boolean useGWorlds, int bpp, int w, int h, boolean isPremultiplied)
	{
		this (useGWorlds, DataBuffer.TYPE_INT, bpp, w, h, isPremultiplied);
	}
    
   	public MacGWorldDataBuffer (int bpp, int w, int h)
	{
	    this (DataBuffer.TYPE_INT, bpp, w, h);
    }
    	
    /**
     * bank is not used; the flat index i, the row bytes and the bytes per pixel let the native
     * locate the pixel in the bitmap's memory.
     */
    public int getElem (int bank, int i)
    {
        return CGSGraphics.getIntPixel (fBaseAddr, fRowBytes, i, fPixelSizeInBytes);
    }

    public void setElem (int bank, int i, int val)
    {
        CGSGraphics.setIntPixel (fBaseAddr, fRowBytes, i, val, fPixelSizeInBytes);
    }

    synchronized void makeNativeBitmap(boolean useGWorlds) {
        makeNativeBitmap(useGWorlds, false);
    }

    /**
     * Any previous bitmap is disposed first, so rebuilding does not leave the old native memory
     * allocated; the cached stride and base address then come from the new one.
     */
    synchronized void makeNativeBitmap(boolean useGWorlds, boolean isAlphaPremultiplied)
    {
		if (fNativeBitmap != null) {
			fNativeBitmap.dispose();
			fNativeBitmap = null;
		}
		
		fNativeBitmap = NativeBitmap.GetNewNativeBitmap (useGWorlds, fPixelSize, fWidth, fHeight, isAlphaPremultiplied);
		fRowBytes = fNativeBitmap.getRowBytes();
		fBaseAddr = fNativeBitmap.getPixels();
    }

    synchronized void makeNativeBitmap(boolean useGWorlds, int bitMapID)
    {
		if (fNativeBitmap != null) {
			fNativeBitmap.dispose();
			fNativeBitmap = null;
		}
	
		fNativeBitmap = NativeBitmap.GetNewNativeBitmap(useGWorlds, bitMapID, fPixelSize, fWidth, fHeight);
		fRowBytes = fNativeBitmap.getRowBytes();
		fBaseAddr = fNativeBitmap.getPixels();
    }


    /**
     * Unlike fBaseAddr this asks the current bitmap, so it throws NullPointerException after
     * dispose.
     */
    public int getPixelBaseAddr ()
    {
	    return fNativeBitmap.getPixels(); 
    }

    
	public int getPixelSize ()
	{
		return fPixelSize;
	}
	
	public int getScanlineStride ()
	{
		return fRowBytes;
	}

    public void getPixels(int x, int y, int w, int h, int stuff[])
    {
        CGSGraphics.getIntPixels (fBaseAddr, fRowBytes, x, y, w, h, stuff, stuff.length, fPixelSizeInBytes);
    }

    /**
     * For a single pixel at 24 bits the top byte of stuff[0] is set to 0xff before storing; this
     * changes the caller's array.
     */
    public void setPixels(int x, int y, int w, int h, int stuff[])
    {
        if ((w == 1) && (h == 1) && (fPixelSize == 24))
            stuff[0] |= (0xff << 24);   
        CGSGraphics.setIntPixels (fBaseAddr, fRowBytes, x, y, w, h, stuff, stuff.length, fPixelSizeInBytes);
    }

    /**
     * The short and byte variants pass no bytes-per-pixel value to the native.
     */
    public void setPixels(int x, int y, int w, int h, short stuff[])
    {
        CGSGraphics.setShortPixels (fBaseAddr, fRowBytes, x, y, w, h, stuff, stuff.length);
    }

    public void setPixels(int x, int y, int w, int h, byte stuff[])
    {
        CGSGraphics.setBytePixels (fBaseAddr, fRowBytes, x, y, w, h, stuff, stuff.length);
    }

    /**
     * Returns one int per pixel whatever the depth: 100 x 50 gives 5000 entries.
     */
    public int[] getDataCopy()
    {
		int data[] = new int [fWidth*fHeight];
    	CGSGraphics.getIntPixels (fBaseAddr, fRowBytes, 0, 0, fWidth, fHeight, data, data.length, fPixelSizeInBytes);
    	return data;
    }

    public void setDataCopy (int data[])
    {
        CGSGraphics.setIntPixels (fBaseAddr, fRowBytes, 0, 0, fWidth, fHeight, data, data.length, fPixelSizeInBytes);
    }


    
    /**
     * Once the bitmap is released the field is null, so a later dispose or finalize does nothing.
     */
    synchronized void disposeGWorld ()
    {
		if (fNativeBitmap != null)
		{
			fNativeBitmap.dispose();
			fNativeBitmap = null;
		}
    }
    
    public void dispose ()    {
        disposeGWorld (); 
    }
    
    public void finalize ()   {
        disposeGWorld (); 
    }
    
    /**
     * These accessors need a live bitmap; after dispose fNativeBitmap is null and they throw
     * NullPointerException.
     */
    public int getImageDictionary () {
        return fNativeBitmap.getImageDictionary();    
    }
        
    public int getDictionary ()   {
        return fNativeBitmap.getDictionary();    
    }
    
	public int getPort () {
		return fNativeBitmap.getBitMapID(); 
	}
}
