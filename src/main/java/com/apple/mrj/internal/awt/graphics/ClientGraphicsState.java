package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.printing.PrintingGraphicsHost;

import java.awt.AWTError;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Iterator;
import java.util.Map;

import sun.awt.SunHints;
import sun.font.FontDesignMetrics;

/**
 * Holds the client graphics state that is exposed to system clients of the
 * java.awt.Graphics interface. Provides the functional implementation of all
 * the api methods suitable for use by client applications.
 */
final class ClientGraphicsState extends GraphicsState implements Cloneable {
    /** XOR color used while in paint mode */
    protected static final Color nullXORColor = new Color(0, 0, 0);

    /** Owning PenGraphics of this state */
    PenGraphics fMother = null;

    /** Current fontmetrics, null if invalid */
    protected FontMetrics fFontMetrics = null;

    /** Cached composite bounds, null if invalid */
    protected Rectangle compBounds = null;

    /** Shared default font render context; cached to minimize allocation spam */
    static MacFontRenderContext sDEFAULTCACHEFontRenderContext = null;

    /** Font render context of this state; cached to minimize allocation spam */
    MacFontRenderContext fCACHEFontRenderContext = null;

    /** Rectangle reused by setClip(int, int, int, int) to minimize allocation spam */
    Rectangle fCACHESetClipRect = null;

    /** Rectangle reused by internalTransformShapeNoCopy to minimize allocation spam */
    Rectangle fCACHEInternalTransformShapeNoCopy = null;

    /**
     * CLIP rect cache, used in clipRect method this avoids allocating a new
     * rectangle for every call during drawing loops:
     */
    protected Rectangle fClipRectCACHERect = null;

    /** Cached rendering hint of shape-related state */
    int fRenderHint = 0;

    /** Cached rendering hint of an antialiasing hint */
    int fAntialiasHint = 0;

    /** Cached rendering hint of a text antialiasing hint */
    int fTextAntialiasHint = 0;

    /** Cached rendering hint of a fractional-metrics hint */
    int fFractionalMetricsHint = 0;

    /** Cached interpolation hint: 1 = nearest neighbor, 2 = bilinear, -1 = unset */
    int fInterpolationHint = 0;

    /** Cached rendering hint of a stroke normalization hint */
    int fStrokeHint = 0;

    /**
     * flag tells whether fTextAntialiasHint was forced to "on" because we're
     * drawing theme font
     */
    boolean fIsThemeFont = false;

    /** the text anti aliasing hint the user last understands as set */
    int fUserTextAntialiasHint = 0;

    /** Translation for the X coordinate */
    int constrainX = 0;

    /** Translation for the Y coordinate */
    int constrainY = 0;

    /** Indicates the current transform is a complex (non-translation) */
    boolean complexTransform = false;

    /**
     * When true, the shared static font render context is used; any explicit hint clears it.
     */
    boolean fDefaultFontRenderContextActive = true;
    
    boolean fFuzzy = false;

