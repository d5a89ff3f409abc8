/*
 * Draws Java2D primitives, images, text and clips onto a Quartz graphics context handle that a
 * graphics host supplies, with its state kept in sync with whichever client is drawing. Most
 * drawing entry points wrap a native call in a loop around beginDraw and endDraw. beginDraw
 * fetches or renews the context, restores the saved device transform and clip when the client
 * changes, and pushes the client's state. When a native call reports failure, the next pass calls
 * beginDraw with yieldOverFlushAccess set, which ends the old context and fetches a new one. Y
 * coordinates, heights and transform terms are negated for Quartz. Plain paint and composite go
 * straight to native calls, while other paints and composites render through images or helper
 * paths.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.MacDirectColorModel;
import java.awt.image.MacGWorldDataBuffer;
import java.security.AccessController;

import sun.awt.font.NativeFontWrapper;
import sun.font.FontAccess;
import sun.font.StandardGlyphVector;
import sun.security.action.LoadLibraryAction;

public class CGPen extends BasicPen implements Pen, StateSettablePen
{
/**
 * Handle of the current Quartz context. Values above zero are live, and -1 means none is held. It
 * is replaced whenever beginDraw renews the context.
 */
int fCGContext = -1;
/**
 * Handle of the context transform captured just after a context is fetched. SetCTM restores it
 * before re-clipping and before copying pixels, so those steps work in host pixels rather than in
 * the client's transform. It is freed only in dispose.
 */
int fDeviceCTM = -1;
/**
 * Font transform from setFont, already flipped for Quartz (B, C and Ty negated), and handed to the
 * transformed glyph calls in drawGlyphs.
 */
float fFontMatrixA;
float fFontMatrixB;
float fFontMatrixC;
float fFontMatrixD;
float fFontMatrixTx;
float fFontMatrixTy;
/**
 * Reused buffer for glyph positions. drawGlyphVector grows it to 2n+1 floats for n glyphs, so
 * getGlyphPositions can write its 2n x,y pairs without allocating each time.
 */
float[] fGlyphPositions;
/**
 * True only when the font transform, after any italic shear, is the identity. drawGlyphs then uses
 * the untransformed glyph calls.
 */
boolean fFontMatrixIsIdentity;
/**
 * Once false, beginDraw refuses every draw.
 */
boolean fActive = true;

/**
 * Native drawing entry points. Each takes the context handle as an int, and the boolean ones
 * report success. Callers treat false as a sign to retry with a renewed context.
 */
protected native boolean CGFillRectXYWH(int ctx, int x, int y, int width, int height);
protected native boolean CGAlphaClearRectXYWH(int cgContext, int x, int y, int width, int height);
protected native boolean CGStrokeRectXYWH(int ctx, boolean simpleCTM, float x, float y, float width, float height, float lineWidth);

protected native boolean CGFillCurrentPath(int ctx, boolean doingEOFill);
native protected boolean CGStrokeCurrentPath(int ctx);
native public static void CGStaticDrawImage(int theCGContext, int nativeCGImage, float x, float y);
protected native boolean CGDrawImage(int ctx, int nativeCGSImagePointer, Object rasterPointer, float x, float y);
protected native boolean CGDrawSizedImage(int ctx, int nativeCGSImagePointer, Object rasterPointer, float x, float y, float width, float height);
protected native boolean CGDrawSizedScaledImage(int ctx, int nativeCGSImagePointer, Object rasterPointer, float sx, float sy, float sWidth, float sHeight, float x, float y, float width, float height);
protected native boolean CGDrawLine(int ctx, boolean simpleCTMScaleTransform, float x0, float y0, float x1, float y1, float lineWidth);
protected native boolean CGCopyImage(int nativeCGContext, int nativeSourceImagePointer, int sourceHeight, float x, float y, float width, float height, float xDelta, float yDelta);
protected native boolean CGCopyArea(int nativeCGContext, int nativeSourceImagePointer, int sourceHeight, float x, float y, float width, float height, float xDelta, float yDelta);
protected native boolean CGDrawGlyphVector(int nativeCGContext, float[] glyphPositions, int glyphVectorRef, float x, float y);
protected native boolean CGDrawStyledGlyphVector(int nativeCGContext, float[] glyphPositions, boolean bold, boolean italic, int glyphVectorRef, float x, float y);
protected native boolean CGDrawGlyphs(int nativeCGContext, float x, float y, short[] glyphs, int count);
protected native boolean CGDrawStyledGlyphs(int nativeCGContext, float fontSize, boolean bold, boolean italic, float x, float y, short[] glyphs, int count);
protected native boolean CGDrawTransformedGlyphs(int nativeCGContext, float x, float y, float a, float b, float c, float d, float tx, float ty, short[] glyphs, int count);
protected native boolean CGDrawStyledTransformedGlyphs(int nativeCGContext, float fontSize, boolean bold, boolean italic, float x, float y, float a, float b, float c, float d, float tx, float ty, short[] glyphs, int count);
native protected boolean CGTileFillImage(int nativePtr, int nativeImagePtr, Object rasterPointer, int iWidth, int iHeight, int x, int y, int width, int height, int xOffset, int yOffset, int direction);
native protected int CGGetPatternForImage(int nativePtr, int sWidth, int sHeight);
native protected boolean CGTileFillImageWhiteStripes(int nativePtr, int nativeImagePtr, Object imageRaster, int iWidth, int iHeight, int x, int y, int width, int height, int xOffset, int yOffset);
native protected boolean CGTileFillImageWithPattern(int nativePtr, int nativePatternPtr, int x, int y, int width, int height);
native protected void CGTurnOnFuzzyMode(int nativePtr);
native static protected void CGFlushContext(int nativeCGContext);
native protected void CGSetClipFromRectangleList(int contextRef, int[] rectangleRefs, int rectRefsCount);
native static protected void ClipRect(int ctx, float x, float y, float width, float height);
native static protected void SetCTM(int ctx, int ctm);
native static protected int GetCTM(int ctx, int ctm);
native static protected void DisposeCTM(int ctm);

public CGPen(GraphicsHost gh)
{
	super( gh );
}

public String
toString()
{
	// Debug text that includes the host and the graphics state, closed by a dashed separator.
	return "CGPen " + fID + "\n host = " + fGraphicsHost + "\n" + fGraphicsState + "\n" + "--------";
}

/**
 * Asks the host for a context that covers the given clip rectangle. The result is used as a handle
 * only when it is above zero.
 */
int
getContext(Rectangle clip)
{
	return fGraphicsHost.getContext(0, clip.x, clip.y, clip.width, clip.height);
}

public synchronized void
finalize() throws Throwable
{
	// Releases the context and the saved device transform before the superclass finalizer runs.
	dispose();
	super.finalize();
}


public synchronized void
dispose()
{
	// After the context ends, the device transform handle is freed once. It is then set to -1 so
	// that a repeated dispose does not free it again.
	super.dispose();
	disposeContext();
	if (fDeviceCTM != -1)
	{
		DisposeCTM(fDeviceCTM);
		fDeviceCTM = -1;
	}
}
/**
 * Ends the context but keeps fDeviceCTM. beginDraw passes that handle back into GetCTM when it
 * fetches the next context.
 */
public synchronized void
retire()
{
	disposeContext();
}

public synchronized void
disposeContext()
{
	// A context is ended only when one is live and the host type is not 2. fCGContext is cleared
	// before the native end call, so the pen never keeps a handle that has already been ended.
	if (fCGContext > 0 && fHostType != 2)
	{
			int currentContext = fCGContext;
			fCGContext = -1;
		CGSGraphics.CGContextEnd(currentContext);
	}
}



/**
 * Flushes only a live context that has no pending update, because a context awaiting renewal is
 * about to be replaced.
 */
public final synchronized void
flush()
{
	if (fCGContext > 0 && fNeedsUpdate == false)
	CGFlushContext(fCGContext);
}



/**
 * Convenience form used by drawing calls that do not need the visible region passed to syncTo.
 */
final boolean
beginDraw(ClientGraphicsState theManager, boolean yieldOverFlushAccess)
{
	return beginDraw(theManager, yieldOverFlushAccess, false);
}


/**
 * Prepares the context for one drawing pass and returns whether drawing may go ahead. The steps
 * must run in this order. First, if an update is pending or the caller is retrying, the context is
 * renewed, the host height and max clip size are refreshed, the state is reset to system defaults,
 * the device transform is saved, and the current client is cleared. Next, a client change restores
 * the device transform and rebuilds the clip. Last, the client's state is synced.
 */
