package com.apple.mrj.internal.awt.graphics;

import java.awt.Color;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;

/**
 * Pen :  This class is an interface that provides a collection of
 * drawing primitives.  It is based on what the JDK states belongs
 * to the Graphics class hierarchy, and provides the Graphics2D class
 * with implementations of primitives.  Pen knows nothing about
 * color, transformation, clipping, shape interpretation, etc..  It
 * assumes all methods are called with apropriate *world* coordinates
 * and an inset visible region.  Any preperation of the shape, such
 * as transformation, offseting, clipping, etc.. should be managed in
 * the client, thereby allowing the pen to be 'state-less'.
 */
public interface Pen {
	/**
	 * Rendering preference values. kQuality is 0, so an int field that was never set reads as
	 * quality.
	 */
	public static final int kQuality = 0;
	public static final int kSpeed = 1;
	/**
	 * Tiling direction selectors. kTileBoth (2) repeats on both axes, matching
	 * drawTiledImageInRect. The other two match the horizontal and vertical tiling methods.
	 */
	public static final int kTileHorizontal = 0;
	public static final int kTileVertical = 1;
	public static final int kTileBoth = 2;
// Misc
	public void dispose();
	public void flush();
	public void lockSurface();
	public void unlockSurface();
	public void initiateDispose();
	public void setVisRgn(int nrgn);
	public void setNeedsUpdate(boolean flag);
	public void syncTo(ClientGraphicsState drawcgs, boolean resyncBounds);
	public void setFlushSelf(boolean flag);
// drawing shapes
	public void draw(ClientGraphicsState drawcgs, Shape s);
	public void fill(ClientGraphicsState drawcgs, Shape s);
// Drawing strings
	public void drawChars(ClientGraphicsState drawcgs, char data[], int offset, int length, int x, int y);
	public void drawString(ClientGraphicsState drawcgs, String str, float x0, float y0);
	public void drawGlyphVector(ClientGraphicsState drawcgs, GlyphVector g, float x, float y);
// Drawing Polys
	public void drawPolyline(ClientGraphicsState drawcgs, int xpts[], int ypts[], int npts);
	public void drawPolygon(ClientGraphicsState drawcgs, Polygon poly);
	public void fillPolygon(ClientGraphicsState drawcgs, Polygon poly);
	public void drawPolygonalShape(ClientGraphicsState drawcgs, Shape s);
	public void fillPolygonalShape(ClientGraphicsState drawcgs, Shape s);
// Drawing lines and rectangles
	public void drawLine(ClientGraphicsState drawcgs, int x0, int y0, int x1, int y1);
	public void drawLine(ClientGraphicsState drawcgs, float x0, float y0, float x1, float y1);
	public void drawRect(ClientGraphicsState drawcgs, int x0, int y0, int width, int height);
	public void drawRect(ClientGraphicsState drawcgs, float x0, float y0, float width, float height);
	public void fillRect(ClientGraphicsState drawcgs, int x0, int y0, int width, int height);
	public void fillRect(ClientGraphicsState drawcgs, float x0, float y0, float width, float height);
	public void drawOval(ClientGraphicsState drawcgs, int x0, int y0, int width, int height);
	public void drawOval(ClientGraphicsState drawcgs, float x0, float y0, float width, float height);
	public void fillOval(ClientGraphicsState drawcgs, int x0, int y0, int width, int height);
	public void fillOval(ClientGraphicsState drawcgs, float x0, float y0, float width, float height);
// Clearing Rect (rect is in user (java) coordinates)
	public void alphaClearRect(ClientGraphicsState drawcgs, int x0, int y0, int width, int height);
	public void clearRect(ClientGraphicsState drawcgs, int x0, int y0, int width, int height);
// Drawing Images
	public boolean drawImage(ClientGraphicsState drawcgs, Image img, AffineTransform xform, ImageObserver obs);
	public void drawImage(ClientGraphicsState drawcgs, BufferedImage img, BufferedImageOp op, int x, int y);
	public boolean drawImage(ClientGraphicsState drawcgs, Image img, int x, int y, ImageObserver obs);
	public boolean drawImage(ClientGraphicsState drawcgs, Image img, int x, int y, int width, int height, ImageObserver obs);
	public boolean drawImage(ClientGraphicsState drawcgs, Image img, int x, int y, Color bgcolor, ImageObserver obs);
	public boolean drawImage(ClientGraphicsState drawcgs, Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver obs);
	/**
	 * Corner form: the source rectangle (sx0,sy0)-(sx1,sy1) is scaled to fit the destination
	 * rectangle (dx0,dy0)-(dx1,dy1).
	 */
	public boolean drawImage(ClientGraphicsState drawcgs, Image img, int dx0, int dy0, int dx1, int dy1, int sx0, int sy0, int sx1, int sy1, ImageObserver obs);
	public boolean drawImage(ClientGraphicsState drawcgs, Image img, int dx0, int dy0, int dx1, int dy1, int sx0, int sy0, int sx1, int sy1, Color bgcolor, ImageObserver obs);
	/**
	 * The target area is given by two corners (x1,y1)-(x2,y2), not by a width and height as in
	 * fillRect.
	 */
	public void drawTiledImageInRect(ClientGraphicsState drawcgs, Image img, int x1, int y1, int x2, int y2, int sx, int sy);
	public void drawHorizontallyTiledImageInRect(ClientGraphicsState drawcgs, Image img, int x1, int y1, int x2, int y2, int sx, int sy);
	public void drawVerticallyTiledImageInRect(ClientGraphicsState drawcgs, Image img, int x1, int y1, int x2, int y2, int sx, int sy);
// Copy Area
	public void copyArea(ClientGraphicsState drawcgs, int x, int y, int width, int height, int dx, int dy);
// createScreenCompatibleImage
	public void getOnscreenBits(BufferedImage img, Rectangle bounds, GraphicsHost host);
	public void copyRectFromHost(ClientGraphicsState drawcgs, Rectangle bounds, GraphicsHost host);
// client's notification of drawing
	public Object clientBeginDrawGetLock();
	public int clientBeginDrawGetContext(ClientGraphicsState drawcgs);
	public void clientEndDraw(ClientGraphicsState drawcgs);
}