    /** Returns a copy of this state with its own transform and cleared caches */
    public Object clone() {
        // The transform is deep-copied so transform calls on the copy leave the original
        // untouched. All other fields, including the clip shapes, are still shared by reference.
        try {
            ClientGraphicsState copy = (ClientGraphicsState) super.clone();
            GraphicsState thisCopy = this;
            if (thisCopy.fTransform != null) {
                copy.fTransform = (AffineTransform) thisCopy.fTransform.clone();
            }
            // needed to force cache regen
            copy.fCACHEFontRenderContext = null;

            // these only exist to minimize allocation spam.. seed them at
            // will
            copy.fCACHESetClipRect = null;
            fCACHESetClipRect = null;
            // The caches are mutable Rectangles, and one may be the installed user clip. Clearing
            // them keeps the copy and the original from writing into the same instances.
            copy.fCACHEInternalTransformShapeNoCopy = null;
            copy.fClipRectCACHERect = null;

            return copy;

        } catch (CloneNotSupportedException e) {
            // The failure is printed and null is returned, so callers must handle a null copy.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebinding the owner matters because the font render context is built from the owner's device
     * configuration.
     */
    final Object cloneWithOwner(PenGraphics pg) {
        ClientGraphicsState result = (ClientGraphicsState) this.clone();
        result.fMother = pg;
        return result;
    }

    /**
     * Transforms without these bits map axis-aligned rectangles to axis-aligned rectangles.
     * Quadrant rotations, scales and flips qualify.
     */
    final static int NON_RECTILINEAR_TRANSFORM_MASK = AffineTransform.TYPE_GENERAL_ROTATION | AffineTransform.TYPE_GENERAL_TRANSFORM;

    private ClientGraphicsState(PenGraphics pg) {
        fMother = pg;
        fRenderHint = 0;
        // The defaults come from the global antialias flags, and the user text hint starts equal
        // to the effective one.
        fAntialiasHint = GraphicsState.sAntiAliasedGraphicsOn ? SunHints.INTVAL_ANTIALIAS_ON : SunHints.INTVAL_ANTIALIAS_OFF;
        fTextAntialiasHint = GraphicsState.sAntiAliasedTextOn ? SunHints.INTVAL_TEXT_ANTIALIAS_ON : SunHints.INTVAL_TEXT_ANTIALIAS_OFF;
        fFractionalMetricsHint = SunHints.INTVAL_FRACTIONALMETRICS_OFF;
        fInterpolationHint = -1;
        fIsThemeFont = false;
        fUserTextAntialiasHint = fTextAntialiasHint;
    }

    /**
     * Creates a state with the given offset, clip size, foreground color and
     * font.
     */
    ClientGraphicsState(PenGraphics pg, GraphicsHost host, int clipX, int clipY, int clipWidth, int clipHeight, Color fgColor, Font curFont) {
        this(pg);
        if (fgColor != null) {
            fForeground = fgColor;
            fPaint = fgColor;
        }
        fBackground = host.getBackground();

        if (curFont != null) {
            fFont = curFont;
        }

        fXOffset = clipX;
        fYOffset = clipY;
        // fMaxClip is in device coordinates, and the offset places user (0,0) at its corner.
        // fTransform stays null until first needed.
        fMaxClip = new Rectangle(clipX, clipY, clipWidth, clipHeight);

        // translate only
        fTransformState = 1;
    }

    /**
     * Creates a state initialized from a printer host; any other host type is
     * rejected with an AWTError.
     */
    ClientGraphicsState(PenGraphics pg, GraphicsHost host) {
        this(pg);
        // printer host
        if (host.getHostType() == 2) {
            initializeFromPrinterHost(host);
        } else {
            throw new AWTError("wrong host type for clientgraphicsstate init: " + host.getHostType());
        }
    }

    /**
     * Intersect the given rectangle with the current clip constraints of the
     * client graphics and translate the user transform to match; change the
     * client graphics bounds accordingly.
     * 
     * @param x the x coordinate of the rectangle to intersect the current clip
     *            constraints
     * @param y the y coordinate of the rectangle to intersect the current clip
     *            constraints
     * @param width the width of the rectangle to intersect the current clip
     *            constraints
     * @param height the height of the rectangle to intersect the current clip
     *            constraints
     */
    public final void constrain(int x, int y, int width, int height) {
        // for any non-initial constrain... intersect, translate, and set new
        // bounds
        if (fClipRectCACHERect == null) {
            // The clip is applied before the translation, so the rectangle is in the caller's
            // current user space. Example: offset (10,20) and constrain(5,5,100,100) clip at
            // device (15,25), and the offset becomes (15,25).
            fClipRectCACHERect = new Rectangle(x, y, width, height);
            clip(fClipRectCACHERect);
        } else {
            fClipRectCACHERect.setBounds(x, y, width, height);
            clip(fClipRectCACHERect);
        }
        if (fTransform != null) {
            fTransform.translate(x, y);
        }

        // assert complexTransform IFF fTransformState is generic (2)
        if (!complexTransform) {
            fXOffset += x;
            fYOffset += y;
            // The state is 0 only when both offsets are zero, otherwise it is 1.
            fTransformState = ((fXOffset == 0 && fYOffset == 0) ? 0 : 1);
            fTransformSeed = -2;
        } else
            invalidateTransform();
    }

    /** Return the mother graphics used by this state */
    final PenGraphics getMotherGraphics() {
        return fMother;
    }

    /** Gets the state's internal transform object */
    public AffineTransform getStateTransform() {
        return internalGetTransform();
    }

    /** fast but dangerous interface for inlining */
    final AffineTransform internalGetTransform() {
        // Builds the transform lazily from the integer offsets and returns the live object.
        // Callers that change it must call invalidateTransform.
        if (fTransform == null) {
            fTransform = new AffineTransform();
            fTransform.translate(fXOffset, fYOffset);
        }
        return fTransform;
    }

    /**
     * Initializes clip for a printer created Graphics object.
     * <p>
     * Currently the fMaxClip and fUserClip contain the same shape.
     */
    private void initializeFromPrinterHost(GraphicsHost host) {
        fForeground = Color.black;
        fBackground = Color.white;
        fPaint = Color.black;
        fFont = new Font("Application", Font.PLAIN, 10);
        fHints = makeHints(null);
        fMaxClip = host.getBounds();
        fUserClip = host.getBounds();
        fTransform = ((PrintingGraphicsHost) host).getTransform();
    }

    // ¥ hint related accesors

    /**
     * Sets the value of a single hint for the rendering algorithms.
     * 
     * @see #getRenderingHint
     * @see #setRenderingHints
     * @see #addRenderingHints
     */
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        // Any explicit hint moves this state off the shared default render context onto its own.
        // This runs before validation, so even a rejected value has that effect.
        fDefaultFontRenderContextActive = false;
        fCACHEFontRenderContext = null;
        if (!hintKey.isCompatibleValue(hintValue))
            throw new IllegalArgumentException(hintValue + " is not compatible with " + hintKey);
        if (hintKey instanceof SunHints.Key) {
            boolean enabled = false;
            boolean found = true;

            SunHints.Key hint = (SunHints.Key) hintKey;
            int newState = ((SunHints.Value) hintValue).getIndex();
            switch (hint.getIndex()) {
            case SunHints.INTKEY_RENDERING:
                enabled = (fRenderHint != newState);
                fRenderHint = newState;
                break;
            case SunHints.INTKEY_ANTIALIASING:
                enabled = (fAntialiasHint != newState);
                fAntialiasHint = newState;
                break;
            case SunHints.INTKEY_TEXT_ANTIALIASING:
                // While a theme font is set, text antialiasing stays forced on. The requested
                // value is only recorded, and it is restored when a non-theme font is set.
                if (fIsThemeFont == true) {
                    fUserTextAntialiasHint = newState;
                    enabled = false;
                } else {
                    enabled = (fTextAntialiasHint != newState);
                    if (enabled == true) {
                        // The antialias and fractional-metrics hints change glyph advances, so the
                        // cached metrics must be rebuilt.
                        fFontMetrics = null; // trash cached advance
                    }
                    fTextAntialiasHint = newState;
                }
                break;
            case SunHints.INTKEY_FRACTIONALMETRICS:
                enabled = (fFractionalMetricsHint != newState);
                if (enabled) {
                    fFontMetrics = null; // trash cached advance
                }
                fFractionalMetricsHint = newState;
                break;
            case SunHints.INTKEY_STROKE_CONTROL:
                enabled = (fStrokeHint != newState);
                fStrokeHint = newState;
                break;
            case SunHints.INTKEY_INTERPOLATION: {
                int outsideState;
                // Bicubic is folded into the bilinear state (2); anything else is nearest neighbor
                // (1).
                switch (newState) {
                case SunHints.INTVAL_INTERPOLATION_BICUBIC:
                case SunHints.INTVAL_INTERPOLATION_BILINEAR:
                    // bilinear
                    outsideState = 2;
                    break;

                case SunHints.INTVAL_INTERPOLATION_NEAREST_NEIGHBOR:
                default:
                    // nearest neighbor
                    outsideState = 1;
                    break;
                }
                enabled = fInterpolationHint != outsideState;
                fInterpolationHint = outsideState;
                break;
            }
            default:
                found = false;
            }
            if (found) {
                if (fHints == null) {
                    fHints = makeHints(null);
                }
                // The null check covers makeHints returning null.
                if (fHints != null)
                    fHints.put(hintKey, hintValue);

                // pretend a change to render/paint state
                fHintsSeed = -2;
                return;
            }
        }
        if (fHints == null) {
            fHints = makeHints(null);
        }
        fHints.put(hintKey, hintValue);

        // pretend a change to render/paint state
        fHintsSeed = -2;
    }

    /**
     * Returns the value of a single hint for the rendering algorithms. Note
     * that the presence of explicit hints not associated with the default hint
     * set can override those hints.
     * 
     * @param hintKey the hint category whose value to get
     * @see #setRenderingHint
     * @see #setRenderingHints
     * @see #addRenderingHints
     */
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        // Once fHints exists it is the only source. setRenderingHint stores known keys there too,
        // so the value returned is the one passed in, e.g. bicubic rather than bilinear.
        if (fHints != null) {
            return fHints.get(hintKey);
        }
        if (!(hintKey instanceof SunHints.Key)) {
            return null;
        }
        switch (((SunHints.Key) hintKey).getIndex()) {
        case SunHints.INTKEY_RENDERING:
            return SunHints.Value.get(SunHints.INTKEY_RENDERING, fRenderHint);
        case SunHints.INTKEY_ANTIALIASING:
            return SunHints.Value.get(SunHints.INTKEY_ANTIALIASING, fAntialiasHint);
        case SunHints.INTKEY_TEXT_ANTIALIASING:
            return SunHints.Value.get(SunHints.INTKEY_TEXT_ANTIALIASING, fTextAntialiasHint);
        case SunHints.INTKEY_FRACTIONALMETRICS:
            return SunHints.Value.get(SunHints.INTKEY_FRACTIONALMETRICS, fFractionalMetricsHint);
        case SunHints.INTKEY_STROKE_CONTROL:
            return SunHints.Value.get(SunHints.INTKEY_STROKE_CONTROL, fStrokeHint);
        case SunHints.INTKEY_INTERPOLATION:
            switch (fInterpolationHint) {
            case 1:
                return SunHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
            case 2:
                return SunHints.VALUE_INTERPOLATION_BILINEAR;
            default:
                return null;
            }
        default:
            return null;
        }
    }