final synchronized boolean
beginDraw(ClientGraphicsState theManager, boolean yieldOverFlushAccess, boolean visibleRegionNeeded)
{

	if (fActive == false)
	return false;
		// A fully clipped pen draws nothing unless an update is pending, because a renewal may
		// change what is visible.
		boolean okToDraw = fNeedsUpdate || (fFullyClipped == false);
		
		Rectangle hostBounds = fGraphicsHost.getBoundsNoCopy();
		
		if (okToDraw)
		{
			if (fNeedsUpdate || yieldOverFlushAccess)
			{
				int hostType = fHostType;
				fHostHeight = hostBounds.height;
				theManager.fMaxClip.width = hostBounds.width;
		  	theManager.fMaxClip.height = hostBounds.height;
		 
			retire();
		
			fCGContext = getContext(theManager.getMaxClip());
		
				// If no context is obtained, okToDraw becomes false, so the caller's loop ends
				// without drawing.
				if (fCGContext > 0)
				{
		  		setNeedsUpdate(false);
					fGraphicsState.resetToSystemDefaults();
					// save device CTM
	 				fDeviceCTM = GetCTM(fCGContext, fDeviceCTM);
					// Clearing the client forces the next block to reapply the clip and the client
					// state on the new context.
					setCurrentClient(null);
				}
				else
				okToDraw = false;
			}
			if (okToDraw)
			{
				ClientGraphicsState currentClient = getCurrentClient();
				
				// Clip and transform set up for one client are only reused while the same client
				// keeps drawing. A different client starts again from the device transform.
				if (currentClient != theManager)
				{
	 				theManager.fMaxClip.width = hostBounds.width;
		  		theManager.fMaxClip.height = hostBounds.height;
	 				SetCTM(fCGContext, fDeviceCTM);
					// initClip returns true when the host's visible region is empty. In that case
					// the client is not made current, and the draw is skipped.
					boolean clipEmpty = initClip(theManager.getMaxClip());

					okToDraw = clipEmpty == false;
						if (okToDraw)
						{
							setCurrentClient(theManager);
							fGraphicsState.resetForNewClient(theManager);
						}
				}
				if (okToDraw)
				{
					fGraphicsState.syncTo(theManager, visibleRegionNeeded);
				}
	  	}
		}
	
	return okToDraw;
}


final void
endDraw()
{
	// Flushing after each draw happens only when fFlushSelf is set.
	if (fFlushSelf)
	maybeFlush();
}


/**
 * Count of window locks this pen holds. lockSurface and unlockSurface keep it at 0 or 1, and only
 * host type 0 takes the lock.
 */
int fLocked = 0;



public synchronized void
unlockSurface()
{
	// Must pair with lockSurface. The copy methods call this in a finally block so that the window
	// region is released even when the copy throws.
	if (( fLocked > 0) && (fHostType == 0))
	{
		int windowID = ((MacCompPeerGraphicsConfig)fGraphicsHost).fWindowID;
		CGSGraphics.AWT2QuartzUnlockWindowFullVisibleRegion(windowID);
		--fLocked;
	}
}



public synchronized void
lockSurface()
{
			
			// A second lock while one is held is a no-op, so nested callers do not stack native
			// locks.
			if (( fLocked < 1) && (fHostType == 0))
			{
				int windowID = ((MacCompPeerGraphicsConfig)fGraphicsHost).fWindowID;
				CGSGraphics.AWT2QuartzLockWindowFullVisibleRegion(windowID);
				++fLocked;
			}

}

/**
 * Reports whether the host could be marked in use. If the NullPointerException came from inside a
 * host that still exists, it is logged and rethrown. If the host itself is null, false is returned
 * instead.
 */
protected final boolean
internalMarkHostInUse()
{
		try
		{
	boolean available = fGraphicsHost.markInUse();
	return available;
		}
		catch (java.lang.NullPointerException npe)
		{
		System.err.println("problem with host " + npe);
	System.err.println("host = " + fGraphicsHost);
	System.err.println("for graphics object " + this);
	Thread.dumpStack();
		if (fGraphicsHost != null)
		throw npe;
		else
		return false;
		}
}


/**
 * Callers synchronize on the pen itself, which is the same monitor that its synchronized methods
 * use.
 */
public synchronized Object
clientBeginDrawGetLock()
{
	return this;
}

/**
 * Lets a client draw natively on its own. The context is returned only when beginDraw succeeds,
 * otherwise 0. The client must call clientEndDraw afterwards.
 */
public synchronized int
clientBeginDrawGetContext(ClientGraphicsState x)
{
	boolean okToDraw = beginDraw(x, false);
	if (okToDraw)
	return fCGContext;
	else
	{
	return 0;
	}
}

public synchronized void
clientEndDraw(ClientGraphicsState x)
{
	endDraw();
}

protected void
internalDoneUsingHost()
{
	fGraphicsHost.doneUsingIt();
}

/**
 * Draws an image at r's origin with source-over at full alpha, retrying with a renewed context
 * until the native draw succeeds.
 */
boolean internalDrawImage(ClientGraphicsState theManager, BufferedImage theImage, Rectangle r)
{
	boolean drawn = true;
	do
	{

		boolean okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			try
			{
				// The saved state is restored only on success. A failed pass is followed by a
				// context renewal, so the state on the old context no longer matters.
				CGSGraphics.CGContextSaveGState(fCGContext);
	  		CGSGraphics.AWT2QuartzSetComposite(fCGContext, kCGSCompositeSover, 1.0f);

				synchronized (theImage)
		{
					// The y passed is the image's bottom edge, negated. For example, r.y = 10 with
					// height 50 gives -60.
					drawn = CGDrawImage(fCGContext, ((VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(theImage)).getCGSImage(), getPixels(theImage.getType(), getRaster(theImage).getDataBuffer()), r.x, -(theImage.getHeight() + r.y));
	  		}
	  	if (drawn)
	  	CGSGraphics.CGContextRestoreGState(fCGContext);
			}
			finally
			{
				endDraw();
			}
		}
	}
	while (!drawn);
	return drawn;
}


/**
 * Rebuilds the clip from scratch. The host installs its device clip and returns its region list,
 * the max clip rectangle is applied with y and height negated, and the list's outline is then
 * intersected in. Returns true when the list exists but is empty, meaning nothing is visible. A
 * null list adds no region clip.
 */
protected boolean
initClip(Rectangle initialClip)
{
	boolean clippedAway = false;
	AreaWithRectangleList list = (AreaWithRectangleList)fGraphicsHost.setDeviceClip(fCGContext);

	ClipRect(fCGContext, initialClip.x, -initialClip.y, initialClip.width, -initialClip.height);
	
	
	if (list != null)
	{
		if (list.isEmpty() == false)
		{
			internalDoJustShapeClip(list);
		}
		else
		clippedAway = true;
	}
	return clippedAway;
}


/**
 * Adding a clip only intersects with the current one, so resetFocus first rebuilds the base clip
 * to allow a clip wider than the last. As an example, y = 10 and height = 20 become -10 and -20,
 * which covers the same band on the flipped axis.
 */
public synchronized void
setRectangleClip(float x, float y, float width, float height, boolean resetFocus)
{
	if (resetFocus)
	initClip(fGraphicsState.getMaxClip());
	ClipRect(fCGContext, x, -y, width, -height);
}







/**
 * Turns the shape's outline into a Quartz path and intersects the clip with it. A null shape
 * leaves the clip unchanged.
 */
protected void
internalDoJustShapeClip(Shape focusClip)
{
	if (focusClip != null)
	{
	boolean useCGCalls = true;
	if (useCGCalls)
	{
		
		CGSGraphics.CGContextBeginPath(fCGContext);
		loadPathToContext(fCGContext, focusClip.getPathIterator(null));
		CGSGraphics.CGContextClosePath(fCGContext);
		CGSGraphics.CGContextClip(fCGContext);
		}
	}
}



/**
 * Rectangular shapes take the cheaper rectangle clip path. Other shapes go through the full path
 * clip, after the same optional reset.
 */
public synchronized void
setShapeClip(Shape focusClip, boolean resetFocus)
{
	if (focusClip instanceof Rectangle2D)
	{
	RectangularShape r = (Rectangle2D)focusClip;
	float x = (float) r.getX();
	float y = (float) r.getY();
	float width = (float) r.getWidth();
	float height = (float) r.getHeight();
		setRectangleClip(x, y, width, height, resetFocus);
	}
	else
	{
	if (resetFocus)
	initClip(fGraphicsState.getMaxClip());
	internalDoJustShapeClip(focusClip);
	}
}



/**
 * Quartz composite mode codes used with AWT2QuartzSetComposite.
 */
static final int kCGSCompositeCopy = 1;
static final int kCGSCompositeSover = 2;
public synchronized void
setXORMode(Color xorOnColor, Color xorOffColor)
{
}

public synchronized void
setPaintMode(Color paintOnColor)
{
}

/**
 * A null composite restores source-over at full alpha. A non-null composite that is not an
 * AlphaComposite leaves the context composite unchanged. An AlphaComposite has its rule mapped,
 * and its alpha is passed through.
 */
public synchronized void
setComposite(Composite composite)
{
	if (composite == null || composite instanceof AlphaComposite == false)
	{
		if (composite == null)
		{
			CGSGraphics.AWT2QuartzSetComposite(fCGContext, kCGSCompositeSover, 1.0f);
		}
	}
	else
	{
		AlphaComposite alphaComposite = (AlphaComposite) composite;
		int rule = alphaComposite.getRule();
		float alpha = alphaComposite.getAlpha();
		int cgCompositeMode = Java2DCompositeRuleToCGCompositeMode(rule);
		CGSGraphics.AWT2QuartzSetComposite(fCGContext, cgCompositeMode, alpha);
	}
}

public synchronized void
setTranslateOnlyTransform(int transX, int transY)
{
	setTranslateOnlyTransform((float)transX, (float)transY);
}

public synchronized void
setTranslateOnlyTransform(float flTransX, float flTransY)
{
	// Only the y translation is negated, so a Java2D translate of (5, 7) becomes (5, -7) in
	// Quartz.
	CGSGraphics.CGContextTranslateCTM(fCGContext, flTransX, -flTransY);
}

