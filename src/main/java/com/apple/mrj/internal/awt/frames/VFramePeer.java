/*
 * Window peer for AWT frames, windows and dialogs on the Mac Carbon toolkit, with each peer bound
 * to a native window through its FrameHost. Showing and hiding modal peers also maintains the
 * shared modal count and the app-modal state. Embedded peers are placed and clipped inside a host
 * graphics port, and the last placement is stored so it can be replayed. Keys go to the focus
 * owner, and mouse moves, wheel turns and drags go to the peer under the pointer, using static
 * mouse-focus state guarded by kMouseTrackingLock. Activation changes and drag callbacks are
 * posted as events, and drags block the caller until the event has been handled.
 */
package com.apple.mrj.internal.awt.frames;

import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.cursors.CursorManager;
import com.apple.mrj.internal.awt.events.JMDragEvent;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.framehosts.CarbonControlFrameHost;
import com.apple.mrj.internal.awt.framehosts.CarbonFrameHost;
import com.apple.mrj.internal.awt.framehosts.FrameHost;
import com.apple.mrj.internal.awt.graphics.FlushableFrame;
import com.apple.mrj.internal.awt.graphics.MacCompPeerGraphicsConfig;
import com.apple.mrj.internal.awt.graphics.RGBColorValue;
import com.apple.mrj.internal.awt.publicpeers.VMenuBarPeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.jdirect.OpaqueStruct;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CarbonEventFunctions;
import com.apple.mrj.macos.generated.EventFunctions;
import com.apple.mrj.macos.generated.MacWindowFunctions;
import com.apple.mrj.macos.generated.MenuFunctions;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.WindowPtrOpaque;

import java.awt.AWTError;
import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.peer.ContainerPeer;
import java.awt.peer.DialogPeer;
import java.awt.peer.FramePeer;
import java.awt.peer.WindowPeer;
import java.security.AccessController;
import java.security.PrivilegedAction;

import sun.awt.AWTAccessor;

public final class VFramePeer extends SimpleFramePeer implements WindowPeer, FramePeer, DialogPeer, FlushableFrame {
  /**
   * Monitor that serializes doMouseTracking and doMouseWheel, because both read and write the
   * static mouse state below, which all windows share.
   */
  public static final Object kMouseTrackingLock = "Mouse tracking lock";

  /**
   * Peer the pointer is currently over, across all windows; entered, exited and moved events are
   * computed against it.
   */
  public static VComponentPeer sMouseFocus;
  /**
   * Read once at class load from the com.apple.usedebugkeys system property; any case of "true"
   * enables it, and anything else, including an absent property, disables it.
   */
  static final boolean fUseDebugKeys;

  /**
   * sCurMouse is the last position already delivered and sNewMouse the incoming one; the move
   * handler compares them to suppress duplicate moved events.
   */
  static Point sCurMouse = new Point();
  static Point sNewMouse = new Point();
  /**
   * Modifier state last delivered, so that a modifier change alone still produces a moved or drag
   * event.
   */
  static int sCurModifiers = 0;

  static {
    // The property read runs inside doPrivileged so that it works when a security manager is
    // installed.
    String s =
        (String) AccessController.doPrivileged(new PrivilegedAction() {
          public Object run() {
            return System.getProperty("com.apple.usedebugkeys");
          }
        });
    fUseDebugKeys = (s != null) && s.equalsIgnoreCase("true");

    RGBColorValue colorValue;
    // Each default background takes the theme brush colour when the toolkit returns one and falls
    // back to a fixed colour when it returns null.
    colorValue = VToolkit.getThemeBrushColor((short) 7);
    if (colorValue != null)
      kDefaultWindowBackground = colorValue.asColor();
    else
      kDefaultWindowBackground = Color.white;

    colorValue = VToolkit.getThemeBrushColor((short) 15);
    if (colorValue != null)
      kDefaultFrameBackground = colorValue.asColor();
    else
      kDefaultFrameBackground = Color.white;

    colorValue = VToolkit.getThemeBrushColor((short) 5);
    if (colorValue != null)
      kDefaultDialogBackground = colorValue.asColor();
    else
      kDefaultDialogBackground = new Color(0xDFDFDF);

    colorValue = VToolkit.getThemeBrushColor((short) 1);
    if (colorValue != null)
      kDefaultModalDialogBackground = colorValue.asColor();
    else
      kDefaultModalDialogBackground = new Color(0xDFDFDF);
  }

