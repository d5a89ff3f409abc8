/*
 * Peer base class that keeps an AWT component's colors, font and cursor, gathers repaint requests,
 * and draws the component through a per-peer graphics configuration. repaint calls union
 * rectangles into repaintRect under the peer's monitor, and updateClient later drains that
 * rectangle into a PAINT or UPDATE event. coalescePaintEvent splits incoming events into paintArea
 * and updateArea, which reallyDoThePaintOrUpdate paints under the tree lock. Every paint runs
 * between beginPainting and endPainting, which flip fPainting and bracket the configuration's
 * drawing session. The visible clip is the parent's child clip in local coordinates, minus the
 * bounds of siblings listed earlier, and it is cached until internalInvalidateBoundsAndClip clears
 * it.
 */
package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.internal.awt.cursors.CursorManager;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.graphics.AreaWithRectangleList;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.internal.awt.graphics.Flushable;
import com.apple.mrj.internal.awt.graphics.FlushableFrame;
import com.apple.mrj.internal.awt.graphics.GraphicsRenderingInfo;
import com.apple.mrj.internal.awt.graphics.MacCompPeerGraphicsConfig;
import com.apple.mrj.internal.awt.graphics.MacCompPeerGraphicsDevice;
import com.apple.mrj.internal.awt.graphics.VFontPeer;
import com.apple.mrj.internal.awt.graphics.VImage;
import com.apple.mrj.internal.awt.publicpeers.ToolkitPeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.applet.Applet;
import java.awt.AWTError;
import java.awt.AWTException;
import java.awt.BufferCapabilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.PaintEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.VolatileImage;
import java.awt.peer.ComponentPeer;
import java.awt.peer.ContainerPeer;
import java.util.Vector;

import sun.awt.AWTAccessor;
import sun.awt.AppContext;
import sun.awt.RepaintArea;
import sun.awt.ScreenUpdater;
import sun.awt.SunToolkit;
import sun.awt.UpdateClient;

/**
 * This is the peer component for an AWT component. It deals with most of the
 * <i>
 * paint(...)
 * </i>
 * and
 * <i>
 * update(...)
 * </i>
 * events that components need to handle.
 */
