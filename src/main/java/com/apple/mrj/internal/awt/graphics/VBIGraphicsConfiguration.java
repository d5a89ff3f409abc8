/*
 * Lets AWT draw into a BufferedImage's raster by serving as its graphics configuration, graphics
 * host, drawing surface and surface info at once. Native dictionary handles for drawing into and
 * reading from the pixels are built lazily according to the raster's data buffer type. Each handle
 * is copied into a NaroffDisposeWrapper, whose finalizer disposes the handles and any texture id
 * once that wrapper is collected. getPen chooses and caches one pen, while getContext and
 * getSurface give native results only for MacGWorldDataBuffer rasters.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.guirenderer.NativePixelsDataBuffer;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.QuickdrawFunctions;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.MacGWorldDataBuffer;
import java.awt.image.Raster;

import sun.awt.DrawingSurface;
import sun.awt.DrawingSurfaceInfo;
import sun.awt.MacDrawingSurface;
import sun.awt.PhysicalDrawingSurface;

public final class VBIGraphicsConfiguration extends MacGraphicsConfig implements GraphicsHost, DrawingSurface, DrawingSurfaceInfo {
	Raster fRaster;
	Raster fMotherRaster;  // Root of subraster ancestry
	Pen fPen = null;
	Rectangle fBounds;

	private boolean fDictionariesInitted = false;
	/**
	 * Marks a handle as not yet computed. It differs from -1, which the init methods store for an
	 * unsupported image, so that image is not probed again.
	 */
	private static final int kNotInit = -2;
	private int fDictionary = kNotInit;
	private int fImageDictionary = kNotInit;
	
	int fTextureID = -1;
	int fTextureSeed = -1;
	
	/**
	 * Starts true so the first reader sees the pixels as changed; drawnIn sets it and
	 * testAndSetPixelsDirty can clear it.
	 */
	boolean fPixelsDirty = true;
	
    /**
     * Holds copies of the native ids so its finalizer can dispose them without any reference back
     * to this configuration.
     */
    private NaroffDisposeWrapper fDisposeWrapper = new NaroffDisposeWrapper();
    
	MacDrawingSurface fSurface;
	
    static class NaroffDisposeWrapper {
    	int fDictionary = kNotInit;
    	int fImageDictionary = kNotInit;
    	int fTextureID = kNotInit;
    	
    	protected void finalize() {
    		// This must be computed before fDictionary is reset below. When both fields hold the
    		// same id, say 7, only one DisposeDictionary(7) call happens.
    		boolean sharingImageAndDstDictionaries = fDictionary == fImageDictionary;
    		if (fDictionary != kNotInit) {
    			CGJavaPixelsPen.DisposeDictionary(fDictionary);
    			fDictionary = kNotInit;
    		}
    		
    		if (!sharingImageAndDstDictionaries) {
	    		if (fImageDictionary != kNotInit) {
	    			CGJavaPixelsPen.DisposeDictionary(fImageDictionary);
	    			fImageDictionary = kNotInit;
	    		}
    		}
    		
    		if (fTextureID != kNotInit) {
    			GLImageBlitter.DeleteTexture(fTextureID);
    		}
    	}
    	
    }
    
	BufferedImage fImage;
	/**
	 * fMotherRaster stays null here and is filled on the first getMotherRaster call.
	 */
	public VBIGraphicsConfiguration(BufferedImage image, Raster raster, MacGraphicsDevice device, int fDepth, Rectangle bounds)  {
		super(device, fDepth, bounds);
		this.fImage = image;
		this.fRaster = raster;
		this.fBounds = bounds;
	}

	/**
	 * @return - the raster backing this configuration
	 */
	Raster internalGetRaster() {
		return fRaster;
	}


    Raster internalGetMotherRaster() {
		return fMotherRaster;
	}
    
	BufferedImage internalGetImage()	{
		return fImage;
	}
	
	void disposeDictionaries() {
	}

	/**
	 * Tries the sources in order: a NativePixelsDataBuffer, then a MacGWorldDataBuffer, then a
	 * dictionary built from the image when BasicPen.isSupportedByCGAsDestination accepts it. If
	 * getDictionary throws, the exception is printed and the field stays kNotInit, so the next
	 * call tries again. A stored -1 is never copied into the wrapper.
	 */
	void initDictionary() {
		if (fDictionary == kNotInit) {
			DataBuffer dataBuffer = internalGetRaster().getDataBuffer();
			if (dataBuffer instanceof NativePixelsDataBuffer) {
				try {
					fDictionary = ((NativePixelsDataBuffer)dataBuffer).getDictionary();
					fDisposeWrapper.fDictionary = fDictionary;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else if (dataBuffer instanceof MacGWorldDataBuffer) {
				fDictionary = ((MacGWorldDataBuffer)dataBuffer).getDictionary();
				fDisposeWrapper.fDictionary = fDictionary;
			} else if (BasicPen.isSupportedByCGAsDestination(internalGetImage())) {
				fDictionary = CGJavaPixelsPen.getDictionaryForBufferedImage(internalGetImage(), internalGetRaster());
				fDisposeWrapper.fDictionary = fDictionary;
			} else {
				fDictionary = -1; // not supported
			}
		}
	}

	/**
	 * Follows the same order as initDictionary, but asks for image dictionaries and uses the
	 * source test.
	 */
	void initImageDictionary() {
		if (fImageDictionary == kNotInit) {
			DataBuffer dataBuffer = internalGetRaster().getDataBuffer();
			if (dataBuffer instanceof NativePixelsDataBuffer) {
				try {
					fImageDictionary = ((NativePixelsDataBuffer)dataBuffer).getImageDictionary();
					fDisposeWrapper.fImageDictionary = fImageDictionary;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else if (dataBuffer instanceof MacGWorldDataBuffer) {
				fImageDictionary = ((MacGWorldDataBuffer)dataBuffer).getImageDictionary();
				fDisposeWrapper.fImageDictionary = fImageDictionary;
			} else if (BasicPen.isSupportedByCGAsSource(internalGetImage())) {
				fImageDictionary = CGJavaPixelsPen.getImageDictionaryForBufferedImage(internalGetImage(), internalGetRaster());
				fDisposeWrapper.fImageDictionary = fImageDictionary;
			} else {
				fImageDictionary = -1; // not supported
			}
		}
	}
	
	/**
	 * @return - the image backing this configuration
	 */
	BufferedImage getImage() {
		return internalGetImage();
	}

	public final GraphicsConfiguration getConfiguration()
	{
		return this;
	}
	
	/**
	 * Returns the shared rectangle itself, so changing it changes this configuration's bounds;
	 * getBounds hands out a copy instead.
	 */
	public Rectangle getBoundsNoCopy() {
		return fBounds;
	}

	public Rectangle getBounds() {
		return fBounds.getBounds();
	}

	public Font getFont() {
		return null;
	}		

	public Color getForeground() {
		return Color.black;
	}

	public Color getBackground() {
		return Color.white;
	}
	
	public RGBColorValue getBackgroundRGB() {
		return new RGBColorValue(Color.white);
	}		
	public int getHeight() {
		// Uses the root raster, so for a child raster the full backing height is returned.
		return getMotherRaster().getHeight();
	}

	// GraphicsHost methods
	

	public final int getCGSImage() {
		initImageDictionary();
		return fImageDictionary;
	}

	public final int getHostType() {
		return 1;
	}
 	public synchronized void doneUsingIt() {
 		// No-Op
 	}
	public void sync() {
		//No-Op
	}
	/**
	 * The region is ignored, so any drawing marks the whole image dirty.
	 */
	public void drawnIn(int x, int y, int w, int h) {
		fPixelsDirty = true;
	}
	public synchronized void drawnIn() {
		fPixelsDirty = true;
	}
	
	public synchronized void setPixelsDirty(boolean b) {
		fPixelsDirty = b;
	}

	/**
	 * Stores b and returns the old flag. For example, with the flag true, passing false returns
	 * true and leaves the flag cleared.
	 */
	final boolean testAndSetPixelsDirty(boolean b) {
		boolean oldPixelsDirty = fPixelsDirty;
		fPixelsDirty = b;
		return oldPixelsDirty;
	}
	
	public final synchronized boolean getPixelsDirty() {
		return fPixelsDirty;
	}
	
	public synchronized boolean markInUse() {
		return true;
	}
	// Returns a copy of the given region, for callers that don't want to keep
	// a reference to the offscreen image itself.
	public BufferedImage getImage(Rectangle bounds) {
		// The copy is always TYPE_INT_ARGB_PRE, whatever the source type; getSubimage throws if
		// bounds reach outside the image.
		BufferedImage tempImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB_PRE);
		tempImage.getGraphics().drawImage(internalGetImage().getSubimage(bounds.x, bounds.y, bounds.width, bounds.height), 0, 0, null);
		return tempImage;
	}

	public boolean needsUpdate(int seed)
	{
		// Only the kNotInit value -2 asks for an update; every other seed, including the 0 from
		// getGeometrySeed, counts as current.
		return seed == -2;
	}
	public final int getGeometrySeed()
	{
		// Static surfaces can not change geometry
		return 0;
	}
   /**
     * Returns a fully inflated image dictionary for use by cgDevice:
     */
    public final int  getImageDictionary()
    {
    	initImageDictionary();
    	return fImageDictionary;
    }

	public final Area  setDeviceClip( int clipContext )
	{
		// Clip the context to the full offscreen bounds.
		CGSGraphics.AWT2QuartzClipContextToOffscreenDevice(clipContext, getMotherRaster().getWidth(), getMotherRaster().getHeight() );
		// The current clip can't be read back from the clip context, so none is returned.
		return null;
	}
    
	public final synchronized int getGLContext(int j, int i, int k, int l,
			int i1) {
		/*unimplemented*/
		return -1;
	}    
	
	public int getTopInset() {
		return 0;
	}
	public void deactivatePen( Pen p )
	{
	}
	/**
	 * Chooses once and then returns the cached pen, whatever clipContext is passed. initDictionary
	 * runs before the CGJavaPixelsPen constructor so that the pen receives the computed handle.
	 */
	public Pen getPen(int clipContext)
	{
		if (fPen == null) {
			if (internalGetRaster().getDataBuffer() instanceof MacGWorldDataBuffer) {
				fPen = new CGPen(this);
			}
			else if (BasicPen.isSupportedByCGAsDestination(internalGetImage())) {
				this.initDictionary();
				fPen = new CGJavaPixelsPen(this, fDictionary);
			}
			else {
				fPen = new SetRGBPen(this);
			}
		}
		
		return fPen;
	}

	/**
	 * Follows getParent until it returns null and caches the last raster. For example, a child of
	 * a child of R resolves to R.
	 */
	Raster getMotherRaster() {
		if (fMotherRaster == null) {
			Raster rootRaster = internalGetRaster();
			Raster tempRaster = rootRaster;
			while (tempRaster != null) {
				rootRaster = tempRaster;
				tempRaster = rootRaster.getParent();
			}
			fMotherRaster = rootRaster;
		}
		return internalGetMotherRaster();
	}
	
    
	/**
	 * The requested origin is offset by the raster's sample model translation, and the native call
	 * also gets the root raster's height. Only MacGWorldDataBuffer rasters get a context; others
	 * get -1, though the dictionary is still initialised.
	 */
	public final synchronized int	getContext(int clipContext, int prx, int pry, int requestedPixelWidth, int requestedPixelHeight)
	{
		this.initDictionary();
		
		Raster raster = getRaster();
		int tx = raster.getSampleModelTranslateX();
		int ty = raster.getSampleModelTranslateY();
		
		if (internalGetRaster().getDataBuffer() instanceof MacGWorldDataBuffer) {
			return CGSGraphics.AWT2QuartzNewContext(fDictionary, prx + tx, pry + ty, requestedPixelWidth, requestedPixelHeight, getMotherRaster().getHeight());
		} else {
			return -1;
		}
	}

	public DrawingSurface getDrawingSurface() {
		return this;
	}

	public DrawingSurfaceInfo getDrawingSurfaceInfo() {
		return this;
	}

	// If this image is backed by a GWorld, make its port the current Quickdraw port.
	public int lock() throws OutOfMemoryError {
		// The port is set while holding CarbonLock, and the finally block releases the lock even
		// if SetPort throws. Images without a surface skip this step, and the result is 1 in every
		// case.
		sync();
		MacDrawingSurface surface = (MacDrawingSurface)getSurface();
		if (surface != null) {
			try {
				CarbonLock.acquire();
				QuickdrawFunctions.SetPort(surface.getPort());
			} finally {
				CarbonLock.release();
			}
		}

		return 1;
	}
	
	public void unlock() {
		// This may be overkill, in the locked case
		sync();
	}

	public Shape getClip() {
		return null;
	}

	/**
	 * The surface is built on first use and reused afterwards; every other buffer type yields
	 * null.
	 */
	public PhysicalDrawingSurface getSurface() {
		if (internalGetRaster().getDataBuffer() instanceof MacGWorldDataBuffer) {
			if (fSurface == null) {
				fSurface = new BIMacDrawingSurface(internalGetImage());
			}
			return fSurface;
		} else {
			return null;
		}
	}
	
/**
 * As an inner class, getPort reads the enclosing configuration's raster, not its own fImage. It
 * returns -1 with a console message when that buffer is not a MacGWorldDataBuffer.
 */
class BIMacDrawingSurface implements MacDrawingSurface {
		BufferedImage fImage;
		BIMacDrawingSurface(BufferedImage awtImage) {
			fImage = awtImage;
		}
		public final int getPort() {
			DataBuffer dataBuffer = internalGetRaster().getDataBuffer();
			if (dataBuffer instanceof MacGWorldDataBuffer) {
				return ((MacGWorldDataBuffer)dataBuffer).getPort();
			} else {
				System.out.println("removing ability to get port out of here directly- so if image is not native based, no port. buffer=" + dataBuffer);
				return -1;
			}
		}
		public	int getWindowID() {return -1;}
		public int getConnectionID() {return -1;}
		public Rectangle getLocationInParent() {return null;}
		public int getDevice() {return 0;}
		public int getWindow() {return -1;}
	}

	// TEXTURE-SPECIFIC
	int fTextureCache[] = null;
	public void setTextureCache(int textureCache[]) {
		this.fTextureCache = textureCache;
	}
	public int[] getTextureCache() {
		return fTextureCache;
	}
	public int getTextureID() {
		return fTextureID;
	}
	public int getTextureSeed() {
		return fTextureSeed;
	}
	public void setTextureSeed(int seed) {
		this.fTextureSeed = seed;
	}
	/**
	 * Also copies the id into the dispose wrapper, so the texture is deleted when the wrapper is
	 * finalized.
	 */
	public void setTextureID(int textureID, int textureSeed) {
		this.fTextureID = textureID;
		this.fTextureSeed = textureSeed;
		this.fDisposeWrapper.fTextureID = textureID;
	}
	boolean fWritable = true;
	public void setWritable(boolean isWritable) {
		fWritable = isWritable;
	}
	/**
	 * Resets the texture id to -1 and drops the cache; the seed keeps its value.
	 */
	public void refresh() {
		fTextureID = -1;
		fTextureCache = null;
	}
	public boolean getWritable() {
		return fWritable;
	}
	public void repaint() {
	}
	
	public Raster getRaster() {
		return internalGetRaster();
	}
		
	public String toString() {
		return super.toString() + " image : " + internalGetImage();
	}
	
	}
