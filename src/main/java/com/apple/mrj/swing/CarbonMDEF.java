/*
 * Makes a Swing popup menu appear as a native Carbon menu by painting its items into an offscreen
 * image and blitting that image onto the menu's drawing context. initialize does setup once: it
 * finds the native menu handle through the peer and installs a Carbon event handler for menu
 * opening, menu closed and four mouse event kinds. When ScreenMenu.USEMDEF is set and an image can
 * be made, it also registers MenuDef as the menu's definition procedure. MenuDef and EventHandler
 * are native callbacks: each saves the QuickDraw port, releases CarbonLock while Swing work runs,
 * then reacquires the lock and restores the port in finally. fGlobalX and fGlobalY hold the menu
 * origin, set when the menu is drawn and reset to -1 when it closes, and they link native screen
 * coordinates to the popup's local ones for mouse forwarding and item rects.
 */
package com.apple.mrj.swing;

import com.apple.buckyball.app.MouseEvent;
import com.apple.buckyball.util.TB;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.events.VInputMethod;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.internal.awt.graphics.PenGraphics;
import com.apple.mrj.internal.awt.guirenderer.GUIRenderer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AppearanceFunctions;
import com.apple.mrj.macos.generated.CarbonEventFunctions;
import com.apple.mrj.macos.generated.EventHandlerClosureUPP;
import com.apple.mrj.macos.generated.EventHandlerInterface;
import com.apple.mrj.macos.generated.EventTargetRefOpaque;
import com.apple.mrj.macos.generated.EventTypeSpecStruct;
import com.apple.mrj.macos.generated.MDEFHiliteItemDataStruct;
import com.apple.mrj.macos.generated.MenuDefClosureUPP;
import com.apple.mrj.macos.generated.MenuDefInterface;
import com.apple.mrj.macos.generated.MenuDefSpecStruct;
import com.apple.mrj.macos.generated.MenuFunctions;
import com.apple.mrj.macos.generated.MenuHandleOpaque;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.toolbox.DataPointer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.peer.MenuPeer;
import java.security.AccessController;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.Popup;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

import sun.awt.AWTAccessor;
import sun.awt.AppContext;
import sun.awt.SunToolkit;
import sun.security.action.GetPropertyAction;

/**
 * A custom Carbon menu definition (MDEF) for a Swing menu in the screen menu bar.
 * <p>
 * It paints the top level components of the JPopupMenu into an offscreen
 * image, draws the themed menu background and blits the image onto the
 * CGContext of the menu. It also listens for Carbon menu and mouse events
 * and forwards the mouse events to the Swing menu items.
 * </p>
 */

