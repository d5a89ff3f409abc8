/*
 * Links a Java AWT component peer to a native QuickDraw subport and keeps that port's position,
 * colors and visible region in step with the Java side. The constructor widens the bounds to the
 * initial minimum size, shifts them by the parent's child offset and hands them to native
 * initialization. Drawing code calls setPort, which applies only the requested, still-pending
 * color changes and then reaches syncQuickDrawPortVisRgnToJavaClipRegion. That method copies the
 * QuickDraw region stored on the painting clip into the subport, but only while fNeedsQDSync is
 * set; internalInvalidateBoundsAndClip sets it again. postProcessPaintingClip builds the QuickDraw
 * and CG regions that the painting clip carries.
 */
package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.internal.awt.graphics.AreaWithRectangleList;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.internal.awt.graphics.RGBColorValue;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.internal.awt.region.Region;
import com.apple.mrj.internal.libraries.libsubports;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.WindowPtrOpaque;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;

/**
 * The parent class for all components that display a peer.  See
 * SimpleComponentPeer for details.
 */
public abstract class QuickDrawView extends VComponentPeer implements NotifyConstants {

  static {
    // The library is loaded inside doPrivileged so that caller permissions do not block it; any
    // failure is reported instead of thrown, so the class still finishes initializing.
    try {
        java.security.AccessController.doPrivileged(new java.security.PrivilegedAction()
        {
            public Object run()
            {
                System.loadLibrary("awt");
                return null;
            }
        });

    }
    catch (Throwable e) {
      VToolkit.reportInitializerError(e, "Can't load awt");
    }
  }

  private static final boolean DEBUG = false;

  /* Converts the painting clip's rectangle list into a QuickDraw region and a matching CGRegion,
     both of which are stored on the list. */
  public void postProcessPaintingClip(AreaWithRectangleList awrl) {

      try {
          // The Carbon lock is held across both native region conversions and is released in the
          // finally block even if one of them throws.
          CarbonLock.acquire();

          // The view's offset in its window is passed as deltaX/deltaY, so the native call gets
          // the rectangles together with the shift to window coordinates.
          Point positionInWindow = new Point(0, 0);
          getPositionInWindow(positionInWindow);
          int qdRegionRef = SubPortsFunctions.SPGetRegionFromRectangleList(awrl.getClipRectangles(), awrl.getRectanglesListLength(), positionInWindow.x, positionInWindow.y);
          awrl.setQDRegion(qdRegionRef);
          // The CG region is derived from the QuickDraw region just stored, so the two describe
          // the same area.
          int cgRegionRef = CGSGraphics.AWT2QuartzContextGetCGRegionFromQDRegion(qdRegionRef);
          awrl.setCGRegion(cgRegionRef);

      } finally {
          CarbonLock.release();
      }

  }

  /**
   * Subport functions, linked through JDirect.
   */
  public static class SubPortsFunctions extends com.apple.mrj.jdirect.Linker implements libsubports {

    /**
     * The static field creates the linker instance when the class initializes, before any of the
     * native methods below is called.
     */
    static Object linkage = new SubPortsFunctions();

    native static int SPGetGrafPort(int subport);

    native static int SPGetGDevice(int subport);

    native static int SPGetWindow(int subport);

    native static void SPLockPortForQDDrawing(int subport);
    native static void SPUnlockPortForQDDrawing(int subport);
    native static void SPSetVisRegion(int subport, int region);

    /**
     * Only the first rectanglesListLength entries of clipRectangles are meant to be read; the
     * array may be longer.
     */
    native static int SPGetRegionFromRectangleList(int []clipRectangles, int rectanglesListLength, int deltaX, int deltaY);

  }

  private boolean fOpaque = true;

  /**
   * Starting with the background, foreground and font bits pending makes the first setPort call
   * push both colors to the port.
   */
  protected int fPendingPortChanges = kSetBgColor | kSetFgColor | kSetFont;

  private int fGeometrySeed;

  private Region fVisibleRegion;
  private Region fContentRegion;

  RGBColorValue fForegroundRGB;
  RGBColorValue fBackgroundRGB;

