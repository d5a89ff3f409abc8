package com.apple.mrj.internal.awt.framehosts;

import com.apple.buckyball.app.EventHandler;
import com.apple.buckyball.app.KeyEventHandler;
import com.apple.buckyball.app.MouseEventHandler;
import com.apple.buckyball.app.NakedWindow;
import com.apple.buckyball.app.SheetWindow;
import com.apple.buckyball.app.TextInputEventHandler;
import com.apple.buckyball.app.Window;
import com.apple.buckyball.app.WindowEvent;
import com.apple.buckyball.app.WindowEventHandler;
import com.apple.buckyball.util.Point;
import com.apple.buckyball.util.Rect;
import com.apple.buckyball.util.TB;
import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.internal.awt.util.Deferred;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AppearanceFunctions;
import com.apple.mrj.macos.generated.DragFunctions;
import com.apple.mrj.macos.generated.DragReceiveHandlerClosureUPP;
import com.apple.mrj.macos.generated.DragReceiveHandlerInterface;
import com.apple.mrj.macos.generated.DragTrackingHandlerClosureUPP;
import com.apple.mrj.macos.generated.DragTrackingHandlerInterface;
import com.apple.mrj.macos.generated.MacWindowFunctions;
import com.apple.mrj.macos.generated.MenuFunctions;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.RgnHandleOpaque;
import com.apple.mrj.macos.generated.ThemeWindowMetricsStruct;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.peer.WindowPeer;

import sun.awt.AWTAccessor;
import sun.awt.im.InputMethodWindow;

public class CarbonWindowFrameHost extends CarbonFrameHost implements DragTrackingHandlerInterface, DragReceiveHandlerInterface
{
	// System properties controlling sheets and the resize box intruding into the insets bottom
	static public final String		kPropGrowboxIntrudes		= "com.apple.mrj.application.growbox.intrudes";		// System property that controls whether the growbox intrudes the insets bottom
	static public final String		kPropUseSheets				= "com.apple.mrj.application.use-sheets";			// System property that controls whether modal dialogs appear as sheets or normal dialogs
	
	private DragTrackingHandlerClosureUPP	fDragHandler;
	private DragReceiveHandlerClosureUPP	fDropHandler;
	
	private Insets fInsets;					// Number of pixels in each direction to move inward from the Carbon window's rect to get the suggested AWT canvas rect
	private boolean fGrowboxIntrudes;		// System property-controlled flag indicating whether the resizeable box intrudes the bottom inset
	private boolean	fIsSheet;
	private int fGrowBoxHeight;
	
	private static int kSimpleWindowClass = 18;	// window class used for windows that are neither frames nor dialogs
	
