/*
 * Holds the state shared by native pixel stores: base address, row bytes, bitmap ID, size, depth
 * and cached dictionary handles, with -1 meaning not set. The static factories pick a
 * GWorld-backed or malloc-backed subclass from useGWorlds, and MacGWorldDataBuffer reads address
 * and stride through the getters.
 */
package java.awt.image;

abstract class NativeBitmap {
    int fPixelsAddress;
    int fRowBytes;
    int fBitMapID;
    int fWidth;
    int fHeight;
    int fPixelSize;	
    int fImageDictionary;
    int fDictionary;
        
    abstract int getImageDictionary ();
    abstract int getDictionary ();
    abstract void dispose ();
    
    public NativeBitmap (int pixelSize, int width, int height)
    {
        fPixelsAddress = -1;
        fImageDictionary = -1;
        fDictionary = -1;
        fWidth = width;
        fHeight = height;
        fPixelSize = pixelSize;
    }

    public int getBitMapID ()
    {
        return fBitMapID;
    }

    public int getRowBytes ()
    {
        return fRowBytes;
    }

    public int getPixels ()
    {
        return fPixelsAddress;
    }

    static NativeBitmap GetNewNativeBitmap (boolean useGWorlds, short pixelSize, int width, int height, boolean isAlphaPremultiplied) {
        if (useGWorlds)
            return new GWorldBitMap (pixelSize, width, height);
        else
            return new MallocBitMap (pixelSize, width, height, isAlphaPremultiplied);
    }
    
    /**
     * When useGWorlds is false, bitMapID is ignored and a new malloc bitmap without premultiplied
     * alpha is made instead.
     */
    static NativeBitmap GetNewNativeBitmap (boolean useGWorlds, int bitMapID, short pixelSize, int width, int height) {
        if (useGWorlds)
            return new GWorldBitMap (bitMapID, pixelSize, width, height);
        else
            return new MallocBitMap (pixelSize, width, height, false);
    }

};
