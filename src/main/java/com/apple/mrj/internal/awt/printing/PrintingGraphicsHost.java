package com.apple.mrj.internal.awt.printing;

import com.apple.mrj.internal.awt.graphics.CGPen;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.internal.awt.graphics.GraphicsHost;
import com.apple.mrj.internal.awt.graphics.MacGraphicsDevice;
import com.apple.mrj.internal.awt.graphics.Pen;
import com.apple.mrj.internal.awt.graphics.RGBColorValue;
import com.apple.mrj.macos.generated.RectStruct;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import sun.awt.DrawingSurface;

public class PrintingGraphicsHost implements GraphicsHost
{
	MacPrinterJob fJob;
	Rectangle2D fBounds = null;

	public PrintingGraphicsHost(MacPrinterJob job)
	{
		fJob = job;
	}
	
	public void setBounds(Rectangle2D bounds)
	{
		// The bounds are cloned so that later changes to the caller's rectangle do not move this
		// host; getBounds, getHeight and getConfiguration all read them and fail with a null
		// pointer until this has been called.
		fBounds = (Rectangle2D)bounds.clone();
	}
	
	public BufferedImage createCompatibleImage (int width, int height){return null;}

	public String toString()
	{
		return "PrintingGraphicsHost  \n    job = " + fJob;
	}
	
	public DrawingSurface getDrawingSurface(){return null;}
	public int getTopInset(){return 0;}
	public Font getFont(){return null;}
	public Color getForeground(){return Color.black;}
	public int getImageDictionary(){return -1;}
	public BufferedImage getImage(Rectangle bounds) { return getConfiguration().createCompatibleImage(bounds.width, bounds.height); }
	public Area setDeviceClip(int ctx)
	{
		// Resets the clip of the given context to the device before drawing; returning null
		// reports no clip area.
		CGSGraphics.AWT2QuartzClipContextToDevice(ctx, 0);
		return null;
	}
	public Color getBackground(){return Color.white;}
	public RGBColorValue getBackgroundRGB(){return null;}
	public void repaint(RectStruct bounds) {}
	public boolean markInUse()
	{
		return true;
	}
	public void doneUsingIt() { }
	
	/**
	 *  tell the host that it just got drawn into.
	 */

	public void drawnIn(int startX, int startY, int endX, int endY) { }
	public void drawnIn() { }
	/**
	 *  Return the type of the HostGraphics (GRAPHICS_HOST_NONE, GRAPHICS_HOST_VMAC, GRAPHICS_HOST_QD, etc.).
	 */
	 
	public int  getHostType()	{return 2;}

	/**
	 *  Return a Rectangle describing this host.
	 */
	 
	public Rectangle getBounds()
	{
		return fBounds.getBounds();
	}
	 
	/**
	 *  Return a Rectangle describing this host without copying it (don't
	 *  modify this rectangle!)
	 */
	 
	public Rectangle  getBoundsNoCopy()
	{
		// Despite the name this still builds a fresh Rectangle on each call, rounded outward from
		// the double bounds.
		return fBounds.getBounds();
	}
	 
	/**
	 *  Return an OpenGL context describing this host.
	 */
	 
	public int getGLContext(int valid, int left, int top, int right, int bottom) { return -1; }

	/**
	 *  Return a CGContext describing this host.
	*/
	 
	public int getContext(int valid, int left, int top, int right, int bottom)
	{
		// The drawing context belongs to the printer job; this host only hands out the job's
		// current value and ignores the requested rectangle.
		return fJob.fCGContext;
	}

	public int getHeight()
	{
		// Rounds to the nearest whole point, so a height of 792.4 gives 792 and 792.5 gives 793.
		int result = (int)Math.round(fBounds.getHeight());
		
		return result;
	}
	
	/**
	 *  Tell the host to update.  The flag provides a clue as to how much to update:  */
	 
	public boolean  needsUpdate(int updateFlag)
	{
		// Only the flag value -2 asks for an update; every other value is ignored.
		return updateFlag == -2;
	}

	/**
	 *  Return a "seed" that, if it changes, indicates the geometry of the host has changed.
	 */
	 
	public int getGeometrySeed()
	{
		  return 0;
	}

	CGPen fPen = null;
	
	public void deactivatePen(Pen pen) {}
	
	public synchronized void resetPen()
	{
		((CGPen)getPen(0)).resetToSystemDefaults();
	}
			
	/**
	 * One CGPen is shared for every id and created lazily under the object lock, so concurrent
	 * callers get the same pen.
	 */
	public synchronized Pen getPen(int id)
	{
		if (fPen == null)
			 fPen = new CGPen(this);

		return fPen;
	}
	
	public final GraphicsConfiguration getConfiguration()
	{
    	// A new device is built on every call from the current bounds, so each image from getImage
    	// is sized from a fresh configuration.
    	MacGraphicsDevice device = new MacGraphicsDevice(1, "MacPrinterJobGraphicsDevice", 32, getBounds());
    	return device.getDefaultConfiguration();
	}

	public void repaint() { }
	
	public AffineTransform getTransform() { return fJob.getTransform(); }
}
