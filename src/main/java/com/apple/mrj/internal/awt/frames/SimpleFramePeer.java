/*
 * Abstract peer behind AWT windows, frames and dialogs; it ties the target component to a native
 * FrameHost that subclasses supply, along with menus, the activation queue, the window id and key
 * and mouse handling. Construction fixes size, position and colors, then builds the host, which
 * createHost can later rebuild. setVisible reorders the shared window list, shows or hides through
 * the superclass and the subclass, posts a focus-correction event and defers a size catch-up.
 * Static state is shared by all peers: the window list (its end is treated as the front), the
 * modal list and count, the single focused window and the current mouse target. Sizes pass through
 * the UI scale on the way in, and host-driven bounds changes are caught up through deferred events
 * on the component's queue.
 */
package com.apple.mrj.internal.awt.frames;

import com.apple.mrj.dnd.IncomingDrag;
import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.basepeers.SimpleComponentPeer;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.basepeers.VContainerPeer;
import com.apple.mrj.internal.awt.framehosts.CarbonControlFrameHost;
import com.apple.mrj.internal.awt.framehosts.CarbonWindowFrameHost;
import com.apple.mrj.internal.awt.framehosts.FrameHost;
import com.apple.mrj.internal.awt.graphics.AreaWithRectangleList;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.internal.awt.graphics.FlushLink;
import com.apple.mrj.internal.awt.graphics.FlushableFrame;
import com.apple.mrj.internal.awt.graphics.GraphicsRenderingInfo;
import com.apple.mrj.internal.awt.publicpeers.VMenuBarPeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.peer.ComponentPeer;
import java.awt.peer.DialogPeer;
import java.awt.peer.FramePeer;
import java.awt.peer.WindowPeer;
import java.security.AccessController;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;

import sun.awt.AWTAccessor;
import sun.awt.SunToolkit;
import sun.awt.im.InputMethodWindow;

public abstract class SimpleFramePeer extends VContainerPeer implements WindowPeer, FramePeer, DialogPeer, FlushableFrame {
	public static final boolean kUIScaling = true;
	/**
	 * Counter that gives each peer a sequential fID, which toString appends.
	 */
	static int sID = 0;
	int fID = sID++;
	
	private static final int kNotSet = 0;
	private static final int kNormal = 1;
	private static final int kUtility = 2;
	private static final int kFloating = 3;
	/**
	 * Filled in lazily by getFrameType; kNotSet means it has not been computed yet.
	 */
	int fFrameType = kNotSet;
	
	public static final String kPropGrowboxWindowsHidden = "com.apple.mrj.application.growbox.windowshidden";
	public static final String kPropGrowboxDialogsHidden = "com.apple.mrj.application.growbox.dialogshidden";
	public static final int kGrowBoxSize = 15;
	public static final String kPropWindowAlpha = "com.apple.windowalpha";
	public static final String kPropDialogAlpha = "com.apple.dialogalpha";
	public static final String kPropUIScale = "com.apple.uiscale";
	
	static boolean sGrowBoxHiddenForWindows = false;
	static boolean sGrowBoxHiddenForDialogs = false;
	
	/**
	 * Order matters: highlightChildWindows, setFocus and FocusCorrectionEvent treat higher indices
	 * as nearer the front, and showing a modal window moves it to the end.
	 */
	protected static Vector sWindows = new Vector(); // of SimpleFramePeers
	
	protected static Vector sModalWindows = new Vector(); // of SimpleFramePeers
	protected static int sModalCount = 0;
	protected static Object sModalLock = new Object();
	static final long kAutoFlushInterval = 500;
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_MM = false;
	public static final boolean DEBUG_DRAG = false;
	public static final boolean DEBUG_FLUSH = false;

	static Dimension kDefaultSize = new Dimension( 300, 200 );
	static Color kDefaultWindowBackground;
	static Color kDefaultFrameBackground;
	static Color kDefaultDialogBackground;
	static Color kDefaultModalDialogBackground;
	protected static SimpleFramePeer sFocusedWindow;
	protected static VComponentPeer sFocus;
	
	
	// --- DispatchEvent stuff (for focus corrections) ---
	protected static FocusCorrectionEvent sFocusCorrectionEvent = new FocusCorrectionEvent();
	
	
	/**
	 * Set by handleClick and used by drag and release handlers, so drags and releases go to the
	 * component that was pressed, across all peers.
	 */
	protected static SimpleComponentPeer sMouseTarget;
	
	
	// --- fields ---
	
	protected FrameHost fHost;
	public Rectangle fFrameLocalBounds;
	protected boolean fHighlighted;
	protected boolean fCollapsed;
	protected VComponentPeer fFocus;
	protected boolean fActivatePending = false;
	protected boolean fShown;
	/**
	 * Starts true and is latched to false by getWindowVisibleAccordingToOS once the host reports
	 * hidden; only handleUpdate sets it back to true.
	 */
	boolean fWindowShowingAccordingToOS = true;
	protected boolean fResizeable;
	protected boolean fModal;
	protected boolean fFlushingAllowed = true;
	protected boolean fFirstUpdateHandled = false;
	protected VMenuBarPeer fMenuBar;
	public static IncomingDrag sCurIncomingDrag;	
	/**
	 * Non-null until initiateDispose clears it, which is what isDisposed tests.
	 */
	FlushLink fFlushLink = new FlushLink(this);
	private boolean inSetFocus;
	Point fLocationOnScreen = new Point();
	Rectangle fHostClip;
	
	// Alpha support
	protected static float sDefaultAlpha = 1.0f;
	protected static float sDialogAlpha = 1.0f;
	protected float fAlpha = sDefaultAlpha;

	// UIscaling support
	public static float sUIScaleX = 1.0f;
	public static float sUIScaleY = 1.0f;
	/**
	 * Copied from the static scale when the peer is built, so a later change to the statics does
	 * not reach existing peers; setUIScalingValues changes one peer.
	 */
	public float fUIScaleX = sUIScaleX;
	public float fUIScaleY = sUIScaleY;
	
	public abstract void handleKeys(String s, byte modifiers, byte virtualKey, int charCode, boolean isRepeat);
	
	protected abstract void doMouseWheel( int x, int y, int clicks, int modifiers );
	protected abstract void doMouseTracking( int x, int y, int clicks, boolean draggingInput );
	
	
	
	// -- abstract methods

	// -- Focus support
	abstract EventQueue getActivationEventQueue();
    abstract void installMenus(SimpleFramePeer framePeer);
	abstract void removeMenus(SimpleFramePeer framePeer);	
	public abstract int getWindowID();
	public abstract void setState(int state);
	public abstract void setMenuBar(MenuBar menuBar);
	
	abstract FrameHost getHostForFramePeer(SimpleFramePeer framePeer);
	
	
	/**
	 * Order matters here: sizing, positioning and colors are settled on the target first, because
	 * createHost reads the title, resizability and visibility from it and setBounds needs a host
	 * to reconcile the position.
	 */
	SimpleFramePeer(Window win) {
		super(win);
		// use the superclass version rather than this.setVisible
		super.setVisible(false);
		
		// dimensions
		Dimension size = win.getSize();
		Point pos = win.getLocation();
		
		// The peer is its own owning window, so components under it resolve to this frame peer.
		fOwningWindow = this;
		
		/* Track the frame's local bounds from here on, starting before the native
		 * window is created.
		 */
		fFrameLocalBounds = new Rectangle(size);
		
		// A 0 in either dimension gets the default size for both the target and the bounds passed
		// to the host.
		size = this.initHandleZeroSize(win, size);
		pos = initPositionDialog(win, pos, size);
		
		this.initColors(win);
		initCreateHostReconcilePosition(win, pos, size);
	}
	
