package com.apple.mrj.internal.awt.graphics;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.WritableRaster;

import sun.awt.image.OffScreenImage;

/**
 * Configuration for one Mac graphics device. Its depth starts as given but can be replaced later
 * by internalForceCheckBitDepth.
 */
public class MacGraphicsConfig extends GraphicsConfiguration 
{
	GraphicsDevice fDevice;
	int fDepth;
	Rectangle fBounds;
	/**
	 * When true, createCompatibleImage(int,int) builds 32-bit images whatever fDepth is.
	 * getColorModel ignores this flag and still follows fDepth.
	 */
	boolean f32BitOverride = false;
	
	public MacGraphicsConfig(MacGraphicsDevice device, int depth, Rectangle bounds) 
	{
		fDevice = device;
		fDepth = depth;
		fBounds = bounds;
	}
	/**
	 * Returns the bounds of the area covered by this 
	 * GraphicsConfiguration.
	 */
	public Rectangle getBounds()
	{
		return fBounds;
	}
	/**
	 * Returns the GraphicsDevice associated with this
	 * GraphicsConfiguration.
	 */
	public GraphicsDevice getDevice()
	{
		return fDevice;
	}

	/**
	 * Pushes the new depth to the device as well, so both report the same value. The device is
	 * only updated when it is a MacGraphicsDevice.
	 */
	void internalForceCheckBitDepth(int depth)
	{
		if (fDevice instanceof MacGraphicsDevice) {
			((MacGraphicsDevice)fDevice).internalForceCheckBitDepth(depth);
		}
		fDepth = depth;
	}