	/**
		Creates the Carbon window for the peer's frame, dialog or window, installs the
		event handlers and the drag tracking and receive handlers.
	*/
	public CarbonWindowFrameHost(VFramePeer peer)								// Peer will be a Window, Dialog, or Frame subclass
	{
		super(peer);

		Component	component = fPeer.getComponent();

		String		title = "";
		boolean		modal = false;
		int			windowClass = 6;		// document window
		int			attributes = 0x1F;

		String livePropName = "com.apple.mrj.application.live-resize";
		boolean			hardwareAccelerated = VToolkit.getSystemProperty("com.apple.hwaccel", "false").equals("true");
		boolean			liveResize = VToolkit.getSystemProperty(livePropName, "false").equals("true");
		// Reads the same property as liveResize, but with a default of "true", and also requires
		// hardware acceleration.
		boolean			acceleratedLiveResize = VToolkit.getSystemProperty(livePropName, "true").equals("true") && hardwareAccelerated;
		
		if (liveResize)	attributes |= 0x10000000;	// live resize attribute
		_CarbonFrameHost.fLiveResizing = liveResize;
		
		Window	parentWindow = Window.getWindowFromPtr(awtToNativeWindow((java.awt.Window)component.getParent()));
		if (peer.isFrame())
		{
			Frame f = (Frame)component;
			
			title = f.getTitle();
			// Clearing 0x10 and 6 drops the resize and zoom attributes together; a zoom box on a
			// fixed-size frame would still change its size.
			if (!f.isResizable())	attributes = attributes & ~0x10 & ~6;		// neither resizable nor zoomable
			if (f instanceof InputMethodWindow) windowClass = 8;	// utility window for the IME status bar
		}
		else if (peer.isDialog())
		{
			Dialog d = (Dialog)component;
			
			title = d.getTitle();
			if (d.isModal())
			{
				modal = true;
				// A modal dialog becomes a sheet only when sheets are turned on and its parent
				// window exists and is visible; otherwise it is a normal modal window.
				if ("true".equals(VToolkit.getSystemProperty(kPropUseSheets, "false")) && parentWindow != null && parentWindow.isVisible())
					fIsSheet = true;
				attributes &= ~8;	// no collapse box
			}
			attributes &= ~6;	// dialogs are not zoomable
			if (!d.isResizable()) attributes &= ~0x10;
		}
		else {
			title = "";
			windowClass = kSimpleWindowClass;
			// Windows that are neither frames nor dialogs get no frame attributes at all.
			attributes = 0;
		}
		
		java.awt.Point pos = component.getLocation();
		Dimension size = component.getSize();

		// keep the window out from under the menubar
		int yPos =  adjustVertical(pos, size);
		
		Rect	r = new Rect(pos.x, yPos, (pos.x + size.width), (yPos + size.height));
		getWindowInitialInsets(component, windowClass);
		// AWT bounds describe the whole window, but Window takes a content rect, so the insets are
		// moved inward from the outer rect.
		r.top += fInsets.top;
		r.left += fInsets.left;
		r.right -= fInsets.right;
		r.bottom -= fInsets.bottom;

		// We have to add the growbox intrusion back in, if growbox doesn't intrude
		// because our AWT bounds *include* the growbox.
		if (!fGrowboxIntrudes && fPeer.isResizeable())	r.bottom += fGrowBoxHeight;
		
		// Height of the window from the top of its structure region to the bottom of its content
		// rectangle; the bottom inset is not included.
		fWindowHeight = r.bottom - r.top + fInsets.top;
		
		// sometimes we need to make sheets, sometimes naked, sometimes plain
		if (fIsSheet)					fWindow = new SheetWindow(parentWindow, r.width(), r.height());
		else if (windowClass == 5)
										fWindow = new NakedWindow(parentWindow, r, windowClass, attributes);
		else							fWindow = new Window(title, parentWindow, r, windowClass, attributes, modal);

		int normalWindow = fWindow.getWindowPtr();
		if (peer.isWindow())
			MacWindowFunctions.SetWindowActivationScope(normalWindow, 0);
		
		fHandlers = new EventHandler[4];
		fHandlers[0] = new WindowEventHandler(fWindow, this, kMyWindowEvents);
		fHandlers[1] = new MouseEventHandler(fWindow, this, kMyMouseEvents);
		fHandlers[2] = new KeyEventHandler(fWindow, this, kMyKeyEvents);
		fHandlers[3] = new TextInputEventHandler(fWindow, this);
		
		fDragHandler = new DragTrackingHandlerClosureUPP(this);
		fDropHandler = new DragReceiveHandlerClosureUPP(this);
		
		// Drag handler installation happens under the Carbon lock. A nonzero result is only
		// logged, so the window is still created without drag support.
		try {
			CarbonLock.acquire();
			short trackingResult = DragFunctions.InstallTrackingHandler(fDragHandler.getProc(), normalWindow, 0);
			if (trackingResult != 0)
			{
				System.err.println("CarbonWindowFrameHost: InstallTrackingHandler returned " + trackingResult);
			}
			short receiveResult = DragFunctions.InstallReceiveHandler(fDropHandler.getProc(), normalWindow, 0);
			if (receiveResult != 0)
			{
				System.err.println("CarbonWindowFrameHost: InstallReceiveHandler returned " + receiveResult);
			}
		} finally {
			CarbonLock.release();
		}
	}
	
	/**
		@return		true if the growbox intrudes into the content area; false if the bottom inset makes room for it.
	*/
	public boolean getGrowBoxIntrudes()
	{
		return fGrowboxIntrudes;
	}
		
	public String toString()					{	return "\n   CarbonWindowFrameHost, fWindow = " + fWindow;		}
	