    /**
     * Replaces the values of all hints in the graphics context with the
     * specified hints. Note that hints not specified in the specified hints are
     * reset to their defaults rather than remaining unchanged.
     * 
     * @see #setRenderingHint
     * @see #addRenderingHints
     */
    public void setRenderingHints(Map hints) {
        fDefaultFontRenderContextActive = false;
        fCACHEFontRenderContext = null;
        // Known keys are re-applied through setRenderingHint, which rebuilds fHints. If any other
        // key is present, fHints is replaced by a map built from the whole argument.
        fHints = null;

        fRenderHint = SunHints.INTVAL_RENDER_DEFAULT;
        fAntialiasHint = SunHints.INTVAL_ANTIALIAS_DEFAULT;
        fAntialiasHint = GraphicsState.sAntiAliasedGraphicsOn ? SunHints.INTVAL_ANTIALIAS_ON : SunHints.INTVAL_ANTIALIAS_OFF;
        fTextAntialiasHint = SunHints.INTVAL_TEXT_ANTIALIAS_DEFAULT;
        fTextAntialiasHint = GraphicsState.sAntiAliasedTextOn ? SunHints.INTVAL_TEXT_ANTIALIAS_ON : SunHints.INTVAL_TEXT_ANTIALIAS_OFF;
        fFractionalMetricsHint = SunHints.INTVAL_FRACTIONALMETRICS_OFF;
        fInterpolationHint = -1;
        boolean customized = false;
        // A null map throws NullPointerException.
        Iterator it = (hints.keySet()).iterator();
        while (it.hasNext()) {
            Object hintKey = it.next();

            if (hintKey == SunHints.KEY_RENDERING || hintKey == SunHints.KEY_ANTIALIASING || hintKey == SunHints.KEY_TEXT_ANTIALIASING || hintKey == SunHints.KEY_FRACTIONALMETRICS || hintKey == SunHints.KEY_STROKE_CONTROL || hintKey == SunHints.KEY_INTERPOLATION) {
                setRenderingHint((RenderingHints.Key) hintKey, hints.get(hintKey));
            } else {
                customized = true;
            }
        }
        if (customized)
            fHints = makeHints(hints);

        // pretend a change to render/paint state
        fHintsSeed = -2;
    }

    /**
     * Adds the specified hints to the hints already existing in the graphics
     * context.
     * 
     * @see #setRenderingHint
     * @see #setRenderingHints
     */
    public void addRenderingHints(Map hints) {
        boolean customized = false;

        Iterator it = (hints.keySet()).iterator();
        while (it.hasNext()) {
            Object hintKey = it.next();

            if (hintKey == SunHints.KEY_RENDERING || hintKey == SunHints.KEY_ANTIALIASING || hintKey == SunHints.KEY_TEXT_ANTIALIASING || hintKey == SunHints.KEY_FRACTIONALMETRICS || hintKey == SunHints.KEY_STROKE_CONTROL || hintKey == SunHints.KEY_INTERPOLATION) {
                setRenderingHint((RenderingHints.Key) hintKey, hints.get(hintKey));
            } else {
                customized = true;
            }
        }
        // putAll copies the known keys as well, so fHints stays consistent with the cached ints.
        if (customized) {
            if (fHints == null) {
                fHints = makeHints(hints);
            } else {
                fHints.putAll(hints);
            }
        }
        // pretend a change to render/paint state
        fHintsSeed = -2;
    }

    /**
     * Return true if the given shape, stroked if requested, intersects the
     * given rectangle.
     * 
     * @param rect the area in user coordinates to test for a hit.
     * @param isStroked flag indicating whether the shape is stroked or not.
     */
    public synchronized boolean hit(Rectangle rect, Shape s, boolean isStroked) {
        // The shape is stroked in user space before transforming, so stroke width scales with the
        // transform. The caller's rectangle is copied before offsetting it.
        if (isStroked) {
            s = fStroke.createStrokedShape(s);
        }
        s = transformShape(s);
        if ((constrainX | constrainY) != 0) {
            rect = new Rectangle(rect);
            rect.translate(constrainX, constrainY);
        }
        return s.intersects(rect);
    }

    /**
     * Gets the current font.
     */
    public Font getFont() {
        return fFont;
    }