	// Initialize window size to default if no size set
	Dimension initHandleZeroSize(Window win, Dimension size)
	{
		// Example: a 300x0 window becomes 300x200 because either zero dimension triggers the
		// default.
		if (size.width == 0 || size.height == 0) {
			size = kDefaultSize;
			win.setSize(kDefaultSize);
		}

		return size;
	}

	// If this is a dialog, set alpha to dialog alpha default setting
	// and position it in the default place if it has no position yet
	Point initPositionDialog(Window win, Point pos, Dimension size)
	{
		// Plain windows and frames keep fAlpha as sDefaultAlpha and fModal false; only dialogs
		// take dialog alpha and modality here.
		if (isDialog()) {
			// Set alpha at dialog default
			this.fAlpha = sDialogAlpha;
			fModal = ((Dialog) win).isModal();
			
			// If dialog created without position, position on screen intelligently
			if (pos.x == 0 && pos.y == 0) {
				// Centered across and a third of the way down; on a 1024x768 screen a 300x200
				// dialog lands at (362, 189).
				pos.x = (VToolkit.sToolkit.getScreenWidth() - size.width) / 2;
				pos.y = (VToolkit.sToolkit.getScreenHeight() - size.height) / 3;
				win.setLocation(pos);
			}
		}
		
		return pos;
	}
	
	// Set colors for window based on default colors, if available
	void initColors(Window win)
	{
		// Compared by identity, so only a null background or the exact frame-default Color object
		// is replaced with the default for this kind of window.
		if (win.getBackground() == null || win.getBackground() == SimpleFramePeer.kDefaultFrameBackground) {
			Color defaultColor;
			
			if (this.isFrame())
				defaultColor = SimpleFramePeer.kDefaultFrameBackground;
			else
				if (this.isDialog())
					defaultColor = fModal ? kDefaultModalDialogBackground : kDefaultDialogBackground;
				else
					defaultColor = kDefaultWindowBackground;
			
			win.setBackground(defaultColor);
			this.setBackground(defaultColor);
		}
		// Whatever is still null on the target is filled from the peer's own values.
		if (win.getBackground() == null) 
		{
			win.setBackground( this.getBackground() );
		}
        if (win.getForeground() == null)
		{
			win.setForeground( this.getForeground() );
		}
        if (win.getFont() == null)
		{
			win.setFont( this.getFont() );
		}
	}
	
	// Create the window now to set up the desired style/size/position/zoom
	void initCreateHostReconcilePosition(Window win, Point pointLoc, Dimension size)
	{
		createHost();
				
		// The host may move the requested point, and both the peer bounds and the target take the
		// adjusted point.
		fHost.getReconciledPositionForHost(pointLoc);
		// The size is passed unscaled; setBounds applies the UI scale.
		this.setBounds(pointLoc.x, pointLoc.y, size.width, size.height);
		win.setLocation(pointLoc.x, pointLoc.y);
	}

	
	boolean getWindowVisibleAccordingToOS()
	{
		// Asks the host only while the latch is still true; once the host says hidden, the answer
		// stays false with no host call until handleUpdate resets it.
		if (fWindowShowingAccordingToOS)
			fWindowShowingAccordingToOS = fHost.isVisible();
		return fWindowShowingAccordingToOS;
	}	
	
	// --- Resize logic ---
	
	int fResizing = 0;
	
	public void setResizing(boolean resize) {
	}
	
	public boolean isResizing() {
		// True while fResizing is above zero; getShouldPaint and getShouldPaintOnPaintEvents hold
		// off painting in that state.
		return fResizing > 0;
	}
		
	// --- Flushing ---
	
	public void setFlushingAllowed(boolean allow) {
		fFlushingAllowed = true;
	}
	
	public abstract boolean isFrameEmbedded();
	
	public boolean getFlushingAllowed() {
		// Flushing also needs the host to report the window visible; flushAll(false) relies on
		// this.
		return fFlushingAllowed && getWindowVisibleAccordingToOS();
	}
	
	protected void createHost() {
		fResizeable = false;
		String title = null;
		FrameHost oldHost = null;
		
		// Title and resizability are re-read from the target each time, so a rebuilt host reflects
		// the target's current settings.
		if (isFrame()) {
			Frame frame = (Frame) fComponent;
			title = frame.getTitle();
			fResizeable = frame.isResizable();
		} else if (isDialog()) {
			Dialog dialog = (Dialog) fComponent;
			title = dialog.getTitle();
			fResizeable = dialog.isResizable();
		}
		
		// An existing host is detached and the peer removed before the new host is made; the old
		// host is disposed only after the new one is initialized and shown.
		if (fHost != null) {
			fHost.detach();
			remove();
			oldHost = fHost;
			fHost = null;
		}
		
		fHost = this.getHostForFramePeer(this);
		
		fHost.initialize();
		
		if (title != null) {
			this.setTitle(title);
		}
		
		// The new native window starts in the target's current visibility.
		fHost.showHide(fComponent.isVisible());
		
		if (oldHost != null)
			oldHost.initiateDispose(null);
		
		// Alpha support
		this._setAlpha(fAlpha);
	}
	
    public String toString() {
    	return super.toString() + " fID = " + fID;
    }

	public synchronized void initialize() {
		super.initialize();
		// Registering here appends the peer at the end of the shared list, the position treated as
		// the front.
		sWindows.addElement(this);
	}
	
	public void dispose() {
		// Before initiateDispose lets go of the target.
		VToolkit.windowPeerDisposed((Window) fComponent, this);
		// Hidden under the tree lock before disposal, so hiding runs its focus handling while the
		// host still exists.
		synchronized (fComponent.getTreeLock()) {
			if (fVisible) {
				setVisible(false);
			}
			initiateDispose();
		}
	}
	
	public void initiateDispose() {
		Window w = (Window) fComponent;
		// Focus is given up first, so sFocusedWindow never points at a peer that has left the
		// list.
		loseWindowFocus();
		sWindows.removeElement(this);
		super.initiateDispose();
		if (fHost != null) {
			fHost.initiateDispose(w);
			
			// Clears the pending focus-correction target if it is this peer, so a later dispatch
			// does not search on behalf of a disposed frame.
			synchronized (sFocusCorrectionEvent) {
				if (sFocusCorrectionEvent.fFramePeer == this) {
					sFocusCorrectionEvent.fFramePeer = null;
				}
			}
			
			// These are cleared only when a host existed; clearing fFlushLink is what makes
			// isDisposed return true.
			fHost = null;
			fFocus = null;
			fMenuBar = null;
			fFlushLink = null;
		}
	}
	
	public boolean isDisposed() {
		return fFlushLink == null;
	}
	
	public FrameHost getFrameHost() {
		return fHost;
	}
	
	public void handleBoundsChangingNoLiveResize() {
		setFlushingAllowed(false);
		setResizing(true);    
	}    	
	
	public void enterState_NoPaint_InvalidWindowHeight() {
		setResizing(true);    
	}    	
	
	public void enterState_NoPaint_ValidWindowHeight() {
	}
	
	public void enterState_CanPaint_ValidWindowHeight() {
		setPenCanUpdate(true);
		setResizing(false);    
	}    	
	
	public final int getWindowHeight() {
		// Reads fHost once into a local, so initiateDispose setting it to null cannot happen
		// between the check and the call; with no host the height is 0.
		FrameHost frameHost = fHost;
		if (frameHost != null) {
			return frameHost.getWindowHeight();
		}
		return 0;
	}
	
	
	// --- functions to manipulate the window ---
	
	public void toFront() {
		fHost.toFront();
	}

	public void toBack() {
		fHost.toBack();
	}

	public boolean isMacWindowHighlighted() {
		return true;
	}
	
