/*
 * Mirrors a client graphics object's drawing state onto a native pen and sends only the parts that
 * changed. Each kind of state (clip, transform, paint, background, composite, mode, stroke, hints,
 * font) has a seed counter. syncTo compares each of its seeds with the client's, calls the
 * matching setter, bumps its own seed and copies it into the client, so a second sync with no
 * client change does nothing. rareSyncTo handles the less frequent kinds. The clip and transform
 * setters put the pen in device coordinates before sending values, and the static shape helpers
 * return new stroked or translated shapes for the pen.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

/**
 * Holds the state last applied to fPen; its seed fields are the only record of what the pen
 * already has, so changing a setter without updating its seed makes syncTo skip or repeat work.
 */
final class PenGraphicsState extends GraphicsState
{

	/**
	 * Receives every device call made by the setters; the constructor is the only place shown that
	 * assigns it.
	 */
	StateSettablePen fPen;
	
    /**
     * Set true by transform state 2, when a full CTM goes to the pen and the offsets are zeroed;
     * transformShape then uses fTransform instead of the integer offsets.
     */
    boolean fTransformGeneric;
    /**
     * True only while the foreground is a ThemeBrush with a non-null texture paint; setPaint
     * clears it for any non-colour paint.
     */
    boolean fThemeBrushActive;
	boolean fBackgroundThemeBrushActive;
	/**
	 * Set by setCustomStroke and cleared by setBasicStroke; getStrokeIsBasic returns its negation.
	 */
	boolean fCustomStroke;

    // 0 copy, 1 alpha, 2 XOR, 3 custom composite
    int fCompositeMode;

	// Rendering Hints
	int fAntialiasHint;
	/**
	 * As with fAntialiasHint, the value 2 is read as "on" when the flags are passed to the pen.
	 */
	int fTextAntialiasHint;
	int fFractionalMetricsHint;

    public PenGraphicsState(StateSettablePen p) 
    {
		fPen = p;
		fCustomStroke = false;		
		fTransformGeneric = false;
		fTransform = new AffineTransform();
		fCompositeMode = 0;

        // start gives the seeds fixed values and resetToSystemDefaults then moves most of them by
        // one, e.g. fTransformSeed -1 becomes 0 and fCompositeSeed -3 becomes -2; stroke, hints
        // and mode seeds are set directly to 1, -1 and 1.
        start();
        
        resetToSystemDefaults();        
    }

    /**
     * Resets only the seed counters, not the state values; fHintsSeed starts at 1 and
     * fCompositeSeed at -3 while the rest start at -1.
     */
    public final void start() 
    {
        fBackgroundSeed = -1;
        fTransformSeed = -1;
        fClipSeed = -1;
        fCompositeSeed = -3;
        fStrokeSeed = -1;
        fFontSeed = -1;
        fHintsSeed = 1;
        fMaxClipSeed = -1;
        fPaintSeed = -1;
        fModeSeed = -1;
    }

    /**
     * Bumping the clip and transform seeds makes a client that matched the old values differ, so
     * the next syncTo resends both. For the max clip the pen takes the client's rectangle instead
     * and hands the client the new seed.
     */
    final void resetForNewClient(ClientGraphicsState client) 
    {
        fClipSeed ++;  // must set clip
        fTransformSeed ++; // must set transform

        // Example: pen seed 4, client seed 2: the pen copies the client's max clip, its seed
        // becomes 5 and the client's seed is set to 5.
        if (fMaxClipSeed != client.fMaxClipSeed) {
            fMaxClip = client.fMaxClip;
            client.fMaxClipSeed = ++fMaxClipSeed;
        }
    }