    /** Transforms the given Shape from user to device coordinates. */
    public Shape transformShape(Shape s) {
        if (s == null) {
            return null;
        }
        // Translation-only states use the integer offsets rather than building a transform.
        return (complexTransform) ? transformShape(getTransform(), s) : transformShape(fXOffset, fYOffset, s);
    }

    /** Clones the input Shape reference object. */
    protected static Shape cloneShape(Shape s) {
        // The copy is a GeneralPath, so it no longer takes the Rectangle fast paths in later
        // intersections.
        return new GeneralPath(s);
    }

    /** Performs the specified transformation on the given Shape object */
    protected final Shape internalTransformShapeNoCopy(int dx, int dy, Shape s) {
        if (s == null) {
            return null;
        }
        // Rectangles reuse a cached instance instead of allocating a
        // throwaway object on every call.
        if (s instanceof Rectangle) {
            // The cached Rectangle is returned to every caller and overwritten by the next call.
            // Callers must neither keep nor modify it.
            if (fCACHEInternalTransformShapeNoCopy == null) {
                fCACHEInternalTransformShapeNoCopy = s.getBounds();
            } else {
                fCACHEInternalTransformShapeNoCopy.setBounds((Rectangle) s);
            }
            fCACHEInternalTransformShapeNoCopy.translate(dx, dy);
            return fCACHEInternalTransformShapeNoCopy;

        } else if (s instanceof Rectangle2D) {
            RectangularShape r2d = (Rectangle2D) s;
            return new Rectangle2D.Double(r2d.getX() + dx, r2d.getY() + dy, r2d.getWidth(), r2d.getHeight());
        }
        return (dx == 0 && dy == 0) ? cloneShape(s) : AffineTransform.getTranslateInstance(dx, dy).createTransformedShape(s);
    }

    /** Performs the specified transformation on the given Shape object. */
    protected static Shape transformShape(int dx, int dy, Shape s) {
        if (s == null) {
            return null;
        }
        // getBounds on a Rectangle yields a new instance, so the caller's rectangle is never
        // changed, even for a zero offset.
        if (s instanceof Rectangle) {
            // intercept rect
            Rectangle rect = s.getBounds();
            rect.translate(dx, dy);
            return rect;
        } else if (s instanceof Rectangle2D) {
            RectangularShape r2d = (Rectangle2D) s;
            return new Rectangle2D.Double(r2d.getX() + dx, r2d.getY() + dy, r2d.getWidth(), r2d.getHeight());
        }
        return (dx == 0 && dy == 0) ? cloneShape(s) : AffineTransform.getTranslateInstance(dx, dy).createTransformedShape(s);
    }

    /**
     * Transforms the given Shape by the given transform. Rectangles under a
     * rectilinear transform stay rectangles.
     */
    protected static Shape transformShape(AffineTransform tx, Shape s) {
        if (s == null) {
            return null;
        }
        // Example: scale(2,-1) applied to (1,2,3,4). The corners (1,2) and (4,6) become (2,-2) and
        // (8,-6). setFrameFromDiagonal normalizes them to the frame (2,-6,6,4).
        if (s instanceof Rectangle2D && ((tx.getType() & NON_RECTILINEAR_TRANSFORM_MASK) == 0)) {
            RectangularShape r2d = (Rectangle2D) s;
            double[] pts = new double[4];
            pts[0] = r2d.getX();
            pts[1] = r2d.getY();
            pts[2] = pts[0] + r2d.getWidth();
            pts[3] = pts[1] + r2d.getHeight();
            tx.transform(pts, 0, pts, 0, 2);

            RectangularShape rect = new Rectangle2D.Float();
            rect.setFrameFromDiagonal(pts[0], pts[1], pts[2], pts[3]);
            return rect;
        }
        // An identity transform still copies, so the result never aliases the input shape.
        return tx.isIdentity() ? cloneShape(s) : tx.createTransformedShape(s);
    }

    /**
     * Gets the bounds of this state composite
     * 
     * @return Rectangle, the composite bounds.
     */
    public Rectangle getCompBounds() {
        Rectangle rval = compBounds;
        if (rval == null) {
            // The result is cached until the clip changes. The max clip object itself may be
            // returned, so callers must not modify it.
            switch (fClipState) {
            case 0:
                // no clip
                rval = fMaxClip;
                break;
            case 1:
                // rectangular clip
                if (fUserClip instanceof Rectangle) {
                    rval = fMaxClip.intersection((Rectangle) fUserClip);
                } else {
                    rval = fMaxClip.intersection(fUserClip.getBounds());
                }
                break;
            case 2:
                System.out.println("Unimplemented");
                break;
            }
            compBounds = rval;
        }
        return rval;
    }

    /**
     * Called to notify the current clip has changed; recomputes the clip state
     * and drops the cached composite bounds.
     * 
     * @see #getClip
     * @see #clip
     */
    protected void invalidateClip() {
        // Clip states: 0 means no user clip, 1 means a Rectangle2D clip, 2 means any other shape.
        compBounds = null;
        if (fUserClip == null) {
            fClipState = 0;
        } else if (fUserClip instanceof Rectangle2D) {
            fClipState = 1;
        } else {
            fClipState = 2;
        }
        fClipSeed = -2;
    }

    /**
     * Sets the composite of this state.
     * 
     * @param composite the specified Composite object
     */
    public void setComposite(Composite composite) {
        fComposite = composite;
        fCompositeSeed = -2;
    }

    /**
     * Sets the current color of this state.
     */
    public void setColor(Color foregroundColor) {
        internalSetColor(foregroundColor);
        fPaintSeed = -2;
    }

    /**
     * Sets the current paint of this state; a Color is handled as setColor.
     */
    public void setPaint(Paint p) {
        if (p instanceof Color) {
            internalSetColor((Color) p);
        } else {
            internalSetPaint(p);
        }
        fPaintSeed = -2;
    }

    /** internal method to tier into setColor "method" */
    final void internalSetColor(Color foregroundColor) {
        // A null color is ignored, yet setColor still marks the paint as changed.
        if (foregroundColor != null) {
            // solid color paint
            fPaintState = 0;
            fForeground = foregroundColor;
            fPaint = fForeground;
        }
    }

