package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.dnd.DragEvent;
import com.apple.mrj.dnd.DragInitiatorEvent;
import com.apple.mrj.dnd.OutgoingDrag;
import com.apple.mrj.internal.awt.cursors.CursorManager;
import com.apple.mrj.internal.awt.events.DragInitiatorWrapperEvent;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.events.VDragSourceContextPeer;
import com.apple.mrj.internal.awt.events.VDropTargetContextPeer;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.DragFunctions;
import com.apple.mrj.macos.generated.EventFunctions;
import com.apple.mrj.macos.generated.EventRecordStruct;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.PaintEvent;
import java.awt.peer.ComponentPeer;

import sun.awt.AWTAccessor;
import sun.awt.AppContext;
import sun.awt.KeyboardFocusManagerPeerImpl;

/**
 * Base of every component peer: it holds the peer's place in the peer tree (its component, bounds
 * in the parent's coordinates, parent, owning window), its visible, enabled and focus state, and
 * turns what the frame host reports (presses, releases, drags, moves, enters, exits, wheel, focus)
 * into AWT events posted to its component. It also keeps the one drag going out of and the one
 * drag coming into this process.
 */
public abstract class EventHandlingComponentPeer {

  /**
   * The id the wheel events of this toolkit are posted under; the scroll container peers take
   * them by this id.
   */
  public static final int kMouseWheelEventID = 2499;

  /**
   * The Mac virtual key code of the last key pressed, for peers that hand the key to the host.
   */
  public static int fKeyCode;

  public Component fComponent;
  /** In the parent peer's coordinates; a frame's are its place on the screen. */
  public Rectangle fBounds = new Rectangle();
  protected SimpleFramePeer fOwningWindow;
  protected SimpleContainerPeer fParent;
  protected boolean fVisible;
  protected boolean fEnabled = true;
  protected boolean fHasFocus;
  /** Set while the mouse is down after a press in this peer. */
  protected boolean fMouseIsDown;
  /** Set once a drag of the mouse after a press in this peer has posted its DRAG_GESTURE. */
  private boolean fDragGestured;
  /** The cached place of this peer in its window; null when it must be worked out again. */
  protected Point fLocationInWindow;
  protected boolean fFamilyVisible;
  protected boolean fFamilyVisibilityUpToDate;

  /**
   * These are static, so one outgoing Java drag and one drop target peer are held per process.
   */
  private static VDragSourceContextPeer sDragSourceContextPeer;
  private static VDropTargetContextPeer sDropTargetContextPeer;

  /**
   * The click state is shared by all peers and guarded by the class lock. A multi-click counts
   * only while presses stay on one peer.
   */
  private static EventHandlingComponentPeer sClickPeer;
  private static long sClickWhen;
  private static int sClickCount;

  public abstract void internalInvalidateBoundsAndClip();

  public abstract boolean containsButNotInChildren(int x, int y);

  public abstract void handlePaintEvent(boolean isUpdate);

  /**
   * The peer under x, y, in this peer's coordinates, which are turned into the hit peer's in pt.
   */
  public abstract VComponentPeer getHitComponent(int x, int y, Point pt);

  public void initializeSetComponent(Component component) {
    fComponent = component;
    // The bounds are read from the component once, here. Later moves reach the peer only through
    // setBounds.
    fBounds = component.getBounds();
  }

  public Component getComponent() {
    return fComponent;
  }

  public SimpleFramePeer getOwningWindow() {
    return fOwningWindow;
  }

  public SimpleContainerPeer getParent() {
    return fParent;
  }

  /**
   * The peer of the nearest ancestor of the component that has one of ours, passing over
   * lightweight containers; for a window, that of its owner.
   */
  public SimpleContainerPeer getParentPeer() {
    // The walk goes up past every ancestor whose peer is not a SimpleContainerPeer.
    for (Component parent = fComponent.getParent(); parent != null; parent = parent.getParent()) {
      ComponentPeer peer = AWTAccessor.getComponentAccessor().getPeer(parent);
      if (peer instanceof SimpleContainerPeer)
        return (SimpleContainerPeer) peer;
    }
    return null;
  }

