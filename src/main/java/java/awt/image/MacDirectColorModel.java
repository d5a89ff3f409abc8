/*
 * Extends DirectColorModel to build rasters whose pixels sit in native GWorld or malloc memory
 * through MacGWorldDataBuffer. Constructors keep private copies of the channel masks and a flag
 * choosing GWorld or malloc storage. The raster builders turn those masks into a band-mask array,
 * size a MacGWorldDataBuffer from the pixel depth and hand it to createPackedRaster, which picks a
 * short or int Mac raster from the buffer's data type. GetWrappedGWorldImage wraps an existing
 * GWorld in a BufferedImage through the shared 32-bit RGB model.
 */
package java.awt.image;

import com.apple.mrj.internal.awt.graphics.VBIGraphicsDevice;

import java.awt.GraphicsConfiguration;
import java.awt.color.ColorSpace;

import sun.awt.image.SurfaceManager;

/*
 * A class representing a DirectColorModel optimized to run on the Macintosh platform.
 */

public class MacDirectColorModel extends DirectColorModel
{
	/**
	 * Chooses GWorld (true) or malloc (false) native storage for buffers this model creates;
	 * constructors that take no flag leave it true.
	 */
	boolean fUseGWorlds = true;
	private int fRed_mask;
	private int fGreen_mask;
	private int fBlue_mask;
	private int fAlpha_mask;
	
	/**
	 * Only the superclass receives the masks; the private copies read by
	 * createCompatibleMacWritableRaster stay 0.
	 */
	public MacDirectColorModel (int bits, int rmask, int gmask, int bmask)
	{
		super (bits, rmask, gmask, bmask);
	}

	/**
	 * isAlphaPremultiplied is not used; after delegating, supportsAlpha is cleared so the raster
	 * builders make three band masks, not four, even when amask is nonzero.
	 */
	public MacDirectColorModel (boolean useGWorlds, boolean isAlphaPremultiplied, int bits, int rmask, int gmask, int bmask, int amask)
	{
		this (useGWorlds, bits, rmask, gmask, bmask, amask);
		this.supportsAlpha = false;
	}

	public MacDirectColorModel (boolean useGWorlds, int bits, int rmask, int gmask, int bmask, int amask)
	{
		super (bits, rmask, gmask, bmask, amask);
		fRed_mask = rmask;
		fGreen_mask = gmask;
		fBlue_mask = bmask;
		fAlpha_mask = amask;
		fUseGWorlds = useGWorlds;
	}
	
	public MacDirectColorModel (int bits, int rmask, int gmask, int bmask, int amask)
	{
		super (bits, rmask, gmask, bmask, amask);
		fRed_mask = rmask;
		fGreen_mask = gmask;
		fBlue_mask = bmask;
		fAlpha_mask = amask;
	}

	public MacDirectColorModel (ColorSpace space, int bits, int rmask, int gmask, int bmask, int amask, boolean isAlphaPremultiplied, int transferType)
	{
		super(space, bits, rmask, gmask, bmask, amask, isAlphaPremultiplied, transferType);
		fRed_mask = rmask;
		fGreen_mask = gmask;
		fBlue_mask = bmask;
		fAlpha_mask = amask;
	}
	
	public MacDirectColorModel (boolean useGWorlds, int bits, int rmask, int gmask, int bmask, int amask, boolean isAlphaPremultiplied)
	{
		// Uses the sRGB color space and the superclass's default transfer type for the given bit
		// depth.
		super(ColorSpace.getInstance(ColorSpace.CS_sRGB), bits, rmask, gmask, bmask, amask, isAlphaPremultiplied, ColorModel.getDefaultTransferType(bits));
		fRed_mask = rmask;
		fGreen_mask = gmask;
		fBlue_mask = bmask;
		fAlpha_mask = amask;
		fUseGWorlds = useGWorlds;
	}	