  private QuickDrawView fQDParent;
  private QuickDrawView fNext;
  private QuickDrawView fChild;

  private int fSPView;
  private int fSubPort;

  /**
   * Update flags: kRepaint and kBlit are separate bits and can be combined.
   */
  public static final int kNoUpdate = 0;
  public static final int kRepaint  = (1 << 0);
  public static final int kBlit     = (1 << 1);

  /**
   * Port-change bits are combined with OR into masks for setPort and fPendingPortChanges; kSetAll
   * is ~0, so it covers every bit.
   */
  public static final int kSetBgColor = (1 << 0);
  public static final int kSetFgColor = (1 << 1);
  public static final int kSetFont    = (1 << 2);
  public static final int kSetPen     = (1 << 3);
  public static final int kSetClip    = (1 << 4);
  public static final int kSetAll     = ~0;

  /**
   * A null region here stands for the view's whole area.
   */
  public static final Region kUseFullRegion = null;

  protected QuickDrawView(Component _component) {
    super(_component);

    fExplicitBackground = getExplicitBackground() != null;
    fCursor = VToolkit.sVAWTSpy.gropeCursor(fComponent);

    Rectangle bounds = _component.getBounds();
    Dimension d = getInitialMinimumSize();

    // Each dimension is raised to at least the initial minimum, e.g. bounds 5x5 with a minimum of
    // 20x10 become 20x10.
    bounds.width = Math.max(d.width, bounds.width);
    bounds.height = Math.max(d.height, bounds.height);

    Region region = null;
    VComponentPeer parentPeer = (VComponentPeer) getParentPeer();

    if (parentPeer != null) {
      fOwningWindow = parentPeer.getOwningWindow();
      parentPeer.childAdded(this);
      region = parentPeer.getChildRegion();
      Point parentOffset = parentPeer.getChildOffset();

      if (parentOffset != null) {
        // The bounds are moved into the coordinate space the parent uses for its children.
        bounds.translate(parentOffset.x, parentOffset.y);
      }
    }

    initialize(bounds.x, bounds.y, bounds.width, bounds.height, true);

    // Geometry is pushed a second time only when the parent supplied a child region.
    if (region != null) {
      setGeometry(null, null, region, 0);
    }
  }

  public void initializeSetComponent(Component _targetComponent) {
    // The RGB holders are created before the super call so that they exist when the colors are
    // copied below.
    fForegroundRGB = new RGBColorValue();
    fBackgroundRGB = new RGBColorValue();

    super.initializeSetComponent(_targetComponent);
    
    // Missing colors default to black text on SimpleComponentPeer's default background.
    if(fForeground == null) fForeground = Color.black; 
    fForegroundRGB.set(fForeground);
    
    if(fBackground == null) fBackground = SimpleComponentPeer.kDefaultBackground; 
    fBackgroundRGB.set(fBackground);
  }

  // initialize and dispose
  protected native void qdInitialize(int x, int y, int width, int height, boolean clipToSuper);
  private native void viewDispose();

  private native void addToWindow(int windowPtr);
  public native void qdRemove();
  public native void qdMakeCurrent();
  public native void qdAddChild(QuickDrawView child, QuickDrawView nextSib);
  public native void qdSetVisible(boolean vis, boolean drawBlank);
  public native void qdSetPosition(short x, short y, int flags);
  private native void getGlobalBounds(Rectangle r);
  public native void getPortRect(Rectangle r);
  public native void qdSetGeometry(Rectangle bounds, Point portOrigin, Region region, int flags);
  public native void setRootOffset(short h, short v);
  public native void getRootOffset(Point p);

  public void dispose() {
    viewDispose();
    super.dispose();
  }

  public void addToWindow(WindowPtrOpaque window) {
    addToWindow(window.getPointer());
  }
  public void addedToParentContainerPeer(SimpleContainerPeer parentPeer) {
    super.addedToParentContainerPeer(parentPeer);    
    addToWindow(((com.apple.mrj.internal.awt.frames.VFramePeer) getOwningWindow()).getWindowPtrOpaque().getPointer());
  }

