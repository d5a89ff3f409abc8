/*
 * Renders AWT drawing calls for one host component through native OpenGL functions, with a per-pen
 * native context held in fGLContext. Each drawing method takes fGLLock and calls beginDraw. When
 * fNeedsUpdate is set, beginDraw creates or resizes the context through GLContextCreationFactory.
 * It then syncs the caller's ClientGraphicsState into native state through StateSettingHandler.
 * The method tries a native fast path and, when the state is not simple or the native call fails,
 * falls back to draw or fill on GLImageBasedBackOffSystem. A native failure sets
 * fPenInactiveErrorsOccured, after which beginDraw refuses to draw and maybeFlush asks the host to
 * re-decide whether to use GL and to repaint. Context creation, resizing and removal take the
 * global sCGLLock before fGLLock.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.frames.SimpleFramePeer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;

import sun.awt.font.NativeFontWrapper;
import sun.font.FontAccess;
import sun.font.StandardGlyphVector;

final class GLPen extends com.apple.mrj.internal.awt.graphics.BasicPen implements com.apple.mrj.internal.awt.graphics.Pen {

    /**
     * The lock is the pen itself, so the synchronized instance methods (clientBeginDrawGetLock,
     * copyRectFromHost) share one monitor with every synchronized (fGLLock) block; the drawing
     * paths make their native calls while holding it.
     */
    final Object fGLLock = this;

    /**
     * Set when context creation or resizing fails, and overwritten with the result of
     * glDrawTiledTexture; while true, beginDraw returns false and maybeFlush triggers
     * redoUseGLDecision and a repaint instead of drawnIn.
     */
    boolean fPenInactiveErrorsOccured = false;
    /**
     * Native context handle; -1 means there is none, so GetGLContext creates a context instead of
     * resizing one.
     */
    int fGLContext = -1;
    /**
     * Top inset of the host: setRectangleClip adds it to the clip y, and setCTMTransform subtracts
     * it from the translation y.
     */
    int fHostTopOffset;
    /**
     * Passed to the native context calls only when fHostTopOffset is 0; otherwise 0 is passed in
     * its place.
     */
    int fHostFrameOffset;
    /**
     * Glyph cache handle for the font last set through StateSettingHandler.setFont; drawGlyphs
     * draws with it.
     */
    int fFontGlyphCache;
    int fFontGlyphCacheSeed;

    // host size the current context was created or resized for
    int fSavedHostHeight = -1;
    /**
     * Both start at -1 and are overwritten on a successful create or on any resize attempt, so
     * ResizeExistingContext reaches native code only when the requested size differs from the
     * stored one.
     */
    int fSavedHostWidth = -1;
    MacCompPeerGraphicsConfig fComponentGraphicsHost;
    GraphicsConfiguration fGraphicsConfiguration;
    StateSettingHandler fStateSetter;
    /**
     * Receives every shape draw and fill, non-rectangular clips, and glyph vectors that the native
     * text path does not take.
     */
    GLImageBasedBackOffSystem fDrawOrFillBackOffSystem = null;
    /**
     * Grow-only scratch arrays filled by getShapeSegments; they can be longer than the last shape
     * needs, so only its returned segment count and the packed coordinates tell which entries are
     * valid.
     */
    int fCachedSegmentTypes[] = new int[0];
    float fCachedSegmentCoordinates[] = new float[0];
    /**
     * Six floats is the most any PathIterator segment writes: a cubic's two control points plus
     * its end point.
     */
    float[] fCurrentSegment = new float[6];
    /**
     * Bounds of the last shape digested by getShapeSegments, taken over every stored point
     * including curve control points, so they can exceed the drawn outline.
     */
    float fCachedSegmentX, fCachedSegmentY, fCachedSegmentWidth, fCachedSegmentHeight;

    /**
     * Shared 24-bit model with red, green and blue masks, created on first use by
     * internalDrawImage.
     */
    static DirectColorModel sRGBColorModel = null;

    /**
     * Double buffering for new contexts; set once by the static initializer from the hwbuffered
     * property.
     */
    static boolean fDoubleBuffered = true;
    static String sMachineType = null;

    /**
     * Off unless the glpathsactive property is exactly "true".
     */
    static boolean fUseGLPaths = false;

    /**
     * 500000/2 gives 250000, the default slop handed to glCanUseOpenGL when the hwExtraVRAM
     * property is absent or not an integer.
     */
    static int kExtraVRAMSlopDefault = 500000/2;
    static int sExtraVRAMSlop;
    static boolean kUseNativeImageBackOffPath = false;

    static {
	// The native methods declared below need the awt library loaded before any of them runs.
	java.security.AccessController.doPrivileged(new sun.security.action.LoadLibraryAction("awt"));
	
	String value = (String)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
	    public Object run() {
		return System.getProperty("com.apple.hwbuffered");
	    }
	});
	// Any value other than exactly "false" keeps double buffering on; for example "no" or "FALSE"
	// still yields true.
	fDoubleBuffered = ((value == null) || (!value.equals("false"))) ? true : false;

	String value2 = (String)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
	    public Object run() {
		return System.getProperty("com.apple.glpathsactive");
	    }
	});
	fUseGLPaths = (((value2 == null) || (!value2.equals("true"))) ? false : true);

	String value3 = (String)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
	    public Object run() {
		return System.getProperty("com.apple.hwpaths");
	    }
	});

	String value4 = (String)java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
	    public Object run() {
		return System.getProperty("com.apple.hwExtraVRAM");
	    }
	});
	// The default is assigned first, so a property that fails Integer.parseInt leaves the default
	// in place after the error message.
	sExtraVRAMSlop = kExtraVRAMSlopDefault;
	if (value4 != null) {
	    try {
		sExtraVRAMSlop = Integer.parseInt(value4);
	    }
	    catch (Exception e) {
		System.err.println("invalid VRAM Number passed in (must be a number)");
	    }
	}
    }

    /**
     * Global lock around native context creation, resizing and removal and around the texture
     * memory check; code that needs both locks always takes this one before a pen's fGLLock, and
     * taking them in the other order could deadlock against those paths.
     */
    static final Object sCGLLock = new String("Global CGL Lock"); 

    protected static final native void getMachineType(byte[] info);
    protected static final native boolean glCanUseOpenGL(int width, int height, int depth, int maxTextureSize, int allowable_rt_memory_slop);
    protected static final native int glContextFromWindowAndRect(int windowID, boolean useDoubleBuffers, int x, int y, int width, int height, int frameOffset);
    protected static final native int glResizeGLContextAndSurface(int glContext, int x, int y, int width, int height, int frameOffset);
    protected static final native int glRemoveGLContextAndSurface(int windowID, int glContext);
    protected static final native int glUpdateContext(int glContext);
    protected final native boolean glDrawTiledTexture(int glContext, int textureID, int x1, int y1, int x2, int y2, int xOffset, int yOffset, int width, int height, int defaultAlpha, int flip, boolean existingStateCacheIsValidNeedNoSync, int tile);
    protected static final native void glDeleteTextures(int glContext, int[] textureIDs, int numbertodelete);
    protected static final native boolean glDrawLine(int glContext, boolean close, float left, float top, float right, float bottom, float linewidth);
    protected static final native boolean glDrawDashedLine(int glContext, boolean close, float x1, float y1, float x2, float y2, float[] dashArray, float dashPhase, float lineWidth);
    protected static final native boolean glDrawRect(int glContext, float x, float y, float width, float height, float lineWidth);
    protected static final native boolean glFillOrDrawOval(int glContext, float x, float y, float width, float height, float lineWidth, boolean shouldStroke);
    protected static final native boolean glFillOrDrawPolygon(int glContext, int xpnts[], int ypnts[], int npnts, float lineWidth, boolean shouldStroke);
    protected static final native void glFillRect(int glContext, float x, float y, float width, float height);
    protected static final native void glDrawShape(int glContext, int segments, int[] types, float[] coordinates, float maxExtentAreaY, int windingEvenOdd, boolean shouldAlias);
    protected static final native void glFillShape(int glContext, int segments, int[]types, float[]coordinates, float boundsX, float boundsY, float boundsWidth, float boundsHeight, int windingEvenOdd, boolean shouldAlias);
    protected static final native int glNewFontGlyphCache(int glContext, int qdFontID, float font_size, boolean in_bold, boolean in_italic, boolean should_antialias);
    protected static final native boolean glDrawGlyphs(int glContext, int cacheID, int x, int y, short []glyphArray, int numberOfGlyphs);
    protected static final native boolean glDrawStyledGlyphs(int glContext, boolean bold, boolean italic, int cacheID, int x, int y, short []glyphArray, int numberOfGlyphs);
    protected static final native boolean glDrawGlyphVector(int glContext, int glyphvectorPtr, int cacheID, float x, float y);
    protected static final native void glSetColor(int glContext, int rgbColor);
    protected final native void glClip(int glContext, boolean kill_path);
    protected static final native void glGetOnscreenBits(int glContext, int[] pixBuf, int pixBufSize, int hostHeight, int x, int y, int width, int height);

    protected static final native void glCopyArea(int glContext, int x, int y, int width, int height, int dx, int dy, int hostHeight, int hostTopOffset, int absXOffset, int absYOffset);

    protected static final native void glClipRectXYWH(int glContext, int x, int y, int width, int height, int hostHeight, int hostTopOffset);


    protected static final native void glSetPaintMode(int glContext, int fgColor);
    protected static final native void glSetXORMode(int glContext, int fgColor, int xorColor);
    protected static final native void glSetComposite(int glContext, int compositeRule, float alpha);
    protected static final native void glTranslateCTM(int glContext, float dx, float dy);
    protected static final native void glScaleCTM(int glContext, float sx, float sy);
    protected static final native void glSetCTM(int glContext, float m00, float m10, float m01, float m11, float m02, float m12);
    protected static final native void glSetDeviceCTM(int glContext);
    protected static final native void glPushMatrix(int glContext);
    protected static final native void glPopMatrix(int glContext);
    protected static final native void glFlush(int glContext);

    /**
     * graphicsHost must be a MacCompPeerGraphicsConfig, since the cast throws otherwise. Host
     * height, top inset and frame offset are captured here; only the height is refreshed later, in
     * beginDraw.
     */
    public GLPen(GraphicsHost graphicsHost) {
	super(graphicsHost);
	fGraphicsHost = graphicsHost;
	fComponentGraphicsHost = (MacCompPeerGraphicsConfig)graphicsHost;
	fHostHeight = graphicsHost.getHeight();
	fHostTopOffset = graphicsHost.getTopInset();
	fHostFrameOffset = fComponentGraphicsHost.getFrameTopOffset();
	fGraphicsConfiguration = graphicsHost.getConfiguration();
	fDrawOrFillBackOffSystem = new GLImageBasedBackOffSystem(this);
    }

    /**
     * The handler must exist before PenGraphicsState, which is built around it and pushes every
     * state change into the native context through it.
     */
    void initGraphicsState() {
	fStateSetter = new StateSettingHandler();
	fGraphicsState = new com.apple.mrj.internal.awt.graphics.PenGraphicsState(fStateSetter);
    }

    void setPrimitiveAntiAliasing(boolean on) {
	fStateSetter.setPrimitiveAntiAliasing(on);
    }

    /**
     * Asks native code, under the global lock, whether a surface of this size and depth fits,
     * passing the blitter's maximum texture size and the slop read at class load.
     */
    public static final boolean HaveEnoughTextureMemory(int width, int height, int depth) {
	synchronized (sCGLLock) {
	    	return(glCanUseOpenGL(width, height, depth, com.apple.mrj.internal.awt.graphics.GLImageBlitter.KMaxTextureSize, sExtraVRAMSlop));
	}
    }

    public final boolean penHasNoErrors() {
	return(fPenInactiveErrorsOccured != true);
    }

    /**
     * Called after each drawing call when fFlushSelf is set; on the error path no flush happens,
     * and the host is instead told to reconsider GL use and repaint.
     */
    final void maybeFlush() {
	if (fPenInactiveErrorsOccured != true) {
	    fComponentGraphicsHost.drawnIn();
	}
	else {
	    // the GL path failed: re-decide whether to use GL and ask for a repaint
	    fComponentGraphicsHost.redoUseGLDecision();
	    fComponentGraphicsHost.repaint();
	}
    }

    /**
     * Native flush of the pen's context under fGLLock.
     */
    public final void flush() {
	synchronized (fGLLock) {
	    glFlush(fGLContext);
	}
    }

    public String toString() {
	return("GLPen("+fID+")" + ", fGLContext = " + fGLContext + ", graphicsstate = " + fGraphicsState);
    }

    /**
     * Both locks are held so no drawing or context creation on this pen runs while the native
     * context is destroyed; resetting fGLContext to -1 makes the next GetGLContext create a fresh
     * one.
     */
    public void removeGLContext() {
	synchronized (sCGLLock) {
	    synchronized (fGLLock) {
		if (fGLContext != -1) {
		    glRemoveGLContextAndSurface(-1, fGLContext);
		    fGLContext = -1;
		}
		reInit();
	    }
	}
    }

    /**
     * Clears the error flag so a later beginDraw can draw again.
     */
    void reInit() {
	fPenInactiveErrorsOccured = false;
    }

    /**
     * The native context is removed before the superclass disposes of the rest of the pen.
     */
    public void dispose() {
	removeGLContext();
	super.dispose();
    }

    /**
     * Static helpers that create, resize or refresh a pen's native context; all of them write
     * through the given pen's fields.
     */
    final static class GLContextCreationFactory {

	/**
	 * inY is not passed on: the native y is always fHostTopOffset, and x is shifted by the host's
	 * fMasterXOffset.
	 */
	static void ResizeExistingContext(GLPen glPen, int inX, int inY, int updatedWidth, int updatedHeight) {
	    // the surface already has a GL Context
	    if ((glPen.fSavedHostWidth != updatedWidth) || (glPen.fSavedHostHeight != updatedHeight)) {
		// The host surface is synchronized before the locks are taken.
		glPen.fComponentGraphicsHost.synchronizeSurface();
		synchronized (sCGLLock) {
		    synchronized (glPen.fGLLock) {
			SimpleFramePeer owningFrame = glPen.fComponentGraphicsHost.fPeer.getOwningWindow();
			int resizeResult;
			// Sizes sent to native code are scaled by the owning window's UI scale and truncated;
			// for example a width of 101 at scale 1.5 gives (int)151.5 = 151.
			if (glPen.fHostTopOffset == 0) {
			    resizeResult = glResizeGLContextAndSurface(glPen.fGLContext, inX + glPen.fComponentGraphicsHost.fMasterXOffset, glPen.fHostTopOffset, (int)(updatedWidth*owningFrame.fUIScaleX), (int)(updatedHeight*owningFrame.fUIScaleY), glPen.fHostFrameOffset);
			}
			else {
			    resizeResult = glResizeGLContextAndSurface(glPen.fGLContext, inX + glPen.fComponentGraphicsHost.fMasterXOffset, glPen.fHostTopOffset, (int)(updatedWidth*owningFrame.fUIScaleX), (int)(updatedHeight*owningFrame.fUIScaleY), 0);
			}
			// A nonzero result marks the pen inactive and drops the handle, so beginDraw sees -1
			// and reports the failure.
			if (resizeResult != 0) {
			    glPen.fPenInactiveErrorsOccured = true;
			    glPen.fGLContext = -1;
			}
		    }
		}
		// The stored size is updated whether or not the resize succeeded.
		glPen.fSavedHostWidth = updatedWidth;
		glPen.fSavedHostHeight = updatedHeight;
	    }
	}

	/**
	 * Reads the class-wide fDoubleBuffered setting once for this creation; offsets and UI scaling
	 * follow the same rules as ResizeExistingContext.
	 */
	static void CreateGLContext(GLPen glPen, int inX, int inY, int width, int height) {
	    boolean doubleBuffered = fDoubleBuffered;

	    glPen.fComponentGraphicsHost.synchronizeSurface();

	    // create a new context
	    synchronized (sCGLLock) {
		synchronized (glPen.fGLLock) {
		    SimpleFramePeer owningFrame = glPen.fComponentGraphicsHost.fPeer.getOwningWindow();
		    if (glPen.fHostTopOffset == 0) {
			glPen.fGLContext = glContextFromWindowAndRect(glPen.fComponentGraphicsHost.fWindowID, doubleBuffered, inX + glPen.fComponentGraphicsHost.fMasterXOffset, glPen.fHostTopOffset, (int)(width*owningFrame.fUIScaleX), (int)(height*owningFrame.fUIScaleY), glPen.fHostFrameOffset);
		    }
		    else {
			glPen.fGLContext = glContextFromWindowAndRect(glPen.fComponentGraphicsHost.fWindowID, doubleBuffered, inX + glPen.fComponentGraphicsHost.fMasterXOffset, glPen.fHostTopOffset, (int)(width*owningFrame.fUIScaleX), (int)(height*owningFrame.fUIScaleY), 0);
		    }
		    // The new context is handed to GLImageBlitter as its context for deleting textures.
		    com.apple.mrj.internal.awt.graphics.GLImageBlitter.setTextureDeletionContext(glPen.fGLContext);
		}
	    }
	    // On failure only a message is printed and the stored size is left alone; beginDraw then
	    // sees -1 and sets the error flag.
	    if (glPen.fGLContext == -1) {
		System.err.println("in getGLContext glContextFromWindowAndRect failed");
	    }
	    else {
		// update memos
		glPen.fSavedHostWidth = width;
		glPen.fSavedHostHeight = height;
	    }
	}

	/**
	 * Native refresh of an existing context; updateSurface calls it only when fGLContext is not
	 * -1.
	 */
	static void UpdateContextForPen(GLPen host) {
	    glUpdateContext(host.fGLContext);
	}

	// factory method: resizes the pen's context if it has one, otherwise creates it
	static int GetGLContext(GLPen glPen, int component_drawing_id, int inX, int inY, int width, int height) {
	    // component_drawing_id is not used; the choice depends only on whether the pen already
	    // holds a context.
	    if (glPen.fGLContext != -1) {
		ResizeExistingContext(glPen, inX, inY, width, height);
	    }
	    else {
		CreateGLContext(glPen, inX, inY, width, height);
	    }
	    return (glPen.fGLContext);
	}
    }

    /**
     * firstPass is ignored; only forceSync reaches the two-argument form.
     */
    protected final boolean beginDraw(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, boolean firstPass, boolean forceSync) {
	return(beginDraw(clientGraphicsState, forceSync));
    }

    protected final boolean beginDraw(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState) {
	return(beginDraw(clientGraphicsState, false));
    }

    /**
     * Returns true when drawing may proceed with native state matching clientGraphicsState. A
     * false return leaves the caller drawing nothing, and the host is asked to redo its GL
     * decision.
     */
    protected final boolean beginDraw(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, boolean forceSync) {
	if (fNeedsUpdate) {
	    // The flag is cleared first, so a failed resize is not retried on the next call; recovery
	    // goes through the error flag and the host's GL decision instead.
	    setNeedsUpdate(false);
	    java.awt.Rectangle bounds = fComponentGraphicsHost.getBoundsNoCopy();
	    // The host's current bounds become the height and the maximum clip extent for this client.
	    fHostHeight = bounds.height;
	    clientGraphicsState.fMaxClip.width = bounds.width;
	    clientGraphicsState.fMaxClip.height = bounds.height;

	    Rectangle resetClipRect = clientGraphicsState.getMaxClip();
	    if (resetClipRect == null) {
		resetClipRect = clientGraphicsState.getMaxClip();
	    }

	    int oldctx = fGLContext;
	    // The clip's origin and size pick where the context sits and how big it is.
	    fGLContext = GLContextCreationFactory.GetGLContext(this, -1, resetClipRect.x, resetClipRect.y, resetClipRect.width, resetClipRect.height);
	    if (fGLContext != -1) {
		// a new context carries none of the previous state
		if (oldctx != fGLContext) {
		    // Only a different handle means a new native context, whose state no longer matches
		    // the cached graphics state, so the cache is reset to defaults.
		    fGraphicsState.resetToSystemDefaults();
		}
		// Clearing the current client makes the check below see a new client and run
		// resetForNewClient before syncing.
		setCurrentClient(null);  // forces the client state to be synced again
	    }
	    else {
		fPenInactiveErrorsOccured = true; // failed to resize
	    }
	}

	if (fPenInactiveErrorsOccured != true) {
            // Switching clients refreshes the client's max clip from the host bounds and resets
            // the cached state for that client.
            if (fCurrentClient != clientGraphicsState) {  
		java.awt.Rectangle bounds = fComponentGraphicsHost.getBoundsNoCopy();
		clientGraphicsState.fMaxClip.width = bounds.width;
		clientGraphicsState.fMaxClip.height = bounds.height;
                fCurrentClient = clientGraphicsState;
                fGraphicsState.resetForNewClient(fCurrentClient);
            }
            // Pushes only the differences between the cached state and the client state, or all of
            // it when forceSync is true.
            fGraphicsState.syncTo(clientGraphicsState, forceSync);
	    return(true);
        }
    
	fComponentGraphicsHost.redoUseGLDecision();
	return(false);
    }

    /**
     * The native oval path covers only circles, with a default stroke (any width) and a copy-like
     * composite; ellipses, other strokes and native failures go to the back-off draw.
     */
    public void drawOval(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, float x, float y, float width, float height) {
	synchronized (fGLLock) {
	    if (beginDraw(cs)) {	
		if (fGraphicsState.getStrokeIsDefaultIgnoreLineWidth() && fGraphicsState.getCompositeIsLikeCopy() && width == height) {
		    float lineWidth = fGraphicsState.getStrokeLineWidth();
		    if (glFillOrDrawOval(fGLContext, x, y, width, height, lineWidth, true) != true) {
			draw(cs, new java.awt.geom.Ellipse2D.Float(x, y, width, height));
		    }
		}
		else {
		    // general path
		    draw(cs, new java.awt.geom.Ellipse2D.Float(x, y, width, height));
		}
	    }
	}
        // The flush happens after fGLLock is released; the nested draw fallback may already have
        // flushed once.
        if (fFlushSelf)
            maybeFlush();
    }

    public void fillOval(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, float x, float y, float width, float height) {
	synchronized (fGLLock) {
	    if (beginDraw(cs)) {	
		// Circles with a basic paint and a copy-like composite are filled natively; the native
		// result is not checked, so no fallback follows a failed fill.
		if (getSimpleFill() && (width == height)) {
		    float lineWidth = 1.0f;
		    glFillOrDrawOval(fGLContext, x, y, width, height, lineWidth, false);
		}
		else {
		    // general path
		    fill(cs, new java.awt.geom.Ellipse2D.Float(x, y, width, height));
		}
	    }
	}
        if (fFlushSelf)
            maybeFlush();
    }

    public void copyArea(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, int x, int y, int width, int height, int dx, int dy) {
	synchronized (fGLLock) {
	    if (beginDraw(cs)) {	
		// Native copy with the host height and top offset for flipping coordinates, plus the
		// graphics state's translation offsets.
		glCopyArea(fGLContext, x, y, width, height, dx, dy, fHostHeight, fHostTopOffset, fGraphicsState.getXOffset(), fGraphicsState.getYOffset());
	    }
	}
	if (fFlushSelf)
	    maybeFlush();
    }

    /**
     * Copies the region [left,right) by [top,bottom) into a new image of the same type; for
     * example left 10, right 30 yields an image 20 pixels wide.
     */
    BufferedImage getSubImage(BufferedImage img, int left, int top, int right, int bottom) {
	BufferedImage destImage = new BufferedImage(right-left, bottom-top, img.getType());
	java.awt.Graphics destG = destImage.getGraphics();
	destG.drawImage(img, 0, 0, right-left, bottom-top, left, top, right, bottom, null);
	return(destImage);
    }

    /**
     * Forwards to the form without a background color argument.
     */
    public boolean drawImage(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Image img, int x1, int y1, int width, int height, Color bgcolor, ImageObserver observer) {
	return(drawImage(cs, img, x1, y1, width, height, observer));
    }

    public boolean drawImage(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
	return(drawImage(cs, img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer));
    }

    public boolean drawImage(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
	boolean result = false;
	synchronized (fGLLock) {
	    if (beginDraw(cs)) {	
		result = com.apple.mrj.internal.awt.graphics.GLImageBlitter.masterDrawImage(this, img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
	    }
	}
	if (fFlushSelf)
	    maybeFlush();
	return(result);
    }

    /**
     * A non-null transform is loaded into the native CTM before the image is drawn at the origin.
     */
    public boolean drawImage(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Image img, AffineTransform at, ImageObserver observer) {
	boolean result = false;
	synchronized (fGLLock) {
	    if (beginDraw(cs)) {	
		if (at != null) {
		    fStateSetter.setCTMTransform(at);
	        }
		result = com.apple.mrj.internal.awt.graphics.GLImageBlitter.masterDrawImage(this, img, 0, 0);
	    }
	}
	if (fFlushSelf)
	    maybeFlush();
	return(result);
    }

    public boolean drawImage(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Image img, int x, int y, ImageObserver observer) {
	boolean result = false;
	synchronized (fGLLock) {
	    if (beginDraw(cs)) {	
		result = com.apple.mrj.internal.awt.graphics.GLImageBlitter.masterDrawImage(this, img, x, y);
	    }
	}
	if (fFlushSelf)
	    maybeFlush();
	return(result);
    }

    public void drawImage(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, BufferedImage img, BufferedImageOp op, int x, int y) {
	synchronized (fGLLock) {
	    if (beginDraw(clientGraphicsState)) {	
		BufferedImage drawnImage = img;
		if (op != null) {
		    if (op instanceof java.awt.image.AffineTransformOp) {
			// affine ops are applied through the CTM
			AffineTransform at = ((java.awt.image.AffineTransformOp) op).getTransform();
			fStateSetter.setCTMTransform(at);
		    }
		    else {
			// any other op is applied to the image first
			drawnImage = op.filter(drawnImage, null);
		    }
		}
		com.apple.mrj.internal.awt.graphics.GLImageBlitter.masterDrawImage(this, drawnImage, x, y);
		// the client's own transform is set again after an affine op
		if (op instanceof java.awt.image.AffineTransformOp)
		    fGraphicsState.setTransform(clientGraphicsState);
	    }
	}
	if (fFlushSelf)
	    maybeFlush();
    }

    public boolean drawImage(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Image img, int x, int y, Color bc, ImageObserver observer) {
	return(drawImage(cs, img, x, y, observer));
    }

    /**
     * img must be a BufferedImage for the cast; the whole image is scaled into the width by height
     * destination.
     */
    public boolean drawImage(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Image img, int x1, int y1, int width, int height, ImageObserver observer) {
	boolean result = false;
	synchronized (fGLLock) {
	    if (beginDraw(cs)) {
		BufferedImage bufImage = (BufferedImage)img;
		result = com.apple.mrj.internal.awt.graphics.GLImageBlitter.masterDrawImage(this, img, x1, y1, x1+width, y1+height, 0, 0, bufImage.getWidth(), bufImage.getHeight());
	    }
	}
	if (fFlushSelf)
	    maybeFlush();
	return(result);
    }


    /**
     * Draws the image's raster at r's origin using the shared 24-bit model; r's width and height
     * are not used.
     */
    public boolean internalDrawImage(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, BufferedImage img, Rectangle r) {
	boolean result = false;
	synchronized (fGLLock) {
	    if (beginDraw(cs)) {

		if (sRGBColorModel == null) {
		    sRGBColorModel = new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff);
		}
		result = com.apple.mrj.internal.awt.graphics.GLImageBlitter.masterDrawRaster(this, com.apple.mrj.internal.awt.graphics.BasicPen.getRaster(img), sRGBColorModel, r.x, r.y);
	    }
	}
	if (fFlushSelf)
	    maybeFlush();
	return(result);
    }

    /**
     * The image's data buffer must be backed by an int array for the cast, and bounds is read
     * through native code using the current host height.
     */
    public void getOnscreenBits(BufferedImage bi, Rectangle bounds, GraphicsHost graphicsHost) {
	synchronized (fGLLock) {
	    int type = bi.getType();
	    Raster bRaster = com.apple.mrj.internal.awt.graphics.BasicPen.getRaster(bi);
	    int[] pixels = (int[])getPixels(type, bRaster.getDataBuffer());
	    glGetOnscreenBits(fGLContext, pixels, pixels.length, fHostHeight, bounds.x, bounds.y, bounds.width, bounds.height);
	}
    }

    public synchronized void copyRectFromHost(com.apple.mrj.internal.awt.graphics.ClientGraphicsState ccs, java.awt.Rectangle bounds, GraphicsHost host) {
    }

    /**
     * An active theme brush is replaced by its TexturePaint, so callers always get a Paint they
     * can rasterize.
     */
    Paint getPaint() {
	Paint retVal = fGraphicsState.getPaint();
	if (fGraphicsState.getThemeBrushActive()) {
	    retVal = ((ThemeBrush)retVal).getTexturePaint();
	}
	return(retVal);
    }

    /**
     * True only for a default stroke with a copy-like composite.
     */
    boolean getSimpleDraw() {
	return(fGraphicsState.getStrokeIsDefault() && fGraphicsState.getCompositeIsLikeCopy());
    }

    /**
     * Decides the native fill fast path: a basic paint that is not a theme brush, drawn with a
     * copy-like composite.
     */
    final boolean getSimpleFill() {
	return (fGraphicsState.getPaintBasicNoThemeBrush() && fGraphicsState.getCompositeIsLikeCopy());
    }

    public void alphaClearRect(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, int x, int y, int width, int height) {
	System.out.println("alphaClearRect not supported for gl yet- easy just dont think ill use it");
    }

    /**
     * Clears by filling with the background color under SrcOver, then restores the foreground and
     * composite so the client's state is left as it was.
     */
    public void clearRect(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, int x, int y, int width, int height) {
	synchronized (fGLLock) {
            if (beginDraw(clientGraphicsState)) {
                Color bgColor = fGraphicsState.getBackground();
                Color fgColor = fGraphicsState.getColor();
                Composite composite = fGraphicsState.getComposite();
                if (!fGraphicsState.getPaintBasicNoThemeBrush()) {
                    // The fields are set directly rather than through the state setter, so the
                    // fill's beginDraw sync sees the swapped values.
                    fGraphicsState.fForeground = bgColor;
                    fGraphicsState.fComposite = AlphaComposite.SrcOver;
                    fill(clientGraphicsState, new java.awt.geom.Rectangle2D.Float(x, y, width, height));
                    fGraphicsState.fForeground = fgColor;
                    fGraphicsState.fComposite = composite;
                }
                else {
                    // Here the native color and composite are set and restored through the handler
                    // around a native rectangle fill.
                    fStateSetter.setColor(bgColor);
                    fStateSetter.setComposite(AlphaComposite.SrcOver);
                    glFillRect(fGLContext, x, y, width, height);
                    fStateSetter.setColor(fgColor);
                    fStateSetter.setComposite(composite);
                }
	    }
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    public void drawLine(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, float x1, float y1, float x2, float y2) {
	synchronized (fGLLock) {
	    if (beginDraw(clientGraphicsState)) {	
		// The native line paths need a copy-like composite; solid default strokes use glDrawLine
		// and dashed strokes use glDrawDashedLine. Anything else, or a native failure, goes
		// through the back-off draw.
		if (fGraphicsState.getCompositeIsLikeCopy() == true) { 
		    if (fGraphicsState.getStrokeIsDefaultIgnoreLineWidth()) {
			float lineWidth = fGraphicsState.getStrokeLineWidth();
			if (glDrawLine(fGLContext, true, x1, y1, x2, y2, lineWidth) != true) {
			    draw(clientGraphicsState, new java.awt.geom.Line2D.Float(x1, y1, x2, y2));
			}
		    }
		    else if (fGraphicsState.getStrokeIsDefaultIgnoreDashesAndLineWidth()) {
			// The dash array and phase come from the current stroke and are passed as they are.
			float dashArray[] = fGraphicsState.getStrokeDashArray();
			float dashPhase = fGraphicsState.getStrokeDashPhase();;
			float lineWidth = fGraphicsState.getStrokeLineWidth();
			if (glDrawDashedLine(fGLContext, true, x1, y1, x2, y2, dashArray, dashPhase, lineWidth) != true) {
			    draw(clientGraphicsState, new java.awt.geom.Line2D.Float(x1, y1, x2, y2));
			}
		    }
		    else {
			draw(clientGraphicsState, new java.awt.geom.Line2D.Float(x1, y1, x2, y2));
		    }
		}
		else {
		    draw(clientGraphicsState, new java.awt.geom.Line2D.Float(x1, y1, x2, y2));
		}
	    }
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    void debugFillGreenRect(int x, int y, int width, int height) {
	debugFillRect(Color.green, x, y, width, height);
    }

    /**
     * Fills, outlines in black and crosses the rectangle with its two diagonals, then sets the
     * native color back to the graphics state's current color.
     */
    void debugFillRect(Color c, int x, int y, int width, int height) {
	glSetColor(fGLContext, c.getRGB());
	glFillRect(fGLContext, x, y, width, height);
	glSetColor(fGLContext, Color.black.getRGB());
	glDrawRect(fGLContext, x, y, width, height, 1.0f);
	// make an X to make it totally obvious
	glDrawLine(fGLContext, true, (float)x, (float)y, (float)x+(float)width, (float)y+(float)height, 1.0f);
	glDrawLine(fGLContext, true, (float)x, (float)y+(float)height, (float)x+(float)width, (float)y, 1.0f);
	glSetColor(fGLContext, fGraphicsState.getColor().getRGB());
    }

    void debugDrawRect(Color c, int x, int y, int width, int height) {
	glSetColor(fGLContext, c.getRGB());
	glDrawRect(fGLContext, x, y, width, height, 1.0f);
	// make an X to make it totally obvious
	glDrawLine(fGLContext, true, (float)x, (float)y, (float)x+(float)width, (float)y+(float)height, 1.0f);
	glDrawLine(fGLContext, true, (float)x, (float)y+(float)height, (float)x+(float)width, (float)y, 1.0f);
	glSetColor(fGLContext, fGraphicsState.getColor().getRGB());
    }

    void debugDrawRect(Color c, java.awt.geom.Rectangle2D rect2d) {
	debugDrawRect(c, (int)Math.round(rect2d.getX()), (int)Math.round(rect2d.getY()), (int)Math.round(rect2d.getWidth()), (int)Math.round(rect2d.getHeight()));
    }

    void debugFillRect(Color c, java.awt.geom.Rectangle2D rect2d) {
	debugFillRect(c, (int)Math.round(rect2d.getX()), (int)Math.round(rect2d.getY()), (int)Math.round(rect2d.getWidth()), (int)Math.round(rect2d.getHeight()));
    }

    /**
     * Routing: a simple fill is one native rectangle; a theme brush tiles its image; other paints
     * under a copy or XOR composite are rasterized by fillRectWithPaint; everything else falls
     * back to fill. Coordinates are truncated to int for the non-native paths.
     */
    public void fillRect(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, float x, float y, float width, float height) {
	synchronized (fGLLock) {
            if (beginDraw(clientGraphicsState)) {
		if (getSimpleFill()) {
		    glFillRect(fGLContext, x, y, width, height);
		}
                else { 
                    if (fGraphicsState.getThemeBrushActive()) {
                    	tileFillWithImage(clientGraphicsState, (int)x, (int)y, (int)width, (int)height, (TexturePaint)getPaint());
                    }
                    else {
                    	if (fGraphicsState.getCompositeIsLikeCopy() || fGraphicsState.getCompositeIsXOR()) {
                            fillRectWithPaint(clientGraphicsState, (int)x, (int)y, (int)width, (int)height);
                    	}
                    	else {
                            fill(clientGraphicsState, new java.awt.geom.Rectangle2D.Float(x, y, width, height));
                    	}
        	    }
		}
	    }
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    Rectangle fReusableUserBounds = new Rectangle(0,0,0,0);
    /**
     * fReusableDeviceBounds serves fillRectWithPaint as a scratch rectangle so no new one is
     * allocated per fill.
     */
    Rectangle fReusableDeviceBounds = new Rectangle(0,0,0,0);
    Rectangle fReusableHostBounds = new Rectangle(0,0,0,0);

    /**
     * Tries the cheapest texture path first, then per-tile image draws, then a rasterized paint
     * drawn at the rectangle's origin. Any exception is printed and swallowed, so a failed fill
     * draws nothing.
     */
    final void fillRectWithPaint(ClientGraphicsState cs, int x, int y, int width, int height) {
	// A zero width or height returns before any work.
	if (width == 0 || height == 0) return;

        try {
            Rectangle useClipBounds = fGraphicsState.fUserClip.getBounds();
            java.awt.geom.AffineTransform useAT = cs.getStateTransform();
            Rectangle useBounds = new Rectangle(x, y, width, height);
            if (useAT.getType() <= java.awt.geom.AffineTransform.TYPE_TRANSLATION) {
                Rectangle transformedBounds = useAT.createTransformedShape(useBounds).getBounds().intersection(useClipBounds);
                useAT.createInverse().createTransformedShape(transformedBounds).getBounds();
            }
            // Negative sizes end here as well, because useBounds keeps the caller's width and
            // height.
            if ((useBounds.getWidth() <= 0) || (useBounds.getHeight() <= 0)) {
                return;
            }

            boolean tempFlag = false;
            Paint usePaint = getPaint();
            if (usePaint instanceof TexturePaint) {
                // The same rectangle is passed as both the device and the input bounds.
                tempFlag = fillRectWithTexturePaint(cs, usePaint, useBounds, useBounds);
                if (tempFlag == false) {
                    tempFlag = fillRectWithTexturePaintUsingImages(cs, usePaint, useBounds, useBounds);
                }
            }
            if (tempFlag == false) {
                Rectangle paintRectBounds = fReusableDeviceBounds;
                // The paint is rasterized over a rectangle at the origin with the fill's size, and
                // the resulting raster is placed at useBounds.x, useBounds.y.
                paintRectBounds.setBounds(0, 0, (int)useBounds.getWidth(), (int)useBounds.getHeight());
                Object[] paintRasterAndColorModel = new Object[2];
                getPaintRasterAndColorModel(usePaint, paintRectBounds, useBounds, paintRasterAndColorModel);
                com.apple.mrj.internal.awt.graphics.GLImageBlitter.masterDrawRaster(this, (Raster)paintRasterAndColorModel[0], (ColorModel)paintRasterAndColorModel[1], useBounds.x, useBounds.y);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the intersection of in and out into out. For example out (0,0,10,10) and in
     * (5,5,10,10) give (5,5,5,5). Edges that only touch give a zero-size rectangle at the shared
     * edge.
     */
    static void InPlaceRectangleIntersection(Rectangle in, Rectangle out) {
	int useX = Math.max(out.x, in.x);
	int useMaxX = Math.min(out.x+out.width, in.x+in.width);
	int useY = Math.max(out.y, in.y);
	int useMaxY = Math.min(out.y+out.height, in.y+in.height);
	// Disjoint rectangles, such as out (0,0,10,10) and in (20,20,5,5) where maxX 10 is less than x
	// 20, collapse out to (0,0,0,0).
	if ((useMaxX-useX) < 0 || (useMaxY-useY) < 0) {
	    out.setBounds(0, 0, 0, 0); // valid empty rect
	}
	else {
	    out.setBounds(useX, useY, useMaxX-useX, useMaxY-useY); // intersectResult : x, y, w, h
	}
    }


    /**
     * Returns true when it drew the fill as a native tiled texture; false tells fillRectWithPaint
     * to try the next path.
     */
    boolean fillRectWithTexturePaint(ClientGraphicsState cs, Paint tp, Rectangle paramDevBounds, Rectangle paramInputBounds) {
	boolean bailOutAbort = false;
	TexturePaint useTP = (TexturePaint)tp;
	BufferedImage bi = useTP.getImage();
	java.awt.geom.RectangularShape anchorRect = useTP.getAnchorRect();

	// The image width must already equal what GetGoodTextureWidth gives for it, so no resampling
	// is needed.
	int squaredImageHeight = com.apple.mrj.internal.awt.graphics.GLImageBlitter.GetGoodTextureWidth(bi.getWidth());
	// the tiled texture path only handles square images already at a usable texture width and anchored at their own size
	if ((bi.getWidth()) == squaredImageHeight) {
	    if ((bi.getWidth() == bi.getHeight()) && anchorRect.getWidth() == bi.getWidth() && anchorRect.getHeight() == bi.getHeight()) {
		// Phase of the fill inside the tile pattern; for example device x 40, anchor x 5 and a
		// 16-pixel image give (40-5)%16 = 3.
		int cullableOffsetX = (int)((paramDevBounds.x - anchorRect.getX()) % bi.getWidth());
		int cullableOffsetY = (int)((paramDevBounds.y - anchorRect.getY()) % bi.getHeight());
		drawTiledImageInRect(cs, bi, paramInputBounds.x, paramInputBounds.y, paramInputBounds.width, paramInputBounds.height, cullableOffsetX, cullableOffsetY);
		bailOutAbort = true;
	    }
	}
	return(bailOutAbort);
    }

    boolean fillRectWithTexturePaintUsingImages(ClientGraphicsState cs, Paint tp, Rectangle paramDevBounds, Rectangle paramInputBounds) {
	// This path reports success unless the fill size is not a whole number of tiles; then nothing
	// is drawn and the raster fallback in fillRectWithPaint covers the fill.
	boolean bailOutAbort = true;

	TexturePaint useTP = (TexturePaint)tp;
	java.awt.geom.RectangularShape anchorRect = useTP.getAnchorRect();

	float anchorRectX = (float)anchorRect.getX();
	float anchorRectY = (float)anchorRect.getY();
	// The sizes are clamped to at least 1 before the modulo and division below, so the positive
	// check that follows always passes.
	float anchorRectWidth = (float)Math.max(anchorRect.getWidth(), 1);
	float anchorRectHeight = (float)Math.max(anchorRect.getHeight(), 1);

	if (anchorRectWidth > 0 && anchorRectHeight > 0) {
	    int sourceImageHeight;
	    int sourceImageWidth;
	    BufferedImage bufImage = useTP.getImage();
	    sourceImageHeight = bufImage.getHeight();
	    sourceImageWidth = bufImage.getWidth();

	    if (sourceImageWidth > 0 && sourceImageHeight > 0) {
		if ((paramInputBounds.width % anchorRectWidth) != 0 || (paramInputBounds.height % anchorRectHeight) != 0) {
		    return(false);
		}
		// Only whole tiles are counted; a size with a remainder was left to the raster fallback.
		int numberTilesX = (int)Math.floor(paramInputBounds.width/anchorRectWidth);
		// For example a 64-pixel-wide fill with 16-pixel anchors gives 4 columns; a width of 70
		// already returned false above.
		int numberTilesY = (int)Math.floor(paramInputBounds.height/anchorRectHeight);

		// start the tiles aligned to the anchor rect
		float useXInitial = paramInputBounds.x + (anchorRectX - (float)paramInputBounds.x) % anchorRectWidth;
		// Java's float % keeps the dividend's sign; for example x 10 and anchor x 0 give 10 + (-10
		// % 16) = 0, so the first tile starts 10 pixels left of the fill.
		float useYInitial = paramInputBounds.y + (anchorRectY - (float)paramInputBounds.y) % anchorRectHeight;
		float atDrawYNW = useYInitial;
		for (int y = numberTilesY; y > 0 ; y--) {
		    float atDrawXNW = useXInitial;
		    for (int x = numberTilesX; x > 0 ; x--) {
			// Each tile scales the whole source image into one anchor-sized cell through the
			// public drawImage, which runs its own beginDraw and may flush per tile.
			drawImage(cs, bufImage, (int)atDrawXNW, (int)atDrawYNW, (int)(atDrawXNW+anchorRectWidth), (int)(atDrawYNW+anchorRectHeight), 0, 0, sourceImageWidth, sourceImageHeight, null);
			atDrawXNW += anchorRectWidth;
		    }
		    atDrawYNW += anchorRectHeight;
		}
		return(bailOutAbort);
	    }
	}
	return(bailOutAbort);
    }

    /**
     * The final argument picks the tiling direction: 0 tiles only horizontally, 1 only vertically,
     * 2 in both directions.
     */
    public void drawHorizontallyTiledImageInRect(ClientGraphicsState cs, java.awt.Image img, int x, int y, int w, int h, int xOffset, int yOffset) {
	this.drawTiledImageInRect(cs, img, x, y, w, h, xOffset, yOffset, 0);
    }

    public void drawVerticallyTiledImageInRect(ClientGraphicsState cs, java.awt.Image img, int x, int y, int w, int h, int xOffset, int yOffset) {
	this.drawTiledImageInRect(cs, img, x, y, w, h, xOffset, yOffset, 1);
    }

    public void drawTiledImageInRect(ClientGraphicsState cs, java.awt.Image img, int x, int y, int w, int h, int xOffset, int yOffset) {
	this.drawTiledImageInRect(cs, img, x, y, w, h, xOffset, yOffset, 2);
    }

    /**
     * Two-slot out-array reused by drawTiledImageInRect for the texture ID and format that
     * getTextureForImage fills in; it is pen state used under fGLLock.
     */
    int[] fCACHETILEFILLOUTVALUES = new int[2];

    // tile direction: 0 - horizontal, 1 - vertical, 2 - both x and y
    public void drawTiledImageInRect(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, java.awt.Image img, int x, int y, int w, int h, int xOffset, int yOffset, int tileDirection) {
	synchronized (fGLLock) {
	    if (beginDraw(cs)) {
	        // img must be a BufferedImage for the cast.
	        BufferedImage bufImage = (BufferedImage) img;
	        int imageWidth = bufImage.getWidth();
	        int imageHeight = bufImage.getHeight(); 
	        int []fontIDHolder = fCACHETILEFILLOUTVALUES;
	        // After the call, slot 0 holds the texture ID (-1 when none is available) and slot 1
	        // the format passed on as the flip argument.
	        com.apple.mrj.internal.awt.graphics.GLImageBlitter.getTextureForImage(this, bufImage, imageWidth, imageHeight, fontIDHolder, false, false, true, -1);
	        int textureID = fontIDHolder[0];
	        int textureFormat = fontIDHolder[1];
	        int defaultAlpha = com.apple.mrj.internal.awt.graphics.BasicPen.GetBackOffBitsPerPixel(bufImage);

	        // -1 offsets are derived from the client's offset
	        if (yOffset == -1) {
		    // For example a client y offset of 10, y 30 and an image height of 16 give (10+30)%16
		    // = 8.
		    yOffset = (cs.fYOffset + y) % imageHeight;
	        }
	        if (xOffset == -1) {
		    xOffset = (cs.fXOffset + x) % imageWidth;
	        }
	        // With no texture nothing is drawn. The native call's boolean result is stored in
	        // fPenInactiveErrorsOccured, which beginDraw and maybeFlush read.
	        if (textureID != -1) {
		    fPenInactiveErrorsOccured =	glDrawTiledTexture(fGLContext, textureID, x, y, x+w, y+h, xOffset, yOffset, imageWidth, imageHeight, defaultAlpha, textureFormat, false, tileDirection);
	        }
	    }
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    public void drawRect(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, float x, float y, float width, float height) {
	synchronized (fGLLock) {
	    if (beginDraw(clientGraphicsState)) {	
            	if (fGraphicsState.getStrokeIsDefaultIgnoreLineWidth() && fGraphicsState.getCompositeIsLikeCopy()) {
        	    // The stroke is cast to BasicStroke to read its width, so this branch relies on
        	    // the default-stroke check above.
        	    float lineWidth = ((BasicStroke)fGraphicsState.getStroke()).getLineWidth();
            	    if (glDrawRect(fGLContext, x, y, width, height, lineWidth) != true) {
                	draw(clientGraphicsState, new java.awt.geom.Rectangle2D.Float(x, y, width, height));
            	    }
            	}
            	else {
		    draw(clientGraphicsState, new java.awt.geom.Rectangle2D.Float(x, y, width, height));
            	}
	    }
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    public void drawPolygon(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Polygon p) {
	synchronized (fGLLock) {
            if (beginDraw(cs)) {
		// Outlines with a default stroke and a copy-like composite go to native code with the
		// polygon's own arrays and point count; a native failure falls back to the back-off draw.
		if (fGraphicsState.getStrokeIsDefaultIgnoreLineWidth() && fGraphicsState.getCompositeIsLikeCopy()) {
		    float lineWidth = fGraphicsState.getStrokeLineWidth();
		    if (glFillOrDrawPolygon(fGLContext, p.xpoints, p.ypoints, p.npoints, lineWidth, true) != true) {
			draw(cs, p);
		    }
		}
		else {
		    draw(cs, p);
		}
	    }
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    public void fillPolygon(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Polygon p) {
	synchronized (fGLLock) {
            if (beginDraw(cs)) {	
		// As in fillOval, the native fill result is not checked.
		if (getSimpleFill()) {
		    float lineWidth = 1.0f;
		    glFillOrDrawPolygon(fGLContext, p.xpoints, p.ypoints, p.npoints, lineWidth, false);
		}
		else {
		    // general path
		    fill(cs, p);
		}
	    }
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    /**
     * Walks the shape's path and reports any segment other than move, line or close with a message
     * and stack dump; no polygon is built and the result is null.
     */
    Polygon getPolygonFromPolygonalShape(Shape shape) {
	java.awt.geom.PathIterator pi = shape.getPathIterator(null);
	Polygon result = null;
	
	double []coordinates = fSegments;
	while (!pi.isDone()) {
	    int segmentType = pi.currentSegment(coordinates);
	    switch (segmentType) {
		case java.awt.geom.PathIterator.SEG_MOVETO:
		  break;
		case java.awt.geom.PathIterator.SEG_LINETO:
		  break;
		case java.awt.geom.PathIterator.SEG_CLOSE:
		  break;
		default:
		System.err.println("unknown path segment encountered while digesting supposedly polygonal java path");
		Thread.dumpStack();
	    }
	    pi.next();
	}
	return(result);
    }

    //
    // returns the segment count and caches the segments and their bounds
    //
    int getShapeSegments(Shape shape) {
	java.awt.geom.PathIterator pi = shape.getPathIterator(null);
	boolean shouldEvenOdd = (pi.getWindingRule() == java.awt.geom.PathIterator.WIND_EVEN_ODD);

	// Pass one only counts segments so the caches can be sized before pass two copies anything.
	int segmentCount = 0;
	while (!pi.isDone()) {
	    ++segmentCount;
	    pi.next();
	}

	// A fresh iterator is needed because the first one is exhausted.
	pi = shape.getPathIterator(null);
	// The arrays are replaced only when too small, so each must be at least segmentCount and
	// segmentCount*6 long; they never shrink.
	if (fCachedSegmentTypes.length < segmentCount) {
	    fCachedSegmentTypes = new int[segmentCount];
	}
	if (fCachedSegmentCoordinates.length < segmentCount*6) {
	    fCachedSegmentCoordinates = new float[segmentCount*6];
	}

	float minX = Float.MAX_VALUE;
	float minY = Float.MAX_VALUE;
	float maxX = Float.MIN_VALUE;
	float maxY = Float.MIN_VALUE;

	int segmentNumber = 0;
	int fCachedSegmentIndex = 0;
	float []coordinates = fCurrentSegment;
	// Coordinates are packed with no padding: move and line store 2 floats, quad 4, cubic 6 and
	// close none. For example a rectangle path (move, three lines, close) gives 5 segments and 8
	// floats.
	while (!pi.isDone()) {
	    int segmentType = pi.currentSegment(coordinates);
	    fCachedSegmentTypes[segmentNumber] = segmentType;
	    switch (segmentType) {
		case java.awt.geom.PathIterator.SEG_MOVETO:
		  fCachedSegmentCoordinates[fCachedSegmentIndex+0] = coordinates[0];
		  fCachedSegmentCoordinates[fCachedSegmentIndex+1] = coordinates[1]; 
		  fCachedSegmentIndex += 2;
            	  minX = Math.min(minX, coordinates[0]);
            	  maxX = Math.max(maxX, coordinates[0]);
            	  minY = Math.min(minY, coordinates[1]);
            	  maxY = Math.max(maxY, coordinates[1]);
		  break;
		case java.awt.geom.PathIterator.SEG_LINETO:
		  fCachedSegmentCoordinates[fCachedSegmentIndex+0] = coordinates[0];
		  fCachedSegmentCoordinates[fCachedSegmentIndex+1] = coordinates[1]; 
		  fCachedSegmentIndex += 2;
            	  minX = Math.min(minX, coordinates[0]);
            	  maxX = Math.max(maxX, coordinates[0]);
            	  minY = Math.min(minY, coordinates[1]);
            	  maxY = Math.max(maxY, coordinates[1]);
		  break;
		case java.awt.geom.PathIterator.SEG_QUADTO:
		  fCachedSegmentCoordinates[fCachedSegmentIndex+0] = coordinates[0];
		  fCachedSegmentCoordinates[fCachedSegmentIndex+1] = coordinates[1]; 
		  fCachedSegmentCoordinates[fCachedSegmentIndex+2] = coordinates[2]; 
		  fCachedSegmentCoordinates[fCachedSegmentIndex+3] = coordinates[3];
		  fCachedSegmentIndex += 4;
		  // bounds include the control point
            	  minX = Math.min(minX, coordinates[0]);
            	  maxX = Math.max(maxX, coordinates[0]);
            	  minY = Math.min(minY, coordinates[1]);
            	  maxY = Math.max(maxY, coordinates[1]);
            	  minX = Math.min(minX, coordinates[2]);
            	  maxX = Math.max(maxX, coordinates[2]);
            	  minY = Math.min(minY, coordinates[3]);
            	  maxY = Math.max(maxY, coordinates[3]);
		  break;
		case java.awt.geom.PathIterator.SEG_CUBICTO:
		  fCachedSegmentCoordinates[fCachedSegmentIndex+0] = coordinates[0];
		  fCachedSegmentCoordinates[fCachedSegmentIndex+1] = coordinates[1]; 
		  fCachedSegmentCoordinates[fCachedSegmentIndex+2] = coordinates[2]; 
		  fCachedSegmentCoordinates[fCachedSegmentIndex+3] = coordinates[3];
		  fCachedSegmentCoordinates[fCachedSegmentIndex+4] = coordinates[4];
		  fCachedSegmentCoordinates[fCachedSegmentIndex+5] = coordinates[5];
		  fCachedSegmentIndex += 6;
		  // bounds include both control points
            	  minX = Math.min(minX, coordinates[0]);
            	  maxX = Math.max(maxX, coordinates[0]);
            	  minY = Math.min(minY, coordinates[1]);
            	  maxY = Math.max(maxY, coordinates[1]);
            	  minX = Math.min(minX, coordinates[2]);
            	  maxX = Math.max(maxX, coordinates[2]);
            	  minY = Math.min(minY, coordinates[3]);
            	  maxY = Math.max(maxY, coordinates[3]);
            	  minX = Math.min(minX, coordinates[4]);
            	  maxX = Math.max(maxX, coordinates[4]);
            	  minY = Math.min(minY, coordinates[5]);
            	  maxY = Math.max(maxY, coordinates[5]);
		  break;
		case java.awt.geom.PathIterator.SEG_CLOSE:
		  break;
		default:
		System.err.println("unknown path segment encountered while digesting java path");
		Thread.dumpStack();
	    }
	    ++segmentNumber;
	    pi.next();
	}
        // Width and height come from the extreme stored points.
        fCachedSegmentX = minX;
        fCachedSegmentY = minY;
        fCachedSegmentWidth = Math.abs(maxX - minX);
        fCachedSegmentHeight = Math.abs(maxY - minY);
	return(segmentCount);
    }

    public void fillPolygonalShape(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Shape shape) {
	this.fill(cs, shape);
    }

    /**
     * Reusable double buffer for PathIterator.currentSegment, shared by drawPolygonalShape and
     * getPolygonFromPolygonalShape.
     */
    double fSegments[] = new double[6];

    public void drawPolygonalShape(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Shape shape) {
	synchronized (fGLLock) {
            if (beginDraw(cs)) {	
		boolean didDraw = false;
		// With a default stroke and a copy-like composite, the path is drawn as native lines;
		// didDraw turns false on the first native failure, which stops the loop.
		if (fGraphicsState.getStrokeIsDefaultIgnoreLineWidth() && fGraphicsState.getCompositeIsLikeCopy()) {
		    didDraw = true;
		    float lineWidth = fGraphicsState.getStrokeLineWidth();
		    // convert path stuff to lines for simple polygonal strokes
		    float lastX = 0.0f, lastY = 0.0f, firstX = 0.0f, firstY = 0.0f;
		    // moveMade true means the next move or line starts a new subpath and records its first
		    // point. For example move (0,0) then line (10,0) sets first and last to (0,0), and
		    // draws (0,0)-(10,0).
		    boolean moveMade = true;   // or first path command

		    java.awt.geom.PathIterator pi = shape.getPathIterator(null);
		    double []coordinates = fSegments;
		    while (!pi.isDone() && didDraw) {
	                int segmentType = pi.currentSegment(coordinates);
			switch (segmentType) {
			    case java.awt.geom.PathIterator.SEG_MOVETO:		
				lastX = (float)coordinates[0];
				lastY = (float)coordinates[1];
				if (moveMade == true) {
				    firstX = lastX;
				    firstY = lastY;
				    moveMade = false;
				}
				break;
			    case java.awt.geom.PathIterator.SEG_LINETO:
				// A line with no preceding move starts from the recorded first point.
				if (moveMade) {
				    didDraw = glDrawLine(fGLContext, true, firstX, firstY, (float)coordinates[0], (float)coordinates[1], lineWidth);
				}
				else {
				    didDraw = glDrawLine(fGLContext, true, lastX, lastY, (float)coordinates[0], (float)coordinates[1], lineWidth);
				}
				lastX = (float)coordinates[0];
				lastY = (float)coordinates[1];
				if (moveMade == true) {
				    firstX = lastX;
				    firstY = lastY;
				    moveMade = false;
				}
				break;
			    case java.awt.geom.PathIterator.SEG_CLOSE:
				// Close joins the subpath's first point to its last and arms moveMade for the next
				// subpath.
				didDraw = glDrawLine(fGLContext, true, firstX, firstY, lastX, lastY, lineWidth);
				moveMade = true;
				break;
			    default:
			    System.err.println("unknown path segment encountered while digesting supposedly polygonal java path");
			    Thread.dumpStack();
			}
		      pi.next();
		    }
		}
		// After a native failure the whole shape is drawn again through the back-off system,
		// including segments already drawn natively.
		if (!didDraw) {
		    // general path
		    draw(cs, shape);
		}
	    }
	}
	if (fFlushSelf) { maybeFlush(); }
    }


    public void drawPolyline(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, int[] xP, int[] yP, int nPoints) {
	synchronized (fGLLock) {
	    if (!beginDraw(clientGraphicsState)) {
		// the pen is inactive, so nothing is drawn
	    }
	    else if (fGraphicsState.getCompositeIsLikeCopy() != true) {
		// With fewer than two points no segment is drawn on any branch.
		for (int i=0; i < nPoints-1; i++) {
		    draw(clientGraphicsState, new java.awt.geom.Line2D.Float(xP[i], yP[i], xP[i+1], yP[i+1]));
		}
	    }
	    else {
		if (fGraphicsState.getStrokeIsDefaultIgnoreLineWidth()) {
		    boolean lineSuccess = true;
		    float lineWidth = fGraphicsState.getStrokeLineWidth();
		    // Segments stop at the first native failure.
		    for (int i=0; lineSuccess != false && i < nPoints-1; i++) {
			lineSuccess = glDrawLine(fGLContext, true, xP[i], yP[i], xP[i+1], yP[i+1], lineWidth);
		    }
		    // The fallback redraws every segment through draw, not only the ones after the
		    // failure.
		    if (lineSuccess == false) {
			// do the broken down form of the individual lines
			for (int i=0; i < nPoints-1; i++) {
			    draw(clientGraphicsState, new java.awt.geom.Line2D.Float(xP[i], yP[i], xP[i+1], yP[i+1]));
			}
		    }
		}
		else if (fGraphicsState.getStrokeIsDefaultIgnoreDashesAndLineWidth()) {
		    float[] dashArray = fGraphicsState.getStrokeDashArray();
		    float dashPhase = fGraphicsState.getStrokeDashPhase();;
		    float lineWidth = fGraphicsState.getStrokeLineWidth();
		    boolean lineSuccess = true;
		    for (int i=0; lineSuccess != false && i < nPoints-1; i++) {
			lineSuccess = glDrawDashedLine(fGLContext, true, xP[i], yP[i], xP[i+1], yP[i+1], dashArray, dashPhase, lineWidth);
		    }
		    if (lineSuccess == false) {
			// do the broken down form of the individual lines
			for (int i=0; i < nPoints-1; i++) {
			    draw(clientGraphicsState, new java.awt.geom.Line2D.Float(xP[i], yP[i], xP[i+1], yP[i+1]));
			}
		    }
		}
		else {
		    for (int i=0; i < nPoints-1; i++) {
			draw(clientGraphicsState, new java.awt.geom.Line2D.Float(xP[i], yP[i], xP[i+1], yP[i+1]));
		    }
		}
	    }   
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    /**
     * Creates a native glyph cache in this pen's context; a font peer stores the handle, keyed by
     * size and antialiasing.
     */
    final int getGlyphCache(int fontID, float fontSize, boolean in_bold, boolean in_italic, boolean shouldAAFont) {
	int result = -1;
	synchronized (fGLLock) {
	    result = glNewFontGlyphCache(fGLContext, fontID, fontSize, in_bold, in_italic, shouldAAFont);
	}
	return(result);
    }

    /**
     * Every shape fill goes to the back-off system once beginDraw succeeds.
     */
    public void fill(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, Shape shape) {
	synchronized (fGLLock) {
            if (beginDraw(cs)) {	
		fDrawOrFillBackOffSystem.fill(cs, shape);
	    }
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    public void draw(com.apple.mrj.internal.awt.graphics.ClientGraphicsState clientGraphicsState, Shape shape) {
	synchronized (fGLLock) {
            if (beginDraw(clientGraphicsState)) {	
		fDrawOrFillBackOffSystem.draw(clientGraphicsState, shape);
	    }
	}
	if (fFlushSelf)
	    maybeFlush();
    }

    /**
     * The superclass text path runs under fGLLock, so the glyph calls it makes see a stable
     * context.
     */
    public void drawChars(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, char[] data, int offset, int length, int x, int y) {
	synchronized (fGLLock) {
	    super.drawChars(cs, data, offset, length, x, y);
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    /**
     * Grow-only buffer of 16-bit glyph codes used by drawGlyphVector.
     */
    short[] fGlyphs = new short[0];

    public void drawGlyphVector(com.apple.mrj.internal.awt.graphics.ClientGraphicsState ccs, GlyphVector gv, float x, float y) {
    synchronized (fGLLock) {
	int pass = 0;
	// The loop body runs once: pass++ != 0 sees 0 on the first test and exits. gv must be a
	// StandardGlyphVector, since the cast throws otherwise.
	do {
	    try {
	        StandardGlyphVector sgv = (StandardGlyphVector)gv;
		int nativeGlyphVector = NativeFontWrapper.getNativeGlyphVector(sgv);
		// A full state sync is forced when there is no native glyph vector, because that path
		// draws from the pen's font fields.
		if (beginDraw(ccs, pass == 0, nativeGlyphVector == 0)) {
		    Font useFont = gv.getFont();
		    if (useFont == null) {
			useFont = ccs.getFont();
		    }
		    // Sizes over 24, XOR mode or any transform beyond translation send the glyph vector to
		    // the back-off system.
		    if (mustUsebackOffTextPath(useFont.getSize2D()) || ccs.getTransform().getType() > java.awt.geom.AffineTransform.TYPE_TRANSLATION) {
			fDrawOrFillBackOffSystem.drawGlyphVector(ccs, gv, x, y);
		    }
		    else {
			FontRenderContext fontRenderContext = getCurrentClient().getMotherGraphics().getFontRenderContext();
			boolean antiAliased = fontRenderContext.isAntiAliased();
			VFontPeer fontPeer = (VFontPeer)FontAccess.getFontAccess().getFontPeer(useFont);
			float useSize = useFont.getSize2D(); 
			// A cache is looked up per size and antialiasing setting; 0 means none, so one is
			// created in this context and stored on the peer with this pen's fID.
			int glyphCache = fontPeer.getGlyphCache(useSize, antiAliased);
			if (glyphCache == 0) {
			    glyphCache = getGlyphCache(fontPeer.getQuartzFont(antiAliased, fontRenderContext.usesFractionalMetrics()), useSize, useFont.isBold(), useFont.isItalic(), antiAliased);
			    fontPeer.setGlyphCache(useSize, glyphCache, fID, antiAliased);
			}
		        if (nativeGlyphVector == 0) {
			    // no native glyph vector: draw from the glyph codes
			    int glyphCount = sgv.getNumGlyphs();
			    if (fGlyphs == null || fGlyphs.length < glyphCount) {
				fGlyphs = new short[glyphCount];
			    }
			    for (int i=0; i<glyphCount; i++) {
				fGlyphs[i] = (short)sgv.getGlyphCode(i);
			    }
			    // The glyph vector's font is made current through setFont, because drawGlyphs
			    // reads the style flags and cache set there; the client's font is restored
			    // afterwards.
			    Font savedFont = null;
			    boolean savedFontSet = false;
			    savedFont = ccs.getFont();
			    if (useFont != null) {
				fStateSetter.setFont(useFont);
				savedFontSet = true;
			    }
			    // On failure the glyph vector is drawn through the back-off system.
			    boolean glyphsDrawn = drawGlyphs(fGlyphs, glyphCount, x, y);
			    if (savedFont != null && savedFontSet == true) {
				fStateSetter.setFont(savedFont);
			    }
			    if (!glyphsDrawn) {
				fDrawOrFillBackOffSystem.drawGlyphVector(ccs, gv, x, y);
				boolean usedBackOff = true;
			    }
			}
		        else {
			    // The coordinates are truncated to int before they reach the native float
			    // parameters.
			    if (!glDrawGlyphVector(fGLContext, nativeGlyphVector, glyphCache, (int)x, (int)y)) {
				fDrawOrFillBackOffSystem.drawGlyphVector(ccs, gv, x, y);
				boolean usedBackOff = true;
			    }
			}
		    }
		}
	    }
            finally {
        	    // Runs even when a cast or native lookup throws.
        	    endDraw();
       	    }
        }
	while (pass++ != 0);
    }
	if (fFlushSelf) { maybeFlush(); }
    }

    /**
     * The superclass string path runs under fGLLock, like drawChars.
     */
    public void drawString(com.apple.mrj.internal.awt.graphics.ClientGraphicsState cs, String data, float x, float y) {
	synchronized (fGLLock) {
	    super.drawString(cs, data, x, y);
	}
	if (fFlushSelf) { maybeFlush(); }
    }

    /**
     * Refreshes fUseTextBackOffPath for the current font size; the state setter calls it on font
     * and mode changes.
     */
    final void recalcUsebackOffTextPath() {
	fUseTextBackOffPath = mustUsebackOffTextPath(fFontSize);
    }

    // large fonts and XOR drawing go through the back off path
    final boolean mustUsebackOffTextPath(float size) {
	// For example size 24 stays native while 24.5 returns true; XOR mode returns true at any size.
	boolean result = false;
	if (size > 24) {
	    result = true;
	}
	else if (fGraphicsState.getCompositeIsXOR()) {
	    result = true;
	}
	return(result);
    }

    /**
     * Uses fFontGlyphCache and the style flags that setFont stored, so setFont must have run for
     * the current font; bold or italic needs the styled native call.
     */
    boolean drawGlyphs(short[] glyphArray, int numberOfGlyphs, float x, float y) {
	boolean result = true;
	if (fFontIsBold || fFontIsItalic) {
	    synchronized (fGLLock) {
		result = glDrawStyledGlyphs(fGLContext, fFontIsBold, fFontIsItalic, fFontGlyphCache, (int)x, (int)y, glyphArray, numberOfGlyphs);
	    }
	}
	else {
	    synchronized (fGLLock) {
		result = glDrawGlyphs(fGLContext, fFontGlyphCache, (int)x, (int)y, glyphArray, numberOfGlyphs);
	    }
	}
	return(result);
    }


    /**
     * Receives the state changes that PenGraphicsState syncs and turns them into native calls on
     * the pen's current context.
     */
    final class StateSettingHandler implements StateSettablePen {

	/**
	 * Rectangles become a native clip; other shapes are handed to the back-off system; null sets
	 * no clip.
	 */
	public final void setShapeClip(Shape shape, boolean simplerOnly) {
	    if (shape instanceof Rectangle2D) {
		Rectangle2D rect = (Rectangle2D)shape;
		setRectangleClip((float)rect.getX(), (float)rect.getY(), (float)rect.getWidth(), (float)rect.getHeight(), simplerOnly);
	    }
	    else if (shape != null) {
		fDrawOrFillBackOffSystem.setShapeClip(shape, simplerOnly);
	    }
	}

	public final void setLineProperties(float lineWidth, int joinStyle, int capStyle) {
	}

	public final void setLineDash(float dashPhase, float[] dashArray, int dashes_count) {
	}

	public final void setPrimitiveAntiAliasing(boolean lineAA) {
	}

	/**
	 * Colors cross to native code as packed ARGB ints from getRGB.
	 */
	public final void setColor(Color c) {
	    int rgb = c.getRGB();
	    glSetColor(fGLContext, rgb);
	}

	/**
	 * Besides setting the color, paint and XOR mode changes can switch text between the native and
	 * back-off paths, so the text decision is recomputed.
	 */
	public final void setPaintMode(Color c) {
	    int rgb = c.getRGB();
	    glSetPaintMode(fGLContext, rgb);
	    recalcUsebackOffTextPath();
	}

	/**
	 * Both colors are read from fGraphicsState rather than from the arguments.
	 */
	public final void setXORMode(Color colorOne, Color colorTwo) {
	    glSetXORMode(fGLContext, fGraphicsState.getColor().getRGB(), fGraphicsState.getXORColor().getRGB());
	    recalcUsebackOffTextPath();
	}

	/**
	 * Only SRC_OVER reaches native code with its own alpha; any other composite, including null,
	 * becomes SRC_OVER at alpha 1.0. For example SrcOver at 0.5 passes 0.5, while Src passes 1.0.
	 */
	public final void setComposite(Composite c) {
	    AlphaComposite ac = null;
	    if (c != null) {
		if (c instanceof AlphaComposite) {
		    ac = (AlphaComposite)c;
		}
	    }
	    if (ac != null && ac.getRule() == AlphaComposite.SRC_OVER) {
		glSetComposite(fGLContext, ac.getRule(), ac.getAlpha());
	    }
	    else {
		glSetComposite(fGLContext, AlphaComposite.SRC_OVER, 1.0f);
	    }
	}

	// pushes the current matrix; no tag is returned
	public final int getCTM(int destIndex) {
	    // Saves the current matrix on the native stack. The index is ignored, and -1 is returned
	    // in place of a tag.
	    glPushMatrix(fGLContext);
	    return(-1);
	}

	/**
	 * Restores by popping, so each call must pair with an earlier getCTM in last-in, first-out
	 * order; the argument is ignored.
	 */
	public final void setCTM(int clientState) {
	    glPopMatrix(fGLContext);
	}

	public final void setDeviceCTM() {
	    glSetDeviceCTM(fGLContext);
	}

	public final void setTranslateOnlyTransform(int x, int y) {
	    setTranslateOnlyTransform((float)x, (float)y);
	}

	public final void setTranslateOnlyTransform(float x, float y) {
	    glTranslateCTM(fGLContext, x, y);
	}

	public final void setScaleOnlyTransform(int x, int y) {
	    setScaleOnlyTransform((float)x, (float)y);
	}

	public final void setScaleOnlyTransform(float x, float y) {
	    glScaleCTM(fGLContext, x, y);
	}

	/**
	 * Values are truncated to int and y is shifted down by the top inset; for example y 10 with an
	 * inset of 22 clips from 32.
	 */
	public final void setRectangleClip(float x, float y, float width, float height, boolean simplerOnly) {
	    glClipRectXYWH(fGLContext, (int)x, (int)y + fHostTopOffset, (int)width, (int)height, fHostHeight, fHostTopOffset);
	    glClip(fGLContext, false);
	}                                       

	/**
	 * getMatrix yields m00, m10, m01, m11, m02, m12 in that order; the y translation is reduced by
	 * the top inset, so ty 50 with an inset of 22 becomes 28.
	 */
	public final void setCTMTransform(AffineTransform at) {
	    double [] matrix = new double[6];
	    at.getMatrix(matrix);
	    glSetCTM(fGLContext, (float)matrix[0], (float)matrix[1], (float)matrix[2], (float)matrix[3], (float)matrix[4], (float)matrix[5]-fHostTopOffset);
	}

	/**
	 * Caches the peer, quartz font ID, size and style flags, using the current client's render
	 * context for antialiasing and fractional metrics. The client must be set, as in beginDraw
	 * after a sync.
	 */
	public final void setFont(Font f) {
	    FontRenderContext frc = getCurrentClient().getMotherGraphics().getFontRenderContext();
	    fFontPeer = (VFontPeer)FontAccess.getFontAccess().getFontPeer(f);
	    fQuartzFontID =  fFontPeer.getQuartzFont(frc.isAntiAliased(), frc.usesFractionalMetrics());
	    fFontSize = f.getSize2D();
	    fFontIsPlain = f.isPlain();
	    fFontIsBold = f.isBold();
	    fFontIsItalic = f.isItalic();
	    recalcUsebackOffTextPath();
	    // A glyph cache is fetched or created only when text will be drawn natively; on the
	    // back-off path fFontGlyphCache keeps its previous value.
	    if (fUseTextBackOffPath != true) {
		fFontGlyphCache = fFontPeer.getGlyphCache(fFontSize, frc.isAntiAliased());
		if (fFontGlyphCache == 0) {
		    fFontGlyphCache = getGlyphCache(fQuartzFontID, fFontSize, fFontIsBold, fFontIsItalic, frc.isAntiAliased());
		    fFontPeer.setGlyphCache(fFontSize, fFontGlyphCache, fID, frc.isAntiAliased());
		}
	    }
	}

	/**
	 * With no font set yet, the hints are dropped.
	 */
	public final void setFontRenderingHints(boolean useFracMetrics, boolean shouldAAFont) {
	    if (fFontPeer != null) {
		fFontPeer.setRenderingHints(useFracMetrics, shouldAAFont);
	    }
	}
    }

    /**
     * Returns the monitor that clients lock around their own drawing; it is the same object this
     * method synchronizes on.
     */
    public synchronized Object clientBeginDrawGetLock() {
	return(fGLLock);
    }


    /**
     * Always 0; no context handle is exposed to clients.
     */
    public synchronized int clientBeginDrawGetContext(com.apple.mrj.internal.awt.graphics.ClientGraphicsState ccs) {
	return(0);
    }

    /**
     * Nothing happens here; drawGlyphVector calls it from its finally block.
     */
    void endDraw() {
    }

    /**
     * Flushes or triggers recovery, as after the pen's own drawing calls.
     */
    public void clientEndDraw(com.apple.mrj.internal.awt.graphics.ClientGraphicsState ccs) {
	maybeFlush();
    }

    /**
     * Fetched once from native code into a 256-byte buffer and cached; the String uses the default
     * charset, and trim drops trailing NUL padding because it strips characters up to U+0020.
     */
    static String GetMachineType() {
	if (sMachineType == null) {
	    byte[] machineInfo = new byte[256];
	    getMachineType(machineInfo);
	    sMachineType = new String(machineInfo).trim();
	}
	return(sMachineType);
    }

    /**
     * Refreshes the native context only when one exists.
     */
    void updateSurface() {
	synchronized (fGLLock) {
	    if (fGLContext != -1) {
		GLContextCreationFactory.UpdateContextForPen(this);
	    }
	}
    }

    /**
     * Stack and transform helpers that act directly on the native matrix of the current context
     * without taking fGLLock.
     */
    public void GLImageBasedBackOffSystem_pushCTM() {
	glPushMatrix(fGLContext);
    }

    public void GLImageBasedBackOffSystem_popCTM() {
	glPopMatrix(fGLContext);
    }

    public void GLImageBasedBackOffSystem_translateCTM(float x, float y) {
	glTranslateCTM(fGLContext, x, y);
    }

    public void GLImageBasedBackOffSystem_scaleCTM(float x, float y) {
	glScaleCTM(fGLContext, x, y);
    }

}