	public int getBitDepth()
	{
		return fDepth;
	}
	/**
	 * Creates an image whose pixel layout matches the bit depth of this
	 * configuration (or 32 bits when f32BitOverride is set).
	 */
	public BufferedImage createCompatibleImage(int width, int height)
	{
		// The size check runs before depth dispatch, so a zero or negative size fails even when
		// the depth is unknown.
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException("Width (" + width + ") and height (" + height + ") must be > 0");
		int tempDepth = fDepth;
		if (f32BitOverride)
			tempDepth = 32;
		// Devices hosted by a component peer get an OffScreenImage tied to the host component, and
		// all others get a plain BufferedImage. Both branches map depths the same way: 8 to
		// indexed bytes, 15 and 16 to 5-5-5 shorts, 32 to premultiplied ARGB ints.
		if (fDevice.getType() == GraphicsDevice.TYPE_RASTER_SCREEN 
		    && fDevice instanceof MacCompPeerGraphicsDevice)
		{
			MacCompPeerGraphicsDevice pdevice = (MacCompPeerGraphicsDevice)fDevice;
			switch (tempDepth) {
				case 8:
					return createOffScreenImage((Component)pdevice.getHost(), width, height, BufferedImage.TYPE_BYTE_INDEXED);

				case 15:
				case 16:
					return createOffScreenImage((Component)pdevice.getHost(), width, height, BufferedImage.TYPE_USHORT_555_RGB);

				case 32:
					return createOffScreenImage((Component)pdevice.getHost(), width, height, BufferedImage.TYPE_INT_ARGB_PRE);

				default:
					throw new IllegalArgumentException("Unknown bit depth " + fDepth);
			}
		}
		else {
			switch (tempDepth) {
				case 8:
					return new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);

				case 15:
				case 16:
					return new BufferedImage(width, height, BufferedImage.TYPE_USHORT_555_RGB);

				case 32:
					return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);

				default:
					throw new IllegalArgumentException("Unknown bit depth " + fDepth);
			}
			
		}
	}
	/**
	 * Returns a BufferedImage with a data layout and color model
	 * compatible with this GraphicsConfiguration.  This method has
	 * nearly identical  functionality to the createCompatibleImage 
	 * method of java.awt.Component.  It is provided here so that 
	 * users can easily create BufferedImage's without requiring a 
	 * Component instance.  It will use the ColorModel of this 
	 * GraphicsConfiguration whenever possible.  In cases where the 
	 * supplied parameters preclude using this ColorModel, an ARGB 
	 * format will be chosen.  The parameters of width and height are 
	 * identical to those in java.awt.Component.createCompatibleImage,
	 * and the transparency parameter is one of 
	 *   java.awt.Transparency.OPAQUE, 
	 *   java.awt.Transparency.BITMASK, or 
	 *   java.awt.Transparency.TRANSLUCENT. 
	 * If the value of transparency is not one of the 3 values specified 
	 * above, IllegalArgumentException will be thrown.
	 */
	public BufferedImage createCompatibleImage(int width, int height, int transparency)
	{
		// Only OPAQUE follows the device depth. BITMASK and TRANSLUCENT always use the shared
		// 32-bit premultiplied sRGB model, even on an 8- or 16-bit device.
		switch (transparency) {
			case java.awt.Transparency.OPAQUE:
				return createCompatibleImage(width, height);

			case java.awt.Transparency.BITMASK:
			case java.awt.Transparency.TRANSLUCENT: {
				ColorModel cm = getColorModel(transparency);
				WritableRaster raster = cm.createCompatibleWritableRaster(width, height);
				return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
			}
			default:
				throw new IllegalArgumentException("Unknown transparency type " + transparency);
		}
	}
	/**
	 * JDK 17's OffScreenImage takes a colour model and a raster, so they come from a BufferedImage
	 * of the type asked for. It would give a component's image a graphics of the JDK's own; the
	 * runtime's images are drawn through the graphics environment, as an image without a component
	 * is.
	 */
	private static BufferedImage createOffScreenImage(Component c, int width, int height, int imageType)
	{
		BufferedImage image = new BufferedImage(width, height, imageType);
		return new OffScreenImage(c, image.getColorModel(), image.getRaster(), image.isAlphaPremultiplied()) {
			public Graphics2D createGraphics() {
				return GraphicsEnvironment.getLocalGraphicsEnvironment().createGraphics(this);
			}
		};
	}
	static ColorModel sRGBDefaultColorModel = null;
	/**
	 * Built lazily and shared by every configuration. Alpha is in the top byte, then red, green
	 * and blue, with premultiplied samples. For example, opaque red is 0xFFFF0000 and
	 * half-transparent red is about 0x80800000.
	 */
	private final ColorModel internalGetColorModel()
	{
		if (sRGBDefaultColorModel == null) {
			sRGBDefaultColorModel = new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000, true, DataBuffer.TYPE_INT);
		}
		return sRGBDefaultColorModel;
	}
	public ColorModel getColorModel()
	{
		switch (fDepth) {
			// Callers must handle a null model at 8-bit depth.
			case 8:
				return null;

          case 15:
			case 16: {
				int redMask16 = 0x1F<<11;
				int greenMask16 = 0x3F<<5;
				int blueMask16 = 0x1F;
				int redMask15 = 0x1F<<10;
				int greenMask15 = 0x1F<<5;
				int blueMask15 = 0x1F;
				// Depths 15 and 16 both report a 5-5-5 model to match the USHORT_555_RGB images.
				// Red is 0x1F<<10 = 0x7C00 and green is 0x03E0.
				return new DirectColorModel(15, redMask15, greenMask15, blueMask15);
			}

			case 32:
				return internalGetColorModel();

			default:
				throw new IllegalArgumentException("Unknown bit depth " + fDepth);
		}
	}
	public ColorModel getColorModel(int transparency)
	{
		switch (transparency) {
			case java.awt.Transparency.OPAQUE:
				return getColorModel();

			case java.awt.Transparency.BITMASK:
			case java.awt.Transparency.TRANSLUCENT: {
				return internalGetColorModel();
			}
			default:
				throw new IllegalArgumentException("Unknown transparency type " + transparency);
		}
	}
	public AffineTransform getDefaultTransform()
	{
		// Returns the same object on every call, unlike getNormalizingTransform, which builds a
		// new one each time.
		return BasicPen.kIdentityTransform;
	}
	public AffineTransform getNormalizingTransform()
	{
		return new AffineTransform(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
	}
}
