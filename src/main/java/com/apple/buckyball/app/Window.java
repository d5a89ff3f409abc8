/*
 * Wraps one native Carbon window, either created here (owned) or adopted from an existing pointer
 * (not owned), and exposes its title, visibility, collapse state, bounds, regions, focus and
 * invalidation. Every wrapper adds itself to the static list sWindows during initialize, so
 * getWindowFromPtr can map a native pointer back to its Java object or adopt an unknown one.
 * Nearly every native call is bracketed by CarbonLock.acquire and release in try/finally. A
 * WindowSelfListener keeps fActive current and unlinks the window on close, and native content
 * paint requests become posted WindowEvents. Native teardown happens only in finalize:
 * finalDispose drops references and the child group, then an owned window is disposed.
 */
package com.apple.buckyball.app;

import com.apple.buckyball.util.CFStringRef;
import com.apple.buckyball.util.Point;
import com.apple.buckyball.util.Rect;
import com.apple.buckyball.util.TB;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CarbonEventFunctions;
import com.apple.mrj.macos.generated.CarbonEventsPrivFunctions;
import com.apple.mrj.macos.generated.ControlFunctions;
import com.apple.mrj.macos.generated.GrafPtrOpaque;
import com.apple.mrj.macos.generated.MacWindowFunctions;
import com.apple.mrj.macos.generated.MouseTrackingRegionIDStruct;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.ProcessFunctions;
import com.apple.mrj.macos.generated.ProcessSerialNumberStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.QuickdrawPrivFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.RgnHandleOpaque;
import com.apple.mrj.macos.generated.WindowGroupRefOpaque;
import com.apple.mrj.macos.generated.WindowPaintClosureUPP;
import com.apple.mrj.macos.generated.WindowPaintInterface;
import com.apple.mrj.macos.generated.WindowPtrOpaque;
import com.apple.mrj.macos.generated.WindowsPrivFunctions;

import java.awt.EventQueue;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

public class Window extends EventSource {

    /**
     * Handle of the content-area mouse tracking region; zero means none exists yet, so
     * setupTrackingRectForWindowContent creates one, and otherwise reshapes the existing one.
     */
    private int fMouseTracker = 0;


    /**
     * Four-character code used both as the signature of the tracking region ID and as the key for
     * enabling or disabling this window's tracking regions.
     */
    static final int kPropertyCreator;
    static final int kContentTrackingAreaID;
    /**
     * Holds every initialized wrapper in creation order; getWindowFromPtr searches it from the
     * end, and removeFromWindowListAndRemoveListeners takes a window out of it.
     */
    private static final List sWindows = new ArrayList(10);
    /**
     * Set once in the static block; when false, addChild does nothing and child windows keep
     * whatever group they already had.
     */
    private static boolean kUseGroups;
    /**
     * Guards bringAppToFront so the process is brought forward at most once, on the first
     * initialize.
     */
    private static boolean sBroughtToFront = false;
    /**
     * Shared group fetched lazily by the first modal window whose parent is not modal, then reused
     * by later ones.
     */
    private static WindowGroupRefOpaque kAppModalGroup;