	/**
		get the insets for new windows, or reuse the insets if they are already set.
	
		@param component			The window to measure
		@param carbonWindowClass	The value of carbonWindowClass to use to measure the window.
		
	*/
	private void getWindowInitialInsets(Component component, int carbonWindowClass)
	{
		// Insets are measured only once, before the window exists; initialize() later replaces
		// them with values read from the real window.
		if (fInsets == null)	// only set the insets once prior to making the window
		{
			fInsets = new Insets(0, 0, 0, 0);
            
            // early-exit plain, naked and simple windows
			if (carbonWindowClass == 13 || carbonWindowClass == 5 || carbonWindowClass == kSimpleWindowClass)
            {
                fGrowBoxHeight = 0;
                return;
            }            
			
			int testSize = 100;
			RectStruct strSize = new RectStruct();
			strSize.setLeft((short)0);
			strSize.setTop((short)0);
			strSize.setRight((short)testSize);
			strSize.setBottom((short)testSize);
			boolean active = component.isEnabled();
			ThemeWindowMetricsStruct mets = new ThemeWindowMetricsStruct();
			mets.setMetricSize((short)12);
			
			int		winThemeCode = 0;		// document window theme
			fGrowBoxHeight =  15;
			if (carbonWindowClass == 4)		winThemeCode = 2;		// movable dialog theme
			else if (carbonWindowClass == 8)
			{
				winThemeCode = 8;		// utility window theme
				fGrowBoxHeight =  10;
			}
			
			RectStruct result = new RectStruct();
			try {
				CarbonLock.acquire();
				RgnHandleOpaque rgn = new RgnHandleOpaque(QuickdrawFunctions.NewRgn());
				// measure the structure region of a window with a grow box
				AppearanceFunctions.GetThemeWindowRegion( (short)winThemeCode, strSize, (byte)(active ? 1 : 0), mets, 128, (short)32, rgn);
				QuickdrawFunctions.GetRegionBounds(rgn, result);
				QuickdrawFunctions.DisposeRgn(rgn);
			} finally {
				CarbonLock.release();
			}
			
			// The 100x100 test rect sits at (0,0), so the structure bounds show how far the frame
			// reaches past it on each side. For example, a region of (-22,-1)..(101,116) gives top
			// 22, left 1, right 1, bottom 16.
			fInsets.left = -result.getLeft();
			fInsets.top = -result.getTop();
			fInsets.right = result.getRight() - testSize;
			fInsets.bottom = result.getBottom() - testSize;
			
			fGrowboxIntrudes = "true".equals(VToolkit.getSystemProperty(kPropGrowboxIntrudes, "true"));

			if (! fGrowboxIntrudes && fPeer.isResizeable())	fInsets.bottom += fGrowBoxHeight;	// make room for the growbox below the content
		}
	}
	
 	private static final int kMyWindowEvents[] = {1, 5, 6, 26, 27, 37, 67, 70, 72, 75, 76, 24, 78, 81, 82};

	/**
	Computes the insets from the created window and hands its port and frame offset to the peer.
	*/		
	public void	initialize()
	{
        super.initialize();

		Rect osStrSize = fWindow.getBounds(true);
		Rect frameBounds = fWindow.getBounds(false);
		// Insets are the gap between the structure bounds (true) and the content bounds (false) of
		// the live window, so they now match the actual frame.
		fInsets = new Insets(frameBounds.top - osStrSize.top, frameBounds.left - osStrSize.left, osStrSize.bottom - frameBounds.bottom, osStrSize.right - frameBounds.right);
		
		boolean intrudes = "true".equals(VToolkit.getSystemProperty(kPropGrowboxIntrudes, "true"));
		
		// if the growbox doesn't intrude, the bottom inset makes room for it
		if (!intrudes && fPeer.isResizeable())
			fInsets.bottom += fGrowBoxHeight;
		fGrowboxIntrudes = intrudes;

		// frame offset relative to window
		fPeer.handleSetVisibility(this.fWindow.getGrafPtr(), -fInsets.left, -fInsets.top, fWindow.isVisible());
	}
	
    public boolean isVisible() {
    	return getBuckyballWindow().isVisible();
    }

	/**
	Hides the window, disposes its event and drag handlers and the window itself.
	*/	
	public synchronized void initiateDispose(java.awt.Window component)
	{
		// This is a second call, or a call after the peer has gone, so the method returns without
		// doing anything.
		if (fPeer == null || fWindow == null)		return;			// already disposed

		showHide(false);
		
		if (fHandlers != null)
			for (int i = 0; i < fHandlers.length; i++)
				if (fHandlers[i] != null) {
					fHandlers[i].dispose();
					fHandlers[i] = null;
				}
		if (fDragHandler != null) {
			fDragHandler.dispose();
			fDragHandler = null;
		}
		if (fDropHandler != null) {
			fDropHandler.dispose();
			fDropHandler = null;
		}
		
		// Handlers are disposed before the window so no callback can reach a host whose window is
		// null.
		fWindow.clientInitiateDispose();
		fWindow = null;
		
		super.initiateDispose(component);				// pass on to superclasses
	}