public synchronized void
setScaleOnlyTransform(int scaleX, int scaleY)
{
	setScaleOnlyTransform((float)scaleX, (float)scaleY);
}

public synchronized void
setScaleOnlyTransform(float flScaleX, float flScaleY)
{
}

/**
 * Concatenates the Java2D transform after conjugating it by the y-flip. Scale terms are kept, both
 * shear terms and the y translation are negated, and x translation is kept. For instance,
 * translate(10, 20) becomes tx 10, ty -20. The transform is concatenated, not set, so callers save
 * and restore the graphics state around it.
 */
public synchronized void
setCTMTransform(AffineTransform tform)
{
	float nx = (float)tform.getScaleX();
	float ny = -(float)tform.getShearY();
	float shx = -(float)tform.getShearX();
	float sy = (float)tform.getScaleY();

	float tx = (float)tform.getTranslateX();
	float ty = -(float)tform.getTranslateY();
	CGSGraphics.AWT2QuartzConcatCTMP(fCGContext, nx, ny, shx, sy, tx, ty);
}



/**
 * Not read by any method here.
 */
boolean fSetFontOnce = true;
/**
 * Caches the font style, its Quartz font id, its size and its flipped transform for drawGlyphs. It
 * needs a current client, because the antialiasing and fractional-metrics choices come from that
 * client's FontRenderContext. The Quartz font is set unstyled, and bold and italic are passed
 * later with each styled draw call.
 */
public synchronized void
setFont(Font theFont)
{
	FontRenderContext fontRenderContext = getCurrentClient().getFontRenderContext();
	
	fFontIsPlain = theFont.isPlain();
	fFontIsBold = theFont.isBold();
	fFontIsItalic = theFont.isItalic();
	

		fFontPeer = (VFontPeer) FontAccess.getFontAccess().getFontPeer(theFont);
	boolean wantAA = fontRenderContext.isAntiAliased();
	boolean wantFracMetrics = fontRenderContext.usesFractionalMetrics();
	fQuartzFontID = fFontPeer.getQuartzFont(wantAA, wantFracMetrics);
	fFontSize = theFont.getSize2D();
	AffineTransform tx = theFont.getTransform();
	
	// Italic is faked with a shear. That makes the transform non-identity, so italic text always
	// goes through the transformed glyph calls.
	if (fFontIsItalic)
	tx.shear(-.2079116908, 0.0);
	fFontMatrixA = (float)tx.getScaleX();
	fFontMatrixB = -(float)tx.getShearY();
	fFontMatrixC = -(float)tx.getShearX();
	fFontMatrixD = (float)tx.getScaleY();
	fFontMatrixTx = (float)tx.getTranslateX();
	fFontMatrixTy = -(float)tx.getTranslateY();
	fFontMatrixIsIdentity = (tx.getType() == AffineTransform.TYPE_IDENTITY);
	CGSGraphics.AWT2QuartzSetFont(fCGContext, fQuartzFontID, fFontSize, false, false);
}

/**
 * Strokes a shape, choosing one of three paths. A non-basic composite uses compositeDrawOrFill
 * inside a saved state. A basic paint strokes the path natively. Any other paint builds the
 * stroked outline from the current Stroke and fills it with the paint image. A null shape draws
 * nothing.
 */
public synchronized void
draw(ClientGraphicsState theManager, Shape shape)
{
	if (shape != null)
	{
			boolean okToDraw = true;
			do
			{
				if (beginDraw(theManager, !okToDraw))
				{
					try
					{
						if (fGraphicsState.getCompositeIsBasic() == false)
						{
							CGSGraphics.CGContextSaveGState(fCGContext);
							okToDraw = compositeDrawOrFill(theManager, shape, true);
							// Restore runs only when the draw succeeded. Otherwise the loop renews
							// the context and starts over.
							if (okToDraw)
							CGSGraphics.CGContextRestoreGState(fCGContext);
						}
	 					else if (fGraphicsState.getPaintIsBasic())
	 					{
			 				CGSGraphics.CGContextBeginPath(fCGContext);
			 				loadPathToContext(fCGContext, shape.getPathIterator(null));
	 						okToDraw = CGStrokeCurrentPath(fCGContext);
						}
						else
						{
						// The stroke is turned into a filled outline here, because the paint image
						// path can only fill areas.
						Shape extrudedShape = fGraphicsState.fStroke.createStrokedShape(shape);
						okToDraw = drawWithPaint(theManager, extrudedShape);
	 					}
					}
					catch (Exception e)
					{
						System.err.println(e);
					}
					finally
					{
						endDraw();
					}
				}
			}
			while (okToDraw == false);
	}
}

/**
 * Streams each path segment into the context's current path with every y negated, and returns
 * whether the winding rule is even-odd, so a later fill can pick the matching rule. The shared
 * fCurrentSegment buffer must hold at least six floats, because SEG_CUBICTO writes three points.
 * The method is synchronized because that buffer is shared.
 */
private final synchronized boolean
loadPathToContext(int ctx, PathIterator i)
{
	boolean isEOFill = (i.getWindingRule() == PathIterator.WIND_EVEN_ODD);
	float[] cur = fCurrentSegment;
	while (i.isDone() == false)
	{
		int type = i.currentSegment(cur);
		switch (type)
		{
		case PathIterator.SEG_MOVETO:
		CGSGraphics.CGContextMoveToPoint(ctx, cur[0], -cur[1]);
		break;
		case PathIterator.SEG_LINETO:
		CGSGraphics.CGContextAddLineToPoint(ctx, cur[0], -cur[1]);
		break;
		case PathIterator.SEG_QUADTO:
		CGSGraphics.CGContextAddQuadCurveToPoint(ctx, cur[0], -cur[1], cur[2], -cur[3]);
		break;
		case PathIterator.SEG_CUBICTO:
		CGSGraphics.CGContextAddCurveToPoint(ctx, cur[0], -cur[1], cur[2], -cur[3], cur[4], -cur[5]);
		break;
		case PathIterator.SEG_CLOSE:
		CGSGraphics.CGContextClosePath(ctx);
		break;
		default:
		{
			System.err.println("unknown path segment encountered while digesting java path");
			Thread.dumpStack();
			break;
		}
		}
		i.next();
	}
	return isEOFill;
}
/**
 * Does the same as loadPathToContext but logs each segment and the winding rule to stderr.
 */
private final synchronized boolean
debugLoadPathToContext(int ctx, PathIterator i)
{
	System.err.println("debugLoadPathToContext " + i);
	boolean isEOFill = (i.getWindingRule() == PathIterator.WIND_EVEN_ODD);
	boolean firstSeg = true;
	System.err.println(" eofill " + isEOFill);
	float[] cur = fCurrentSegment;
	while (i.isDone() == false)
	{
		int type = i.currentSegment(cur);
		switch (type)
		{
		case PathIterator.SEG_MOVETO:
		CGSGraphics.CGContextMoveToPoint(ctx, cur[0], -cur[1]);
		System.err.println("Move to (" + cur[0] + ", " + cur[1]);
		break;
		case PathIterator.SEG_LINETO:
		CGSGraphics.CGContextAddLineToPoint(ctx, cur[0], -cur[1]);
		System.err.println("Line to (" + cur[0] + ", " + cur[1]);
		break;
		case PathIterator.SEG_QUADTO:
		CGSGraphics.CGContextAddQuadCurveToPoint(ctx, cur[0], -cur[1], cur[2], -cur[3]);
		System.err.println("Quad to");
		break;
		case PathIterator.SEG_CUBICTO:
		CGSGraphics.CGContextAddCurveToPoint(ctx, cur[0], -cur[1], cur[2], -cur[3], cur[4], -cur[5]);
		System.err.println("Cubic to");
		break;
		case PathIterator.SEG_CLOSE:
		CGSGraphics.CGContextClosePath(ctx);
		System.err.println("Path Close");
		break;
		default:
		{
			System.err.println("unknown path segment encountered while digesting java path");
			Thread.dumpStack();
			break;
		}
		}
		if (firstSeg)
			firstSeg = false;
		i.next();
	}
	return isEOFill;
}

/**
 * Fills a shape. With basic paint and composite, it loads the path and fills natively using the
 * shape's winding rule. With a non-basic composite, it uses compositeDrawOrFill inside a saved
 * state. Otherwise, it tiles or draws the paint through fillWithPaint.
 */
public synchronized void
fill(ClientGraphicsState theManager, Shape shape)
{
		boolean okToDraw = true;
		do
		{
			if (beginDraw(theManager, !okToDraw))
			{
				Rectangle deviceBounds = null;
				Rectangle userBounds = null;
				try
				{
					boolean simpleDraw = getSimpleDraw();
	 				if (simpleDraw)
					{
	 					CGSGraphics.CGContextBeginPath(fCGContext);
	 					boolean eofill = loadPathToContext(fCGContext, shape.getPathIterator(null));
	 					okToDraw = CGFillCurrentPath(fCGContext, eofill);
					}
					else if (fGraphicsState.getCompositeIsBasic() == false)
					{
						CGSGraphics.CGContextSaveGState(fCGContext);
						okToDraw = compositeDrawOrFill(theManager, shape, false);
						if (okToDraw)
	 					CGSGraphics.CGContextRestoreGState(fCGContext);
					}
					else
					{
					okToDraw = fillWithPaint(theManager, shape);
					}
				}
				catch (Exception e)
				{
				System.err.println("Exception occurred = " + e);
				System.err.println("shape = " + shape);
				System.err.println("deviceBounds = " + deviceBounds);
				System.err.println("userBounds = " + userBounds);
				e.printStackTrace();
				}
				finally
				{
					endDraw();
				}
	 		}
		}
		while (okToDraw == false);
}