    static {
        // Packs four characters one per byte, with the first character in the highest byte.
        kPropertyCreator = (('j' << 24) | ('a' << 16) | ('v' << 8) | 'a');

        kContentTrackingAreaID = (('t' << 24) | ('r' << 16) | ('c' << 8) | 'k');

        // Read in a privileged block so the lookup works even when the calling code may not read
        // system properties.
        String dontUseGroups = (String)AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return System.getProperty("com.apple.macos.xDontUseWindowGroups");
            }
        });
        // The comparison is exact and case-sensitive, so "TRUE" or any other value still enables
        // groups.
        kUseGroups = dontUseGroups == null || !dontUseGroups.equals("true");   // use if groups not forbidden
    }
    /**
     * Stays -1 for adopted windows, so isFloating and isSheet report false for them.
     */
    private int fWindowClass = -1;
    private Window fParent;     // the parent Window of this Window
    private boolean fModal;     // true if the window is modal
    private WindowPtrOpaque fWindowRef;     // The native window handle
    private GrafPtrOpaque fWindowPort;      // The native Quickdraw port of this window
    private boolean fOwned;                 // true if we dispose fWindowRef
    private boolean fActive;    // cached activation state, updated by activation events
    private Control fRootControl; // Window's root control
    /**
     * Receives the event kinds in kEventKinds for this window; disposed and cleared in
     * finalDispose.
     */
    private WindowSelfListener fListener;
    // group holding child Windows, created on first use and released in finalDispose
    private WindowGroupRefOpaque fChildGroup;

    /**
     * Everything after the lock is taken runs inside try/finally, so a failing create still
     * releases the lock. Steps run in order: create, title, optional app modality, mark owned,
     * then initialize.
     */
    public Window(String title, Window parent, Rect bounds, int wclass, int attrs, boolean withModality) {
        fParent = parent; // may be null
        fModal = withModality;

        fWindowClass = wclass;
        try {
            CarbonLock.acquire();
            // An extra attribute bit is always ORed into the caller's attrs before creation.
            fWindowRef = create(bounds, wclass, attrs | 0x2000000);

            setTitle(title);
            if (fModal)
                MacWindowFunctions.SetWindowModality(fWindowRef.getPointer(), 2, 0);   // app modal
            fOwned = true;          // the native window is disposed by this Window in finalize
            initialize();
        } finally {
            CarbonLock.release();
        }
    }

    public Window(String title, Window parent, Rect bounds, int wclass, int attrs) {
        this(title, parent, bounds, wclass, attrs, false);
    }

    /**
     * Not private, so a subclass in this package can supply the native window another way; the
     * constructor calls it while holding the lock.
     */
    WindowPtrOpaque create(Rect bounds, int wclass, int attrs) {
        return new WindowPtrOpaque(basicCreate(bounds, wclass, attrs));
    }

    /**
     * CreateNewWindow writes the new window reference into out[0]; the status is passed to
     * TB.check before that slot is read.
     */
    private static int basicCreate(Rect bounds, int wclass, int attrs) {
        int[] out = new int[1];
        TB.check(MacWindowFunctions.CreateNewWindow(wclass, attrs, bounds.asRectStruct(), out));

        return out[0];
    }

    /**
     * Adopts an existing native window: no title, class or parent is set, and fOwned stays false
     * so finalize never disposes it. getWindowFromPtr uses this for pointers it has no wrapper
     * for.
     */
    Window(int windowPtr) {
        fParent = null;
        try {
            CarbonLock.acquire();
            fWindowRef = new WindowPtrOpaque(windowPtr);
            fOwned = false;
            initialize();
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Re-reads the port and refreshes the tracking region when getWindowFromPtr finds the cached
     * port no longer valid; the listener and list entry are left as they are.
     */
    private void resetUndisposedWindow() {
        fWindowPort = new GrafPtrOpaque(MacWindowFunctions.GetWindowPort(fWindowRef));
        setupTrackingRectForWindowContent();
    }

    /**
     * Callers must hold CarbonLock. The port, listener and list entry come first; group placement
     * and the paint proc come last.
     */
    private void initialize() {

        fWindowPort = new GrafPtrOpaque(MacWindowFunctions.GetWindowPort(fWindowRef));
        fListener = new WindowSelfListener(this);
        sWindows.add(this);

        setupTrackingRectForWindowContent();

        bringAppToFront();

        if (fParent != null) {
            // A modal window with a non-modal parent joins the shared app-modal group; a non-modal
            // window, or a modal child of a modal parent, goes into the parent's child group
            // instead.
            if (fModal && !fParent.fModal) {
                if (kAppModalGroup == null) kAppModalGroup = new WindowGroupRefOpaque(MacWindowFunctions.GetWindowGroupOfClass(4));

                MacWindowFunctions.SetWindowGroup(fWindowRef, kAppModalGroup);
            } else {
                addToParent();
            }
        }
        // Every native content paint request is routed to CustomWindowPaintProc, which posts an
        // update event rather than drawing here.
        fPaintDefProc = new WindowPaintClosureUPP(new CustomWindowPaintProc(this));
        MacWindowFunctions.InstallWindowContentPaintProc(fWindowRef, fPaintDefProc, 0, 0);
    }

    void generateUpdateEvent() {
        // Painting is deferred: the event is posted, and the drawing happens wherever posted
        // WindowEvents are processed.
        WindowEvent event = new WindowEvent(1, this);
        event.post();
    }

    WindowPaintClosureUPP fPaintDefProc = null;

    private class CustomWindowPaintProc implements WindowPaintInterface {
        Window window;

        CustomWindowPaintProc(Window w) {
            window = w;
        }

        /**
         * All arguments are ignored; each paint callback posts one update event and returns 0.
         */
        public int WindowPaint(int device,
                               int qdContext,
                               int windowRef,
                               int inClientPaintRgn,
                               int outSystemPaintRgn,
                               int refCon) {
            window.generateUpdateEvent();
            return 0;
        }
    }

    /**
     * Does nothing while the window is hidden, which is why setVisible(true) and setBounds call it
     * again once the window is visible. The content region is copied into a temporary region that
     * is used to create or reshape the tracker.
     */
    public void setupTrackingRectForWindowContent() {
        if (isVisible()) {
            try {
                CarbonLock.acquire();
                MouseTrackingRegionIDStruct trackingRegionId = new MouseTrackingRegionIDStruct();
                trackingRegionId.setSignature(kPropertyCreator);
                // The region is identified by kPropertyCreator as signature plus a fixed id.
                trackingRegionId.setId(33);

                int contentHandle = QuickdrawFunctions.NewRgn();
                // 33: the window's content region
                MacWindowFunctions.GetWindowRegion(fWindowRef.getPointer(), (short) 33, contentHandle);
                // An empty content region, such as that of a zero-size window, neither creates nor
                // reshapes the tracker, so an earlier tracker keeps its old shape.
                if (!QuickdrawFunctions.EmptyRgn(contentHandle)) {
                    if (fMouseTracker != 0) {
                        CarbonEventsPrivFunctions.ChangeMouseTrackingRegion(fMouseTracker, contentHandle, 0);
                    } else {
                        int[] out = {0};
                        int err = CarbonEventsPrivFunctions.CreateMouseTrackingRegion(fWindowRef.getPointer(),
                                contentHandle,
                                0,
                                1,  // kMouseTrackingOptionsGlobalClip
                                trackingRegionId.getValue(),
                                0,
                                0,
                                out);
                        // On a nonzero status fMouseTracker stays 0, so the next call tries to
                        // create the tracker again.
                        if (err == 0) {
                            fMouseTracker = out[0];
                        }

                    }
                }
                QuickdrawFunctions.DisposeRgn(contentHandle);
            } finally {
                CarbonLock.release();
            }
        }
    }

    /**
     * Switches every tracking region of this window that carries the kPropertyCreator signature;
     * exceptions are swallowed, so a dispose that calls this continues regardless.
     */
    public void enableMouseTracking(boolean enable) {
        try {
            CarbonLock.acquire();
            CarbonEventsPrivFunctions.SetWindowMouseTrackingRegionsEnabled(fWindowRef, kPropertyCreator, enable);
        } catch (Exception e) {
            // ignored
        } finally {
            CarbonLock.release();
        }
    }


    /** Adds this window to its parent's child window group. */
    protected void addToParent() {
        // Requires fParent to be non-null; initialize only calls this when it is.
        fParent.addChild(this);
    }

    /**
     * Disables mouse tracking and detaches this window from the window list and its parent.
     */
    public synchronized void clientInitiateDispose() {
        // Neither the native window nor the listener is released here; that happens only when
        // finalize runs.
        enableMouseTracking(false);
        removeFromWindowListAndRemoveListeners();
    }

    private void removeFromWindowListAndRemoveListeners() {
        // After removal, getWindowFromPtr no longer finds this wrapper, and a later lookup of the
        // same pointer adopts it again as a new non-owning Window.
        sWindows.remove(this);
        // Only the Java reference is dropped; the native group membership set up in initialize is
        // not changed.
        if (fParent != null) fParent = null;
    }

    /**
     * Reached from WindowSelfListener.handleClosed when the native window reports it was closed.
     */
    private void windowRefDisposed() {
        // called by the listener when the native window has been closed
        clientInitiateDispose();
    }

    /** drops the native references, releases the child group and the listener. called by finalize */
    private void finalDispose() {
        try {
            CarbonLock.acquire();
            removeFromWindowListAndRemoveListeners();

            // Once these are null, methods that read fWindowRef or fWindowPort, such as
            // getWindowPtr, throw NullPointerException, so nothing may use the wrapper afterwards.
            if (fWindowRef != null) {
                fWindowRef = null;
                fWindowPort = null;
            }

            if (fChildGroup != null) {
                // Releases the group that addChild created and retained for this window's
                // children.
                MacWindowFunctions.ReleaseWindowGroup(fChildGroup);
                fChildGroup = null;
            }
            if (fListener != null) {
                fListener.dispose();
                fListener = null;
            }
        } finally {
            CarbonLock.release();
        }
    }

    public void dispose() {
    }

    /**
     * Adopted windows, with fOwned false, are only unlinked; their native window is left to
     * whoever created it.
     */
    public void finalize() {
        WindowPtrOpaque windowRef = fWindowRef;
        finalDispose();
        try {
            CarbonLock.acquire();
            // finalDispose set fWindowRef to null just above, so the reference saved before it is
            // used here.
            if (fOwned) MacWindowFunctions.DisposeWindow(windowRef.getPointer());
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Returns the native WindowRef pointer.
     */
    public int getWindowPtr() {
        // Most accessors go through this, so they all depend on fWindowRef being non-null.
        return fWindowRef.getPointer();
    }

    public WindowPtrOpaque getWindowPtrOpaque() {
        return fWindowRef;
    }

    protected Window getParent() {
        return fParent;
    }

    public int getGrafPtr() {
        return fWindowPort.getPointer();
    }

    public int getWindowID() {
        // Window server ID, which isVisible uses to ask the window server directly.
        return WindowsPrivFunctions.GetNativeWindowFromWindowRef(fWindowRef.getPointer());
    }

    /** Returns the known Window wrapping the given native window. If there is none and the
     pointer is a valid window, a new non-owning Window is created for it; otherwise null. */
    public static Window getWindowFromPtr(int pWindow) {
        // The search runs from the newest entry down, so if a pointer was wrapped twice the later
        // wrapper is returned.
        try {
            CarbonLock.acquire();

            {
                int i = sWindows.size() - 1;
                Window wnd;
                while (i >= 0) {
                    wnd = (Window) sWindows.get(i);
                    if (wnd.getWindowPtr() == pWindow) {
                        // A wrapper whose cached port is no longer valid re-reads its port and
                        // tracking region before being returned.
                        if (!QuickdrawFunctions.IsValidPort(wnd.getGrafPtr()))
                            wnd.resetUndisposedWindow();

                        return wnd;
                    }
                    i--;
                }
            }
            if (MacWindowFunctions.IsValidWindowPtr(pWindow)) {
                // The new wrapper adds itself to sWindows in initialize, so later lookups for the
                // same pointer return it instead of adopting again.
                return new Window(pWindow);
            } else {
                return null;
            }
        } finally {
            CarbonLock.release();
        }
    }

    public static Window getFrontWindow() {
        try {
            CarbonLock.acquire();
            // Asks for the frontmost non-floating window; the result is null when that pointer is
            // not a valid window.
            int npw = MacWindowFunctions.FrontNonFloatingWindow();

            return getWindowFromPtr(npw);
        } finally {
            CarbonLock.release();
        }
    }


    /** Refreshes the cached active state from the window's hilite state. */
    void checkActive() {
        // Writes the same field the listener updates on activation events, resynchronizing it with
        // the hilite state.
        fActive = MacWindowFunctions.IsWindowHilited(getWindowPtr());
    }

    public int getWindowClass() {
        return fWindowClass;
    }

    public boolean isFloating() {
        // Compares the stored class against two class values; adopted windows hold -1 and are
        // never floating.
        int wclass = getWindowClass();
        return (wclass == 13) || (wclass == 5);
    }

    public boolean isSheet() {
        return (getWindowClass() == 11);
    }


    public int getWindowAttributes() {
        try {
            CarbonLock.acquire();
            int[] attributes = new int[1];
            TB.check(MacWindowFunctions.GetWindowAttributes(getWindowPtr(), attributes));
            return attributes[0];
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Bits in setTheseBits are turned on and bits in clearTheseBits turned off, in one native
     * call.
     */
    public void changeWindowAttributes(int setTheseBits, int clearTheseBits) {


        try {
            CarbonLock.acquire();
            TB.check(MacWindowFunctions.ChangeWindowAttributes(getWindowPtr(), setTheseBits, clearTheseBits));
        } finally {
            CarbonLock.release();
        }
    }

    /** reports whether the window server considers the window visible */
    public boolean isVisible() {
        // setupTrackingRectForWindowContent and setBounds rely on this check before touching
        // tracking regions.
        return BuckyballCGWindowFunctions.CGGetWindowIsVisible(getWindowID());
    }

    public void setVisible(boolean show) {

        try {
            CarbonLock.acquire();
            // The window's port is made current before showing or hiding.
            MacWindowFunctions.SetPortWindowPort(getWindowPtr());
            if (show) {
                MacWindowFunctions.ShowWindow(getWindowPtr());
                MacWindowFunctions.SelectWindow(getWindowPtr());

                // Called after ShowWindow because the tracking setup does nothing while the window
                // is still hidden.
                setupTrackingRectForWindowContent();
            } else MacWindowFunctions.HideWindow(getWindowPtr());
        } finally {
            CarbonLock.release();
        }
    }

    public boolean isHilited() {
        try {
            CarbonLock.acquire();
            return MacWindowFunctions.IsWindowHilited(getWindowPtr());
        } finally {
            CarbonLock.release();
        }
    }

    public void setTitle(String title) {
        // A null title is stored as an empty title.
        if (title == null) title = "";
        try {
            CarbonLock.acquire();
            MacWindowFunctions.SetPortWindowPort(getWindowPtr());
            CFStringRef ref = new CFStringRef(title);
            MacWindowFunctions.SetWindowTitleWithCFString(getWindowPtr(), ref.getRef());
        } finally {
            CarbonLock.release();
        }
    }

    public String getTitle() {
        try {
            CarbonLock.acquire();
            int[] pStr = new int[1];
            // The native call writes a CFString reference into pStr[0], which is wrapped and
            // converted to a Java String.
            MacWindowFunctions.CopyWindowTitleAsCFString(getWindowPtr(), pStr);
            CFStringRef ref = new CFStringRef(pStr[0]);
            return ref.asString();
        } finally {
            CarbonLock.release();
        }
    }

    public void setCollapsed(final boolean collapse) {
        class Collapser implements Runnable {
            private final boolean fCollapse;

            Collapser(boolean collapse) {
                fCollapse = collapse;
            }

            public void run() {
                try {
                    CarbonLock.acquire();
                    MacWindowFunctions.CollapseWindow(getWindowPtr(), fCollapse);
                } finally {
                    CarbonLock.release();
                }
            }
        }

        // Both paths run the collapse through Timer. On the dispatch thread this returns before
        // the collapse happens, so an immediate isCollapsed may still report the old state;
        // elsewhere the caller blocks until it has run.
        if (EventQueue.isDispatchThread()) {
            // On the event dispatch thread, don't wait:
            Timer.startOneShot(new Collapser(collapse));
        } else {
            // Otherwise wait for it to run:
            Timer.startOneShotAndBlock(new Collapser(collapse));
        }
    }

    public boolean isCollapsed() {
        try {
            CarbonLock.acquire();
            return (MacWindowFunctions.IsWindowCollapsed(getWindowPtr()));
        } finally {
            CarbonLock.release();
        }
    }


    /** returns the cached activation state, updated by window activation events */
    public boolean isActive() {
        return fActive;
    }

    /** brings the window (and the parent of an app modal window) to the front */
    public void toFront() {

        // The non-modal parent is selected first, then this window, leaving the modal window in
        // front of its parent. The recursion stops after one level because the parent is not
        // modal.
        if (fModal && fParent != null && !fParent.fModal) fParent.toFront();

        try {
            CarbonLock.acquire();
            MacWindowFunctions.SelectWindow(getWindowPtr());
        } finally {
            CarbonLock.release();
        }
    }


    public void sendBehind(Window wnd) {
        try {
            CarbonLock.acquire();
            // A null wnd is passed as pointer 0.
            MacWindowFunctions.SendBehind(getWindowPtr(), wnd != null ? wnd.getWindowPtr() : 0);
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Position cache used only by getPosition(boolean, Point); fCachedGlobal records which
     * coordinate space it was read in, and only setBounds clears it.
     */
    Point fCachedPosition = null;
    private boolean fCachedGlobal;

    public void setBounds(int left, int top, int right, int bottom, boolean global) {
        // The cache is cleared before the move, so the next getPosition with a Point reads the new
        // position.
        fCachedPosition = null;
        try {
            CarbonLock.acquire();
            final RectStruct bounds = new RectStruct();
            // 32: structure region, 33: content region
            MacWindowFunctions.SetWindowBounds(getWindowPtr(), global ? (short) 32 : (short) 33, Rect.asRectStruct(bounds, left, top, right, bottom).getArray());
            if (isVisible())
                    setupTrackingRectForWindowContent();
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Callers must hold CarbonLock. Content bounds with zero width or height fall back to the port
     * rectangle shifted to global coordinates. For example, port bounds (0,0,200,100) with the
     * point's global position at (50,40) give (50,40,250,140).
     */
    private RectStruct privGetBounds(boolean global) {

        final RectStruct rv = new RectStruct();
        MacWindowFunctions.GetWindowBounds(getWindowPtr(), global ? (short) 32 : (short) 33, rv.getArray());

        if (!global) {
            // an empty content rect falls back to the port bounds in global coordinates
            if ((rv.getLeft() == rv.getRight()) || (rv.getTop() == rv.getBottom())) {
                final PointStruct gPort = new PointStruct();
                QuickdrawPrivFunctions.QDLocalToGlobalPoint(getGrafPtr(), gPort.getArray());
                QuickdrawFunctions.GetPortBounds(getGrafPtr(), rv.getArray());
                QuickdrawFunctions.OffsetRect(rv, gPort.getH(), gPort.getV());
            }
        }
        return rv;
    }

    public Rect getBounds(boolean global) {
        try {
            CarbonLock.acquire();
            return new Rect(privGetBounds(global));
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Keeps the top-left corner in the same coordinate space and moves the other corner: position
     * (10,20) with width 300 and height 200 gives bounds (10,20,310,220).
     */
    public void setSize(int width, int height, boolean global) {
        try {
            CarbonLock.acquire();
            Point pos = getPosition(global);
            setBounds(pos.x, pos.y, pos.x + width, pos.y + height, global);
        } finally {
            CarbonLock.release();
        }
    }

    public Point getSize(boolean global) {
        try {
            CarbonLock.acquire();
            final RectStruct rv = privGetBounds(global);
            // Width is right minus left and height is bottom minus top; bounds (10,20,310,220)
            // give (300,200).
            return new Point(rv.getRight() - rv.getLeft(), rv.getBottom() - rv.getTop());
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Places the top left corner of the bounds into the <code>Point</code>
     * provided. The position is looked up and cached only if there is no
     * cached position for that space yet; setBounds clears the cache.
     * @param global specifies whether the global coordinates should be returned
     * @param toFill receives the position
     */
    public void getPosition(boolean global, Point toFill) {
        // The cache remembers which space it was read for; asking for the other space reads again.
        Point cachedPos = fCachedPosition;
        if (cachedPos == null || fCachedGlobal != global) {
            try {
                CarbonLock.acquire();
                final RectStruct rv = privGetBounds(global);
                short h = rv.getLeft();
                short v = rv.getTop();
                cachedPos = new Point(h, v);
                fCachedGlobal = global;
                fCachedPosition = cachedPos;
            } finally {
                CarbonLock.release();
            }
        }
        toFill.setPosition(cachedPos);
    }

    /**
     * Always reads fresh bounds and neither reads nor updates fCachedPosition.
     */
    public Point getPosition(boolean global) {
        try {
            CarbonLock.acquire();
            final RectStruct rv = privGetBounds(global);
            short h = rv.getLeft();
            short v = rv.getTop();
            return new Point(h, v);
        } finally {
            CarbonLock.release();
        }
    }


    /**
     * The top-left of the port rectangle, in the port's own local coordinates.
     */
    public Point getQDOrigin() {
        try {
            CarbonLock.acquire();
            final RectStruct r = new RectStruct();
            QuickdrawFunctions.GetPortBounds(fWindowPort, r);
            return new Point(r.getLeft(), r.getTop());
        } finally {
            CarbonLock.release();
        }

    }

    /** retrieve the visible region. provide a preexisting instance to be reused, or null to allocate a new one. */
    public RgnHandleOpaque getVisibleRegion(RgnHandleOpaque visbl) {
        try {
            CarbonLock.acquire();
            // A region allocated here belongs to the caller, who receives it as the return value.
            if (visbl == null) visbl = new RgnHandleOpaque(TB.checkAlloc(QuickdrawFunctions.NewRgn()));
            QuickdrawFunctions.GetPortVisibleRegion(getGrafPtr(), visbl.getPointer());
            return visbl;
        } finally {
            CarbonLock.release();
        }
    }

    public RgnHandleOpaque getRegion(short whichRgn, RgnHandleOpaque region) {
        try {
            CarbonLock.acquire();
            // whichRgn is passed straight through, for example 33 for the content region as used
            // elsewhere in this class.
            if (region == null) region = new RgnHandleOpaque(TB.checkAlloc(QuickdrawFunctions.NewRgn()));
            MacWindowFunctions.GetWindowRegion(fWindowRef, whichRgn, region);
            return region;
        } finally {
            CarbonLock.release();
        }
    }

    public String toString() {
        // Each call queries native state, including a fresh global position and size.
        return "\n     Buckyball window, getWindowPtr() = " + getWindowPtr() + " position : " + getPosition(true) + " size : " + getSize(true);
    }


    protected void paint() {
        try {
            CarbonLock.acquire();
            final RectStruct rv = new RectStruct();
            // Erases the whole port rectangle rather than any smaller changed area.
            QuickdrawFunctions.GetPortBounds(fWindowPort, rv);
            QuickdrawFunctions.EraseRect(rv);
        } finally {
            CarbonLock.release();
        }
    }

    public void repaint() {
        try {
            CarbonLock.acquire();
            final RectStruct rv = new RectStruct();
            // Invalidating the whole port rectangle later leads to a native paint request, which
            // CustomWindowPaintProc turns into an update event.
            QuickdrawFunctions.GetPortBounds(fWindowPort, rv);
            MacWindowFunctions.InvalWindowRect(fWindowRef, rv);
        } finally {
            CarbonLock.release();
        }
    }

    // invalidates the given rectangle of the window
    public void repaint(int left, int top, int right, int bottom) {
        try {
            CarbonLock.acquire();
            final RectStruct r = new RectStruct();
            // The int coordinates are cast to short, so values outside the short range wrap; 40000
            // becomes -25536.
            r.setLeft((short) left);
            r.setTop((short) top);
            r.setRight((short) right);
            r.setBottom((short) bottom);
            MacWindowFunctions.InvalWindowRect(fWindowRef, r);
        } finally {
            CarbonLock.release();
        }
    }

    public Control getRootControl() {
        if (fRootControl == null) {
            try {
                CarbonLock.acquire();
                // The second check, made under the lock, stops a thread that waited for the lock
                // from replacing a RootControl another thread has just created.
                if (fRootControl == null) {
                    fRootControl = new RootControl(this);
                }
            } finally {
                CarbonLock.release();
            }
        }
        return fRootControl;
    }

    public Control getFocus() {
        try {
            CarbonLock.acquire();
            int[] pCtrl = new int[1];
            TB.check(ControlFunctions.GetKeyboardFocus(fWindowRef, pCtrl));
            // The native control reference written into pCtrl[0] is mapped back to its Control
            // wrapper.
            return Control.getControlFromRef(pCtrl[0]);
        } finally {
            CarbonLock.release();
        }
    }

    public void setFocus(Control control, int part) {
        try {
            CarbonLock.acquire();
            // A null control clears the keyboard focus instead of setting it; part is narrowed to
            // short.
            if (control != null) {
                TB.check(ControlFunctions.SetKeyboardFocus(fWindowRef, control.getControlRef(), (short) part));
            } else {
                TB.check(ControlFunctions.ClearKeyboardFocus(fWindowRef));
            }
        } finally {
            CarbonLock.release();
        }
    }

    public void setFocus(Control control) {
        // Uses a fixed default part number of 1.
        setFocus(control, 1);
    }

    /**
     * The window's Carbon event target, for code that installs handlers on this window.
     */
    int getEventTargetRef() {
        return CarbonEventFunctions.GetWindowEventTarget(fWindowRef);
    }


    // Carbon Event support starts here

    private static final int[] kEventKinds = {
        5,
        6,
        2,
        72,
        73,
    };


    /**
     * Registered for kEventKinds on its owning window through the superclass constructor. Both
     * handlers only update the owner and return false.
     */
    private static class WindowSelfListener extends WindowEventHandler {
        private final Window owner;

        WindowSelfListener(Window wnd) {
            super(wnd, null, kEventKinds);
            owner = wnd;
        }

        public boolean handleActivate(WindowEvent event) {
            // Every other kind routed to this handler counts as deactivation and sets fActive to
            // false.
            owner.fActive = (event.getKind() == 5);   // activated
            return false;
        }

        public boolean handleClosed(WindowEvent event) {
            // A native close unlinks the wrapper through windowRefDisposed and
            // clientInitiateDispose.
            owner.windowRefDisposed();
            return false;
        }
    }


    /**
     * Places the child in this window's child group, creating the group on first use.
     */
    protected void addChild(Window child) {
        // Does nothing when kUseGroups is false. The first child creates and retains a group,
        // parents it under this window's own group and makes this window its owner; every child,
        // including the first, is then moved into that group, which finalDispose later releases.
        if (kUseGroups) {
            try {
                CarbonLock.acquire();
                if (fChildGroup == null) {
                    // If there's no existing child group, make one and parent it...
                    int inWindowClass = 1;
                    int[] group = {0};

                    MacWindowFunctions.CreateWindowGroup(inWindowClass, group);
                    fChildGroup = new WindowGroupRefOpaque(group[0]);
                    MacWindowFunctions.RetainWindowGroup(fChildGroup);

                    WindowGroupRefOpaque wRef = new WindowGroupRefOpaque(MacWindowFunctions.GetWindowGroup(fWindowRef));
                    MacWindowFunctions.SetWindowGroupParent(fChildGroup, wRef);
                    MacWindowFunctions.SetWindowGroupOwner(fChildGroup, fWindowRef);
                }
                MacWindowFunctions.SetWindowGroup(child.fWindowRef, fChildGroup);
            } finally {
                CarbonLock.release();
            }
        }
    }


    private static synchronized void bringAppToFront() {
        // The flag is set before any check, so a background-only process or a failed call is never
        // retried.
        if (!Window.sBroughtToFront) {
            Window.sBroughtToFront = true;

            String backgroundOnly = (String)AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return System.getProperty("com.apple.backgroundOnly");
                }
            });

            // Background-only processes get a warning and are not brought forward.
            if ((backgroundOnly != null) && (backgroundOnly.equals("true"))) {
                System.err.println(
                        "Warning: AWT and Swing Frames cannot be used with background-only java applications" +
                        " (com.apple.backgroundOnly=true)");
                return;
            }

            ProcessSerialNumberStruct psn = new ProcessSerialNumberStruct();
            // GetCurrentProcess fills psn with this process's serial number; a nonzero status
            // stops the attempt.
            short err = ProcessFunctions.GetCurrentProcess(psn);
            if (err != 0) {
                System.err.println("WARNING: Buckyball: GetCurrentProcess failed (err " + err + ")");
                return;
            }
            final short seterr = ProcessFunctions.SetFrontProcess(psn);
            // A failure to become the front process is only reported on standard error.
            if (seterr != 0) {
                System.err.println("Buckyball: Couldn't bring app to front, err=" + seterr);
            }
        }

    }

}
