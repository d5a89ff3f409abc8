/*
 * Provides a NativeBitmap in memory allocated through CGSGraphics, with tightly packed rows and
 * the pixel address doubling as the bitmap ID; dispose frees that memory and getDictionary builds
 * a Quartz image context on first use.
 */
package java.awt.image;

import com.apple.mrj.internal.awt.graphics.CGSGraphics;

class MallocBitMap extends NativeBitmap {

    MallocBitMap(short pixelSize, int width, int height, boolean isAlphaPremultiplied)
    {
        super (pixelSize, width, height);
        
        int bytesPerPixel;
                
        // 24-bit pixels take 4 bytes, so 100 pixels wide at 24 bits gives 400 row bytes and 100 x
        // 50 allocates 20000 bytes.
        bytesPerPixel = (pixelSize/8);
            
        if (bytesPerPixel == 3)
            bytesPerPixel = 4;
        
        fPixelsAddress = CGSGraphics.AWT2QuartzAllocationNativeMemory (width * height * bytesPerPixel);
        
        fRowBytes = width * bytesPerPixel;

        fBitMapID = fPixelsAddress;    // Set bitmap as the pixel address.

        if (isAlphaPremultiplied)
          fAlphaPremultiplied = 1;
        else
          fAlphaPremultiplied = 0;     
    }

            
    synchronized void dispose ()
    {
        // -1 marks freed memory, so a second dispose does nothing.
        if (fPixelsAddress != -1)
        {
            CGSGraphics.AWT2QuartzDisposeNativeMemory (fPixelsAddress);        
            fPixelsAddress = -1;
        }
    }

    
    int getImageDictionary () {
        return getDictionary ();
    }
    
    int getDictionary ()     // QuartzSpecific
    {
        // Built once and cached; -1 means not built yet.
        if (fDictionary == -1)
            fDictionary = CGSGraphics.AWT2QuartzImageContextFromRawArray (fPixelsAddress, (short) fWidth, (short) fHeight, (short) (fRowBytes), (short) fPixelSize, fAlphaPremultiplied);
        return fDictionary;
    }
   
    short fAlphaPremultiplied;
};