	public void setModified(boolean mod) {
		// The host is used only when markInUse succeeds, and finally always pairs it with
		// doneUsingIt even if the host call throws.
		if (markInUse()) {
			try {
				fHost.setModified(mod);
			} finally {
				doneUsingIt();
			}
		}
	}
    
	public void setTitle(String title) {
		if (markInUse()) {
			try {
				fHost.setWindowTitle(title);
			} finally {
				doneUsingIt();
			}
		}
	}
	
	public void setResizable(boolean resizable) {
        if (markInUse()) {
            try {
                synchronized (fComponent.getTreeLock()) {
                
                    synchronized (this) {
                        if (resizable != fResizeable) {
                            // If the host cannot change resizability in place it is rebuilt, and
                            // createHost sets fResizeable from the target.
                            if (fHost.setResizable(resizable)) {
                                fResizeable = resizable;
                            } else {
                                createHost();
                            }
                        }
                    }
                }
            } finally {
                doneUsingIt();
            }
        }
    }
	
	public int getState() {
		return fCollapsed ? Frame.ICONIFIED : Frame.NORMAL;
	}

	protected void LOG(String title,String details)
	{
	}
	
	void handleSetVisibleCreateDialog() {
		boolean modal = ((Dialog)fComponent).isModal();
		// Runs only when modality changed since the last check; the background is swapped only if
		// it is null or still the default for the old modality, so colors set by the application
		// survive.
		if (fModal != modal) {
			fModal = modal;
			Color background = getBackground();
			if (background == null ||
				(background == kDefaultModalDialogBackground && !fModal) ||
				(background == kDefaultDialogBackground && fModal))
			{
				background = fModal ? kDefaultModalDialogBackground
									: kDefaultDialogBackground;
				fComponent.setBackground(background);
			}
			// The host is rebuilt after fModal is updated.
			this.createHost();
		}

		toFront();
	}

	void handleSetVisibleProcessWindowListAndPositionDialog() {		
		// A modal window, or any window shown for the first time while a modal dialog is up, moves
		// to the end of the list so it counts as in front of the modal.
		if (fModal || (!fShown && isModalDialogShowing())) {
			synchronized (sWindows) {
				sWindows.removeElement(this);
				sWindows.addElement(this);
			}
		}
		
		// position dialog
		if (!fShown && isDialog()) {
			Rectangle newBounds = fComponent.getBounds();
			//position it if someone looks un'configured'
			if (newBounds.x == 0 && newBounds.y == 0) {
				newBounds.x = (VToolkit.sToolkit.getScreenWidth() - newBounds.width) / 2;
				newBounds.y = (VToolkit.sToolkit.getScreenHeight() - newBounds.height) / 3;				
				fComponent.setLocation( newBounds.x, newBounds.y);
			}
		}		
	}
	
	
	
	boolean checkForParentCollapsed(boolean visible) {		
		// A plain window asked to show while its frame is collapsed stays hidden; handleCollapsed
		// relies on this to hide child windows.
		if (visible && isWindow()) {
			VFramePeer framePeer = (VFramePeer) getParentFramePeer();
			if (framePeer != null && framePeer.isCollapsed()) {
				visible = false;
			}
		}	
		
		return visible;
	}
	
	boolean checkForFireFocusCorrectionEvent(boolean visible) {
		boolean fireFocusCorrectionEvent = false;
		
		// Hiding always gives up window focus; when this peer held it, the frame peer is recorded
		// so the focus-correction event can pick another window.
		if (!visible) {
			fireFocusCorrectionEvent = sFocusedWindow == this;
			loseWindowFocus();			
			if (fireFocusCorrectionEvent) {
				synchronized(sFocusCorrectionEvent) {
					sFocusCorrectionEvent.fFramePeer = getFramePeer();
				}
			}
		}
		
		return fireFocusCorrectionEvent;	
	}
	
	abstract void actuallyShowWindowMaintainModalCount(boolean visible);

	int fInSetVisibleCount = 0;
	/**
	 * Runs the full sequence on the first call and afterwards only when visibility actually
	 * changes; the steps before super.setVisible arrange the dialog and the window list, and the
	 * steps after it update the native window, fix focus and catch up the size.
	 */
	public void setVisible(boolean visible) {
		if (fComponent == null) {
			return;
		}
		
		visible = checkForParentCollapsed(visible);
		
		if (!fShown || visible != this.isVisible()) {
			// kUIScaling is a true constant, so autofill is switched off for the native window on
			// every visibility change.
			if(kUIScaling)
				{
				// Make sure the window becomes un-autofilled
				CGSGraphics.CGSSetWindowAutofill(
					CGSGraphics.AWT2QuartzGetConnectionID(-1), 
					getWindowID(), 0);
				}
				
			if (visible && isDialog()) {
				handleSetVisibleCreateDialog();
			}
			
			if (visible) {
				handleSetVisibleProcessWindowListAndPositionDialog();
			}
			
			boolean fireFocusCorrectionEvent = checkForFireFocusCorrectionEvent(visible);
			
			int lockCount = 0;
			int unmapCount = 0;
			try 
			{
			    // The count is raised only while super.setVisible and the first paint run, and
			    // finally lowers it again even if they throw.
			    fInSetVisibleCount++;
     			super.setVisible( visible );
				if (visible) {
					fShown = true;
					paintImmediately();
				}			
			}
			finally
			{
				fInSetVisibleCount--;
			}
			
			actuallyShowWindowMaintainModalCount(visible);
			
			// Posted only after the window is hidden, so the dispatch no longer sees this peer as
			// a visible focus candidate.
			if (fireFocusCorrectionEvent)
				getActivationEventQueue().postEvent(sFocusCorrectionEvent);
			
			deferCatchUp();
		}
	}
	
	// called when the OS updates the window
	public void handleUpdate() {
		fWindowShowingAccordingToOS = true;
		
		// The first update only sets the flag; later updates re-check the surface bit depth and,
		// when forceCheckBitDepth returns true, repaint at once.
		if (fFirstUpdateHandled && forceCheckBitDepth()) {  // checks bit depth on surface, then redoes the decision to use GL
			if (fGraphicsConfiguration != null) {
				internalGetConfiguration().redoUseGLDecision();
			}
			setPenNeedsUpdate();
			paintImmediately();
		}
		
		fFirstUpdateHandled = true;
	}
	
	/**
	 * For a frame peer, family visibility is its own visibility.
	 */
	public boolean isFamilyVisible() {
		// Cached until fFamilyVisibilityUpToDate is cleared elsewhere.
		if (!fFamilyVisibilityUpToDate) {
			fFamilyVisible = fVisible;
			fFamilyVisibilityUpToDate = true;
		}

		return fFamilyVisible;
	}
	
	public void repurposeFrameToComponent(Component toPurpose) {
		repurposePeerToContext(SunToolkit.targetToAppContext(toPurpose));
	}
	
	public void repaint(long tm, int x, int y, int width, int height) {
		super.repaint(tm, x, y, width, height);
	}
	
	boolean fFirstNonActivatePaintImmediatelyDone = false;
	boolean fPaintingImmediately = false;
    public void paintImmediately() {
		// Set even when the window is not visible and nothing is painted.
		fFirstNonActivatePaintImmediatelyDone = true;

    	long startTime = System.currentTimeMillis();

		if (this.isVisible()) {
			// While true, getShouldPaint returns true even during a resize or while the host
			// reports the window hidden.
			fPaintingImmediately = true;
			super.paintImmediately();
			fPaintingImmediately = false;
		}
    }
	
	Rectangle fLastCatchUpBounds = new Rectangle(0,0,0,0);
	