  public VFramePeer(Window window) {
    super(window);
  }

  public boolean isFrameEmbedded() {
    return fHost instanceof CarbonControlFrameHost;
  }

  /**
   * Modal peers update sModalCount and sModalWindows under sModalLock in the same block as the
   * native show or hide, then enter or leave the app-modal state while holding CarbonLock.
   * Non-modal peers only show or hide.
   */
  void actuallyShowWindowMaintainModalCount(boolean visible) {
    synchronized (this) {
      if (fModal)
        if (visible) {
          synchronized (sModalLock) {
            sModalCount++;
            sModalWindows.addElement(this);
            fHost.showHide(visible);
          }
          try {
            CarbonLock.acquire();
            CarbonEventFunctions.BeginAppModalStateForWindow(getMacWindow());
          } finally {
            CarbonLock.release();
          }
        } else {
          // On hide, the count is decremented and the window removed only while fShown is set, so
          // hiding a modal window that was not shown leaves the count unchanged.
          synchronized (sModalLock) {
            fHost.showHide(visible);
            if (fShown) {
              sModalCount--;
              sModalWindows.removeElement(this);
            }
          }
          try {
            CarbonLock.acquire();
            CarbonEventFunctions.EndAppModalStateForWindow(getMacWindow());
          } finally {
            CarbonLock.release();
          }
        }
      else
        fHost.showHide(visible);
    }
  }

  int fWindowID = -1;

  /**
   * Caches the host's window ID in the field; -1 marks it as not yet fetched, so a host that
   * returns -1 is asked again on every call.
   */
  public int getWindowID() {
    if (fWindowID == -1)
      fWindowID = fHost.getWindowID();
    return fWindowID;
  }

  /**
   * Converts a global point to window-local coordinates by subtracting the screen location:
   * (300,200) with the window at (100,50) becomes (200,150), truncated to short.
   */
  public void globalToLocal(PointStruct p) {
    Point loc = new Point();
    getLocationOnScreen(loc);
    p.setH((short) (p.getH() - loc.x));
    p.setV((short) (p.getV() - loc.y));
  }

  FrameHost getHostForFramePeer(SimpleFramePeer framePeer) {
    return CarbonFrameHost.create(this);
  }

  /**
   * Replays the last embeddedFrameMoveAndClip with its stored arguments. It does nothing until
   * that method has run once, since fLastPort stays -1 until then.
   */
  public void embeddedClipInPlace() {
    if (fLastPort != -1)
      embeddedFrameMoveAndClip(fLastPort, fLastPosX, fLastPosY, fLastClipX, fLastClipY, fLastWidth, fLastHeight);

  }

  /**
   * Arguments of the latest embeddedFrameMoveAndClip call, kept for embeddedClipInPlace.
   */
  int fLastPort = -1;
  int fLastPosX, fLastPosY, fLastClipX, fLastClipY, fLastWidth, fLastHeight;

  /**
   * The clip origin is made relative to the window position: w_x=10 and c_x=25 give a horizontal
   * clip offset of 15.
   */
  public void embeddedFrameMoveAndClip(int grafPort, int w_x, int w_y, int c_x, int c_y, int width, int height) {
    int c_offset_x = c_x - w_x;
    int c_offset_y = c_y - w_y;

    // The location is set and the port rebound before clipping. wholeHierarchyResize is true here,
    // so the component tree is reshaped to the new bounds.
    embeddedFrameShowFrameOnlySetLocation(w_x, w_y);

    handleSetVisibility(grafPort, w_x, w_y, false, true);

    // Casting fHost to CarbonControlFrameHost means this method expects an embedded peer, one
    // where isFrameEmbedded is true.
    setHostClip(c_offset_x, c_offset_y, width, height);
    ((CarbonControlFrameHost) fHost).beginLifeAsVisibleHost();
    setPenNeedsUpdate();

    fLastPort = grafPort;
    fLastPosX = w_x;
    fLastPosY = w_y;
    fLastClipX = c_x;
    fLastClipY = c_y;
    fLastWidth = width;
    fLastHeight = height;
  }

  public void embeddingPaintImmediately() {
    paintImmediately();
  }

  public FrameHost getHost() {
    return fHost;
  }