class CarbonMDEF extends Popup implements
        MenuDefInterface, EventHandlerInterface, ScreenMenu.ScreenMDEF {
        
        ScreenMenu fScreenMenu;
        ScreenMenu.ScreenMenuComponent fComponent;
        
        /**
         * Are we showing
         */
        boolean fVisible = false;
        
        /**
         * The JMenu whose menu this is.
         */
        JMenu fInvoker;
        /**
         * Swing popup whose child components are the items; their laid-out bounds define the
         * geometry used for painting, hit testing and the native item rects.
         */
        JPopupMenu fChild;
        
        /**
         * Item that last received a forwarded mouse event, or null when the pointer was over no
         * item; a change of item produces exit and enter events.
         */
        JComponent fLastMouseEventTarget = null;

        /**
         * Native menu handle, fetched on the first initialize; while it is null, getWidth and
         * getHeight return 0.
         */
        MenuHandleOpaque    fMenuInfo = null;
        
        /**
         * Button armed by the last highlight, kept so that closing the menu can disarm it.
         */
        AbstractButton fLastSelected = null;
        
        /**
         * Non-null only after setCarbonMDEF, and setMenuSize pushes sizes to the native menu only
         * then.
         */
        private MenuDefClosureUPP fMDEF;
        private MenuDefSpecStruct fMDEFHandle;
        
        protected EventHandlerClosureUPP fEventProc;
        protected EventTargetRefOpaque fEventRef;
        /**
         * Handle returned by InstallEventHandler; 0 means none, so disposeMDEF removes the handler
         * at most once.
         */
        protected int fEventHandler = 0;
        
	
	/**
	 * Set by removeComponent to force an item rebuild at the next opening, even when the item
	 * counts match.
	 */
	boolean fItemsInvalid = false;
	/**
	 * Enabled state sampled at menu opening; while it is false, doFindItem treats every point as
	 * outside the menu.
	 */
	boolean fMenuIsEnabled = true;
	
        /**
         * Screen position of the menu rect's top-left, recorded on mDrawMsg; -1 until then, and
         * postMouseEvent ignores mouse events while fGlobalX is -1.
         */
        int fGlobalX = -1;
        int fGlobalY = -1;
	
	public void initialize(ScreenMenu owner) {
		fScreenMenu = owner;
		fInvoker = (JMenu)fScreenMenu.fInvoker;
		fChild = (JPopupMenu)fScreenMenu.fChild;
		fComponent = fScreenMenu.makeScreenMenuComponent();
		// Setup runs only on the first call; later calls only refresh the owner-derived fields and
		// the screen menu component.
		if (fMenuInfo == null) {
                	fMenuInfo = MacLookAndFeel.sVSpy.getMenuRef
							((MenuPeer) AWTAccessor.getMenuComponentAccessor().getPeer(fScreenMenu)).getMenu();
			fEventProc = new EventHandlerClosureUPP(this);
			if (fEventProc == null) return;
			fEventRef = new EventTargetRefOpaque
				(CarbonEventFunctions.GetMenuEventTarget(fMenuInfo));
			// kEventMouseDown, kEventMouseUp, kEventMouseMoved, kEventMouseDragged
			final int[] evKinds = new int[]
			 {
				1,
				2,
				5,
				6,
			 };
			int i, c = evKinds.length;
			// Two extra slots put the menu opening and menu closed kinds ahead of the four mouse
			// kinds, giving six entries at indices 0 to 5.
			EventTypeSpecArray evTypes = new EventTypeSpecArray(c + 2);
	
			// One struct serves every entry; this works because each setElement writes its bytes
			// at that element's offset before the kind is changed again.
			EventTypeSpecStruct e = new EventTypeSpecStruct();
	
			e.setEventClass(1835363957); // kEventClassMenu ('menu')
			e.setEventKind(4); // kEventMenuOpening
			evTypes.setElement(0, e);
			e.setEventKind(5); // kEventMenuClosed
			evTypes.setElement(1, e);
			e.setEventClass(1836021107); // kEventClassMouse ('mous')
			for (i = 0; i < c; i++) {
				e.setEventKind(evKinds[i]);
				evTypes.setElement(i + 2, e);
			}
	
			// Registers all c + 2 types on the menu's event target and keeps the handle for
			// disposeMDEF.
			fEventHandler = CarbonEventFunctions.InstallEventHandler
				 (fEventRef, fEventProc, c+2, evTypes, 0, null);
			// Sizing creates the offscreen image first; the definition procedure is installed only
			// if the image exists, since MenuDef draws nothing without it.
			if (ScreenMenu.USEMDEF) {
				Dimension theSize = fChild.getPreferredSize();
				setSize(theSize.width, theSize.height);
				if (fImgBuffer != null) {
					setCarbonMDEF();
				}
			}
		}
	
	}
	
	public Popup getPopup() {
		return this;
	}
	
	/**
	 * The null and zero checks make repeated calls harmless, including the one from finalize.
	 */
	public void disposeMDEF() {
		if (fMDEF != null) {
			fMDEF.dispose();
			fMDEF = null;
			fMDEFHandle = null;
		}
		if (fEventHandler != 0) {
			CarbonEventFunctions.RemoveEventHandler(fEventHandler);
			fEventHandler = 0;
		}
	}
	
	protected void finalize() throws Throwable {
		disposeMDEF();
		super.finalize();
	}

	
    /**
     * Port that was current when the latest MenuDef message arrived.
     */
    int fPort = 0;
    

    static boolean DEBUG = false;
    
    static {
	// Debug tracing is on only when the property com.apple.macos.useMDEF equals "debug"; a missing
	// property or any failure to read it leaves tracing off.
	String[] t = new String[1];
	t[0] = "";
	try {
		  t[0] = AccessController.doPrivileged
            		(new GetPropertyAction
			  ("com.apple.macos.useMDEF"));
		  if ((t[0] != null) && (t[0].equals("debug"))) {
			DEBUG = true;
		  } else {
			  DEBUG = false;
		  }
	} catch (Throwable tt) {
		DEBUG = false;
	}
    }
    
    
    
    /**
     * Handles Menu Manager messages; whichItem means different things by message: a draw context
     * source, a pointer to an item number, a short to write a reply into, or the address of a
     * hilite record. If the popup or the offscreen image is missing, every message is ignored.
     */
    public void MenuDef(short message, int theMenu, int menuRect,
				  int hitPt, int whichItem) {

    	int[] savedPort = new int[1];
    	
    	QuickdrawFunctions.GetPort(savedPort);
    	fPort = savedPort[0];
    	try {
    		// Swing painting runs without the lock; finally reacquires it and restores the port,
    		// so the caller gets both back even when painting throws.
    		CarbonLock.release();
		GUIRenderer.setMDEFDrawing(true);
    		if ((fChild != null) && (fImgBuffer != null)) {
    			switch (message) {
    			case 0: // mDrawMsg
    			{
    			    // The menu rect is 8 bytes of four shorts; its left and top become the origin
    			    // used for mouse positions and item rects.
    			    RectStruct r = new RectStruct(new DataPointer(menuRect, 8), 0);
			    fGlobalX = r.getLeft();
			    fGlobalY = r.getTop();
			    if (DEBUG) System.out.println(fInvoker.getLabel() + " MDEF in mDrawMsg");
			    int cgc = CGSGraphics.GetCGContextForMenu(whichItem);
    			    doDraw(savedPort[0], menuRect, cgc);
    			    if (DEBUG) System.out.println(fInvoker.getLabel() + " -- out mDrawMsg");
    			    break; 
    			}
    			case 2: // mSizeMsg
    			    // Reports the popup's current laid-out size, so the value reflects the last
    			    // pack.
    			    setMenuSize(fChild.getWidth(), fChild.getHeight());
			    if (DEBUG) System.out.println(fInvoker.getLabel() + " mSizeMsg");
    			    break;
    			case 5: // mCalcItemMsg
    			    doCalcItem(menuRect, whichItem);
    			    break;
    			case 7: // mThemeSavvyMsg
    			    // kThemeSavvyMenuResponse ('ts')
    			    new WhichPtr(whichItem, (short)29811);
    			    break;
    			case 8: // kMenuInitMsg
		    	    new WhichPtr(whichItem, (short)0);
    			    break;
    			case 10: // kMenuFindItemMsg
    			    doFindItem(savedPort[0], menuRect, hitPt, whichItem);
    			    break;
    			case 11: // kMenuHiliteItemMsg
    			{
    			    int cgc = CGSGraphics.GetCGContextForMenuHiliteItem(whichItem);
    			    doHiliteItem(savedPort[0], menuRect, whichItem, cgc);
    			    break; 
    			}
    			case 12: // kMenuDrawItemsMsg
    			{
    			    int cgc = CGSGraphics.GetCGContextForMenu(whichItem);
    			    doDraw(savedPort[0], menuRect, cgc);
    			    break; 
    			}
    			default:
    			    break;
    			}

    		}
    	} catch (Throwable t) {
    		System.err.println
		  ("Exception thrown from custom menu procedure message "
		   + message + ":");
		t.printStackTrace(System.err);
    	} finally {
		GUIRenderer.setMDEFDrawing(false);
		CarbonLock.acquire();
		QuickdrawFunctions.SetPort(savedPort[0]);
   	}
   }

   /**
    * Wraps safeEventHandler with the same lock release and port save/restore as MenuDef; an
    * exception becomes a status code through TB.exceptionToOSStatus.
    */
   public int EventHandler(int nextHandler, int theEvent,
				  int userData) {
    	int[] savedPort = new int[1];
    	
    	QuickdrawFunctions.GetPort(savedPort);

    	try {
    		CarbonLock.release();
    		return safeEventHandler(nextHandler, theEvent, userData);
    	} 
	catch (Throwable t) {
    		System.err.println("Exception thrown from Carbon event handler:");
    		t.printStackTrace(System.err);
    		return TB.exceptionToOSStatus(t);
    	} finally {
    		QuickdrawFunctions.SetPort(savedPort[0]);
    		CarbonLock.acquire();
    	}

   }

   public int safeEventHandler(int nextHandler, int theEvent,
				  int userData) {
        // Returns postMouseEvent's result for mouse events, 0 for any menu-class event, and 1 for
        // any other event class.
        switch	(CarbonEventFunctions.GetEventClass(theEvent)) {
        case	1836021107: // kEventClassMouse
            	return postMouseEvent(nextHandler, theEvent);
        case	1835363957: { // kEventClassMenu
            switch (CarbonEventFunctions.GetEventKind(theEvent)) {
            case	4: // kEventMenuOpening
		    VInputMethod.setMenuOpened(true);
            	    if (DEBUG) System.out.println(fInvoker.getLabel() + " kEventMenuOpening");
                    // The popup is hidden before its invoker is reassigned, so the switch never
                    // happens while it is showing under the previous invoker.
                    if (fChild.getInvoker() != fInvoker)  {
                        fChild.setVisible(false);
                        fChild.setInvoker(fInvoker);
                    }
		    fVisible = true;
		    // For a disabled menu the popup stays hidden and the invoker stays deselected.
		    fMenuIsEnabled = isEnabled();
		    fChild.setVisible(fMenuIsEnabled);
                    
                    fInvoker.setSelected(fMenuIsEnabled);
		    
		    // Items are rebuilt after a reported removal, or when the JMenu's count differs from
		    // the native count, as after an addition, because addComponent records nothing.
		    if (fItemsInvalid || fInvoker.getMenuComponentCount() != fScreenMenu.countItems()) {
                        fInvoker.validate();
                        fScreenMenu.updateItems();
		    	fItemsInvalid = false;
		    }
		    // Invalidating a LayoutManager2 drops cached sizes so the preferred size reflects the
		    // current items; setSize then updates the native size, lays out the popup and grows
		    // the image if needed.
		    LayoutManager mr = fChild.getLayout();
		    if (mr instanceof LayoutManager2) {
			((LayoutManager2)mr).invalidateLayout(fChild);
		    }
		    Dimension theSize = mr.preferredLayoutSize(fChild);
		    setSize(theSize.width, theSize.height);
            	    if (DEBUG) System.out.println(fInvoker.getLabel() + " kEventMenuOpening - resize " + theSize);
		    break;
            case	5: // kEventMenuClosed
            	    if (DEBUG) System.out.println(fInvoker.getLabel() + " kEventMenuClosed");
                    // Closing undoes opening: deselect, disarm the last armed item, hide the
                    // popup, and reset the origin to -1 so mouse events are ignored until the next
                    // draw.
                    fInvoker.setSelected(false);
                    if (fLastSelected != null) {
			    ButtonModel model = fLastSelected.getModel();
                        	model.setArmed(false);
			fLastSelected = null;
		   }
		   fChild.setVisible(false);
		   fGlobalY = -1;
		   fGlobalX = -1;
		   fVisible = false;
		   VInputMethod.setMenuOpened(false);
		   break;
            }
            break;
          }
        default:
            return 1;
        }
        return 0;
    }
    
    /**
     * Converts a Carbon mouse event into AWT events on the item under the pointer, in coordinates
     * made local by subtracting the menu origin: a pointer at (150, 230) on a menu drawn at (100,
     * 200) gives lx 50, ly 30. Returns 1 in every case.
     */
    private int postMouseEvent(int nextHandler, int theEvent) {
	MouseEvent mouseEvent = new MouseEvent(nextHandler, theEvent, false);
	int id = 0;
	switch (CarbonEventFunctions.GetEventKind(theEvent)) {
        case 1: // kEventMouseDown
	    id = java.awt.event.MouseEvent.MOUSE_PRESSED; break;
	case 2: // kEventMouseUp
	    id = java.awt.event.MouseEvent.MOUSE_RELEASED; break;
	case 5: // kEventMouseMoved
	    id = java.awt.event.MouseEvent.MOUSE_MOVED; break;
	case 6: // kEventMouseDragged
	    id = java.awt.event.MouseEvent.MOUSE_DRAGGED; break;
	default:
	    break;
	
	}
	// Kinds outside the four registered ones leave id at 0; they are skipped, as are all events
	// before the first draw.
	if (id != 0 && fGlobalX > -1) {
	    int modifierStateLong = MacKeyboard.mac2awtMouseModifiers(mouseEvent.getModifiers());
	    PointStruct p = mouseEvent.getLocation().asPointStruct();
	    int lx = p.getH() - fGlobalX;
	    int ly = p.getV() - fGlobalY;
	    JComponent comp = null;
	    Dimension psize = fChild.getSize();
	    // Points on the popup's edges or outside it leave comp null; with an earlier target, this
	    // still posts an exit.
	    if (lx > 0 && lx < psize.width &&
	        ly > 0 && ly < psize.height) {
	        // Items stack vertically, so the scan from the last item stops at the first item whose
	        // top is strictly above the point: with tops at 0, 20 and 40, ly 30 selects the second
	        // item.
	        for (int i = fChild.getComponentCount() - 1; i >= 0 ; i--) {
		    JComponent c = (JComponent)fChild.getComponent(i);
		    if (ly > c.getY()) {
		        comp = c;
		        break;
		    }
		}
	    }
            if (comp != null || fLastMouseEventTarget != null) {
	        AppContext ctx = SunToolkit.targetToAppContext(comp);
		// Falls back to the current AppContext when none is found for the target.
		if (ctx == null) ctx = AppContext.getAppContext();
	        long when = VToolkit.secsToMillis
			(CarbonEventFunctions.GetEventTime(theEvent));
		// A change of target first posts an exit to the old item and an enter to the new one, each
		// with coordinates relative to that item's own origin.
		if (comp != fLastMouseEventTarget) {
		    if (fLastMouseEventTarget != null) {
		        java.awt.event.MouseEvent bye = 
			    new java.awt.event.MouseEvent
			    (fLastMouseEventTarget,
			     java.awt.event.MouseEvent.MOUSE_EXITED, when,
			     modifierStateLong,
			     lx - fLastMouseEventTarget.getX(),
			     ly - fLastMouseEventTarget.getY(), 0, false);
		        SunToolkit.postEvent(ctx, bye);
		    }
		    if (comp != null) {
			java.awt.event.MouseEvent hi =
			    new java.awt.event.MouseEvent
			    (comp, java.awt.event.MouseEvent.MOUSE_ENTERED,
			     when, modifierStateLong,
			     lx - comp.getX(), ly - comp.getY(), 0, false);
			SunToolkit.postEvent(ctx, hi);
		    }
		    fLastMouseEventTarget = comp;
		}
		if (comp != null) {
		    java.awt.event.MouseEvent event =
			new java.awt.event.MouseEvent
			(comp, id, when, modifierStateLong,
			 lx - comp.getX(), ly - comp.getY(), 0, false);
		    SunToolkit.postEvent(ctx, event);
		}
	    }
	}
	return 1;
    }



 
   private void doCalcItem(int where, int whichItem) {		
        final RectStruct ctemp = new RectStruct(new DataPointer(where, 8), 0);
    	// Lays out the popup first so item bounds are current.
    	pack();

        RectStruct r = ctemp;
        int cnt = fChild.getComponentCount();
	    
        // Menu Manager item numbers are 1-based
        int which = new WhichPtr(whichItem).getValue() - 1;

        // Item numbers outside the popup's range leave the rect unchanged; otherwise the item's
        // bounds are offset by the rect's top-left: an item at y 18, height 18, with the rect top
        // at 40, gives top 58 and bottom 76.
        if (which >= 0 && which < cnt) {
	    JComponent itemRecord = (JComponent)fChild.getComponent(which);
            int top = r.getTop() + itemRecord.getY();
            int left = r.getLeft() + itemRecord.getX();
            int right = left + itemRecord.getWidth();
            int bottom = top + itemRecord.getHeight();

    		// Coordinates are narrowed to shorts for the QuickDraw rect.
    		QuickdrawFunctions.SetRect(r, (short)left, (short)top, (short)right, (short)bottom);
        }     
    }
    

    /*
     * This paints one menu item on the image graphics
     * through its UI delegate, at the item's offset.
     */
     
     void paintOneChild(Graphics realgr, JComponent jc) {
         // Zero-sized items are skipped; the translation is undone afterwards so the shared
         // graphics keeps the popup origin for the next item.
         if (jc.getWidth() > 0 && jc.getHeight() > 0) {
	     ComponentUI cui;
	     if (jc instanceof AbstractButton) {
		 cui = ((AbstractButton)jc).getUI();
	     } else {
		 cui = ((JSeparator)jc).getUI();
	     }

	     realgr.translate(jc.getX(), jc.getY());
	     cui.update(realgr, jc);
	     realgr.translate(- (jc.getX()), - (jc.getY()));
         } 
     }
     
    /**
     * Takes a 0-based index and arms or disarms a button's model so its UI paints the highlighted
     * or plain look, then repaints only that item into the image.
     */
    private void drawSelectedItem(int selectedItem,
				     boolean isHighlighted ) {
	    Graphics realgr = fImgBuffer.getGraphics();
	    JComponent jc = (JComponent) fChild.getComponent(selectedItem);
	    
	    if (jc instanceof AbstractButton) {
		AbstractButton button = (AbstractButton)jc;
		ButtonModel model = button.getModel();
		model.setArmed(isHighlighted);
		if (isHighlighted) fLastSelected = button;
	    }
     	    paintOneChild(realgr, jc);
    }
     
     
     /**
      * Finds the item under the mouse point and fills in the
      * menu tracking data for it.
      */ 
    private void doFindItem(int menuPort, int where, int mousePt,
			      int hitItem) {
           	
       RectStruct menuRect = new RectStruct(new DataPointer(where, 8), 0);
   
       PointStruct p = new PointStruct();
       // The packed point holds the vertical coordinate in the high 16 bits and the horizontal in
       // the low 16.
       p.setV((short)(mousePt >> 16));
       p.setH((short)(mousePt & 0xFFFF));
       // A disabled menu never reports a hit; the PtInRect toolbox call is made while holding the
       // lock.
       boolean inside = fMenuIsEnabled;

       if (inside) {
    	   try {
		CarbonLock.acquire();
		inside = QuickdrawFunctions.PtInRect(p, menuRect);

    	   } finally {
    	          CarbonLock.release();
    	   }
       }
       if (inside) {
	   // Only the vertical offset picks the item, using the same bottom-up scan as postMouseEvent,
	   // and the item number passed on is 1-based. A point not below any item's top sets no
	   // tracking data.
	   int localPoint = p.getV() - menuRect.getTop();
	   int i, c = fChild.getComponentCount();
	   for (i = c - 1; i >= 0 ; i--) {
	       JComponent theItem = (JComponent) fChild.getComponent(i);
	       if (localPoint > theItem.getY()) {
	           setMenuTrackingData(hitItem, theItem, i + 1,
			                     menuRect.getTop(), menuRect.getBottom());
		   return;
	       }
	   }
      } else {
	   setMenuTrackingData(hitItem, null, 0,
	                         menuRect.getTop(), menuRect.getBottom());
      }
  } 
 
  /**
   * Scratch rect reused by every setMenuTrackingData call.
   */
  RectStruct fTempRect = new RectStruct();


  /**
   * Fills the tracking record at hitItem. The item under the mouse is always set; an enabled item
   * also gets its selection and a screen rect built from fGlobalX and fGlobalY. For a disabled or
   * absent item the selection is 0.
   */
  private void setMenuTrackingData(int hitItem, 
				 	     JComponent theItem, int whichItem,
        				     int menuTop, int menuBottom ) {
        MenuTrackingDataStruct mtd = new MenuTrackingDataStruct(hitItem);
        
        mtd.setItemUnderMouse((short) whichItem);
        if ((theItem != null) && theItem.isEnabled()) {
            mtd.setItemSelected((short) whichItem);
            try {
            	CarbonLock.acquire();
    		QuickdrawFunctions.SetRect(fTempRect, 
    						(short) (theItem.getX() + fGlobalX), 
    						(short) (theItem.getY() + fGlobalY),
    						(short) (theItem.getX() + fGlobalX + theItem.getWidth()), 
    						(short) (theItem.getY()  + fGlobalY+ theItem.getHeight()));
            } finally {
            		CarbonLock.release();
            }
	    mtd.setItemRect(fTempRect);
        } else {
            mtd.setItemSelected((short)0);
        }
        mtd.setVirtualMenuTop(menuTop);
        mtd.setVirtualMenuBottom(menuBottom);
    }


    private void doHiliteItem(int menuPort, int where, int whichItem,
				     int context) {
        // whichItem holds the address of the previous and new 1-based item numbers; 0 in either
        // means no item.
        MDEFHiliteItemDataStruct p = new MDEFHiliteItemDataStruct(new DataPointer(whichItem, 8), 0);
     
        short previousItem = p.getPreviousItem();
        short newItem = p.getNewItem();
        RectStruct menuRect = new RectStruct(new DataPointer(where, 8), 0);
	
	try {
    		CarbonLock.acquire();
		// The background is erased and theme-drawn under the lock; only the two affected items are
		// then repainted, and the rest of the image keeps its earlier contents when the whole
		// image is blitted.
		MenuFunctions.EraseMenuBackground(fMenuInfo.getPointer(), menuRect.getArray(), context);
		AppearanceFunctions.DrawThemeMenuBackground(menuRect.getArray(),
				    (short)0);
        } finally {
		CarbonLock.release();
	}
        if (previousItem > 0) {
		    drawSelectedItem(previousItem - 1,
					 false);	    
        }
        if (newItem > 0) {
		    drawSelectedItem(newItem - 1,
					 true);
        }
        cgBlitImageToMenuContext(context);
    }

    /**
     * Full redraw: clears the image to transparent, paints every item, draws the themed background
     * under the lock, and blits the image on top.
     */
    private void doDraw(int menuPort, int where, int context) {
        Graphics realgr = fImgBuffer.getGraphics();
        fChild.getUI();
	((PenGraphics)realgr).alphaClearRect(0, 0, fImgBuffer.getWidth(), fImgBuffer.getHeight());
	int cnt = fChild.getComponentCount();
	for (int i = 0; i < cnt; i++) {
		JComponent theJC = (JComponent)fChild.getComponent(i);
		paintOneChild(realgr, theJC);
	}

	try {
    		CarbonLock.acquire();
		MenuFunctions.EraseMenuBackground(fMenuInfo.getPointer(), new RectStruct(new DataPointer(where, 8), 0).getArray(), context);
		AppearanceFunctions.DrawThemeMenuBackground(new RectStruct(new DataPointer(where, 8), 0).getArray(), (short)0);
				    
        } finally {
		CarbonLock.release();
	}
	cgBlitImageToMenuContext(context);
    }
    
    private void cgBlitImageToMenuContext(int context) {    
	// The image is placed at the context's origin (0, 0).
	CGSGraphics.blitImageToCGContext(fImgBuffer, context, 0.0F, 0.0F);
    }
    
    private void copyBits(int menuPort, int where) {
    	// A missing QuickDraw port on the image (-1) ends the copy before any port or color
    	// changes.
    	int port = AbstractTheme.sAppearanceGraphics.getPort(fImgBuffer);
	if (port == -1) {
		return;
	}
	
    	int[] savedPort = {0};

	try {
		CarbonLock.acquire();
		QuickdrawFunctions.GetPort(savedPort);
		QuickdrawFunctions.SetPort(menuPort);
		RectStruct rcontainer = new RectStruct();
		RectStruct rect = new RectStruct(new DataPointer(where, 8), 0);
		int rw = rect.getRight() - rect.getLeft();
		int rh = rect.getBottom() - rect.getTop();
		// The copied area is clipped to the smaller of the image and the menu rect; an empty area
		// copies nothing.
		rw = Math.min(fImgSize.width, rw);
		rh = Math.min(fImgSize.height, rh);
			
		if (rw <= 0 || rh <= 0) return;
				    
		QuickdrawFunctions.SetRect(rcontainer, (short) 0, (short)0,
							    (short)rw, 
	 				(short)rh);
		// Copy with black foreground and white background, then restore the colors
		QuickdrawFunctions.GetForeColor(sForeColor);
		QuickdrawFunctions.GetBackColor(sBackColor);
		QuickdrawFunctions.RGBForeColor(sRGBBlack);
		QuickdrawFunctions.RGBBackColor(sRGBWhite);
		QuickdrawFunctions.CopyBits
			(QuickdrawFunctions.GetPortBitMapForCopyBits(port), 
			 QuickdrawFunctions.GetPortBitMapForCopyBits(menuPort), rcontainer, rect, (short) 0, null);
		QuickdrawFunctions.RGBForeColor(sForeColor);
		QuickdrawFunctions.RGBBackColor(sBackColor);
		QuickdrawFunctions.SetPort(savedPort[0]);
	} finally {
		CarbonLock.release();
	}		 
    }

    /**
     * Static scratch for saving port colors, shared by all instances.
     */
    static byte[] sForeColor = new byte[6];
    static byte[] sBackColor = new byte[6];
    
    static byte[] sRGBBlack = {0,0,0,0,0,0};
    static byte[] sRGBWhite = {-1,-1,-1,-1,-1,-1};
    
	/**
	 * A DataPointer to a 16-bit value
	 */
	 
	 class WhichPtr extends DataPointer {
	 	
	 	/**
	 	 * Two-byte view of native memory at where.
	 	 */
	 	public WhichPtr(int where) {
	 		super(where, 2);
	 	}
	 	public WhichPtr(int where, short value) {
	 		super(where, 2);
	 		setShortAt(0, value);
	 	}
	 	short getValue() {return getShortAt(0);}
	 }

  Dimension fImgSize;
  java.awt.image.BufferedImage fImgBuffer;
    
    /**
     * Packs count entries of 8 bytes each into one buffer; setElement ignores indices at or beyond
     * the count.
     */
    class EventTypeSpecArray extends EventTypeSpecStruct {
        int fCount;
        public EventTypeSpecArray(int c) {
            super(c * 8);
            fCount = c;
        }
        void setElement(int i, EventTypeSpecStruct elem) {
            if (i < fCount) setBytesAt(i * 8, elem.getBytes());
        }
    } 

    protected void paintBorder(Graphics g) {
    	Border b = fChild.getBorder();
    	
    	if (b != null) {
    		b.paintBorder(fChild, g, 0, 0, getWidth(), getHeight());
    	}
    	
    }
    
    /**
     * Non-positive sizes become 10, and the image is reallocated only when it is missing or must
     * grow, so it never shrinks. If creation throws or gives an image with no QuickDraw port, both
     * fields become null and MenuDef draws nothing.
     */
    private void setImageSize(int width, int height) {
        if (width <= 0) width = 10;
        if (height <= 0) height = 10;
        if (fImgBuffer == null || fImgSize == null ||
	    width > fImgSize.width || height > fImgSize.height) {
	    try {
		fImgSize = new Dimension(width, height);
		fImgBuffer = (java.awt.image.BufferedImage)
				AbstractTheme.sAppearanceGraphics.
				    createNativeImage(width, height);
				
		if (AbstractTheme.sAppearanceGraphics.getPort(fImgBuffer) == -1) {
		    if (DEBUG) System.out.println("CarbonMDEF: I need an Image that supports QuickDraw!");
		    fImgSize = null;
		    fImgBuffer = null;
		}
	    } catch (Throwable t) {
		fImgSize = null;
		fImgBuffer = null;
	    }
	}
        
    }
    
    public boolean isEnabled() {
	 // Item 0 stands for the menu as a whole.
	 return MenuFunctions.IsMenuItemEnabled(fMenuInfo, (short)0);
    }
    
    private void setMenuSize(int width, int height) {
        // Native sizes change only after the definition procedure is installed.
        if (fMDEF != null) {
            MenuFunctions.SetMenuWidth(fMenuInfo, (short)width);
            MenuFunctions.SetMenuHeight(fMenuInfo, (short)height);
        }
    }
    
    /**
     * Order matters: native size first, then popup layout, then the image sized to match.
     */
    public void setSize(int width, int height) {
        setMenuSize(width, height);
        pack();
        setImageSize(width, height);
    }
    
    /**
     * Width and height come from the native menu, so they reflect what setMenuSize last pushed;
     * paintBorder uses them.
     */
    public int getWidth() {
        if (fMenuInfo == null) return 0;
        return MenuFunctions.GetMenuWidth(fMenuInfo);
    }
    
    public int getHeight() {
        if (fMenuInfo == null) return 0;
        return MenuFunctions.GetMenuHeight(fMenuInfo);
    }
    
    void setCarbonMDEF() {
        // Builds a definition spec around this object's callback and installs it on the native
        // menu under the lock.
        fMDEF = new MenuDefClosureUPP(this);
        if (fMDEF != null) {
             if (DEBUG) System.out.println(fInvoker.getLabel() + " has an mdef");
            fMDEFHandle = new MenuDefSpecStruct();
            
            fMDEFHandle.setDefType((short)0);
            fMDEFHandle.setDefProc(fMDEF.getProc());

            try {
            	CarbonLock.acquire();
		MenuFunctions.SetMenuDefinition(fMenuInfo, fMDEFHandle);
            } finally {
           		CarbonLock.release();
            }
        }
    }

   /**
    * The following are necessary to satisfy the Popup interface.
    */
 
    public void show(Component invoker) {
    }
        
    public void hide() {
    }

    public boolean isShowing() {
    	// Tracks menu opening and closing, not show and hide, which do nothing here.
    	return fVisible;
    }
    
    public void setLocationOnScreen(int x, int y) {
    }
    
    public java.awt.Rectangle getBoundsOnScreen() {
    	return new Rectangle(0, 0, 100, 100);
    }
    
    public void pack() {
    	// Sizes the popup to its preferred size and lays it out right away, so item bounds are
    	// valid for painting and hit tests.
    	fChild.setSize(fChild.getPreferredSize());
    	fChild.layout();
    } 
    
    public void addComponent(Component m, Object constraints) {
    }
    
    public void removeComponent(Component m) {
    	// Items are updated when the menu opens next
    	fItemsInvalid = true;
    }

}
