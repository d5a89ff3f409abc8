/*
 * Hosts an AWT frame inside a custom control placed in an existing native Carbon window, rather
 * than in a window of its own. embedFrameInWindow records a window for a frame in the shared
 * sWindowForFrame map, and popWindowFor removes it again. The constructor builds a JavaControl in
 * the given window and fills fHandlers with window, mouse, key and text handlers. Mouse presses
 * arrive at JavaControl.trackMouseDown, which makes this host the drag owner so the following
 * drags and release are routed back to it. Static helpers map between native control refs and
 * frames.
 */
package com.apple.mrj.internal.awt.framehosts;

import com.apple.buckyball.app.Control;
import com.apple.buckyball.app.ControlRegionObserver;
import com.apple.buckyball.app.CustomControl;
import com.apple.buckyball.app.EventHandler;
import com.apple.buckyball.app.KeyEventHandler;
import com.apple.buckyball.app.MouseEventHandler;
import com.apple.buckyball.app.TextInputEvent;
import com.apple.buckyball.app.TextInputEventHandler;
import com.apple.buckyball.app.Window;
import com.apple.buckyball.app.WindowEvent;
import com.apple.buckyball.app.WindowEventHandler;
import com.apple.buckyball.util.Point;
import com.apple.buckyball.util.Rect;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.macos.generated.PixMapStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.RgnHandleOpaque;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.peer.WindowPeer;
import java.util.HashMap;
import java.util.Map;

import sun.awt.AWTAccessor;

/*
  Frame host that embeds an AWT frame in a custom control of a native Carbon window.
 */
public class CarbonControlFrameHost extends CarbonFrameHost implements ControlRegionObserver
{
    /**
     * Set once by beginLifeAsVisibleHost; until then controlRegionChanged returns at once.
     */
    boolean fVisibleLifeBegun = false;

    public boolean isVisible ()
    {
	return true;
    }
    
    public void beginLifeAsVisibleHost ()
    {
        if (!fVisibleLifeBegun)
        {
            fVisibleLifeBegun = true;
        }
    }

    /**
     * Event kind 5 gives an active flag of 1 and any other kind 0; the current focus state goes
     * along, and the event is reported unhandled so later handlers still see it.
     */
    public boolean handleActivate (WindowEvent pEvent)
    {
	if (fPeer == null)
	    return false;

	int	activeFlag = (pEvent.getKind() == 5) ? 1 : 0;
	fPeer.handleActivate (activeFlag, haveFocus, true, true);
	return false;
    }
    
    /**
     * True while the control holds keyboard focus; written by initialize and doSetFocus, read by
     * handleActivate and handleUnicodeForKeyEvent.
     */
    private boolean haveFocus = false;

    /**
     * Native control that holds the frame; cleared by initiateDispose.
     */
    private JavaControl fControl;

    CarbonControlFrameHost(VFramePeer pPeer, Window pWindow)
    {
        super(pPeer);

        fWindow = pWindow;
        Frame fFrame = (Frame) pPeer.getComponent();

        // The control starts empty at the origin; setBounds sizes it later.
        Rect fRect = new Rect(0, 0, 0, 0);

        fControl = new JavaControl(this, fWindow, fRect, this);

        // Slots are addressed by the CWEK to CTEK constants, and CKEs gives the length.
        fHandlers = new EventHandler[CKEs];

        // Mouse events come from both the control and the window, keys only from the control, and
        // text input from the window.
        fHandlers[CWEK] = new WindowEventHandler(this.fWindow, this, kMyWindowEvents);

        fHandlers[CMEK] = new MouseEventHandler(fControl, this, kMyControlMouseEvents);

  	fHandlers[CMK] = new MouseEventHandler(this.fWindow, this, kMyWindowMouseEvents);

        fHandlers[CKEK] = new KeyEventHandler(fControl, this, CarbonFrameHost.kMyKeyEvents);

        fHandlers[CTEK] = new TextInputEventHandler(this.fWindow, this);
    }