  /* Attaches a menu bar to the window. Its menus are swapped in right away
   * only if this window is focused.
   */
  public void setMenuBar(MenuBar m) {
    // The peer is looked up through AWTAccessor; a null MenuBar clears the field.
    VMenuBarPeer oldMenuBar = fMenuBar;
    fMenuBar = m != null ? (VMenuBarPeer) AWTAccessor.getMenuComponentAccessor().getPeer(m) : null;
    synchronized (fComponent.getTreeLock()) {
      // Menus are swapped only when this window is focused and the bar has actually changed, so
      // setting the same bar again causes no redraw.
      if (isFocusedWindow() && fMenuBar != oldMenuBar) {
        removeMenus(oldMenuBar);
        installMenus(fMenuBar);
      }
    }
  }

  /**
   * Any state other than ICONIFIED expands the window. Nothing happens until a native window
   * exists.
   */
  public void setState(int state) {
    if (getMacWindow() != null)
      fHost.setCollapsed((state == java.awt.Frame.ICONIFIED) ? true : false);
  }

  /**
   * Starts a DebugKeyHandler thread for the listed key codes on key-down only. Because it returns
   * false, handleKeys still goes on to deliver the key in the normal way.
   */
  boolean handleDebuggingKeys(String s, byte asciiCode, byte virtualKeyCode, int modifiers, boolean keyDown) {
    if (keyDown) {
      switch (virtualKeyCode) {
        case 103:
        case 107:
        case 105: // F13
        case 98: // F7
        case 100: // F8
        case 111:
          new DebugKeyHandler(this, this, s, asciiCode, virtualKeyCode, modifiers, keyDown, fComponent).start();
          break;
      }
    }

    return false;
  }

  // Runs the action of a debugging key on its own thread.
  static class DebugKeyHandler extends Thread {
    /**
     * frame and peer are the same VFramePeer when created from handleDebuggingKeys.
     */
    VFramePeer frame;
    VFramePeer peer;
    String s;
    byte asciiCode;
    byte virtualKeyCode;
    int modifiers;
    boolean keyDown;
    Component fComponent;

    public DebugKeyHandler(VFramePeer pFrame, VFramePeer pPeer, String pS, byte pAsciiCode, byte pVirtualKeyCode, int pModifiers, boolean pKeyDown, Component pComponent) {
      this.frame = pFrame;
      this.peer = pPeer;
      this.s = pS;
      this.asciiCode = pAsciiCode;
      this.virtualKeyCode = pVirtualKeyCode;
      this.modifiers = pModifiers;
      this.keyDown = pKeyDown;
      this.fComponent = pComponent;
    }

    /**
     * Runs on its own thread, apart from the event-handling call that received the key, and prints
     * its output to System.out.
     */
    public void run() {
      boolean optionDown;
      boolean controlDown;

      switch (virtualKeyCode) {
        case 105: // hierarchy dump (+ Option == peer dump, + Control == visible peer tree dump)
        case 103:

          // 0x800 and 0x1000 are the modifier bits named in the comments; the F7 and F8 cases also
          // check 0x100, and that bit alone picks the new on/off state.
          optionDown = (modifiers & 0x800) != 0; // option key
          controlDown = (modifiers & 0x1000) != 0; // control key
          if (optionDown) {
            System.out.print("\nOption-F13 pressed: Dumping peer hierarchy");
          } else if (controlDown) {
            System.out.print("\nControl-F13 pressed: Dumping visible peer hierarchy");
          } else {
            System.out.print("\nF13 pressed: Dumping Component hierarchy");
          }
          System.out.println(" (focused peer = " + frame.fFocus + ")");
          if (controlDown) {
            SimpleFramePeer[] windowList = SimpleFramePeer.getWindowList();
            for (int i = 0; i < windowList.length; i++)
              windowList[i].printFamilyVisibilityTree();
          } else if (optionDown) {
            frame.printHierarchy("");
          } else {
            fComponent.list();
          }

          break;

        case 107: // Repaint immediately (+ Option == re-layout)
          if (((modifiers & 0x800) != 0) ? true : false) {
            System.out.println("Option F12 or F14 pressed: forcing relayout");
            fComponent.invalidate();
            fComponent.validate();
          } else {
            System.out.println("F12 or F14 pressed: Repainting " + fComponent);
            peer.paintImmediately();
          }
          break;
        case 98: // F7
          // With 0x100 set the feature is turned on; with only 0x800 set it is turned off. Either
          // way the component is then invalidated and revalidated.
          boolean hwOptionDown = ((modifiers & 0x100) != 0 || (modifiers & 0x800) != 0);
          boolean hwNewState = (modifiers & 0x100) != 0;
          if (hwOptionDown) {
            System.out.println("F7 pressed: trying to turn hwaccel " + (hwNewState ? "on" : "off"));
            com.apple.mrj.internal.awt.graphics.MacCompPeerGraphicsConfig.turn_hwaccel(hwNewState);
            fComponent.invalidate();
            fComponent.validate();
          }
          break;
        case 100: // F8
          boolean fOptionDown = ((modifiers & 0x100) != 0 || (modifiers & 0x800) != 0);
          boolean fNewState = (modifiers & 0x100) != 0;
          if (fOptionDown) {
            System.out.println("F8 pressed: turning forcehwaccel " + (fNewState ? "on" : "off"));
            com.apple.mrj.internal.awt.graphics.MacCompPeerGraphicsConfig.turn_forcehwaccel(fNewState);
            fComponent.invalidate();
            fComponent.validate();
          }
          break;
      }
    }
  }