    /** internal method to tier into setPaint "method" */
    void internalSetPaint(Paint p) {
        if (p != null) {
            fPaint = p;
            // complex paint
            fPaintState = 1;
        }
    }

    /**
     * Sets the background color of this state.
     * 
     * @param backgroundColor the new background color
     */
    public void setBackground(Color backgroundColor) {
        fBackground = backgroundColor;
        fBackgroundSeed = -2;
    }

    /**
     * Sets the current font for this state to a specific font object.
     * 
     * @param f the Font object
     */
    public void setFont(Font f) {
        // The comparison is by reference, so setting the same font instance is a no-op.
        if ((f != null) && (f != fFont)) {
            fFont = f;
            fFontMetrics = null; // bottom line: this really invalidates fFontMetrics
            fFontSeed = -2;
            boolean newIsThemeFont = (f instanceof ThemeFont);
            if (newIsThemeFont != fIsThemeFont) {
                // changing state
                if (newIsThemeFont) {
                    // Entering a theme font saves the user's text hint, and leaving restores it.
                    fUserTextAntialiasHint = fTextAntialiasHint;
                    fTextAntialiasHint = SunHints.INTVAL_TEXT_ANTIALIAS_ON;
                } else {
                    fTextAntialiasHint = fUserTextAntialiasHint;
                }
                fDefaultFontRenderContextActive = false;
                fCACHEFontRenderContext = null;
                fHintsSeed = -2;
                fIsThemeFont = newIsThemeFont;
            }
        }
    }

    /** Sets the current clip rectangle for this state. */
    public void setClip(int x, int y, int width, int height) {
        // The cached rectangle is installed as fUserClip itself. Each later call rewrites it in
        // place instead of allocating.
        if (fCACHESetClipRect == null) {
            fCACHESetClipRect = new Rectangle(x, y, width, height);
        }
        if (!complexTransform) {
            // Example: offset (10,10), max clip (0,0,100,100), setClip(80,80,50,50). The rectangle
            // becomes (90,90,50,50), then is cut to (90,90,10,10). Only a negative span resets the
            // rectangle to (0,0,0,0); a zero span keeps its position.
            fCACHESetClipRect.setBounds(x + fXOffset, y + fYOffset, width, height);
            // intersect with the maximum clip
            int x1 = Math.max(fMaxClip.x, fCACHESetClipRect.x);
            int x2 = Math.min(fMaxClip.x + fMaxClip.width, fCACHESetClipRect.x + fCACHESetClipRect.width);
            int y1 = Math.max(fMaxClip.y, fCACHESetClipRect.y);
            int y2 = Math.min(fMaxClip.y + fMaxClip.height, fCACHESetClipRect.y + fCACHESetClipRect.height);
            if (((x2 - x1) < 0) || ((y2 - y1) < 0)) {
                fCACHESetClipRect.setBounds(0, 0, 0, 0);
            } else {
                fCACHESetClipRect.setBounds(x1, y1, x2 - x1, y2 - y1);
            }
            fUserClip = fCACHESetClipRect;
            fInitClip = true;
            compBounds = null;
            // rectangular clip
            fClipState = 1;
            fClipSeed = -2;
        } else {
            // Under a complex transform the cached rectangle is only an input. setClip(Shape)
            // transforms it into a new shape, so the cache is never stored as the clip.
            fCACHESetClipRect.setBounds(x, y, width, height);
            setClip(fCACHESetClipRect);
        }
    }

    /**
     * Sets the current clip for this state to the specified shape.
     * <p>
     * This routine replaces the current clip shape. This method sets the clip to
     * the intersection of the given Shape and the maximum clip. The
     * maximum clip represents the boundary of drawable pixels which can be
     * achieved by this state object.
     * 
     * @param clip the clip Shape to be used
     * @see #setClip(int, int, int, int)
     * @see #getClip
     */
    public void setClip(Shape clip) {
        // clip == null reverts to the original max clip
        if (clip != null) {
            // Both flags are true, so neither the max clip nor the transformed shape is modified.
            clip = transformShape(clip);
            if (fMaxClip != null) {
                clip = intersectShapes(fMaxClip, clip, true, true);
            }
        }
        fUserClip = clip;
        fInitClip = true;
        invalidateClip();
        fClipSeed = -2;
    }

    /**
     * Modifies the current clip of this state by constraining its bounds by the
     * specified rectangle.
     * <p>
     * 
     * @param x the x coordinate of the specified rectangle
     * @param y the y coordinate of the specified rectangle
     * @param width the width of the specified rectangle
     * @param height the height of the specified rectangle
     * @see #getClip
     * @see #setClip(int, int, int, int)
     */
    public final void clipRect(int x, int y, int width, int height) {
        if (fClipRectCACHERect == null) {
            fClipRectCACHERect = new Rectangle(x, y, width, height);
            // Reusing the cached rectangle is possible because clip transforms it into a new shape
            // before storing anything.
            clip(fClipRectCACHERect);
        } else {
            fClipRectCACHERect.setBounds(x, y, width, height);
            clip(fClipRectCACHERect);
        }
    }

    /**
     * Restricts the maximum drawable area of this state.
     * 
     * @param r new constrained maxClip
     */
    public void maxClipClip(Rectangle r) {
        // The casts hold only while the transform is translation-only. Otherwise transformShape
        // returns a non-Rectangle and the cast throws.
        Rectangle newMaxClip = (Rectangle) transformShape(r);
        if (fMaxClip != null) {
            newMaxClip = (Rectangle) intersectShapes(fMaxClip, newMaxClip, true, true);
        }
        fMaxClip = newMaxClip;
        invalidateClip();
    }

    /**
     * Intersects the current clip with the given shape.
     * 
     * @see #clipRect
     * @see #setClip(Shape)
     */
    public void clip(Shape s) {
        s = transformShape(s);
        if (fUserClip != null) {
            s = intersectShapes(fUserClip, s, true, true);
        }
        fUserClip = s;
        invalidateClip();
    }

    /**
     * Gets this state's current clipping area.
     * 
     * @return The region that is being clipped for this state
     */
    public Shape getClip() {
        if (fUserClip != null) {
            // The result is a user-space copy. It is null when the transform cannot be inverted.
            return untransformShape(fUserClip);
        }
        return new Rectangle(fMaxClip.x, fMaxClip.y, fMaxClip.width, fMaxClip.height);
    }

