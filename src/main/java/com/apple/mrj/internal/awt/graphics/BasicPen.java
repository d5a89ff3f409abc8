/*
 * Renders Java2D primitives (shapes, lines, ovals, text and images) for a client graphics state
 * onto a GraphicsHost, leaving the device-specific drawing to subclasses through abstract hooks.
 * Integer and oval calls are widened to float or Shape form and handed to the abstract draw and
 * fill methods. compositeDrawOrFill paints a shape into a BufferedImage scratch pad with a plain
 * Graphics2D, composes it with pixels fetched from the host when needed, and blits the result back
 * through internalDrawImage. drawChars brackets text with beginDraw/endDraw and falls back from
 * native glyph drawing to TextLayout. Static helpers classify BufferedImage types and copy
 * unsupported ones into a 32-bit ARGB image, and most public methods synchronize on the pen.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.guirenderer.NativePixelsDataBuffer;
import com.apple.mrj.internal.awt.guirenderer.NativeRGBAColorModel;
import com.apple.mrj.internal.awt.guirenderer.NativeRGBARaster;

import java.awt.AWTError;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.color.ColorSpace;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MacDirectColorModel;
import java.awt.image.MacGWorldDataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

abstract class BasicPen implements Pen {

	static final boolean kSyncFonts = true;
	static final boolean kDontSyncFonts = false;

    // peer data members
    static int sID = 0;
    /**
     * Each constructed pen takes the next value of the shared counter sID, so the first pen gets 0
     * and the second gets 1.
     */
    int fID = sID++;
    GraphicsHost fGraphicsHost;
    /**
     * Read from the host once in the constructor; fHostHeight keeps its -1 start value in this
     * class.
     */
    int fHostType = -1;
    int fHostHeight = -1;
    PenGraphicsState fGraphicsState;

    /**
     * The client graphics state last recorded by setCurrentClient; dispose clears it.
     */
    ClientGraphicsState fCurrentClient;

    // font info
    int fQuartzFontID;
    VFontPeer fFontPeer;
    float fFontSize;
    boolean fFontIsPlain;
    boolean fFontIsBold;
    boolean fFontIsItalic;
    /**
     * Reusable glyph-code buffer that starts at 255 entries; drawChars replaces it with a larger
     * array when a run of text is longer.
     */
    short[] fGlyphs = new short[255];

    /**
     * Starts true; setNeedsUpdate changes it only while fCanUpdate is true.
     */
    boolean fNeedsUpdate = true;
    /**
     * Set by setVisRgn(0) and initiateDispose, and cleared by any other setVisRgn value or by an
     * allowed setNeedsUpdate.
     */
    boolean fFullyClipped = false;

	/**
	 * When true, drawChars always takes the TextLayout path, even for simple Latin-1 text.
	 */
	boolean fUseTextBackOffPath = false;

	/**
	 * Six floats is the size PathIterator.currentSegment needs for a cubic segment (three x,y
	 * pairs); debugPrintPath reuses this array.
	 */
	float[] fCurrentSegment = new float[6];

	static final boolean kSameThreadFlushing = false;
	static final long kFlushPeriod = 50L;
	long fLastFlush = -1L;

	/**
	 * These match the shouldDraw argument of compositeDrawOrFill and paintShapeToImage: true
	 * strokes the outline and false fills the interior.
	 */
	static final boolean kDraw = true;
	static final boolean kFill = false;

	/**
	 * The host and its type are stored before initGraphicsState runs, because PenGraphicsState is
	 * built from the finished pen.
	 */
	public BasicPen(GraphicsHost graphicsHost) {
        fGraphicsHost = graphicsHost;
		fHostType = fGraphicsHost.getHostType();
		initGraphicsState();
	};

	public synchronized void resetToSystemDefaults() {
		fGraphicsState.resetToSystemDefaults();
	}

    synchronized void initGraphicsState() {
        // The cast requires every concrete subclass to implement StateSettablePen; otherwise
        // construction fails with a ClassCastException.
        fGraphicsState = new PenGraphicsState((StateSettablePen) this);
    };

    abstract boolean internalDrawImage(ClientGraphicsState clientData, BufferedImage image, Rectangle hostDeviceBoundsClipRect);

    abstract void setPrimitiveAntiAliasing(boolean isOn);

	/**
	 * Reports whether drawing may go ahead. drawChars calls endDraw only after this returned true.
	 */
	abstract boolean beginDraw(ClientGraphicsState clientData, boolean forText, boolean forDraw);

	abstract void endDraw();

	/**
	 * When this returns false, drawChars draws through TextLayout instead of drawGlyphs.
	 */
	abstract boolean getSimpleDraw();

    public abstract void draw(ClientGraphicsState clientData, Shape p);

    public abstract void fill(ClientGraphicsState clientData, Shape p);

	/**
	 * A false result tells drawChars that the glyphs were not drawn, and it then draws the same
	 * text with TextLayout.
	 */
	abstract boolean drawGlyphs(short[] glyphs, int numGlyphs, float xPos, float yPos);

	boolean fFlushSelf = true;

	/**
	 * A state of 0 marks the pen fully clipped; every other value clears that mark.
	 */
	public final void setVisRgn(int state) {
		if (state == 0)
			fFullyClipped = true;
		else
			fFullyClipped = false;
	}

	public final synchronized void tileFillWithImage(ClientGraphicsState clientData, int x, int y, int width, int height, TexturePaint texture) {
		// The texture's image is tiled over the rectangle with -1, -1 passed as the tile origin.
		drawTiledImageInRect(clientData, texture.getImage(), x, y, width, height, -1, -1);
	}

	public abstract void drawTiledImageInRect(ClientGraphicsState clientData, Image img, int dstX, int dstY, int dstW, int dstH, int origX, int origY);

	public final synchronized void setFlushSelf(boolean flush) {
		fFlushSelf = flush;

	}

	public abstract void copyRectFromHost(ClientGraphicsState clientData, Rectangle sourceRect, GraphicsHost sourceHost);

    boolean fCanUpdate = true;

	/**
	 * The pending update is recorded before the flag is cleared, because setNeedsUpdate does
	 * nothing once fCanUpdate is false. If updates were already disabled, nothing new is recorded.
	 */
	synchronized void setPenCanUpdate(boolean canUpdate) {
	if (!canUpdate) {
	setNeedsUpdate(true);

	}

    		fCanUpdate = canUpdate;

	}

    public synchronized void setNeedsUpdate(boolean needsUpdate) {
	// While updates are frozen, both fNeedsUpdate and fFullyClipped stay as they are.
	if (fCanUpdate) {
    		fNeedsUpdate = needsUpdate;
    		fFullyClipped = false;
	if (needsUpdate) {
    		// retire is empty here, so requesting an update only has a side effect in subclasses
    		// that override it.
    		retire();

	}
    }

	}

	int fPrimitivesSinceCheck = 0;

	void maybeFlush() {
		// Only tells the host it was drawn in; no flushing happens here.
		fGraphicsHost.drawnIn();
	}

	public abstract void flush();

	/**
	 * Empty hook; surface locking and retiring do nothing at this level.
	 */
	synchronized void retire() {}

	public synchronized void lockSurface() {}

	public synchronized void unlockSurface() {}

	public synchronized void syncTo(ClientGraphicsState clientData, boolean doSyncGraphics) {
		fGraphicsState.syncTo(clientData, doSyncGraphics);
	}

	/**
	 * Hints are dropped while no font peer has been set.
	 */
	public void setFontRenderingHints(boolean globalAntiAliasingOn, boolean fractionalPlacemementOn) {
		if (fFontPeer != null) {
			fFontPeer.setRenderingHints(globalAntiAliasingOn, fractionalPlacemementOn);
		}
	}

	public synchronized void fillRect(ClientGraphicsState clientData, int x, int y, int w, int h) {
		// The int rectangle and line overloads widen to float and call the abstract float versions
		// that subclasses implement.
		fillRect(clientData, (float) x, (float) y, (float) w, (float) h);
	}

	public synchronized void drawRect(ClientGraphicsState clientData, int x, int y, int w, int h) {
		drawRect(clientData, (float) x, (float) y, (float) w, (float) h);
	}

	public synchronized void drawLine(ClientGraphicsState clientData, int x1, int y1, int x2, int y2) {
			drawLine(clientData, (float) x1, (float) y1, (float) x2, (float) y2);
	}

	Shape getLineShape(int x1, int y1, int x2, int y2) {
		return getLineShape((float) x1, (float) y1, (float) x2, (float) y2);
	}

	Shape getLineShape(float x1, float y1, float x2, float y2) {
		Shape theLineShape = new Line2D.Float(x1, y1, x2, y2);
		return theLineShape;
	}

	// rebuilds a line shape from the end points of the given line
	Shape getLineShape(Shape s) {
		Shape theLineShape = null;

		// Only Line2D.Float and Line2D.Double are rebuilt, as a new Line2D.Double with the same
		// end points; any other shape, including other Line2D subclasses, is returned unchanged.
		if (s instanceof Line2D.Float || s instanceof Line2D.Double) {
			Line2D l = (Line2D) s;
			double x1 = l.getX1();
			double x2 = l.getX2();
			double y1 = l.getY1();
			double y2 = l.getY2();

			theLineShape = new Line2D.Double(x1, y1, x2, y2);
		} else {
			theLineShape = s;
		}

		return theLineShape;
	}

	// returns a fillable version of a horizontal or vertical line
	Shape prepareLineShape(final Line2D kTheShapeBeingDrawn) {
		Shape s1 = kTheShapeBeingDrawn;

		// source
		double x1 = kTheShapeBeingDrawn.getX1();
		double x2 = kTheShapeBeingDrawn.getX2();
		double y1 = kTheShapeBeingDrawn.getY1();
		double y2 = kTheShapeBeingDrawn.getY2();

		// if they're not the same, it's not an essentially horiz or vert line
		// so get out of the way
		if (x1 != x2 && y1 != y2) {
			return kTheShapeBeingDrawn;
		}

        // With the default stroke, the line becomes a rectangle anchored at its smaller corner,
        // with each side at least the stroke width. For example, (10,5)-(10,20) with width 1 gives
        // Rectangle2D(10,5,1,15), and a single point gives a width-by-width square.
        if (fGraphicsState.getStrokeIsDefault()) {
            float strokeWeight = fGraphicsState.getLineWidth();

			// make a filled rect which'll be bigger or equal to the dims of the draw line source
			s1 = new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.max(strokeWeight, Math.abs(x1 - x2)), Math.max(strokeWeight, Math.abs(y1 - y2)));
        } else {
            // a custom stroke supplies its own outline
            s1 = fGraphicsState.fStroke.createStrokedShape(kTheShapeBeingDrawn);
        }

        return s1;
	}


	final synchronized boolean compositeDrawOrFill(ClientGraphicsState clientData, Shape theShape, boolean shouldDraw) {
		// This value is never changed, so the method always returns true, including when an
		// exception was caught.
		boolean readyToContinue = true;

		try {
			// lines are turned into fillable shapes first
			Shape s = theShape;
			// Lines become fillable shapes first. A horizontal or vertical Line2D has a
			// zero-height or zero-width bounds box and would otherwise be skipped by the size
			// check below.
			if (s instanceof Line2D) {
				s = prepareLineShape((Line2D) s);
			}

			// Bounds are taken before the state transform is applied; the transformed device box
			// is computed from them later.
			Rectangle theHostBoundsSpaceBBox = s.getBounds();

			// Shapes whose integer bounds are empty in either direction draw nothing.
			if ((theHostBoundsSpaceBBox.width > 0) && (theHostBoundsSpaceBBox.height > 0)) {

				// non-alpha composites are composed by hand
				Composite clientComposite = fGraphicsState.getComposite();
				// A null composite or an AlphaComposite takes the else branch and paints straight
				// into an image fetched from the host.
				if ((clientComposite != null) && (!(clientComposite instanceof AlphaComposite))) {

					// a place to draw the filled or stroked shape
					BufferedImage scratchPad = null;

					// XORComposite gets no scratch pad, because its compose reads only the
					// onscreen pixels.
					if (!(clientComposite instanceof XORComposite)) {
						// The scratch pad is sized to the untransformed bounds, while the onscreen
						// image is fetched for the transformed bounds.
						scratchPad = fGraphicsHost.createCompatibleImage((int) theHostBoundsSpaceBBox.getWidth(), (int) theHostBoundsSpaceBBox.getHeight());
					}

					if (!(clientComposite instanceof XORComposite)) {
						// paint the shape into the scratchpad in whatever form is desired
						paintShapeToImage(s, scratchPad, shouldDraw, theHostBoundsSpaceBBox);
					}

					// create a host device (onscreen) bbox of the filled shape
					Rectangle hostDeviceSpaceBBox = fGraphicsState.getStateTransform().createTransformedShape(theHostBoundsSpaceBBox).getBounds();

					// then get an onscreen image from the host corresponding to that rect
					BufferedImage onscreenScratchPad = fGraphicsHost.getImage(hostDeviceSpaceBBox);

					// OK, now do the actual compose here. The onscreen image (dest) will contain the result of the composite

					ColorModel colorModel = onscreenScratchPad.getColorModel();

					// Source and destination share the onscreen image's colour model, and the
					// result is written back into the onscreen raster, which serves as both
					// destination input and output.
					CompositeContext compCtx = clientComposite.createContext(colorModel, colorModel, fGraphicsState.getRenderingHints());
					if (!(clientComposite instanceof XORComposite)) {
						compCtx.compose(scratchPad.getRaster(), onscreenScratchPad.getRaster(), onscreenScratchPad.getRaster());
					} else {
						// XOR works on the onscreen pixels alone
						compCtx.compose(null, onscreenScratchPad.getRaster(), onscreenScratchPad.getRaster());
					}

					// now blit the composite result back to the client onscreen target device rect
					setPrimitiveAntiAliasing(false);
					// The order is anti-aliasing off, then the clip set from the shape, then the
					// composed image drawn back at the device box it was fetched for.
					fGraphicsState.setClipFocusToShape(s, false, shouldDraw);
					// The composed image is handed over with the transformed device bounds it was
					// fetched for.
					internalDrawImage(clientData, onscreenScratchPad, hostDeviceSpaceBBox);
				} else {
					// transform the shape into host space and fill in the host bounds, looking at the intersection
					Rectangle transformedBBox = fGraphicsState.getStateTransform().createTransformedShape(theHostBoundsSpaceBBox).getBounds();

					// The device box is clipped to the host. The origin offset is the non-positive
					// distance from the transformed box to the clipped box. With an identity
					// transform, bounds x=-10 and the host starting at 0 give a clipped x of 0 and
					// an origin.x of -10.
					Rectangle hostDeviceSpaceBBox = fGraphicsHost.getBoundsNoCopy().intersection(transformedBBox);
					Point theOnscreenOrigin = new Point(0, 0);
					theOnscreenOrigin.x += transformedBBox.x - hostDeviceSpaceBBox.x;
					theOnscreenOrigin.y += transformedBBox.y - hostDeviceSpaceBBox.y;

					// Shapes lying entirely outside the host draw nothing.
					if ((hostDeviceSpaceBBox.width > 0) && (hostDeviceSpaceBBox.height > 0)) {
						// then get an onscreen image from the host corresponding to that rect and use that as our scratchpad
						BufferedImage onscreenScratchPad = fGraphicsHost.getImage(hostDeviceSpaceBBox);

						// back off from image types that can't be drawn into directly
						onscreenScratchPad = backoffToOtherImageIfNecessary(onscreenScratchPad);

						// render all of the filled/stroked shape into the scratchpad which was locked onscreen
						theHostBoundsSpaceBBox.x -= theOnscreenOrigin.x;
						// Continuing the example, bounds x goes from -10 to 0, so
						// paintShapeToImage translates by 0 and the part of the shape left of
						// device x 0 falls outside the image.
						theHostBoundsSpaceBBox.y -= theOnscreenOrigin.y;

						paintShapeToImage(s, onscreenScratchPad, shouldDraw, theHostBoundsSpaceBBox);

						// now blit the shape result back to the client onscreen target device rect
						setPrimitiveAntiAliasing(false);

						fGraphicsState.setClipFocusToShape(s, false, shouldDraw);
						// The image already holds the host's pixels with the shape painted over
						// them, and it is drawn back to the same clipped device box.
						internalDrawImage(clientData, onscreenScratchPad, hostDeviceSpaceBBox);
					}
				}
			}
        	} catch (Exception e) {
        	// Any exception is printed and the draw is abandoned; callers are not told, since the
        	// result stays true.
        	e.printStackTrace();
        }

		return readyToContinue;
	}

	/**
	 * Only colour, paint and stroke are copied, so the Graphics2D keeps its default clip and
	 * composite. setPaint runs after setColor, so the paint decides the pixels. The translation
	 * maps targetBounds' corner to pixel (0,0); with bounds at (40,30), shape point (40,30) lands
	 * at (0,0).
	 */
	final void paintShapeToImage(final Shape theShape, BufferedImage backOffImage, boolean shouldDraw, Rectangle targetBounds) {
        Graphics2D g2d = (Graphics2D) backOffImage.getGraphics();

		// set the context state for color, paint and stroke, but not clip or composite.
		g2d.setColor(fGraphicsState.getColor());
		g2d.setPaint(fGraphicsState.getPaint());
		g2d.setStroke(fGraphicsState.getStroke());
		g2d.translate(-targetBounds.x, -targetBounds.y);

		if (shouldDraw) {
			g2d.draw(theShape);
		} else {
			g2d.fill(theShape);
		}
	}

	/**
	 * Only a DirectColorModel is accepted: pixel size 32 maps to TYPE_INT_ARGB, 24 to TYPE_INT_RGB
	 * and 15 to TYPE_USHORT_555_RGB. Any other size, including 16, or any other colour model,
	 * throws an AWTError.
	 */
	static final int GetBIImageTypeFromRasterAndColorModel(Raster r, ColorModel c) {
		int result = -999;
		if (c instanceof DirectColorModel) {
			DirectColorModel dc = (DirectColorModel) c;
			int bitsPerPixel = dc.getPixelSize();
			switch (bitsPerPixel) {

				case 32:
					{
					result = (BufferedImage.TYPE_INT_ARGB);
					break;
				}

				case 15:
					{
					result = BufferedImage.TYPE_USHORT_555_RGB;
					break;
				}

				case 24:
					{
					result = BufferedImage.TYPE_INT_RGB;
					break;
				}

				default:
					{
					throw new AWTError("FINISH THIS");
				}

			}

		} else {
			throw new AWTError("FINISH THIS");
		}

		return result;
	}

    	/**
    	 * Gives storage bits per pixel: 32 for the four int types, 24 for TYPE_3BYTE_BGR and 16
    	 * for both ushort RGB types. Every other type prints a message, dumps the stack and
    	 * returns -1.
    	 */
    	static final int GetBitsPerPixel(int type) {
        		switch (type) {
        			case BufferedImage.TYPE_INT_RGB :
        			case BufferedImage.TYPE_INT_ARGB :
        			case BufferedImage.TYPE_INT_ARGB_PRE :
        			case BufferedImage.TYPE_INT_BGR :
        			{
        				return 32;
        			}
        			case BufferedImage.TYPE_3BYTE_BGR :
        			{
        				return 24;
        			}
        			case BufferedImage.TYPE_USHORT_555_RGB :
        			case BufferedImage.TYPE_USHORT_565_RGB :
        			{
        				return 16;
        			}
        			default :
        			{
        				System.out.println("unsupported image type : " + type);
        				Thread.dumpStack();
        			}
        		}
        		return -1;
    	}

	/**
	 * A NativeRGBARaster counts as 32 bits whatever the image type reports; otherwise the result
	 * comes from the image type and can be -1.
	 */
	static final int getBitsPerPixel(BufferedImage bi) {
		Raster raster = getRaster(bi);

		int result = -999;
		if (raster instanceof NativeRGBARaster) {
			result = 32;
		} else {
			// the below is only as good as your knowledge that the raster type
			// has been mapped serially to the java image type passed into this function.
			result = GetBitsPerPixel(bi.getType());
		}

		return result;
	}

	/**
	 * True for a NativeRGBARaster or one of the five listed int and ushort types; any other type
	 * is logged with a stack dump and gives false.
	 */
	static final boolean getSupportedByGL(BufferedImage bi) {
		boolean result = true;
		Raster raster = getRaster(bi);

		if (raster instanceof NativeRGBARaster) {
			result = true;
		} else {
			// the below is only as good as your knowledge that the raster type
			// has been mapped serially to the java image type passed into this function.
				result = true;
			switch (bi.getType()) {

				case BufferedImage.TYPE_INT_RGB :
				case BufferedImage.TYPE_INT_ARGB :
				case BufferedImage.TYPE_INT_ARGB_PRE :
				case BufferedImage.TYPE_USHORT_555_RGB :
				case BufferedImage.TYPE_USHORT_565_RGB : {
					result = true;
				} break;
				default : {
					System.out.println("GL unsupported image type : " + bi.getType());
					Thread.dumpStack();
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the image's backing array, so writes through it change the image. Native-pixel and
	 * GWorld buffers and unlisted types give null. A buffer class that does not match the type's
	 * case fails with a ClassCastException.
	 */
	static final Object getPixels(int biType, DataBuffer dataBuffer) {
		// pixels are only handed out for plain java data buffers
		Object pixels = null;
        	if ((dataBuffer instanceof NativePixelsDataBuffer) || (dataBuffer instanceof MacGWorldDataBuffer)) {
			pixels = null;
		} else {
        		// pull the pixels out of them:
        		switch (biType) {
        			case BufferedImage.TYPE_INT_RGB :
        			case BufferedImage.TYPE_INT_ARGB :
        			case BufferedImage.TYPE_INT_ARGB_PRE :
        			case BufferedImage.TYPE_INT_BGR : {
					pixels = ((DataBufferInt) dataBuffer).getData();
					break;
				}
        			case BufferedImage.TYPE_4BYTE_ABGR :
        			case BufferedImage.TYPE_4BYTE_ABGR_PRE :
        			case BufferedImage.TYPE_BYTE_GRAY :
        			case BufferedImage.TYPE_BYTE_INDEXED : {
        				pixels = ((DataBufferByte) dataBuffer).getData();
				break;
				}
        			case BufferedImage.TYPE_3BYTE_BGR :
        			case BufferedImage.TYPE_BYTE_BINARY : {
					pixels = ((DataBufferByte) dataBuffer).getData();
					break;
        			}
        			case BufferedImage.TYPE_USHORT_555_RGB :
        			case BufferedImage.TYPE_USHORT_565_RGB :
        			case BufferedImage.TYPE_USHORT_GRAY : {
					pixels = ((DataBufferUShort) dataBuffer).getData();
					break;
				}
				default : {
					break;
				}
			}
		}
		return pixels;
	}

	public synchronized void drawPolygonalShape(ClientGraphicsState clientData, Shape polygonalShape) {
		// Polygon and polygonal-shape calls pass the shape straight to the abstract draw or fill.
		draw(clientData, polygonalShape);
	}

	public synchronized void fillPolygonalShape(ClientGraphicsState clientData, Shape polygonalShape) {
		fill(clientData, polygonalShape);
	}

	public synchronized void drawPolygon(ClientGraphicsState clientData, Polygon polygon) {
		draw(clientData, polygon);
	}

	public synchronized void fillPolygon(ClientGraphicsState clientData, Polygon polygon) {
		fill(clientData, polygon);
	}

	public synchronized void drawOval(ClientGraphicsState clientData, int x, int y, int w, int h) {
		drawOval(clientData, (float) x, (float) y, (float) w, (float) h);
	}

	/**
	 * Int oval calls arrive here widened to float, and the ellipse is then stroked by the abstract
	 * draw.
	 */
	public synchronized void drawOval(ClientGraphicsState clientData, float x, float y, float w, float h) {
		Ellipse2D oval;
			oval = new Ellipse2D.Double(x, y, w, h);
		draw(clientData, oval);
	}

	public synchronized void fillOval(ClientGraphicsState clientData, int x, int y, int w, int h) {
		fillOval(clientData, (float) x, (float) y, (float) w, (float) h);
	}

	public synchronized void fillOval(ClientGraphicsState clientData, float x, float y, float w, float h) {
		Ellipse2D oval;
			oval = new Ellipse2D.Double(x, y, w, h);

		fill(clientData, oval);
	};

	static ColorModel sRGBDefaultColorModel = null;

	/**
	 * Built once and then shared: a 32-bit sRGB model with alpha in the top byte, then red, green
	 * and blue, premultiplied alpha, and int transfer type.
	 */
	static final ColorModel getRGBDefaultDirectColorModel() {
		if (sRGBDefaultColorModel == null)
		sRGBDefaultColorModel = new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 32, 0xff0000, 0xff00, 0xff, 0xff000000, true, DataBuffer.TYPE_INT);

		return sRGBDefaultColorModel;
	}

	/**
	 * Returns a new premultiplied ARGB image of the same size. getRGB and setRGB convert every
	 * pixel through default sRGB ARGB, using one int array of width times height; a 100x50 image
	 * uses 5000 ints with a stride of 100.
	 */
	static BufferedImage createTempBackoffARGBImage(BufferedImage bufferedImage) {

		// create a new ARGB image of the same size
		int w = bufferedImage.getWidth();
		int h = bufferedImage.getHeight();
		ColorModel tempColorModel = bufferedImage.getColorModel();
		Raster tempRaster = getRaster(bufferedImage);

		ColorModel temporaryRGB32Model = getRGBDefaultDirectColorModel();
		WritableRaster rgb32Raster = temporaryRGB32Model.createCompatibleWritableRaster(w, h);
		BufferedImage r32Scratchpad = new BufferedImage(temporaryRGB32Model, rgb32Raster, temporaryRGB32Model.isAlphaPremultiplied(), null);

		// copy the source pixels over as RGB
		int[] srcBufferInt = null;
		int srcStride;
		int atX = 0;
		int atY = 0;
		w = bufferedImage.getWidth();
		h = bufferedImage.getHeight();
		srcBufferInt = new int[w * h];
		srcStride = w;
		bufferedImage.getRGB(atX, atY, w, h, srcBufferInt, 0, srcStride);
		r32Scratchpad.setRGB(atX, atY, w, h, srcBufferInt, 0, srcStride);
		return r32Scratchpad;
	}

	/**
	 * The raster comes from the image's graphics configuration, which must be a
	 * VBIGraphicsConfiguration or the cast throws.
	 */
	static final Raster getRaster(BufferedImage bi) {
        	VBIGraphicsConfiguration gc = (VBIGraphicsConfiguration)
    							MacDirectColorModel.GetImageConfiguration(bi);
        	return gc.getRaster();
	}

	public synchronized void drawChars(ClientGraphicsState clientData, char[] data, int offset, int length, int x, int y) {
		drawChars(clientData, data, offset, length, (float) x, (float) y);
	}

	/**
	 * True as soon as any char in the range has a code of 256 or more, which stops the scan. An
	 * empty range gives false.
	 */
	boolean areComplexCharacters(char[] charArray, int offset, int length) {
		boolean areComplexCharacters = false;

		for (int i = offset; (!areComplexCharacters) && (i < offset + length); i++)
		if (charArray[i] >= 256) {
			areComplexCharacters = true;

		}

		return areComplexCharacters;
	}


	final synchronized void drawChars(ClientGraphicsState clientData, char[] data, int offset, int length, float x, float y) {
		// Returning early keeps an empty string from reaching TextLayout, which rejects empty
		// text, and skips beginDraw and endDraw entirely.
		if (length == 0) {

    		return;

		}

	boolean complete = true;

	do {
	// When beginDraw refuses, nothing is drawn, and complete stays true, so the loop ends.
	if (beginDraw(clientData, !complete, true)) {

		boolean containsComplexCharacters = areComplexCharacters(data, offset, length);
		// Non-simple drawing, any char of 256 or above, or the forced flag all send the text to
		// TextLayout on the client's mother graphics.
		if ((!getSimpleDraw()) || containsComplexCharacters || fUseTextBackOffPath) {
			TextLayout textLayout = new TextLayout(new String(data, offset, length), clientData.getFont(), clientData.getFontRenderContext());
			textLayout.draw(clientData.getMotherGraphics(), x, y);
			endDraw();
		} else {
	try {
			// The glyph buffer only grows and never shrinks, so it is reused for all shorter runs.
			if (fGlyphs.length < length) {
				fGlyphs = new short[length];

			}
			complete = drawGlyphs(fFontPeer.getGlyphsFromUnicodes(data, fGlyphs, offset, length), length, x, y);
			// After the TextLayout fallback, complete is set back to true. A pass that finishes
			// normally always leaves complete true, so the loop body runs once.
			if (!complete) {
				// backoff to TextLayout
				TextLayout textLayout = new TextLayout(new String(data, offset, length), clientData.getFont(),
				clientData.getFontRenderContext());
				textLayout.draw(clientData.getMotherGraphics(), x, y);
				complete = true;

			}

	} finally {

		// endDraw runs only when beginDraw succeeded. The TextLayout branch above calls endDraw
		// itself.
		endDraw();

	}

		}

	}


	} while (!complete);

	}

	/**
	 * Shares one buffer of at least 25 chars between calls. The returned array may be longer than
	 * the string, so only its first length chars are valid: "hello" fills 5 of 25.
	 */
	final char[] getStringChars(final String str, final int length) {
	if ((fDrawStringCharsCache == null) || (fDrawStringCharsCache.length < length)) {
	    fDrawStringCharsCache = new char[Math.max(25, length)];

	}

	    str.getChars(0, length, fDrawStringCharsCache, 0);

	return fDrawStringCharsCache;

	}

	char[] fDrawStringCharsCache;

	/**
	 * An empty string still reaches drawChars, which returns without drawing.
	 */
	public synchronized void drawString(ClientGraphicsState clientData, String str, float x, float y) {
		if (str == null) {

			throw new NullPointerException("string is null");

		}

		int len = str.length();

		char data[] = getStringChars(str, len);

		drawChars(clientData, data, 0, len, x, y);
	}

	/**
	 * While a theme brush is active, the stored paint must be a ThemeBrush, and its texture paint
	 * is used instead.
	 */
	Paint getPaint() {
	Paint curPaint = fGraphicsState.getPaint();
	if (fGraphicsState.getThemeBrushActive())
		curPaint = ((ThemeBrush)curPaint).getTexturePaint();
	return curPaint;
	};

	Paint getBackgroundPaint() {
	Paint curPaint = fGraphicsState.getBackground();
	if (fGraphicsState.getBackgroundThemeBrushActive())
		curPaint = ((ThemeBrush)curPaint).getTexturePaint();
	return curPaint;
	};


	/**
	 * Passed to every PaintContext here, so paint rasters are produced in device space with no
	 * extra transform.
	 */
	static final AffineTransform kIdentityTransform = new AffineTransform();


	/**
	 * BufferedImage needs a raster whose minimum x and y are 0, so a raster placed at the clipped
	 * bounds' corner is moved to the origin first. The raster must also be writable for the cast
	 * to succeed.
	 */
	final BufferedImage getPaintImage(Paint paint, Rectangle rawUserSpaceDeviceBounds, Rectangle clippedHostDeviceBounds) {
	PaintContext pc = paint.createContext(getRGBDefaultDirectColorModel(), rawUserSpaceDeviceBounds, clippedHostDeviceBounds, kIdentityTransform, fGraphicsState.getRenderingHints());
	Raster paintRaster = pc.getRaster(clippedHostDeviceBounds.x, clippedHostDeviceBounds.y, clippedHostDeviceBounds.width, clippedHostDeviceBounds.height);
	if ((paintRaster.getMinX() != 0) || (paintRaster.getMinY() != 0))
		paintRaster = paintRaster.createTranslatedChild(0, 0);
	BufferedImage tempPaintImage = new BufferedImage(pc.getColorModel(), (WritableRaster)paintRaster, false, null);
	return backoffToOtherImageIfNecessary(tempPaintImage);
	}

	/**
	 * Has the same setup as getPaintImage but makes no image; returnValues must hold at least two
	 * slots, receiving the raster and then the colour model.
	 */
	final void getPaintRasterAndColorModel(Paint paint, Rectangle rawUserSpaceDeviceBounds, Rectangle clippedHostDeviceBounds, Object[] returnValues) {
	PaintContext pc = paint.createContext(getRGBDefaultDirectColorModel(), rawUserSpaceDeviceBounds, clippedHostDeviceBounds, kIdentityTransform, fGraphicsState.getRenderingHints());
	Raster paintRaster = pc.getRaster(clippedHostDeviceBounds.x, clippedHostDeviceBounds.y, clippedHostDeviceBounds.width, clippedHostDeviceBounds.height);
	if ((paintRaster.getMinX() != 0) || (paintRaster.getMinY() != 0))
		paintRaster = paintRaster.createTranslatedChild(0, 0);

	returnValues[0] = paintRaster;

	returnValues[1] = pc.getColorModel();
	}

	public static boolean isSupportedByCGAsSource(BufferedImage anImage) {
		boolean supported = false;

		// Any image backed by a GWorld buffer qualifies; otherwise only the eight int, 4-byte and
		// ushort types listed below do.
		if (getRaster(anImage).getDataBuffer() instanceof MacGWorldDataBuffer) {
			supported = true;
		} else {
			switch (anImage.getType()) {
				case BufferedImage.TYPE_INT_ARGB_PRE:
					supported = true;
					break;
				case BufferedImage.TYPE_INT_ARGB:
					supported = true;
					break;
				case BufferedImage.TYPE_4BYTE_ABGR_PRE:
					supported = true;
					break;
				case BufferedImage.TYPE_4BYTE_ABGR:
					supported = true;
					break;
				case BufferedImage.TYPE_INT_RGB:
					supported = true;
					break;
				case BufferedImage.TYPE_INT_BGR:
					supported = true;
					break;
				case BufferedImage.TYPE_USHORT_555_RGB:
					supported = true;
					break;
				case BufferedImage.TYPE_USHORT_565_RGB:
					supported = true;
					break;
			}
		}

		return supported;
	}

        /**
         * This is stricter than the source check. Both 4-byte ABGR types and TYPE_3BYTE_BGR are
         * rejected explicitly, and TYPE_INT_BGR and every unlisted type fall through as false.
         */
        static public boolean isSupportedByCGAsDestination(BufferedImage anImage) {
		boolean supported = false;

		// images backed by a GWorld data buffer can always be drawn into
		if (getRaster(anImage).getDataBuffer() instanceof MacGWorldDataBuffer) {
			supported = true;
		} else {
			switch (anImage.getType()) {
				case BufferedImage.TYPE_INT_ARGB_PRE:
					supported = true;
					break;
				case BufferedImage.TYPE_INT_ARGB:
					supported = true;
					break;
				case BufferedImage.TYPE_4BYTE_ABGR_PRE:
					supported = false;
					break;
				case BufferedImage.TYPE_4BYTE_ABGR:
					supported = false;
					break;
				case BufferedImage.TYPE_INT_RGB:
					supported = true;
					break;
				case BufferedImage.TYPE_3BYTE_BGR:
					supported = false;
					break;
				case BufferedImage.TYPE_USHORT_555_RGB:
					supported = true;
					break;
				case BufferedImage.TYPE_USHORT_565_RGB:
					supported = true;
					break;
			}
		}

		return supported;
	}

	/**
	 * Types that are copied into ARGB report 32; any other type uses GetBitsPerPixel and so can
	 * give -1.
	 */
	static int GetBackOffBitsPerPixel(BufferedImage bufferedImage) {
		int backOffBitsPerPixel;

		BufferedImage tempBufferedImage = bufferedImage;

		switch (bufferedImage.getType()) {
			case BufferedImage.TYPE_CUSTOM:
			case BufferedImage.TYPE_3BYTE_BGR:
			case BufferedImage.TYPE_4BYTE_ABGR:
			case BufferedImage.TYPE_4BYTE_ABGR_PRE:
			case BufferedImage.TYPE_BYTE_GRAY:
			case BufferedImage.TYPE_USHORT_GRAY:
			case BufferedImage.TYPE_BYTE_BINARY:
			case BufferedImage.TYPE_BYTE_INDEXED:
				backOffBitsPerPixel = 32;
				break;
			default:
				backOffBitsPerPixel = GetBitsPerPixel(bufferedImage.getType());
				break;
		}

		return backOffBitsPerPixel;
	}

	/**
	 * A custom image with a NativeRGBAColorModel stays custom. Other custom images and the listed
	 * byte and gray types map to TYPE_INT_ARGB_PRE, the layout createTempBackoffARGBImage
	 * produces, and all remaining types are kept.
	 */
	static int GetBackOffImageType(BufferedImage bufferedImage) {
		int backOffImageType = bufferedImage.getType();

		BufferedImage tempBufferedImage = bufferedImage;

		switch (bufferedImage.getType()) {
			case BufferedImage.TYPE_CUSTOM:
				// native RGBA images stay as they are
				if (bufferedImage.getColorModel() instanceof NativeRGBAColorModel) {
					backOffImageType = BufferedImage.TYPE_CUSTOM;
				} else {
				backOffImageType = BufferedImage.TYPE_INT_ARGB_PRE;
				}
				break;
			case BufferedImage.TYPE_3BYTE_BGR:
			case BufferedImage.TYPE_4BYTE_ABGR:
			case BufferedImage.TYPE_4BYTE_ABGR_PRE:
			case BufferedImage.TYPE_BYTE_GRAY:
			case BufferedImage.TYPE_USHORT_GRAY:
			case BufferedImage.TYPE_BYTE_BINARY:
			case BufferedImage.TYPE_BYTE_INDEXED:
				backOffImageType = BufferedImage.TYPE_INT_ARGB_PRE;
				break;
			default:
				backOffImageType = bufferedImage.getType();
				break;
		}

		return backOffImageType;
	}

	/**
	 * A single slot shared by all pens, holding the last copy made by
	 * backoffToOtherImageIfNecessary.
	 */
	static BufferedImage fLastBackOff = null;

	static final BufferedImage backoffToOtherImageIfNecessary(BufferedImage originalImage) {
		BufferedImage tempBufferedImage = originalImage;

		// images of the listed types are copied into an ARGB image
		switch (tempBufferedImage.getType()) {
			case BufferedImage.TYPE_3BYTE_BGR:
			case BufferedImage.TYPE_4BYTE_ABGR:
			case BufferedImage.TYPE_4BYTE_ABGR_PRE:
			case BufferedImage.TYPE_BYTE_GRAY:
			case BufferedImage.TYPE_USHORT_GRAY:
			case BufferedImage.TYPE_BYTE_BINARY:
			case BufferedImage.TYPE_BYTE_INDEXED:
			{
				BufferedImage biDest;
				// When handed the exact object it produced last time, this returns it as is; any
				// other image of a listed type gets a fresh copy, which then replaces the cached
				// one.
				if (originalImage == fLastBackOff) {
					biDest = fLastBackOff;
				} else {
					biDest = createTempBackoffARGBImage(originalImage);
					fLastBackOff = biDest;
				}
				tempBufferedImage = biDest;
				break;
			}
		}

		return tempBufferedImage;
	}



	/**
	 * Also converts TYPE_INT_BGR, and creates a new copy on every call without using fLastBackOff.
	 */
	static BufferedImage glBackoffToOtherImageIfNecessary(BufferedImage originalImage) {
		BufferedImage tempBufferedImage = originalImage;

		switch (tempBufferedImage.getType()) {
			case BufferedImage.TYPE_INT_BGR:
			case BufferedImage.TYPE_3BYTE_BGR:
			case BufferedImage.TYPE_4BYTE_ABGR:
			case BufferedImage.TYPE_4BYTE_ABGR_PRE:
			case BufferedImage.TYPE_BYTE_GRAY:
			case BufferedImage.TYPE_USHORT_GRAY:
			case BufferedImage.TYPE_BYTE_BINARY:
			case BufferedImage.TYPE_BYTE_INDEXED:
			{
				BufferedImage biDest;
				biDest = createTempBackoffARGBImage(originalImage);
				tempBufferedImage = biDest;
				break;
			}
		}

		return tempBufferedImage;
	}

    protected final synchronized void setCurrentClient(ClientGraphicsState clientData) {
        // Only the reference is recorded; no other state changes when the client switches.
        if (clientData != fCurrentClient) {
            fCurrentClient = clientData;
        }
    }
    protected final synchronized ClientGraphicsState getCurrentClient() {
        return fCurrentClient;
    }

    public synchronized void initiateDispose() {
    		// Marking the pen fully clipped before dispose lets code that checks fFullyClipped
    		// treat the pen as having nothing visible.
    		fFullyClipped = true;
        dispose();
    }

    /**
     * Clears the state, client, host, font peer and glyph buffer. Calls that then reach
     * fGraphicsState or fGraphicsHost fail with a NullPointerException.
     */
    public synchronized void dispose() {

    	fGraphicsState = null;

		fCurrentClient = null;

		fGraphicsHost = null;

		fFontPeer = null;

		fGlyphs = null;

    }

    /**
     * Runs the iterator to its end, so the caller cannot reuse it. Only move and line segments
     * print their coordinates. The result tells whether the path uses the even-odd winding rule.
     */
    protected final synchronized boolean debugPrintPath(PathIterator pi) {
        System.err.println("----------debugPrintPath---------- " + pi);

        boolean useEvenOddPath = (pi.getWindingRule() == PathIterator.WIND_EVEN_ODD);
        System.err.println(" eofill " + useEvenOddPath);
        float[] currentPathSegment = fCurrentSegment;

        while (!pi.isDone()) {
            int q = (pi.currentSegment(currentPathSegment));
            switch (q) {
                case PathIterator.SEG_MOVETO:
                    System.err.println("Move to (" + currentPathSegment[0] + ", " + currentPathSegment[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    System.err.println("Line to (" + currentPathSegment[0] + ", " + currentPathSegment[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    System.err.println("Quad to");
                    break;
                case PathIterator.SEG_CUBICTO:
                    System.err.println("Cubic to");
                    break;
                case PathIterator.SEG_CLOSE:
                    System.err.println("Path Close");
                    break;
                default:
                    System.err.println("unknown path segment encountered while digesting java path");
                    Thread.dumpStack();
            }
            pi.next();
        }
        return useEvenOddPath;
    }

    public abstract void clientEndDraw(ClientGraphicsState clientData);

    public abstract int clientBeginDrawGetContext(ClientGraphicsState clientData);

    public abstract Object clientBeginDrawGetLock();

    public abstract void getOnscreenBits(BufferedImage okAbstractOffscreenImage, Rectangle hostDeviceBoundsClipRect, GraphicsHost hostOrNull);

    public abstract void copyArea(ClientGraphicsState clientData, int x, int y, int width, int height, int dx, int dy);

    public abstract void drawVerticallyTiledImageInRect(ClientGraphicsState clientData, Image img, int dstX, int dstY, int dstW, int dstH, int origX, int origY);

    public abstract void drawHorizontallyTiledImageInRect(ClientGraphicsState clientData, Image img, int dstX, int dstY, int dstW, int dstH, int origX, int origY);

    public abstract boolean drawImage(ClientGraphicsState clientData, Image img, int curX, int curY, int finalX, int finalY, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer);

    public abstract boolean drawImage(ClientGraphicsState clientData, Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer);

    public abstract boolean drawImage(ClientGraphicsState clientData, Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer);

    public abstract boolean drawImage(ClientGraphicsState clientData, Image img, int x, int y, Color bgcolor, ImageObserver observer);

    public abstract boolean drawImage(ClientGraphicsState clientData, Image img, int x, int y, int width, int height, ImageObserver observer);

    public abstract boolean drawImage(ClientGraphicsState clientData, Image img, int x, int y, ImageObserver observer);

    public abstract void drawImage(ClientGraphicsState clientData, BufferedImage src, BufferedImageOp filter, int x, int y);

    public abstract boolean drawImage(ClientGraphicsState clientData, Image img, AffineTransform xform, ImageObserver obs);

    public abstract void clearRect(ClientGraphicsState clientData, int x, int y, int w, int h);

    public abstract void alphaClearRect(ClientGraphicsState clientData, int x, int y, int w, int h);

    /**
     * These float forms are the targets of the int fillRect, drawRect and drawLine overloads
     * above.
     */
    public abstract void fillRect(ClientGraphicsState clientData, float x, float y, float w, float h);

    public abstract void drawRect(ClientGraphicsState clientData, float x, float y, float w, float h);

    public abstract void drawLine(ClientGraphicsState clientData, float x1, float y1, float x2, float y2);

    public abstract void drawPolyline(ClientGraphicsState clientData, int[] xPoints, int[] yPoints, int nPoints);

    public abstract void drawGlyphVector(ClientGraphicsState clientData, GlyphVector g, float x, float y);

}
