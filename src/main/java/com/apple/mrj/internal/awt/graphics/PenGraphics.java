/*
 * Implements the Graphics2D drawing interface by delegation: drawing settings (clip, transform,
 * color, font, paint, stroke, composite, hints) live in a ClientGraphicsState, and drawing calls
 * go to a Pen fetched from a GraphicsHost, with most Pen calls taking that state as their first
 * argument. Shape drawing picks a specialised Pen method by the shape's class and falls back to a
 * polygon-only path or a general path. Image drawing first reduces a multi-resolution image to one
 * variant. BufferedImages then go to the Pen, while other images go through their VImage
 * representation, with errors reported to the observer. Copies made by create and clone share the
 * host but take a state cloned with the copy as owner, plus a pen fetched again from the host.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MultiResolutionImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.RenderContext;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import sun.awt.ConstrainableGraphics;
import sun.font.StandardGlyphVector;

/**
 * Besides Graphics2D it implements ConstrainableGraphics, whose constrain call narrows the drawing
 * area through the state.
 */
public class PenGraphics extends Graphics2D implements ConstrainableGraphics, Cloneable
{

    // class members
    protected GraphicsHost fGraphicsHost;
    /**
     * Backend that does the actual drawing; each constructor except the empty one fills it with
     * getPen(1) from the host.
     */
    Pen fPen ;
    /**
     * Per-instance drawing settings, built with this object as owner; passed into nearly every Pen
     * call so the pen draws with this object's clip, transform and colors.
     */
    ClientGraphicsState fGraphicsState;
 
    /**
     * Leaves all three fields null; the other constructors assign them.
     */
    public PenGraphics(){
    }

    /**
     * Builds a fresh state for the host and takes pen 1; any Throwable during setup is printed to
     * standard error instead of being thrown, so the caller always gets an object back.
     */
    public PenGraphics(GraphicsHost graphicsHost) {
        this();
        // Initialize state variables
		try {        
             // The state is built before the host field is assigned, so if it throws, neither the
             // host nor the pen is set.
             fGraphicsState = new ClientGraphicsState(this,graphicsHost);
			  fGraphicsHost = graphicsHost;

             fPen = fGraphicsHost.getPen(1);
       }
       catch (Throwable t) {
          System.err.println("Problem occurred during printing ... ");
          t.printStackTrace();
       }
    }

  /**
   * First makes a full copy through the copying constructor, then constrains only the new object's
   * state to the given rectangle.
   */
  public PenGraphics(PenGraphics PenGraphics, int x, int y, int width, int height) 
  {
    this(PenGraphics);
    fGraphicsState.constrain(x, y, width, height);
  }

	/**
	 * Copying constructor: the state comes from cloneWithOwner(this), so the copy's state names
	 * the copy as its owner, while the host is shared with the source.
	 */
	public PenGraphics(PenGraphics PenGraphics) 
  {
		// Initialize state variables....
	
		fGraphicsState =  (ClientGraphicsState) PenGraphics.fGraphicsState.cloneWithOwner(this);
		fGraphicsHost = PenGraphics.fGraphicsHost;
      fPen = fGraphicsHost.getPen(1);
	}

	/**
	 * Builds the state from an explicit origin, size, foreground color and font rather than from
	 * the host alone.
	 */
	public PenGraphics(
		GraphicsHost theGraphicsHost, 
		int xOrigin, 
		int yOrigin, 
		int width,  
		int height, 
		Color foregroundColor, 
		Font font)
 	{
		fGraphicsState =  new ClientGraphicsState
			(this, theGraphicsHost, xOrigin, yOrigin, width, height, foregroundColor, font);

      fGraphicsHost = theGraphicsHost;
      fPen = fGraphicsHost.getPen(1);

	}

  /**
   * Entry point for ConstrainableGraphics; the state decides how the rectangle combines with any
   * earlier limits.
   */
  public void constrain(int x, int y, int width, int height) {
    fGraphicsState.constrain(x, y, width, height);
  }

  /**
   * Reads the state's integer X offset field directly instead of deriving it from getTransform.
   */
  public int getTranslateX() {
    return fGraphicsState.fXOffset;
  }

  public int getTranslateY() {
    return fGraphicsState.fYOffset;
  }
  /* package */ Rectangle getMaxClip(){
      return fGraphicsState.getMaxClip();
  }

	/**
	 * Returns an independent graphics through the copying constructor, so later changes to the
	 * copy's settings are made on its own state object.
	 */
	public Graphics create() 
  {
		return new PenGraphics(this);
	}

    /**
     * Same as create(), then the copy's state is constrained to x, y, width, height.
     */
    public Graphics create(int x, int y, int width, int height) 
    {
		return new PenGraphics(this, x, y, width, height);
  }

  /**
   * Returns our pointer to the graphicsHost object that is associated
   * with our graphicsState
   */
  protected GraphicsHost getHost() {
    return  fGraphicsHost;
  }