	public Window getBuckyballWindow()
	{
		return fWindow;
	}
	
	public static java.awt.Window nativeToAWTWindow(int windowRef)
	{
		Window carbon = Window.getWindowFromPtr(windowRef);
		if (carbon == null) return null;
		SimpleFramePeer[] windows = SimpleFramePeer.getWindowList();
		for (int i = 0; i < windows.length; i++)
		{
			FrameHost host = windows[i].getFrameHost();
			if (host instanceof CarbonWindowFrameHost) {
				CarbonWindowFrameHost carbFrameHost = (CarbonWindowFrameHost)host;
				if (carbFrameHost.getBuckyballWindow() == carbon)
					return (java.awt.Window)windows[i].getComponent();
			}
		}
		return null;
	}
	
	public static int awtToNativeWindow(java.awt.Window w)
	{
		if (w == null) return 0;
		WindowPeer p = (WindowPeer)AWTAccessor.getComponentAccessor().getPeer(w);
		if (p == null || !(p instanceof VFramePeer)) return 0;
		FrameHost host = ((VFramePeer)p).getFrameHost();
		if (host == null || !(host instanceof CarbonFrameHost)) return 0;
		return ((CarbonFrameHost)host).fWindow.getWindowPtr();
	}

	// Set the name shown in the titlebar
	public void setWindowTitle(String title)
	{
		if (fPeer == null || fWindow == null) return;
		fWindow.setTitle(title);
	}
	
	public void showHide(boolean showit)											// true = shown, false = hidden
	{
		fWindow.setVisible(showit);

		if (fIsSheet)
		{
			// A sheet's activation is passed on by hand: showing it highlights the sheet if its
			// window is active, and hiding it re-activates a highlighted parent.
			if (showit)
			{
				if (fWindow.isActive() && !fPeer.isHighlighted())
					fPeer.handleActivate(1);
			}
			else
			{
				VFramePeer	parentPeer = (VFramePeer)AWTAccessor.getComponentAccessor().getPeer(fPeer.fComponent.getParent());
				if (parentPeer != null && parentPeer.isHighlighted())
					parentPeer.handleActivate(1);
			}
		}
	}
	
	/**
	Moves and resizes the window, enforcing the minimum size and keeping the position
	within the range the window manager accepts.
	**/
	public void setBounds(int xPos, int yPos, int width, int height)
	{
		if (fPeer == null)		return;			// peer already gone

		Dimension	minSize = fPeer.getMinimumSize();

		// enforce minimum preferences
		width = Math.max(minSize.width, width);																// no overly skinny windows
		height = Math.max(minSize.height, height);															// no overly short windows
		
		// pin location to reasonable range
		xPos = Math.max(-32000, Math.min(xPos, 32000 - width));
		yPos = Math.max(-32000, Math.min(yPos, 32000 - height));
		
		yPos = adjustVertical(new java.awt.Point(xPos, yPos), new Dimension(width, height));
		
		// The final true makes the rect a content rect, in line with getRealGlobalPosition and
		// changeBounds.
		fWindow.setBounds(xPos, yPos, xPos + width, yPos + height, true);
		fWindowHeight = height;
		super.setBounds(xPos, yPos, width, height);
	}

