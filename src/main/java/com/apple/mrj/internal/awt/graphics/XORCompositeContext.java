/*
 * XORs each destination pixel with the XOR of the current color and the XOR color; the source
 * raster is never read. compose picks a path from the destination color model. A DirectColorModel
 * of 32 or 24 bits is XORed one int row at a time by native code. One of 16 or 15 bits gets the
 * same treatment with short rows, after both colors are converted to the destination's pixel
 * format. Any other model goes pixel by pixel through RGB conversions.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.Color;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.security.AccessController;

import sun.security.action.LoadLibraryAction;

final class XORCompositeContext implements CompositeContext {
	Color fXORColor;
	Color fCurrentColor;
	ColorModel fDstColorModel;

	/**
	 * These are the channel masks of a 5-5-5 pixel: red in bits 10 to 14, green in bits 5 to 9,
	 * blue in bits 0 to 4.
	 */
	private static final int DCM_555_RED_MASK = 0x7C00;
	private static final int DCM_555_GRN_MASK = 0x03E0;
	private static final int DCM_555_BLU_MASK = 0x001F;

	static {
		// The native blit methods live in the awt library, loaded with privileges when the class
		// initialises.
		AccessController.doPrivileged(new LoadLibraryAction("awt"));
	}

	/**
	 * Native XOR blits over the whole destination pixel array.
	 */
	private native void nativeBlitIntRasterRGB( int[] data, int length, int xor);
	private native void nativeBlitShortRasterRGB( short[] data, int length, int xor );

	public XORCompositeContext(Color xorColor, Color currentColor, ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
		fXORColor = xorColor;
		fCurrentColor = currentColor;
		fDstColorModel = dstColorModel;
	}
	
	public void dispose() {
	}

	public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
		// Stays false unless a fast path ran; for example, an 8-bit IndexColorModel destination
		// falls through to generalCompose.
		boolean doSpecial = false;
		if (fDstColorModel instanceof DirectColorModel) {
			switch (fDstColorModel.getPixelSize()) {
				case 32:
				case 24:
					composeIntRasterRGB(src, dstIn, dstOut);
					doSpecial = true;
					break;
				case 16:
				case 15:
					composeShortRasterRGB(src, dstIn, dstOut);
					doSpecial = true;
					break;
				default:
			}
		}
		if (!doSpecial) {
			generalCompose(src, dstIn, dstOut);
		}
	}

	private void generalCompose(Raster src, Raster dstIn, WritableRaster dstOut) {
		ColorModel dstColorModel = fDstColorModel;
		
		int currentRGB = fCurrentColor.getRGB();
		int xorRGB = fXORColor.getRGB();
		// XORing twice with the same value restores a pixel. With two opaque colors the alpha
		// bytes cancel, e.g. 0xFF000000 ^ 0xFFFFFFFF gives 0x00FFFFFF, which leaves pixel alpha
		// unchanged.
		int combined = currentRGB ^ xorRGB;

		// XOR each destination pixel in RGB space
		int width = dstOut.getWidth();
		int height = dstOut.getHeight();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				
				// Reads from dstIn and writes to the same coordinates of dstOut, converting
				// through the color model in both directions.
				int dstData = dstColorModel.getRGB(dstIn.getDataElements(x, y, null));

				int composedColor = dstData ^ combined;
				dstOut.setDataElements(x, y, dstColorModel.getDataElements(composedColor, null));
			}
		}
	}	

	private final int get555From888Color(Color color) {
		// The cast needs a short[] transfer type. For a destination with 555 masks, opaque red
		// 0xFFFF0000 becomes 0x7C00.
		short sData[] = (short[])fDstColorModel.getDataElements(color.getRGB(), null);
		return sData[0];
	}
	/**
	 * XORs the destination's packed int pixels in place.
	 */
	private void composeIntRasterRGB(Raster src, Raster dstIn, WritableRaster dstOut) {
		int currentRGB = fCurrentColor.getRGB();
		int xorRGB = fXORColor.getRGB();

		// Casts without checking, so the buffer must be a DataBufferInt. Only the raster's own
		// pixels are XORed, row by row, and src and dstIn are not read.
		DataBufferInt iData = (DataBufferInt)dstOut.getDataBuffer();
		int width = dstOut.getWidth();
		int minX = dstOut.getMinX();
		int minY = dstOut.getMinY();
		int localArray[] = null;
		for (int y = 0; y < dstOut.getHeight(); y++) {
			// After the first row, localArray is reused for every row, and each row spans the
			// raster's own minX to minX plus width.
			localArray = (int[])dstOut.getDataElements(minX, minY + y, width, 1, localArray);
			// The native call gets the combined XOR value and the row length, one element per
			// pixel.
			nativeBlitIntRasterRGB(localArray, width, currentRGB ^ xorRGB);
			dstOut.setDataElements(minX, minY + y, width, 1, localArray);
		}
	}
	
	private void composeShortRasterRGB(Raster src, Raster dstIn, WritableRaster dstOut) {
		int currentRGB = get555From888Color(fCurrentColor);
		int xorRGB = get555From888Color(fXORColor);

		// Must be a DataBufferUShort; only the raster's own pixels are XORed, row by row.
		DataBufferUShort iData = (DataBufferUShort)dstOut.getDataBuffer();
		int width = dstOut.getWidth();
		int minX = dstOut.getMinX();
		int minY = dstOut.getMinY();
		short localArray[] = null;
		for (int y = 0; y < dstOut.getHeight(); y++) {
			localArray = (short[])dstOut.getDataElements(minX, minY + y, width, 1, localArray);
			nativeBlitShortRasterRGB(localArray, width, currentRGB ^ xorRGB);
			dstOut.setDataElements(minX, minY + y, width, 1, localArray);
		}
	}	
}
