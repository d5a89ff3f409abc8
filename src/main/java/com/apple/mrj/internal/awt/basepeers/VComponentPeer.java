/*
 * Provides the shared behavior for component peers. At initialization the peer joins the peer
 * hierarchy under the sync lock, and on dispose it drops its focus, cursor, screen-updater and
 * drag-ring ties. Notifications, fonts and foregrounds are pushed down the child peer list. A
 * bounds change is shifted by the parent's child offset and then either reported to a validating
 * ancestor through childReshaped or followed by a component validate. handleDragAndDrop routes
 * native drag tracking to the component under the mouse, remembering the previous target in
 * fLastDragTarget and translating the shared mouse point for lightweight targets before restoring
 * it. Scroll-pane lookup searches ancestors first, then descendants.
 */
package com.apple.mrj.internal.awt.basepeers;

import com.apple.mrj.datatransfer.OSTypeFlavor;
import com.apple.mrj.dnd.DragEvent;
import com.apple.mrj.dnd.IncomingDrag;
import com.apple.mrj.internal.awt.events.DragWrapperEvent;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.publicpeers.VScrollPanePeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.internal.awt.region.Region;
import com.apple.mrj.macos.generated.WindowPtrOpaque;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Shape;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.peer.ComponentPeer;
import java.awt.peer.LightweightPeer;
import java.util.Vector;

import sun.awt.AWTAccessor;
import sun.awt.ScreenUpdater;
import sun.awt.UpdateClient;

/**
* Base class for the component peers. It implements various
* methods that can be reused by the peers.
*/
public class VComponentPeer extends SimpleContainerPeer implements ComponentPeer, UpdateClient, NotifyConstants {

  static final boolean DEBUG = false;


  /**
   * Lock held while adding to the hierarchy and while dispatching notifications
   */
  protected Integer fSyncInit = new Integer(57005); // 0xDEAD
  /**
   * Notification ID that notify() answers by marking the pen as needing an update; any other ID
   * only reaches the superclass handler.
   */
  public static final int kCoreGraphicsNeedsLocationUpdate = 10002;


  public VComponentPeer(Canvas canvas) {
    this((Component)canvas);
  }


  /**
   * fComponent is assigned before initializeSetComponent runs, and every new peer starts flagged
   * as needing a flush.
   */
  protected VComponentPeer(Component component) {
    fComponent = component;
    initializeSetComponent(component);
    setNeedsFlush(true);
  }



  /**
   * All java AWT components must execute the same initialization code,
   * regardless if they directly subclass Container or subclass Component.
   */
  public synchronized void initialize() {
    // Placement holds fSyncInit, the same lock notifyAll takes around notify, so a notification on
    // this peer cannot run while it is being placed.
    synchronized(fSyncInit) {
      addToProperPlace();
    }

    // Enabled and visible state are copied from the component after placement, outside fSyncInit
    // but still under the peer's own monitor.
    setEnabled(fComponent.isEnabled());
    setVisible(fComponent.isVisible());
  }


  public void doDispose() {}


  public void initiateDispose() {
    // Owned resources are released before the superclass dispose sequence starts.
    disposeOwnedResources();
    super.initiateDispose();
  }


  public void dispose() {
    super.dispose();
  }


  void disposeOwnedResources() {
      // A focused peer clears its window's focus. The drag ring is detached only when this peer is
      // its current client, so another peer's highlight is left alone.
      if(fHasFocus)
        (getOwningWindow()).setFocus(null);
      ScreenUpdater.updater.removeClient(this);
      if(fCursor != null)
        setCursor(null);
      if(getDragRing().getClient() == this)
        getDragRing().removeFromClient();
  }


  public void remove() {
    // Checks sDragRing for null before asking the ring for its client, which disposeOwnedResources
    // does not do.
    if(sDragRing != null && getDragRing().getClient() == this)
      getDragRing().removeFromClient();
  }


  public void notifyAll(int eventID) {
    // Runs only while markInUse succeeds, and doneUsingIt in finally balances it even if a child
    // throws. The peer's own notify runs under the tree lock and then fSyncInit, in that order.
    // Recursion into children happens after both locks are released, and children that are not
    // VComponentPeer are skipped.
    if (markInUse()) {
      try {
        synchronized(fComponent.getTreeLock()) {
          synchronized(fSyncInit) {
            notify(eventID);
          }
        }
        if(fChildren != null) {
          Vector children = fChildren;
          final int size = children.size();
          for (int theChild = 0; theChild < size; theChild++) {
            SimpleContainerPeer kid = (SimpleContainerPeer) children.elementAt(theChild);
            if(kid instanceof VComponentPeer) {
              ((VComponentPeer)kid).notifyAll(eventID);
            }
          }
        }
      } finally {
        doneUsingIt();
      }
    }
  }