	/**
	 * Returns null for a null image. JDK 17's BufferedImage keeps no configuration: the first call
	 * makes one over the image's raster, the only configuration of a VBIGraphicsDevice, and keeps
	 * it in the cache of the image's SurfaceManager, which lives as long as the image.
	 */
	public static final synchronized GraphicsConfiguration GetImageConfiguration (BufferedImage image)
	{
		if (image != null) {
			SurfaceManager manager = SurfaceManager.getManager(image);
			GraphicsConfiguration config = (GraphicsConfiguration) manager.getCacheData(MacDirectColorModel.class);
			// The method is synchronized on the class, so two threads asking about the same image
			// cannot both build and store a configuration.
			if (config == null) {
				config = new VBIGraphicsDevice(image, image.getRaster()).getDefaultConfiguration();
				manager.setCacheData(MacDirectColorModel.class, config);
			}
			return config;
		}
		return null;
	}

	public final WritableRaster createCompatibleMacWritableRaster(int w, int h)
	{
		return createCompatibleMacWritableRaster (w, h, false);
	}
	
	/**
	 * With alpha the array holds the red, green, blue and alpha masks in that order, otherwise
	 * only the first three. Depths above 16 get an int buffer with interleavedData passed on as
	 * its alpha-premultiplied flag; 16 bits or less get a buffer built with type argument 1 and
	 * premultiplication off. Any exception is printed and null is returned.
	 */
	public final WritableRaster createCompatibleMacWritableRaster(int w, int h, boolean interleavedData)
	{
		int bitOffsets[];

		if (supportsAlpha)
		{
			bitOffsets = new int[4];
			bitOffsets[3] = fAlpha_mask;
		}
		else
			bitOffsets = new int[3];
		
		bitOffsets[0] = fRed_mask;
		bitOffsets[1] = fGreen_mask;
		bitOffsets[2] = fBlue_mask;
		
		try
		{
			if ( this.pixel_bits > 16 ) 
			{
				MacGWorldDataBuffer dataBuffer = new MacGWorldDataBuffer (fUseGWorlds, this.pixel_bits, w, h, interleavedData);
				return createPackedRaster (dataBuffer, w, h, dataBuffer.getScanlineStride(), bitOffsets, null);
			} 
			else 
			{
				MacGWorldDataBuffer dataBuffer = new MacGWorldDataBuffer (fUseGWorlds, 1, this.pixel_bits, w, h, false);
				return createPackedRaster(dataBuffer,w, h, dataBuffer.getScanlineStride(), bitOffsets, null);
			}
		} catch (Exception e) { System.out.println (e); e.printStackTrace(); }
		
		return null;
	}

	/**
	 * Shared 32-bit model with red, green and blue masks 0xFF0000, 0xFF00 and 0xFF and GWorld
	 * storage; the 7-argument constructor clears supportsAlpha, so its rasters have three bands.
	 */
	final static MacDirectColorModel kRGBDirectColorModel = new MacDirectColorModel (true, false, 32, 0xFF0000, 0xFF00, 0xFF, 0);
	
	public static final BufferedImage GetWrappedGWorldImage (int bitMapID, int pixelSize, int w, int h, boolean interleavedData)
	{
		WritableRaster theRaster;
	
		// Builds the raster over the existing GWorld bitMapID; the image is marked not
		// premultiplied and gets no properties.
		theRaster = kRGBDirectColorModel.createCompatibleMacWritableRaster (bitMapID, pixelSize, w, h);		
		return new BufferedImage (kRGBDirectColorModel, theRaster, false, null);
	}
	
	/**
	 * Accepts every raster, including ones not built by this class.
	 */
	public boolean isCompatibleRaster (Raster raster)
    {
    	return true;
    }
		