    // override superclass
    public void initialize ()
    {
        super.initialize();

        Point fControlPosition = fControl.getLocation();
        haveFocus = fControl.hasFocus();
        // After the superclass setup, the peer receives the window's GrafPtr, the control's
        // position and its focus state.
        fPeer.handleSetVisibility (fWindow.getGrafPtr(), fControlPosition.x, fControlPosition.y, haveFocus, true);
    }

    public void initiateDispose (java.awt.Window pWindow)
    {
        // hide and release the native window before passing the dispose on
        if (fWindow != null)
        {
            showHide (false);

            fWindow.clientInitiateDispose();

            fWindow = null;
        }

	// Each handler is disposed and its slot nulled, so a second call finds nothing left to
	// release.
	if (fHandlers != null)
	{
	    for (int i = 0; i < fHandlers.length; ++i)
	    {
		if (fHandlers[i] != null)
		{
		    fHandlers[i].dispose();
		    fHandlers[i] = null;		    
		}
	    }
	}

        fWindow = null;
        fControl = null;

	// The superclass dispose runs last, after the native window and handlers are released.
	super.initiateDispose (pWindow);
    }

    // event kinds wanted from the window and from the control
    protected static final int kMyWindowMouseEvents[] =
    {
	5, 8, 9
    };

    protected static final int kMyControlMouseEvents[] =
    {
        10
    };

    /**
     * handleActivate compares against kind 5 and handleCollapsed against kind 67.
     */
    protected static final int kMyWindowEvents[] =
    {
	67, 70, 27, 5, 6
    };

    private static final int CWEK = 0; // window
    private static final int CMEK = 1; // control mouse
    private static final int CMK = 2; // window mouse
    private static final int CKEK = 3; // control key
    private static final int CTEK = 4; // window text
    /**
     * Array length; must stay one past the highest slot index above.
     */
    private static final int CKEs = 5;

    /**
     * Custom control that stands in for the frame in the native window and turns control callbacks
     * into peer calls; most callbacks do nothing once host.fPeer is null.
     */
    private static class JavaControl extends CustomControl
    {
        private final CarbonControlFrameHost host;

        JavaControl (CarbonControlFrameHost pHost, Window pWindow, Rect pRect, ControlRegionObserver pObserver)
        {
            super(pWindow, pObserver);

            host = pHost;
        
            initialize(pRect);
        }

        protected void controlCleanUp ()
        {
            // Disposing the native control also disposes the hosted peer.
            SimpleFramePeer fPeer = host.fPeer;
            if (fPeer == null)
                return;

            fPeer.dispose ();
        }
    
        protected int getFeatures ()
        {
            return 2097700;
        }

        protected Point getPreferredSize ()
        {
            // Without a peer the current size is kept as the preferred size.
            if (host.fPeer == null)
            {
                return getSize ();
            }

            Dimension fPreferredSize = host.fPeer.getComponent ().getPreferredSize ();
            return new Point(fPreferredSize.width, fPreferredSize.height);
        }

        /**
         * Every point in the control maps to part 1.
         */
        protected int whichPart (Point pPoint)
        {
            return 1;
        }

        protected void paint (Rect pRect)
        {
            if (host.fPeer == null)
            return;
        }

        protected int trackMouseDown (Point pWhere, int pModifiers, int pPart)
        {
	    // Returns 0 when there is no peer or the peer declines the click, and 1 otherwise,
	    // including after an exception, which is printed and swallowed.
	    if (host.fPeer == null)
		return 0;

            // A press first gives the control focus, so the control's key handler receives the
            // keys that follow.
            if (!hasFocus())
            {
		setFocus();
            }
    
	    try {
		// Must run before the click is delivered so the drags and release routed through
		// AppMouseEventHandler reach this host.
		host.setMouseHandlingFrameHost();

                Rectangle fRealBounds = host.fPeer.getBoundsNoCopy();
                int fAWTButtonModifiers = MacKeyboard.mac2awtMouseModifiersForMousePressed(pModifiers, getMouseButton(pModifiers));

		// Coordinates become relative to the peer's bounds: a press at (120, 80) with bounds at
		// (100, 50) gives (20, 30), then each is cut to short.
		if (!host.fPeer.handleClick ((short) (pWhere.x - fRealBounds.x), (short) (pWhere.y - fRealBounds.y), fAWTButtonModifiers, System.currentTimeMillis()))
		    return 0;
	    } catch (Throwable throwable) {
            System.out.println ("AWT caught exception handling mouse event:");
            throwable.printStackTrace(System.out);
        }

	    return 1;
        }