    /**
     * Gets a reference of this state's current clipping area. Returns the
     * maximum clip if no clip has been set.
     * 
     * @return The current clip Shape used by this state.
     */
    public Shape internalGetClipNoCopyReadOnly() {
        if (fUserClip != null) {
            // This may return the shared cached Rectangle or fMaxClip itself, so callers must not
            // modify the result.
            return internalUntransformShapeNoCopy(fUserClip);
        }
        return fMaxClip;
    }

    /**
     * Gets the current clipping rectangle used by this state.
     * 
     * @return the current clip rectangle bounding box
     */
    public Rectangle getClipRect() {
        return getClip().getBounds();
    }

    /**
     * Gets the bounding rectangle around the current clipping area.
     * 
     * @return The bounding Rectangle of the clip Shape
     */
    public Rectangle getClipBounds() {
        return getClip().getBounds();
    }

    /**
     * Intersects two shapes. A true flag means the matching shape must not be
     * modified in place.
     * 
     * @param s1 the first clip shape
     * @param s2 the second clip shape
     */
    Shape intersectShapes(Shape s1, Shape s2, boolean isFirstClipAHeapObject, boolean useSecondClipInSurgery) {
        // Two Rectangles always produce a new Rectangle whatever the flags are. An empty overlap
        // comes back with negative width or height rather than being normalized.
        if (s1 instanceof Rectangle && s2 instanceof Rectangle) {
            return ((Rectangle) s1).intersection((Rectangle) s2);
        } else if (s1 instanceof Rectangle2D) {
            return intersectRectShape((Rectangle2D) s1, s2, isFirstClipAHeapObject, useSecondClipInSurgery);
        } else if (s2 instanceof Rectangle2D) {
            return intersectRectShape((Rectangle2D) s2, s1, useSecondClipInSurgery, isFirstClipAHeapObject);
        }
        return intersectByArea(s1, s2, isFirstClipAHeapObject, useSecondClipInSurgery);
    }

    /**
     * A false flag lets that argument be overwritten with the result. With both flags true a new
     * Rectangle2D.Float is allocated. An empty overlap is normalized to a zero frame at the
     * origin.
     */
    Shape intersectRectShape(Rectangle2D r2d, Shape s, boolean canModifyRect, boolean canModifyShape) {
        if (s instanceof Rectangle2D) {
            RectangularShape rect2 = (Rectangle2D) s;
            RectangularShape rect;
            if (!canModifyRect) {
                rect = r2d;
            } else if (!canModifyShape) {
                rect = rect2;
            } else {
                rect = new Rectangle2D.Float();
            }

            double x1 = Math.max(r2d.getX(), rect2.getX());
            double x2 = Math.min(r2d.getX() + r2d.getWidth(), rect2.getX() + rect2.getWidth());
            double y1 = Math.max(r2d.getY(), rect2.getY());
            double y2 = Math.min(r2d.getY() + r2d.getHeight(), rect2.getY() + rect2.getHeight());

            if (((x2 - x1) < 0) || ((y2 - y1) < 0)) {
                rect.setFrameFromDiagonal(0, 0, 0, 0);
            } else {
                rect.setFrameFromDiagonal(x1, y1, x2, y2);
            }
            return rect;
        }

        Rectangle2D r1d = r2d;
        // If the rectangle contains the shape's bounds, the shape itself is the intersection, so
        // the Area work is skipped.
        if (r1d.contains(s.getBounds2D())) {
            return canModifyShape ? cloneShape(s) : s;
        }
        return intersectByArea(r1d, s, canModifyRect, canModifyShape);
    }

    /**
     * Intersects two shapes as Areas.
     * 
     * @param s1 First shape of the intersection.
     * @param s2 Second shape of the intersection.
     * @param isFirstClipAHeapObject If false and s1 is an Area, s1 may be
     *            altered in place; otherwise a copy is used.
     * @param useSecondClipAsSource If false and s2 is an Area, s2 may be
     *            altered in place; otherwise a copy is used.
     */
    Shape intersectByArea(Shape s1, Shape s2, boolean isFirstClipAHeapObject, boolean useSecondClipAsSource) {
        Area area1;
        // reuse an Area that may be modified as the target, otherwise copy
        if (!isFirstClipAHeapObject && s1 instanceof Area) {
            area1 = (Area) s1;
        } else if (!useSecondClipAsSource && s2 instanceof Area) {
            area1 = (Area) s2;
            s2 = s1;
        } else {
            area1 = new Area(s1);
        }
        Area area2 = (s2 instanceof Area) ? (Area) s2 : new Area(s2);
        area1.intersect(area2);
        // A rectangular result is turned back into a Rectangle so later clip operations stay on
        // the rectangle fast paths. getBounds rounds any fractional edges outward.
        return area1.isRectangular() ? area1.getBounds() : area1;
    }

    /**
     * Returns the shape stroked with the current stroke unless the stroke is a
     * BasicStroke.
     */
    public Shape preprocessShape(Shape s) {
        // A BasicStroke is returned unstroked; only other strokes are pre-stroked here.
        if (fStrokeState == 0) { // optimize for BasicStroke
                                 // (isStroked)
            return s;
        }
        if (fStroke != null) {
            return fStroke.createStrokedShape(s);
        }
        return s;
    }

    /**
     * Transforms a Shape from device coordinates back to user coordinates.
     * Returns null if the transform is not invertible.
     */
    protected Shape untransformShape(Shape s) {
        // Returns null when the transform is not invertible.
        if (s == null) {
            return null;
        }
        if (!complexTransform) {
            return transformShape(-fXOffset, -fYOffset, s);
        }
        try {
            return transformShape(internalGetTransform().createInverse(), s);
        } catch (NoninvertibleTransformException e) {
        }
        return null;
    }

    /**
     * Transforms a Shape from device coordinates back to user coordinates,
     * reusing a cached Rectangle where possible. Returns null if the transform
     * is not invertible.
     */
    protected Shape internalUntransformShapeNoCopy(Shape s) {
        if (s == null) {
            return null;
        }
        try {
            return complexTransform ? transformShape(internalGetTransform().createInverse(), s) : internalTransformShapeNoCopy(-fXOffset, -fYOffset, s);
        } catch (NoninvertibleTransformException e) {
        }
        return null;
    }