    /**
     * Restores default values (black on white, paint equal to foreground, copy composite, width 1,
     * zero offsets, no font, hints 2) and moves the seeds; it makes no pen calls itself, so the
     * pen catches up on the next sync.
     */
    void resetToSystemDefaults() 
    {
        fTransformSeed ++;
        fClipSeed ++; // force setting
        fCompositeSeed ++; // force setting
        fStrokeSeed = 1; // force setting
        fFontSeed ++;
        fHintsSeed = -1; // set it to mismatch client default
        fMaxClipSeed ++; // force setting
        fPaintSeed ++;
        fBackgroundSeed ++;
		fBackgroundThemeBrushActive = false;
        
        fModeSeed = 1;

		fHints = null;
        fForeground = Color.black;
        fBackground = Color.white;
		// Paint state 0 marks the paint as a plain Color, which setPaint relies on when casting
		// fPaint to Color.
		fPaint = fForeground;
		fPaintState = 0;
		
        fCustomStroke = false;
        
        fTransformGeneric = false;
        fLineWidth = 1;  
        
        fXOffset = 0;
        fYOffset = 0;
        fFont = null;
        fComposite = null;
        fCompositeMode = 0;

        fUserClip = null;

        // Only the stored hint values change here; the pen is told about antialiasing when
        // setRenderingHints sees a client value that differs.
        fAntialiasHint = 2;
        fTextAntialiasHint = fAntialiasHint;
        fFractionalMetricsHint = fAntialiasHint;
   
    }

    //-- this is the FULL sync version -------------------------------------------------------///
    public final void syncTo(ClientGraphicsState client, boolean force) 
    {
		// When clip and transform are both stale they go through setTransformAndClip in one pass;
		// otherwise each is set alone. Every branch copies the pen's new seed into the client so
		// the two match afterwards.
		if ((fClipSeed != client.fClipSeed) && (fTransformSeed != client.fTransformSeed)) {
			// both changed so do both together
			setTransformAndClip(client);
			fClipSeed ++;
			fTransformSeed ++;
			client.fClipSeed = fClipSeed;
			client.fTransformSeed = fTransformSeed;
			client.fInitClip = false; // set Clip consumed its use
		}
		else {
			if (fClipSeed != client.fClipSeed) {
				setClip(client);
				fClipSeed ++;
				client.fClipSeed = fClipSeed;
				client.fInitClip = false; // set Clip consumed its use
			}
			if (fTransformSeed != client.fTransformSeed) {
				fTransformSeed ++;
				setTransform(client);
				client.fTransformSeed = fTransformSeed;
			}
		}

        if (fPaintSeed != client.fPaintSeed) {
            setPaint(client);
            fPaintSeed ++;
            client.fPaintSeed = fPaintSeed;
        }

        if (fBackgroundSeed != client.fBackgroundSeed) {
            setBackground(client.fBackground);
            fBackgroundSeed ++;
            client.fBackgroundSeed = fBackgroundSeed;
        }

        // The rare group runs when force is set or any of its four seeds differ. The font seed is
        // not tested here, and rareSyncTo sets the font only under force, so a font change alone
        // reaches the pen only on a forced sync.
        if (force || (fCompositeSeed != client.fCompositeSeed) || (fModeSeed != client.fModeSeed) || 
            (fStrokeSeed != client.fStrokeSeed) || (fHintsSeed != client.fHintsSeed)) {
            rareSyncTo(client,force);
        }
    }