  /**
   * A view counts as open only while the native side has given it a nonzero subport.
   */
  public boolean isOpen() {
    return (fSubPort != 0);
  }

  protected void qdDoDispose() {
    dispose();
  }

  protected void qdInitDisposal() {
    // This is normally overridden...
  }

  public int getSubPort() {
    return fSubPort;
  }
  public int getGrafPort() {
    // Without a subport this returns 0 and skips the native call.
    if (fSubPort != 0) {
      return SubPortsFunctions.SPGetGrafPort(fSubPort);
    }
    return 0;
  }

  protected int getGDevice() {
    if (fSubPort != 0) {
      return SubPortsFunctions.SPGetGDevice(fSubPort);
    }
    return 0;
  }

  public void setVisible
  (
    boolean _show
  )
  {
    // The old visibility is read before super.setVisible changes it.
    boolean was = isVisible();
    
    super.setVisible(_show);

    // A closed view always forwards the call; an open one does so only when visibility actually
    // changes.
    if (isOpen() == false) {
      qdSetVisible(_show, false);
    }
    else if (_show != was) {
      qdSetVisible(_show, false);
    }
  }

  // For internal use only
  public void setVisible
  (
    boolean _show, 
    boolean _fullUpdate
  )
  {
    // The quick path skips the change check and always tells the native view.
    if (_fullUpdate)
    	this.setVisible(_show);
    else {
      super.setVisible(_show);
      qdSetVisible(_show, false);
    }
  }

  /**
   * The bounds in the window are shifted by the frame's offset in its host, e.g. x=30 with a frame
   * offset of 8 gives x=22.
   */
  private Rectangle getQDPortOriginBounds() {
    Rectangle qdPortOriginBounds = new Rectangle();
    getBoundsInWindow(qdPortOriginBounds);
    Point frameOriginInHost = fOwningWindow.getFrameOffsetInHost();
    qdPortOriginBounds.x -= frameOriginInHost.x;
    qdPortOriginBounds.y -= frameOriginInHost.y;
    return qdPortOriginBounds;
  }

  public GState setWindowPort() {
    int window = getMacWindowPort();
    if (window == 0) {
      // Drawing needs a Mac window port, so a view with no window fails with an Error instead of
      // returning a state.
      throw new Error("View is not on any window");
    }

    GState gstate = GState.create(new com.apple.mrj.macos.generated.GrafPtrOpaque(window));

    Rectangle origin = getQDPortOriginBounds();
    // The offsets are negated, e.g. an origin x of 22 calls SetOrigin(-22, …).
    QuickdrawFunctions.SetOrigin((short)-origin.x, (short)-origin.y);

    return gstate;
  }

  public void globalToLocal(PointStruct p) {
    Rectangle globalBounds = new Rectangle();
    getGlobalBounds(globalBounds);

    // The view's global origin is subtracted, e.g. h=130 with a global x of 100 gives 30; the
    // result is cast to short.
    p.setH((short) (p.getH() - globalBounds.x));
    p.setV((short) (p.getV() - globalBounds.y));
  }

  public void initialize(int left, int top, int width, int height, boolean clipToSuper) {

    qdInitialize(left, top, width, height, clipToSuper);
    // fBounds is recorded only after native initialization has run.
    fBounds = new Rectangle(left, top, width, height);
  }

  public void initDisposal() {
    qdInitDisposal();
  }

  public void setBounds(int left, int top, int width, int height) {

    super.setBounds(left, top, width, height);

    int geomFlags = 2;

    Region contentRegion = kUseFullRegion;

    setGeometry(new Rectangle(left, top, width, height), null, contentRegion, geomFlags);
    // The port origin is recomputed after the geometry change, because it depends on the new
    // bounds.
    Rectangle qdPortOriginBounds = getQDPortOriginBounds();
    qdSetPosition((short) qdPortOriginBounds.x, (short) qdPortOriginBounds.y, 0);
  }

  public void setGeometry(Rectangle newBounds, Point newPortOrigin, Region newContentRegion, int flags) {
    qdSetGeometry(newBounds, newPortOrigin, null, flags);
  }