  // Clone is for constructing back from  class object ...

  protected Object clone()
  {
      // Builds the copy with the copying constructor instead of Object.clone's field copy, so the
      // copy gets its own state object rather than sharing this one's.
      return new PenGraphics(this);

  }

    /**
     * Extract the clip and return the interior rectangle.
     * @return the target bounds rectangle.
     */

  public Rectangle getClipBounds() 
  {
		// Takes the bounds of whatever shape the state reports as its clip, so a non-rectangular
		// clip yields its enclosing box.
		return getClip().getBounds();
	}


    /**
     * Intersects the current clip area with the given shape.
     */
  public void clip(Shape s) {
    fGraphicsState.clip(s);
  }
 	

    /**
     * Intersects the current clip area with the given rectangle.
     * @see #setClip
     * @see #getClip
     */
  public void clipRect(int x, int y, int width, int height) {
      fGraphicsState.clipRect(x, y, width, height);
  }

  public void setClip(int x, int y, int width, int height) {
      fGraphicsState.setClip(x, y, width, height);
  }

  public void setClip(Shape shape){
      fGraphicsState.setClip(shape);
  }

  public Shape getClip() {
      return fGraphicsState.getClip();
  }



    // a quick test to see if a path was polygonal.
    static double kDontCare[] = new double[6];
    /**
     * Walks the shape's path and returns false at the first quadratic or cubic segment; move, line
     * and close segments all count as polygonal, so an empty path returns true. A Rectangle2D path
     * (move, lines, close) gives true; an Ellipse2D path uses cubics and gives false. kDontCare is
     * a shared scratch buffer sized for the six coordinates currentSegment may write, and its
     * contents are never read.
     */
    public boolean
    isPolygonal(Shape s) {
        // A null transform makes the iterator return the shape's own coordinates.
        PathIterator aPathIter = s.getPathIterator(null);
        while (!aPathIter.isDone()) {
            int type = aPathIter.currentSegment(kDontCare);
            if (type == PathIterator.SEG_CUBICTO || type == PathIterator.SEG_QUADTO) {
                return(false);
            }
            aPathIter.next();
        }
        return(true);
    }