    final void rareSyncTo(ClientGraphicsState client, boolean force) 
    {    
        if (fCompositeSeed != client.fCompositeSeed) {
			// When both the client's and the pen's composites are the SrcOver instance, nothing is
			// sent and the pen seed stays put, but the client still takes the pen's seed. Example:
			// pen 5, client 7, both SrcOver: the client seed becomes 5.
			if ((client.fComposite != AlphaComposite.SrcOver) ||
				(fComposite != AlphaComposite.SrcOver)) {
				// skipped when both sides are already SrcOver
				setComposite(client.fComposite);
				fCompositeSeed ++;
			}
            client.fCompositeSeed = fCompositeSeed;
        }

        // Running setMode after the composite step lets XOR mode's cached composite replace
        // whatever composite was just applied.
        if (fModeSeed != client.fModeSeed) {
            setMode(client);
            fModeSeed ++;
            client.fModeSeed = fModeSeed;
        }


        if (fStrokeSeed != client.fStrokeSeed) {
            // Stroke state 0 means the client's stroke is a BasicStroke; the cast depends on that.
            if (client.fStrokeState == 0) {
                setBasicStroke((BasicStroke)client.fStroke);
            }
            else {
                setCustomStroke(client.fStroke);
            }
            fStrokeSeed ++;
            client.fStrokeSeed = fStrokeSeed;
        }

        // Captured before the seeds are brought into step, because the font step below still needs
        // to know whether the hints changed.
        boolean hintsChanged = (fHintsSeed != client.fHintsSeed);

        if (hintsChanged) {
            // fHints keeps the client's hint map; the pen itself is driven by the int hint fields
            // compared in setRenderingHints.
            fHints = client.getRenderingHints();
            fHintsSeed ++;
            client.fHintsSeed = fHintsSeed;

            setRenderingHints(client);
        }
        
        // Without force, the font is left alone even when the hints changed.
        if (force) {
            // update font if hint setting changed
            if (hintsChanged || (fFontSeed != client.fFontSeed)) {
                setFont(client.fFont);
                fFontSeed ++;
                client.fFontSeed = fFontSeed;            
            }
        }
    }


    //-- Full unconditional sync
    public final void debugSyncTo(ClientGraphicsState client, boolean force) 
    {
        // Sends every kind of state regardless of seeds; only the clip, transform and hints seeds
        // are advanced, and only the clip and transform seeds are copied to the client.
        setTransformAndClip(client);
        fClipSeed ++;
        fTransformSeed ++;
        client.fClipSeed = fClipSeed;
		client.fTransformSeed = fTransformSeed;
        client.fInitClip = false; // set Clip consumed its use
        
        // Composite is set before mode, the same order rareSyncTo uses, so XOR mode wins.
        setComposite(client.fComposite);    

        setPaint(client);
        
        setMode(client);  

        setBackground(client.fBackground);

        if (client.fStrokeState == 0) {
            setBasicStroke((BasicStroke)client.fStroke);
        }
        else {
            setCustomStroke(client.fStroke);
        }            

        fHints = client.getRenderingHints();
        fHintsSeed ++;
        setRenderingHints(client);

        // setFont ignores null and equal fonts, so this call may not reach the pen.
        setFont(client.fFont);
    }

    //-- --------------------------------------------------------------------------///

    public void setFont(Font f)
    {
        // A null font keeps the previous one, and an equal font skips the pen calls.
        if (f != null) {
            if (!f.equals(fFont)) {
                fFont = f;

                updateFontRenderingHints();
            }
        }
    }

    /**
     * Compares the int hints with the client's and calls the pen only for those that differ; the
     * value 2 is passed as "on".
     */
    void setRenderingHints(ClientGraphicsState client)
    {
//-- note: this has no effect on client, only fPen
        if (fAntialiasHint != client.fAntialiasHint) {
            fAntialiasHint = client.fAntialiasHint;
            fPen.setPrimitiveAntiAliasing(fAntialiasHint == 2);
        }
        if ((fTextAntialiasHint != client.fTextAntialiasHint) || (fFractionalMetricsHint != client.fFractionalMetricsHint)) {
            fFractionalMetricsHint = client.fFractionalMetricsHint;
            fTextAntialiasHint = client.fTextAntialiasHint;
            // With no font yet, the text hints are stored now and reach the pen when setFont next
            // calls updateFontRenderingHints.
            if (fFont != null) {
                updateFontRenderingHints();
            }
        }
    }

    void updateFontRenderingHints()
    {
        // The font is sent again after the flags so the pen applies them to it.
        fPen.setFontRenderingHints( (2 == fTextAntialiasHint) ? true : false, (2 == fFractionalMetricsHint) ? true : false);// and reset the font
        fPen.setFont(fFont);

    }
    public final boolean getIsDefaultStrokeAndCompositeBasic()
    {
        // True when the stroke is the default one, by identity or equals, and the composite mode
        // is copy (0) or alpha (1).
        return ((fStroke == kDefaultStroke) || (fStroke.equals(kDefaultStroke))) && (fCompositeMode <= 1);
    }
    