  /**
   * Keys arriving at a window other than the focused one are forwarded to the focused window and
   * handled there.
   */
  public void handleKeys(String s, byte asciiCode, byte virtualKeyCode, int modifiers, boolean keyDown) {
    if (sFocusedWindow != this && sFocusedWindow != null) {
      sFocusedWindow.handleKeys(s, asciiCode, virtualKeyCode, modifiers, keyDown);
      return;
    }

    EventHandlingComponentPeer focus = fFocus;
    // handleDebuggingKeys always returns false, so this check never stops delivery of the key.
    if (fUseDebugKeys && handleDebuggingKeys(s, asciiCode, virtualKeyCode, modifiers, keyDown))
      return;

    // A cancel key pressed in a modal window posts WINDOW_CLOSING, and the key is still delivered
    // below.
    if (fModal && MacKeyboard.isCancelKey(asciiCode, virtualKeyCode, modifiers) && keyDown) {
      this.postEventForComponent(new WindowEvent((Window) fComponent, WindowEvent.WINDOW_CLOSING));
    }

    EventHandlingComponentPeer peer = focus;
    // Walks up from the focus owner until it reaches a disabled peer or a WindowPeer. For example,
    // a text field inside a disabled panel stops the walk at the panel, which then receives the
    // key.
    while ((peer != null) && (peer.isEnabled()) && !(peer instanceof WindowPeer)) {
      peer = (VComponentPeer) peer.getParent();
    }

    // A disabled container takes the keys; a disabled focus owner gets none
    if ((peer != null) && !peer.isEnabled()) {
      if (peer instanceof ContainerPeer) {
        focus = peer;
      } else if (peer == focus) {
        return;
      }
    }

    // With no focus owner, the window component itself receives the key.
    Component clientTo = (focus == null) ? fComponent : focus.getComponent();

    if (clientTo != null)
      MacKeyboard.handleKeys(clientTo, s, asciiCode, virtualKeyCode, modifiers, keyDown);
  }

  /**
   * Convenience overloads: highlitAdjust defaults to true and wholeHierarchyResize to false.
   */
  public void handleSetVisibility(int grafPort, int w_x, int w_y) {
    handleSetVisibility(grafPort, w_x, w_y, true);
  }

  public void handleSetVisibility(int grafPort, int w_x, int w_y, boolean highlitAdjust) {
    handleSetVisibility(grafPort, w_x, w_y, highlitAdjust, false);
  }

