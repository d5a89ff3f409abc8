/*
 * Turns native Carbon key, mouse and text-input events into calls on a frame's peer, as the base
 * for Carbon frame hosts. Raw key events go first to the next native handler, then to text
 * services, both under the Carbon lock, and reach the peer only when both leave them unhandled.
 * Mouse positions become frame-local by subtracting getFrameGlobalPosition, which fills one cached
 * Point per host. Static state is shared by all hosts: the tree lock, the last modifier mask, and
 * sDragFrameHost, which names the owner of the current press so the single application-wide
 * AppMouseEventHandler can route drags and the release to it.
 */
package com.apple.mrj.internal.awt.framehosts;

import com.apple.buckyball.app.Application;
import com.apple.buckyball.app.KeyEvent;
import com.apple.buckyball.app.KeyEventListener;
import com.apple.buckyball.app.MouseEvent;
import com.apple.buckyball.app.MouseEventHandler;
import com.apple.buckyball.app.MouseEventListener;
import com.apple.buckyball.app.TextInputEvent;
import com.apple.buckyball.app.TextInputEventListener;
import com.apple.buckyball.app.WindowEvent;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.TextServicesPrivFunctions;

import java.awt.Point;

public abstract class CarbonFrameHost extends _CarbonFrameHost implements KeyEventListener, MouseEventListener, TextInputEventListener
{
    protected final static boolean DEBUG_DRAG = false;

    CarbonFrameHost(VFramePeer peer)
    {
        super(peer);

	// The tree lock comes from the first peer seen and is then shared by all hosts.
	if (sTreeLock == null)
	    sTreeLock = peer.fComponent.getTreeLock();

	// Locking on the class object means only one AppMouseEventHandler is created, by whichever
	// host is built first.
	synchronized (frameHostClass == null ? frameHostClass = classForName("com.apple.mrj.internal.awt.framehosts.CarbonFrameHost") : frameHostClass)
	{
	    if (sAppMouseEventHandler == null)
	    {
		sAppMouseEventHandler = new AppMouseEventHandler(this, Application.getExistingApplication(), null, kMyAppMouseEvents);
	    }
	}
    }
    
    /**
     * Menu commands return true without reaching the peer, and false is returned only when there
     * is no peer. The mask stored in sCurModifiers is what handleKeyModifiersChanged diffs
     * against; char and key code are cut to byte.
     */
    private boolean key (KeyEvent pEvent, boolean isKeyDown)
    {
        if (fPeer == null)
            return false;

	if (pEvent.isMenuCommand())
	    return true;

	sCurModifiers = pEvent.getModifiers();

        fPeer.handleKeys(pEvent.getText(), (byte) pEvent.getChar(), (byte) pEvent.getKeyCode(), sCurModifiers, isKeyDown);

	return true;
    }

    /**
     * Application commands are reported unhandled; every other key is reported handled, even when
     * nothing used it.
     */
    public boolean handleKeyDown(KeyEvent pEvent)
    {
	if (pEvent.isApplicationCommand())
	    return false;

	boolean fHandledText = true;

	try {
	    CarbonLock.acquire();
	
	    // keys not taken by the next handler go to text services;
	    // only keys both leave unhandled reach the peer
	    if (!pEvent.getFromText())
	    {
		pEvent.setFromUser(true);

		int status;
		
		// tab keys skip the next handler
		if (pEvent.getChar() != 9)
		{
		    // status is 0 when the next handler took the key and -1 otherwise; then text services
		    // get the raw event, and a result of 0 from them counts as handled.
		    status = pEvent.callNextHandler() ? 0 : -1;
		}
		else
		    status = -1;

		if (status != 0)
		    fHandledText = TextServicesPrivFunctions.TSMProcessRawKeyEvent(pEvent.getRef()) == 0;
	    }
	}
	finally {
	    CarbonLock.release();
	}

	// The peer is called only after the lock is released.
	if (!fHandledText)
	    key(pEvent, true);

        return true;
    }
    
    public final boolean handleKeyRepeat (KeyEvent pEvent)
    {
	return handleKeyDown(pEvent);
    }