    public final boolean getCompositeIsCustom()
    {
        return fCompositeMode == 3;
    }

    public boolean getCompositeIsXOR()
    {
        return fCompositeMode == 2;
    }
    
    public boolean getCompositeIsAlpha()
    {
        return fCompositeMode == 1;
    }
    
    public boolean getCompositeIsCopy()
    {
        return fCompositeMode == 0;
    }

    public boolean getCompositeIsLikeCopy()
    {
        // Copy and XOR count as copy-like, and alpha only with the SRC_OVER rule; the cast holds
        // because mode 1 is set only by setComposite for AlphaComposite instances.
        return getCompositeIsXOR() || getCompositeIsCopy() ||
            (getCompositeIsAlpha() && (((AlphaComposite)fComposite).getRule() == AlphaComposite.SRC_OVER) );
    }

    public boolean getCompositeIsBasic()
    {
        return fCompositeMode <= 1;
    }

    
    // avoids reallocation of the XOR Composite just takes a color
    XORComposite fCachedXORComposite = new XORComposite();
 


    /**
     * A transform with none of these type bits maps axis-aligned rectangles to axis-aligned
     * rectangles, which the rectangle fast path in transformShape(AffineTransform, Shape) relies
     * on.
     */
    final static int NON_RECTILINEAR_TRANSFORM_MASK = 
        AffineTransform.TYPE_GENERAL_ROTATION |
        AffineTransform.TYPE_GENERAL_TRANSFORM;

    /**
     * XOR mode passes the pen the XOR colour together with the current foreground and reuses the
     * cached composite. Paint mode nulls fComposite first, so setComposite sees a change for any
     * non-null client composite and sends it.
     */
    public void setMode(ClientGraphicsState client)
    {
        if (client.getXORMode()) {
            fCompositeMode = 2;
            fXORColor = client.getXORColor();
            fPen.setXORMode(fXORColor, fForeground);
            fComposite = fCachedXORComposite; // can only be accessed/set by setMode
            fCachedXORComposite.setColors(fXORColor, fForeground);
        }
        else {
            fCompositeMode = 0;
            fXORColor = null;
            fPen.setPaintMode(fForeground);
            fComposite = null;
            setComposite(client.fComposite);
        }
    }

    /**
     * The pen gets the colour before fForeground is stored; in XOR mode the cached composite gets
     * the new foreground too, since XOR output depends on both colours.
     */
    public void setColor(Color c)
    {
        fPen.setColor(c);  // set device
        fForeground = c;
        // In mode 2 fComposite can only be the cached XOR composite set by setMode, which the cast
        // relies on.
        if ((fCompositeMode == 2) && (fComposite != null)) {
            ((XORComposite)fComposite).setColors(fXORColor, fForeground);
        }
        if (fForeground instanceof ThemeBrush) {
            if (((ThemeBrush)fForeground).getTexturePaint() != null) {
                fThemeBrushActive = true;
            }
            else {
                fThemeBrushActive = false;                
            }
        }
        else {
            fThemeBrushActive = false;
        }
    }
    

    /**
     * True only for a plain colour paint without an active textured theme brush.
     */
    final boolean getPaintBasicNoThemeBrush()
    {
        return (fPaintState == 0) && !fThemeBrushActive;
    }

    boolean getBackgroundThemeBrushActive()
    {
        return fBackgroundThemeBrushActive;
    }
    
    boolean getThemeBrushActive()
    {
        return fThemeBrushActive;
    }

    /**
     * A state-0 paint is routed through setColor so the pen and XOR composite see the colour; any
     * other paint is stored and the theme brush flag cleared, with no pen call in this method.
     */
    public void setPaint(ClientGraphicsState client)
    {
        // set public graphics state
        fPaint = client.fPaint;
        fPaintState = client.fPaintState;
        if (fPaintState == 0) {
            setColor((Color)fPaint); // color derived from Paint
        }
        else {
            fThemeBrushActive = false; // turn off themeBrush
        }
    }