	/**
	 * Same mask layout as the sized variant, but the buffer adopts the native bitmap bitMapID and
	 * the depth test uses the pixelSize argument, not pixel_bits. Above 16 bits the buffer type is
	 * short, so createPackedRaster returns an int raster (pixelSize 32 gives
	 * MacWritableIntRaster); otherwise it is unsigned short, giving a short raster (16 gives
	 * MacWritableShortRaster).
	 */
	public final WritableRaster createCompatibleMacWritableRaster (int bitMapID, int pixelSize, int w, int h)
	{
		int bitOffsets[];

		if (supportsAlpha)
		{
			bitOffsets = new int[4];
			bitOffsets[3] = fAlpha_mask;
		}
		else
			bitOffsets = new int[3];
		
		bitOffsets[0] = fRed_mask;
		bitOffsets[1] = fGreen_mask;
		bitOffsets[2] = fBlue_mask;
				
		WritableRaster theRaster;
	
		try
		{
			if ( pixelSize > 16 ) 
			{
				MacGWorldDataBuffer dataBuffer = new MacGWorldDataBuffer (fUseGWorlds, bitMapID, DataBuffer.TYPE_SHORT, pixelSize, w, h);
				theRaster = createPackedRaster (dataBuffer, w, h, dataBuffer.getScanlineStride(), bitOffsets, null);
			} 
			else 
			{
				MacGWorldDataBuffer dataBuffer = new MacGWorldDataBuffer (fUseGWorlds, bitMapID, DataBuffer.TYPE_USHORT, pixelSize, w, h);
				theRaster = createPackedRaster (dataBuffer, w, h, dataBuffer.getScanlineStride(), bitOffsets, null);
			}
			return theRaster;
		} catch (Exception e) { System.out.println (e); e.printStackTrace(); }
		
		return null;
	}

	/**
	 * Static builder for callers without a model instance: masks come straight from the arguments
	 * and storage is GWorld. Above 16 bits the buffer uses the given type with premultiplication
	 * set; at 16 or below type is replaced by unsigned short with premultiplication off, so the
	 * result is a short raster.
	 */
	public static final WritableRaster CreateCompatibleMacWritableRaster ( int type, boolean supportsAlpha, int pixelSize, int w, int h, int rmask, int gmask, int bmask, int amask)
	{
		int bitOffsets[];

		if (supportsAlpha)
		{
			bitOffsets = new int[4];
			bitOffsets[3] = amask;
		}
		else
			bitOffsets = new int[3];
		
		bitOffsets[0] = rmask;
		bitOffsets[1] = gmask;
		bitOffsets[2] = bmask;
				
		WritableRaster theRaster;
	
		try
		{
			if ( pixelSize > 16 ) 
			{
				MacGWorldDataBuffer dataBuffer = new MacGWorldDataBuffer (true, type, pixelSize, w, h, true);
				theRaster = createPackedRaster (dataBuffer, w, h, dataBuffer.getScanlineStride(), bitOffsets, null);
			} 
			else 
			{
				MacGWorldDataBuffer dataBuffer = new MacGWorldDataBuffer (true, DataBuffer.TYPE_USHORT, pixelSize, w, h, false);
				theRaster = createPackedRaster (dataBuffer, w, h, dataBuffer.getScanlineStride(), bitOffsets, null);
			}
			return theRaster;
		} catch (Exception e) { System.out.println (e); e.printStackTrace(); }
		
		return null;
	}

 	/**
 	 * Only the buffer's data type chooses the raster class: unsigned short gives
 	 * MacWritableShortRaster, every other type MacWritableIntRaster. Both use an int
 	 * SinglePixelPackedSampleModel over the same masks and stride, and a null location becomes
 	 * (0,0). Callers in this class pass the buffer's row bytes as the stride.
 	 */
 	public static WritableRaster createPackedRaster(DataBuffer dataBuffer,
                                                    int w, int h,
                                                    int scanlineStride,
                                                    int bandMasks[],
                                                    java.awt.Point location) {

	    if (location == null)
            location = new java.awt.Point(0,0);

	    switch(dataBuffer.getDataType()) {
            case DataBuffer.TYPE_USHORT:
                break;
	    default:
	            SinglePixelPackedSampleModel sm;
                    sm = new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
                                                          w, h, scanlineStride,
                                                          bandMasks);
                    return new MacWritableIntRaster(sm, dataBuffer, location);
            }
	    SinglePixelPackedSampleModel sm;
	    sm = new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
                                                  w, h, scanlineStride,
                                                  bandMasks);

	    return new MacWritableShortRaster(sm, dataBuffer, location);

	}

}
