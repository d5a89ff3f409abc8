/*
 * Lets drawing reach the Java pixel array of a BufferedImage through native Quartz calls on a
 * context handle. The constructor takes the host's image, its raster, data buffer and pixel
 * object, and works out the row stride; a dictionary of -1 marks the pen fully clipped and
 * inactive. The static helpers build native dictionaries for any BufferedImage by walking up to
 * the root raster to find the size of the backing store. getContext refreshes the native context
 * and shifts drawing by the raster's sample-model offset. Client-side rendering is refused: those
 * entry points throw AWTError.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.AWTError;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.security.AccessController;

import sun.security.action.LoadLibraryAction;

public class CGJavaPixelsPen extends CGPen {
        // Native Dictionary  
        int fDictionary;
        /**
         * The target image, taken from the host configuration; dispose sets it to null.
         */
        BufferedImage fBufferedImage;
        Raster fRaster;
        DataBuffer fDataBuffer;
        int fBufferedImageType;
        int fWidth, fHeight;
        /**
         * Bytes per row of the backing store, from pixel depth times mother-raster width; for
         * example, a width of 100 at 24 bits counts as 32 bits, giving 32*100/8 = 400.
         */
        int fRowBytes; 
        Object fPixels;
    // Native base address; -1 means none is set.
        int fBaseAddr;
        
        /**
         * The native entry points all take a context handle and are synchronized on the pen, so
         * calls through one pen never overlap.
         */
        protected synchronized native boolean CGFillRectXYWH(int context, int x, int y, int width, int height);
        protected synchronized native boolean CGAlphaClearRectXYWH(int context, int x, int y, int width, int height);
        
        protected synchronized native boolean CGStrokeRectXYWH(int context, boolean aliased, float x, float y, float width, float height, float lineWidth);

        protected synchronized native boolean CGFillCurrentPath(int context, boolean evenOdd);
        protected synchronized native boolean CGStrokeCurrentPath(int context);

        /**
         * The native side gets both the dictionary handle and the Java pixel object for the source
         * image.
         */
        protected synchronized native boolean CGDrawImage(int context, int dictionary, Object javaPixels, float x, float y);

        protected synchronized native boolean CGDrawSizedImage(int context, int dictionary, Object javaPixels, float x, float y, float w, float h);

        protected synchronized native boolean CGDrawSizedScaledImage(int context, int dictionary, Object javaPixels, 
                                                    float x, float y, float w, float dh, 
                                                    float sx, float sy, float sw, float sh);


        protected synchronized native boolean CGDrawLine(int context, boolean aliased, float x0, float y0, float x1, float y1, float lineWidth);
        // sx here sy are in source coordinates
        protected synchronized native boolean CGCopyImage(int context, int dictionary, int sourceDictionary, float x, float y, float w, float h, float sx, float sy);
        // sx here sy are in source coordinates
        protected synchronized native boolean CGCopyArea(int context, int dictionary, int sourceDictionary, float x, float y, float w, float h, float sx, float sy);

        // This is the new glyph vector stuff
        protected synchronized native boolean  CGDrawGlyphVector(int context, float[] advances, int glyphCount, float x, float y);
        protected synchronized native boolean  CGDrawStyledGlyphVector(int context, float[] advances, boolean antiAlias, boolean useFracMetrics, int glyphCount, float x, float y);
        // This is the old draw glyphs stuff
        protected synchronized native boolean CGDrawGlyphs(int context, float size, float strikeThru, short[] glyphCodes, int glyphCount);
        protected synchronized native boolean CGDrawStyledGlyphs(int context, float size, boolean antiAlias, boolean useFracMetrics,float strikeThru, float underLine, short[] glyphCodes, int glyphCount);
        protected synchronized native boolean CGDrawTransformedGlyphs(int context, float size, float strikeThru, float m00, float m10, float m01, float m11, float m02, float m12, short[] glyphCodes, int glyphCount);
        protected synchronized native boolean CGDrawStyledTransformedGlyphs(int context, float size, boolean antiAlias, boolean useFracMetrics, float strikeThru, float m00, float m10, float m01, float m11, float m02, float m12, float underLine,  short[] glyphCodes, int glyphCount);

        /**
         * Tiles the fill rectangle with the blit rectangle of the buffered object; the
         * WhiteStripes and WithPattern variants use the same context and dictionary convention.
         */
        protected synchronized native boolean CGTileFillImage(int context, int dictionary, Object bufferedObject, int fillx, int filly, int fillw, int fillh, int blitx, int blity, int blitw, int blith, int flags); 
        protected synchronized native boolean CGTileFillImageWhiteStripes(int context, int dictionary, Object bufferedObject, int fillx, int filly, int fillw, int fillh, int blitx, int blity, int blitw, int blith); 
        protected synchronized native boolean CGTileFillImageWithPattern(int context, int dictionary, int patternID, int width, int height, int flags); 
                        
    /**
     * The host must be a VBIGraphicsConfiguration, or the cast throws ClassCastException.
     */
    public CGJavaPixelsPen(GraphicsHost host, int dictionary) {
        super(host);
        
        VBIGraphicsConfiguration config = (VBIGraphicsConfiguration)host;
        fBufferedImage = ((VBIGraphicsConfiguration)host).getImage();
        ColorModel cm = fBufferedImage.getColorModel();
        Raster raster = BasicPen.getRaster(fBufferedImage);
        DataBuffer values = raster.getDataBuffer();
        fRaster = raster;
        fDataBuffer = values;
        fBufferedImageType = fBufferedImage.getType();
        // Size comes from the mother raster rather than fRaster, so fWidth, fHeight and fRowBytes
        // describe the whole backing raster even when the image is a sub-region.
        fWidth = config.getMotherRaster().getWidth();
        fHeight = config.getMotherRaster().getHeight();
        fPixels = BasicPen.getPixels(fBufferedImageType, fDataBuffer);
        int depthInBits = cm.getPixelSize();
        // A 24-bit pixel is counted as 32 bits when the stride is computed.
        if (depthInBits == 24) depthInBits = 32;
        fRowBytes = (depthInBits * fWidth)/8; 
        // -1 means no base address has been set.
        fBaseAddr = -1;
        fDictionary = dictionary;
        // With no dictionary, the pen starts fully clipped and inactive, and getContext returns -1
        // instead of touching native state.
        if (fDictionary == -1) {
            fFullyClipped = true;
            fActive = false;
      }
    }
    
    /**
     * Uses the raster that BasicPen.getRaster gives for the image.
     */
    public static int getDictionaryForBufferedImage(BufferedImage bufferedImage) {
        return getDictionaryForBufferedImage(bufferedImage, BasicPen.getRaster(bufferedImage));
    }

    /**
     * The loop keeps the width and height of the last raster reached through getParent, so the
     * sizes are those of the root raster. For example, a 50x50 child of a 200x100 parent at 32
     * bits passes width 200, height 100 and rowBytes 800. Depth 24 is counted as 32 and 15 as 16.
     */
    public static int getDictionaryForBufferedImage(BufferedImage bufferedImage, Raster raster) {
        ColorModel cm = bufferedImage.getColorModel();
        int depthInBits = cm.getPixelSize();
        if (depthInBits == 24) depthInBits = 32;
        if (depthInBits == 15) depthInBits = 16;
        int width = 0, height = 0;
        for (Raster aRaster = raster; aRaster != null; aRaster = aRaster.getParent()) {
            width = aRaster.getWidth();
            height = aRaster.getHeight();
        }
        return GetDictionary(bufferedImage.getType(), width, height, (depthInBits * width)/8, BasicPen.getPixels(bufferedImage.getType(), raster.getDataBuffer()));
    }

    /**
     * Like getDictionaryForBufferedImage, but also passes the depth in bytes, the negated
     * sample-model translation as the sub-region's origin in the root raster, and the raster's own
     * size. For example, a child raster starting at (10,20) has a translation of (-10,-20), so 10
     * and 20 are passed.
     */
    public static int getImageDictionaryForBufferedImage(BufferedImage bufferedImage, Raster raster) {
        ColorModel cm = bufferedImage.getColorModel();
        int depthInBits = cm.getPixelSize();
        if (depthInBits == 24) depthInBits = 32;
        if (depthInBits == 15) depthInBits = 16;
        int width = 0, height = 0;
        for (Raster aRaster = raster; aRaster != null; aRaster = aRaster.getParent()) {
            width = aRaster.getWidth();
            height = aRaster.getHeight();
        }
        return GetImageDictionary(bufferedImage.getType(), depthInBits / 8, width, -raster.getSampleModelTranslateX(), -raster.getSampleModelTranslateY(), raster.getWidth(), raster.getHeight(), (depthInBits * width)/8, BasicPen.getPixels(bufferedImage.getType(), raster.getDataBuffer()));
    }

    /**
     * Does nothing.
     */
    public synchronized void retire() {
    }
    
    public String toString() {
        return "CGJavaPixelsPen fDictionary = "+fDictionary+" fBaseAddr("+fBaseAddr+") image = "+fBufferedImage;
    }
    
    /**
     * Returns -1 when there is no dictionary. Otherwise it refreshes the native context with -1
     * for the dash, antialias and dither arguments, then sets a translate-only transform so that
     * coordinates fall inside the sub-raster's region of the backing store.
     */
    synchronized int getContext(Rectangle clip) {
                if (fDictionary == -1) {
                        return -1;
        }
                int context = UpdateContext(fCGContext, -1, -1, -1, -1);
        setTranslateOnlyTransform(-fRaster.getSampleModelTranslateX(), -fRaster.getSampleModelTranslateY());
        return context;
    }
    
    /**
     * These three client entry points always throw AWTError.
     */
    public synchronized Object clientBeginDrawGetLock() {
        throw new AWTError("No client rendering on JavaPixel based Images");
    }
    
    public synchronized int clientBeginDrawGetContext(ClientGraphicsState clientState) {
        throw new AWTError("No client rendering on JavaPixel based Images");
    }
        
    public synchronized void clientEndDraw(ClientGraphicsState clientState) {
        throw new AWTError("No client rendering on JavaPixel based Images");
    }

    static { 
        // The awt library must be loaded before initIDs, because initIDs is native. The privileged
        // action lets the load work under a security manager.
        AccessController.doPrivileged(new LoadLibraryAction("awt")); 
        initIDs(); 
    }

    private static native void initIDs(); 

    synchronized native int  UpdateContext(int cgsGraphics,  int dashes, int dashesLen, int antiAlias, int shouldDither); 
    static synchronized native  int  GetDictionary(int type, int width, int height, int rowBytes, Object pixels); 
    static synchronized native  int  GetImageDictionary(int type, int depth, int width, int sampleModelTranslateX, int sampleModelTranslateY, int rasterWidth, int rasterHeight, int rowBytes, Object pixels); 
    /**
     * Frees a native dictionary made by GetDictionary or GetImageDictionary.
     */
    static synchronized native void DisposeDictionary(int dictionary); 
    
    /**
     * Clears only the Java references to the image, data buffer, raster and pixels; fDictionary is
     * not changed.
     */
    public void dispose() {
        fBufferedImage = null;
        fDataBuffer = null;
        fRaster = null;
        fPixels = null;
    }
}