    public void setComposite(Composite c)
    {
        // A null composite is always sent and resets the mode to copy; a non-null one is skipped
        // when equal to the current one. AlphaComposite gives mode 1 and any other class gives 3,
        // so mode 2 is never set here.
        if ((c == null) || (!c.equals(fComposite))) {
            fPen.setComposite(c);
            fComposite = c;        
            if (c == null) {
                fCompositeMode = 0;
            }
            else {
                if (c instanceof AlphaComposite) {
                    fCompositeMode = 1;
                }
                else {
                    fCompositeMode = 3; // rule unknown
                }
            }
        }
    }

	/**
	 * Applies to the background the same textured ThemeBrush test that setColor applies to the
	 * foreground.
	 */
	void checkForThemeBrushBackground()
	{
        if (fBackground instanceof ThemeBrush) {
            if (((ThemeBrush)fBackground).getTexturePaint() != null) {
                fBackgroundThemeBrushActive = true;
            }
            else {
                fBackgroundThemeBrushActive = false;                
            }
        }
        else {
            fBackgroundThemeBrushActive = false;
        }
	}
	
    public void setBackground(Color c)
    {
        // Null and equal backgrounds are ignored; the new one is stored and checked for a theme
        // brush, with no pen call in this method.
        if ((c != null) && (!c.equals(fBackground))) {
            fBackground = c;
			checkForThemeBrushBackground();
        }
    }

    boolean getTransformGeneric()
    {
        return fTransformGeneric;
    }



    /**
     * Returns the shape unchanged for the default stroke; otherwise returns the stroke's outline
     * of it, a shape to be filled rather than drawn.
     */
    public Shape preprocessShape(Shape s)
    {
        if (getStrokeIsDefault()) {
            return s;
        }

        // outline the shape with the current stroke
        if (fStroke != null) {
            return fStroke.createStrokedShape(s);
        }
        else {
            return s;
        }
    }

    void setDeviceCTM()
    {
        fPen.setDeviceCTM();
    }

    /**
     * Uses the full transform when the state is generic (transform state 2) and the integer
     * offsets otherwise; null gives null.
     */
    public Shape transformShape(Shape s) 
    {
        if (s == null) {
            return null;
        }
        if (fTransformGeneric) {
            return transformShape(getStateTransform(),s);
        }
        else {
            return transformShape(fXOffset,fYOffset,s);
        }
    }

    protected static Shape cloneShape(Shape s)
    {
        // Builds a new GeneralPath from s, so the result is a separate object that can be changed
        // without touching s.
        return new GeneralPath(s);
    }

    // Creates a NEW shape object
    protected static Shape transformShape(int xOffset, int yOffset, Shape s)
    {
        if (s == null) {
            return null;
        }

        // Rectangle is tested before Rectangle2D so integer rectangles stay Rectangle: getBounds
        // yields a new one that is moved in place, e.g. (10,20,5,5) with offsets (3,4) becomes
        // (13,24,5,5).
        if (s instanceof Rectangle) {
            Rectangle r = s.getBounds();
            
            r.translate(xOffset,yOffset);
            
            return r; 
        }
        else if (s instanceof Rectangle2D) {
            Rectangle2D r2d = (Rectangle2D)s;           
            return new Rectangle2D.Double(r2d.getX()+xOffset, r2d.getY()+yOffset, r2d.getWidth(), r2d.getHeight());
        }
        else if ((xOffset == 0) && (yOffset == 0)) {
            return cloneShape(s);
        }
        else {
            return AffineTransform.getTranslateInstance(xOffset, yOffset).createTransformedShape(s);
        }
    }