  /**
   * Puts the peer in its parent peer's child list, after the peer of the nearest component before
   * it in its container, so the list keeps the containers' order. A window has no parent peer.
   */
  void addToProperPlace() {
    if (this instanceof SimpleFramePeer)
      return;

    SimpleContainerPeer parentPeer = getParentPeer();
    if (parentPeer == null)
      return;

    SimpleComponentPeer insertBefore = null;
    Container container = fComponent.getParent();
    // The scan goes back from the component just before this one in z-order, and the first sibling
    // peer under the same parent peer is passed as insertBefore. If none is found, null is passed.
    // A z-order of -1 means the loop doesn't run.
    for (int i = container.getComponentZOrder(fComponent) - 1; i >= 0 && insertBefore == null; i--) {
      ComponentPeer peer = AWTAccessor.getComponentAccessor().getPeer(container.getComponent(i));
      if (peer instanceof SimpleComponentPeer && ((SimpleComponentPeer) peer).fParent == parentPeer)
        insertBefore = (SimpleComponentPeer) peer;
    }

    parentPeer.addChild((SimpleComponentPeer) this, insertBefore);
    // fParent is set only after addChild has run.
    addedToParentContainerPeer(parentPeer);
  }

  public void addedToParentContainerPeer(SimpleContainerPeer parentPeer) {
    fParent = parentPeer;
  }

  public boolean isDisposed() {
    return fComponent == null;
  }

  /**
   * Answers false once the peer is disposed, and then the caller leaves it alone; a true answer
   * is paired with doneUsingIt().
   */
  public boolean markInUse() {
    // There is no use count; this is only a disposal check.
    return !isDisposed();
  }

  /**
   * Ends a use begun with markInUse(); the peer holds nothing for it.
   */
  public void doneUsingIt() {
  }

  public void postEventForComponent(AWTEvent event) {
    VToolkit.postEvent(this, event);
  }

  // -- bounds --

  public Rectangle getBounds() {
    return new Rectangle(fBounds);
  }

  public void getBounds(Rectangle r) {
    r.setBounds(fBounds);
  }

  public Rectangle getBoundsNoCopy() {
    // This returns the live rectangle: a caller that changes it moves the peer without any
    // invalidation.
    return fBounds;
  }

  /**
   * The bounds in the coordinates of the owning window, whose own are at 0,0.
   */
  public void getBoundsInWindow(Rectangle r) {
    Point location = fLocationInWindow;
    // The location is cached in fLocationInWindow, and null means work it out again. It is the sum
    // of the offsets of this peer and its ancestors, up to but not including the window: a peer at
    // 5,5 in a panel at 10,20 gives 15,25.
    if (location == null) {
      location = new Point(0, 0);
      for (EventHandlingComponentPeer peer = this; peer != null && peer != fOwningWindow; peer = peer.getParent())
        location.translate(peer.fBounds.x, peer.fBounds.y);
      fLocationInWindow = location;
    }
    r.setBounds(location.x, location.y, fBounds.width, fBounds.height);
  }

  public Point getLocationOnScreen() {
    Point location = new Point();
    // This requires an owning window.
    getOwningWindow().getLocationOnScreen(location);
    Rectangle r = new Rectangle();
    getBoundsInWindow(r);
    location.translate(r.x, r.y);
    return location;
  }

  /**
   * A move or resize changes what the parent shows, as showing or hiding the peer would.
   */
  public void setBounds(int x, int y, int width, int height) {
    fBounds.setBounds(x, y, width, height);
    internalInvalidateBoundsAndClip();
    if (fParent != null)
      fParent.notifyChildChangedVisibility(this);
  }