  public void notify(int eventID) {
    super.notify(eventID);
    switch (eventID) {
    case kCoreGraphicsNeedsLocationUpdate:
      setPenNeedsUpdate();
      break;
    default:
      break;
    }
  }


  /**
   * Has no effect here; the method is public and not final, so subclasses can override it.
   */
  public void childAdded(VComponentPeer child) {
    return;
  }


  public final void qdDrawnIn() {
    // Outside a paint pass, QuickDraw drawing asks the owning window, cast to VFramePeer, to
    // schedule a flush; during painting nothing is scheduled here.
    if ( ! fPainting) {
      ((VFramePeer)getOwningWindow()).scheduleQDFlush();
    }
  }


  public void setForeground(Color color) {
    // Each child re-reads its own component's foreground instead of receiving the passed color,
    // and this peer does not apply the color to itself.
    if(fChildren != null) {
      Vector children = fChildren;
      final int size = children.size();
      for (int theChild = 0; theChild < size; theChild++) {
        SimpleContainerPeer kid = (SimpleContainerPeer) children.elementAt(theChild);
        kid.setForeground(kid.fComponent.getForeground());
      }
    }
  }


  /**
   * Returns the first child in list order that is a VComponentPeer, or null when there are no
   * children or none qualifies.
   */
  public VComponentPeer getFirstComponentPeerChild() {
    if(fChildren != null) {
      Vector children = fChildren;
      final int size = children.size();
      for (int theChild = 0; theChild < size; theChild++) {
        SimpleContainerPeer kid = (SimpleContainerPeer) children.elementAt(theChild);
        if(kid instanceof VComponentPeer)
          return (VComponentPeer) kid;
      }
      return null;
    }
    return null;
  }


  /**
   * Records whether the component has an explicitly set background
   * before applying the color.
   */
  public void setBackground(Color color) {
    // The flag reflects whether getExplicitBackground is non-null at the time of the call,
    // independent of the color argument.
    fExplicitBackground = getExplicitBackground() != null;
    super.setBackground(color);
  }


  public void setFont(Font font) {
    // Children are updated only when this peer's font actually changed. Each VComponentPeer child
    // is given its own component's font, which recurses further down in the same way.
    if(_setFont(font) && fChildren != null) {
      Vector children = fChildren;
      final int size = children.size();
      for (int theChild = 0; theChild < size; theChild++) {
        SimpleContainerPeer kid = (SimpleContainerPeer) children.elementAt(theChild);
        if(kid instanceof VComponentPeer) {
          VComponentPeer childPeer = (VComponentPeer) kid;
          childPeer.setFont(childPeer.fComponent.getFont());
        }
      }
    }
  }


  public synchronized boolean _setFont(Font font) {
    // Compares references, so an equal but distinct Font instance counts as a change and returns
    // true.
    if(font == fFont)
      return false;
    fFont = font;
    return true;
  }


  public void setBounds(int x, int y, int width, int height) {

    boolean validate = false;
    synchronized(this) {
      // Coordinates are shifted by the parent's child offset; for example, x=10 with offset (4,0)
      // becomes 14. A null offset leaves them as given.
      VComponentPeer parent = (VComponentPeer) getParent();
      if(parent instanceof VComponentPeer) {
        Point pt = parent.getChildOffset();
        if(pt != null) {
          x += pt.x;
          y += pt.y;
        }
      }
      // Only a size change can lead to validation; a pure move never does.
      boolean shouldValidate = width != fBounds.width || height != fBounds.height;
      // Hands the reshape to a validating parent, if there is one
      validate = !isBeingValidated(x, y, width, height) && shouldValidate;
    }
    // The superclass reshape and the validate call run outside the peer's monitor.
    super.setBounds(x, y, width, height);
    // Example: width 100 becomes 120 with no validating ancestor, so the component is validated.
    // With a validating ancestor, isBeingValidated has already reported the change and validation
    // is skipped.
    if(validate)
      fComponent.validate();
  }


