/*
 * Backs a NativeBitmap with a QuickDraw offscreen GWorld, either creating one it owns or adopting
 * an existing one by its ID. Both constructors lock the GWorld's pixmap and record its base
 * address and row bytes, which MacGWorldDataBuffer then reads through NativeBitmap's getters.
 * dispose releases only a GWorld this object created, and getDictionary builds a CGSGraphics
 * dictionary for the bitmap on first use and caches it.
 */
package java.awt.image;

import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.macos.generated.QDOffscreenFunctions;
import com.apple.mrj.macos.generated.RectStruct;

class GWorldBitMap extends NativeBitmap {  // QuickDraw-Specific

    GWorldBitMap(short pixelSize, int width, int height)
    {
        super (pixelSize, width, height);
        // Marks the GWorld as created here, so dispose will unlock and free it.
        fOwnedGWorld = true;

		RectStruct bounds;
        int[] grafWorld = new int[1];

        /*
         * create a gworld
         */
     
        bounds = new RectStruct();
        // The bounds run from (0,0) to (width,height); each edge is cast to short, so sizes above
        // 32767 do not fit.
        bounds.setLeft((short) 0);
        bounds.setTop((short) 0);
        bounds.setRight((short) width);
        bounds.setBottom((short) height);
        // NewGWorld writes the new world's ID into grafWorld[0]; the one-element array serves as
        // its out parameter.
        QDOffscreenFunctions.NewGWorld (grafWorld, pixelSize, bounds, null, null, 0);
        
        /*
         * get the pixels and lock them
         */
        int pixmap = QDOffscreenFunctions.GetGWorldPixMap(grafWorld[0]);
        
        // Pixels are locked before their base address is read so the address stays put while this
        // object holds it.
        QDOffscreenFunctions.LockPixels (pixmap);      
		fPixelsAddress = QDOffscreenFunctions.GetPixBaseAddr (pixmap);

        int rawRowBytes = QDOffscreenFunctions.GetPixRowBytes (pixmap);
		// Worked example: a raw value of 0x8500 becomes 0x0500, i.e. 1280 bytes per row; no row
		// wider than 16383 bytes can be expressed.
		int rowBytes = rawRowBytes & 0x3fff;    // keep only the low 14 bits

        fRowBytes = rowBytes;
        fBitMapID = grafWorld[0];
    }

    /**
     * Wraps a GWorld created elsewhere; fOwnedGWorld ends up false, so dispose leaves that world
     * allocated.
     */
    GWorldBitMap(int bitMapID, short pixelSize, int width, int height)
    {
        super (pixelSize, width, height);
     
        RectStruct bounds = new RectStruct();
        bounds.setLeft((short) 0);
        bounds.setTop((short) 0);
        bounds.setRight((short) width);
        bounds.setBottom((short) height);
        
        /*
         * get the pixels and lock them
         */
        int pixmap = QDOffscreenFunctions.GetGWorldPixMap (bitMapID);
        
        QDOffscreenFunctions.LockPixels (pixmap);      
        fPixelsAddress = QDOffscreenFunctions.GetPixBaseAddr (pixmap);

        int rawRowBytes = QDOffscreenFunctions.GetPixRowBytes (pixmap);
        int rowBytes = rawRowBytes & 0x3fff;    // keep only the low 14 bits

        fRowBytes = rowBytes;
        fBitMapID = bitMapID;
        fOwnedGWorld = false;
    }

        
    synchronized void dispose ()     // QuickDraw-Specific
    {
        if (fBitMapID != -1)
        {
            // An adopted GWorld is never freed here; for an owned one the pixels are unlocked
            // before the world is disposed, and the ID becomes -1 so a second call does nothing.
            if (fOwnedGWorld)
            {        
                /*
                 * unlock the pixels and dispose the port
                 */
                QDOffscreenFunctions.UnlockPixels (QDOffscreenFunctions.GetGWorldPixMap (fBitMapID));
                QDOffscreenFunctions.DisposeGWorld (fBitMapID);
                fBitMapID = -1;
            }
        }
    }

    
    int getImageDictionary () {
        return getDictionary ();
    }
    
    int getDictionary ()     // QuickDraw-Specific
    {
        try
        {
            // -1 means not built yet; if the native call throws, the trace is printed, the field
            // stays -1 and the next call tries again.
            if (fDictionary == -1)
                fDictionary = CGSGraphics.getNewDictionaryFromBitMap (fBitMapID, (short) fWidth, (short) fHeight, (short) 0, (short) fRowBytes, (short) fPixelSize);
        } catch (Exception e) { e.printStackTrace(); }
        return fDictionary;
    }

    boolean fOwnedGWorld;
};