  public void setBounds(int x, int y, int width, int height, int op) {
    // op is ignored.
    setBounds(x, y, width, height);
  }

  /**
   * x and y are in the parent peer's coordinates; a hidden peer contains no point.
   */
  public boolean contains(int x, int y) {
    return fVisible && fBounds.contains(x, y);
  }

  /**
   * Moves p from the coordinates of ancestor into this peer's and tells whether this peer shows
   * there, not covered by a child.
   */
  public boolean forAncestorPointContainsButNotInChildren(SimpleFramePeer ancestor, Point p) {
    // The offsets are subtracted up to but not including ancestor. If ancestor isn't above this
    // peer, the walk runs to the root.
    for (EventHandlingComponentPeer peer = this; peer != null && peer != ancestor; peer = peer.getParent())
      p.translate(-peer.fBounds.x, -peer.fBounds.y);
    return containsButNotInChildren(p.x, p.y);
  }

  /**
   * The component under x, y of baseComponent that takes its mouse events: the deepest
   * lightweight one there, else baseComponent.
   */
  public Component getMouseEventTarget(Component baseComponent, int x, int y) {
    Component target = null;
    if (baseComponent instanceof Container)
      target = ((Container) baseComponent).findComponentAt(x, y);
    // When findComponentAt returns null, the event goes to baseComponent.
    return (target != null) ? target : baseComponent;
  }

  // -- visibility and state --

  public boolean isVisible() {
    return fVisible;
  }

  /**
   * Visible, and so are all the peers above it.
   */
  public boolean isFamilyVisible() {
    if (!fFamilyVisibilityUpToDate) {
      // The answer is cached until invalidateFamilyVisibility is called, and it uses the parent's
      // answer at the time it was computed.
      fFamilyVisible = fVisible && (fParent == null || fParent.isFamilyVisible());
      fFamilyVisibilityUpToDate = true;
    }
    return fFamilyVisible;
  }

  public void invalidateFamilyVisibility() {
    fFamilyVisibilityUpToDate = false;
  }

  public void setVisible(boolean visible) {
    fVisible = visible;
    invalidateFamilyVisibility();
    if (fParent != null)
      fParent.notifyChildChangedVisibility(this);
  }

  public boolean isEnabled() {
    return fEnabled;
  }

  public void setEnabled(boolean enabled) {
    fEnabled = enabled;
  }

  public boolean isFocusTraversable() {
    return false;
  }

  public boolean isFocusable() {
    return isFocusTraversable();
  }

  public boolean handlesWheelScrolling() {
    return false;
  }

  // -- focus --

  /**
   * Asks the owning window to give this peer the keyboard focus; the window calls gotFocus() when
   * it does.
   */
  public void requestFocus() {
    SimpleFramePeer window = getOwningWindow();
    if (window != null)
      window.setFocus((VComponentPeer) this);
  }

  /**
   * The focus manager records the request; when this peer has to take the focus itself, it goes
   * through requestFocus().
   */
  public boolean requestFocus(Component lightweightChild, boolean temporary, boolean focusedWindowChangeAllowed,
                              long time, FocusEvent.Cause cause) {
    // SNFH_FAILURE refuses the request. SNFH_SUCCESS_PROCEED means this peer must take the native
    // focus. Any other result counts as success with no native request.
    switch (KeyboardFocusManagerPeerImpl.shouldNativelyFocusHeavyweight(fComponent, lightweightChild, temporary,
                                                                        focusedWindowChangeAllowed, time, cause)) {
    case KeyboardFocusManagerPeerImpl.SNFH_FAILURE:
      return false;
    case KeyboardFocusManagerPeerImpl.SNFH_SUCCESS_PROCEED:
      requestFocus();
      return true;
    default:
      return true;
    }
  }

  public void gotFocus() {
    fHasFocus = true;
    postEventForComponent(new FocusEvent(fComponent, FocusEvent.FOCUS_GAINED, false));
  }

