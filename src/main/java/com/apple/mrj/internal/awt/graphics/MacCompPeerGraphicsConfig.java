/*
 * Gives one component peer its own graphics configuration. It decides whether drawing goes through
 * an OpenGL speed pen or a CG quality pen, and it routes frame flushes through a single static
 * DrawingFlusher. The GL decision is cached until redoUseGLDecision clears it. It combines static
 * flags taken from system properties and a machine-type list with a per-peer check, and that check
 * can claim the owning window's surface owner. Painting must be bracketed by beginPainting and
 * endPainting: the first picks a pen and suspends self-flushing, and the second draws the grow
 * box, restores self-flushing and flushes the frame. getContext refreshes the cached surface
 * geometry on every call and throws once initiateDispose has run.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.basepeers.SimpleContainerPeer;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.guirenderer.GUIRenderer;
import com.apple.mrj.internal.awt.publicpeers.ToolkitPeer;

import java.awt.AWTError;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.awt.DrawingSurface;

public final class MacCompPeerGraphicsConfig extends MacGraphicsConfig implements GraphicsHost {
    /**
     * Shared by every config, so frames queued by drawnIn or ScheduleFrameForFlush from any
     * component go through this one flusher.
     */
    public static DrawingFlusher sDrawingFlusher = DrawingFlusher.Init();
    static Properties sGLConfigurationList;
    /**
     * Global GL switch, narrowed once by the static initializer; fDontUseGLHeuristic makes
     * getUseGL pick GL without running any of the per-peer checks.
     */
    protected static boolean fUseGL = true;
    protected static boolean fDontUseGLHeuristic = false;
    Component fComponent;
    FlushableFrame fFlushableFrame;
    PenGraphics fCurrentGraphics;
    VComponentPeer fPeer;
    /**
     * The cached surface values below use -1 to mean not yet synchronized; synchronizeSurface
     * fills them and setPenNeedsUpdate resets all but the dictionary and port rect.
     */
    protected int fMasterDictionary = -1;
    protected int fMasterHeight = -1;
    protected int fMasterWidth = -1;
    protected int fMasterXOffset = -1;
    protected int fMasterYOffset = -1;
    protected int fMasterFromTopYOffset = -1;
    protected int fMasterPortRect = -1;
    protected int fSavedWindowHeight = -1;
    protected GLPen fSpeedPen = null;
    protected CGPen fQualityPen = null;
    protected Pen fCurrentPen = null;
    protected int fWindowID = -1;
    boolean fNeedsFlush = false;
    boolean fDisposed = false;

    public MacCompPeerGraphicsConfig(final MacCompPeerGraphicsDevice macCompPeerGraphicsDevice, final int n, final Rectangle rectangle) {
        super(macCompPeerGraphicsDevice, n, rectangle);
        this.fComponent = macCompPeerGraphicsDevice.getComponent();
        this.fFlushableFrame = macCompPeerGraphicsDevice.getFlushableFrame();
        this.fPeer = macCompPeerGraphicsDevice.getPeer();
        // getUseGL dereferences fPeer, so it must run after fPeer is assigned above.
        this.f32BitOverride = this.getUseGL();
    }

    public String toString() {
        return new StringBuffer("MacCompPeerGraphicsConfig \n-PEER- =  ").append(this.fPeer).toString();
    }

    public static void ScheduleFrameForFlush(final FlushableFrame flushableFrame) {
        MacCompPeerGraphicsConfig.sDrawingFlusher.addFrameToFlush(flushableFrame);
    }

    public void setAutoFlush(final boolean b) {
        if (this.fCurrentPen != null) {
            this.fCurrentPen.setFlushSelf(b);
        }
    }

    public final void flush() {
        if (this.fCurrentPen != null) {
            this.fCurrentPen.flush();
        }
    }

    public final void setNeedsFlush(final boolean fNeedsFlush) {
        this.fNeedsFlush = fNeedsFlush;
    }

    public final boolean getNeedsFlush() {
        return this.fNeedsFlush;
    }

    public void setPenCanUpdate(final boolean b) {
        if (this.fQualityPen != null) {
            this.fQualityPen.setPenCanUpdate(true);
        }
        if (this.fSpeedPen != null) {
            this.fSpeedPen.setPenCanUpdate(true);
        }
    }

    /**
     * Marks every existing pen for update and clears the cached geometry; fMasterDictionary is
     * left alone, so getImageDictionary keeps returning the old one.
     */
    public void setPenNeedsUpdate() {
        if (this.fQualityPen != null) {
            this.fQualityPen.setNeedsUpdate(true);
        }
        if (this.fSpeedPen != null) {
            this.fSpeedPen.setNeedsUpdate(true);
        }
        this.fMasterXOffset = -1;
        this.fMasterYOffset = -1;
        this.fMasterWidth = -1;
        this.fMasterHeight = -1;
        this.fSavedWindowHeight = -1;
        this.fWindowID = -1;
    }

    /**
     * The new graphics covers the peer's full size, uses the component's colours and font, and
     * becomes current so setBackground and getImage act on it.
     */
    public Graphics getGraphics() {
        final Graphics penGraphics = new PenGraphics(this, 0, 0, this.fPeer.fBounds.width, this.fPeer.fBounds.height, this.getForeground(), this.getFont());
        this.setCurrentGraphics((PenGraphics)penGraphics);
        return penGraphics;
    }

    public void setCurrentGraphics(final PenGraphics fCurrentGraphics) {
        this.fCurrentGraphics = fCurrentGraphics;
    }

    public void setBackground(final Color background) {
        if (this.fCurrentGraphics != null) {
            this.fCurrentGraphics.setBackground(background);
        }
    }

    public void beginPainting(final Graphics fCurrentGraphics) {
        this.beginPainting();
        // Set after beginPainting(), so the pen is already chosen when this graphics becomes
        // current.
        this.fCurrentGraphics = (PenGraphics)fCurrentGraphics;
    }

    /**
     * Marks this frame as protected in the flusher, then lazily takes the pen for mode 1 (the
     * speed pen when GL is in use) and stops it flushing itself, so drawing is batched until
     * endPainting.
     */
    public void beginPainting() {
        MacCompPeerGraphicsConfig.sDrawingFlusher.setProtectedFrame(this.getFlushableFrame());
        if (this.fCurrentPen == null) {
            this.fCurrentPen = this.getPen(1);
        }
        if (this.fCurrentPen != null) {
            this.fCurrentPen.setFlushSelf(false);
        }
    }

    public void endPainting(final Graphics graphics) {
        // The grow box is drawn before self-flush is restored, so it goes out in the same flush as
        // the rest of the paint.
        this.drawGrowBox(graphics);
        this.internalEndPainting();
    }

    public void endPainting() {
        this.drawGrowBox(null);
        this.internalEndPainting();
    }

    public void initiateDispose() {
        // Set first so any later getContext throws instead of using the references cleared below.
        this.fDisposed = true;
        if (this.fCurrentPen != null) {
            this.fCurrentPen.initiateDispose();
            this.fCurrentPen = null;
        }
        this.fSpeedPen = null;
        this.fQualityPen = null;
        this.fComponent = null;
        this.fCurrentGraphics = null;
        this.fFlushableFrame = null;
        this.fPeer = null;
    }

    /**
     * Restores self-flushing, drops the current graphics, and flushes this frame right away
     * instead of waiting for the flusher's queue.
     */
    private void internalEndPainting() {
        if (this.fCurrentPen != null) {
            this.fCurrentPen.setFlushSelf(true);
        }
        this.fCurrentGraphics = null;
        MacCompPeerGraphicsConfig.sDrawingFlusher.flushOneFrame(this.getFlushableFrame());
    }

    /**
     * Returns a new rectangle anyway, with the origin forced to 0,0; for a peer at (10,20,300,200)
     * it returns (0,0,300,200), the same as getBounds().
     */
    public Rectangle getBoundsNoCopy() {
        final Rectangle boundsNoCopy = this.fPeer.getBoundsNoCopy();
        return new Rectangle(0, 0, boundsNoCopy.width, boundsNoCopy.height);
    }

    public Rectangle getBounds() {
        final Rectangle boundsNoCopy = this.fPeer.getBoundsNoCopy();
        return new Rectangle(0, 0, boundsNoCopy.width, boundsNoCopy.height);
    }

    /**
     * Passes the work to the peer, so unlike the no-argument form the origin is not zeroed here.
     */
    public void getBounds(final Rectangle rectangle) {
        this.fPeer.getBounds(rectangle);
    }

    public int getHostType() {
        return 0;
    }

    public int getHeight() {
        return this.fPeer.getBoundsNoCopy().height;
    }

    public void forceBitDepthSwitch(final int n) {
        super.internalForceCheckBitDepth(n);
    }

    public Color getBackground() {
        return this.fComponent.getBackground();
    }

    public Color getForeground() {
        return this.fComponent.getForeground();
    }

    public Font getFont() {
        return this.fComponent.getFont();
    }

    public GraphicsConfiguration getConfiguration() {
        return this;
    }

    public void redoUseGLDecision() {
        // Only clears the cache; the next getUseGL call re-evaluates the decision and may change
        // the surface owner.
        this.fUSEGLInitted = false;
    }

    boolean getPeerClassIsAppropriate() {
        return !(this.fPeer instanceof ToolkitPeer);
    }

    int getNumberOfMonitors() {
        return CGSGraphics.DisplayGetNumDisplays();
    }

    boolean getPeerWindowIsAppropriate() {
        // Only a fully opaque owning window, with alpha exactly 1.0, qualifies for GL.
        return this.fPeer.getOwningWindow().getWindowAlpha() == 1.0f;
    }

    boolean getPeerIsAppropriate() {
        boolean b = false;
        final VComponentPeer fPeer = this.fPeer;
        final VComponentPeer vComponentPeer = (VComponentPeer)fPeer.getParentPeer();
        final SimpleFramePeer owningWindow = fPeer.getOwningWindow();
        final VComponentPeer surfaceOwner = owningWindow.getSurfaceOwner();
        final Vector children = fPeer.getChildren();
        final boolean familyVisible = fPeer.isFamilyVisible();
        final AreaWithRectangleList paintingClip = fPeer.getPaintingClip();
        paintingClip.isRectangular();
        // True when the parent has more than one child, which means this peer has siblings.
        final boolean b2 = vComponentPeer != null && vComponentPeer.getChildren() != null && vComponentPeer.getChildren().size() > 1;
        final boolean b3 = children != null && children.size() > 0;
        final boolean hasShowingComponentPeerChildren = fPeer.getHasShowingComponentPeerChildren();
        final boolean peerClassIsAppropriate = this.getPeerClassIsAppropriate();
        final boolean peerWindowIsAppropriate = this.getPeerWindowIsAppropriate();
        // The surface may be claimed only if it is unowned, already owned by this peer, or owned
        // by the parent.
        final boolean b4 = surfaceOwner == fPeer || surfaceOwner == null || surfaceOwner == vComponentPeer;
        final boolean b5 = surfaceOwner == vComponentPeer;
        final boolean clientAccessedSurface = fPeer.getClientAccessedSurface();
        // A peer qualifies only if it is visible with its family, has no siblings, has no
        // client-accessed surface, has no showing component-peer children, can take the surface,
        // and both class and window checks pass.
        if (familyVisible && !b2 && !clientAccessedSurface && !hasShowingComponentPeerChildren && b4 && peerClassIsAppropriate && peerWindowIsAppropriate) {
            // A frame qualifies outright; any other peer fails only when its parent has showing
            // component-peer children overlapping it.
            if (this.fPeer instanceof SimpleFramePeer) {
                b = true;
            }
            else {
                final SimpleContainerPeer parent = this.fPeer.getParent();
                if (parent != null) {
                    if (parent.getHasShowingComponentPeerChildrenIntersectingWith(fPeer)) {
                        b = false;
                    }
                    else {
                        b = true;
                    }
                }
                else {
                    b = true;
                }
            }
            // On success this peer takes the window surface; if the parent held it, the parent's
            // pens are marked for update and the parent is repainted.
            if (b) {
                if (b5 && vComponentPeer != null) {
                    vComponentPeer.setPenNeedsUpdate();
                    vComponentPeer.repaint();
                }
                owningWindow.setSurfaceOwner(fPeer);
            }
        }
        return b;
    }

    /**
     * The decision is cached, so getPeerIsAppropriate (and its surface claim) runs only on the
     * first call or after redoUseGLDecision. The force flag wins outright. Otherwise GL needs the
     * global switch, a non-embedded and suitable peer, an error-free speed pen if one exists, and
     * enough texture memory. For example, a 32-bit depth passes 8 as the third argument.
     */
    public final boolean getUseGL() {
        if (!this.fUSEGLInitted) {
            final Rectangle boundsNoCopy = this.fPeer.getBoundsNoCopy();
            final int n = this.getBitDepth() / 4;
            final boolean fUseGLInternal = this.fUseGLInternal;
            this.fUseGLInternal = (MacCompPeerGraphicsConfig.fDontUseGLHeuristic ||
                    (MacCompPeerGraphicsConfig.fUseGL && !this.fPeer.isEmbedded() && this.getPeerIsAppropriate() && (this.fSpeedPen == null || this.fSpeedPen.penHasNoErrors()) && GLPen.HaveEnoughTextureMemory(boundsNoCopy.width, boundsNoCopy.height, n)));
            // checks the decision from before this re-evaluation
            if (fUseGLInternal) {
                // This runs after the new evaluation, so when the earlier decision was GL, any
                // claim made by getPeerIsAppropriate during this call is cleared again.
                this.fPeer.getOwningWindow().setSurfaceOwner(null);
            }
            this.fUSEGLInitted = true;
        }
        return this.fUseGLInternal;
    }

    public final boolean getGLActive() {
        // Reports the global switch, not this config's cached decision; isOpenGLActive gives the
        // per-peer answer.
        return MacCompPeerGraphicsConfig.fUseGL;
    }

    boolean isOpenGLActive() {
        return this.getUseGL();
    }

    /**
     * Mode 1 with GL gets the lazily created speed pen, marked for update whenever it becomes
     * current. Every other case gets the quality pen. For example, getPen(2) while GL is on
     * returns the quality pen but keeps the GL context, because that context is only torn down
     * when GL is off and the speed pen was current.
     */
    public final Pen getPen(final int n) {
        final boolean useGL = this.getUseGL();
        if (useGL && n == 1) {
            if (this.fSpeedPen == null) {
                this.fSpeedPen = new GLPen(this);
            }
            if (this.fCurrentPen != this.fSpeedPen) {
                this.fCurrentPen = this.fSpeedPen;
                this.fSpeedPen.setNeedsUpdate(true);
            }
        }
        else {
            if (this.fQualityPen == null) {
                this.fQualityPen = new CGPen(this);
            }
            boolean b = false;
            if (this.fSpeedPen != null && !useGL && this.fSpeedPen == this.fCurrentPen) {
                b = true;
            }
            this.fCurrentPen = this.fQualityPen;
            if (b) {
                System.err.println("speed pen going down, clean up");
                this.fSpeedPen.removeGLContext();
            }
        }
        return this.fCurrentPen;
    }

    /**
     * Copies the other pen's onscreen pixels into an ARGB image the size of the peer and draws it
     * through a fresh graphics; that graphics is also made current by getGraphics.
     */
    public void copyOnscreenBitsFrom(final Pen pen) {
        if (pen != null) {
            final BufferedImage image = new BufferedImage(this.fPeer.fBounds.width, this.fPeer.fBounds.height, BufferedImage.TYPE_INT_ARGB);
            pen.getOnscreenBits(image, new Rectangle(0, 0, this.fPeer.fBounds.width, this.fPeer.fBounds.height), this);
            final Graphics graphics = this.getGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
        }
    }

    public FlushableFrame getFlushableFrame() {
        return this.fFlushableFrame;
    }

    public void drawnIn() {
        MacCompPeerGraphicsConfig.sDrawingFlusher.addFrameToFlush(this.fFlushableFrame);
    }

    /**
     * Built lazily and rebuilt only while the value is -1; getContext replaces it on every call.
     */
    public int getImageDictionary() {
        if (this.fMasterDictionary == -1) {
            this.createMasterDictionary();
        }
        return this.fMasterDictionary;
    }

    public BufferedImage getImage(final Rectangle rectangle) {
        final BufferedImage compatibleImage = this.getConfiguration().createCompatibleImage(rectangle.width, rectangle.height);
        // Needs a current graphics, meaning one set by getGraphics or beginPainting(Graphics);
        // internalEndPainting clears it.
        this.fCurrentGraphics.getOnscreenBits(compatibleImage, rectangle, this);
        return compatibleImage;
    }

    public boolean markInUse() {
        return true;
    }

    public void doneUsingIt() {
    }

    /**
     * n is a context from getContext, where -1 means none was made. That case logs a stack trace
     * and returns null; otherwise the peer's painting clip is returned as the Area.
     */
    public Area setDeviceClip(final int n) {
        if (n != -1) {
            final AreaWithRectangleList paintingClip = this.fPeer.getPaintingClip();
            paintingClip.getCGRegion();
            CGSGraphics.AWT2QuartzClipContextToDevice(n, 0);
            return paintingClip;
        }
        System.err.println("error setDeviceClip operating on -1 context");
        Thread.dumpStack();
        return null;
    }

    final void synchronizeSurface() {
        final GraphicsRenderingInfo graphicsRenderingInfo = this.fPeer.getGraphicsRenderingInfo();
        this.fMasterXOffset = graphicsRenderingInfo.getXOffset();
        // The Y offset is kept in two forms: measured from the bottom of the window for contexts,
        // and from the top for the dictionary.
        this.fMasterYOffset = graphicsRenderingInfo.getBottomOfWindowBasedYOffset();
        this.fMasterFromTopYOffset = graphicsRenderingInfo.getYOffset();
        this.fMasterWidth = graphicsRenderingInfo.getWidth();
        this.fMasterHeight = graphicsRenderingInfo.getHeight();
        this.fSavedWindowHeight = this.fPeer.getOwningWindow().getWindowHeight();
        this.fWindowID = this.fPeer.getOwningWindow().getWindowID();
    }

    void createMasterDictionary() {
        this.synchronizeSurface();
        this.fMasterDictionary = CGSGraphics.AWT2QuartzGetDictionaryForComponentFromWindowAndRect(this.fPeer.getOwningWindow().getWindowID(), this.fMasterXOffset, this.fMasterFromTopYOffset, this.fMasterWidth, this.fMasterHeight);
    }

    /**
     * Throws once disposed, and returns -1 unless the family is visible and either GL is active or
     * the window should paint. Each successful call re-syncs the geometry, rebuilds the master
     * dictionary and scales the new child context by the window's UI scale.
     */
    public int getContext(final int n, final int n2, final int n3, final int n4, final int n5) {
        if (this.fDisposed) {
            throw new AWTError("Can't paint on disposed components");
        }
        int context = -1;
        if (this.fPeer.isFamilyVisible() && (this.isOpenGLActive() || this.fPeer.getOwningWindow().getShouldPaint())) {
            this.synchronizeSurface();
            this.fMasterDictionary = CGSGraphics.AWT2QuartzGetDictionaryForComponentFromWindowAndRect(this.fPeer.getOwningWindow().getWindowID(), this.fMasterXOffset, this.fMasterFromTopYOffset, this.fMasterWidth, this.fMasterHeight);
            context = CGSGraphics.AWT2QuartzChildContextForWindow(this.fWindowID, this.fSavedWindowHeight, this.fMasterXOffset, this.fMasterYOffset, this.fMasterFromTopYOffset, n4, this.fMasterHeight);
            final SimpleFramePeer owningWindow = this.fPeer.getOwningWindow();
            CGSGraphics.CGContextScaleCTM(context, owningWindow.fUIScaleX, owningWindow.fUIScaleY);
        }
        return context;
    }

    /**
     * Uses the cached geometry as is; if synchronizeSurface has not run yet, those values are
     * still -1.
     */
    public int getSuperMasterContext() {
        return CGSGraphics.AWT2QuartzMotherContextForWindow(this.fWindowID, this.fSavedWindowHeight, this.fMasterXOffset, this.fMasterYOffset, 0, 0, this.fPeer.getBoundsNoCopy().width, this.fPeer.getBoundsNoCopy().height);
    }

    /**
     * Returns 0 when the owning window is a plain window and 22 in every other case.
     */
    public int getFrameTopOffset() {
        if (this.fPeer.getOwningWindow().isWindow()) {
            return 0;
        }
        return 22;
    }

    /**
     * Adds up the y of each peer up to, but not including, the enclosing frame. A panel at y=30
     * inside a container at y=10 gives 40.
     */
    public int getTopInset() {
        int n = 0;
        for (VComponentPeer vComponentPeer = this.fPeer; vComponentPeer != null && !(vComponentPeer instanceof SimpleFramePeer); vComponentPeer = (VComponentPeer)vComponentPeer.getParent()) {
            n += vComponentPeer.fBounds.y;
        }
        return n;
    }

    public DrawingSurface getDrawingSurface() {
        return null;
    }

    public void repaint() {
        this.fPeer.repaint();
    }
    /**
     * Cache of the GL decision, read and written only by getUseGL and cleared by
     * redoUseGLDecision.
     */
    boolean fUSEGLInitted = false;
    boolean fUseGLInternal = false;
    boolean fFrameIsResizable;
    boolean fFrameIsResizableInit;

    /**
     * Resizability is computed once and cached; a later change to the frame is not seen here.
     */
    boolean peerIsResizableFrame() {
        if (!this.fFrameIsResizableInit) {
            this.fFrameIsResizable = (this.fPeer instanceof SimpleFramePeer && ((SimpleFramePeer)this.fPeer).isResizeable());
            this.fFrameIsResizableInit = true;
        }
        return this.fFrameIsResizable;
    }

    /**
     * Only resizable frames using GL get the 15-pixel box in the bottom-right corner. When no
     * grow-box painting is needed, a white strip is painted to the box's left. On a 400×300 frame
     * the strip is (0,285,385,15) and the box is (385,285,15,15).
     */
    public void drawGrowBox(Graphics graphics) {
        if (this.peerIsResizableFrame() && this.isOpenGLActive()) {
            boolean b = false;
            if (graphics == null) {
                graphics = this.getGraphics();
                b = true;
            }
            if (graphics != null) {
                final int n = 15;
                final Rectangle boundsNoCopy = this.fPeer.getBoundsNoCopy();
                if (!((SimpleFramePeer)this.fPeer).getNeedsGrowBoxPainting()) {
                    graphics.setColor(Color.white);
                    graphics.fillRect(0, boundsNoCopy.height - n, boundsNoCopy.width - n, n);
                }
                GUIRenderer.DrawGrowBox(graphics, new Rectangle(boundsNoCopy.width - n, boundsNoCopy.height - n, n, n), 0);
                // A graphics made here is disposed here; one passed in by the caller is left for
                // the caller to dispose.
                if (b == true) {
                    graphics.dispose();
                }
            }
        }
    }

    /**
     * Takes effect on a config only when its cached decision is next recomputed.
     */
    public static void turn_forcehwaccel(final boolean fDontUseGLHeuristic) {
        MacCompPeerGraphicsConfig.fDontUseGLHeuristic = fDontUseGLHeuristic;
    }

    public static void turn_hwaccel(final boolean fUseGL) {
        MacCompPeerGraphicsConfig.fUseGL = fUseGL;
    }

    /**
     * Runs with privileges to read java.home and the list file. If loading fails, the error is
     * logged and the list is set to null. Machine names from the comma-separated
     * com.apple.hwaccellist property are then added as keys with empty values, and a new list is
     * created if loading failed.
     */
    static void GetGLConfigurationlist() {
        AccessController.doPrivileged((PrivilegedAction<Object>)new PrivilegedAction() {
            public Object run() {
                final String separator = File.separator;
                final String property = System.getProperty("java.home");
                final String string = new StringBuffer("file:").append(property).append(separator).append("lib").append(separator).append("glconfigurationlist.properties").toString();
                try {
                    MacCompPeerGraphicsConfig.sGLConfigurationList = new Properties();
                    MacCompPeerGraphicsConfig.sGLConfigurationList.load(new URL(string).openStream());
                }
                catch (Exception ex) {
                    System.err.println(new StringBuffer("Exception:").append(ex).append(" while loading default glconfigurationlist.properties file URL:").append(string).toString());
                    MacCompPeerGraphicsConfig.sGLConfigurationList = null;
                }
                final String property2 = System.getProperty("com.apple.hwaccellist");
                if (property2 != null) {
                    if (MacCompPeerGraphicsConfig.sGLConfigurationList == null) {
                        MacCompPeerGraphicsConfig.sGLConfigurationList = new Properties();
                    }
                    final StringTokenizer stringTokenizer = new StringTokenizer(property2, ",");
                    while (stringTokenizer.hasMoreTokens()) {
                        MacCompPeerGraphicsConfig.sGLConfigurationList.put(stringTokenizer.nextElement(), "");
                    }
                }
                return null;
            }
        });
    }

    /**
     * Only the speed pen has its surface updated; a quality pen is untouched.
     */
    public void updateSurface() {
        if (this.fSpeedPen != null) {
            this.fSpeedPen.updateSurface();
        }
    }

    static {
        final String property = AccessController.doPrivileged((PrivilegedAction<String>)new PrivilegedAction() {
            public Object run() {
                return System.getProperty("com.apple.hwaccel");
            }
        });
        // GL stays enabled when com.apple.hwaccel is absent or equals "true" in any case; any
        // other value turns it off.
        MacCompPeerGraphicsConfig.fUseGL = (MacCompPeerGraphicsConfig.fUseGL && (property == null || property.equalsIgnoreCase("true")));
        final String s = AccessController.doPrivileged((PrivilegedAction<String>)new PrivilegedAction() {
            public Object run() {
                return System.getProperty("com.apple.forcehwaccel");
            }
        });
        // Forcing is turned on only by com.apple.forcehwaccel equal to "true" in any case.
        MacCompPeerGraphicsConfig.fDontUseGLHeuristic = (MacCompPeerGraphicsConfig.fDontUseGLHeuristic || (s != null && s.equalsIgnoreCase("true")));
        GetGLConfigurationlist();
        boolean b = false;
        final String machineType = GLPen.GetMachineType();
        // GL is only used on machine types listed in the configuration list
        if (MacCompPeerGraphicsConfig.sGLConfigurationList != null) {
            final Enumeration propertyNames = MacCompPeerGraphicsConfig.sGLConfigurationList.propertyNames();
            while (propertyNames.hasMoreElements()) {
                if (((String)propertyNames.nextElement()).equalsIgnoreCase(machineType)) {
                    b = true;
                    break;
                }
            }
        }
        MacCompPeerGraphicsConfig.fUseGL = (MacCompPeerGraphicsConfig.fUseGL && b);
    }
}