static {
	// Loads the awt native library with privileges, so the native methods above can be linked
	// before any drawing.
	AccessController.doPrivileged
		(new LoadLibraryAction("awt"));
}

/**
 * Colors cycled by getDebugColor. The index is static and shared, so the sixth call, with index 5
 * % 5 = 0, returns red again.
 */
static Color[] fDebugColor = new Color[] {Color.red, Color.blue, Color.black, Color.green, Color.yellow};
static int fNextColor = 0;

protected final Color getDebugColor()
{
	Color[] c = fDebugColor;
	Color theColor = c[fNextColor++ % c.length];
	return theColor;
}

/**
 * Strokes are already outlines when they reach here (see draw), so drawing with a paint is the
 * same as filling.
 */
protected boolean
drawWithPaint(ClientGraphicsState theManager, Shape shape)
{
	return fillWithPaint(theManager, shape, false);
}



protected final boolean
fillWithPaint(ClientGraphicsState theManager, Shape shape)
{
	
	return fillWithPaint(theManager, shape, false);
}

/**
 * One-element out-parameter reused across calls. fillWithTexturePaint writes the native tiling
 * result into it.
 */
boolean[] fCACHEFILLWITHPAINTReallyWorkedOut = new boolean[1];

/**
 * Fills a shape with a non-basic paint by drawing an image of the paint clipped to the shape. The
 * shape's bounds are mapped to device space and cut to the host bounds. deviceOffset records how
 * far the device bounds start before the visible part. For example, a device x of -30 cut at 0
 * gives an offset of -30. An empty visible area, or a null shape, returns true, because there is
 * nothing to draw.
 */