  /**
   * Binds the peer to the window that owns grafPort, then notifies the peer tree and updates the
   * highlight.
   */
  public void handleSetVisibility(int grafPort, int w_x, int w_y, boolean highlitAdjust, boolean wholeHierarchyResize) {
    // The location is adjusted by getProperLocationOfFramePeer before anything else uses it.
    Point p = getProperLocationOfFramePeer(w_x, w_y);

    w_x = p.x;
    w_y = p.y;

    int newWIndow;
    // A zero port means there is no window. A nonzero port with no owning window throws AWTError.
    if (grafPort != 0) {
      newWIndow = MacWindowFunctions.GetWindowFromPort(grafPort);
      if (newWIndow == 0)
        throw new AWTError("GrafPort does not belong to a window");
    } else
      newWIndow = 0;
    OpaqueStruct window = getMacWindow();
    int oldWIndow = window != null ? window.getPointer() : 0;

    // When the native window changes, the collapsed state is read from the new window only on the
    // first binding, and remove() runs before the notifications below.
    boolean hasNewWindow = (newWIndow != oldWIndow);
    if (hasNewWindow) {
      if (oldWIndow == 0) {
        fCollapsed = MacWindowFunctions.IsWindowCollapsed(newWIndow);
      }
      remove();
    }

    if (wholeHierarchyResize) {
      fComponent.reshape(fBounds.x, fBounds.y, fBounds.width, fBounds.height);
    }

    // The notification code differs depending on whether the native window changed.
    if (hasNewWindow) {
      notifyAll(10001);
    } else {
      notifyAll(10002);
    }

    // A window peer takes its highlight from its frame peer while that frame peer is visible;
    // otherwise the highlight comes from the native window.
    boolean newHilite;
    if (isWindow()) {
      if (getFramePeer().isVisible())
        newHilite = getFramePeer().isHighlighted();
      else
        newHilite = isMacWindowHighlighted();
    } else
      newHilite = isMacWindowHighlighted();

    // Activation is posted only when the highlight changed and the peer is embedded or visible.
    // Afterwards the host is always marked as needing a size update.
    if ((newHilite != fHighlighted) && (isFrameEmbedded() || fVisible)) {
      handleActivate(newHilite ? 1 : 0, highlitAdjust, true);
    }
    ((CarbonFrameHost) fHost).setNeedsSizeUpdate(true);
  }

  /**
   * Called for drag callbacks. It posts a JMDragEvent and does not return until that event reports
   * it was handled, then returns the event's result.
   */
  public int handleDragTracking(int message, int data) {
    // On message 1, an event dispatcher is pushed first if needed, so the posted event can be
    // dispatched while this thread waits.
    if (message == 1) {
      VToolkit.sVAWTSpy.pushEventDispatcherIfNecessary();
    }
    JMDragEvent evt = new JMDragEvent(this, message, data);

    try {
      // Blocks until the posted event has been handled
      CarbonLock.acquire();
      postEventForComponent(evt);
      // Waits on the CarbonLock instance and checks evt.isHandled after each wake-up, so spurious
      // or unrelated wake-ups just loop again. Interrupts are swallowed.
      while (true) {
        try {
          CarbonLock.getInstance().wait();
        } catch (InterruptedException ex) {
        }
        if (evt.isHandled()) return evt.getResult();
      }
    } finally {
      CarbonLock.release();
    }
  }

  protected VComponentPeer getHitComponent(short localMouseX, short localMouseY, Point localP) {
    return super.getHitComponent(localMouseX, localMouseY, localP);
  }

  /**
   * Acts only when the position or the modifiers differ from the last values delivered. During an
   * incoming drag it sends the drag-move code; otherwise it sends mouseMoved only when no button
   * is held (stillDown is false).
   */
  private void internalHandleMouseMoved(int modifiers) {
    boolean eventHere = !sCurMouse.equals(sNewMouse);
    boolean modifiersChanged = (sCurModifiers != modifiers);
    if (eventHere || modifiersChanged) {
      sCurMouse.x = sNewMouse.x;
      sCurMouse.y = sNewMouse.y;
      sCurModifiers = modifiers;

      if (sMouseFocus != null) {
        if (sCurIncomingDrag == null) {
          if (!stillDown())
            sMouseFocus.mouseMoved(sNewMouse, modifiers);
        } else {
          sMouseFocus.handleDragAndDrop(sNewMouse, modifiers, 186001, sCurIncomingDrag, modifiersChanged, eventHere);
        }
      }
    }
  }