  protected void indent() {
  }

  public void setPort() {
    setPort(kSetAll);
  }

  String fNeedsQDSyncLOCK = "QDViewQDSyncLock";
  /**
   * The flag starts true, so the first render syncs the visRgn.
   */
  boolean fNeedsQDSync = true;

  public void internalInvalidateBoundsAndClip() {
    super.internalInvalidateBoundsAndClip();
    synchronized(fNeedsQDSyncLOCK) {
      fNeedsQDSync = true;
    }
  }

  /* When marked stale, repositions the subport and sets its QuickDraw visRgn
     to the region of the current painting clip. */
  public void syncQuickDrawPortVisRgnToJavaClipRegion() {

	// Locks are always taken in the same order, the sync lock first and then the Carbon lock,
	// which also covers the native subport calls.
	synchronized(fNeedsQDSyncLOCK) {

		try {

			CarbonLock.acquire();

			// When the flag is clear, no native calls are made at all.
			if (fNeedsQDSync) {

	            Rectangle qdPortOriginBounds = getQDPortOriginBounds();
	            qdSetPosition((short) qdPortOriginBounds.x, (short) qdPortOriginBounds.y, 0);
	            
	            AreaWithRectangleList awrl = getPaintingClip();

	            // The visRgn is replaced only while the port is locked for QuickDraw drawing.
	            SubPortsFunctions.SPLockPortForQDDrawing(fSubPort);
	            SubPortsFunctions.SPSetVisRegion(fSubPort, awrl.getQDRegion());
	            SubPortsFunctions.SPUnlockPortForQDDrawing(fSubPort);

	            // The flag is cleared only after a full sync; if any step throws, it stays set and
	            // the next render tries again.
	            fNeedsQDSync = false;
	            
			}

		} finally {

			CarbonLock.release();

		}

	}

  }

  /* Make sure clip is synced before drawing */
  public void prepareForRendering() {
	syncQuickDrawPortVisRgnToJavaClipRegion();
  }
  
  public void setPort(int mask) {
      
    if (fSubPort != 0) {
      qdMakeCurrent();
    }

    // Only bits that are both requested and pending get applied, and those bits are cleared; e.g.
    // mask 2 with pending 7 gives needsUpdate 2 and pending 5.
    int needsUpdate = (mask & fPendingPortChanges);
    fPendingPortChanges &= ~mask;
    if ((needsUpdate & kSetBgColor) != 0) {
      // A SystemColor is copied into the RGB holder again on each apply; any other color uses the
      // value already stored there.
      if (fBackground instanceof SystemColor) {
        fBackgroundRGB.set(fBackground);
      }
      setPortBackground();
    }
    if ((needsUpdate & kSetFgColor) != 0) {
      if (fForeground instanceof SystemColor) {
        fForegroundRGB.set(fForeground);
      }
      QuickdrawFunctions.RGBForeColor(fForegroundRGB);
    }
    
    // The visRgn sync runs on every call, even with a mask of 0.
    prepareForRendering();
  }

  public void setPortBackground() {
    QuickdrawFunctions.RGBBackColor(fBackgroundRGB);
  }

  public void setPort(int mask, RectStruct clipRect)
  {
    setPort(mask);
    // The clip is set after setPort, so it applies to the port that was just made current.
    if (clipRect != null) QuickdrawFunctions.ClipRect(clipRect);
  }

  public RGBColorValue getForegroundRGB() {
    return fForegroundRGB;
  }

  public RGBColorValue getBackgroundRGB() {
    return fBackgroundRGB;
  }

  public void remove() {
    qdRemove();
    super.remove();
  }

  public synchronized boolean _setFont(Font font) {
    boolean result = true;
    // This only marks the font as pending and always reports success.
    fPendingPortChanges |= kSetFont;
    return result;
  }

  String getSubportDescription() {
    // For example, a subport value of 255 gives "FF".
    return Integer.toHexString(fSubPort).toUpperCase();
  }

  public String toString() {
    return super.toString();
  }
}