	/**
	 * Example: modifiers 0x8 give button 2, while 0x100 give button 1 because neither 0xc bit is
	 * set.
	 */
	private int getMouseButton(int pModifiers)
	{
	    // button 2 when any of the 0xc modifier bits is set, otherwise button 1
	    return ((pModifiers & 0xc) == 0) ? 1 : 2;
        }

        protected void calculateRegion (RgnHandleOpaque pRegion)
        {
        }

        protected void activate (boolean pActive)
        {
		if (host.fPeer == null)
		    return;

		host.fPeer.handleActivate (pActive ? 1 : 0);
        }
    
        /**
         * haveFocus is updated before the peer check, so focus is tracked even with no peer; the
         * requested value is always returned unchanged.
         */
        protected int doSetFocus (int pFocus)
        {
	    VFramePeer fPeer = host.fPeer;

	    if (pFocus == 0)
	    {
		host.haveFocus = false;
	    }
	    else
	    {
		host.haveFocus = true;
	    }
	    
	    if (fPeer == null)
		return pFocus;

	    fPeer.handleActivate ((host.haveFocus ? 1 : 0), true, false);

            return pFocus;
        }
	
	protected int doAdvanceFocus (int pDirection)
        {
            return 0;
        }

    }

    /**
     * Returns false and records nothing when the pointer matches no native window; recording the
     * same frame again replaces the earlier window.
     */
    public static boolean embedFrameInWindow (java.awt.Frame frame, int whichWindow)
    {
        Window window = Window.getWindowFromPtr(whichWindow);
	
        if (window == null)
        {
            return false;
        }
    
        synchronized (sWindowForFrame)
        {
            sWindowForFrame.put(frame, window);
        }

        return true;
    }
    
    /**
     * Removes the entry, so each recorded window is handed out once; null when none was recorded.
     */
    static Window popWindowFor (java.awt.Frame f)
    {
        Window lWindow;

        synchronized (sWindowForFrame)
        {
            lWindow = (Window) sWindowForFrame.remove(f);
        }

	return lWindow;
    }
    
    /**
     * Linear search of SimpleFramePeer.getWindowList() for a control-hosted peer whose control is
     * the one found; null when the ref resolves to no control or nothing matches.
     */
    public static java.awt.Frame controlRefToFrame (int whichControl)
    {
	Control fControl = Control.getControlFromRef(whichControl);
	if (fControl == null)
	    return null;
	
	SimpleFramePeer[] fPeers = SimpleFramePeer.getWindowList();

	for (int i = 0; i < fPeers.length; ++i)
	{
	    SimpleFramePeer fPeer = fPeers[i];

	    FrameHost fFrameHost = fPeer.getFrameHost();

	    if ((fFrameHost instanceof CarbonControlFrameHost) && ((CarbonControlFrameHost)fFrameHost).fControl == fControl)
		return (java.awt.Frame) fPeer.getComponent();
	}

	return null;
    }

    /**
     * Returns 0 for a null frame, a frame whose peer is not a VFramePeer, or one not hosted by a
     * CarbonControlFrameHost; otherwise the native pointer of its control ref.
     */
    public static int frameToControlRef (java.awt.Frame jmpFrame)
    {
        if (jmpFrame == null)
	    return 0;

	WindowPeer pPeer = (WindowPeer) AWTAccessor.getComponentAccessor().getPeer(jmpFrame);
	if (pPeer == null || !(pPeer instanceof VFramePeer))
	    return 0;

	FrameHost fFrameHost = ((VFramePeer) pPeer).getFrameHost();
	if (fFrameHost == null || !(fFrameHost instanceof CarbonControlFrameHost))
	    return 0;
	
	return ((CarbonControlFrameHost) fFrameHost).fControl.getControlRef ().getPointer ();
    }
    