    /**
     * Draw a node with the current color.
     * @see #fill
     */
    public void draw(Shape s) 
    {
	if (s != null) {
	    // Tests run from the most specific class down. Round rectangles and arcs match none of the
	    // four classes, so their paths are scanned by isPolygonal. Their curves normally send them
	    // to the general fPen.draw.
	    if (s instanceof Line2D) {
		Line2D l = (Line2D) s;
		// Coordinates are narrowed from double to float for the Pen.
		fPen.drawLine(fGraphicsState,(float) l.getX1(), (float) l.getY1(), (float) l.getX2(), (float) l.getY2());
	    }
	    // What if we can be 'smart' later and make this contained by a PolyRgn to get an exact match.
	    else if (s instanceof Rectangle2D) {
		Rectangle2D r = (Rectangle2D) s;
		fPen.drawRect(fGraphicsState,(float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
	    }
	    else if (s instanceof Ellipse2D) {
		Ellipse2D e = (Ellipse2D) s;
		fPen.drawOval(fGraphicsState,(float)e.getX(), (float)e.getY(), (float)e.getWidth(), (float)e.getHeight());
	    }
	    else if (s instanceof Polygon) {
		Polygon p = (Polygon) s;
		fPen.drawPolygon(fGraphicsState,p);
	    }
			else if (isPolygonal(s)) {
        fPen.drawPolygonalShape(fGraphicsState,s);
			}
			else { // We need to handle this  ala DrawRgn.
				fPen.draw(fGraphicsState,s);
			}
		}
		else {
			// A null shape is rejected with a message instead of being ignored.
			throw new NullPointerException("shape is null");

		}
	}


  /**
   * Same dispatch as draw, but a Line2D has no interior, so it is stroked with drawLine rather
   * than filled.
   */
  public void fill(Shape s) {
	if (s != null) {
	    if (s instanceof Line2D) {
		Line2D l = (Line2D) s;
		fPen.drawLine(fGraphicsState,(float) l.getX1(), (float) l.getY1(), (float) l.getX2(), (float) l.getY2());
	    }
	    // What if we can be smart and make this contained by a PolyRgn to get an exact match.
	    else if (s instanceof Rectangle2D) {
		Rectangle2D r = (Rectangle2D) s;
		fPen.fillRect(fGraphicsState,(float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
	    }
	    else if (s instanceof Ellipse2D) {
		Ellipse2D e = (Ellipse2D) s;
		fPen.fillOval(fGraphicsState,(float)e.getX(), (float)e.getY(), (float)e.getWidth(), (float)e.getHeight());
	    }
	    else if (s instanceof Polygon) {
		Polygon p = (Polygon) s;
		fPen.fillPolygon(fGraphicsState,p);
	    }
	    else if (isPolygonal(s)) {
		fPen.fillPolygonalShape(fGraphicsState,s);
	    }
	    else  {  // We need to handle this ala DrawRgn.
		fPen.fill(fGraphicsState,s);
	    }
	} else {
	    throw new NullPointerException("shape is null");
	}
    }

	/**
	 * Three outcomes: a BufferedImage goes straight to the Pen; a VImage either reports an error
	 * or draws through its image representation; any other image type matches neither branch and
	 * returns false without drawing.
	 */
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) 
	{
		// JDK 17: Swing hands over multi-resolution images; their base-size variant is drawn
		if (img instanceof MultiResolutionImage) img = ((MultiResolutionImage) img).getResolutionVariant(img.getWidth(null), img.getHeight(null));
	
        boolean retval = false;
        
		if (img instanceof BufferedImage) {
          retval = fPen.drawImage(fGraphicsState,img,x,y,observer);
        }
        else if (img instanceof VImage) {
            VImage vimg = (VImage)img;
                if(vimg.hasError()){
                    // image data is in error
                    // fire off imageError to observer
                    if (observer != null) {
                        // ABORT together with ERROR, with -1 for every coordinate, tells the
                        // observer that no more data will arrive for this image.
                        observer.imageUpdate(img, ImageObserver.ABORT | ImageObserver.ERROR,
                                     -1, -1, -1, -1);
                    }
                    retval = false;
                }
                else {
                    // Passes a null background color, so the untransformed VImage path draws
                    // without background fill.
                    retval = vimg.getImageRep().drawToBufImage(this, (sun.awt.image.ToolkitImage)img, x, y, null, observer);
                    }
        }
		return retval;
        
        
	}

		
		
	/**
	 * Draws the image scaled to the width and height given by w and h.
	 */
	public boolean drawImage(Image i, int x, int y, int w, int h, ImageObserver observer) {
		// JDK 17: Swing hands over multi-resolution images; their base-size variant is drawn
		if (i instanceof MultiResolutionImage) i = ((MultiResolutionImage) i).getResolutionVariant(i.getWidth(null), i.getHeight(null));
		// Unlike the unscaled form, every image that is not a BufferedImage goes down the VImage
		// path.
		boolean retval = false;
        
        int  success = 0;
        if (i instanceof BufferedImage) {
           retval  = fPen.drawImage(fGraphicsState,i,x,y,w,h,observer);
        }
		else {
        	Object o = (Object) i;
        
        	VImage vimg = (VImage) o;
            if(vimg.hasError()){
                    // image data is in error
                    // fire off imageError to observer
                    if (observer != null) {
                        observer.imageUpdate(i, ImageObserver.ABORT | ImageObserver.ERROR,
                                     -1, -1, -1, -1);
                    }                    
                    retval = false;
            }                
            else {
                retval = vimg.getImageRep().drawToBufImage(this, (sun.awt.image.ToolkitImage)i, x, y, w, h, null, observer);
            }
		}
        
        return retval;

	}


	/**
	 * Draws the image; the background color is ignored.
	 */
	public boolean drawImage (Image  img, int x, int y, Color bgcolor, ImageObserver observer) 
	{

		// The background color is not forwarded, so this returns whatever the four-argument form
		// returns.
		return drawImage(img, x, y, observer);
		
	}
		
	/**
	 * Draws the scaled image; the background color is ignored.
	 */
	public boolean drawImage (	Image 		img, 
														int 			x, 
														int 			y, 
														int 			width, 
														int 			height,
														Color 		bgcolor, 
														ImageObserver observer) 
	{
	
		return drawImage(img, x, y, width, height, observer);
		
	}
		
	
	/**
	 * Draws the given area of the image into the given destination area.
	 */
	public boolean drawImage (	Image 		img, 
														int 			dstX1, 
														int 			dstY1, 
														int 			dstX2,  
														int 			dstY2,  
														int 			srcX1, 
														int 			srcY1,  
														int 			srcX2,  
														int 			srcY2, 
														ImageObserver observer) 
	{
	
		// Forwards with a null background color to the full source and destination form.
		return drawImage(img, dstX1, dstY1, dstX2, dstY2, srcX1, srcY1, srcX2, srcY2,null, observer);
		
	}
	
	
	
	/**
	 * Draws the given area of the image into the given destination area.
	 */
	public boolean drawImage (	Image 		img, 
														int 			dstX1, 
														int 			dstY1, 
														int 			dstX2, 
														int 			dstY2, 
														int 			srcX1, 
														int 			srcY1, 
														int 			srcX2, 
														int 			srcY2,
														Color 		bgcolor, 
														ImageObserver observer) 
														
	{
		// JDK 17: Swing hands over multi-resolution images; their base-size variant is drawn
		if (img instanceof MultiResolutionImage) img = ((MultiResolutionImage) img).getResolutionVariant(img.getWidth(null), img.getHeight(null));
		
		
		boolean retval = true;
		// Arguments are corner pairs, not sizes: source rectangle (srcX1,srcY1)-(srcX2,srcY2) is
		// mapped onto destination (dstX1,dstY1)-(dstX2,dstY2). The Pen branch gets no background
		// color, while the VImage branch receives bgcolor.
		if (img instanceof BufferedImage) {
           retval = fPen.drawImage(fGraphicsState,img,dstX1,dstY1, dstX2, dstY2, srcX1, srcY1, srcX2, srcY2,observer);
        }
		else { 
			VImage vimg = (VImage)img;
			if (vimg.hasError()) {
				// image data is in error
				// fire off imageError to observer
				if (observer != null) {
	                observer.imageUpdate(img, ImageObserver.ABORT | ImageObserver.ERROR,
	                -1, -1, -1, -1);
	                retval = false;
                }
            }
			else{
			retval =  vimg.getImageRep().drawToBufImage(this, (sun.awt.image.ToolkitImage)img, dstX1,  dstY1, dstX2, dstY2, srcX1, srcY1, srcX2,srcY2,
							bgcolor, observer);
			}
        
		}
		return retval;

	}



  /**
   * Same three-way split as the unscaled form, but the placement comes from xform instead of an x,
   * y position.
   */
  public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		// JDK 17: Swing hands over multi-resolution images; their base-size variant is drawn
		if (img instanceof MultiResolutionImage) img = ((MultiResolutionImage) img).getResolutionVariant(img.getWidth(null), img.getHeight(null));
        boolean retval = false;

		if (img instanceof BufferedImage) {
           retval  = fPen.drawImage(fGraphicsState,img,xform,obs);
        }
		else {
			VImage vimg = (VImage)img;
            if(vimg.hasError()){
                    // image data is in error
                    // fire off imageError to observer
                    if (obs != null) {
                        obs.imageUpdate(img, ImageObserver.ABORT | ImageObserver.ERROR,
                                     -1, -1, -1, -1);
                    }
                    retval = false;
            }
            else {
                retval = vimg.getImageRep().drawToBufImage(this, (sun.awt.image.ToolkitImage)img, xform, obs);
            }
        }
        return retval;
    }

    /**
     * Null images throw here rather than being passed to the Pen; op is passed on unchanged, even
     * when null.
     */
    public void drawImage(BufferedImage img, BufferedImageOp op,int x, int y) {
        
        if (img != null) {
           fPen.drawImage(fGraphicsState,img,op, x, y);
        }
        else {
            throw new NullPointerException("img is null");
        }

  }

  public RenderingHints getRenderingHints() {
    return fGraphicsState.getRenderingHints();
  }

  /**
   * Rejects a null key or value before touching the state, so no null pair reaches it through this
   * method.
   */
  public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
     if (hintKey == null) {
        throw new NullPointerException("hintKey is null");
     }
     if (hintValue == null) {
        throw new NullPointerException("hintValue is null");
     }
     fGraphicsState.setRenderingHint(hintKey, hintValue);
  }

  public Object getRenderingHint(RenderingHints.Key hintKey) {
     if (hintKey == null) {
        throw new NullPointerException("hintKey is null");
     }
     return fGraphicsState.getRenderingHint(hintKey);
  }

  public void setRenderingHints(Map hints) {
     if (hints == null) {
        throw new NullPointerException("hints is null");
     }
     fGraphicsState.setRenderingHints(hints);
  }

  public void addRenderingHints(Map hints) {
     fGraphicsState.addRenderingHints(hints);
  }

  /**
   * A BufferedImage is drawn directly. Otherwise only the part of the image that can land inside
   * the state's composite bounds is fetched. That raster is wrapped as a BufferedImage with the
   * image's color model and drawn through the transform-based drawImage.
   */
  public void drawRenderedImage(RenderedImage rendImage, AffineTransform xform) {
        // Read up front because the fetched raster is later wrapped with this color model.
        ColorModel cm = rendImage.getColorModel();

        if (rendImage instanceof BufferedImage) {
            // Drawn with a null observer, so no progress or error callbacks are made.
            drawImage((BufferedImage)rendImage, xform, null);
            return;
        }

    	// Device-space rectangle that limits what can be drawn; its four corners drive the region
    	// request below.
    	Rectangle bounds = fGraphicsState.getCompBounds();
        Raster data;
        
        try {
            /*
            ** The 4 corners of the composite bounds are transformed back into
            ** image space; their minimum and maximum X and Y extents give the
            ** region of the image that can potentially be drawn.
            */
            
            double[] result = new double[8];
            double x, y, xMin, xMax, yMin, yMax;
            // Stores the four corners as x,y pairs: (x,y), (x,y+h), (x+w,y), (x+w,y+h). For bounds
            // (10,20,100,50) that is (10,20), (10,70), (110,20), (110,70).
            result[0] = result[2] = bounds.x;
			result[4] = result[6] = (bounds.x+bounds.width);
			result[1] = result[5] = bounds.y;
			result[3] = result[7] = (bounds.y+bounds.height);

			// Undoing the state's transform maps the device corners into user space; a
			// non-invertible transform throws here and lands in the catch, which fetches the whole
			// image.
			AffineTransform xformmtrx = fGraphicsState.getTransform();

			// Need to invert the device transform used for clipping to create the model
			// coordinates.

			xformmtrx.inverseTransform(result, 0, result, 0, 4);

			fGraphicsState.setTransform(xformmtrx);

			//Get the bounding box of the clip in model., we use that to determine the
			// Rectangle of the graphics that we can potentially draw.
			
			xform.inverseTransform(result, 0, result, 0, 4);
    
			// After the second inversion, through xform, the corners are in image space; seeding
			// min and max with the first point and scanning the other three gives their
			// axis-aligned box.
			xMin = xMax = result[0];
			yMin = yMax = result[1];
			
			// i is bumped inside the body as well as by the loop, so i takes 2, 4 and 6, reading
			// one x,y pair per pass.
			for (int i = 2; i < 8; i++) {
				x = result[i++];
				if (x < xMin) {
					xMin = x;
				} else if (x > xMax) {
					xMax = x;
				}
				y = result[i];
				if (y < yMin) {
					yMin = y;
				} else if (y > yMax) {
					yMax = y;
				}
			}

            	// Pads the box by 3 on every side, then truncates to int: xMin 10.4 and xMax 60.2
            	// give x = (int)7.4 = 7 and width = (int)(49.8 + 6) = 55.
            	Rectangle request = new Rectangle((int)(xMin - 3),
					      (int)(yMin - 3),
					      (int)(xMax - xMin + 6),
					      (int)(yMax - yMin + 6));

            	// Clipping to the image's own extent; an empty result means nothing visible, so
            	// the method returns without drawing.
            	request = request.intersection(new Rectangle(rendImage.getMinX(), rendImage.getMinY(),
						     rendImage.getWidth(), rendImage.getHeight()));
                if (request.width <= 0  ||  request.height <= 0) {
                    return;
                }
                
                
			// Fetches only the requested region of the image rather than the whole image.
			data = rendImage.getData(request);
		} catch (Exception e) {
		// Any failure above, including a non-invertible transform, falls back to fetching the
		// whole image.
		data = rendImage.getData();
		}

        

		// Create a Raster at the origin and move its offset into a copy of the xform.
        
		WritableRaster raster = 
			Raster.createWritableRaster(data.getSampleModel(),
						    data.getDataBuffer(),
						    null);
		// Cloned so the caller's transform is left unchanged. The raster was placed at (0,0), so
		// the copy is shifted by the data's original origin. A region starting at (64,32) gets
		// translate(64,32) and lands where it belongs.
		AffineTransform newXform = (AffineTransform)xform.clone();
        
		newXform.translate((double)data.getMinX(), (double)data.getMinY());
        // Not alpha-premultiplied and with no properties.
        BufferedImage bimg = new BufferedImage(cm, raster, false, null); 
		drawImage(bimg, newXform, null);
	}
    
  public void drawRenderableImage(RenderableImage renderImage, AffineTransform xform) {
		// The rendering is requested at xform concatenated with the state's transform, so the
		// producer renders at the final resolution. It is then drawn with the inverse of the
		// state's transform to offset the base transform already folded into the rendering.
		AffineTransform base_xform = fGraphicsState.getTransform();
		
		AffineTransform render_xform = new AffineTransform(xform);
		render_xform.concatenate(base_xform);
        
		RenderContext  aRenderContext = new RenderContext(render_xform);
        
		AffineTransform inverse_transform;
		try {
			inverse_transform = base_xform.createInverse();
		} catch (Exception e) {
			// Not invertible: render with the current transform and draw it untransformed.
			aRenderContext = new RenderContext(base_xform);
			inverse_transform = new AffineTransform();
		}
    
		drawRenderedImage(renderImage.createRendering(aRenderContext),inverse_transform);
	}
  /**
   * Taken from the host rather than the state.
   */
  public GraphicsConfiguration getDeviceConfiguration() { return fGraphicsHost.getConfiguration(); };

	public FontRenderContext getFontRenderContext() {
        return fGraphicsState.getFontRenderContext();
	}

  
  /**
   * A null composite throws, while setStroke silently ignores null and setPaint passes null
   * through unchecked.
   */
  public void setComposite(Composite comp) { 
     if (comp != null) {
     fGraphicsState.setComposite(comp);
     }

     else {
     throw new NullPointerException("composite is null");
     }

  };
  public Composite getComposite() { return fGraphicsState.getComposite(); };

  public Stroke getStroke() { return fGraphicsState.getStroke(); };
  public void setStroke(Stroke s){ 
     // a null stroke is ignored
     if (s != null) {
     fGraphicsState.setStroke(s);
     }
  };
  public Paint getPaint () {
    return fGraphicsState.getPaint();
  }
  public void setPaint (Paint paint) {
    fGraphicsState.setPaint(paint);
  }
  /**
   * Integer positions are widened to float so both forms share one Pen call.
   */
  public void drawString(String s, int x, int y) {
    drawString(s, (float)x, (float)y);
  }

 
  /**
   * A null string is rejected with a message before reaching the Pen.
   */
  public void drawString(String s, float x, float y) {
     if (s != null) {
     fPen.drawString(fGraphicsState,s, x, y);
     }

     else {
     throw new NullPointerException("string is null");
     }

   }
  public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    drawString(iterator,(float)x, (float)y);
  }