	/**
	 * Bounds arriving from the host are stored without UI scaling and pushed to the target; the
	 * revalidate and repaint are left to a deferred event.
	 */
	public void fromHostSetBounds(int newX, int newY, int newWidth, int newHeight) {
		fBounds.setBounds(newX, newY, newWidth, newHeight);
		fFrameLocalBounds.setBounds(0, 0, newWidth, newHeight);
		
		fComponent.reshape(fBounds.x, fBounds.y, fBounds.width, fBounds.height);
		

	  if(true)
	  {
		deferCatchUp();
	  }
	  else
	  {		
		catchUp();	
		enterState_CanPaint_ValidWindowHeight();
		setResizing(false);	
	  }
	}

	void deferCatchUp()
	{		
		postEventForComponent(new CatchUpLiveDeferred(this));
	}

	/**
	 * Only the size is compared, so a pure move does nothing; e.g. going from 300x200 at (0,0) to
	 * 300x200 at (50,50) skips validate and repaint.
	 */
	void catchUpLive()
	{    	
		if(fBounds != null)
		{
			// A copy is stored, so later in-place changes to fBounds still count as a difference
			// on the next catch-up.
			Rectangle newBounds = fBounds.getBounds();
			if(!newBounds.getSize().equals(fLastCatchUpBounds.getSize()))
			{
				setPenNeedsUpdate();
				fComponent.validate();
				
				repaint();
				
				fLastCatchUpBounds = newBounds;
			}
		}
	}

	void catchUp()
	{    	
		// Unlike catchUpLive, this paints at once instead of posting a repaint.
		Rectangle newBounds = fBounds;
		
		if(!newBounds.getSize().equals(fLastCatchUpBounds.getSize()))
		{
			setPenNeedsUpdate();
			fComponent.validate();

			paintImmediately();	
			
			fLastCatchUpBounds = newBounds.getBounds();
		}
	}
	void deferSetBoundsValidation()
	{
		postEventForComponent(new ValidateComponentDeferred(this));
	}
	
	/**
	 * Width and height are multiplied by the peer's UI scale, position is not: at scale 2,
	 * setBounds(10, 20, 300, 200) asks for a 600x400 window at (10, 20).
	 */
	public void setBounds(int newX, int newY, int newWidth, int newHeight) {
		newWidth = (int) (newWidth * fUIScaleX);
		newHeight = (int) (newHeight * fUIScaleY);
		Point loc = new Point(newX, newY);
		Point mappedLoc = new Point(newX, newY);
		if (fHost != null) {
			// The host may move the point; the change test and the stored bounds use the moved
			// point, while the host itself is given the requested one.
			fHost.getReconciledPositionForHost(mappedLoc);
		}
		
		boolean componentBoundsChanged = fBounds.x != mappedLoc.x || fBounds.y != mappedLoc.y || fBounds.width != newWidth || fBounds.height != newHeight;
		if (componentBoundsChanged) {
			if (fHost != null) {
				fHost.setBounds(newX, newY, newWidth, newHeight);
			}
			
			fLocationOnScreen.x = newX;
			fLocationOnScreen.y = newY;

			// A size change goes through the superclass and a deferred validation; a pure move
			// updates fBounds directly when the host kept the point, or reshapes the target when
			// the host moved it.
			if (newWidth != fBounds.width || newHeight != fBounds.height) {
				super.setBounds(mappedLoc.x, mappedLoc.y, newWidth, newHeight);			
				deferSetBoundsValidation();
			} else {
				if (mappedLoc.equals(loc)) {
					fBounds.reshape(mappedLoc.x, mappedLoc.y, newWidth, newHeight);
				} else {
					fComponent.reshape(mappedLoc.x, mappedLoc.y, newWidth, newHeight);
				}
			}
			fFrameLocalBounds.setBounds(0, 0, newWidth, newHeight);		
			
			// The drawing surface is updated only when a graphics configuration exists and the
			// peer is visible.
			if(fGraphicsConfiguration != null && isVisible())
				internalGetConfiguration().updateSurface();
		}
	}
	
	public Insets getInsets() {
		return fHost.getInsets();
	}
	
	public void embeddedFrameShowFrameOnlySetLocation(int tx, int ty) {

		Point translate = getProperLocationOfFramePeer( tx, ty);
		setBounds( translate.x, translate.y, fBounds.width, fBounds.height );
	}
	
	Point getProperLocationOfFramePeer(int tx, int ty)
	{
		if (fHost instanceof CarbonControlFrameHost) {
			return new Point(tx, ty);
		} else {
			return new Point(tx, ty);
		}
	}
	
	public void getLocalFromWindowCoordinates(Rectangle r) {
	}
	
	public void getLocalFromWindowCoordinates(Point p) {
	}
	
	public void getWindowFromLocalCoordinates(Point p) {
	}
	
	public void getHostClip(Rectangle r) {				
		if (fHostClip != null) {
			// Without a clip set by setHostClip, the clip is the whole frame from the origin.
			r.setBounds(fHostClip);
		} else {
			r.setBounds(new Rectangle(0, 0, fBounds.width, fBounds.height));
		}
	}

	public void setHostClip(int x, int y, int width, int height) {
		// Clipped to the frame's local bounds, so a clip larger than the frame shrinks to the
		// frame.
		fHostClip = fFrameLocalBounds.intersection(new Rectangle(x, y, width, height));
		
		this.internalInvalidateBoundsAndClip();
	}

	public boolean getNeedsGrowBoxPainting() {
		boolean needDialogsHidden = !sGrowBoxHiddenForDialogs && isDialog();
		boolean needWindowsHidden = !sGrowBoxHiddenForWindows && !isDialog();
		boolean needGrowBoxHidden = needDialogsHidden || needWindowsHidden;
		// All conditions must hold: titled normal frame, grow box not hidden by the property for
		// this kind of window, resizable, a Carbon window host, and the host reports that the grow
		// box intrudes.
		return isTitleBarFrame() && needGrowBoxHidden && isResizeable() && fHost instanceof CarbonWindowFrameHost && ((CarbonWindowFrameHost) fHost).getGrowBoxIntrudes();
	}

	/**
	 * Return the AreaWithRectangleList that's the bounds-based baseline clip
	 * for this frame peer.
	 *
 	 */
	public AreaWithRectangleList internalGetBaseClip(boolean inPaint) {
		Rectangle R = new Rectangle();
		getHostClip(R);
		AreaWithRectangleList clip = new AreaWithRectangleList(R);
		
		int bottomMarginHeight = kGrowBoxSize;
		int rightMarginWidth = kGrowBoxSize;
		
		if (isTitleBarFrame() && fHost instanceof CarbonWindowFrameHost) {
				// For a titled frame in a Carbon window host, a 22-pixel band across the top is
				// removed; with a 400x300 frame that is (0, 0, 400, 22).
				clip.subtract(0, 0, fBounds.width, 22);
			if (getNeedsGrowBoxPainting()) {
				// The grow-box corner is also removed; with a 400x300 frame that is (385, 285, 15,
				// 15).
				clip.subtract( fBounds.width - rightMarginWidth, fBounds.height - bottomMarginHeight, rightMarginWidth, bottomMarginHeight );
			}
		}

		return clip;
	}
	
	Point fCacheGlobalPoint = new Point(0,0);
	public void getWindowFromGlobalCoordinates(Point pt) {
    	// fCacheGlobalPoint is one buffer shared by every call on this peer, so callers are
    	// serialized on it.
    	synchronized (fCacheGlobalPoint) {
    		Point globalPos = fHost.getFrameGlobalPosition(fCacheGlobalPoint);
			pt.x -= globalPos.x;
			pt.y -= globalPos.y;
    	}
	}
	