  /**
  * Return true if any of this component's parents is in its validate()
  * method. The component's reshape is then passed to that parent through
  * childReshaped().
  */
  private boolean isBeingValidated(int newX, int newY, int newWidth, int newHeight) {
    int kidLeft = 0;
    int kidTop = 0;
    VComponentPeer parent = (VComponentPeer) getParent();
    while(parent != null) {
      if(parent.isValidating()) {
        // Runs before super.setBounds, so fBounds still holds the old rectangle. The ancestor
        // receives the old rectangle first, then the new one.
        parent.childReshaped(kidLeft + fBounds.x, kidTop + fBounds.y, fBounds.width, fBounds.height);
        parent.childReshaped(kidLeft + newX, kidTop + newY, newWidth, newHeight);
        return true;
      }
      // Accumulate the parent offsets so the coordinates are relative to the validating parent
      kidLeft += parent.fBounds.x;
      // Example: the parent at x=5 is not validating but the grandparent is, so the grandparent
      // receives fBounds.x+5 and newX+5.
      kidTop += parent.fBounds.y;
      parent = (VComponentPeer) parent.getParent();
    }
    return false;
  }


  Region getChildRegion() {
    return QuickDrawView.kUseFullRegion;
  }


  public void getParentPointInChildSpace(Component topLevel, Component target, Point coord) {
    VToolkit.sVAWTSpy.getParentPointInChildSpace(topLevel, target, coord);
  }


  public final void handleDragAndDrop(Point mouse, int modifiers, int eventID, IncomingDrag drag, boolean motionChanged, boolean pulse) {
    // Detect whether to send DRAG_ENTER or DRAG_EXIT
    Component eventTarget = null;
    // For ID 186003 the target is the one remembered from the previous call, and that memory is
    // cleared.
    if (eventID == 186003) {
            eventTarget = fLastDragTarget;
            fLastDragTarget = null;
    } else {
      eventTarget = getMouseEventTarget(fComponent, mouse.x, mouse.y);

      // Fire DRAG_EXIT to previous Component
      if (eventTarget != fLastDragTarget) {
        // When the target under the mouse changes, the old target gets exit calls on the source
        // and drop context peers and an event with ID 186003. The current call then continues with
        // ID 186000, and the new target is remembered.
        if (fLastDragTarget != null) {
          if (getDragSourceContextPeer() != null)
            getDragSourceContextPeer().fireDragExitEvent(modifiers);
          if (fLastDragTarget.getDropTarget() != null)
            getDropTargetContextPeer().fireDropExitEvent();
          if (AWTAccessor.getComponentAccessor().getPeer(fLastDragTarget) instanceof LightweightPeer) {
            // The caller's Point is translated in place into the lightweight target's space and
            // restored right after dispatch.
            int origX = mouse.x;
            int origY = mouse.y;
            VToolkit.sVAWTSpy.getParentPointInChildSpace(fComponent, fLastDragTarget, mouse);
            DragWrapperEvent event = new DragWrapperEvent(fLastDragTarget,
                            186003, System.currentTimeMillis(),
                            modifiers, mouse.x, mouse.y, drag);
            event.dispatch();
            mouse.x = origX;
            mouse.y = origY;
          } else {
            DragEvent event = new DragEvent(fLastDragTarget,
                            186003, System.currentTimeMillis(),
                            modifiers, mouse.x, mouse.y, drag);
            fLastDragTarget.dispatchEvent(event);
          }
        }
        eventID = 186000;
        fLastDragTarget = eventTarget;
      }
    }

    // Compute relative translation
    int origX = mouse.x;
    // Saved so the shared mouse Point can be restored at the end. Code below sees translated
    // coordinates only when the target is lightweight.
    int origY = mouse.y;

    if (AWTAccessor.getComponentAccessor().getPeer(eventTarget) instanceof LightweightPeer)
      getParentPointInChildSpace(fComponent, eventTarget, mouse);


    // Fire drop event to eventTarget.getDropTarget()
    DropTarget dropTarget = eventTarget.getDropTarget();
    if (dropTarget != null) {
      // For ID 186002, a drop event is built and delivered if one is returned, and then the drop
      // context peer fires an exit.
      if (eventID == 186002) {
        DropTargetDropEvent dropEvent = getDropTargetContextPeer().getDropDropEvent(eventTarget, mouse, drag, dropTarget);
        if (dropEvent != null)
          dropTarget.drop(dropEvent);
        getDropTargetContextPeer().fireDropExitEvent();
      } else {
        int dropAction = dropTarget.getDefaultActions();
        // Motion goes to the context peers only on pulse calls. A drop context peer is created
        // lazily for a single-item drag, or one where every item carries the HFS file flavors. It
        // uses the source's actions, or ACTION_COPY when no source peer exists.
        if (pulse) {
          if (getDragSourceContextPeer() != null)
            getDragSourceContextPeer().fireDragMotionEvent(dropAction, modifiers, eventID != 186003);
            if (getDropTargetContextPeer() == null && (drag.getItemCount() == 1 || drag.allItemsContainFlavors(OSTypeFlavor.kHFSFileFlavorArray))) {
                  int sourceAction;
                  if (getDragSourceContextPeer() != null)
                          sourceAction = getDragSourceContextPeer().getSourceActions();
                  else
                          sourceAction = DnDConstants.ACTION_COPY;
                  setDropTargetContextPeer(VToolkit.createDropTargetContextPeer(drag, sourceAction));
          }
          if (getDropTargetContextPeer() != null) {
            if (eventID != 186003)
              getDropTargetContextPeer().fireDropMotionEvent(eventTarget, dropTarget, dropAction, mouse, modifiers);
            else
              getDropTargetContextPeer().fireDropExitEvent();
          }
        }
        // Modifier changes are forwarded whether or not this is a pulse call.
        if (motionChanged) {
          if (getDragSourceContextPeer() != null)
            getDragSourceContextPeer().fireDragModifiersChanged(dropAction, modifiers);
        }
      }
    }

    // The 186002 event names eventTarget as its source but is dispatched through fComponent.
    // Lightweight targets get a DragWrapperEvent dispatched directly, and all others get a
    // DragEvent sourced at fComponent.
    if (eventID == 186002) {
      DragEvent event = new DragEvent(eventTarget,
                      eventID, System.currentTimeMillis(), modifiers,
                      mouse.x, mouse.y, drag);
      fComponent.dispatchEvent(event);
    } else if (AWTAccessor.getComponentAccessor().getPeer(eventTarget) instanceof LightweightPeer) {
      DragWrapperEvent event = new DragWrapperEvent(eventTarget,
                      eventID, System.currentTimeMillis(), modifiers,
                      mouse.x, mouse.y, drag);
      event.dispatch();
    } else {
      DragEvent event = new DragEvent(fComponent,
                      eventID, System.currentTimeMillis(), modifiers,
                      mouse.x, mouse.y, drag);
      fComponent.dispatchEvent(event);
    }

    mouse.x = origX; // restore absolute mouse coordinates
    mouse.y = origY;
  }