	// Windows matching a screen's bounds shifted up go to y = 0; a window whose top lies on the menubar is moved below it.
	private int adjustVertical(java.awt.Point fromPoint, Dimension fromSize) {
		int yPos = fromPoint.y;
		boolean fudge = false;

		Rectangle	newBounds = new Rectangle(fromPoint, fromSize);

		Rectangle userBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
	    Rectangle notUsableBounds = new Rectangle(userBounds);																// copy and translate
	    // A window equal to the main screen shifted up by 44 pixels is treated as full-screen and
	    // placed at y = 0.
	    notUsableBounds.translate(0, -44);
	    if (newBounds.equals(notUsableBounds)) {
	    	yPos = 0;
	    	fudge = true;
	    }
		else {
		    GraphicsDevice[] dev = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

    		for (int i = 0; i < dev.length; i++)
    		{
    			Rectangle b = dev[i].getDefaultConfiguration().getBounds();
    			b = new Rectangle(b);																							// copy and translate
    			// The same check is made for each screen with a 22-pixel shift.
    			b.translate(0, -22);
    			if (newBounds.equals(b)) {
        	    	yPos = 0;
        	    	fudge = true;
        	    	break;
    		    }
    		}
		}
		
	    // Only points on the main screen with 0 <= y < menubar height are pushed down; negative y
	    // and other screens are left alone.
	    if (!fudge && userBounds.contains(fromPoint) && fromPoint.y >= 0 && fromPoint.y < GetMenuBarHeight()) {		// 0 <= y < menubarHeight means we are on the menubar
	    	yPos = GetMenuBarHeight();
	    }
		
		return yPos;
	}
		
	public java.awt.Point getFrameOffsetInHost()		{	return new java.awt.Point(fInsets.left, fInsets.top);		}	// frame offset relative to window

	static public int sMenuBarHeight = -1;
	
	static public int GetMenuBarHeight() {
		// -1 means the height has not been read yet; it is fetched from Carbon once, under the
		// lock, and cached.
		if (sMenuBarHeight == -1) {
			try {
				CarbonLock.acquire();
				sMenuBarHeight = (int)MenuFunctions.GetMBarHeight();
			} finally {
				CarbonLock.release();
			}
		}
		return sMenuBarHeight;
	}

	public int getWindowHeight()
	{
		return fWindowHeight;
	}
    
	public void setModified(boolean modified) {
	    try {
			CarbonLock.acquire();
			MacWindowFunctions.SetWindowModified(fWindow.getWindowPtr(), modified);
	    } finally {
            CarbonLock.release();
        }
	}

	public boolean setResizable(boolean resizable)
	{
		// The window is resized only when the growbox does not intrude, since only then does the
		// bottom inset hold the growbox allowance.
		if (fGrowboxIntrudes == false && resizable != fPeer.isResizeable())
		{
			Point p = fWindow.getSize(true);
			if (resizable) {
				p.y += fGrowBoxHeight;
				fInsets.bottom += fGrowBoxHeight;
			}
			else {
				p.y -= fGrowBoxHeight;
				fInsets.bottom -= fGrowBoxHeight;
			}
			fWindow.setSize(p.x, p.y, true);
		}
		// Resize and zoom attributes are always set or cleared together, matching the constructor.
		int test = 0x10 | 6;		// resizable and zoomable
		if (resizable) 	{
			fWindow.changeWindowAttributes(test, 0);
		}
		else {
			fWindow.changeWindowAttributes(0, test);
		}
		return true;
	}
	
	public void setCollapsed(boolean collapsed)
	{
		fWindow.setCollapsed(collapsed);
	}
	
	protected Point getRealGlobalPosition()
	{
		return this.fWindow.getPosition(true);
	}
	
	public java.awt.Point getReconciledPositionForHost(java.awt.Point proposed) {
		// Nudges a position below the menubar by adding the menubar height; it changes and returns
		// the caller's Point.
		if (proposed.y < GetMenuBarHeight()) proposed.y += GetMenuBarHeight();
		return proposed;
	}

	// get the global location of this frame.
	public java.awt.Point getFrameGlobalPosition(java.awt.Point pTemp)
	{
		if (fPeer != null) {
			pTemp.x = fPeer.fBounds.x;
			pTemp.y = fPeer.fBounds.y;
		} else {
	    	System.err.println("This host is probably already deleted. host :" + this);
		}
		return pTemp;
	}
	
	protected Point getRealGlobalPosition(Point p)
	{
		if (fPeer != null) {
			p.x = fPeer.fBounds.x;
			p.y = fPeer.fBounds.y;
		} else {
	    	System.err.println("This host is probably already deleted. host :" + this);
		}
		return p;
	}
	
	public Insets	getInsets()							{	return (Insets)fInsets.clone();				}
	
	public void checkUpdate()							{	handleUpdate(null);							}

	
	/* Event Handling ********************************************** */

	public void nextFocus(boolean forward)
	{
		// ignored
	}