  public void lostFocus(boolean temporary) {
    fHasFocus = false;
    postEventForComponent(new FocusEvent(fComponent, FocusEvent.FOCUS_LOST, temporary));
  }

  // -- events from the frame host, in this peer's coordinates --

  public void mousePressed(Point where, int modifiers, long when) {
    fMouseIsDown = true;
    fDragGestured = false;
    synchronized (EventHandlingComponentPeer.class) {
      // The count is measured from the previous press, not the first one. With a 500 ms limit,
      // presses at 0, 300 and 600 ms give counts 1, 2 and 3.
      if (sClickPeer == this && when - sClickWhen <= getDoubleClickTime())
        sClickCount++;
      else
        sClickCount = 1;
      sClickPeer = this;
      sClickWhen = when;
    }
    // The Mac's contextual click comes as the secondary button, and it is the popup trigger.
    postEventForComponent(newButtonEvent(MouseEvent.MOUSE_PRESSED, when, modifiers, where.x, where.y,
                                         (modifiers & (InputEvent.BUTTON1_MASK | InputEvent.BUTTON3_MASK)) == InputEvent.BUTTON3_MASK));
  }

  /**
   * A press, release or click. Beside BUTTON1_MASK, JDK 17's MouseEvent drops the command key's
   * META_MASK and the option key's ALT_MASK (the values of BUTTON3_MASK and BUTTON2_MASK), so the
   * extended masks go along: the key masks shifted left by 6, and BUTTON1_DOWN_MASK on a press.
   */
  private MouseEvent newButtonEvent(int id, long when, int modifiers, int x, int y, boolean popupTrigger) {
    int button = MouseEvent.NOBUTTON;
    if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {
      button = MouseEvent.BUTTON1;
      // The low key bits SHIFT 1, CTRL 2, META 4 and ALT 8 shift to the DOWN masks 64, 128, 256
      // and 512. A shift-press, 16|1, becomes 16|1|64|1024. Other buttons keep NOBUTTON and get no
      // extended masks.
      modifiers |= (modifiers & 0x0F) << 6 | (id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0);
    }
    // Releases and clicks reuse the count set by the last press.
    return new MouseEvent(fComponent, id, when, modifiers, x, y, sClickCount, popupTrigger, button);
  }

  /**
   * A release over the component after a press in it also clicks it.
   */
  public void mouseReleased(int x, int y, int modifiers, long when) {
    boolean pressedHere = fMouseIsDown;
    fMouseIsDown = false;
    postEventForComponent(newButtonEvent(MouseEvent.MOUSE_RELEASED, when, modifiers, x, y, false));
    // A click needs a press in this peer and a release inside its bounds, with 0 <= x < width and
    // 0 <= y < height.
    if (pressedHere && x >= 0 && y >= 0 && x < fBounds.width && y < fBounds.height)
      postEventForComponent(newButtonEvent(MouseEvent.MOUSE_CLICKED, when, modifiers, x, y, false));
  }

  public void mouseDragged(int x, int y, int modifiers, long when) {
    // Drag, move, enter and exit events carry a click count of 0.
    postEventForComponent(new MouseEvent(fComponent, MouseEvent.MOUSE_DRAGGED, when, modifiers, x, y, 0, false));
    // Only the first drag after a press starts a gesture, because mousePressed resets the flag.
    // initiateDrag runs the whole drag before it returns.
    if (!fDragGestured) {
      fDragGestured = true;
      initiateDrag(x, y, modifiers, when);
    }
  }

