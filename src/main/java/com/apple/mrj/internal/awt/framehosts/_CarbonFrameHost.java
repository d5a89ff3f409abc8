/*
 * Base for frame hosts that tie an AWT frame peer to a native window. create picks the kind: a
 * Frame for which CarbonControlFrameHost.popWindowFor returns a window gets a
 * CarbonControlFrameHost over that window, and anything else gets a new CarbonWindowFrameHost. The
 * base keeps the peer until detach and forwards ordering and identity queries to fWindow. Title,
 * visibility and bounds are no-ops here, and the modified, resizable and collapsed setters throw
 * AWTError. Class load records a paired wall-clock and tick-count startup time, which
 * ticksToMillis and secsToMillis measure event times against.
 */
package com.apple.mrj.internal.awt.framehosts;

import com.apple.buckyball.app.EventHandler;
import com.apple.buckyball.app.Window;
import com.apple.buckyball.app.WindowEventAdapter;
import com.apple.buckyball.util.Point;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.internal.awt.region.RegionBuffer;
import com.apple.mrj.jdirect.OpaqueStruct;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.OSUtilFunctions;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.WindowPtrOpaque;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;

abstract class _CarbonFrameHost extends WindowEventAdapter implements FrameHost {

    protected static final boolean DEBUG = false;
    /**
     * Taken at class load together with sTickStartupTime, so the two clocks share one reference
     * instant for the time conversions below.
     */
    static final long sMilliStartupTime = System.currentTimeMillis();
    static final int sTickStartupTime;
    static {
        try {
            // TickCount is called only while CarbonLock is held, and the finally releases the lock
            // even if the call throws.
            CarbonLock.acquire();
            sTickStartupTime = OSUtilFunctions.TickCount();
        } finally {
            CarbonLock.release();
        }
    }

    protected VFramePeer fPeer;
    protected Window fWindow;
    protected EventHandler[] fHandlers;

    protected static boolean fLiveResizing = false;

    // base class that gets extended by all Frame hosts

    public static CarbonFrameHost create(VFramePeer peer) {
        Component target = peer.getComponent();
        if (target instanceof Frame) {
            // Only Frame targets are checked here; when popWindowFor gives null, or the target is
            // not a Frame, a window-backed host is built instead.
            Window w = CarbonControlFrameHost.popWindowFor((Frame)target);
            if (w != null) {
                return new CarbonControlFrameHost(peer, w);
            }
        }
        return new CarbonWindowFrameHost(peer);
    }

    _CarbonFrameHost(VFramePeer peer) {
      fPeer = peer;
    }

    public void initialize() {
        // nothing by default
    }

    public void detach() {
      // After this fPeer is null, so reshapePeer must not run on a detached host.
      fPeer = null;
    }

    public void initiateDispose(java.awt.Window awtWindow) {
        detach();
    }

    public void toFront() {
        // fWindow is not assigned in this class, so toFront, toBack and the window identity
        // getters need it set before they are called.
        fWindow.toFront();
    }

    public void toBack() {
        fWindow.sendBehind(null);
    }

    private static void illegal() {
        // Shared by the operations this base host refuses, so setModified, setResizable and
        // setCollapsed fail with AWTError unless overridden.
        throw new AWTError("Not allowed on this Frame");
    }

    public void setWindowTitle(String title) {
        // noop
    }

    public void showHide(boolean show) {
        // noop
    }

    public void setBounds(int x, int y, int width, int height) {
        // noop
    }

    public void setModified(boolean isModified) {
        illegal();
    }

    public boolean setResizable(boolean isResizable) {
        illegal();
        return false;
    }

    public void setCollapsed(boolean isCollapsed) {
        illegal();
    }

    public Insets getInsets() {
      return new Insets(0, 0, 0, 0);
    }

    public Dimension getMinimumContentSize() {
      return new Dimension(0, 0);
    }

    protected abstract Point getRealGlobalPosition(Point p);