  /**
   * Sends an exit to the old focus and an enter to hitPeer, or the matching drag codes during an
   * incoming drag, and then makes hitPeer the new sMouseFocus.
   */
  private void internalHandleMouseEnteredExited(int mouseX, int mouseY, int modifiers, VComponentPeer hitPeer) {
    sCurMouse.x = sNewMouse.x;
    sCurMouse.y = sNewMouse.y;

    // The old focus receives an exit only if its component still has a peer.
    VComponentPeer oldPeer = sMouseFocus;
    CursorManager.invalCursor();

    CursorManager.setCursorComponent(hitPeer);

    if ((oldPeer != null) && (AWTAccessor.getComponentAccessor().getPeer(oldPeer.fComponent) != null)) {
      sNewMouse.x = mouseX;
      sNewMouse.y = mouseY;

      boolean send = true;
      // When the old focus belongs to another window, the point is converted from this window to
      // screen coordinates and then to the old peer: (10,20) with this window at (100,100) and the
      // old peer at (50,60) gives (60,60).
      if (sMouseFocus.getOwningWindow() != this) {
        if (hitPeer != null) {
          // With no hit peer in that cross-window case, the plain exit is not sent, but the
          // drag-exit is still sent during a drag.
          Point dragSpy = getLocationOnScreen();
          sNewMouse.x += dragSpy.x;
          sNewMouse.y += dragSpy.y;

          dragSpy = oldPeer.getLocationOnScreen();
          sNewMouse.x -= dragSpy.x;
          sNewMouse.y -= dragSpy.y;
        } else {
          send = false;
        }
      } else
        oldPeer.forAncestorPointContainsButNotInChildren(this, sNewMouse);

      if (sCurIncomingDrag == null) {
        if (send)
          sMouseFocus.mouseExited(sNewMouse, modifiers);
      } else {
        sMouseFocus.handleDragAndDrop(sNewMouse, modifiers, 186003, sCurIncomingDrag, false, true);
      }
    }

    // Set before the entered event, so the drag branch sends its event to hitPeer through
    // sMouseFocus.
    sMouseFocus = hitPeer;

    if (hitPeer != null) {
      if (sCurIncomingDrag == null) {
        hitPeer.mouseEntered(sCurMouse, modifiers);
      } else {
        sMouseFocus.handleDragAndDrop(sCurMouse, modifiers, 186000, sCurIncomingDrag, false, true);
      }
    }
  }

  /**
   * Returns sMouseFocus marked in use, or null. The caller must call doneUsingIt on a non-null
   * result.
   */
  private VComponentPeer internalGetNonDisposedFocusedPeer() {
    // Peers may be disposed in response to received events, so a disposed
    // sMouseFocus is dropped instead of being handed out.
    VComponentPeer focusedPeer = null;

    if (sMouseFocus != null) {
      if (!sMouseFocus.isDisposed() && sMouseFocus.markInUse()) {
        focusedPeer = sMouseFocus;
      } else {
        focusedPeer = null;
        sMouseFocus = null;
      }
    }
    return focusedPeer;
  }

  /**
   * Stores the raw point in sNewMouse and then picks the peer under it; getHitComponent may
   * rewrite sNewMouse into the hit peer's coordinates.
   */
  private VComponentPeer internalGetHitComponentPeer(int mouseX, int mouseY) {
    VComponentPeer hitPeer;

    sNewMouse.x = mouseX;
    sNewMouse.y = mouseY;

    // The current focus stays hit while it is enabled and still contains the point, outside its
    // children, which avoids a full hit test on every move.
    if (!(fHighlighted || (sCurIncomingDrag != null))) {
      // Unless we're in the middle of dragging, if the window isn't active, we
      // aren't hitting a component.
      hitPeer = null;
    } else if ((sMouseFocus != null) && (sMouseFocus.isEnabled()) && (sMouseFocus.forAncestorPointContainsButNotInChildren(this, sNewMouse))) {
      hitPeer = sMouseFocus;
    } else {
      // Only hit test when the mouse is within the frame's local bounds
      sNewMouse.x = mouseX;
      sNewMouse.y = mouseY;
      // A point outside fFrameLocalBounds gives no hit, and the caller then treats it as an exit.
      if (fFrameLocalBounds.contains(mouseX, mouseY))
        hitPeer = getHitComponent((short) mouseX, (short) mouseY, sNewMouse);
      else
        hitPeer = null;
    }
    return hitPeer;
  }

  /**
   * Unlike doMouseTracking, the coordinates are not divided by the UI scale here.
   */
  protected void doMouseWheel(
      int mouseX,
      int mouseY,
      int modifiers,
      int wheelRotation) {

    synchronized (kMouseTrackingLock) {
      VComponentPeer focusedPeerToUse = internalGetNonDisposedFocusedPeer();

      try {
        VComponentPeer hitPeer;
        hitPeer = internalGetHitComponentPeer(mouseX, mouseY);

        // With no peer under the pointer, the wheel event goes to the current mouse focus, if
        // there is one.
        if (hitPeer == null)
          hitPeer = sMouseFocus;

        if (hitPeer != null) {
          Point p = new Point(mouseX, mouseY);
          hitPeer.mouseWheelMoved(p, modifiers, wheelRotation);
        }
      } finally {
        if (focusedPeerToUse != null)
          focusedPeerToUse.doneUsingIt();
      }
    }
  }