	/**
	 * Get the GraphicsRenderingInfo for this frame peer. 
	 */
	public GraphicsRenderingInfo getGraphicsRenderingInfo() {
		Point contentOrigin = null;
		int borderHeight = 0;

		// A control host offsets the content origin by the menu bar height from the peer's own
		// bounds; any other host must be a CarbonWindowFrameHost, or the cast throws, and gives
		// its bottom inset as the border height.
		if (fHost instanceof CarbonControlFrameHost) {
			int menuBarHeight = CarbonWindowFrameHost.GetMenuBarHeight();
			contentOrigin = new Point(fBounds.x, fBounds.y + menuBarHeight);
		} else {
			Insets insets = ((CarbonWindowFrameHost) fHost).getInsets();
			contentOrigin = new Point(0, 0);  // ignore this!
			borderHeight = insets.bottom;
		}

		return new GraphicsRenderingInfo(borderHeight, this.getWindowHeight(), contentOrigin.x, contentOrigin.y, fBounds.width, fBounds.height);
	}
	
	public void getLocationOnScreen(Point pt) {
   		// With no host the point becomes (0,0); if markInUse fails the point is left unchanged.
   		if (fHost != null) {
   			if (markInUse()) {
   				try {
					fHost.getFrameGlobalPosition(pt);
   				} finally {
   					doneUsingIt();
   				}
   			}
   		} else {
   			pt.x = 0;
   			pt.y = 0;
   		}
	}
	
	public Dimension getMinimumSize() {
		// The host's minimum content size is widened by the insets, so the result is an outer
		// size.
		Dimension result = fHost.getMinimumContentSize();
		Insets insets = getInsets();
		result.width += insets.left + insets.right;
		result.height += insets.top + insets.bottom;
		return result;
	}


	public final void checkUpdate() {
	}

	void checkComponent(String tag) {
		if (fComponent == null) {
			System.err.println("checkComponent!!! " + tag);
			System.err.println("this = " + this);
		}
	}
	 
	public void NotifyAllOfCoreGraphicsLocationUpdate() {
		notifyAll( 10002 );
	}

	
	public FlushLink getLink() {
		return fFlushLink;
	}	
	
	VComponentPeer	fSurfaceOwner = null;
	public VComponentPeer getSurfaceOwner() {
		return fSurfaceOwner;
	}
	
	public void setSurfaceOwner(VComponentPeer peer) {
		fSurfaceOwner = peer;
	}	
	
	
	public boolean isHighlighted() {
		return fHighlighted;
	}
	
	public boolean isFocusedWindow() {
		return this == sFocusedWindow;
	}
	
	public static SimpleFramePeer getFocusedWindow() {
		return sFocusedWindow;
	}
	
	protected Frame getFrame() {
		Component component = this.fComponent;
		
		if (component != null) {
			// Climbs the parent chain to the nearest Frame; returns null when there is none.
			while (component != null && !(component instanceof Frame)) {
				component = component.getParent();
			}
			return (Frame) component;
		} else {
			return null;
		}
	}

	public SimpleFramePeer getParentFramePeer() {
		// Frames have no parent frame peer; dialogs and windows resolve to the peer of their
		// enclosing Frame.
		if (fComponent instanceof Frame) {
			return null;
		}

		return getFramePeer();
	}
	
	protected SimpleFramePeer getFramePeer() {
		if (fComponent instanceof Frame) {
			return this;
		}
		Frame frame = getFrame();
		if (frame == null) {
			return null;
		}
		return (SimpleFramePeer) AWTAccessor.getComponentAccessor().getPeer(frame);
	}
	
	public boolean isWindow() {
		return !isFrame() && !isDialog();
	}

	public boolean isFrame() {
		return fComponent instanceof Frame;
	}
	public boolean isDialog() {		
		return fComponent instanceof Dialog;
	}
	public boolean isCollapsed() {
		return fCollapsed;
	}
	public boolean isResizeable() {
		return fResizeable;
	}
	
	public static SimpleFramePeer[] getWindowList() {
		// Copied under the list lock, so callers can iterate without holding it.
		synchronized (sWindows) {
			SimpleFramePeer[] windowList = new SimpleFramePeer[sWindows.size()];
			sWindows.copyInto(windowList);
			return windowList;
		}
	}
	
	protected void setHighlighted(boolean highlighted) {

		// Child windows are notified only when the highlight state really changes.
		if (highlighted != fHighlighted) {
			fHighlighted = highlighted;
			highlightChildWindows(highlighted);
		}
	}	
	
	public static boolean isDefaultColor(Color background) {
		return background == kDefaultWindowBackground || 
			   background == kDefaultFrameBackground || 
			   background == kDefaultDialogBackground ||
			   background == kDefaultModalDialogBackground;
	}	
	
	static void dumpActiveWindow() {
		if (sFocusedWindow == null) {
			System.out.println("Active Window Null");
		}
		else {	
			sFocusedWindow.getFrame().list();
		}
	}
	
	protected void highlightChildWindows(boolean highlighted) 
	{
		
		// Plain windows never propagate highlighting.
		if ((isFrame() || isDialog())) 
		{
			SimpleFramePeer parent = getFramePeer();
			SimpleFramePeer modalChild = null;
			
			/* Current modal dialog takes precedence as do any underlying modal windows 
			 * already in the Modal Windows list.
			 */
			if (highlighted && isModalDialogShowing()) {
				// When a modal dialog is up and this window is highlighted, the newest modal
				// window bounds the walk below.
				synchronized (sModalLock) { 
					if (sModalWindows.size() > 0) 
						modalChild = (SimpleFramePeer) sModalWindows.lastElement();
				}
			}
			synchronized (sWindows) {
				int i = -1;
				if (modalChild != null) {
					i = sWindows.indexOf(modalChild);
				}
				// indexOf gives -1 when there is no modal child or it is not listed, and then the
				// loop covers the whole list.
				int modalChildIndex = i;
				// Walks from the end down to just above the modal child, notifying plain windows
				// parented to this frame; windows at or below the modal child are left alone.
				for (i = sWindows.size() - 1; i > modalChildIndex; i--) {
					SimpleFramePeer child = (SimpleFramePeer) sWindows.elementAt(i);
					if (child.isWindow() && child.getParentPeer() == parent) {
						child.notifyAll(highlighted ? 1 : 0);
					}
				}				
			}
		}
	}
	
	
	// -- FlushableFrame implementation --

	public void flushAll(boolean force) {
		// A forced flush ignores getFlushingAllowed, so it happens even while the host reports the
		// window hidden.
		if (force || getFlushingAllowed()) {
			super.flushAll();
		}
	}
	
	// --- utilities ---
	
	VComponentPeer getFocus() {
		return fFocus;
	}	
	
	
	protected static class FocusCorrectionEvent extends AWTEvent implements ActiveEvent {
		protected SimpleFramePeer fFramePeer = null;
		
		public FocusCorrectionEvent() {
			super (new Object(), 2010 );
		}