    // Creates a NEW shape object
    protected static Shape transformShape(AffineTransform transform, Shape s)
    {
        if (s == null) {
            return null;
        }

        // Maps two opposite corners and rebuilds the rectangle from the diagonal, so flips still
        // give positive sizes. Example: (0,0,10,5) under scale(2,-1) gives corners (0,0) and
        // (20,-5), so the result is (0,-5,20,5) as a Rectangle2D.Float.
        if ((s instanceof Rectangle2D) && ((transform.getType() & NON_RECTILINEAR_TRANSFORM_MASK) == 0)) {
            Rectangle2D r2d = (Rectangle2D)s;   
            double pts[] = new double[4];

            pts[0] = r2d.getX();
            pts[1] = r2d.getY();
            pts[2] = pts[0] + r2d.getWidth();
            pts[3] = pts[1] + r2d.getHeight();

            transform.transform(pts, 0, pts, 0, 2);

            r2d = new Rectangle2D.Float();
            r2d.setFrameFromDiagonal(pts[0],pts[1],pts[2],pts[3]);
            return r2d;        
        }
        else if (transform.isIdentity()) {
            return cloneShape(s);
        }
        else {
            return transform.createTransformedShape(s);
        }
    }

    /**
     * The stroke is stored without a pen call; preprocessShape uses it to outline shapes.
     */
    public void setCustomStroke(Stroke s)
    {
        fCustomStroke = true; 
        fStroke = s;

    }

    boolean getStrokeIsBasic()
    {
        return !fCustomStroke;
    }

    /**
     * Prints the stroke's fields to standard error; it also sets fLineWidth, and the dash array
     * prints as an array reference rather than its values.
     */
    void debugPrintBasicStroke(BasicStroke stroke)
    {
		float lineWidth = stroke.getLineWidth();
		fLineWidth = lineWidth;
		int cap = stroke.getEndCap();
		int join = stroke.getLineJoin();
		float [] dash = stroke.getDashArray();
		float dashPhase = stroke.getDashPhase();
		float miterLimit = stroke.getMiterLimit();

		System.err.println("BasicStroke "+stroke);
		
        System.err.println("  lineWidth "+lineWidth);
        System.err.println("  endCap "+cap);
        System.err.println("  lineJoin "+join);
        System.err.println("  dashArray "+dash);
        System.err.println("  dashPhase "+dashPhase);
        System.err.println("  miterLimit "+miterLimit);
       
    }
    
    /**
     * Sends width, join and cap, then the dashes; a null dash array is sent as null with count 0.
     */
    void setBasicStroke(BasicStroke stroke)
    {
        // set everything to the device
		float lineWidth = stroke.getLineWidth();
		fLineWidth = lineWidth;
		int cap = stroke.getEndCap();
		int join = stroke.getLineJoin();
		float [] dash = stroke.getDashArray();
		float dashPhase = stroke.getDashPhase();
		float miterLimit = stroke.getMiterLimit();

        fPen.setLineProperties(lineWidth, join, cap);   
        if (dash != null) {
            fPen.setLineDash(dashPhase,dash,dash.length);
        }
        else {
            fPen.setLineDash(dashPhase,null,0);
        }
        fStroke = stroke;
        
        fCustomStroke = false;
    }


    boolean getStrokeIsDefault()
    {
        // BasicStroke equality compares every stroke attribute, so a separate stroke with default
        // settings also counts as default.
        if(fStroke == kDefaultStroke) return true;  // optimization with == 
        return fStroke.equals(kDefaultStroke);
    }