protected final boolean
fillWithPaint(ClientGraphicsState theManager, Shape shape, boolean doingDraw)
{
	if (shape != null)
	{
	Rectangle shapeBounds = shape.getBounds();
	AffineTransform stateTransform = fGraphicsState.getStateTransform();
	
	Shape dShape = stateTransform.createTransformedShape(shapeBounds);
	Rectangle deviceBounds = dShape.getBounds();

	Rectangle myClip = fGraphicsHost.getBoundsNoCopy();
	Rectangle deviceShapeClip = myClip.intersection(deviceBounds);


	Point deviceOffset = new Point(deviceBounds.x - deviceShapeClip.x, deviceBounds.y - deviceShapeClip.y);

	deviceShapeClip.x -= fGraphicsState.fXOffset;
	deviceShapeClip.y -= fGraphicsState.fYOffset;

	if (deviceShapeClip.getWidth() > 0 && deviceShapeClip.getHeight() > 0)
	{
	CGSGraphics.CGContextSaveGState(fCGContext);

	boolean drawn = false;

	try
	{
		// Rectangles skip the shape clip here. fillWithTexturePaint clips them itself, and the cut
		// to the host bounds already covers the non-texture path.
		if ((shape instanceof Rectangle) == false)
			fGraphicsState.setClipFocusToShape(shape, false, doingDraw);

	int stateType = fGraphicsState.getStateTransform().getType();
	// With scale, shear or rotation in the transform, the paint image is built in user space at
	// the shape's size and drawn through the current transform. A zero-width or zero-height shape
	// counts as drawn.
	boolean usingFullPaintTransformation = (stateType > AffineTransform.TYPE_TRANSLATION);
	if (usingFullPaintTransformation)
	{
		int width = (int) shapeBounds.getWidth();
		int height = (int) shapeBounds.getHeight();
		if ((width == 0) || (height == 0))
		drawn = true;
		else
		{
		Rectangle srcClip = new Rectangle(0, 0, width, height);
		BufferedImage paintImage = getPaintImage(getPaint(), srcClip, shapeBounds);
		synchronized (paintImage)
	   	{
				drawn = CGDrawImage(fCGContext, ((VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(paintImage)).getCGSImage(), getPixels
			(paintImage.getType(), getRaster(paintImage).getDataBuffer()),
			shapeBounds.x, -(paintImage .getHeight() + shapeBounds.y));
			}
		}
	}
	else
	{
		// With translation only, the draw origin moves by deviceOffset so that the image lines up
		// with the visible part. An offset of -30 moves shapeBounds.x 30 to the right.
		shapeBounds.x -= deviceOffset.x;
		shapeBounds.y -= deviceOffset.y;

	Paint fillPaint = getPaint();

	boolean texturePaintFilled = false;
	
	boolean[] txfrmWorkedOut = fCACHEFILLWITHPAINTReallyWorkedOut;
	
	if (fillPaint instanceof TexturePaint)
	{
		// Tile phase is measured from the client's origin in device space. That is why the clip
		// origin is the negated client offset.
		Rectangle clip = new Rectangle(-fGraphicsState.fXOffset, -fGraphicsState.fYOffset, (int) deviceShapeClip.getWidth(), (int) deviceShapeClip.getHeight());
		texturePaintFilled = fillWithTexturePaint(theManager, shape, fillPaint, clip, deviceShapeClip, doingDraw, txfrmWorkedOut);
		
	}	

	drawn = txfrmWorkedOut[0];

	if (texturePaintFilled == false)
	{

		// Paints that tiling did not handle are drawn as one image covering just the visible
		// device area.
		BufferedImage paintImage = getPaintImage(fillPaint, deviceShapeClip, deviceShapeClip);
		synchronized (paintImage)
	   	{
	   int cgRef = ((VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(paintImage)).getCGSImage();
			Object rasterRef = getPixels(paintImage.getType(), getRaster(paintImage).getDataBuffer());
				drawn = CGDrawImage(fCGContext, cgRef, rasterRef, shapeBounds.x, -(paintImage .getHeight() + shapeBounds.y));
			}
		}
	}

	}
	catch (Exception e)
	{
		e.printStackTrace();
		// An exception is logged and counted as drawn, so the retry loop does not repeat a failure
		// that is not about the context.
		drawn = true;
	}
	finally
	{
		if (drawn)
	   	CGSGraphics.CGContextRestoreGState(fCGContext);
	 }
	return drawn;
	}
	else
	return true;
	}
	else
	{
		return true;
	}
}


/**
 * Tiles a TexturePaint natively, but only when the anchor rectangle is exactly the image size, so
 * no scaling is needed. Otherwise it returns false and the caller draws a paint image. The tiled
 * area is the clip grown by one tile on every side. The phase is (clip origin - anchor) % tile
 * size. For example, clip.x = -5, anchor 0 and tile width 16 give -5, because Java's % keeps the
 * sign. Style 2 is passed.
 */
final boolean fillWithTexturePaint(ClientGraphicsState theManager, Shape shape, Paint fillPaint, Rectangle clip, Rectangle deviceShapeClip, boolean doingDraw, boolean[] txfrmWorkedOut)
{
	boolean result = false;
	if (shape instanceof Rectangle)
		fGraphicsState.setClipFocusToShape(shape, false, doingDraw);
	
		TexturePaint texturePaint = (TexturePaint)fillPaint;
		BufferedImage image = texturePaint.getImage();
		RectangularShape anchorRect = texturePaint.getAnchorRect();
		double anchorWidth = anchorRect.getWidth();
		double anchorHeight = anchorRect.getHeight();
		int rawWidth = image.getWidth();
		int rawHeight = image.getHeight();
		
		if (anchorWidth == rawWidth && anchorHeight == rawHeight)
		{
		image = BasicPen.backoffToOtherImageIfNecessary(texturePaint.getImage());
		txfrmWorkedOut[0] = internalDrawTiledImageInRect(theManager, image, deviceShapeClip.x - image.getWidth(), deviceShapeClip.y - image.getHeight(),
		 deviceShapeClip.width + image.getWidth()*2, deviceShapeClip.height + image.getHeight()*2,
		 (int)(((clip.x - anchorRect.getX()) % image.getWidth())),
		 (int)((clip.y - anchorRect.getY()) % image.getHeight()),
		 2);
		result = true;
		}

	return result;
}



/**
 * Draws an image at (x, y), retrying with a renewed context until the native draw succeeds. Fuzzy
 * mode is enabled only inside a saved state, so it does not leak into later draws. Returns true
 * once a pass completes.
 */
public synchronized boolean
drawImage(ClientGraphicsState theManager, Image image, int x, int y, ImageObserver observer)
{
	Image realImage = BasicPen.backoffToOtherImageIfNecessary((BufferedImage)image);
	boolean completed = false;
	boolean drawn = true;
	do
	{

		boolean okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			try
			{
			BufferedImage theImage = (BufferedImage) realImage;
	
				if (theManager.fFuzzy)
				{
				CGSGraphics.CGContextSaveGState(fCGContext);
				CGTurnOnFuzzyMode(fCGContext);
				}
				
				synchronized (theImage)
			   	{
				int cgRef = ((VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(theImage)).getCGSImage();
						Object rasterRef = getPixels(theImage.getType(), getRaster(theImage).getDataBuffer());		
		drawn = CGDrawImage(fCGContext,
							cgRef,
							rasterRef,
							x,
							-(theImage.getHeight() + y));
			}

			if (theManager.fFuzzy)
			{
			if (drawn)
				CGSGraphics.CGContextRestoreGState(fCGContext);
			}
			completed = true;
		}
		finally
		{
			endDraw();
		}
		}
	}
	while (drawn == false);
	return completed;
}

/**
 * Draws the image scaled into width by height at (x, y). The y passed is the negated bottom edge
 * of the destination rectangle, -(height + y), not of the image.
 */
public synchronized boolean
drawImage(ClientGraphicsState theManager, Image inImage, int x, int y, int width, int height, ImageObserver observer)
{
	Image image = BasicPen.backoffToOtherImageIfNecessary((BufferedImage) inImage);
	boolean completed = false;
	boolean drawn = true;

	do
	{
		boolean okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			try
			{
				BufferedImage theImage = (BufferedImage) image;
				
				synchronized (theImage)
			   	{
			   	int cgRef = ((VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(theImage)).getCGSImage();
	Object rasterRef = getPixels(theImage.getType(), getRaster(theImage).getDataBuffer());
					drawn = CGDrawSizedImage(fCGContext,
						cgRef,
						rasterRef,
						x,
						-(height + y),
						width,
						height);
	completed = true;
			}									
			}
			catch (Exception e) 
			{
	  			System.err.println(e);
	e.printStackTrace();
			}
			finally
			{
				endDraw();
		}
		}
	}
	while (drawn == false);
	return completed;
}

/**
 * The background color is ignored, and the image is drawn as in the form without a color.
 */
public synchronized boolean
drawImage(ClientGraphicsState theManager, Image image, int x, int y, Color bgColor, ImageObserver observer)
{
	boolean completed;
	completed = drawImage(theManager, image, x, y, observer);
	return completed;
}

public synchronized boolean
drawImage(ClientGraphicsState theManager, Image image, int x, int y, int width, int height, Color bgColor, ImageObserver observer)
{
	boolean completed;
	completed = drawImage(theManager, image, x, y, width, height, observer);
	return completed;
}

public synchronized boolean
drawImage(ClientGraphicsState theManager, Image image, int x, int y, boolean flush, int width, int height, Color bgColor, ImageObserver observer)
{
	boolean completed;
	completed = drawImage(theManager, image, x, y, width, height, observer);
	return completed;
}

/**
 * Draws part of an image into a destination rectangle. If sWidth - xSrc exceeds the image's row
 * width, the problem is logged and true is returned without drawing. An image of zero height is
 * treated as drawn. Unlike the other draws, the coordinates go to the native call without any y
 * negation.
 */
public synchronized boolean
drawImage(ClientGraphicsState theManager, Image image, int xDest, int yDest, int dWidth, int dHeight, int xSrc, int ySrc, int sWidth, int sHeight, ImageObserver observer)
{
	if (sWidth - xSrc > getImageRowPixelWidth((BufferedImage) image))
	{
	System.err.println("ERROR!!!! imageWidth < srcWidth");
	System.err.println("imageWidth = " + getImageRowPixelWidth((BufferedImage) image));
	System.err.println("srcWidth = " + (sWidth - xSrc));
	Thread.dumpStack();
	return true;
	}
	Image theImage = BasicPen.backoffToOtherImageIfNecessary((BufferedImage)image);

	boolean completed = false;
	boolean drawn = true;

	do
	{
		boolean okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			try
			{
				try
				{
				BufferedImage theImage2 = (BufferedImage) theImage;
	
					int imageHeight = theImage2.getHeight();
	
					int cgRef;

				if (imageHeight > 0)
				{
					drawn = true;
	
				synchronized (theImage2)
			   	{
			   		cgRef = ((VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(theImage2)).getCGSImage();
	Object rasterRef = getPixels(theImage2.getType(), getRaster(theImage2).getDataBuffer());	
	
						drawn = CGDrawSizedScaledImage(fCGContext,
									cgRef,
									rasterRef,
									xSrc, ySrc,
									sWidth, sHeight,
									xDest, yDest,
									dWidth, dHeight);
				}
				}
				else
				drawn = true;
				}
				catch (Exception e)
				{
				System.err.println(e);
				e.printStackTrace();
				// After an exception, the pass is logged and skipped before completed is set, so
				// the method can return false.
				continue;
				}
				completed = true;
	}
	finally
	{
		endDraw();
	}
	}
	}
	while (!drawn);
	return completed;
}



/**
 * Same as the scaled source-rectangle draw, except the background color is ignored and the width
 * check uses getWidth rather than the row pixel width.
 */
public synchronized boolean
drawImage(ClientGraphicsState theManager, Image image, int xDest, int yDest, int dWidth, int dHeight, int xSrc, int ySrc, int sWidth, int sHeight, Color bgColor, ImageObserver observer)
{
	if (sWidth - xSrc > ((BufferedImage) image).getWidth())
	{
	System.err.println("ERROR!!!! imageWidth < srcWidth");
	System.err.println("imageWidth = " + ((BufferedImage) image).getWidth());
	System.err.println("srcWidth = " + (sWidth - xSrc));
	Thread.dumpStack();
	return true;
	}
	Image theImage = BasicPen.backoffToOtherImageIfNecessary((BufferedImage)image);
	
	boolean drawn = true;
	boolean completed = false;
	
	do
	{
		boolean okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			try
			{
				int cgRef;
				synchronized (theImage)
			   	{
			   		cgRef = ((VBIGraphicsConfiguration) MacDirectColorModel.GetImageConfiguration((BufferedImage) theImage)).getCGSImage();
	Object rasterRef =  getPixels(((BufferedImage)theImage).getType(), getRaster(
	(BufferedImage)theImage).getDataBuffer());
					drawn = CGDrawSizedScaledImage(fCGContext,
										cgRef,
										rasterRef,
										xSrc, ySrc,
										sWidth, sHeight,
										xDest, yDest,
										dWidth, dHeight);
					completed = true;
			}
			
			}
			catch (Exception e) 
			{
	  			System.err.println(e);
	  			e.printStackTrace();
			}		
			finally 
			{
				endDraw();
			}
		}
	}
	while (!drawn);
	return completed;
}

/**
 * Applies the transform inside a saved state and then delegates to the plain drawImage at (0, 0).
 * That call runs its own beginDraw and endDraw, which are reentrant on this pen and already hold
 * the same client, so it draws under the concatenated transform.
 */
public synchronized boolean
drawImage(ClientGraphicsState theManager, Image inImage, AffineTransform xform, ImageObserver observer)
{
	BufferedImage image = BasicPen.backoffToOtherImageIfNecessary((BufferedImage) inImage);
	boolean completed = false;
	boolean okToDraw;
	boolean drawn = true;
		do
	{
		okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			try
			{
				CGSGraphics.CGContextSaveGState(fCGContext);
				if (
						xform != null)
						{
						setCTMTransform(xform);
						}
				completed = drawImage(theManager, image, 0, 0, observer);
				CGSGraphics.CGContextRestoreGState(fCGContext);
			}
		    finally
		    {
		    	endDraw();
				}
		}

		}
		while (drawn == false);

	return completed;
}



/**
 * An AffineTransformOp is applied through the context transform rather than by resampling pixels.
 * Any other op filters into a new image first. The two saved states are restored in reverse order:
 * the fuzzy state first, then the transform state.
 */
public synchronized void
drawImage(ClientGraphicsState theManager, BufferedImage img, BufferedImageOp op, int x, int y)
{
	BufferedImage image = BasicPen.backoffToOtherImageIfNecessary(img);
	boolean completed = false;
	boolean drawn = true;

	do
	{

		boolean okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			try
			{
				if (op != null)
				{
					if (op instanceof AffineTransformOp)
					{
						AffineTransformOp aTransformOp = (AffineTransformOp) op;
						CGSGraphics.CGContextSaveGState(fCGContext);
						setCTMTransform(aTransformOp.getTransform());
		  					}
					else
		  					{
						image = op.filter(image, null);
						}
					}

				BufferedImage realImage = image;
	
				int cgRef;
	
				if (theManager.fFuzzy)
				{
	 			CGSGraphics.CGContextSaveGState(fCGContext);
					CGTurnOnFuzzyMode(fCGContext);
				}
				synchronized (realImage)
				{
				cgRef = ((VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(realImage)).getCGSImage();
	Object rasterRef =
	getPixels(realImage.getType(), getRaster(realImage).getDataBuffer());
				drawn = CGDrawImage(fCGContext,
													cgRef,
													rasterRef,
						x,
							-(realImage.getHeight() + y));
				}
				
				if (theManager.fFuzzy)
			{
			if (drawn)
				CGSGraphics.CGContextRestoreGState(fCGContext);
			}
			if (drawn && op instanceof AffineTransformOp)
				CGSGraphics.CGContextRestoreGState(fCGContext);
			completed = true;
			}
		finally
		{
			endDraw();
		}
	
	}

	}
	while (!drawn);
	}

/**
 * Maps an AlphaComposite rule to a Quartz composite mode code. Rules not listed here return -1.
 */