  /**
   * Entry point for mouse moves. It compares the peer under the pointer with sMouseFocus and sends
   * either a move or an exit/enter pair.
   */
  public void doMouseTracking(int mouseX, int mouseY, int modifiers, boolean forceExit) {
    synchronized (kMouseTrackingLock) {
      // Converts to unscaled coordinates: 400 with fUIScaleX of 2.0 becomes 200.
      mouseX = (int) (mouseX / fUIScaleX);
      mouseY = (int) (mouseY / fUIScaleY);

      // Marking the old focus in use keeps it from being disposed while events are sent to it; it
      // is released in the finally block.
      VComponentPeer focusedPeerToUse = internalGetNonDisposedFocusedPeer();
      try {
        VComponentPeer hitPeer;
        hitPeer = internalGetHitComponentPeer(mouseX, mouseY);

        // forceExit suppresses the move when the hit peer is unchanged.
        if (hitPeer == sMouseFocus) {
          if (!forceExit)
            internalHandleMouseMoved(modifiers);
        } else {
          // A hit peer that cannot be marked in use is passed as null, so the current focus is
          // exited and sMouseFocus becomes null.
          VComponentPeer lockedDownHitPeer = null;
          if (hitPeer != null) {
            if (hitPeer.markInUse())
              lockedDownHitPeer = hitPeer;
          }
          try {
            internalHandleMouseEnteredExited(mouseX, mouseY, modifiers, lockedDownHitPeer);
          } finally {
            if (lockedDownHitPeer != null)
              lockedDownHitPeer.doneUsingIt();
          }
        }
      } finally {
        if (focusedPeerToUse != null)
          focusedPeerToUse.doneUsingIt();
      }
    }
  }

  boolean fQDDrawing = false;

  /**
   * Schedules a flush only for a shown, visible frame, and sets fQDDrawing when it does.
   */
  public final void scheduleQDFlush() {
    if (fShown && isVisible()) {
      fQDDrawing = true;
      MacCompPeerGraphicsConfig.ScheduleFrameForFlush(this);
    }
  }

  /**
   * A frame that is not shown or visible still flushes when an incremental flush is starting or
   * getFlushingAllowed returns true.
   */
  public void flushAll(boolean incrementalFlushStarting) {
    if ((fShown && isVisible()) || incrementalFlushStarting || getFlushingAllowed())
      super.flushAll();
  }

  public void flushAll() {
    flushAll(false);
  }

  public void flush() {
    if (fShown && isVisible())
      super.flush();
  }

  public void qdFlush() {
    if (fShown && isVisible())
      super.flush();
  }

  /**
   * These overloads take the menu bar of the given peer; the cast throws if that peer is not a
   * VFramePeer.
   */
  protected void installMenus(SimpleFramePeer framePeer) {
    VFramePeer realPeer = (VFramePeer) framePeer;
    installMenus(realPeer.fMenuBar);
  }

  /**
   * A null bar does nothing. Installing and redrawing both happen under CarbonLock.
   */
  protected void installMenus(VMenuBarPeer mbPeer) {
    if (mbPeer != null) {
      LOG("installMenus", "Installing menus");
      try {
        CarbonLock.acquire();
        // Passes true for every component that is not a Dialog.
        mbPeer.installMenus(!(fComponent instanceof Dialog));
        MenuFunctions.DrawMenuBar();
      } finally {
        CarbonLock.release();
      }
    }
  }

  protected void removeMenus(SimpleFramePeer framePeer) {
    VFramePeer realPeer = (VFramePeer) framePeer;
    removeMenus(realPeer.fMenuBar);
  }

  /**
   * The menus are removed before taking CarbonLock, and only the menu-bar redraw runs under the
   * lock.
   */
  protected void removeMenus(VMenuBarPeer mbPeer) {
    if (mbPeer != null) {
      LOG("removeMenus", "Removing menus");
      mbPeer.removeMenus();
      try {
        CarbonLock.acquire();
        MenuFunctions.DrawMenuBar();
      } finally {
        CarbonLock.release();
      }
    }
  }

  public void handleActivate() {
    handleActivate(1, true, true);
  }