    /**
     * Cache entry keyed by font identity and the two render flags.
     */
    private static class CachedMetrics {
        public Font font;
        public boolean isAA;
        public boolean isFract;
        public FontMetrics fm;

        public CachedMetrics(Font font, boolean isAA, boolean isFract, FontMetrics fm) {
            this.font = font;
            this.isAA = isAA;
            this.isFract = isFract;
            this.fm = fm;
        }

        public final boolean matches(Font font, boolean isAA, boolean isFract) {
            return (this.font == font && this.isAA == isAA && this.isFract == isFract);
        }

    } // class CachedMetrics

    public static CachedMetrics[] metricscache = new CachedMetrics[10];

    /**
     * Process-wide cache of up to 10 metrics, shared by every state and guarded by the class lock.
     * The key is the font by identity plus the antialias and fractional flags. The frc transform
     * is not part of the key, so metrics built under one transform are returned for any other
     * transform with the same flags.
     */
    public static synchronized FontMetrics makeFontMetrics(Font font, FontRenderContext frc) {
        boolean isAA = frc.isAntiAliased();
        boolean isFract = frc.usesFractionalMetrics();
        int i;
        for (i = 0; i < metricscache.length; i++) {
            CachedMetrics cm = metricscache[i];
            if (cm == null) {
                // no match, exit loop
                break;
            } else if (cm.matches(font, isAA, isFract)) {
                // Only hits at index 2 or beyond are moved to the front, so a hit at index 0 or 1
                // leaves the order unchanged. On a move, entries 0 to i-1 shift up one slot and
                // the hit takes slot 0.
                if (i > 1) {
                    // Move the matched object to the front so that it
                    // is found more quickly and objects that don't get
                    // hit fall out of the end first.
                    System.arraycopy(metricscache, 0, metricscache, 1, i);
                    metricscache[0] = cm;
                }
                return cm.fm;
            }
        }
        // no match anywhere in array... compute a new object
        FontDesignMetrics metrics = FontDesignMetrics.getMetrics(font, frc);
        // When the array is full, entries 0 to 8 shift to 1 to 9 and the old entry 9 is dropped.
        // The new entry then goes into slot 0. While the array still has room, a new entry is
        // appended at the first null slot, not placed at the front.
        if (i == metricscache.length) {
            // Array is full, scroll down dropping one item.
            // metricscache[i-1] will be dropped.
            System.arraycopy(metricscache, 0, metricscache, 1, i - 1);
            i = 0;
        }
        metricscache[i] = new CachedMetrics(font, isAA, isFract, metrics);
        return metrics;
    }

    /**
     * Gets the font metrics of the current font.
     * <P>
     * 
     * @return the font metrics of the current font.
     * @see #getFontMetrics(Font)
     * @see #getFont
     */
    public FontMetrics getFontMetrics() {
        return getFontMetrics(fFont);
    }

    /**
     * @return the font render context of this state.
     */
    public synchronized FontRenderContext getFontRenderContext() {
        MacFontRenderContext fontRenderContext = null;

        // Until this state sets a hint, it shares one static context. That context is built from
        // the first state that asks for it, using that state's owner device and hints, and is then
        // reused by all.
        if (fDefaultFontRenderContextActive == true) {
            if (sDEFAULTCACHEFontRenderContext == null) {
                sDEFAULTCACHEFontRenderContext = setupFontRenderContext();
            }
            fontRenderContext = sDEFAULTCACHEFontRenderContext;
            
        } else {
            if (fCACHEFontRenderContext == null) {
                fCACHEFontRenderContext = setupFontRenderContext();
            }
            fontRenderContext = fCACHEFontRenderContext;
        }

        return fontRenderContext;
    }

    private MacFontRenderContext setupFontRenderContext() {
        int antiAliasingHint = 0;
        // A text antialias index of 0 falls back to the general antialias hint.
        if (fTextAntialiasHint == 0) {
            antiAliasingHint = fAntialiasHint;
        } else {
            antiAliasingHint = fTextAntialiasHint;
        }
        if (getMotherGraphics() == null)
            System.err.println("mother === null");

        if (getMotherGraphics().getDeviceConfiguration() == null)
            System.err.println("fMother.getDeviceConfiguration() === null");

        // -1: undefined point size
        return new MacFontRenderContext(getMotherGraphics().getDeviceConfiguration().getDefaultTransform(), antiAliasingHint == SunHints.INTVAL_ANTIALIAS_ON, fFractionalMetricsHint == SunHints.INTVAL_FRACTIONALMETRICS_ON, -1);
    }

    /**
     * Gets the font metrics of the given font.
     * <P>
     * 
     * @param f a Font object used to get font metrics
     * @return the font metrics of the given font.
     * @see #getFontMetrics
     */
    public FontMetrics getFontMetrics(Font f) {
        // Quick check on the common case of fFontMetrics:
        if (fFontMetrics != null && fFont == f) {
            return fFontMetrics;
        }
        FontMetrics metrics = makeFontMetrics(f, getFontRenderContext());
        if (fFont == f) {
            fFontMetrics = metrics;
        }
        return metrics;
    }

    /**
     * Sets this state to paint mode with a source-over composite.
     */
    public void setPaintMode() {
        // copy mode
        modeState = 0;
        // Paint mode restores SrcOver. XOR mode clears the composite instead.
        fXORColor = nullXORColor;
        setComposite(AlphaComposite.SrcOver);
        fModeSeed = -2;
    }

    /**
     * Sets the XOR alternation color of this state. The XOR alternation color is
     * used when XOR mode is set.
     * 
     * @param XORColor the alternate color
     */
    public void setXORMode(Color XORColor) {

        // A null XOR color is rejected before any state changes.
        if (XORColor == null) {
            throw new IllegalArgumentException("null XORColor");
        }
        // xor mode
        modeState = 1;
        fXORColor = XORColor;
        setComposite(null);
        fModeSeed = -2;
    }

    /** Returns true if the current stroke is a BasicStroke **/
    public boolean getStrokeIsBasic() {
        return (fStrokeState == 0);
    }