protected int
Java2DCompositeRuleToCGCompositeMode(int rule)
{
	int mode = -1;
	
	switch (rule)
	{
		case AlphaComposite.CLEAR:
		{
			mode = 0;
			break;
		}	
		case AlphaComposite.SRC:
		{
			mode = kCGSCompositeCopy;
			break;
		}
		case AlphaComposite.SRC_OVER:
		{
			mode = kCGSCompositeSover;
			break;
		}
		case AlphaComposite.DST_OVER:
		{
			mode = 6;
			break;
		}
		case AlphaComposite.SRC_IN:
		{
			mode = 3;
			break;
		}
		case AlphaComposite.DST_IN:
		{
			mode = 7;
			break;
		}
		case AlphaComposite.SRC_OUT:
		{
			mode = 4;
			break;
		}
		case AlphaComposite.DST_OUT:
		{
			mode = 8;
			break;
		}
		default:
		{
		break;
		}
	}
	return mode;
}

/**
 * Line cap and join values go through J2DtoCGSEndCap and J2DtoCGSLineJoin, which return the Java2D
 * constant unchanged.
 */
public synchronized void
setLineProperties(float lineWidth, int joinStyle, int endStyle)
{
	CGSGraphics.CGContextSetLineWidth(fCGContext, lineWidth);
	CGSGraphics.CGContextSetLineCap(fCGContext, J2DtoCGSEndCap(endStyle));
	CGSGraphics.CGContextSetLineJoin(fCGContext,J2DtoCGSLineJoin(joinStyle));
}

/**
 * A null dash array clears dashing by passing a count of 0. Otherwise the array's full length is
 * used, and numDashes is ignored.
 */
public synchronized void
setLineDash(float start, float[] dashArray, int numDashes)
{
	if (dashArray != null)
	CGSGraphics.CGContextSetLineDash(fCGContext, start, dashArray, dashArray.length);
	else
	CGSGraphics.CGContextSetLineDash(fCGContext, start, null, 0);
}

/**
 * Returns a handle to the context's current transform, passing ctm into the native call. setCTM
 * reinstalls a handle obtained this way.
 */
public synchronized int
getCTM(int ctm)
{
	int currentCTM = GetCTM(fCGContext, ctm);
	return currentCTM;
}

public synchronized void
setCTM(int ctm)
{
	SetCTM(fCGContext, ctm);
}

public synchronized void
setDeviceCTM()
{
	SetCTM(fCGContext, fDeviceCTM);
}

public synchronized void
setShapeStroke(Stroke theStroke)
{
}


public synchronized void
setPrimitiveAntiAliasing(boolean antiAlias)
{
	if (antiAlias)
	CGSGraphics.CGContextSetShouldAntialias(fCGContext, 1);
	else
	CGSGraphics.CGContextSetShouldAntialias(fCGContext, 0);
}

/**
 * Scales each 0–255 component to 0–1, so 128 becomes about 0.502. It sets both the fill and the
 * stroke color, unlike internalSetFILLColor.
 */
public synchronized void
setColor(java.awt.Color theColor)
{
	final float scale = 1f/255;
	float alpha = theColor.getAlpha();
	alpha *= scale;
	float red = theColor.getRed();
	red *= scale;
	float green = theColor.getGreen();
	green *= scale;
	float blue = theColor.getBlue();
	blue *= scale;
	CGSGraphics.CGContextSetRGBFillColor(fCGContext, red, green, blue, alpha);
	CGSGraphics.CGContextSetRGBStrokeColor(fCGContext, red, green, blue, alpha);
}



protected int
J2DtoCGSEndCap(int j2DEndCap)
{
	return j2DEndCap;
}


protected int
J2DtoCGSLineJoin(int j2DLineJoin)
{
	return j2DLineJoin;
}


/**
 * Draws text, asking beginDraw for the visible region. With a non-basic paint or composite, it
 * fills the glyph outline through fill, which runs its own beginDraw. Without a native glyph
 * vector, glyph codes are cut to shorts and drawn with the pen's font state from setFont.
 * Otherwise the native vector is drawn at its own positions, styled from the vector's font.
 */
public synchronized void
drawGlyphVector(ClientGraphicsState theManager, GlyphVector g, float x, float y)
{
	boolean drawn = true;
	do
	{
	try
	{
	if (beginDraw(theManager, !drawn, true))
	{
		StandardGlyphVector glyphVector = (StandardGlyphVector) g;
		boolean simpleDraw = getSimpleDraw();
		if (simpleDraw == false)
	   	{
				Shape outline = glyphVector.getOutline(x, y);
			fill(theManager, outline);
		}
		else
		{
			if (NativeFontWrapper.getNativeGlyphVector(glyphVector) == 0)
			{
				final int max = glyphVector.getNumGlyphs();
					// fGlyphs is only grown, never shrunk, so later text reuses the larger buffer.
					if (fGlyphs.length < max)
					fGlyphs = new short[max];
	                for (int loop = 0; loop < max; ++loop)
	                {
	                    int glyphCode = glyphVector.getGlyphCode(loop);
	                    short theGlyphID = (short)(glyphCode);
	                    fGlyphs[loop] = theGlyphID;
					}
					drawn = drawGlyphs(fGlyphs, max, x, y);
			}
			else
			{
				float[] nativePositions = null;
				int nativeCount = 2*glyphVector.getNumGlyphs() + 1;
				if (fGlyphPositions == null || fGlyphPositions.length < nativeCount)
				fGlyphPositions = new float[nativeCount];
				nativePositions = g.getGlyphPositions(0, glyphVector.getNumGlyphs(), fGlyphPositions);
				Font properFont = g.getFont();
				if (properFont.isPlain())
				drawn = CGDrawGlyphVector(fCGContext, nativePositions, NativeFontWrapper.getNativeGlyphVector(glyphVector), x, -y);
				else
				{
				drawn = CGDrawStyledGlyphVector(fCGContext, nativePositions, properFont.isBold(), properFont.isItalic(), NativeFontWrapper.getNativeGlyphVector(glyphVector), x, -y);
				}
			}
		}
	}
	}
	finally
	{
		endDraw();
	}
	} while (drawn == false);
}













/**
 * Picks one of four native glyph calls from two choices: plain or styled, and identity or
 * transformed font matrix. For example, an italic font is not plain, and its shear makes the
 * matrix non-identity, so it takes the styled transformed call. y is negated in every case.
 */
final boolean drawGlyphs(short[] glyphs, int glyphLen, float x, float y)
{
	boolean result = false;
	boolean identityTransform = true;
	if (fFontIsPlain)
	{
		if (fFontMatrixIsIdentity)
		{
		
		result = CGDrawGlyphs(fCGContext, x, -y, glyphs, glyphLen);
		}
		else
		{
		result = CGDrawTransformedGlyphs(fCGContext, x, -y, fFontMatrixA, fFontMatrixB, fFontMatrixC, fFontMatrixD, fFontMatrixTx, fFontMatrixTy, glyphs, glyphLen);
		}
	}
	else
	{
		if (fFontMatrixIsIdentity)
		result = CGDrawStyledGlyphs(fCGContext, fFontSize, fFontIsBold, fFontIsItalic, x, -y, glyphs, glyphLen);
		else
		{
		result = CGDrawStyledTransformedGlyphs(fCGContext, fFontSize, fFontIsBold, fFontIsItalic, x, -y, fFontMatrixA, fFontMatrixB, fFontMatrixC, fFontMatrixD, fFontMatrixTx, fFontMatrixTy, glyphs, glyphLen);
		}
	}
	return result;
}


/**
 * Copies host pixels by asking the destination image's own graphics to copy from the host.
 */
public synchronized void
getOnscreenBits(BufferedImage destImage, Rectangle boundsRect, GraphicsHost host)
{
	((PenGraphics) destImage.getGraphics()).copyRectFromHost(boundsRect, host);
}

/**
 * Copies host pixels into this pen's surface with the window locked. The device transform is reset
 * so that coordinates are host pixels. For example, bounds at (10, 20) with a client offset of (5,
 * 5) read from (15, 25) and move by (-15, -25), landing at the origin.
 */
public synchronized void
copyRectFromHost(ClientGraphicsState theManager, Rectangle boundsRect, GraphicsHost host)
{
	boolean drawn = true;
	do
	{

		boolean okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			try
			{
				lockSurface();
				int windowID = host.getImageDictionary();

				int height = host.getHeight();

				int x = boundsRect.x + fGraphicsState.getOffsetX();
				int y = boundsRect.y + fGraphicsState.getOffsetY();
		CGSGraphics.CGContextSaveGState(fCGContext);

		SetCTM(fCGContext, fDeviceCTM);	
				drawn = CGCopyArea(fCGContext, windowID, height, x, y, boundsRect.width,
									boundsRect.height, -x, -y);
			  if (drawn)
		    CGSGraphics.CGContextRestoreGState(fCGContext);
		
     }
		finally
		{
		 unlockSurface();
				endDraw();
		}
		
	}

	}
	while (!drawn);

}



/**
 * Scrolls a region of this pen's own host by (xOffset, yOffset). The source is the client
 * rectangle shifted by the client offset and measured under the device transform. The window stays
 * locked during the copy and is unlocked in finally.
 */