public abstract class SimpleComponentPeer extends EventHandlingComponentPeer
  implements ComponentPeer, UpdateClient, Flushable
{

  /**
   * Distinct single-bit values (1, 2, 4), so any combination can be OR'd into one int and tested
   * separately.
   */
  protected static final int kNeedUpdate = 0x1;
  protected static final int kNeedPaint = 0x2;
  protected static final int kEnqueued = 0x4;
  protected static final int kMacWindowChanged = 10001;
  protected static Color kDefaultBackground;
  /**
   * Only written and read through setNeedsFlush and getNeedsFlush.
   */
  boolean fNeedsFlush;
  /**
   * True between beginPainting and endPainting; dispose raises an AWTError if it is still set.
   */
  boolean fPainting;
  boolean fDragHighlight;
  protected boolean fExplicitBackground;
  protected Cursor fCursor;
  protected Color fForeground;
  protected Color fBackground;
  /**
   * Starts true and is set again by internalInvalidateBoundsAndClip. It picks PAINT rather than
   * UPDATE in updateClient, and the next non-update paint consumes it as the clear flag.
   */
  boolean fNeedsClearBeforeUpdate;
  protected static Font sDefaultFont = null;
  protected Font fFont;
  protected Component fLastDragTarget;
  /**
   * One ring shared by every peer, created on the first getDragRing call.
   */
  static RingView sDragRing = null;
  boolean fUsedSurface;
  /**
   * repaintPending and repaintRect are read and written only while holding this peer's monitor.
   */
  protected boolean repaintPending;
  /**
   * paintArea collects PAINT rectangles and updateArea collects UPDATE rectangles; each is painted
   * separately by reallyDoThePaintOrUpdate.
   */
  protected RepaintArea paintArea;
  protected RepaintArea updateArea;
  protected Rectangle repaintRect;
  /**
   * Null until the first getConfiguration call. The flush, pen and background forwarders do
   * nothing while it is null.
   */
  public MacCompPeerGraphicsConfig fGraphicsConfiguration;
  /**
   * -1 until getConfiguration or forceCheckBitDepth records a real window depth, so the first
   * comparison always differs.
   */
  int fSavedDepth;
  /**
   * Cached clip for the local bounds; cleared together with the two clip fields below by
   * internalResetClips.
   */
  private AreaWithRectangleList fBaseClip;
  private AreaWithRectangleList fChildBaseClip;
  AreaWithRectangleList fPaintingClip;
  /**
   * Resolved once, on first use, by gropeComponentField.
   */
  static Class componentClass;
  
  static
  {
    kDefaultBackground = Color.white;
  }
  
  public abstract void setForeground(Color color);
  
  public abstract void setFont(Font font);
  
  public SimpleComponentPeer()
  {
    // fNeedsClearBeforeUpdate starts true, so the first paint after creation asks for a cleared
    // area.
    fNeedsFlush = false;
    fPainting = false;
    fDragHighlight = false;
    fNeedsClearBeforeUpdate = true;
    fUsedSurface = false;
    fGraphicsConfiguration = null;
    fSavedDepth = -1;
    fBaseClip = null;
    fChildBaseClip = null;
    fPaintingClip = null;
    paintArea = new RepaintArea();
    updateArea = new RepaintArea();
  }
  
  public boolean getClientAccessedSurface()
  {
    return fUsedSurface;
  }

  protected Font getDefaultFont()
  {
    // The default font is shared by all peers and fetched only once.
    if (sDefaultFont == null)
      sDefaultFont = VFontPeer.getDefaultWindowFont();
    return sDefaultFont;
  }
  
  public void initializeSetComponent(Component component)
  {
    super.initializeSetComponent(component);
    // The component's colors are copied; a null foreground becomes black and a null background
    // becomes kDefaultBackground.
    fForeground = fComponent.getForeground();
    fBackground = fComponent.getBackground();

    if (fForeground == null)
      fForeground = Color.black;

    if (fBackground == null)
      fBackground = kDefaultBackground;

    EventHandlingComponentPeer parentPeer = getParentPeer();
    // A peer with a parent inherits the parent's owning window before the Applet branch below uses
    // fOwningWindow.
    if (parentPeer != null)
      fOwningWindow = parentPeer.getOwningWindow();

    if (component instanceof Applet)
      fOwningWindow.repurposeFrameToComponent(component);

  }
  
  public boolean isEmbedded() {
    // Without an owning window the peer is reported as embedded.
    if(fOwningWindow != null) {
      return fOwningWindow.isFrameEmbedded();
    }
    return true;
  }
  
  public void repurposePeerToContext(AppContext appContext)
  {
    SunToolkit.insertTargetMapping(getComponent(),appContext);
  }

  public boolean getHasShowingComponentPeerChildren()
  {
    return false;
  }

  public boolean getHasComponentPeerChildren()
  {
    return false;
  }
  
  public RingView getDragRing()
  {
    if (sDragRing == null)
      sDragRing = new RingView();

    return sDragRing;
  }
  
  /**
   * Returns true iff x and y are contained in my <i>paintClip</i>.
   */
  public boolean containsButNotInChildren(int x, int y)
  {
    // Goes through getPaintingClip, so any subclass adjustment in postProcessPaintingClip applies;
    // x and y are local coordinates.
    return getPaintingClip().contains(x, y);
  }
  
  public boolean isVisibleAndExposed()
  {
    // All of these must hold: family visible, component still attached, a non-empty clip, and
    // non-zero width and height. paint and update return early otherwise.
    return isFamilyVisible() && fComponent != null && 
      !getPaintingClip().isEmpty() && fBounds.width != 0 && fBounds.height != 0;
  }
  
  public Font getFont()
  {
    // The first non-null font is cached: the component's own font, or the shared default when the
    // component has none.
    if (fFont == null) {
      fFont = fComponent.getFont();
      if (fFont == null) {
	fFont = getDefaultFont();
      }
    }
    return fFont;
  }
  
  Image internalCreateImageRepresentation()
  {
    // The image matches the current bounds. It is filled with the background and drawn through
    // internalPaintImmediately, outside any beginPainting session.
    BufferedImage image = new BufferedImage(fBounds.width, fBounds.height,
                                            BufferedImage.TYPE_INT_ARGB);
    Graphics g = image.getGraphics();
    
    g.setColor(fBackground);
    g.fillRect(0, 0, fBounds.width, fBounds.height);
    g.setColor(fForeground);
    g.setFont(fFont);
    
    internalPaintImmediately(g);
    
    g.dispose();
    
    return image;
  }

  public void paintImmediately()
  {
    // Skipped once the owning window is disposed; paint itself then checks visibility.
    if (!getOwningWindow().isDisposed()) {
      paint(getGraphics());
    }
  }

  public void internalPaintImmediately(Graphics graphics) {
    // Clears the whole local bounds to the background before the component's update draws over it.
    graphics.setColor(getBackground());
    graphics.fillRect(0, 0, fBounds.width, fBounds.height);
    graphics.setColor(getForeground());
    fComponent.update(graphics);
  }
    
  /**
   * Standard AWT stub to paint something
   */
  public void paint(Graphics graphics)
  {
    if (!isVisibleAndExposed())
      return;
	
    // endPainting still runs when the component throws, because the exception is caught and logged
    // in between.
    beginPainting(graphics);

    try {
      internalPaintImmediately(graphics);
    } catch (Throwable caught) {
      System.err.println("Caught exception painting Component :" + fComponent);
      System.err.println("Caught exception painting peer " + this);
      System.err.println("Caught exception painting graphics " + graphics);
      caught.printStackTrace();
    }

    endPainting(graphics);
  }
  
  /**
   * Standard AWT stub for update events
   */
  public void update(Graphics graphics) {
    if (!isVisibleAndExposed())
      return;
      
    // The outer catch also covers exceptions from beginPainting and endPainting themselves.
    try {
      beginPainting(graphics);
      try {
	fComponent.update(graphics);
      } catch (Throwable caught) {
	System.err.println("Caught exception painting " + fComponent + ":");
	caught.printStackTrace();
      }
      endPainting(graphics);
    } catch (Throwable caught) {
      System.err.println("Caught exception updating " + fComponent + ":");
      caught.printStackTrace();
    }

  }
  
  public void print(Graphics graphics)
  {
    // Only ToolkitPeer instances get their background and full paint before the component prints
    // itself.
    if ((this instanceof ToolkitPeer))
      internalPaintImmediately(graphics);
	
    fComponent.print(graphics);
  }
  
  Point getChildOffset()
  {
    return null;
  }
  
  /**
   * Moves the peer, keeping its current size.
   */
  public void setPosition(int x, int y)
  {
    setBounds(x, y, fBounds.width, fBounds.height);
  }
  
  public void removeNotify()
  {
  }
  
  public boolean getShouldPaintOnPaintEvents()
  {
    return getOwningWindow().getShouldPaintOnPaintEvents();
  }

  public final void handlePaintEvent(boolean isUpdate)
  {
    // Paint events are dropped when the owning window declines them or this peer is hidden.
    if (!getShouldPaintOnPaintEvents())
      return;

    if (!isVisible())
      return;
    
    // Painting holds the AWT tree lock and uses the graphics-less begin and end variants.
    synchronized (fComponent.getTreeLock())
    {
      beginPainting();
      internalReallyDoThePaintOrUpdate(isUpdate);
      endPainting();
    }
  }
  
  void internalReallyDoThePaintOrUpdate(boolean isUpdate) {
    reallyDoThePaintOrUpdate(isUpdate);
  }
  
  /**
   * Paints the accumulated <i>updateArea</i> or <i>paintArea</i> of the
   * component.
   */
  public void reallyDoThePaintOrUpdate(boolean isUpdate)
  {
    try
    {
      if (isUpdate)
      {
	updateArea.paint(fComponent, false);
      }
      else
      {
	// Only the first non-update paint after an invalidation passes true to RepaintArea. Clearing
	// the flag first means later paints pass false.
	boolean isMissedPaint = fNeedsClearBeforeUpdate;
	fNeedsClearBeforeUpdate = false;
	paintArea.paint(fComponent, isMissedPaint);
      }
    }
    catch (Throwable caught)
    {
      System.err.println("Caught exception painting Component :" + fComponent);
      System.err.println("Caught exception painting peer " + this);
      caught.printStackTrace();
    }
  }

  public void addRepaintArea(int x, int y, int width, int height)
  {
    // The first request since the last drain starts a new rectangle, and later ones grow it.
    // Example: (0,0,10,10) then (20,5,5,5) gives (0,0,25,10).
    synchronized (this) {
    if (!repaintPending) {
      repaintPending = true;
      repaintRect = new Rectangle(x, y, width, height);
      
    } else {
      repaintRect = repaintRect.union(new Rectangle(x, y, width, height));
    }
    }
  }
    
  public void internalAddPaintArea(Rectangle r) {
    paintArea.add(r, PaintEvent.PAINT);
  }
  
  public void coalescePaintEvent(PaintEvent event)
  {
    Rectangle toAdd = null;
    toAdd = event.getUpdateRect();
    
    // Events other than PAINT and UPDATE are ignored.
    switch (event.getID())
    {
    case PaintEvent.PAINT:
      paintArea.add(toAdd, PaintEvent.PAINT);
      return;
    case PaintEvent.UPDATE:
      updateArea.add(toAdd, PaintEvent.UPDATE);
      return;
    default:
      ;
    }
  }
  
  public GraphicsRenderingInfo getGraphicsRenderingInfo()
  {
    // Recurses up the parent chain. Each level adjusts the parent's info object for its own bounds
    // and returns that same object.
    GraphicsRenderingInfo parentInfo = getParent().getGraphicsRenderingInfo();
    
    parentInfo.adjustForSubbounds(fBounds);
    
    return parentInfo;
  }
  
  public Dimension getPreferredSize()
  {
    // Each side is the larger of the current bounds and the minimum. Example: bounds 50x20 and
    // minimum 40x30 give 50x30.
    Dimension minimumSize = getMinimumSize();
    Rectangle b = fBounds;
    return 
      new Dimension(Math.max(b.width, minimumSize.width), 
		    Math.max(b.height, minimumSize.height));
  }
  
  public Dimension getMinimumSize()
  {
    // The component's size plus insets; with the zero insets here, the minimum is just the current
    // size.
    Dimension d = fComponent.getSize();
    Insets insets = getInsets();
    if (insets != null)
    {
      d.width += (insets.left + insets.right);
      d.height += (insets.top + insets.bottom);
    }
    return d;
  }
  
  public Dimension getInitialMinimumSize()
  {
    return new Dimension(0, 0);
  }
  
  public Insets getInsets()
  {
    return new Insets(0, 0, 0, 0);
  }
  
  public Insets insets()
  {
    return getInsets();
  }
  
  public int getTopInset()
  {
    return getInsets().top;
  }
  
  public ColorModel getColorModel()
  {
    return VToolkit.getStaticColorModel();
  }
  
  public Toolkit getToolkit()
  {
    return VToolkit.sToolkit;
  }
  
  public FontMetrics getFontMetrics(Font font)
  {
    return VFontPeer.getMetrics(font);
  }
  
  public void initiateDispose()
  {
    if (fGraphicsConfiguration != null) {
      fGraphicsConfiguration.initiateDispose();
    }
    // Unlinks from the parent while getParentPeer still works, before the references below are
    // cleared.
    if (getParentPeer() != null) {
      getParentPeer().removeChild(this);
    }
    fComponent = null;
    fBounds = null;
    fCursor = null;
    fOwningWindow = null;
    fParent = null;
    fForeground = null;
    fBackground = null;
    fFont = null;
    fLastDragTarget = null;
  }
  
  public void dispose() {
    // The AWTError for disposing during a paint is raised only after initiateDispose has already
    // cleared the peer's references.
    initiateDispose();
    if (fPainting)
      throw new AWTError("trying to dispose during paint");
  }
  
  public FlushableFrame getFlushableFrame() {
    return fOwningWindow;
  }
  
  public final Image createImage(ImageProducer producer)
  {
    return new VImage(producer);
  }
  
  public final Image createImage(int width, int height)
  {
    return getConfiguration().
      createCompatibleImage(width, height);
  }

  public final boolean prepareImage(Image image, int width, int height,
    ImageObserver obs)
  {
    return VToolkit.prepareScrImage(image, width, height, obs);
  }

  public final int checkImage(Image image, int width, int height,
    ImageObserver obs)
  {
    return VToolkit.checkScrImage(image, width, height, obs);
  }

  public final GraphicsConfiguration getConfiguration() {
    // Fast path without locking; creation below re-checks under the monitor, so only one
    // configuration is ever stored.
    if (fGraphicsConfiguration != null) {
      return fGraphicsConfiguration;
    } else {
      synchronized (this) {
	if (fGraphicsConfiguration == null) {

	  // The device is built from the owning window's current bit depth and this peer's bounds, and
	  // that depth is recorded for forceCheckBitDepth.
	  int bitDepth = CGSGraphics.CGSWindowGetBitDepth
	    (CGSGraphics.AWT2QuartzGetConnectionID(-1), 
	     getOwningWindow().getWindowID());
	  MacCompPeerGraphicsDevice gd = 
	    new MacCompPeerGraphicsDevice((VComponentPeer)this, 
					  fComponent, getFlushableFrame(), 0,
					  "MacCompPeerGraphicsDevice", bitDepth, getBounds());
	  GraphicsConfiguration gconfig = 
	    gd.getDefaultConfiguration();
	  fSavedDepth = bitDepth;
	  fGraphicsConfiguration = ((MacCompPeerGraphicsConfig)gconfig);
	  return fGraphicsConfiguration;
	}

	return fGraphicsConfiguration;
      }
    }
  }
  
  /**
   * Checks the window bit depth against that of the compgconfig. If they
   * don't match, tell the compgconfig to force switch, update its internal
   * bit depth, and return true.
   */
  public boolean forceCheckBitDepth()
  {
    return forceCheckBitDepth(-1);
  }
  
  /**
   * Checks the window bit depth against that of the compgconfig. If they
   * don't match, tell the compgconfig to force switch, update its internal
   * bit depth, and return true.
   */
  public boolean forceCheckBitDepth(int depth)
  {
    // -1 means ask the window for its depth. Example: saved 16 and window reports 32, so
    // fSavedDepth becomes 32, the configuration switches, and true is returned; an immediate
    // second call returns false.
    if (depth == -1)
      depth = CGSGraphics.CGSWindowGetBitDepth(CGSGraphics.AWT2QuartzGetConnectionID(-1), 
		    getOwningWindow().getWindowID());
    
    if (depth != fSavedDepth)
    {
      fSavedDepth = depth;
      
      // Before a configuration exists, only the depth is recorded.
      if (fGraphicsConfiguration != null) {
	fGraphicsConfiguration.forceBitDepthSwitch(depth);
      }
      return true;
    }
    
    return false;
  }
  
  public final MacCompPeerGraphicsConfig internalGetConfiguration()
  {
    return (MacCompPeerGraphicsConfig)getConfiguration();
  }
  
  public GraphicsConfiguration getGraphicsConfiguration()
  {
    return getConfiguration();
  }

  public Graphics getGraphics()
  {
    return internalGetConfiguration().getGraphics();
  }
  
  public Dimension preferredSize()
  {
    return getPreferredSize();
  }
  
  public Dimension minimumSize()
  {
    return getMinimumSize();
  }
  
  public int updatePriority() {
    // Fixed priority reported to the update scheduler.
    return 5;
  }
  
  public final void repaint()
  {
    repaint(0, 0, 0, fBounds.width, fBounds.height);
  }
  
  public final void repaint(long time)
  {
    repaint(time, 0, 0, fBounds.width, fBounds.height);
  }
  
  public void repaint(long time, int x, int y, int width, int height)
  {
    // Requests on a hidden peer are dropped. Otherwise the area is merged and ScreenUpdater is
    // asked to call back after the delay.
    if (isVisible())
    {
      addRepaintArea(x, y, width, height);
      ScreenUpdater.updater.notify(this, time);
    }
  }
  
  public final void drawnIn(int x, int y, int width, int height)
  {
    // The rectangle is ignored; it only ends the in-use period.
    doneUsingIt();
  }
  
  public void updateClient(Object arg)
  {
    // Nothing happens unless markInUse succeeds. The finally block pairs it with doneUsingIt.
    if (markInUse() == false)
      return;
    
    try
    {
      // Works only while the component still has a peer.
      if (AWTAccessor.getComponentAccessor().getPeer(this.fComponent) != null)
      {
	Rectangle r = null;
	
	synchronized (this)
	{
	  // The pending rectangle is taken and cleared under the lock, so a repaint racing with this
	  // call starts a fresh rectangle.
	  if (repaintPending)
	  {
	    r = repaintRect;
	    
	    repaintPending = false;
	  }
	}
	try
	{
	  Component c;
	  if ((r != null) && (((c = this.fComponent)) != null))
	  {
	    // After an invalidation a PAINT event is posted, so the area gets cleared; otherwise an
	    // UPDATE event is posted.
	    if (fNeedsClearBeforeUpdate)
	      this.postEventForComponent(new PaintEvent(c, PaintEvent.PAINT, r));
	    else
	      this.postEventForComponent(new PaintEvent(c, PaintEvent.UPDATE, r));
	  }
	}
	catch (Exception e)
	{
	  System.out.println("this = " + this);
	  e.printStackTrace();
	}
      }
    }
    finally
    {
      doneUsingIt();
    }
  }
  
    /// Flushable interface

    public void flushAll() {
	// Unlike scheduleFlush, flushing never creates a configuration.
	if (fGraphicsConfiguration != null) {
	    fGraphicsConfiguration.flush();
	}
    }
  
    /// Flushable interface
  public void scheduleFlush() {
	// internalGetConfiguration creates the configuration if needed before marking it drawn in.
	internalGetConfiguration().drawnIn();
  }
  
    /// Flushable interface

    public void flush() {
	if (fGraphicsConfiguration != null) {
	    fGraphicsConfiguration.flush();
	}
    }
  
    /// Flushable interface

    public final void setNeedsFlush(boolean flush) {
	fNeedsFlush = flush;
    }

    public final boolean getNeedsFlush() {
	return fNeedsFlush;
    }

  public void setPenCanUpdate(boolean yesNo) {
    if (fGraphicsConfiguration != null) {
      fGraphicsConfiguration.setPenCanUpdate(yesNo);
    }
  }

  public void setPenNeedsUpdate() {
    if (fGraphicsConfiguration != null) {
      fGraphicsConfiguration.setPenNeedsUpdate();
    }
  }

  public void setBackground(Color c) {
    // Forwards only to the configuration; fBackground and the component keep their own value.
    if (fGraphicsConfiguration != null) {
      fGraphicsConfiguration.setBackground(c);
    }
  }
  
  void debugReportInfo() {
    System.err.println("beginPainting");
    GraphicsRenderingInfo info = getGraphicsRenderingInfo();
    System.err.println("info : " + info);
  }
  
  void debugForcePositionUpdate() {
    this.setPenNeedsUpdate();
    this.internalInvalidateBoundsAndClip();
    this.invalidateFamilyVisibility();
  }

  public void beginPainting(Graphics g) {
    fPainting = true;
    // Sets fPainting before the configuration opens its drawing session; endPainting clears it
    // afterwards.
    internalGetConfiguration().beginPainting(g);
  }
 
  public void beginPainting() {
    fPainting = true;
    internalGetConfiguration().beginPainting();
  }

  public void endPainting(Graphics g) {
    // The drag highlight is drawn before the session closes, so it lands on top of the component's
    // painting.
    paintDragHighlight(g);
    internalGetConfiguration().endPainting(g);
    fPainting = false;
  } 

  public void endPainting() {
    paintDragHighlight(null);
    internalGetConfiguration().endPainting();
    fPainting = false;
  }

  public void paintDragHighlight(Graphics g) {
    // Two nested black rectangles inside the highlight bounds. Example: for 100x40 they are
    // drawRect(0,0,99,38) and drawRect(1,1,98,37).
    if (fDragHighlight) {
      Rectangle dragBounds = getHighlightBounds();
      // The graphics-less endPainting passes null, so a fresh Graphics is fetched here.
      if (g == null) {
	g = getGraphics();
      }
      g.setColor(Color.black);
      g.drawRect(dragBounds.x, dragBounds.y, dragBounds.width - 1, dragBounds.height - 2);
      g.drawRect(dragBounds.x + 1, dragBounds.y + 1, dragBounds.width - 2, dragBounds.height - 3);
    }
  }

  /**
   * Sets the cursor used by this peer's component
   */
  public void setCursor(Cursor c)
  {
    fCursor = c;
    CursorManager.cursorChanged(this);
  }
  
  public Cursor getCursor()
  {
    // An explicitly set cursor wins; otherwise the component's cursor is used, and null once the
    // peer is disposed.
    if (fCursor != null)
      return fCursor;
    
    if (fComponent == null)
    {
      return null;
    }
    return getComponent().getCursor();
  }
  
  public Color getForeground()
  {
    return fForeground;
  }
  
  public Color getExplicitForeground() 
  {
    // Reads Component's own field by name and JVM type descriptor rather than calling its getter.
    return ((Color)gropeComponentField("foreground", "Ljava/awt/Color;"));
  }
  
  public Color getExplicitBackground()
  {
    return ((Color)gropeComponentField("background", "Ljava/awt/Color;"));
  }
  
  public Color getBackground()
  {
    return fBackground;
  }
  
  boolean hasExplicitBackground() 
  {
    return fExplicitBackground;
  }
  
  public Font getExplicitFont()
  {
    return ((Font)gropeComponentField("font", "Ljava/awt/Font;"));
  }
  
  /**
   *	Converts unicode Java char strings to C compatible
   *	byte strings of at most 255 bytes.
   */
  static final byte[] toCharPtr(String str) {
    byte[] rv;
    // Input longer than 255 chars is cut to 255. The deprecated String.getBytes overload keeps
    // only the low 8 bits of each char.
    int fDrawStringLength = str.length();
    if (fDrawStringLength > 255) {
      rv = new byte[255];
      fDrawStringLength = 255;
    } else {
      rv = new byte[fDrawStringLength];
    }
    str.getBytes(0, fDrawStringLength, rv, 0);
    return rv;
  }
  
  void doComponentStatus()
  {
  }
  
  public Object gropeComponentField(String name, String signature)
  {
    // java.awt.Component is looked up once and reused for later field reads.
    return VToolkit.grope((componentClass == null ? 
			    (componentClass = 
			     classForName("java.awt.Component")) : 
			    componentClass), fComponent, name, 
			  signature);
  }
    
  public void fillBackgroundCreateTempGraphics(Color argColor) {
    Graphics temp = getGraphics();
    // Fills the whole bounds inside its own painting session, then restores the foreground color
    // before closing it.
    beginPainting(temp);
    temp.setColor(argColor);
    temp.fillRect(0, 0, fBounds.width, fBounds.height);
    temp.setColor(getForeground());
    endPainting(temp);
  }

  public boolean isTitleBarFrame() {
    return false;
  }
  
  void internalResetClips() {
    fChildBaseClip = null;
    fBaseClip = null;
    fPaintingClip = null;
  }

  public void internalInvalidateBoundsAndClip() {
    // Drops the cached window location and all cached clips, and marks the next paint as needing a
    // clear.
    fLocationInWindow = null;
    fNeedsClearBeforeUpdate = true;
    internalResetClips();
    setPenNeedsUpdate();
    // Guarded so that invalidation never creates a configuration, since internalGetConfiguration
    // would.
    if (fGraphicsConfiguration != null) {
      internalGetConfiguration().redoUseGLDecision();
    }
  }

  public Rectangle getLocalBounds() {
    return new Rectangle(0, 0, fBounds.width, fBounds.height); 
  }
  
  public Rectangle getChildAreaBounds() 
  {
    return new Rectangle(0, 0, fBounds.width, fBounds.height);
  }

    /**
     * Used by internalGetPaintingClip to determine the bounds of 
     * the yet to be calculated clip. Caches its result in 
     * fBaseClip or fChildBaseClip and returns a copy.
     *
     */
  AreaWithRectangleList getBaseClip(boolean local) {
    // Callers get a clone, so they can translate or intersect it without changing the cached area.
    if (local) {
      if (fBaseClip == null) {
	fBaseClip = internalGetBaseClip(local);
      }
      return ((AreaWithRectangleList) fBaseClip.clone());
    } else {
      if (fChildBaseClip == null) {
	fChildBaseClip = internalGetBaseClip(local);
      }
      return ((AreaWithRectangleList) fChildBaseClip.clone());
    }
  }

  /**
   * Used by internalGetPaintingClip to determine the bounds of 
   * the yet to be calculated clip. 
   * 
   */
  public AreaWithRectangleList internalGetBaseClip(boolean local) {
    // The parent's child-area clip arrives in the parent's coordinates. Example: parent clip
    // (0,0,200,100) with this peer at (50,20) becomes (-50,-20,200,100) and is intersected with
    // (0,0,80,40).
    AreaWithRectangleList rarea = getParent().getBaseClip(false);
	  
    //rarea is in PARENT'S coord. system and must be adjusted
    rarea.translate(-fBounds.x, -fBounds.y);
	  
    Rectangle boundsRect = null;
    if (!local) {
      boundsRect = getChildAreaBounds();
    } else {
      boundsRect = getLocalBounds();
    }
    AreaWithRectangleList myRList = new AreaWithRectangleList(boundsRect);
    myRList.intersect(rarea);
	  
    // Example: an earlier sibling at (100,30,50,50) becomes (50,10,50,50) locally and is cut out
    // of (0,0,80,40).
    subtractHigherZOrderedSiblingsBoundsFrom(myRList);

    return myRList;
	
  }

  /**
   * Returns the visible clipping area for this component. It is
   * the component's bounds, clipped by all higher z ordered
   * siblings bounds.
   *
   */
  public AreaWithRectangleList internalGetPaintingClip() {
    AreaWithRectangleList rclip = fPaintingClip;
    // Built once from the local base clip and reused until internalResetClips clears it.
    if (rclip == null) {
      rclip = getBaseClip(true);
    }
    fPaintingClip = rclip;
    return rclip;
  }

  public AreaWithRectangleList getPaintingClip() {
    AreaWithRectangleList clip = internalGetPaintingClip();
    // The hook gets the cached clip itself, not a copy.
    postProcessPaintingClip(clip);
    return clip;
  }
   
  /**
   * An overridable hook for subclasses to adjust the painting clip.
   */
  public void postProcessPaintingClip(AreaWithRectangleList b) {
  }

  Rectangle getHighlightBounds() {
    return new Rectangle(0, 0, fBounds.width, fBounds.height);
  }

  /**
   * Used in a getClipping call. Cuts the bounds of the visible
   * siblings that come before this peer in the parent's child list
   * out of the given area.
   */
  final void subtractHigherZOrderedSiblingsBoundsFrom(AreaWithRectangleList rarea) {
	
    // Frames stop here, as do peers without a parent or children list.
    if ((fParent == null) || (this instanceof SimpleFramePeer)) {
      return;
    }
	  
    Vector v = fParent.getChildren();
    if (v == null) {
      return;
    }
	  
    boolean found = false;
    int cur = 0;		
    int size = v.size();
    // Siblings before this peer in the parent's list count as higher in z order. The loop ends at
    // this peer or at the last element.
    while (!found) {
      //iterate until we find ourselves!
      SimpleComponentPeer pr = (SimpleComponentPeer) v.elementAt(cur);
      if (pr == this) {
	found = true;
      } else if (pr.isVisible() && !fBounds.isEmpty()) {
	Rectangle bnds = pr.getBounds();
	bnds.translate(-fBounds.x, -fBounds.y);
	rarea.subtract(bnds);
      }
      if (cur == size - 1) {
	found = true;
      }
      cur++;
    }
  }
    
  public void printHierarchy(String str) {
    getOwningWindow().printHierarchy("", this);
  }

  public void printHierarchy(String str, SimpleComponentPeer fromWhere) {
    System.out.println(str + this);
  }
  
  public void printFamilyVisibilityTree() {
    getOwningWindow().printFamilyVisibilityTree("", this);
  }

  public void debugPrintParentsClip() {
    SimpleComponentPeer currentPeer = this;

    while (currentPeer != null) {
      System.err.println("currentComponent : " + currentPeer);
      System.err.println("paintClip : " +   currentPeer.getPaintingClip());
      currentPeer = currentPeer.fParent;
    }
  }

  public void printFamilyVisibilityTree(String str, SimpleComponentPeer fromWhere) {
    String marker = "";

    // Marks the starting peer with an arrow; hidden peers print nothing.
    if (fromWhere == this) {
      marker = marker + "-->";
    }
	  
    if (isVisible()) {
      marker = marker + "    VISIBLE";
      // Calling internalGetConfiguration here can create the configuration for the peer being
      // printed.
      marker = marker + str + this + "glActive= " + internalGetConfiguration().getUseGL();
      System.out.println(marker);
    }
  }
  
  public String toString()
  {
    String className = "";

    // Example: class x.Foo, component name "ok", bounds 1,2,3,4 gives Foo "ok"s peer[1,2, 3,4];
    // with no name the quote mark makes Foo's peer[...].
    if (fComponent != null)
    {
      String fullName = getClass().getName();
      className = className + fullName.substring(fullName.lastIndexOf('.') + 1);
      if (fComponent.getName() != null)
	className = className + " \"" + fComponent.getName() + "\"";
      else
	className = className + "'";
      className = className + "s peer[" + fBounds.x + "," + fBounds.y + ", " + fBounds.width + "," + fBounds.height + "]";
    }
    else
    {
      className = className + getClass().getName();
    }

    return className;
  }
  
  public void notify(int msg) {
  }

  public void getPositionInWindow(Point outPosition) {
    getOwningWindow().mapChildCoord(this, outPosition);
  }

  void redoGLDecision() {
    internalGetConfiguration().redoUseGLDecision();
  }

  static Class classForName(String str) {
    try {
	return Class.forName(str);
    } catch (ClassNotFoundException e) {
	// The checked exception is rethrown as the unchecked NoClassDefFoundError.
	throw new java.lang.NoClassDefFoundError(e.getMessage());

    }
  }

  // The rest of JDK 17's ComponentPeer: this toolkit draws in place with no page flipping, does
  // not move peers between parents, and keeps its children's order itself.

  public boolean isObscured() {
    return false;
  }

  public boolean canDetermineObscurity() {
    return false;
  }

  public void updateCursorImmediately() {
    // Delegates to the toolkit's global cursor manager.
    VToolkit.sToolkit.getGlobalCursorManager().updateCursorImmediately();
  }

  public VolatileImage createVolatileImage(int width, int height) {
    // Goes through getConfiguration, creating it on first use.
    return getConfiguration().createCompatibleVolatileImage(width, height);
  }

  public void createBuffers(int numBuffers, BufferCapabilities caps) throws AWTException {
    // Always fails, so callers cannot obtain flipping buffers.
    throw new AWTException("Page flipping is not supported");
  }

  public Image getBackBuffer() {
    throw new IllegalStateException("Page flipping is not supported");
  }

  public void flip(int x1, int y1, int x2, int y2, BufferCapabilities.FlipContents flipAction) {
    throw new IllegalStateException("Page flipping is not supported");
  }

  public void destroyBuffers() {
  }

  public void reparent(ContainerPeer newContainer) {
  }

  public boolean isReparentSupported() {
    return false;
  }

  public void layout() {
  }

  public void applyShape(sun.java2d.pipe.Region shape) {
  }

  public void setZOrder(ComponentPeer above) {
  }

  public boolean updateGraphicsData(GraphicsConfiguration gc) {
    // Always reports that nothing was changed for the new configuration.
    return false;
  }
}