    /** Sets the stroke; null is ignored **/
    public void setStroke(Stroke s) {
        // A null stroke is ignored, so the previous stroke stays in effect.
        if (s == null)
            return;
        fStroke = s;
        fStrokeSeed = -2;
        if (s instanceof BasicStroke) {
            fStrokeState = 0;
        } else {
            fStrokeState = 1;
        }
    }

    // ===============================
    // ¥ transformation methods ======
    // ===============================
    /**
     * Concatenates a translation with the Transform in this state.
     * 
     * @param dx The distance to translate along the x-axis
     * @param dy The distance to translate along the y-axis
     */
    public void translate(double dx, double dy) {
        internalGetTransform().translate(dx, dy);
        invalidateTransform();
    }

    /**
     * Concatenates a rotation with the Transform in this state.
     * <p>
     * The transformation is applied according to the rules stated in {@link AffineTransform#rotate(double)}.
     * 
     * @param theta The angle of rotation in radians
     */
    public void rotate(double theta) {
        internalGetTransform().rotate(theta);
        invalidateTransform();
    }

    /**
     * Concatenates a rotation around the given point with the Transform in
     * this state.
     * <p>
     * The transformation is applied according to the following:
     * 
     * <pre>
     *     Tx.rotate(theta, x, y) = Tx.translate(x, y).rotate(theta).translate(-x, -y);
     * </pre>
     * 
     * @param theta The angle of rotation in radians
     * @param x The x coordinate of the Rotn origin in Local space
     * @param y The y coordinate of the Rotn origin in Local space
     */
    public void rotate(double theta, double x, double y) {
        internalGetTransform().rotate(theta, x, y);
        invalidateTransform();
    }

    /**
     * Concatenates a scaling with the Transform in this state.
     * <p>
     * The transformation is applied according to the rules stated in {@link AffineTransform#scale}.
     * 
     * @param sx The amount to scale in the x direction
     * @param sy The amount to scale in the y direction
     */
    public void scale(double sx, double sy) {
        internalGetTransform().scale(sx, sy);
        invalidateTransform();
    }

    /**
     * Concatenates a shearing with the Transform in this state.
     * <p>
     * The transformation is applied according to the rules stated in {@link AffineTransform#shear}.
     * 
     * @param shx The multiplier by which coordinates are shifted in the
     *            direction of the positive x axis as a factor of their y
     *            coordinate
     * @param shy The multiplier by which coordinates are shifted in the
     *            direction of the positive y axis as a factor of their x
     *            coordinate
     */
    public void shear(double shx, double shy) {
        internalGetTransform().shear(shx, shy);
        invalidateTransform();
    }

    /**
     * Concatenates the given transform with the Transform in this state.
     * <p>
     * The transformation is applied according to the rules stated in {@link AffineTransform#concatenate}.
     * 
     * @param Tx The transformation to be applied
     */
    public void transform(AffineTransform Tx) {
        internalGetTransform().concatenate(Tx);
        invalidateTransform();
    }

    /** shortcut cover improve performance by removing confusion and overhead */
    public final void translate(int tx, int ty) {
        // fTransform may still be null. In that case the offsets alone carry the translation, and
        // internalGetTransform rebuilds the transform from them later.
        if (fTransform != null) {
            fTransform.translate(tx, ty);
        }

        // assert complexTransform IFF fTransformState is generic (2)
        if (!complexTransform) {
            fXOffset += tx;
            fYOffset += ty;
            fTransformState = ((fXOffset == 0 && fYOffset == 0) ? 0 : 1);
            fTransformSeed = -2;
        } else
            invalidateTransform();
    }

    /**
     * Sets the Transform in this state.
     * <p>
     * This routine replaces the current Transform with the specified <code>AffineTransform</code>,
     * keeping any constrain translation in front of it.
     * 
     * @param Tx The Transform to be set for this state
     */
    public void setTransform(AffineTransform Tx) {
        // Any constrain translation is kept in front of the given transform, and getTransform
        // strips it again. Example: with constrainX 5, the state holds translate(5,0)·Tx and
        // getTransform returns Tx.
        if ((constrainX | constrainY) == 0)
            internalGetTransform().setTransform(Tx);
        else {
            internalGetTransform().setToTranslation(constrainX, constrainY);
            internalGetTransform().concatenate(Tx);
        }
        invalidateTransform();
    }

    /**
     * Called to notify the current transform has changed; recomputes the
     * transform state and offsets.
     * 
     * @see #setTransform
     */
    protected void invalidateTransform() {
        // Only an exact TYPE_TRANSLATION keeps the integer-offset fast path; scales and flips are
        // treated as generic. The offsets are truncated, so a translate of 2.7 gives fXOffset 2.
        int type = internalGetTransform().getType();
        if (type == AffineTransform.TYPE_IDENTITY) {
            fTransformState = 0;
            complexTransform = false;
            fXOffset = fYOffset = 0;
        } else if (type == AffineTransform.TYPE_TRANSLATION) {
            fTransformState = 1;
            complexTransform = false;
            fXOffset = (int) internalGetTransform().getTranslateX();
            fYOffset = (int) internalGetTransform().getTranslateY();
        } else {
            // generic transform
            fTransformState = 2;
            fXOffset = fYOffset = 0;
            complexTransform = true;
        }
        fTransformSeed = -2;
    }

    /** Returns true if the transform of this state is generic */
    public boolean getTransformGeneric() {
        return (fTransformState == 2);
    }

    /**
     * Accessor to the Transform in this state, without the constrain
     * translation.
     * 
     * @return The Transform for this state
     */
    public AffineTransform getTransform() {
        // The result is always a copy, without the constrain translation.
        if ((constrainX | constrainY) == 0)
            return new AffineTransform(internalGetTransform());

        AffineTransform result = AffineTransform.getTranslateInstance(-constrainX, -constrainY);
        result.concatenate(internalGetTransform());
        return result;
    }

    public AffineTransform cloneTransform() {
        // The copy includes any constrain translation.
        return new AffineTransform(internalGetTransform());
    }

    public String toString() {
        return (new StringBuffer("ClientGraphicsState \n").append("this.fMaxClip  = ").append(fMaxClip)).toString();
    }
    
    public void setFuzzyMode(boolean fuzzy) {
        fFuzzy = fuzzy;
    }
    
}