	public boolean handleShown(WindowEvent e)
	{
		if (fPeer != null) fPeer.onShownRepaint();
		return true;
	}


	// the update is done later by the peer on the AWT side
	public boolean handleUpdate(WindowEvent e) {
		// fPeer is copied to a local so it can't become null between the check and the post. The
		// Deferred checks fPeer again when it runs.
		EventHandlingComponentPeer peer = fPeer;
		if (peer == null)
		{
			return false;
		}
		peer.postEventForComponent(new Deferred()
		{
			public void dispatch() {
				if (fPeer != null)
				{
					fPeer.handleUpdate();
				}
			}
		});
		return true;
	}


	public boolean handleActivate(WindowEvent e)
	{
		VFramePeer fp = fPeer;
		if (fp == null) return false;
		
		// markInUse keeps the peer from being disposed while it is in use; doneUsingIt in the
		// finally block always releases it.
		if (fp.markInUse()) {
			try {
				// Event kind 5 counts as activation, and mouse tracking follows it.
				int kind = (e.getKind() == 5) ? 1 : 0;		// activated : deactivated
				if (fWindow != null) {
					fWindow.enableMouseTracking(e.getKind() == 5);
					fp.handleActivate(kind);
				}
			} finally  { fp.doneUsingIt(); }
		}
		return false;
	}


	public boolean handleGetMinimumSize(WindowEvent e)
	{
		Container	c = (java.awt.Window)fPeer.getComponent();
		if (c == null)	return false;

		Dimension d = c.getMinimumSize();
		// The minimum size is at least growbox-sized, never more than the window's current content
		// size, and capped at 32767 to fit signed 16-bit sizes.
		Dimension content = getMinimumContentSize();
		Point p = fWindow.getSize(false);

		d.height = Math.max(d.height, content.height);
		d.width = Math.max(d.width, content.width);
		d.height = Math.min(d.height, p.y);
		d.width = Math.min(d.width, p.x);

		d.width = Math.min(d.width, 32767);
		d.height = Math.min(d.height, 32767);

		e.setParameterPoint(1684630899, new Point(d.width, d.height));		// dimensions parameter
		return true;
	}


	public boolean handleGetMaximumSize(WindowEvent e)
	{
		Container	c = (java.awt.Window)fPeer.getComponent();
		if (c == null)			return false;

		Dimension	d = c.getMaximumSize();
		// The maximum is capped at 32767 to fit signed 16-bit sizes.
		d.width = Math.min(d.width, 32767);
		d.height = Math.min(d.height, 32767);
		
		e.setParameterPoint(1684630899, new Point(d.width, d.height));		// dimensions parameter
		return true;
	}

	public Dimension getMinimumContentSize() {
		return new Dimension(fGrowBoxHeight, fGrowBoxHeight);
	}

	public boolean handleBoundsChanging(WindowEvent e)
	{
		int change = e.getParameterInt(1635021938, 1835100014);		// attributes parameter as UInt32

		// Bit 1 clear and bit 2 set means a resize-only change. It is ignored while
		// handleBoundsChanged is running.
		if ((change & 1) == 0 && (change & 2) != 0)
		{
			if(!fHandlingBoundsChanged)
			{
				if(_CarbonFrameHost.fLiveResizing == false)
				{
					fPeer.handleBoundsChangingNoLiveResize();
				}
				else
				{
					fPeer.enterState_NoPaint_InvalidWindowHeight();
				}
			}
		}

		return false;
	}

	boolean fHandlingBoundsChanged = false;	// boolean lock to prevent reentrant calls in handleBoundsChanged

	public boolean handleBoundsChanged(WindowEvent e)
	{
		// Synchronize this method to prevent re-entrant calls
		synchronized(this) {
			if(fHandlingBoundsChanged) {
				return false;
			}
		}
		synchronized(this) {
			fHandlingBoundsChanged = true;
		}
		
		int change = e.getParameterInt(1635021938, 1835100014);		// attributes parameter as UInt32
		// Bits 1 and 2 (move or resize) update the bounds; any other change only ends the resizing
		// state.
		if ((change & 3) != 0) {
			changeBounds();
			fPeer.enterState_NoPaint_ValidWindowHeight();
		}
		else {
			fPeer.setResizing(false);
		}

		synchronized(this) {
			fHandlingBoundsChanged = false;
		}
		return false;
	}