    Point      fCachedBuckyballPoint = new Point();               // object fields for cached values
    boolean    fNeedsSizeUpdate    = true;
    /**
     * A value of -1 means no size has been recorded yet, so sizeIsDifferent reports any real size,
     * such as 640x480, as different on its first check.
     */
    int        fWindowHeight       = -1;
    int        fWindowWidth        = -1;

    public void setNeedsSizeUpdate(boolean update) {
        fNeedsSizeUpdate = update;
    }

    // utilities

    boolean sizeIsDifferent(int nw, int nh) {
        return (nw != fWindowWidth || nh != fWindowHeight);
    }

    public int getWindowHeight() {
        return -1;
    }

    public void requestFocus() {
        // Focus is handled by raising the window to the front.
        toFront();
    }

    public abstract void nextFocus(boolean forward);

    protected void reshapePeer(VFramePeer peer, int x, int y, int width, int height) {
        // Host bounds are applied first, then reported to the peer through fromHostSetBounds.
        setBounds(x, y, width, height);
        fPeer.fromHostSetBounds(x, y, width, height);
    }

    // util

    public int getWindowPort() {
        return fWindow.getGrafPtr();
    }

    public int getWindowID() {
        return fWindow.getWindowID();
    }

    public WindowPtrOpaque getWindowPtrOpaque() {
        return fWindow.getWindowPtrOpaque();
    }

    /* a cover method for window.getRegion -- converts
    the resulting handle to a RegionBuffer (in window/body-local
    coords) and disposes the resulting handle. This is useful
    for intersecting with other Java regions, but be sure you need
    it. */
    RegionBuffer getWindowRegion( VFramePeer peer, short regionKind ) {
        try {
            // The lock is held for the whole method, including the native region calls and the
            // position lookup.
            CarbonLock.acquire();
            OpaqueStruct structure = fWindow.getRegion(regionKind, null);
            RegionBuffer rv = null;

            try {
                // An empty region returns null; the inner finally still disposes the native region
                // before that return, and the outer finally releases the lock.
                if ( !QuickdrawFunctions.EmptyRgn( structure.getPointer() ) ) {
                    rv = VToolkit.nativeToJavaRegion( structure.getPointer() ).toRegionBuffer();
                } else {
                    return null;
                }
            } finally {
                QuickdrawFunctions.DisposeRgn( structure.getPointer() );
            }
            Point tranPoint = fWindow.getPosition(true);
            // Moves the region into the peer's coordinates by adding peer.fBounds and subtracting
            // the window position; for example, bounds x 100 with window x 40 shifts it right by
            // 60.
            rv.translate( peer.fBounds.x - tranPoint.x, peer.fBounds.y - tranPoint.y );
            return rv;
        } finally {
            CarbonLock.release();
        }
    }

    // util

    static long ticksToMillis(int ticks) {
        // One tick is counted as 1/60 second from startup; for example, 120 ticks after startup
        // gives sMilliStartupTime + 2000. The absolute difference keeps the result from ever
        // falling before sMilliStartupTime.
        int deltaTicks = Math.abs(ticks - sTickStartupTime);
        long deltaMillis = (1000L) * deltaTicks / 60;
        return sMilliStartupTime + deltaMillis;
    }

    public static long secsToMillis(double seconds) {
        // The startup tick count divided by 60 gives startup in seconds on the same clock; for
        // example, with startup tick 600 (10 s), 12.5 seconds maps to sMilliStartupTime + 2500.
        double deltaSeconds = Math.abs(seconds - ((double)sTickStartupTime / 60));
        deltaSeconds *= 1000;
        return sMilliStartupTime + (long)deltaSeconds;
    }

    public int getTitlebarHeight() {
      return 0;
    }

    public abstract java.awt.Point getReconciledPositionForHost(java.awt.Point offset);

    public abstract java.awt.Point getFrameGlobalPosition(java.awt.Point offset);

    public abstract java.awt.Point getFrameOffsetInHost();

    public abstract void checkUpdate();

    public abstract boolean isVisible();
}