    boolean getStrokeIsDefaultIgnoreLineWidth()
    {
        // Accepts any BasicStroke with square caps, miter joins, miter limit 10, no dashes and
        // phase 0 at any width, e.g. a width-3 stroke with those settings returns true.
        if(fStroke == kDefaultStroke) return true;  // optimization with == 
        if(fStroke.equals(kDefaultStroke)) return true;

        if (fStroke instanceof BasicStroke) {
            BasicStroke stroke  = (BasicStroke)fStroke;
            return (
                        ((stroke.getEndCap() == BasicStroke.CAP_SQUARE)) &&
                        ((stroke.getLineJoin() == BasicStroke.JOIN_MITER)) &&
                        ((stroke.getMiterLimit() == 10f)) &&
                        (stroke.getDashArray() == null) &&
                        (stroke.getDashPhase() == 0f) 
                        // ignore line width
                    );
        }
        else {
            return false;
        }
    }
    boolean getStrokeIsDefaultIgnoreDashesAndLineWidth()
    {
        // Like the test above but also accepts any dash array and phase.
        if(fStroke == kDefaultStroke) return true;  // optimization with == 
        if(fStroke.equals(kDefaultStroke)) return true;

        if (fStroke instanceof BasicStroke) {
            BasicStroke stroke  = (BasicStroke)fStroke;
            return (
                        ((stroke.getEndCap() == BasicStroke.CAP_SQUARE)) &&
                        ((stroke.getLineJoin() == BasicStroke.JOIN_MITER)) &&
                        ((stroke.getMiterLimit() == 10f)) 
                        // ignore line width
                        // ignore dashes
                    );
        }
        else {
            return false;
        }
    }
    final float[] getStrokeDashArray()
    {
        // Dashes are read only from a BasicStroke; any other stroke reports none.
        if (fStroke instanceof BasicStroke) {
            BasicStroke stroke  = (BasicStroke)fStroke;
            return stroke.getDashArray();
        }
        else {
            return null;
        }
    }
    final float getStrokeDashPhase()
    {
        // Any other stroke reports phase 0.
        if (fStroke instanceof BasicStroke) {
            BasicStroke stroke  = (BasicStroke)fStroke;
            return stroke.getDashPhase();
        }
        else {
            return 0f;
        }
    }

 
    final float getStrokeLineWidth()
    {
        // Returns 1 for the default stroke and for any non-BasicStroke.
        if (fStroke == kDefaultStroke) {
            return 1f;
        }
        else {
            if (fStroke instanceof BasicStroke) {
                return ((BasicStroke)fStroke).getLineWidth();
            }
        }
        return 1f;
    }                                                                   

    /**
     * Copies the client's transform into the reused fTransform, or builds a pure translation from
     * the client's offsets when it has none; fTransformState, copied from the client by the
     * callers, then chooses how the pen gets it.
     */
    final void internalSetTransform(GraphicsState client)
    {
       // store transform locally
        AffineTransform tran = client.getTransformReadOnly();
        if (tran != null) {
            fTransform.setTransform(tran);
        } 
        else {
			if (fTransform != null) {
				// make sure this is set
				fTransform.setToTranslation(client.fXOffset, client.fYOffset);
			}
        }


        // need to setup local translation
        switch (fTransformState) {
        // State 1: translation only, sent to the pen as integer offsets.
        case 1:
        {
            // set as an int not from transform 
            fXOffset = client.fXOffset;
            fYOffset = client.fYOffset;
            fTransformGeneric = false;

            fPen.setTranslateOnlyTransform(fXOffset, fYOffset);
        }
        break;
        // State 2: the full fTransform goes to the pen, so the integer offsets are zeroed and
        // transformShape switches to the full transform.
        case 2:
        {

            fXOffset = 0;
            fYOffset = 0;
            fTransformGeneric = true;
            fPen.setCTMTransform(fTransform);
        }
        break;
        // Any other state leaves the pen transform and the offsets unchanged.
        default:
        {
            // do nothing!
        }
        break;
        }


    }


    void setClipFocusToShape(Shape s, boolean initClip, boolean stroke)
    {
        // Saves the pen's CTM so the shape clip can be set and the CTM restored afterwards; a null
        // shape makes no clip call but the CTM is still restored.
        fReusableCTMStorage = fPen.getCTM(fReusableCTMStorage);
        if (stroke) {
            if (s != null) {
                fPen.setShapeClip(fStroke.createStrokedShape(s),initClip);
            }
        }
        else {
            if (s != null) {
                fPen.setShapeClip(s,initClip);
            }
        }
        
        fPen.setCTM(fReusableCTMStorage);
    }