  public void handleActivate(int newState) {
    handleActivate(newState, true, true);
  }

  /**
   * Last activation state posted, used to skip repeats; -1 means none has been posted yet.
   */
  int fLastActivateWhat = -1;

  /**
   * Resetting to -1 lets the first activation after a show or hide post again, even if it repeats
   * the previous state.
   */
  public void setVisible(boolean visible) {
    fLastActivateWhat = -1;
    super.setVisible(visible);
  }


  public void handleActivate(int newState, boolean updateFocus, boolean updateWindowHighlight) {
    handleActivate(newState, updateFocus, updateWindowHighlight, false);
  }

  /**
   * Repeated states are skipped unless fakeActivate is set. The peer is marked in use before
   * posting, and JMActivateEvent.dispatch releases it.
   */
  public void handleActivate(int newState, boolean updateFocus, boolean updateWindowHighlight, boolean fakeActivate) {
    if (!fakeActivate && newState == fLastActivateWhat) return;
    // If the peer cannot be marked in use, nothing is posted and fLastActivateWhat keeps its old
    // value.
    if (!markInUse()) return;
    fLastActivateWhat = newState;
    postEventForComponent(new JMActivateEvent(this, newState, updateFocus, updateWindowHighlight));
  }

  /**
   * Reads the system event queue inside doPrivileged so that it works under a security manager.
   */
  EventQueue getActivationEventQueue() {
    return (EventQueue) AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        return VToolkit.sToolkit.getSystemEventQueue();
      }
    });
  }

  /**
   * Event that carries out an activation change on the event thread; fWhat equal to 1 means the
   * window became active.
   */
  static private class JMActivateEvent extends AWTEvent implements ActiveEvent {
    private int fWhat;
    boolean fNotifyFocus;
    boolean fNotifyHilite;
    private final VFramePeer frame;

    public JMActivateEvent(VFramePeer pFrame, int what) {
      this(pFrame, what, true, true);
    }

    public JMActivateEvent(VFramePeer pFrame, int what, boolean notifyFocus) {
      this(pFrame, what, notifyFocus, true);
    }

    public JMActivateEvent(VFramePeer pFrame, int what, boolean notifyFocus, boolean notifyHilite) {
      super(pFrame, 2003);
      frame = pFrame;
      fWhat = what;
      fNotifyFocus = notifyFocus;
      fNotifyHilite = notifyHilite;
    }

    public String toString() {
      return "JMActivateEvent focus : " + fNotifyFocus + ", hilite: " + fNotifyHilite + ", what : " + fWhat + ", frame : " + frame;
    }

    /**
     * Notifies the highlight, then embedding, then repaint, then focus, in that order, and finally
     * releases the in-use mark taken in handleActivate.
     */
    public void dispatch() {
      // Does nothing if the frame peer is gone or the peer has been disposed.
      if (frame.getFramePeer() == null || frame.isDisposed())
        return;

      try {
        boolean active = fWhat == 1;

        if (fNotifyHilite) {
          frame.notifyAll(fWhat);

          if (frame.isEmbedded())
            frame.notifyActivate(fWhat);

          // Non-embedded frames repaint only once the first paint has gone
          // through and no setVisible is in progress
          if (frame.fFirstNonActivatePaintImmediatelyDone && (frame.isEmbedded() || (frame.fInSetVisibleCount == 0))) {
            frame.repaint();
          }
        }

        // Focus notification happens after the highlight handling, and only when fNotifyFocus is
        // set.
        if (fNotifyFocus)
          frame.notifyFocus(fWhat);

        // After the notifications, queries the local mouse location and the current key modifiers;
        // the modifier query runs under CarbonLock.
        frame.getLocalMouseLocation();
        try {
          CarbonLock.acquire();
          EventFunctions.GetCurrentKeyModifiers();
        } finally {
          CarbonLock.release();
        }
      } finally {
        frame.doneUsingIt();
      }
    }
  }

  /**
   * Both accessors cast fHost to CarbonFrameHost and throw ClassCastException for any other host
   * type.
   */
  public int getWindowPort() {
    CarbonFrameHost host = (CarbonFrameHost) fHost;
    return host.getWindowPort();
  }

  public WindowPtrOpaque getWindowPtrOpaque() {
    CarbonFrameHost host = (CarbonFrameHost) fHost;
    return host.getWindowPtrOpaque();
  }

}