  public void mouseMoved(Point where, int modifiers) {
    postEventForComponent(new MouseEvent(fComponent, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), modifiers,
                                         where.x, where.y, 0, false));
  }

  public void mouseEntered(Point where, int modifiers) {
    postEventForComponent(new MouseEvent(fComponent, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), modifiers,
                                         where.x, where.y, 0, false));
  }

  public void mouseExited(Point where, int modifiers) {
    postEventForComponent(new MouseEvent(fComponent, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), modifiers,
                                         where.x, where.y, 0, false));
  }

  /**
   * where is in the window's coordinates; the wheel's delta goes out as the rotation, unchanged.
   */
  public void mouseWheelMoved(Point where, int modifiers, int wheelRotation) {
    Rectangle r = new Rectangle();
    getBoundsInWindow(r);
    // The point moves from window coordinates into the peer's own. The scroll amount is 1, and the
    // event is posted under kMouseWheelEventID, not MOUSE_WHEEL.
    postEventForComponent(new MouseWheelEvent(fComponent, kMouseWheelEventID, System.currentTimeMillis(), modifiers,
                                              where.x - r.x, where.y - r.y, 0, false,
                                              MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, wheelRotation));
  }

  public boolean stillDown() {
    return fMouseIsDown;
  }

  /**
   * The host's double-click time, in milliseconds.
   */
  static long getDoubleClickTime() {
    try {
      CarbonLock.acquire();
      // GetDblTime is in 1/60 s ticks. Multiplying first, in long, keeps the precision: 30 ticks
      // gives 30000 / 60 = 500 ms.
      return EventFunctions.GetDblTime() * 1000L / 60;
    } finally {
      CarbonLock.release();
    }
  }

  /**
   * Where the mouse is now, in this peer's coordinates.
   */
  public void getLocalMouseLocation(Point p) {
    int[] mouse = new int[2];
    // The global pointer position minus the peer's screen location gives local coordinates.
    CGSGraphics.CGGetGlobalInputPointerPosition(mouse);
    Point location = getLocationOnScreen();
    p.x = mouse[0] - location.x;
    p.y = mouse[1] - location.y;
  }

  public Point getLocalMouseLocation() {
    Point p = new Point();
    getLocalMouseLocation(p);
    return p;
  }

  // -- events the component has dispatched --

  /**
   * The peer's part of an event after its component has had it.
   */
  public void handleEvent(AWTEvent event) {
    // The key code is recorded for every event, before the switch.
    handleEventCompatibility(event);
    switch (event.getID()) {
    case PaintEvent.PAINT:
      handlePaintEvent(false);
      break;
    case PaintEvent.UPDATE:
      handlePaintEvent(true);
      break;
    default:
      if (event instanceof DragEvent)
        handleDragEvent((DragEvent) event);
      break;
    }
  }

  /**
   * Keeps the Mac key code of a key pressed in fKeyCode, for the key's typed event and for peers
   * that hand the key to the host.
   */
  public void handleEventCompatibility(AWTEvent event) {
    if (event.getID() == KeyEvent.KEY_PRESSED)
      fKeyCode = MacKeyboard.awt2macKeycode(((KeyEvent) event).getKeyCode());
  }

  /**
   * A drag over the component, or a drop on it or on a lightweight component in it, goes to the
   * drag listener of the event's source; true when there was one to take it.
   */
  public boolean handleDragEvent(DragEvent event) {
    // A DRAG_MOVED event finds no listener method and gives false.
    return callDragListener(VToolkit.sVAWTSpy.gropeMouseListener((Component) event.getSource()), event);
  }

  /**
   * Hands a drag event to a component's mouse listener, which hears of a drag as of the mouse:
   * a drag entering as mouseEntered, leaving as mouseExited, and a drop as mouseReleased. True
   * when the listener was called.
   */
  public static boolean callDragListener(MouseListener listener, MouseEvent event) {
    if (listener == null)
      return false;
    // DRAG_MOVED and any other id reach no method.
    switch (event.getID()) {
    case DragEvent.DRAG_ENTERED:
      listener.mouseEntered(event);
      return true;
    case DragEvent.DRAG_EXITED:
      listener.mouseExited(event);
      return true;
    case DragEvent.DRAG_DROPPED:
      listener.mouseReleased(event);
      return true;
    default:
      return false;
    }
  }

  // -- drag and drop --

  /**
   * The peer of the Java drag being tracked, or null.
   */
  public static VDragSourceContextPeer getDragSourceContextPeer() {
    return sDragSourceContextPeer;
  }

  /**
   * The peer of the drop target the drag coming in is over, or null.
   */
  public static VDropTargetContextPeer getDropTargetContextPeer() {
    return sDropTargetContextPeer;
  }

  public static void setDropTargetContextPeer(VDropTargetContextPeer peer) {
    sDropTargetContextPeer = peer;
  }

  public static void resetDropTargetContextPeer() {
    sDropTargetContextPeer = null;
  }

  /**
   * Tracks a Java drag from component with the Drag Manager until it is dropped or given up, then
   * tells the drag source how it ended. The drag carries the transferable, the cursor and the
   * image, and is outlined by the drag shape.
   */
  public static void trackDrag(VDragSourceContextPeer dragSourceContextPeer, Component component, Cursor cursor, Image image) {
    OutgoingDrag drag = VToolkit.sDragPriv.createOutgoingDrag();
    drag.addItem(dragSourceContextPeer.getTransferable());
    drag.setCursor(cursor);
    if (image != null) {
      PointStruct offset = new PointStruct();
      // The offsets are cut to short, so values beyond ±32767 wrap.
      offset.setH((short) dragSourceContextPeer.getImageOffset().x);
      offset.setV((short) dragSourceContextPeer.getImageOffset().y);
      drag.setImage(image, offset);
    }
    dragSourceContextPeer.setOutgoingDrag(drag);

    Point origin = component.getLocationOnScreen();
    Point mouse = dragSourceContextPeer.getTrigger().getDragOrigin();
    Rectangle shape = dragSourceContextPeer.getDragShape().getBounds();
    // The drag shape moves from the component's coordinates into global ones.
    shape.translate(origin.x, origin.y);

    EventRecordStruct event = mouseDownEvent(origin.x + mouse.x, origin.y + mouse.y,
                                             dragSourceContextPeer.getTrigger().getTriggerEvent().getModifiers());

    // The starting value is nonzero, so if TrackDrag never returns, the drag counts as not
    // dropped; only 0 counts as dropped.
    short result = -1857;
    // This is set before tracking so getDragSourceContextPeer answers during the drag, and it is
    // cleared in the outer finally.
    sDragSourceContextPeer = dragSourceContextPeer;
    CursorManager.setDragCursor(cursor);
    CursorManager.setCursor(cursor);
    CursorManager.setDragging(true);
    try {
      // preTrack makes this the current outgoing drag before TrackDrag runs. postTrack runs even
      // when TrackDrag throws, after the lock is released.
      VToolkit.sDragPriv.preTrack(drag, component);
      try {
        CarbonLock.acquire();
        int outline = newOutlineRgn(shape);
        result = DragFunctions.TrackDrag(drag.getRef(), event.getArray(), outline);
        QuickdrawFunctions.DisposeRgn(outline);
      } finally {
        CarbonLock.release();
        VToolkit.sDragPriv.postTrack(drag, result);
      }
    } finally {
      CursorManager.setDragging(false);
      sDragSourceContextPeer = null;
      // The drag source always hears how the drag ended, and then the drag is disposed.
      dragSourceContextPeer.fireDragDropFinishedEvent(result == 0);
      drag.dispose();
    }
  }

  /**
   * Posts the DRAG_GESTURE of a drag of the mouse to the component under it and waits until it has
   * been dispatched. When it comes back with items in its drag, tracks that drag from the mouse,
   * outlined by the event's drag shape and showing its drag image, then posts DRAG_COMPLETED or
   * DRAG_FAILED and disposes the drag.
   */
  void initiateDrag(int x, int y, int modifiers, long when) {
    Component target = getMouseEventTarget(fComponent, x, y);
    Point mouse = new Point(x, y);
    // The mouse point moves into the target's coordinates.
    VToolkit.sVAWTSpy.getParentPointInChildSpace(fComponent, target, mouse);
    AppContext context = VToolkit.targetToAppContext(fComponent);
    DragInitiatorWrapperEvent gesture = new DragInitiatorWrapperEvent(target, DragInitiatorEvent.DRAG_GESTURE, when,
                                                                      modifiers, mouse.x, mouse.y, null);
    // isDragInitiated is read only after the gesture event has been dispatched.
    VToolkit.postAndHandleEvent(context, gesture, 0);
    if (!gesture.isDragInitiated())
      return;

    OutgoingDrag drag = gesture.getDrag();
    Point origin = target.getLocationOnScreen();
    if (gesture.getDragImage() != null) {
      PointStruct offset = new PointStruct();
      // Here the image offset is made global by adding the target's screen origin.
      offset.setH((short) (origin.x + gesture.getDragImageOffset().x));
      offset.setV((short) (origin.y + gesture.getDragImageOffset().y));
      drag.setImage(gesture.getDragImage(), offset);
    }
    Rectangle shape = gesture.getDragShape().getBounds();
    shape.translate(origin.x, origin.y);
    EventRecordStruct event = mouseDownEvent(origin.x + mouse.x, origin.y + mouse.y, modifiers);

    boolean dropped = false;
    try {
      try {
        CarbonLock.acquire();
        int outline = newOutlineRgn(shape);
        dropped = VToolkit.sDragPriv.track(drag, target, event.getArray(), outline);
        QuickdrawFunctions.DisposeRgn(outline);
      } finally {
        CarbonLock.release();
      }
    } finally {
      // The end event is posted even when tracking throws. DRAG_COMPLETED is posted only when
      // track reported an accepted drop.
      int id = dropped ? DragInitiatorEvent.DRAG_COMPLETED : DragInitiatorEvent.DRAG_FAILED;
      VToolkit.postAndHandleEvent(context, new DragInitiatorWrapperEvent(target, id, System.currentTimeMillis(), modifiers,
                                                                         mouse.x, mouse.y, drag), 0);
      drag.dispose();
    }
  }

  /**
   * The mouse down that starts a drag, at a point in global coordinates, with the AWT modifiers
   * of the mouse.
   */
  static EventRecordStruct mouseDownEvent(int h, int v, int modifiers) {
    EventRecordStruct event = new EventRecordStruct();
    PointStruct where = new PointStruct();
    where.setH((short) h);
    where.setV((short) v);
    event.setWhat((short) 1);
    event.setWhere(where);
    // The AWT modifiers become Mac event modifiers; the coordinates above are cut to short.
    event.setModifiers((short) MacKeyboard.awt2macModifiers(modifiers));
    return event;
  }

  /**
   * The outline of a drag shape in global coordinates: its rectangle less the same inset by one
   * pixel. Called with the Carbon lock held; the caller disposes the region.
   */
  static int newOutlineRgn(Rectangle shape) {
    int outline = QuickdrawFunctions.NewRgn();
    int inside = QuickdrawFunctions.NewRgn();
    // For a shape at 10,10 of size 20x20, this gives the rectangle 10..30, less 11..29, leaving a
    // ring one pixel wide.
    QuickdrawFunctions.SetRectRgn(outline, (short) shape.x, (short) shape.y, (short) (shape.x + shape.width),
                                  (short) (shape.y + shape.height));
    QuickdrawFunctions.CopyRgn(outline, inside);
    QuickdrawFunctions.InsetRgn(inside, (short) 1, (short) 1);
    // The difference is written back into outline, and inside is then disposed.
    QuickdrawFunctions.DiffRgn(outline, inside, outline);
    QuickdrawFunctions.DisposeRgn(inside);
    return outline;
  }
}