    /**
     * r and the returned rectangle are in offset space: the user clip bounds, or the max clip, are
     * shifted by the offsets and intersected with r. Example: max clip (0,0,100,100), offsets
     * (10,10), r (80,80,50,50) returns (80,80,10,10), and the pen gets (90,90,10,10).
     */
    Rectangle setClipFocusToRect(GraphicsState client, Rectangle r)
    {
        Rectangle resultR;

        if (fUserClip == null) {
            resultR = r.intersection(new Rectangle(fMaxClip.x - fXOffset, fMaxClip.y - fYOffset, fMaxClip.width, fMaxClip.height));
        }
        else {
            Rectangle isect = fUserClip.getBounds();
            
            resultR = r.intersection(new Rectangle(isect.x - fXOffset, isect.y - fYOffset, isect.width, isect.height));
        }
        // back to device coordinates
        r = new Rectangle(resultR.x + fXOffset, resultR.y + fYOffset, resultR.width, resultR.height);

        // The clip state is copied first because internalSetClip uses it to choose a rectangle or
        // shape clip.
        this.fClipState = client.fClipState;

        fReusableCTMStorage = fPen.getCTM(fReusableCTMStorage);

        setDeviceCTM();
        // internalSetClip also stores the intersected device rectangle as fUserClip.
        internalSetClip(r,client.fInitClip);

        fPen.setCTM(fReusableCTMStorage);


        return resultR;
    }

    /**
     * A null clip falls back to the max clip with initClip forced true; state 1 means the clip is
     * a Rectangle2D. Either way the clip passed in, null included, becomes fUserClip.
     */
    protected void internalSetClip(Shape clip, boolean initClip)
    {

        if (clip == null) {
            fPen.setRectangleClip((float)fMaxClip.getX(), (float)fMaxClip.getY(), (float)fMaxClip.getWidth(), (float)fMaxClip.getHeight(), true);
        }
        else {
            if (fClipState == 1) {
                Rectangle2D r = (Rectangle2D)clip;
                    fPen.setRectangleClip((float)r.getX(), (float)r.getY(), (float)r.getWidth(), (float)r.getHeight(),initClip);
            }
            else {
                fPen.setShapeClip(clip,initClip); 
            }           
        }

        fUserClip = clip;
    }            
    /**
     * The clip is set under the device CTM and the transform after it; there is no CTM save here
     * because internalSetTransform then gives the pen a new transform for states 1 and 2.
     */
    void setTransformAndClip(GraphicsState client)
    {
        fTransformState = client.fTransformState;
        this.fClipState = client.fClipState;

        setDeviceCTM();

        // ok set clip

        internalSetClip(client.getStateClip(),client.fInitClip);

        // whew, now set the transform
        internalSetTransform(client);
    }

    /**
     * Starts at -1 and holds whatever getCTM returns, so the same storage is passed back on each
     * save.
     */
    int fReusableCTMStorage = -1;



    /**
     * Sets only the clip: the CTM is saved, the clip set in device space, and the CTM restored so
     * the transform is unchanged. It uses the client's fUserClip, whereas setTransformAndClip uses
     * getStateClip.
     */
    void setClip(GraphicsState client)
    {
        fClipState = client.fClipState;

        fReusableCTMStorage = fPen.getCTM(fReusableCTMStorage);

        setDeviceCTM();
        internalSetClip(client.fUserClip,client.fInitClip);

        fPen.setCTM(fReusableCTMStorage);

    }

    /**
     * Device CTM first, then the new transform; nothing is restored since the transform is what
     * changes.
     */
    void setTransform(GraphicsState client)
    {
        fTransformState = client.fTransformState;

        setDeviceCTM();
        internalSetTransform(client);
    }

    /**
     * Integer translation used in state 1; zero while the transform is generic.
     */
    int getOffsetX()
    {
        return fXOffset;
    }
    int getOffsetY()
    {
        return fYOffset;
    }

    // Debug String Value
    public String toString()
    {
        // Debug text with the offsets, full transform and both clips.
        return "PenGraphicsState ctm : "+fXOffset+", "+fYOffset+"ctm (full): "+fTransform+"\n \t fMaxClip : "+fMaxClip+"\n \t fUserClip : "+fUserClip;
    }

}