		public void dispatch() {
			// Nothing to correct if some visible window already holds focus.
			if (sFocusedWindow != null && sFocusedWindow.isVisible()) {
				return;
			}
			
			SimpleFramePeer framePeer;
			
			// The target frame is taken and cleared in one step, so the shared event carries no
			// stale frame into a later dispatch.
			synchronized (this) {
				framePeer = fFramePeer;
				fFramePeer = null;
			}
			
			// traverse list of windows looking for right one to make active:
			SimpleFramePeer firstFrameFrameWindow = null;
			SimpleFramePeer firstFrame = null;
			SimpleFramePeer firstFrameWindow = null;
			SimpleFramePeer firstAny = null;
			synchronized (sWindows) {
				// Only highlighted, visible peers count, scanned from the end of the list.
				for (int i = sWindows.size() - 1; i >= 0; i--) {
					SimpleFramePeer framePeer2 = (SimpleFramePeer) sWindows.elementAt(i);

					if (!framePeer2.isHighlighted() || !framePeer2.isVisible()) {
						continue;
					}

					if (framePeer2.getFramePeer() == framePeer) {
						// A frame or dialog belonging to the recorded frame wins at once; the
						// first plain window of that frame is kept as a fallback.
						if (!framePeer2.isWindow()) {
							firstFrameFrameWindow = framePeer2;
							break;
						} else if (firstFrame == null) {
							firstFrame = framePeer2;
						}
					} else if (framePeer2.isWindow()) {
						if (firstFrameWindow == null) {
							firstFrameWindow = framePeer2;
						}
					} else if (firstAny == null) {
						firstAny = framePeer2;
					}
				}
			}

			// Without such a frame or dialog, the order of preference is a frame or dialog of
			// another frame, then a plain window of the recorded frame, then a plain window of
			// another frame.
			if (firstFrameFrameWindow == null) {
				if (firstAny != null) {
					firstFrameFrameWindow = firstAny;
				} else if (firstFrame != null) {
					firstFrameFrameWindow = firstFrame;
				} else {
					firstFrameFrameWindow = firstFrameWindow;
				}
			}
			
			if (firstFrameFrameWindow != null) {
				firstFrameFrameWindow.acquireWindowFocus(true);
			}
		}
	}
	
	
	
	public void handleMouseWheelMoved( int x, int y, int clicks, int modifiers ) {
		if (fComponent == null) {
			return;
		}
		// ignored while a drag is in progress
		if (sCurIncomingDrag != null) {
			return;
		}
		doMouseWheel(x, y, clicks, modifiers );
	}

	public void handleMouseOver( int x, int y, int modifiers ) {
		if (fComponent == null) {
			return;
		}
		// ignored while a drag is in progress
		if (sCurIncomingDrag != null) {
			return;
		}
		doMouseTracking( x, y, modifiers, false );
	}
	
	/** 
	 * handleMouseDragged called for window manager events.
	 */
	public void handleMouseDragged( int x, int y, int modifiers, long nsTime ) {
		if (fComponent == null) {
			return;
		}
		
		doMouseTracking( x, y, modifiers, true );
		
		if (sMouseTarget != null) {
			Point windowPtLocation = new Point( x, y );
			mapFrameToChildCoord( sMouseTarget, windowPtLocation );
			sMouseTarget.mouseDragged( windowPtLocation.x, windowPtLocation.y, modifiers, nsTime );
		}
	}
	
	public void handleMouseReleased( int x, int y, int modifiers, long nsTime ) {
		if (fComponent == null) {
			return;
		}
		
		if (sMouseTarget != null) {
			Point windowPtLocation = new Point( x, y );
			mapFrameToChildCoord( sMouseTarget, windowPtLocation );
			sMouseTarget.mouseReleased( windowPtLocation.x, windowPtLocation.y, modifiers, nsTime );
		}
	}

	/**
	 * Returns true if the click is consumed here, otherwise false and the caller
	 * will keep parsing the event.
	 */
	public boolean handleClick( short scaledX, short scaledY, int modifiers, long nsTime ) {
		// Reports the click as consumed when the target is gone, so callers stop processing it.
		if (this.fComponent == null) {
			return true;
		}
		
		if (markInUse()) {
			try {
				// Compound division on a short truncates back to short; at scale 1.5 an x of 300
				// becomes 200.
				scaledX /= fUIScaleX;
				scaledY /= fUIScaleY;
				
				Point windowPtLocation = new Point();
				// The hit component becomes the shared mouse target for later drag and release
				// events.
				sMouseTarget = getHitComponent(scaledX, scaledY, windowPtLocation);
				sMouseTarget.mousePressed(windowPtLocation, modifiers, nsTime);
				
				return true;
			}
			finally {
				doneUsingIt();		
			}	
		}
	    
    	// Reached only when markInUse fails.
    	return false;
	}

	public void mapFrameToChildCoord(SimpleComponentPeer child, Point destPt) {
		EventHandlingComponentPeer parent = child;
		// Subtracts each ancestor's offset up to this frame; a child at (10,20) inside a panel at
		// (5,5) turns (50,60) into (35,35).
		while (parent != null && parent != this) {
			destPt.x -= parent.fBounds.x;
			destPt.y -= parent.fBounds.y;
			parent = parent.getParent();
		}
	}
	
	
	
	// --- notification handlers ---

	protected void postWindowEvent( int what ) {
		// Plain windows get no window events from this peer.
		if (isFrame() || isDialog()) {
			AWTEvent windowEvent = new WindowEvent((Window) fComponent, what);
			
			this.postEventForComponent(windowEvent);
		}
	}
	
	public void setIconImage(Image img)
	{
	}
	
	public String getTitle() {
		String result = null;
		if (markInUse()) {
			try {
				if (fComponent instanceof Frame) {
					result = ((Frame) fComponent).getTitle();
				}
			} finally {
				doneUsingIt();
			}
		}

		return result;
	}
	
	// returns 2 to traverse forwards, 3 to traverse backwards, 0 for no action
	public int handleFocusTraversalEvent(KeyEvent evt) {
		int action = 0;
		
		if (evt.getKeyCode() == KeyEvent.VK_TAB && evt.getID() == KeyEvent.KEY_PRESSED) {
			// Addition binds tighter than &, and the four masks are distinct bits, so this keeps
			// just the shift, control, meta and alt bits; Tab alone gives 2, Shift-Tab gives 3,
			// any other combination 0.
			int modifiers = evt.getModifiers() & KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK + KeyEvent.META_MASK + KeyEvent.ALT_MASK;
			if (modifiers == 0) {
				action = 2;
			}
			else if (modifiers == KeyEvent.SHIFT_MASK) {
				action = 3;						
			}
		}
		return action;
	}
	
		
	public void handleCollapsed(boolean collapsed) {
		if (markInUse()) {
			try {
				// Repeated calls with the same state do nothing; the window and its children get
				// one event per change.
				if (fCollapsed != collapsed) {
					fCollapsed = collapsed;
					int eventID = collapsed ? WindowEvent.WINDOW_ICONIFIED : WindowEvent.WINDOW_DEICONIFIED;

					postWindowEvent(eventID);

					Vector localWindows;
					synchronized (sWindows) {
						// A snapshot, since setVisible on a child can reorder the shared list.
						localWindows = (Vector) sWindows.clone();
					}

					for (int i = localWindows.size() - 1; i >= 0; i--) {
						SimpleFramePeer peer = (SimpleFramePeer) localWindows.elementAt(i);
						if (peer == null) continue;
						if (peer.markInUse()) {
							try {
								if (!peer.isWindow() || peer.getParentPeer() != this) {
									// if not a child window of us, skip
									continue;
								}

								if (!peer.fComponent.isVisible()) {
									// if it wasn't visible before, leave the situation alone
									continue;
								}

								// Only children whose peer visibility equals the new collapsed
								// state are touched: visible ones when collapsing, hidden ones
								// when expanding.
								if (collapsed != peer.isVisible()) {
									continue;
								}

								// Always passes true: while collapsing, checkForParentCollapsed
								// turns it into false because fCollapsed is already set, so the
								// child hides; while expanding, the child shows.
								peer.setVisible(true);
								peer.postWindowEvent(eventID);
							} finally {
								peer.doneUsingIt();
							}
						}
					}
   				}
				// After expanding, handleUpdate resets the OS-visibility latch and re-checks the
				// surface.
				if (!collapsed) {
					handleUpdate();
				}
			} finally {
				doneUsingIt();
			}
		}
	}

	boolean isModalDialogShowing() {
		return (sModalCount > 0);
	}
	