public synchronized void
copyArea(ClientGraphicsState theManager, int xStart, int yStart, int width, int height, int xOffset, int yOffset)
{
	boolean drawn = true;
	do
	{

		boolean okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			try
			{
				lockSurface();
				int windowID = fGraphicsHost.getImageDictionary();

				int totalHeight = fGraphicsHost.getHeight();

				int xOffsetAbsolute = fGraphicsState. getOffsetX();
				int yOffsetAbsolute = fGraphicsState. getOffsetY();

				Rectangle sourceRegion = new Rectangle(xStart + xOffsetAbsolute, yStart + yOffsetAbsolute, width, height);
				

		CGSGraphics.CGContextSaveGState(fCGContext);
				try
				{
SetCTM(fCGContext, fDeviceCTM);
	
				drawn = CGCopyArea(fCGContext, windowID, totalHeight, xStart + xOffsetAbsolute, yStart + yOffsetAbsolute, width,
									height, xOffset, yOffset);
				}
				finally
				{
    if (drawn)
   			 CGSGraphics.CGContextRestoreGState(fCGContext);
				}
			}
		finally
		{
			unlockSurface();
			endDraw();
		}
		
	}

	}
	while (!drawn);
}


/**
 * Strokes an open polyline through the first nPoints points. At least one point is needed, because
 * xs[0] and ys[0] are read first.
 */
public synchronized void
drawPolyline(ClientGraphicsState theManager, int[] xs, int[] ys, int nPoints)
{
	boolean okToDraw;
	boolean drawn = true;

	do
	{
	
					okToDraw = beginDraw(theManager, !drawn);
					if (okToDraw)
					{
						try
						{
								CGSGraphics.CGContextBeginPath(fCGContext);
								CGSGraphics.CGContextMoveToPoint(fCGContext, xs[0], -ys[0]);
								for (int loop = 1;
									loop < nPoints; ++loop)
				   				{
									CGSGraphics.CGContextAddLineToPoint(fCGContext, xs[loop], -ys[loop]);
								}
								drawn = CGStrokeCurrentPath(fCGContext);
		}
		finally
		{
		endDraw();
		}
	}
	}
	while (drawn == false);
	}

/**
 * Strokes a closed polygon by adding a final line back to the first point. A non-default stroke,
 * paint or composite goes through draw with a Polygon shape instead.
 */
synchronized void
drawPoly(ClientGraphicsState theManager, int[] xs, int[]ys, int nPoints, int massagedSize)
{
	boolean okToDraw;

	boolean drawn = true;
	do
	{
	
					okToDraw = beginDraw(theManager, !drawn);
					if (okToDraw)
					{
						try
						{
							if (getSimpleDraw() && fGraphicsState.getStrokeIsDefault())
							{
								CGSGraphics.CGContextBeginPath(fCGContext);
								CGSGraphics.CGContextMoveToPoint(fCGContext, xs[0], -ys[0]);
								for (int loop = 1;
								 loop < nPoints; ++loop)
				   			{
		 		   				CGSGraphics.CGContextAddLineToPoint(fCGContext, xs[loop], -ys[loop]);
	   						}
		  						CGSGraphics.CGContextAddLineToPoint(fCGContext, xs[0], -ys[0]);
	   	 						drawn = CGStrokeCurrentPath(fCGContext);
						}
						else
						{
							Shape shape = getShapeFromPolygon(xs, ys, nPoints);
							draw(theManager, shape);
						}
		}
		finally
		{
		endDraw();
		}
	}
	}
	while (drawn == false);
	}

/**
 * The Polygon takes its points from the first nPoints entries of the arrays.
 */
protected Shape
getShapeFromPolygon(int[] xs, int[]ys, int nPoints)
{
	return new Polygon(xs, ys, nPoints);
}


/**
 * Same logic as drawPoly, without the unused size argument.
 */
public synchronized void
drawPolygon(ClientGraphicsState theManager, int[] xs, int[]ys, int nPoints)
{
	boolean okToDraw;

	boolean drawn = true;

	do
	{
	
					okToDraw = beginDraw(theManager, !drawn);
					if (okToDraw)
					{
						try
						{
							if (getSimpleDraw() && fGraphicsState.getStrokeIsDefault())
							{
								CGSGraphics.CGContextBeginPath(fCGContext);
								CGSGraphics.CGContextMoveToPoint(fCGContext, xs[0], -ys[0]);
								for (int loop = 1;
								 loop < nPoints; ++loop)
				   			{
		 		   				CGSGraphics.CGContextAddLineToPoint(fCGContext, xs[loop], -ys[loop]);
	   						}
		  						CGSGraphics.CGContextAddLineToPoint(fCGContext, xs[0], -ys[0]);
	   	 						drawn = CGStrokeCurrentPath(fCGContext);
						}
						else
						{
							Shape shape = getShapeFromPolygon(xs, ys, nPoints);
							draw(theManager, shape);
						}
		}
		finally
		{
		endDraw();
		}
	}
	}
	while (drawn == false);
	}


/**
 * Changes only the fill color, so clearRect can fill with the background and then put the drawing
 * color back without touching the stroke color.
 */
protected synchronized void
internalSetFILLColor(java.awt.Color theColor)
{
	final float scale = 1f/255;
	float alpha = theColor.getAlpha();
	alpha *= scale;
	float red = theColor.getRed();
	red *= scale;
	float green = theColor.getGreen();
	green *= scale;
	float blue = theColor.getBlue();
	blue *= scale;
	CGSGraphics.CGContextSetRGBFillColor(fCGContext, red, green, blue, alpha);
}


/**
 * Sets a fill of zero red, green, blue and alpha.
 */
protected synchronized void
internalSetALPHACLEAR()
{
	CGSGraphics.CGContextSetRGBFillColor(fCGContext, 0, 0, 0, 0);
}

/**
 * A default stroke with basic paint and composite draws natively. The flag tells the native call
 * whether the transform is simple rather than generic. Other cases build a line shape and call
 * draw.
 */
public synchronized void
drawLine(ClientGraphicsState theManager, float x1, float y1, float x2, float y2)
{
	boolean okToDraw;
	boolean done = true;
	do
	{
		okToDraw = beginDraw(theManager, !done);
		if (okToDraw)
		{
	
			try
			{
				if (getSimpleDraw() && fGraphicsState.getStrokeIsDefault())
				{
				final boolean simpleCTMScaleTransform = !fGraphicsState.getTransformGeneric();
				done = CGDrawLine(fCGContext, simpleCTMScaleTransform, x1, -y1, x2, -y2, fGraphicsState.getLineWidth());
				}
				else
				{
				Shape shape = getLineShape(x1, y1, x2, y2);
				draw(theManager, shape);
				done = true;
			}
			}
			finally
			{
				endDraw();
			}
		}
		}
		while (done == false);
	}


/**
 * The fast path passes the y through java2DYToCGY, but the height unchanged, to the native
 * rectangle stroke. Other cases stroke a Rectangle2D through draw.
 */
public synchronized void
drawRect(ClientGraphicsState theManager, float x, float y, float width, float height)
{
	boolean okToDraw;
	boolean done = true;
	do
	{
		okToDraw = beginDraw(theManager, !done);
		if (okToDraw)
		{
	
			try
			{
				if (getSimpleDraw() && fGraphicsState.getStrokeIsDefault())
				{
					done = CGStrokeRectXYWH(fCGContext, !fGraphicsState.getTransformGeneric(), x, java2DYToCGY(y), width, height, fGraphicsState.getLineWidth());
				}
				else
				{
				Shape shape = new Rectangle2D.Float(x, y, width, height);
				draw(theManager, shape);
				
				}
			}
			finally
			{
				endDraw();
			}
		}
		}
		while (done == false);
}

/**
 * Switches to copy mode at full alpha, which replaces pixels rather than blending them.
 */
public synchronized void
setCopyAlpha()
{
	CGSGraphics.AWT2QuartzSetComposite(fCGContext, kCGSCompositeCopy, 1.0f);
}

public synchronized void
setSOverAlpha()
{
	CGSGraphics.AWT2QuartzSetComposite(fCGContext, kCGSCompositeSover, 1.0f);
}

/**
 * Clears the rectangle through the native alpha-clear call, with y negated.
 */
public synchronized void
alphaClearRect(ClientGraphicsState theManager, int x, int y, int width, int height)
{
	boolean okToDraw;
	boolean done = true;
	do
	{
		okToDraw = beginDraw(theManager, !done);
		if (okToDraw)
		{
	
			try
			{
				done = CGAlphaClearRectXYWH(fCGContext,  x, -y, width, height);
			}
			finally
			{
				endDraw();
			}
		}
		}
		while (done == false);
}

/**
 * An active background theme brush is tiled as a pattern. Otherwise, the background fills the
 * rectangle, and the fill color is reset to the drawing color afterwards, so later fills are not
 * left with the background.
 */
public synchronized void
clearRect(ClientGraphicsState theManager, int x, int y, int width, int height)
{
	boolean okToDraw;
	boolean done = true;
	do
	{
		okToDraw = beginDraw(theManager, !done);
		if (okToDraw)
		{
			try
			{
				if (fGraphicsState.getBackgroundThemeBrushActive())
				{
				ThemeBrush themeBrush = (ThemeBrush) fGraphicsState.getBackground();
				internalDrawWhiteTilesOnlyInRect(theManager, themeBrush, ((TexturePaint)getBackgroundPaint()).getImage(), x, y, width, height);
				}
				else
				{
				internalSetFILLColor(fGraphicsState.getBackground());

				done = CGFillRectXYWH(fCGContext,  x, -y, width, height);

					internalSetFILLColor(fGraphicsState.getColor());
				}
			}
			finally
			{
				endDraw();
			}
		}
		}
		while (done == false);
}

