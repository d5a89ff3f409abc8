/*
 * Renders AWT drawing calls into a BufferedImage taken from the host by writing its pixels
 * directly. Each drawing entry first calls beginDraw, which makes the given client state current
 * and syncs the shared fGraphicsState to it. Shapes then go to compositeDrawOrFill, and images go
 * through masterDrawImage, which draws them with Java2D into a temporary ARGB image and copies its
 * pixels into fImage with setRGB. The StateSettablePen setters here have empty bodies, so state
 * reaches this pen through fGraphicsState.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.AWTError;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;

class SetRGBPen extends BasicPen implements Pen, StateSettablePen
{
	/**
	 * The destination raster that draws write into, fetched once from the host.
	 */
	BufferedImage fImage;
	
	public SetRGBPen(GraphicsHost g) {
		super(g);
		// The host must be a VBIGraphicsConfiguration; any other GraphicsHost fails this cast.
		fImage = ((VBIGraphicsConfiguration) g).getImage();
	}

	public synchronized void drawGlyphVector(ClientGraphicsState gc, GlyphVector gv, float x, float y) {
		if(beginDraw(gc,false)) {
			// The outline is in glyph-vector space, so the state is shifted by (x,y) for the fill
			// and shifted back afterwards so later calls see the original translation.
			gc.translate(x,y);
			fill(gc, gv.getOutline());
			gc.translate(-x,-y);
		}
	}
	
	public synchronized void drawLine(ClientGraphicsState gc, float x1, float y1, float x2, float y2) {
		if(beginDraw(gc,false))
			compositeDrawOrFill(gc,getLineShape(x1,y1,x2,y2),true);
	}
    public synchronized void drawPolyline(ClientGraphicsState gc, final int xPoints[], 
							final int yPoints[], int npoints) {
			if(beginDraw(gc,false)) {
			// Draws npoints-1 separate segments, one per consecutive pair; npoints 3 gives (p0,p1)
			// and (p1,p2), and npoints 0 or 1 draws nothing.
			for(int i=0; i<npoints-1; i++)
				compositeDrawOrFill(gc,getLineShape(xPoints[i],yPoints[i],xPoints[i+1],yPoints[i+1]),true);
		}
	}
	
	public synchronized void drawRect(ClientGraphicsState gc, float x1, float y1, float width, float height) {
		draw(gc,new Rectangle2D.Float(x1,y1,width,height));
	}
	
	public synchronized void alphaClearRect(ClientGraphicsState gc, int x1, int y1, int width, int height) {
	}
	
	public synchronized void clearRect(ClientGraphicsState gc, int x1, int y1, int width, int height) {
		if(beginDraw(gc,false)) {
			Color fore = fGraphicsState.getColor();
			// compositeDrawOrFill paints with the current foreground and paint, so both are
			// pointed at the background for this fill and then set back to the saved getColor()
			// value.
			fGraphicsState.fForeground = fGraphicsState.fBackground; // pretend foreground is background
			fGraphicsState.fPaint = fGraphicsState.fBackground; 
			compositeDrawOrFill(gc,new Rectangle(x1, y1,width,height),false);
			fGraphicsState.fForeground = fore;
			fGraphicsState.fPaint = fore;
		}
	}

	public synchronized void fillRect(ClientGraphicsState gc, float x1, float y1, float width, float height) {
		fill(gc,new Rectangle2D.Float(x1,y1,width,height));
	}
	
	public synchronized void drawOval(ClientGraphicsState gc, float x, float y, float width, float height) {
		draw(gc, new Ellipse2D.Double(x,y,width,height));
	}
	
	public synchronized void fillOval(ClientGraphicsState gc, float x, float y, float width, float height) {
		fill(gc,new Ellipse2D.Double(x,y,width,height));
	}
	
    public void setRectangleClip(float x, float y, float width, float height, boolean clipToShape) {
    	
    }
	public void flush() {}


	public void drawTiledImageInRect(ClientGraphicsState gc, Image img, int tileX, int tileY, int tileWidth, int tileHeight, 
							   			 int clipX, int clipY) {
	}

	boolean drawGlyphs(short glyphs[], int count, float x, float y) {
		return false;
	}
	
	boolean getUsebackOffTextPath() {
		return true;
	}

	boolean getSimpleDraw() {
		return false;
	}
	
    boolean beginDraw(ClientGraphicsState gc, boolean isRender, boolean forFlush) {
    	// The client switches only when a different state object draws; the max clip is copied
    	// from a client only while it is still null, and is kept after that.
    	if(gc!=getCurrentClient()) {
    		setCurrentClient(gc);
    		if(fGraphicsState.fMaxClip==null)
    			fGraphicsState.fMaxClip = gc.fMaxClip;
    	}
    	// Syncing runs on every call, not only on a client switch, so changes made to the same
    	// client between draws still take effect.
    	fGraphicsState.syncTo(gc,forFlush);
    	
    	// Always succeeds here, so every caller's guard passes; isRender is not consulted.
    	return true;
    }
    boolean beginDraw(ClientGraphicsState gc, boolean isRender) {
    	return beginDraw(gc, isRender, false);
    }
	public void setPrimitiveAntiAliasing(boolean antiAlias) {
		
	}

    public void setShapeClip(Shape clip, boolean clipToShape) {
    	
	}
		

    public synchronized void draw(ClientGraphicsState gc, Shape s) {
		if(beginDraw(gc,false,false))
			compositeDrawOrFill(gc,s,true);
    }

    public synchronized void fill(ClientGraphicsState gc, Shape s) {
		if(beginDraw(gc,false))
			compositeDrawOrFill(gc,s,false);
    }
    
    boolean masterDrawImage(ClientGraphicsState gc,Image image, int dx1, int dy1, int dx2, int dy2,
				    int sx1, int sy1, int sx2, int sy2) {
    	// Only BufferedImage sources are handled; other Image types fail this cast.
    	BufferedImage clientImage = (BufferedImage) image;
    	
    	// create the offscreen ARGB image into which the client image will be drawn
    	BufferedImage tempImage = createTempBackoffARGBImage(fImage);
    	
    	// Draw into the ARGB image using java2d
    	Graphics imageG = tempImage.getGraphics();
    	// Java2D scales the source rectangle (sx1,sy1)-(sx2,sy2) onto the destination rectangle
    	// (dx1,dy1)-(dx2,dy2) inside the temporary image.
    	imageG.drawImage(image,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2,null);
    	
    	// copy the temp image to the onscreen image
    	Rectangle bounds = new Rectangle(0,0,tempImage.getWidth(),tempImage.getHeight());
    	// The whole temporary image, anchored at (0,0), is copied into fImage, not only the
    	// destination rectangle.
    	internalDrawImage(gc,tempImage,bounds);

    	return true;
    }

    // note: bounds is the area in fImage that gets modified
    
    boolean internalDrawImage(ClientGraphicsState gc, BufferedImage image, Rectangle bounds) {
    	
		boolean retry = false;
		
		do {
			// While retry stays false the loop runs once and the method returns true, even when
			// the copy threw.
			if (beginDraw(gc,retry)) {
				try {
					int width = image.getWidth();
					int height = image.getHeight();
					int pixel[] = new int[width*height];
					// Pixels come back in the default ARGB form, row by row, with the image width
					// as scan width.
					image.getRGB(0, 0, width, height, pixel, 0, width);
					// The write reuses that scan width, so bounds must lie inside fImage and
					// within the array's width*height pixels; otherwise setRGB throws and the
					// catch below logs it.
					fImage.setRGB(bounds.x,bounds.y,bounds.width,bounds.height,pixel,0,width);
				} catch (Exception e2) {
					System.err.println("bounds : "+bounds);
					e2.printStackTrace();
				} finally {
					endDraw();			    	
				}
			}
		} while(retry);
    	
    	return !retry;
    }

    
    public synchronized boolean drawImage(ClientGraphicsState gc, Image img, int userx, int usery, int userw, int userh, 
    					   Color bgcolor, ImageObserver observer) {
    	return drawImage(gc,img,userx,usery,userw,userh,observer);
	}

	public synchronized boolean drawImage(ClientGraphicsState gc, Image img, int userx, int usery, int userw, int userh,
						   ImageObserver observer) {
		boolean result = false;

		if(beginDraw(gc,false)) {
			BufferedImage image = (BufferedImage) img;
			// Scales the whole source into the box; userx 10, usery 5, userw 20, userh 30 gives
			// destination corners (10,5) and (30,35), source corners (0,0) and (width,height).
			result = masterDrawImage(gc,img,userx,usery,userx+userw,usery+userh,0,0,image.getWidth(),image.getHeight());
		}
		return result;
	}

	public synchronized boolean drawImage(ClientGraphicsState gc, Image image, int dx1, int dy1, int dx2, int dy2,
		       					int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
    	return drawImage(gc,image,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2,observer);
	}

	public synchronized boolean drawImage(ClientGraphicsState gc, Image image, int dx1, int dy1, int dx2, int dy2,
								int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
    	return masterDrawImage(gc,image,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2);
	}
	
	public synchronized boolean drawImage(ClientGraphicsState gc, Image source, AffineTransform x, ImageObserver observer) {
		boolean result = false;
		
		if(beginDraw(gc,false)) {
			if(x!=null) { 
				setCTMTransform(x);
				throw new AWTError("Finish this");
			}
			BufferedImage image = (BufferedImage) source;
			int w = image.getWidth();
			int h = image.getHeight();
			// With no transform the image is drawn unscaled, its top-left at the origin.
			int tx = 0;
			int ty = 0;
				
			result = masterDrawImage(gc,source,tx,ty,tx+w,ty+h,0,0,w,h);
		}
		return result;
	}
	
	public synchronized boolean drawImage(ClientGraphicsState gc, Image img, int userx, int usery, ImageObserver observer) {
		boolean result = false;

		if(beginDraw(gc,false)) {
			BufferedImage image = (BufferedImage) img;
			int w = image.getWidth();
			int h = image.getHeight();

			// Drawn unscaled at (userx,usery): a 40x20 image placed at (3,4) covers (3,4) to
			// (43,24).
			result = masterDrawImage(gc,image,userx,usery,userx+w,usery+h,0,0,w,h);
		}
		return result;
	}

    public synchronized void drawImage(ClientGraphicsState gc, BufferedImage img, BufferedImageOp filter, int x, int y) {
		if(beginDraw(gc,false)) {
	    	if(filter!=null) {
	    		// Every op, AffineTransformOp included, is applied by filter into a new image. That
	    		// image is drawn at x,y at its own size.
	    		if(filter instanceof AffineTransformOp) {
	    			setCTMTransform(((AffineTransformOp)filter).getTransform());
	    			img = filter.filter(img,null);
	    		} else 
	    			img = filter.filter(img,null);
	    	}
	    	BufferedImage image = img;
			int w = image.getWidth();
			int h = image.getHeight();
			
			masterDrawImage(gc,image,x,y,x+w,y+h,0,0,w,h);
		}
    }
    
    public synchronized boolean drawImage(ClientGraphicsState gc, Image img, int x, int y, Color bgcolor, ImageObserver observer) {
    	return drawImage(gc,img,x,y,observer);
	}

	public void endDraw() {
	}
	
	public synchronized void getOnscreenBits(BufferedImage thru, Rectangle rect, GraphicsHost through) {
	}
		
	public synchronized void copyRectFromHost(ClientGraphicsState gc, Rectangle requestedBounds, GraphicsHost host) {
	}
		    
	public void drawHorizontallyTiledImageInRect(ClientGraphicsState gc, Image image, int imageX, int imageY, int imageWidth, int imageHeight, 
			     		          								int clipMinX, int clipMinY) {
	}

	public void drawVerticallyTiledImageInRect(ClientGraphicsState gc, Image image, int imageX, int imageY, int imageWidth, int imageHeight, 
			     		          							 int clipMinX, int clipMinY) {
	}

	public void copyArea(ClientGraphicsState gc, int x, int y, int width, int height, int dx, int dy) {
	}

    public boolean penHasNoErrors() {
    	return true;
    }
    
    /**
     * The lock is the pen itself, the same monitor the synchronized drawing methods hold, so a
     * client holding it keeps them out.
     */
    public synchronized Object clientBeginDrawGetLock() {
    	return this;
    }

	public int clientBeginDrawGetContext(ClientGraphicsState gc) {
		return -1;
	}
	
    public void clientEndDraw(ClientGraphicsState gc) {
    }
    
	// This class must implement StateSettable, but does not use it
	
	public void setColor(Color color) {
	}

	public void setFontRenderingHints(boolean antiAlias, boolean nonIntegerMetric) {
	}

	public void setFont(Font f) {
	}

	public void setComposite(Composite c) {
	}

	public void setXORMode(Color c1, Color c2) {
	}

	public void setPaintMode(Color oldColor) {
	}

	public void setDeviceCTM() {
	}

	public int getCTM(int points) {
		return -1;
	}

	public void setCTM(int points) {
	}

	public void setScaleOnlyTransform(int x, int y) {
	}

	public void setScaleOnlyTransform(float x, float y) {
	}
	
	public void setTranslateOnlyTransform(int x, int y) {
	}

	public void setTranslateOnlyTransform(float x, float y) {
	}

	public void setCTMTransform(AffineTransform x) {
	}
	public void setLineProperties(float penWidth, int endCap, int joinCap) {
	}

	public void setLineDash(float phase, float dashes[], int dashCount) {
	}

}