	public void _setAlpha(int alpha) 
	{
	// Maps the 0–255 range to 0.0–1.0; 128 gives about 0.502.
	this._setAlpha((float)alpha/255f);
	}
	
	public float getWindowAlpha() 
	{
		return fAlpha;
	}
	
	public void _setAlpha(float alpha) 
	{
		// The value is kept even when there is no native window yet, and createHost pushes it once
		// one exists.
		fAlpha = alpha;

		if (this.getWindowID() != 0)
		{
			// Every alpha, opaque included, is pushed to the native side.
			CGSGraphics.AWT2QuartzSetWindowAlpha(this.getWindowID(), fAlpha);
		}
	}	
	
	public void setFocus(VComponentPeer peer) {
		synchronized (fComponent.getTreeLock()) {
			boolean isFocusedWindow = true;
			boolean canFocus = true;
			
			// A window that is not focused may not take focus while a modal dialog is up, unless
			// it sits at or above the newest modal window in the list.
			synchronized (sModalLock) {
				isFocusedWindow = isFocusedWindow();
					
				canFocus = isFocusedWindow || !isModalDialogShowing();
				
				if (!canFocus) {
					SimpleFramePeer parent = null;
					if (sModalWindows.size() >0)
					{
						parent = (SimpleFramePeer) sModalWindows.lastElement();
					}
					synchronized (sWindows) {
						int i = -1;
						if (parent != null) {
							i = sWindows.indexOf(parent);
						}
						int parentIndex = i;
						// make sure we don't attempt to focus a window below the current modal dialog.
						int index = sWindows.indexOf(this);
						// With an empty modal list parentIndex is -1, so any listed window passes.
						canFocus = index >= parentIndex;
					}
				}				
			}
			
			if (canFocus) {
				EventHandlingComponentPeer oldFocus = fFocus;
				// Also runs when the peer is unchanged but this window is not focused, so the
				// window still gets activated.
				if (oldFocus != peer || !isFocusedWindow) {
					fFocus = peer;					
					
					if (oldFocus != null && oldFocus != peer) {
							oldFocus.lostFocus(false);	
					}
					if (peer != null) {
						// In the focused window the component gets focus directly; otherwise the
						// window is raised only if it belongs to a different frame than the
						// focused one, then activated without searching for a default focus.
						if (isFocusedWindow) {
							peer.gotFocus();
						} else {
							boolean isSameFrame = false;
							
							SimpleFramePeer newFrame = this.getFramePeer();
							
							if (sFocusedWindow != null) {
								isSameFrame = (sFocusedWindow.getFramePeer() == newFrame);
							}
							
							if (!isSameFrame) {
								toFront();
							}
							acquireWindowFocus(false);							
						}
					}
				}
			}			
		}
	}

	VComponentPeer getFocusPeer() {
		Window window = (Window) fComponent;
		Component focusOwner = window.getFocusOwner();
		
		// Walks up from the AWT focus owner to the first ancestor whose peer is a VComponentPeer;
		// null when there is none.
		while (focusOwner != null) {
			ComponentPeer peer = AWTAccessor.getComponentAccessor().getPeer(focusOwner);
			if (peer != null && peer instanceof VComponentPeer) {
				return (VComponentPeer) peer;
			} else {
				focusOwner = focusOwner.getParent();
			}
		}
		
		return null;
	}
	
	
	void setDefaultFocus(boolean setFocus) {
		checkComponent("setDefaultFocus");
		
		// If we don't have a default focused component, set the first focusable component
		if (!setFocus) {
			return;
		}

		// First a depth-first search for a visible, enabled, focus-traversable component; failing
		// that, follow the chain of first children while they are visible and enabled.
		if (setDefaultFocus((Container) fComponent)) {
			return;
		}
			
		Component compToFocus = fComponent;
		synchronized (fComponent.getTreeLock()) {
			while (compToFocus instanceof Container && ((Container) compToFocus).getComponentCount() > 0) {
				Container cont = (Container) compToFocus;
				Component firstComp = cont.getComponent(0);
				if (firstComp.isVisible() && firstComp.isEnabled()) {
					compToFocus = firstComp;
				} else {
					break;
				}
			}
		}	
				
		// The fallback requests focus for any container even when it is not focus traversable.
		if (compToFocus.isFocusTraversable() || compToFocus instanceof Container) {
			compToFocus.requestFocus();
		}
	}
	
	private boolean setDefaultFocus(Container cont) {
		int cc = cont.getComponentCount();
		for (int i = 0; i < cc; i++) {
			Component comp = cont.getComponent(i);
			// The first matching component in child order wins, and nested containers are searched
			// before later siblings.
			if (comp.isVisible() && comp.isEnabled() && comp.isFocusTraversable()) {
				comp.requestFocus();
				return true;
			}
			if (comp instanceof Container && comp.isVisible() && comp.isEnabled()) {
				if (setDefaultFocus((Container) comp))
					return true;
			}
		}
		return false;
	}
	
	public void notify(int what) {
		VToolkit.notifyToolkit(what);
		
		super.notify(what);
		
		// Codes 0 and 2 unhighlight, 1 highlights, and 3 uses isMacWindowHighlighted, which always
		// returns true here; other codes change nothing.
		switch (what) {
			case 0:
				setHighlighted(false);
				break;

			case 1:
				setHighlighted(true);
				break;

			case 2:
				setHighlighted(false);
				break;

			case 3:
				setHighlighted(isMacWindowHighlighted());
				break;
		}
	}
	
	protected void notifyActivate(int wasActive) {
		if (isFrame() || isDialog()) {
			// Codes 1 and 3 count as activation; anything else posts a deactivation.
			boolean active = (wasActive == 1 || 
							  wasActive == 3);
			
			postWindowEvent(active ? WindowEvent.WINDOW_ACTIVATED : WindowEvent.WINDOW_DEACTIVATED );
			
			updateComponentTreeUIActivation(fComponent, active ? Boolean.TRUE : Boolean.FALSE);
		}
	}
	
	
	protected void notifyFocus(int notifyFocusEvent) {
		if (markInUse()) {
			try {
				switch (notifyFocusEvent) {
					case 0:
						loseWindowFocus();
						break;

					case 1:
						if (isFrame() || isDialog()) {
							acquireWindowFocus(true);
						}
						break;

					case 2:
						loseWindowFocus();
						break;

					case 3:
						if ((isFrame() || isDialog()) && isMacWindowHighlighted()) {
							acquireWindowFocus(true);
						}
						break;
				}
			} finally {
				doneUsingIt();
			}
		}
	}
	
	protected void acquireWindowFocus(boolean doFocus) {
		synchronized (fComponent.getTreeLock()) {
			// Does nothing when this peer already holds focus; otherwise the previous holder gives
			// up focus first, so only one peer is ever sFocusedWindow.
			if (sFocusedWindow != this) {
				if (sFocusedWindow != null) {
					sFocusedWindow.loseWindowFocus();
				}
			
				sFocusedWindow = this;				
				// Menus come from the frame peer, so a dialog or window shows its frame's menus.
				installMenus(this.getFramePeer());
				
				// A component already recorded as focused gets focus back; otherwise a default is
				// searched only when doFocus is true.
				if (this.getFocus() == null) {
					setDefaultFocus(doFocus);
				} else {
					getFocus().gotFocus();
				}
				
				if (isFrame() || isDialog()) {
					postWindowEvent(WindowEvent.WINDOW_ACTIVATED);
					updateComponentTreeUIActivation(fComponent, Boolean.TRUE);
				}
			}
		}
	}
	