    /**
     * Same path as handleKeyDown, except that tab keys are not treated apart and application
     * commands are not filtered.
     */
    public final boolean handleKeyUp (KeyEvent pEvent)
    {
	boolean fHandledText = true;

	try {
	    CarbonLock.acquire();
	    if (!pEvent.getFromText())
	    {
		pEvent.setFromUser(true);

		int status = pEvent.callNextHandler() ? 0 : -1;
		if (status != 0)
		    fHandledText = TextServicesPrivFunctions.TSMProcessRawKeyEvent(pEvent.getRef()) == 0;

	    }
	}
	finally {
	    CarbonLock.release();
	}

	if (!fHandledText)
	    key(pEvent, false);

	return true;
    }

    public boolean handleKeyModifiersChanged (KeyEvent pEvent)
    {
        if (fPeer == null)
            return false;

	int curModifiers = pEvent.getModifiers();

	try {
	    int changedModifiers;

	    // Released bits are sent first as key-up, then pressed bits as key-down: a mask going from
	    // 0x300 to 0x500 sends 0x200 up, then 0x400 down.
	    if ((changedModifiers = (sCurModifiers & ~curModifiers)) != 0)
		fPeer.handleKeys(null, (byte) 0, (byte) 0, changedModifiers, false);

	    if ((changedModifiers = (curModifiers & ~sCurModifiers)) != 0)
		fPeer.handleKeys(null, (byte) 0, (byte) 0, changedModifiers, true);
	}
	finally {
	    // The new mask is stored even if a peer call throws.
	    sCurModifiers = curModifiers;
	}

        return false;
    }

    /**
     * Owner of the press in progress; set by setMouseHandlingFrameHost, cleared on release, and
     * read by AppMouseEventHandler.
     */
    static CarbonFrameHost sDragFrameHost = null;

    protected static final int kMyMouseEvents[] =
    {
        5, 10, 8, 9
    };

    protected static final int kMyAppMouseEvents[] =
    {
        2, 6
    };

    protected static final int kMyKeyEvents[] =
    {
        1, 2, 3, 4
    };

    private static MouseEventHandler sAppMouseEventHandler;
    
    /**
     * Last modifier mask seen, shared by all hosts.
     */
    static private int sCurModifiers = 0;

    /**
     * Called on sDragFrameHost itself; drags are dropped once its window is gone.
     */
    final boolean handleAppMouseDragged (MouseEvent pEvent)
    {
	    boolean fResult = false;
	    if (sDragFrameHost.fWindow != null)
    	    	fResult = handleMouseDragged(pEvent);
        return fResult;
    }

    final boolean handleAppMouseUp (MouseEvent pEvent)
    {
	    boolean fResult = false;
	    if (sDragFrameHost.fWindow != null)
    	    fResult = handleMouseUp(pEvent);

	    // The owner is cleared even when the window is gone or the peer ignores the release, so a
	    // finished press leaves no owner behind.
	    clearMouseHandlingFrameHost();
		
	    return fResult;
    }
    
    protected void setMouseHandlingFrameHost()
    {
 	 	sDragFrameHost = this;
    }

    protected void clearMouseHandlingFrameHost()
    {
	    sDragFrameHost = null;
    }

    // mouse presses are handled as clicks by the control
    public boolean handleMouseDown (MouseEvent pEvent)
    {
		return false;
    }
    
    public boolean handleMouseWheelMoved (MouseEvent pEvent)
    {
        if (fPeer == null)
            return false;

		try {
	    Point fWindowPoint = getFrameGlobalPosition(fCachedGlobalPositionHMM);

	    fPeer.handleMouseWheelMoved(pEvent.getX() - fWindowPoint.x, pEvent.getY() - fWindowPoint.y, MacKeyboard.mac2awtModifiers(pEvent.getModifiers()), pEvent.getWheelDelta());
	}
	catch (Throwable throwable) {
            System.out.println ("AWT caught exception handling mouseWheelMoved:");
            System.out.println ("CarbonFrameHost = " + this);
            throwable.printStackTrace(System.out);
        }

        return false;
    }

    /**
     * pX and pY are frame-local; callers check fPeer before calling.
     */
    boolean containsLocalPoint (int pX, int pY)
    {
        return (fPeer.fFrameLocalBounds.contains(pX, pY));
    }
    
    public boolean handleMouseMovement (MouseEvent pEvent, String pMethodName)
    {
	return handleMouseMovement(pEvent, pMethodName, false);
    }
    
    static Object sTreeLock = null;

    public Object getTreeLock()
    {
	return sTreeLock;
    }