  /**
   * Lays the attributed text out with a TextLayout built from this object's font render context
   * and lets the layout draw itself back onto this object, so the glyphs end up in this object's
   * own drawing methods.
   */
  public void drawString(AttributedCharacterIterator iterator, float x, float y) {
    // REMIND: should take better advantage of specificity of AttributedCharacterIterator
    // Also should use attributes.
    if (iterator != null) {
      (new TextLayout(iterator,getFontRenderContext())).draw(this,x,y);
    } else {
        throw new NullPointerException("AttributedCharacterIterator is null");
    }
  }


  /**
   * Passes the array, offset and length straight to the Pen with no checks here.
   */
  public void drawChars(char[] str, int offset, int len, int x, int y)
  {
    fPen.drawChars(fGraphicsState,str,offset,len,x,y);
  }

  /**
   * Only StandardGlyphVector instances are drawn; any other kind prints its class name to standard
   * output and draws nothing.
   */
  public void drawGlyphVector(GlyphVector g, float x, float y) {
        if (g instanceof StandardGlyphVector) {
            fPen.drawGlyphVector(fGraphicsState,g,x,y);
        }
        else {
            System.out.println(" drawGlyphVector not imp for glyphvector class = " + g.getClass().getName());
        }
   }


 
   public void draw3DRect(int x, int y, int width, int height, boolean raised)   {
       // setColor changes the paint, so the current Paint, which may not be a plain Color, is
       // saved here and restored by setPaint at the end.
       Paint p = getPaint();
       Color c = getColor();
       Color brighter = c.brighter();
       Color darker = c.darker();
   
       setColor(raised ? brighter : darker);
       // Draws an outline width+1 by height+1 pixels, like drawRect. For (0,0,10,5) raised:
       // brighter left column (0,0,1,6) and top row (1,0,9,1); darker bottom row (1,5,10,1) and
       // right column (10,0,1,5).
       fillRect(x, y, 1, height+1);
       fillRect(x+1, y, width-1, 1);
       setColor(raised ? darker : brighter);
       fillRect(x+1, y+height, width, 1);
       fillRect(x+width, y, 1, height);
       setPaint(p);   
   }
    /**
       * Paints 3-D highlighted rectangle filled with current color.
       *
       * @param x   x location of rectangle
       * @param y   y location of rectangle 
       * @param width   width of rectangle
       * @param height  height of rectangle
       * @param raised  raised polarity of 3D frame around rectangle
       */
    public void fill3DRect(int x, int y, int width, int height, boolean raised)
      {
       // Same paint save and restore as draw3DRect, but the result covers exactly width by height
       // pixels.
       Paint p = getPaint();
       Color c = getColor();
       Color brighter = c.brighter();
       Color darker = c.darker();
       
       // A sunken rectangle fills with the darker color. A raised one re-sets the plain color only
       // when the paint is not that same Color object, for example a gradient, so the interior is
       // solid.
       if (!raised) {
             setColor(darker);
         }
         else if (p != c) {
             setColor(c);
         }
         // Interior is inset by one pixel on each side. For (0,0,10,5) it is (1,1,8,3), and the
         // edges are left (0,0,1,5), top (1,0,8,1), bottom (1,4,9,1) and right (9,0,1,4).
         fillRect(x+1, y+1, width-2, height-2);
         setColor(raised ? brighter : darker);
         fillRect(x, y, 1, height);
         fillRect(x+1, y, width-2, 1);
         setColor(raised ? darker : brighter);
         fillRect(x+1, y+height-1, width-1, 1);
         fillRect(x+width-1, y, 1, height-1);
         setPaint(p);
     }