    public void controlRegionChanged ()
    {
	if (!fVisibleLifeBegun)
	    return;
    }

    /**
     * Only the size reaches the control; x and y are not used here.
     */
    public void setBounds (int x, int y, int lWidth, int lHeight)
    {
        fControl.setSize(lWidth, lHeight);
    }

    /**
     * Created on the first getWindowHeight call and reused after that.
     */
    PixMapStruct fPixmap = null;
    
    /**
     * Reads the port pixmap bounds and refreshes fWindowWidth as a side effect; with no window the
     * height is 0 and the width is left as it was. Example: top 0 and bottom 480 give 480.
     */
    public int getWindowHeight()
    {
	if (fWindow != null)
	{
 	    if (fPixmap == null)
		fPixmap = new PixMapStruct(QuickdrawFunctions.GetPortPixMap (fWindow.getGrafPtr()));

	    RectStruct lLocalBounds = fPixmap.getBounds();

	    fWindowHeight = lLocalBounds.getBottom () - lLocalBounds.getTop ();
	    fWindowWidth = lLocalBounds.getRight () - lLocalBounds.getLeft ();
	}
	else
	{
	    fWindowHeight = 0;
	}

	return fWindowHeight;
    }

    /**
     * Adds the peer's bounds origin to the window position: window at (200, 100) and bounds at
     * (10, 20) give (210, 120). Fills in and returns the caller's point, unchanged when there is
     * no peer.
     */
    public java.awt.Point getFrameGlobalPosition (java.awt.Point xy)
    {
        Point fWindowPoint = fWindow.getPosition(false);

        if (fPeer != null)
        {
            Rectangle fBounds = fPeer.getBoundsNoCopy();   
            xy.x = fBounds.x + fWindowPoint.x;
            xy.y = fBounds.y + fWindowPoint.y;
        }

        return xy;
    }

    public java.awt.Point getReconciledPositionForHost (java.awt.Point xy)
    {
	return xy;
    }

    /**
     * Same sum as getFrameGlobalPosition, for the library's Point type.
     */
    protected Point getRealGlobalPosition (Point xy)
    {
        Point fWindowPoint = fWindow.getPosition(false);

	if (fPeer != null)
	{
	    Rectangle fBounds = fPeer.getBoundsNoCopy();   
	    xy.x = fBounds.x + fWindowPoint.x;
	    xy.y = fBounds.y + fWindowPoint.y;
	}
	
        return xy;
    }

    public Point getNativeWindowPosition ()
    {
	return fWindow.getPosition(true);
    }

    public void requestFocus ()
    {
	super.requestFocus();

	fControl.setFocus();
    }


    public void nextFocus (boolean pDirection)
    {
    }

    /**
     * Negates the peer's bounds origin, so bounds at (10, 20) give (-10, -20); without a peer
     * (-30000, -30000) is returned.
     */
    public java.awt.Point getFrameOffsetInHost ()
    {
	if (fPeer != null)
	{
	    Rectangle pBounds = fPeer.getBoundsNoCopy();
	    return new java.awt.Point(-pBounds.x, -pBounds.y);
	}
	else
	{
	    return new java.awt.Point(-30000, -30000);
	}
    }

    /**
     * Text reaches the frame only while the control holds focus and the key is not an application
     * command.
     */
    public boolean handleUnicodeForKeyEvent (TextInputEvent pRequest)
    {
	if (!haveFocus)
	    return false;

	if (pRequest.getKeyEvent().isApplicationCommand())
	    return false;

	return super.handleUnicodeForKeyEvent (pRequest);
    }

    /**
     * Shared by all hosts and guarded by synchronizing on the map itself.
     */
    static Map sWindowForFrame = new HashMap(5);

    public void checkUpdate ()
    {
    }
}
