package java.awt.image;

import java.awt.Point;

/**
 * A writable raster of packed int pixels over a native data buffer (MacGWorldDataBuffer): its
 * samples are read and written through the buffer's element access.
 */
public class MacWritableIntRaster extends WritableRaster
{
	/**
	 * Sample model, buffer and origin pass unchanged to WritableRaster.
	 */
	public MacWritableIntRaster(SampleModel sampleModel, DataBuffer dataBuffer, Point origin)
	{
		super(sampleModel, dataBuffer, origin);
	}
}
