/*
 * Renders shapes, outlines, clip masks and glyph runs through an offscreen image, then copies that
 * image onto the GL pen's surface when drawing cannot go through GL paths directly. Each operation
 * rounds the shape's user-space bounds, asks backOffGetImageForBounds for a pooled image sized to
 * the transformed bounds plus a border, and prepares its graphics with the client's state and a
 * mapping from user space into the image. It then draws and blits the result back with
 * backOffBlitToMain, or with the pen's own image drawing when compositing needs the existing
 * screen pixels. Image pools are static and shared by all instances, while the returned arrays and
 * bounds rectangle are reused per instance, so one call's results must be consumed before the next
 * call.
 */
package com.apple.mrj.internal.awt.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.awt.image.MacDirectColorModel;
import java.awt.image.WritableRaster;
import java.security.AccessController;

import sun.font.StandardGlyphVector;
import sun.security.action.LoadLibraryAction;

final class GLImageBasedBackOffSystem
{
    static 
    {
         // Loads the native "awt" library inside a privileged block, once when the class is
         // initialised.
         AccessController.doPrivileged(new LoadLibraryAction("awt"));
    }
    
    static MacDirectColorModel sNativeMallocBitMapColorModel = null;
    static final boolean kComposite = true;
    static final boolean kDontComposite = false;
    static final int kFill = 0;
    static final int kDraw = 1;
    static final AffineTransform kIdentityTransform = new AffineTransform();
    GLImageBasedBackOffSystem(GLPen glPen)
    {
        fPen = glPen;
    }
    /**
     * Resets the pooled graphics to a known state before each use, because pooled images keep the
     * state of their previous user. The transform is reset first so the caller's later translate
     * and scale start from identity. When the image holds copied screen pixels
     * (needCompositeClear), it is not cleared and the client's composite is kept. Otherwise the
     * alpha is cleared and SrcOver is used.
     */
    final void prepareGraphicsForOffscreenDrawing(ClientGraphicsState cts, PenGraphics pg, int w, int h, boolean needCompositeClear)
    {
        pg.setTransform(kIdentityTransform);
        if (!needCompositeClear)
            pg.alphaClearRect(0, 0, w, h);
        pg.setColor(cts.getColor());
        pg.setFont(cts.getFont());
        pg.setBackground(cts.getBackground());
        if (needCompositeClear) {
            Composite c = cts.getComposite();
            // A null client composite leaves whatever composite the pooled graphics already had.
            if (c != null)
                pg.setComposite(c);
        } else
            pg.setComposite(AlphaComposite.SrcOver);
        pg.setPaint(cts.getPaint());
        pg.setRenderingHints(cts.getRenderingHints());
        pg.setStroke(cts.getStroke());
    }
    /**
     * Reused output of backOffGetImageForBounds with four slots: image, graphics, transformed
     * bounds and scale ratios.
     */
    Object fOutObjects[] = new Object[4];
    Point2D fOutRatios = new Point2D.Float();
    /**
     * The image size comes from the bounds after the current state transform, plus border. The
     * graphics map user-space bounds.x,bounds.y to halfborder,halfborder and scale by the
     * transformed/user size ratio. Example: bounds (5,5,10,20), a 2x transform, border 4 gives
     * transformed width 20, w=24, sx=(24-4)/10=2, so user (5,5) lands at (2,2). Callers must pass
     * nonzero bounds width and height, which are the divisors.
     */
    private Object[] backOffGetImageForBounds(ClientGraphicsState cts, 
                                       Rectangle bounds,
                                       int border,
                                       boolean needCompositeClear)
    {
        float halfborder = (float)border / 2.0f;
        Object results[] = fOutObjects;
        Point2D ratios = fOutRatios;
        RectangularShape transformedbounds = fPen.fGraphicsState.getStateTransform().createTransformedShape(bounds).getBounds2D();
        float w = (float)transformedbounds.getWidth() + (float)border;
        float h = (float)transformedbounds.getHeight() + (float)border;
        // Both sizes go through the same rounding helper before lookup, so the image may be larger
        // than w by h.
        int goodw = GLImageBlitter.GetGoodTextureHeight((int)w);
        int hw = GLImageBlitter.GetGoodTextureHeight((int)h);
        // needCompositeClear is passed on as useVol, which selects the pool that reads on-screen
        // pixels into the image.
        Object tga[] = getDrawOrFillBackOffImageAndGraphics((int)transformedbounds.getX(), (int)transformedbounds.getY(), goodw, hw, needCompositeClear);
        BufferedImage bri = (BufferedImage)tga[0];
        PenGraphics tpg = (PenGraphics)tga[1];
        VBIGraphicsConfiguration vbig = (VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(bri);
        // The image is marked writable before any drawing into it.
        vbig.setWritable(true);
        prepareGraphicsForOffscreenDrawing(cts, tpg, goodw, hw, needCompositeClear);
        float sx = (w - border)/(float)bounds.width;
        float sy = (h - border)/(float)bounds.height;
        tpg.translate(halfborder, halfborder);
        tpg.scale(sx, sy);
        tpg.translate(-bounds.x, -bounds.y);
        ratios.setLocation(sx, sy);
        results[0] = bri;
        results[1] = tpg;
        results[2] = transformedbounds;
        results[3] = fOutRatios;
        return results;
    }
    /**
     * The destination rectangle is bounds widened by the given offsets, and the source is the
     * whole padded region plus border. Example: bounds (10,10,20,20) with offsets -2,-2,2,2 gives
     * destination (8,8) to (32,32).
     */
    private final void backOffBlitToMain(BufferedImage bri,
                                  float inleft,
                                  float intop,
                                  float inright,
                                  float inbottom,
                                  float inborder,
                                  Rectangle bounds,
                                  Rectangle2D backoffboundsPadded,
                                  boolean compositeSrcOver)
    {
        GLImageBlitter.masterDrawImage(fPen, bri, 
                                        (int)(inleft + (float)bounds.x), 
                                        (int)(intop + (float)bounds.y),
                                        (int)(inright + (float)bounds.x + (float)bounds.width), 
                                        (int)(inbottom + (float)bounds.y + (float)bounds.height),  
                                        0, 
                                        0,
                                        (int)(backoffboundsPadded.getWidth() + inborder), 
                                        (int)(backoffboundsPadded.getHeight() + inborder), 
                                        compositeSrcOver);
    }
    /**
     * Builds a clip mask by filling the shape opaque into an offscreen image and blitting it with
     * compositing between two glClip calls. A null shape does nothing.
     */
    public void setShapeClip(Shape s, boolean isRectangular)
    {
        if (s != null) {
            RectangularShape boundsShape = s.getBounds2D();
            // A shape with no area, such as a straight line, is measured by its outline from a
            // default BasicStroke so it still yields a nonempty rectangle.
            if (boundsShape.getWidth() <= 0.0 || boundsShape.getHeight() <= 0.0) {
                if (sBasicStroke == null)
                    sBasicStroke = new BasicStroke();
                Shape strokedshape = sBasicStroke.createStrokedShape(s);
                boundsShape = strokedshape.getBounds();
            }
            Rectangle userbounds = fCACHEUserBoundsRectangle;
            userbounds.setBounds((int)Math.round(boundsShape.getX()),
                                 (int)Math.round(boundsShape.getY()),
                                 (int)Math.round(boundsShape.getWidth()),
                                 (int)Math.round(boundsShape.getHeight()));
            if (userbounds.getWidth() > 0.0 && userbounds.getHeight() > 0.0) {
                Rectangle maxclip = fPen.fGraphicsState.getMaxClip();
                // The maximum clip is applied first, then narrowed to the shape's rounded bounds.
                GLPen.glClipRectXYWH(fPen.fGLContext, maxclip.x, maxclip.y, maxclip.width, maxclip.height, fPen.fHostHeight, fPen.fHostTopOffset);
                GLPen.glClipRectXYWH(fPen.fGLContext, (int)userbounds.getX(), (int)userbounds.getY(), 
                                            (int)userbounds.getWidth(), (int)userbounds.getHeight(), fPen.fHostHeight, fPen.fHostTopOffset);
                int border = 4;
                int halfborder = border / 2;
                Object[] tga = backOffGetImageForBounds(fPen.fCurrentClient, userbounds, border, false);
                BufferedImage bri = (BufferedImage)tga[0];
                PenGraphics tpg = (PenGraphics)tga[1];
                Rectangle2D backoffboundsPadded = (Rectangle2D)tga[2];
                // The whole image is cleared, not only the bounds, because the pooled image may
                // hold pixels from an earlier use.
                tpg.alphaClearRect(0, 0, bri.getWidth(null), bri.getHeight(null));
                // The SRC composite at full alpha writes the fill colour directly, replacing the
                // cleared pixels.
                if (sCompositeSrcOneDstZero == null)
                    sCompositeSrcOneDstZero = AlphaComposite.getInstance(AlphaComposite.SRC, 1.0f);
                tpg.setComposite(sCompositeSrcOneDstZero);
                if (sOpaqueColor == null)
                    sOpaqueColor = new Color(255, 255, 255, 255);
                tpg.setColor(sOpaqueColor);
                tpg.fill(s);
                fPen.glClip(fPen.fGLContext, false);
                backOffBlitToMain(bri, -halfborder, -halfborder, halfborder, halfborder, border, userbounds, backoffboundsPadded, true);
                fPen.glClip(fPen.fGLContext, true);
            }
        }
    }
    /**
     * With GL paths on, the shape is flattened into the pen's cached segment arrays and filled
     * natively. Otherwise it takes the offscreen path.
     */
    public void fill(ClientGraphicsState cts, Shape s)
    {
        if (GLPen.fUseGLPaths) {
            int ns = fPen.getShapeSegments(s);
            GLPen.glFillShape(fPen.fGLContext, ns, fPen.fCachedSegmentTypes, fPen.fCachedSegmentCoordinates, fPen.fCachedSegmentX, fPen.fCachedSegmentY, fPen.fCachedSegmentWidth, fPen.fCachedSegmentHeight, -1, true);
        } else
            drawOrFillBackOff(cts, s, kFill);
    }
    /**
     * The native line width comes from the client's stroke when one is set. Otherwise it comes
     * from the client state's line width.
     */
    public void draw(ClientGraphicsState cts, Shape s)
    {
        if (GLPen.fUseGLPaths) {
            BasicStroke stroke = (BasicStroke)cts.getStroke();
            int ns = fPen.getShapeSegments(s);
            if (stroke == null)
                GLPen.glDrawShape(fPen.fGLContext, ns, fPen.fCachedSegmentTypes, fPen.fCachedSegmentCoordinates, cts.getLineWidth(), -1, true);
            else
                GLPen.glDrawShape(fPen.fGLContext, ns, fPen.fCachedSegmentTypes, fPen.fCachedSegmentCoordinates, stroke.getLineWidth(), -1, true);
        } else
            drawOrFillBackOff(cts, s, kDraw);
    }
    /**
     * Exact sizes are not needed here, so neither clip nor no-data mode is requested.
     */
    private Object[] getDrawOrFillBackOffImageAndGraphics(int x, int y, int w, int h, boolean useVol)
    {
        return getDrawOrFillBackOffImageAndGraphics(x, y, w, h, false, false, useVol);
    }
    Object fCACHEReturnValues[] = new Object[2];
    /**
     * Looks up or creates a cached offscreen image and graphics pair of the requested size. Images
     * are never evicted, and each pool holds at most 50 entries; further distinct sizes are created
     * without being cached. Returns the shared fCACHEReturnValues array, so callers must read both slots
     * before the next call.
     */
    private Object[] getDrawOrFillBackOffImageAndGraphics(int x, int y, int wd, int ht, boolean dontGetImageData, boolean isClip, boolean useVol)
    {
        // useVol selects the pool that uses exact requested sizes and copies on-screen bits. The
        // other pool uses native-memory images with sizes rounded by the texture helpers.
        boolean useHeap = !useVol;
        BufferedImage[] images = null;
        PenGraphics[] graphicses = null;
        BufferedImage image = null;
        PenGraphics graphics = null;
        if (sDrawOrFillBackOffImages == null) {
            sDrawOrFillBackOffImages = new BufferedImage[50];
            sNativeDrawOrFillBackOffImages = new BufferedImage[50];
            sClipImages = new BufferedImage[50];
            sDrawOrFillBackOffGraphics = new PenGraphics[50];
            sNativeDrawOrFillBackOffGraphics = new PenGraphics[50];
            sClipGraphics = new PenGraphics[50];
        }
        int count = -1;
        if (isClip) {
            images = sClipImages;
            graphicses = sClipGraphics;
            count = sClipImagesSize;
        } else if (useHeap) {
            images = sNativeDrawOrFillBackOffImages;
            graphicses = sNativeDrawOrFillBackOffGraphics;
            count = sNativeDrawOrFillBackOffImagesSize;
        } else {
            images = sDrawOrFillBackOffImages;
            graphicses = sDrawOrFillBackOffGraphics;
            count = sDrawOrFillBackOffImagesSize;
        }
        int lookupwd = wd;
        int lookuphd = ht;
        if (useHeap) {
            lookupwd = GLImageBlitter.GetGoodTextureWidth(wd);
            lookuphd = GLImageBlitter.GetGoodTextureHeight(ht);
        }
        // The loop does not stop at a match, so if several cached images share a size, the last
        // one wins.
        for (int i = 0; i < count; i++) {
            BufferedImage bri = images[i];
            if (bri != null) {
                int iw = bri.getWidth();
                int ih = bri.getHeight();
                if (iw == lookupwd && ih == lookuphd) {
                    image = bri;
                    graphics = graphicses[i];
                    continue;
                }
            } 
        }
        if (image == null) {
            if (isClip) {
                image = new BufferedImage(lookupwd, lookuphd, BufferedImage.TYPE_INT_ARGB);
                graphics = (PenGraphics)image.getGraphics();
                if (sClipImagesSize < sClipImages.length) {
                    sClipImages[sClipImagesSize] = image;
                    sClipGraphics[sClipImagesSize] = graphics;
                    sClipImagesSize++;
                }
            } else if (useHeap) {
                image = CreateNativeMallocImage(lookupwd, lookuphd);
                graphics = (PenGraphics)image.getGraphics();
                if (sNativeDrawOrFillBackOffImagesSize < sNativeDrawOrFillBackOffImages.length) {
                    sNativeDrawOrFillBackOffImages[sNativeDrawOrFillBackOffImagesSize] = image;
                    sNativeDrawOrFillBackOffGraphics[sNativeDrawOrFillBackOffImagesSize] = graphics;
                    sNativeDrawOrFillBackOffImagesSize++;
                }
            } else {
                image = new BufferedImage(lookupwd, lookuphd, BufferedImage.TYPE_INT_ARGB);
                graphics = (PenGraphics)image.getGraphics();
                if (sDrawOrFillBackOffImagesSize < sDrawOrFillBackOffImages.length) {
                    sDrawOrFillBackOffImages[sDrawOrFillBackOffImagesSize] = image;
                    sDrawOrFillBackOffGraphics[sDrawOrFillBackOffImagesSize] = graphics;
                    sDrawOrFillBackOffImagesSize++;
                }
            }
        }
        // Copies the screen area at x,y into the image so a non-copy composite blends against what
        // is already drawn.
        if (useVol)
            fPen.getOnscreenBits(image, new Rectangle(x, y, lookupwd, lookuphd), null);
        Object[] tga = fCACHEReturnValues;
        tga[0] = image;
        tga[1] =  graphics;
        return tga;
    }
    /**
     * Makes a 32-bit image whose raster is created by the shared colour model. The model is built
     * lazily on first use and kept for all later images.
     */
    static BufferedImage CreateNativeMallocImage(int w, int h)
    {
        if (sNativeMallocBitMapColorModel == null)
            sNativeMallocBitMapColorModel = new MacDirectColorModel(false, 32, 16711680, 65280, 255, -16777216, true);
        WritableRaster raster = sNativeMallocBitMapColorModel.createCompatibleMacWritableRaster(w, h, true);
        return new BufferedImage(sNativeMallocBitMapColorModel, raster, true, null);
    }
    public void drawOrFillBackOff(ClientGraphicsState cts, Shape s, int drawMode)
    {
        fullCompositePaintDrawOrFillBackOff(cts, s, drawMode);
    }
    /**
     * Returns a fixed border of 4 pixels for every mode and client state, which gives a half
     * border of 2.
     */
    private int adjustForCurrentMode(ClientGraphicsState cts, int drawMode)
    {
        return 4;
    }
    GLPen fPen;
    /**
     * Static lazily created helpers and pools, shared by every instance of this class.
     */
    static AlphaComposite sCompositeSrcOneDstZero = null;
    static Color sOpaqueColor = null;
    static BasicStroke sBasicStroke = null;
    static BufferedImage sCurrentImage = null;
    static BufferedImage sDrawOrFillBackOffImages[] = null;
    static PenGraphics sDrawOrFillBackOffGraphics[] = null;
    static int sDrawOrFillBackOffImagesSize = 0;
    static BufferedImage sNativeDrawOrFillBackOffImages[] = null;
    static PenGraphics sNativeDrawOrFillBackOffGraphics[] = null;
    static int sNativeDrawOrFillBackOffImagesSize = 0;
    static BufferedImage sClipImages[] = null;
    static PenGraphics sClipGraphics[] = null;
    static int sClipImagesSize = 0;
    /**
     * Reused per instance by setShapeClip, the offscreen draw and fill, and drawGlyphVector, so
     * its contents are valid only within one call.
     */
    Rectangle fCACHEUserBoundsRectangle = new Rectangle(0, 0, 0, 0);
    /**
     * Draw mode first turns the shape into its stroke outline, so both modes end in a single fill.
     * Shapes whose rounded bounds have zero or negative width or height draw nothing.
     */
    public void fullCompositePaintDrawOrFillBackOff(ClientGraphicsState cts, Shape untransformedShape, int drawMode)
    {
        if (drawMode == kDraw)
            untransformedShape = fPen.fGraphicsState.fStroke.createStrokedShape(untransformedShape);
        Shape s = untransformedShape;
        RectangularShape boundsShape = s.getBounds2D();
        Rectangle userbounds = fCACHEUserBoundsRectangle;
        userbounds.setBounds((int)(Math.round(boundsShape.getX())), 
                             (int)(Math.round(boundsShape.getY())),
                             (int)(Math.round(boundsShape.getWidth())),
                             (int)(Math.round(boundsShape.getHeight())));
        if (userbounds.width <= 0 || userbounds.height <= 0)
            return;
        int border = adjustForCurrentMode(cts, drawMode);
        int halfborder = border / 2;
        // A composite that does not act like a copy needs the on-screen pixels under the image.
        // The image is then drawn through the pen's image path instead of the plain blit.
        boolean needCompositeClear = !fPen.fGraphicsState.getCompositeIsLikeCopy();
        Object[] tga = backOffGetImageForBounds(cts, userbounds, border, needCompositeClear);
        BufferedImage bri = (BufferedImage)tga[0];
        Graphics2D tpg = (Graphics2D)tga[1];
        Rectangle2D backoffboundsPadded = (Rectangle2D)tga[2];
        tga = null;
        tpg.fill(s);
        if (!needCompositeClear)
            backOffBlitToMain(bri, -halfborder, -halfborder, halfborder, halfborder, border, userbounds, backoffboundsPadded, false);
        else
            fPen.internalDrawImage(cts, bri, userbounds);
        tpg = null;
    }
    /**
     * Renders text offscreen and blits it. The bounds come from the visual bounds offset by the
     * draw origin. Bold or italic fonts widen the border by a sixth of the point size. Example: a
     * 24-point bold font gives 4+4=8, so the half border is 4.
     */
    public void drawGlyphVector(ClientGraphicsState cts, GlyphVector g, float x, float y)
    {
        StandardGlyphVector sg = (StandardGlyphVector)g;
        RectangularShape boundsShape = sg.getVisualBounds();
        Rectangle userbounds = fCACHEUserBoundsRectangle;
        userbounds.setBounds((int)(Math.round(boundsShape.getX() + (double)x)),
                             (int)(Math.round(boundsShape.getY() + (double)y)),
                             (int)(Math.round(boundsShape.getWidth())),
                             (int)(Math.round(boundsShape.getHeight())));
        if (userbounds.getWidth() <= 0.0 || userbounds.getHeight() <= 0.0)
            return;
        int border = adjustForCurrentMode(cts, kDraw);
        Font f = cts.getFont();
        boolean isstyled = f.isItalic() || f.isBold();
        if (isstyled) {
            float pointsize = f.getSize2D();
            border += (int)(pointsize / 6.0F);
        }
        int halfborder = border / 2;
        Object[] tga = backOffGetImageForBounds(cts, userbounds, border, false);
        BufferedImage bri = (BufferedImage)tga[0];
        Graphics2D tpg = (Graphics2D)tga[1];
        Rectangle2D backoffboundsPadded = (Rectangle2D)tga[2];
        // These are the scale ratios from the state transform, which was already applied inside
        // the offscreen image.
        Point2D ratios = (Point2D)tga[3];
        tga = null;
        float sx = (float)ratios.getX();
        float sy = (float)ratios.getY();
        tpg.drawGlyphVector(g, x, y);
        // When the state transform scales, the pen's CTM is scaled by the inverse and the
        // destination bounds by the ratio. The blit then covers the scaled image without scaling
        // twice. Example: sx=2 turns bounds (10,10,30,15) into (20,20,60,30) under a 0.5 CTM.
        if (sx != 1.0F || sy != 1.0F) {
            fPen.GLImageBasedBackOffSystem_pushCTM();
            fPen.GLImageBasedBackOffSystem_scaleCTM(1.0F/sx, 1.0F/sy);
            // This changes the shared bounds rectangle in place, so it no longer holds user-space
            // bounds after this point.
            userbounds.x = (int)((userbounds.getX()) * (double)sx);
            userbounds.y = (int)((userbounds.getY()) * (double)sy);
            userbounds.width = (int)(userbounds.getWidth() * (double)sx);
            userbounds.height = (int)(userbounds.getHeight() * (double)sy);
            backOffBlitToMain(bri, -halfborder, -halfborder, halfborder, halfborder, border, userbounds, backoffboundsPadded, false);
            // The CTM is popped right after the blit so later drawing sees the pen's original
            // transform.
            fPen.GLImageBasedBackOffSystem_popCTM();
        } else
            backOffBlitToMain(bri, -halfborder, -halfborder, halfborder, halfborder, border, userbounds, backoffboundsPadded, false);
        tpg = null;
    }
}