	protected void loseWindowFocus() {
		// Checked again under the tree lock so two threads cannot both clear focus and run the
		// teardown twice.
		if (sFocusedWindow == this) {
			synchronized (fComponent.getTreeLock()) {
				if (sFocusedWindow == this) {
					sFocusedWindow = null;
					
					EventHandlingComponentPeer focus = getFocus();
					if (focus != null) {
						focus.lostFocus(true);
					}
	
					if (isFrame() || isDialog()) {
						// Embedded frames clear focus but post no deactivation event and leave the
						// client property alone.
						if (!this.isEmbedded())
						{
							postWindowEvent(WindowEvent.WINDOW_DEACTIVATED);
							updateComponentTreeUIActivation(fComponent, Boolean.FALSE);
						}
					}
	
					removeMenus(getFramePeer());
				}
			}
		}
	}

	/**
	 * Sets the "Frame.active" client property on every JComponent in the tree, using
	 * getMenuComponents for a JMenu so its popup items are reached.
	 */
	private static void updateComponentTreeUIActivation(Component c, Object active) {
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			jc.putClientProperty("Frame.active", active);
		}
		Component[] children = null;
		if (c instanceof JMenu) {
			JMenu menu = (JMenu) c;
			children = menu.getMenuComponents();
		} else if (c instanceof Container) {
			Container cont = (Container) c;
			children = cont.getComponents();
		}
		if (children != null)
			for (int i = 0; i < children.length; i++)
				updateComponentTreeUIActivation(children[i], active);
	}	
	
	public boolean isTitleBarFrame() {
		return getFrameType() == kNormal;
	}	
	
	int getFrameType() {
		// Computed once and cached: frames are normal unless they are an InputMethodWindow
		// (utility), dialogs are normal, and plain windows are floating.
		if (fFrameType == kNotSet) {
			Component comp = this.getComponent();
			int type = kNormal;
			if (isFrame()) {
				Frame frame = (Frame) comp;
				if (frame instanceof InputMethodWindow) {
					type = kUtility;
				}
			} else if (isDialog()) {
			} else {
				type = kFloating;
			}
			fFrameType = type;
		}
		
		return fFrameType;
	}
	
	public void onShownRepaint() {
		// Nothing is repainted until the first show.
		if (fShown) {
			repaint();
		}
	}
	
	public void setUIScalingValues(float newUIScaleX, float newUIScaleY)
	{
		// The ratio is divided back out by the new scale, and setBounds multiplies by that scale
		// again; a 200-wide window at scale 1 set to scale 2 passes 200 and ends up 400 wide.
		float ratioX = newUIScaleX / fUIScaleX;
		float ratioY = newUIScaleY / fUIScaleY;
		fUIScaleX = newUIScaleX;
		fUIScaleY = newUIScaleY;

		// Update our sizes and repaint
		this.setBounds(fBounds.x, fBounds.y, (int) (fBounds.width * ratioX / fUIScaleX), (int) (fBounds.height * ratioY / fUIScaleY));
		repaint();
	}
	
	public int mapScaledUIX(int x)
	{
		return (int)(x / fUIScaleX);
	}
	
	public int mapScaledUIY(int y)
	{
		return (int)(y / fUIScaleY);
	}
	
	public Point getFrameOffsetInHost()
	{
		return fHost.getFrameOffsetInHost();
	}
	
	protected boolean fShouldPaintOnPaintEvents = true;
	/**
	 * Grow-box flags need the exact string "true"; a malformed alpha or scale value throws, skips
	 * any property not yet parsed and leaves window alpha at 1.
	 */
	static 
	{
		String growboxDialogsHiddenProp = AccessController.doPrivileged(
			new sun.security.action.GetPropertyAction(kPropGrowboxDialogsHidden));
		String growboxWindowsHiddenProp = AccessController.doPrivileged(
			new sun.security.action.GetPropertyAction(kPropGrowboxWindowsHidden));
		sGrowBoxHiddenForWindows = (growboxWindowsHiddenProp != null && growboxWindowsHiddenProp.equals("true"));
		sGrowBoxHiddenForDialogs = (growboxDialogsHiddenProp != null && growboxDialogsHiddenProp.equals("true"));
		
		// Alpha support for windows and dialogs
		String windowAlphaProp = AccessController.doPrivileged(
			new sun.security.action.GetPropertyAction(kPropWindowAlpha));	
			
		// UIScaling support
		String uiScaleProp = AccessController.doPrivileged(
			new sun.security.action.GetPropertyAction(kPropUIScale));	
		
		String dialogAlphaProp = AccessController.doPrivileged(
			new sun.security.action.GetPropertyAction(kPropDialogAlpha));	
		
		try {			
			if (windowAlphaProp != null) {
				sDefaultAlpha = Float.parseFloat(windowAlphaProp);
			}
			
			if (uiScaleProp != null) {
				// A single scale property sets both axes; it only reaches peers created
				// afterwards.
				sUIScaleX = sUIScaleY = Float.parseFloat(uiScaleProp);
			}
			
			if (dialogAlphaProp != null) 	{
				sDialogAlpha = Float.parseFloat(dialogAlphaProp);
			}
		} catch (Exception e) {
			sDefaultAlpha = 1.0f;
		}
	}

	public void setShouldPaintOnPaintEvents(boolean b)
	{
		fShouldPaintOnPaintEvents = b;
	}

	public boolean getShouldPaint()
	{
		// A paintImmediately in progress always paints; otherwise painting waits until no resize
		// is running and the host reports the window visible.
		return fPaintingImmediately || (!isResizing() && getWindowVisibleAccordingToOS());
	}
	
	public boolean getShouldPaintOnPaintEvents()
	{
		// Paint events also honour setShouldPaintOnPaintEvents, and unlike getShouldPaint they do
		// not paint during paintImmediately.
		return fShouldPaintOnPaintEvents && !isResizing() && getWindowVisibleAccordingToOS();
	}

	// The rest of JDK 17's WindowPeer, FramePeer and DialogPeer. The host keeps the window's
	// layer, icon, shape and modality itself; opacity is the window alpha.

	public void updateAlwaysOnTopState() {
	}

	public void updateFocusableWindowState() {
	}

	public void setModalBlocked(Dialog blocker, boolean blocked) {
	}

	public void updateMinimumSize() {
	}

	public void updateIconImages() {
	}

	public void setOpacity(float opacity) {
		// Opacity is stored and applied as the window alpha.
		_setAlpha(opacity);
	}

	public void setOpaque(boolean isOpaque) {
	}

	public void updateWindow() {
	}

	public void repositionSecurityWarning() {
	}

	public void setMaximizedBounds(Rectangle bounds) {
	}

	public void setBoundsPrivate(int x, int y, int width, int height) {
		// Goes through the scaled setBounds, so width and height are multiplied by the UI scale.
		setBounds(x, y, width, height);
	}

	public Rectangle getBoundsPrivate() {
		return getBounds();
	}

	public void emulateActivation(boolean activate) {
	}

	public void blockWindows(List<Window> windows) {
	}

	public boolean getPeerIntersectsGrowZone(VComponentPeer peer) 
	{
		int bottomMarginHeight = kGrowBoxSize;
		int rightMarginWidth = kGrowBoxSize;
		
		boolean intersects = false;
		
		// Only windows that paint a grow box have a grow zone; e.g. in a 400x300 frame the zone is
		// (385, 285, 15, 15), and a peer overlapping it in window coordinates intersects.
		if (getNeedsGrowBoxPainting())
		{
	  		Rectangle pbox = new Rectangle();
	  		peer.getBoundsInWindow(pbox);
	  		Rectangle gbox = new Rectangle(this.fBounds.width - rightMarginWidth, this.fBounds.height - bottomMarginHeight, rightMarginWidth, bottomMarginHeight);
	  		intersects = pbox.intersects(gbox);
	  	}
	  	
	  	return intersects;
	}
}