	/**
		Common routine for moving/resizing: passes the window's content bounds on to the peer.
	**/
	protected void changeBounds()
	{
		VFramePeer peer = fPeer;
		if (peer == null) return;
				
		Rect r = fWindow.getBounds(true);
		int x = r.left;																						// In AWT coords.
		int y = r.top;																						// In AWT coords.
		int width = r.width();
		int height = r.height();

		fWindow.setupTrackingRectForWindowContent();
		fWindowHeight = height;

		reshapePeer(peer, x, y, width, height);
	}

	public boolean handleZoom(WindowEvent e) {
		return false;
	}

	public boolean handleZoomed(WindowEvent e) {
		changeBounds();
		return (false);
	}


	public boolean handleClose(WindowEvent e)
	{
		EventHandlingComponentPeer peer = fPeer;
		if (peer == null)			return (true);

		try {
			peer.postEventForComponent(new java.awt.event.WindowEvent((java.awt.Window)peer.getComponent(), java.awt.event.WindowEvent.WINDOW_CLOSING));
		}
		catch (Throwable e1)	{ System.out.println("AWT caught exception handling close-box click:"); e1.printStackTrace(System.out);}
		return true;
	}


	//
	// mouse event handling
	//
	public boolean handleContextualMenuSelect(WindowEvent e)
	{
		return handleClick(e, true);
	}
	
	public boolean handleClickContentRgn(WindowEvent e)
	{
		setMouseHandlingFrameHost();
		return handleClick(e, false);
	}
	
	Point fCachedBBHCPoint = new Point();
	
	private boolean handleClick(WindowEvent e, boolean contextualMenu)
	{
		VFramePeer fp = fPeer;
		if (fp == null)			return false;

		// Clicks in an inactive window return false so the system can activate the window first.
		if (!fWindow.isActive())return false;				// so select activates us for instance.

		// A click handled on the event dispatch thread is refused with a beep.
		if (EventQueue.isDispatchThread())	{
			System.err.println("CarbonWindowFrameHost: Cannot handle mouse events on active EventDispatchThread");
			Toolkit.getDefaultToolkit().beep();
			return false;
		}

		try {
			// The shared cached Point is reused for each click, so this method is not re-entrant.
			fWindow.getPosition(true, fCachedBBHCPoint);
			Point myPoint = fCachedBBHCPoint;
			// make the click location relative to the window content
			myPoint.x = e.getX() - myPoint.x;
			myPoint.y = e.getY() - myPoint.y;

			short mouseButtonNumber = e.getMouseButton();
			// A contextual menu click is reported as the secondary button, whatever button was
			// actually pressed.
			if (contextualMenu) mouseButtonNumber = 2;		// secondary button
			
			if (!fp.handleClick((short)myPoint.x, (short)myPoint.y, MacKeyboard.mac2awtMouseModifiersForMousePressed(e.getModifiers(), mouseButtonNumber), _CarbonFrameHost.secsToMillis(e.getTime()))) {}
		}
		catch (Throwable e1) {	System.out.println("AWT caught exception handling mouse event:"); e1.printStackTrace(System.out);}

		return true;
	}
	
	public short DragTrackingHandler(short inMessage, int inDragRef, int inHandlerRefCon, int inReserved) {
	    short status;
	    try {
			VFramePeer fp = fPeer;
			// Returns status -1857 when the peer is already gone.
			if (fp == null) status = (short)-1857;
			else status = (short)fp.handleDragTracking(inMessage, inReserved);
	    } catch(Throwable t) {
	        System.err.println("Exception thrown from Carbon drag-tracking handler:");
	    	t.printStackTrace(System.err);
	    	// Exceptions must not pass back into the Carbon callback, so they are logged and
	    	// turned into an OSStatus.
	    	status = (short)TB.exceptionToOSStatus(t);
	    }
	    return status;
	}
	
	public short DragReceiveHandler(int inDragRef, int inHandlerRefCon, int inReserved) {
	    short status;
	    try {
    		VFramePeer fp = fPeer;
    	    if (fp == null) status = (short)-1857;
    	    else status = (short)fp.handleDragTracking(-1, inReserved);
	    } catch(Throwable t) {
	        System.err.println("Exception thrown from Carbon drag-receive handler:");
	    	t.printStackTrace(System.err);
	    	status = (short)TB.exceptionToOSStatus(t);
	    }
	    return status;
    }
}