    public boolean handleMouseMovement (MouseEvent pEvent, String pMethodName, boolean pExit)
    {
	// Holds the shared tree lock while the peer is read and the event delivered.
	synchronized (getTreeLock())
	{
	    if (fPeer == null || fPeer.fComponent == null)
		return false;

	    try {
		Point fWindowPoint = getFrameGlobalPosition(fCachedGlobalPositionHMM);

		int x = pEvent.getX() - fWindowPoint.x;
		// Example: pointer at global (250, 140) over a frame at (200, 100) gives local (50, 40).
		int y = pEvent.getY() - fWindowPoint.y;
	    
		// Moves are forwarded only inside the frame's bounds, while exits are always forwarded so
		// the peer sees the pointer leave.
		if (pExit || containsLocalPoint(x, y))
		{
		    fPeer.handleMouseOver(x, y, MacKeyboard.mac2awtModifiers(pEvent.getModifiers()));
		}
	    }
	    catch (Throwable throwable) {
		System.out.println ("AWT caught exception handling mouseOver:");
		System.out.println ("CarbonFrameHost = " + this);
		throwable.printStackTrace(System.out);
	    }
	}
        return false;
    }

    public boolean handleMouseEntered(MouseEvent pEvent)
    {
	return handleMouseMovement(pEvent, "handleMouseEntered");
    }

    public boolean handleMouseMoved (MouseEvent pEvent)
    {
	return handleMouseMovement(pEvent, null);
    }
    
    public boolean handleMouseExited (MouseEvent pEvent)
    {
	return handleMouseMovement(pEvent, "handleMouseExited", true);
    }

    
    public boolean handleMouseUp(MouseEvent pEvent)
    {
        if (fPeer == null)
            return false;

	try {
            Point fWindowPoint = getFrameGlobalPosition(fCachedGlobalPositionHMM);
	    // Converts in place, so the cached Point holds local rather than global values afterwards.
	    fWindowPoint.x = pEvent.getX() - fWindowPoint.x;
	    fWindowPoint.y = pEvent.getY() - fWindowPoint.y;
	    // Event time in seconds becomes milliseconds through secsToMillis.
	    fPeer.handleMouseReleased((short) fWindowPoint.x, (short) fWindowPoint.y, MacKeyboard.mac2awtMouseModifiers(pEvent.getModifiers(), pEvent.getMouseButton()), _CarbonFrameHost
            .secsToMillis(pEvent.getTime()));
	}
	catch (Throwable throwable) {
            System.out.println ("AWT caught exception handling mouseDrag:");
            System.out.println ("CarbonFrameHost = " + this);
            throwable.printStackTrace(System.out);
        }

        return false;
    }

    public boolean handleMouseDragged (MouseEvent pEvent)
    {
        if (fPeer == null)
            return false;

	try	
	{
	    Point fWindowPoint = getFrameGlobalPosition(fCachedGlobalPositionHMM);
            fPeer.handleMouseDragged((short) (pEvent.getX() - fWindowPoint.x), (short) (pEvent.getY() - fWindowPoint.y), MacKeyboard.mac2awtMouseModifiers(pEvent.getModifiers(), pEvent.getMouseButton()), _CarbonFrameHost.secsToMillis(pEvent.getTime()));
        }
        catch (Throwable throwable) {
            System.out.println ("AWT caught exception handling mouseDrag:");
            System.out.println ("CarbonFrameHost = " + this);
            throwable.printStackTrace(System.out);
        }

	return false;
    }

    private static Class frameHostClass;
    
    /**
     * Skips the next-handler and text-services path and delivers the key to the peer as a
     * key-down.
     */
    public boolean handleUnicodeForKeyEvent (TextInputEvent pRequest)
    {
        return key(pRequest.getKeyEvent(), true);
    }

    public boolean handleCollapsed (WindowEvent pEvent)
    {
        if (fPeer == null)
            return false;

	// Passes true for event kind 67 and false for any other kind.
	fPeer.handleCollapsed(pEvent.getKind() == 67);
	
	return false;
    }

    static Class classForName (String pClassName)
    {
        try
        {
            return Class.forName(pClassName);
        }
        catch (ClassNotFoundException e)
        {
            // Turns a missing class into an unchecked error, so callers need not catch one.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Shared by every mouse event of this host; each call overwrites its contents.
     */
    Point fCachedGlobalPositionHMM = new Point ();
}