  public Color getBackground(){ return fGraphicsState.getBackground();}
  public void setBackground(Color color){ fGraphicsState.setBackground(color);}

  //--------------------------------------------------------------------


  public void drawTiledImageInRect(Image img,int x,int y,int width,int height,int offsetX,int offsetY)
  {
    // Tiling calls outside Graphics2D: image, target rectangle and tile offsets go straight to the
    // Pen with this state.
    fPen.drawTiledImageInRect(fGraphicsState,img,x,y,width,height,offsetX,offsetY);
  }


  public void drawHorizontallyTiledImageInRect(Image img,int x,int y,int width,int height,int offsetX,int offsetY)
  {
    fPen.drawHorizontallyTiledImageInRect(fGraphicsState,img,x,y,width,height,offsetX,offsetY);
  }


  public void drawVerticallyTiledImageInRect(Image img,int x, int y, int width, int height,int offsetX, int offsetY)
  {
    fPen.drawVerticallyTiledImageInRect(fGraphicsState,img,x,y,width,height,offsetX,offsetY);
  }

  public void copyArea(int x, int y, int width, int height, int dx, int dy)
  {
    fPen.copyArea(fGraphicsState,x,y,width,height,dx,dy);
  }



  public void getOnscreenBits(BufferedImage img, Rectangle r,GraphicsHost graphicsHost)
  {
    // Unlike the other Pen calls here, this one receives no state from this object, only the given
    // image, rectangle and host.
    fPen.getOnscreenBits(img,r,graphicsHost);
  }