  /**
  * Shows the drag ring. The ring flag is set when the component keeps
  * a margin of at least 2 pixels inside its parent.
  */
  public void showDragHighlight() {
    boolean but1Pixel;

    // Optimize DragRing size for parent component
    EventHandlingComponentPeer parent = getParent();
    // Example: bounds (2,2,50,20) in a parent 54 wide and 24 tall pass both checks (2+50+2<=54 and
    // 2+20+2<=24), so the flag is true; with x=1 it is false.
    if(parent != null && fBounds.x >= 2 && fBounds.y >= 2 &&
       fBounds.x + fBounds.width + 2 <= parent.fBounds.width &&
       fBounds.y + fBounds.height + 2 <= parent.fBounds.height)
      but1Pixel = true;
    else
      but1Pixel = false;

    // The ring is attached and the highlight flag set before the immediate paint.
    getDragRing().setClient(this, but1Pixel);
    fDragHighlight = true;
    paintImmediately();
  }


  public Shape getClip() {
    return getPaintingClip();
  }


  protected VScrollPanePeer findScrollPane() {
    // Walks up through ancestors to the nearest VScrollPanePeer. Only when the root is reached
    // without finding one does it search this peer's descendants.
    VComponentPeer parent = this;
    while(true) {
      parent = (VComponentPeer) parent.getParent();
      if(parent == null) {
        return findChildScrollPane();
      }
      if(parent instanceof VScrollPanePeer)
        return (VScrollPanePeer) parent;
    }
  }


  public int getMacWindowPort() {
    // Both window accessors cast fOwningWindow to VFramePeer.
    return ((VFramePeer) fOwningWindow).getWindowPort();
  }



    public void sync() {}

  private VScrollPanePeer findChildScrollPane() {
    // All direct children are checked for a scroll pane before recursing into any VComponentPeer
    // child, so a direct child is found ahead of a deeper one.
    if(fChildren != null) {
      Vector children = fChildren;
      final int size = children.size();
      for (int theChild = 0; theChild < size; theChild++) {
        SimpleContainerPeer kid = (SimpleContainerPeer) children.elementAt(theChild);
        if(kid instanceof VScrollPanePeer) {
          return (VScrollPanePeer) kid;
        }
      }

      for (int theChild = 0; theChild < size; theChild++) {
        SimpleContainerPeer kid = (SimpleContainerPeer) children.elementAt(theChild);
        if(kid instanceof VComponentPeer) {
          VScrollPanePeer peer = ((VComponentPeer)kid).findChildScrollPane();
          if(peer != null)
            return peer;
        }
      }
    }
    return null;
  }



  public WindowPtrOpaque getMacWindow() {
    return ((VFramePeer) fOwningWindow).getWindowPtrOpaque();
  }

}
