package java.awt.image;

import java.awt.Point;

/**
 * A writable raster of packed pixels over a native data buffer of shorts (16 bits per pixel or
 * less): its samples are read and written through the buffer's element access.
 */
public class MacWritableShortRaster extends WritableRaster
{
	/**
	 * Sample model, buffer and origin pass unchanged to WritableRaster.
	 */
	public MacWritableShortRaster(SampleModel sampleModel, DataBuffer dataBuffer, Point origin)
	{
		super(sampleModel, dataBuffer, origin);
	}
}