  public void copyRectFromHost(Rectangle r,GraphicsHost graphicsHost)
  {
    // Copies from the given host, which may differ from this object's own host, under this
    // object's state.
    fPen.copyRectFromHost(fGraphicsState,r,graphicsHost);
  }




  /**
   * Returns the pen's lock for client drawing.
   */
 Object clientBeginDrawGetLock() {
   // Package-private bracket for code that draws through the pen outside this class; the lock, the
   // context and the end call all go to this object's pen.
   return fPen.clientBeginDrawGetLock(); 
  }

   /** 
    * Prepares the pen for client drawing with this graphics state.
    *
    * @see     #clientEndDraw
    * @return  the pen's drawing context
    */
   int clientBeginDrawGetContext() {
    return fPen.clientBeginDrawGetContext(fGraphicsState);
  }
  


    void clientEndDraw() {
     fPen.clientEndDraw(fGraphicsState);
   }

  public void flush(){
   // Forwards to the pen without this object's state.
   fPen.flush();

  }


    //--------------------------------------------------------------------
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    	// RoundRectangle2D is not a Rectangle2D, so draw sends it down the isPolygonal check, and
    	// its curved corners normally reach the general fPen.draw.
    	draw(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
    }

    //--------------------------------------------------------------------
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    	fill(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
   	}