/**
 * A theme brush counts as a non-basic paint, even where the graphics state reports the paint as
 * basic.
 */
protected boolean
getPaintIsBasic()
{
	return fGraphicsState.getPaintIsBasic() && (fGraphicsState.getThemeBrushActive() == false);
}

/**
 * Simple means basic paint and basic composite, so primitives can use the direct native calls.
 */
protected boolean
getSimpleDraw()
{
		boolean simpleDraw = getPaintIsBasic() &&	fGraphicsState.getCompositeIsBasic();
		return simpleDraw;
}

/**
 * Fills a rectangle in the given color inside a saved state, so the pen's color is unchanged
 * afterwards.
 */
protected void
DebugFillRect(Color c, int x, int y, int width, int height)
{
	CGSGraphics.CGContextSaveGState(fCGContext);
	setColor(c);
	CGFillRectXYWH(fCGContext, x, -y, width, height);
	CGSGraphics.CGContextRestoreGState(fCGContext);
}

/**
 * The simple path truncates coordinates to ints before the native fill. For example, y = 2.7
 * becomes -2. Non-simple fills tile an active theme brush or go through fill with a Rectangle2D.
 */
public synchronized void
fillRect(ClientGraphicsState theManager, float x, float y, float width, float height)
{
	boolean okToDraw;
	boolean done = true;
	do
	{
		okToDraw = beginDraw(theManager, !done);
		if (okToDraw)
		{
			boolean simpleDraw = getSimpleDraw();

			if (simpleDraw == false)
			{
					
					if (fGraphicsState.getThemeBrushActive())
					{
					ThemeBrush themeBrush = (ThemeBrush) fGraphicsState.getPaint();
						internalDrawWhiteTilesOnlyInRect(theManager, themeBrush, ((TexturePaint)getPaint()).getImage(), (int)x, (int)y, (int)width, (int)height);
					}
					else
				fill(theManager, new Rectangle2D.Float(x, y, width, height));
			}
			else
			{
		
				try
				{
					done = CGFillRectXYWH(fCGContext, (int)x, (int)-y, (int)width, (int)height);
				}
				finally
				{
					endDraw();
			}
		}
		}
	}
		while (done == false);
}

/**
 * Passes style 0. The vertical form passes 1 and the plain form passes 2.
 */
public synchronized void
drawHorizontallyTiledImageInRect(ClientGraphicsState theManager, Image img, int x, int y, int width, int height, int anchorX, int anchorY)
{
	drawTiledImageInRect(theManager, img, x, y, width, height, anchorX, anchorY, 0);
}

public synchronized void
drawVerticallyTiledImageInRect(ClientGraphicsState theManager, Image img, int x, int y, int width, int height, int anchorX, int anchorY)
{
	drawTiledImageInRect(theManager, img, x, y, width, height, anchorX, anchorY, 1);
}

public synchronized void
drawTiledImageInRect(ClientGraphicsState theManager, Image img, int x, int y, int width, int height, int anchorX, int anchorY)
{
	drawTiledImageInRect(theManager, img, x, y, width, height, anchorX, anchorY, 2);
}

/**
 * Tiles an image, with an anchor of -1 taken from the client offset. drawn is always true, so the
 * loop makes a single pass.
 */
public synchronized void
drawTiledImageInRect(ClientGraphicsState theManager, Image img, int x, int y, int width, int height, int anchorX, int anchorY, int style)
{
	boolean drawn = true;
	boolean okToDraw = false;
	do
	{
		okToDraw = beginDraw(theManager, !drawn);
		if (okToDraw)
		{
			BufferedImage theImage = (BufferedImage) img;
			internalDrawTiledImageInRect(theManager, theImage, x, y, width, height, anchorX, anchorY, style);
			drawn = true;
		}	
		}
	while (drawn == false);
}

/**
 * Tiles the image natively over the rectangle. For example, fYOffset = 3, y = 10 and image height
 * 8 give anchorY = 13 % 8 = 5.
 */
protected final boolean
internalDrawTiledImageInRect(ClientGraphicsState theManager, BufferedImage theImage, int x, int y, int width, int height, int anchorX, int anchorY, int style)
{
	boolean retVal;
				int bitMapWidth = theImage.getWidth();
	int bitMapHeight = theImage.getHeight();
				int bitsPerPixel = getBitsPerPixel(theImage);
				Object theData = getPixels(theImage.getType(), getRaster(theImage).getDataBuffer());
	synchronized (theImage)
	{
	int cgsImagePtr = ((VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(theImage)).getCGSImage();
	// an anchor of -1 aligns the tiles with the client's origin
	if (anchorY == -1)
	anchorY = (theManager.fYOffset + y) % bitMapHeight;
	if (anchorX == -1)
	anchorX = (theManager.fXOffset + x) % bitMapWidth;
	    	retVal = CGTileFillImage(fCGContext, cgsImagePtr, theData, bitMapWidth, bitMapHeight, x, y, width, height, anchorX, anchorY, style);
	}
	return retVal;
}

/**
 * Fills with a theme brush's cached pattern, limited to the client clip. The pattern is created
 * once, and only when the brush has none (-1) and the image has no pixel array. The area is clip ∩
 * rectangle: a clip of (0,0,100,100) and a rectangle of (90,90,20,20) fill (90,90,10,10). Fill
 * origins come from that area, not from xMod or yMod.
 */
final void
internalDrawWhiteTilesOnlyInRect(ClientGraphicsState theManager, ThemeBrush themeBrush, Image img, int x, int y, int width, int height)
{
	boolean drawn = true;
	do
	{
		BufferedImage theImage = (BufferedImage) img;
		int bitMapWidth = theImage.getWidth();
		int bitMapHeight = theImage.getHeight();
		int yMod = (theManager.fYOffset + y) % bitMapHeight;
		int xMod = (theManager.fXOffset + x) % bitMapWidth;
		Object theData = getPixels(theImage.getType(), getRaster(theImage).getDataBuffer());
		int pattern = themeBrush.getPattern();
		synchronized (theImage)
		{
			if (pattern == -1 && theData == null)
			{
				pattern = CGGetPatternForImage(((VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(theImage)).getCGSImage(), bitMapWidth, bitMapHeight);
				themeBrush.setPattern(pattern);
			}
			if (pattern != -1)
			{
				Rectangle fillArea = theManager.getClipRect().intersection(new Rectangle(x, y, width, height));
				CGTileFillImageWithPattern(fCGContext, pattern, fillArea.x, fillArea.y, fillArea.width, fillArea.height);
			}
		}
	}
	while (drawn == false);
}



/**
 * Walks a grid of tiles across the rectangle, stepping by the image size and cutting the last row
 * and column short. A width of 40 with a 16-pixel image gives chunks 16, 16 and 8 wide. The
 * destination is passed as right and bottom coordinates.
 */
private void
tileFillWithImageOLD(ClientGraphicsState theManager, int x, int y, int width, int height, TexturePaint texturePaint)
{
	BufferedImage theImage = texturePaint.getImage();
	int imageWidth = theImage.getWidth();
	int imageHeight = theImage.getHeight();
	getBitsPerPixel(theImage);
	Object rasterRef = getPixels(theImage.getType(), getRaster(theImage).getDataBuffer());
				
				synchronized (theImage)
			   	{
			   		int cgRef = ((VBIGraphicsConfiguration) MacDirectColorModel.GetImageConfiguration(theImage)).getCGSImage();
	
					int finalWidth = x + width;
					int finalHeight = y + height;
				
					for (int xLoop = x; xLoop < x + width; xLoop += imageWidth)
					{
						int currentFinalWidth = finalWidth - xLoop;
						for (int yLoop = y; yLoop < y + height; yLoop += imageHeight)
						{
							int currentFinalHeight = finalHeight - yLoop;
							int currentChunkWidth = Math.min(currentFinalWidth, imageWidth);
							int currentChunkHeight = Math.min(currentFinalHeight, imageHeight);
			 				CGDrawSizedScaledImage(fCGContext, cgRef, rasterRef, 0, 0, 0 + currentChunkWidth, 0 + currentChunkHeight, xLoop, yLoop, xLoop + currentChunkWidth, yLoop + currentChunkHeight);
		   				}
					}
			}
}

// Quartz's y axis points up, so Java2D y coordinates are negated
protected static final float
java2DYToCGY(float floatY)
{
return -floatY;
}

/**
 * Integer form, used so that int arguments return a float directly.
 */
protected static final float
java2DYToCGY(int intY)
{
return -intY;
}

/**
 * Width of one pixel row. For a MacGWorldDataBuffer it is the scanline stride divided by four, so
 * a stride of 400 gives 100. Other buffers use the image width.
 */
protected int
getImageRowPixelWidth(BufferedImage bufferedImage)
{
	int retVal;
	if (getRaster(bufferedImage).getDataBuffer() instanceof MacGWorldDataBuffer)
	{
		retVal = ((MacGWorldDataBuffer) getRaster(bufferedImage).getDataBuffer()).getScanlineStride() / 4;
	}
	else
	{
	retVal = bufferedImage.getWidth();
	}
	return retVal;
}

}