    //--------------------------------------------------------------------
    public void drawOval(int x, int y, int width, int height) {
        // Goes straight to the Pen instead of through draw(Shape), after widening the ints to
        // float.
        fPen.drawOval(fGraphicsState,(float)x,(float)y,(float)width,(float)height);
    }
  public void drawOval(float x, float y, float width, float height) {
        fPen.drawOval(fGraphicsState,x, y, width, height);

  }

    //--------------------------------------------------------------------
    public void fillOval(int x,int y,int width, int height) {
        fPen.fillOval(fGraphicsState,(float)x,(float)y,(float)width,(float)height);
    }

  public void fillOval(float x, float y, float width, float height) {
        fPen.fillOval(fGraphicsState,x,y,width,height);

  }


    //--------------------------------------------------------------------
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
				// Angles are in degrees, counterclockwise from three o'clock, as Arc2D expects.
				// OPEN leaves the arc unclosed, so only the curve is stroked.
				Arc2D  arc = new Arc2D.Double(Arc2D.OPEN);
				arc.setArc(x,y,width,height,startAngle, arcAngle,Arc2D.OPEN);
				draw(arc);
    }

    //-------------------------------------------------------------
    public void fillArc(int x, int y, int width, int height,int startAngle, int arcAngle) {
				// PIE closes the arc through the center, so the fill covers the wedge rather than
				// just the chord area.
				Arc2D  arc = new Arc2D.Double(Arc2D.PIE);
				arc.setArc(x,y,width,height,startAngle, arcAngle,Arc2D.PIE);
				fill(arc);
     }

     final float degreesToRadians(float angle) {
        // Example: 90 degrees gives about 1.5707964 radians.
        return (float) (angle*Math.PI/180.0);
    }

	/**
	 *  Construct a Polygon from java integer arrays.
	 */

	Polygon getShapeFromPolygon(int xPoints[], int yPoints[],int nPoints)
	{	
		// Polygon copies the first nPoints coordinates, so later changes to the caller's arrays do
		// not alter the shape.
		return(new Polygon(xPoints,yPoints,nPoints));
	}



    //--------------------------------------------------------------
    public void drawPolyline(int xPoints[], int yPoints[], int nPoints) {
        // Stays open: the Pen receives the raw arrays, with no closing segment added.
        fPen.drawPolyline(fGraphicsState,xPoints,yPoints,nPoints);
    }

    //--------------------------------------------------------------
    void drawPoly(int xPoints[], int yPoints[], int nPoints, int flag) {
	// The flag argument is not consulted; this does the same as drawPolygon with arrays.
	fPen.drawPolygon(fGraphicsState,getShapeFromPolygon(xPoints,yPoints,nPoints));
    }

    public void drawPolygon(int xPoints[], int yPoints[], int nPoints) {
       	fPen.drawPolygon(fGraphicsState,getShapeFromPolygon(xPoints,yPoints,nPoints));
    }
    public void drawPolygon(Polygon p) {
       fPen.drawPolygon(fGraphicsState,p);
    }

    //--------------------------------------------------------------
    public void fillPolygon(int xPoints[], int yPoints[], int nPoints) {
        // Goes through fill(Shape), which matches the Polygon branch and reaches fPen.fillPolygon,
        // while drawPolygon calls the Pen directly.
        fill(getShapeFromPolygon(xPoints, yPoints, nPoints));
    }
    public void fillPolygon(Polygon p) {
        fill(p);
    }


    public void drawBytes(byte data[], int offset, int length, int x, int y) {
        // Uses the String constructor taking a high byte of 0, so each byte becomes one char
        // without charset decoding. Byte 0x41 becomes 'A', and byte 0xE9 becomes U+00E9.
        drawString(new String(data, 0, offset, length), x, y);
    }


  public boolean hitClip(int x, int y, int width, int height) {
      // True when the rectangle overlaps the state's clip shape, as judged by that shape's
      // intersects method.
      return fGraphicsState.internalGetClipNoCopyReadOnly().intersects(x, y, width, height);      
  }

 
  public void setColor(Color color) { 
    fGraphicsState.setColor(color);
  }


  public boolean hit(Rectangle rect, Shape s, boolean onstroke) { return fGraphicsState.hit(rect,s,onstroke); }


  public void drawLine(int x1, int y1, int x2, int y2) {
    // Integer endpoints are passed as given; the Pen applies this state's transform and clip.
    fPen.drawLine(fGraphicsState, x1, y1, x2, y2);
  };

  public void drawRect(int x, int y, int width, int height) {
    fPen.drawRect(fGraphicsState, x,  y,  width,  height);
  }

  public void alphaClearRect(int x, int y, int width, int height) {
    fPen.alphaClearRect(fGraphicsState, x,  y,  width,  height);
  }
  public void clearRect(int x, int y, int width, int height) {
    fPen.clearRect(fGraphicsState, x,  y,  width,  height);
  }

  public void fillRect(int x, int y, int width, int height) {
      fPen.fillRect(fGraphicsState,x,y,width,height);
  }

  public Color getColor(){ return fGraphicsState.getColor(); }

  public Font getFont(){ return fGraphicsState.getFont(); }

  public void setFont(Font theNewFont){ fGraphicsState.setFont(theNewFont);  }

    /**
     * Sets the paint mode to overwrite the destination with colour.  This is
     * the default mode.
     */
  public void setPaintMode() { 
    fGraphicsState.setPaintMode();

  }

        /**
         * Sets the XOR mode to alternate the destination between colour and the current
         * colour value.
         * @param xorMode the color that is XORed with pixel data to do the drawing.
         */
  public void setXORMode(Color xorMode) { 
    fGraphicsState.setXORMode(xorMode);
  }

  public FontMetrics getFontMetrics(){	return fGraphicsState.getFontMetrics(); }

  public FontMetrics getFontMetrics(Font f) { return fGraphicsState.getFontMetrics(f); }

  /**
   * Every transform change is applied to the state, so later Pen calls see it through
   * fGraphicsState.
   */
  public void translate(double tx, double ty) { fGraphicsState.translate(tx, ty); }

  public void rotate(double theta) {  fGraphicsState.rotate(theta); }
  public void rotate(double theta, double x, double y) { fGraphicsState.rotate(theta,x,y); }

  public void scale(double sx, double sy) { fGraphicsState.scale(sx,sy); }

  public void shear(double shx, double shy) { fGraphicsState.shear(shx, shy); }

  public void transform(AffineTransform tx) { fGraphicsState.transform(tx); }

  public void translate(int tx, int ty) {  fGraphicsState.translate(tx,ty); }

  public void setTransform(AffineTransform Tx) { fGraphicsState.setTransform(Tx); }
		
  public AffineTransform getTransform() { return fGraphicsState.getTransform(); }
  public AffineTransform cloneTransform() { return fGraphicsState.cloneTransform(); }

    /**
     * Shows only the pen, not the state.
     */
    public String toString() {
        return "PenGraphics \n pen = " + fPen ;
    }

	
  /**
   * Releases nothing: the state and pen stay referenced by this object.
   */
  public void dispose() {
  }

  /**
   * Stored on the state, where the Pen calls can read it.
   */
  public void setFuzzyMode(boolean b){ fGraphicsState.setFuzzyMode(b); }
   
}
