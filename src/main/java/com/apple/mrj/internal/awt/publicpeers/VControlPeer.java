/*
 * Wraps a native Carbon control as the peer of an AWT component, for subclasses that supply the
 * title, value range, definition id and the meaning of a tracked part code. initialize records
 * whether the owning window is highlighted and then builds the control inside the peer's bounds,
 * less fControlInsets. dispose tears the control down, and a window-change notification rebuilds
 * it. Each call on fControl runs under CarbonLock, and the paint, click and key paths show the
 * control only around the native call through enableDrawing and disableDrawing. Nonzero part codes
 * from clicks and keys go to handleTrackResult, and enable and activation state are pushed to the
 * control whenever either changes.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.basepeers.GState;
import com.apple.mrj.internal.awt.basepeers.QuickDrawView;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.graphics.RGBColorValue;
import com.apple.mrj.internal.awt.graphics.ThemeFont;
import com.apple.mrj.internal.awt.graphics.VFontPeer;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.ControlFontStyleRecStruct;
import com.apple.mrj.macos.generated.ControlFunctions;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.WindowPtrOpaque;
import com.apple.mrj.macos.toolbox.ControlRef;

import java.awt.AWTError;
import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import sun.font.FontAccess;

abstract class VControlPeer extends QuickDrawView implements ToolkitPeer {
    protected static final Insets kFocusInsets = new Insets(3, 3, 3, 3);
    /**
     * Lower bound applied to the peer width and height before the insets are subtracted, in both
     * createControl and setBounds; a width of 0 becomes 2.
     */
    protected static final int kMinWidth = 2;
    protected static final int kMinHeight = 2;

    /**
     * Theme font used whenever no font has been set explicitly on the component; see getFont.
     */
    static final Font kDefaultControlFont = ThemeFont.GetThemeFont(105, 0);

    private final static boolean DEBUG = false;

    protected short fProcID; // ControlDefProc id
    /**
     * Native control handle; null before createControl and after disposeControl, which is why most
     * callers test it while holding the lock.
     */
    protected ControlRef fControl;
    /**
     * Margins between the peer's bounds and the native control; subtracted when the control is
     * created or resized and added back in getPreferredSize.
     */
    protected Insets fControlInsets;
    protected boolean fWindowActive; // is an OUTER window (invisible parent) active

    /**
     * Set from the control's feature test in createControl and read by isFocusTraversable, so the
     * peer is focusable only once a control reporting that feature exists.
     */
    private boolean fSupportsFocus = false;

    /**
     * Created lazily by trackControl0 on the first tracked mouse press and reused afterwards.
     */
    protected ScrollbarTracker fControlTracker;

    /**
     * Zero insets, so the native control is sized from the full peer bounds.
     */
    protected VControlPeer(Component target, short procID) { this(target, procID, new Insets(0, 0, 0, 0)); }
    protected VControlPeer(Component target, short procID, Insets controlInsets) {
        super(target);
        fProcID = procID;
        fControlInsets = controlInsets;
    }

    public synchronized void initialize() {
        super.initialize();
        // fWindowActive must be read before createControl, because createControl ends with
        // updateControlEnable, which activates or deactivates the new control from this flag.
        fWindowActive = getOwningWindow().isHighlighted();
        // the following also sizes & positions the control, so we don't
        // have to call setBounds()
        createControl();
    }

 
    public void doDispose() {
        // disposeControl clears fControl, so any later paint, event or focus call finds no
        // control.
        disposeControl();
        super.doDispose();
    }

    /**
     * Default range 0 to 1 with initial value 0, passed to NewControl; subclasses override these
     * to configure the control when it is created.
     */
    protected short getMinValue() { return 0; }
    protected short getMaxValue() { return 1; }
    protected short getInitialValue() { return 0; }
    protected int getControlReference() { return 0; }
    protected abstract String getTitle();

    protected void setTitle(String title) {
        try { CarbonLock.acquire();
            // Does nothing before the control exists or for a null title; createControl applies
            // getTitle() once the control is built.
            if (fControl != null && title != null)
                fControl.setTitle(title);
        } finally { CarbonLock.release(); }
    }

    public void setFont(Font f) {
        // Identity comparison: passing the same Font object again skips the native update, but an
        // equal yet distinct Font still triggers it.
        if (f == getFont()) return;
        super.setFont(f);
        setControlFont();
    }

    public Font getFont() {
        // Falls back to the theme font when none was set explicitly, so the native control and
        // getTitleSize use the theme font by default.
        return getExplicitFont() == null ? getDefaultFont() : super.getFont();
    }

    protected Font getDefaultFont() { return kDefaultControlFont; }

    protected void setControlFont() {
        Font font = getFont();
        // Converts the AWT font through its font peer into a native font id and face; the cast
        // requires the font peer to be a VFontPeer.
        VFontPeer p = (VFontPeer) FontAccess.getFontAccess().getFontPeer(font);
        ControlFontStyleRecStruct csr = new ControlFontStyleRecStruct();
        // use font, face and size
        csr.setFlags((short)7);
        csr.setFont(p.fMacFont);
        csr.setSizeField((short)font.getSize());
        csr.setStyle(p.fMacFace);
        try { CarbonLock.acquire();
            // The style record is built even without a control, in which case nothing is applied;
            // createControl calls this again after creation.
            if (fControl != null)
                ControlFunctions.SetControlFontStyle(fControl.getControl(), csr);
        } finally { CarbonLock.release(); }

    }

    // enableDrawing & disableDrawing follow the convention that these methods
    // must bracket any draw message calls to a control
    protected void enableDrawing() {
        // Shows the control without invalidating it, so the native draw, click or key call that
        // follows can render; disableDrawing hides it again the same way.
        fControl.setVisibility(true, false);
    }

    protected void disableDrawing() {
        fControl.setVisibility(false, false);
    }

    // used only by doPaint()
    boolean setupAndPaintControlBackground(boolean eraseBG, boolean havePort) {
        // Picks the parent's background unless a port is available and an explicit background is
        // set. It fills only when eraseBG is true or that explicit color exists, and returns true
        // only in the explicit case, which tells doPaint to restore the port background
        // afterwards.
        Color pureBGColor = null;
        RGBColorValue rgbBGColor = null;
        Color c = ((VComponentPeer) getParent()).getBackground();
        // check for background color
        if (havePort) {
            pureBGColor = getExplicitBackground();
            if (pureBGColor != null) {
                rgbBGColor = new RGBColorValue(pureBGColor);
                c = pureBGColor;
            }
        }

        if (eraseBG || rgbBGColor != null) {
            // if eraseBG, we'd erase with parent's color...
            fillBackgroundCreateTempGraphics(c);
        }
        return rgbBGColor != null;
    }

    void assistQDFlush() {  
        // A fully transparent SRC_OVER fill leaves the pixels unchanged but issues a Java2D draw
        // over the whole peer area after the native paint.
        Graphics2D g2d = (Graphics2D) getGraphics();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
        g2d.fillRect(0,0,fBounds.width, fBounds.height);

    }
  
    protected void doPaint(boolean eraseBG) { doPaint(eraseBG, false); }
    protected void doPaint(boolean eraseBG, boolean havePort) {
        if (isFamilyVisible()) {
            // Order matters: the background is filled first, the control draws over it while
            // briefly shown, and only then is the port background reset when an explicit color was
            // used.
            boolean paintedBG = setupAndPaintControlBackground(eraseBG, havePort);
            if (fControl != null) {
                enableDrawing();
                fControl.drawInCurrentPort();
                disableDrawing();
            }
            if (paintedBG)
                setPortBackground();
        }
    }

    public void reallyDoThePaintOrUpdate(boolean hasUpdate) {
        // hasUpdate is ignored; a visible, exposed control is painted with erasing and then
        // followed by the transparent fill in assistQDFlush.
        if (isVisibleAndExposed()) {
            paint(null, true);
            assistQDFlush();
        }
    }

    void paintBackground(boolean havePort) {
        // Same color choice as setupAndPaintControlBackground, but it always fills and returns
        // nothing.
        Color pureBGColor = null;
        Color c = ((VComponentPeer)getParent()).getBackground(); 
        // check for background color
        if (havePort) {
            pureBGColor = getExplicitBackground();
            if (pureBGColor != null)
                c = pureBGColor;
        }

		fillBackgroundCreateTempGraphics(c);
    }

    public void internalPaintImmediately(Graphics g) {
        // The supplied Graphics is ignored; painting goes through the native path with the
        // background erased.
        paint(null, true);
    }
    public void paint(RectStruct clip, boolean eraseBG) {
        // Syncs, then under the lock selects the port, clips to clip when one is given, and
        // paints; qdDrawnIn runs only after the lock is released. When the control is not visible
        // and exposed it just prints a message to standard output.
        if (isVisibleAndExposed()) {
            sync();
            try { CarbonLock.acquire();
                setPort(17);
                if (clip != null)
                    QuickdrawFunctions.ClipRect(clip); 
                try {
                    doPaint(eraseBG);
                } catch(Throwable t) {
                    throw t;
                }
            } finally { CarbonLock.release(); }
            qdDrawnIn();  
        }
        else
                System.out.println ("isVisibleAndExposed is FALSE for CONTROL " + this);  
    }

    public GState setWindowPort() {
        // The peer's background is applied to the port each time the window port is set, which
        // happens on the click and key paths before the control draws.
        GState gs = super.setWindowPort();
        setPortBackground();
        return gs;
    }

    public Dimension getPreferredSize() {
        // Asks the control for its best rectangle, discards the baseline and adds the insets back;
        // a best rect 80 wide with left and right insets of 3 gives 86. Without a control the
        // rectangle stays as constructed and only the insets are counted.
        RectStruct bestRect = null;
        try { CarbonLock.acquire();
            bestRect = new RectStruct();
            short[] baseline = new short[1];
            if (fControl != null) {
                fControl.getBestRect(bestRect, baseline);
            } else {
                fComponent.size();
            }
            return new Dimension(bestRect.getRight() - bestRect.getLeft() + fControlInsets.left + fControlInsets.right,
                                 bestRect.getBottom() - bestRect.getTop() + fControlInsets.top + fControlInsets.bottom);
        } finally { CarbonLock.release(); }
    }

    /**
     * Minimum equals preferred, so layout never shrinks the component below the control's best
     * rectangle plus insets.
     */
    public Dimension getMinimumSize() { return getPreferredSize(); }

    protected Dimension getTitleSize() {
        // Measures the subclass title in the font from getFont, so either an explicit font or the
        // theme default.
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(fm.stringWidth(getTitle()), fm.getAscent() + fm.getDescent());
    }

    public synchronized void setBounds(int x, int y, int w, int h) {
        int oldw = fBounds.width, oldh = fBounds.height;
        super.setBounds(x, y, w, h);
        // Only a size change resizes the native control; a pure move leaves it untouched. With
        // w=100 and left and right insets of 3 the control gets width 94.
        if (w != oldw || h != oldh) {
            try {
                CarbonLock.acquire();
                if (fControl != null)
                    fControl.size((short)(Math.max(w, kMinWidth) - fControlInsets.left - fControlInsets.right), 
                                  (short)(Math.max(h, kMinHeight) - fControlInsets.top - fControlInsets.bottom));
            }
            finally { CarbonLock.release(); }
        }
    }

    public boolean isFocusTraversable() {
        // False until a control reporting focus support has been created.
        return fSupportsFocus;
    }

    public void handleEvent(AWTEvent ev) {
        // Runs only when markInUse succeeds and always ends with doneUsingIt. Key presses go to
        // handleKey only while enabled, mouse presses are dropped here since mousePressed already
        // tracks them, and every other event goes to the superclass.
        if (markInUse()) {
            try {
                switch( ev.getID() ) {
                    case KeyEvent.KEY_PRESSED:
                        if (isEnabled())
                            handleKey((KeyEvent)ev);
                        break;
                    case MouseEvent.MOUSE_PRESSED:
                        break;
                    default:
                        super.handleEvent(ev);
                        break;
                }
            } finally {
                doneUsingIt();
            }
        }
    }

    /*
    * Track a mouse being held down, allowing the user to go off and on
    * with the mouse up until they let up on the mouse.  This overrides
    * just the super mousePressed so the control is not tracked
    */
    public void mousePressedNoTrackControl(Point position, int modifiers, long when) {
        super.mousePressed(position, modifiers, when);
    }

    /*
    * Track a mouse being held down, allowing the user to go off and on
    * with the mouse up until they let up on the mouse.  This overrides
    * the superclass and diverts the tracking to the control.
    */
	public void mousePressed(Point position, int modifiers, long when) {
		// A press with the Control modifier takes the superclass path; any other press is posted
		// as MOUSE_PRESSED with click count 1 and then handed to trackControl0.
		boolean toolkitSimulatesPressAndRelease = (modifiers&InputEvent.CTRL_MASK) != 0;
		if (toolkitSimulatesPressAndRelease)
			super.mousePressed(position, modifiers, when);
		else {
			MouseEvent event = new MouseEvent(fComponent, MouseEvent.MOUSE_PRESSED, when, modifiers, position.x, position.y, 1, false);
			postEventForComponent(event);
			trackControl0(event);
		}
	}
                            
    /**
     * Tracker bound to this peer and to the fControl current when it is constructed; its action
     * hook does nothing, so results reach the peer only through the part code trackControl
     * returns.
     */
    class ControlTracker extends ScrollbarTracker {
        
        ControlTracker() { super(VControlPeer.this, fControl); }
        
        protected void action(short part) {
        }
    }

    /*
    *  track control internal gateway to tracking the control, DO NOT call
    *  Control.handleClick directly
    *  
    *  @param	MouseEvent - used to determine mask for tracker
    */
	protected void trackControl0(MouseEvent mouseEvent) {
		// Focus is requested before tracking starts, for controls that support it.
		if (isFocusTraversable())
			requestFocus();
		
		if (fControlTracker == null)
			fControlTracker = new ControlTracker();
		
		// A zero part code is ignored; any other code goes to handleTrackResult with the event's
		// AWT modifiers.
		short part = fControlTracker.trackControl(mouseEvent);
		if (part != 0) {      		// Call the subclass to (maybe) handle it
			handleTrackResult(part, mouseEvent.getModifiers());
		}
	}

    protected void trackControl(MouseEvent mouseEvent) {
        // Direct native tracking: the event point is narrowed to short coordinates and handleClick
        // runs with the window port set and the control shown. A nonzero part reaches
        // handleTrackResult while the lock is still held.
        PointStruct macP = new PointStruct();
        macP.setH((short)mouseEvent.getX());
        macP.setV((short)mouseEvent.getY());
        if (isFocusTraversable())
            requestFocus();
        sync();
        try { CarbonLock.acquire();
            if (fControl != null) {
                GState gs = setWindowPort();
                enableDrawing();
                int mods = MacKeyboard.awt2macModifiers(mouseEvent.getModifiers());
                short part = fControl.handleClick(macP, (short)mods);
                disableDrawing();
                gs.restore();
                if (part != 0)
                    handleTrackResult(part, mouseEvent.getModifiers());
            }
        } finally { CarbonLock.release(); }
    }

    /**
     * Scratch buffers filled by processKeyForMacChars with native character bytes and their count;
     * only the first byte is passed to the control.
     */
    private byte[] macChars = new byte[2];
    private int[] macCharCount = new int[1];
    protected void handleKey(KeyEvent ev) {
        if (ev.getID() != KeyEvent.KEY_PRESSED)
            return;

        // Keys carrying the command modifier, and keys producing no native character, never reach
        // the control. Otherwise the native key code and first character are sent with the port
        // set, and a nonzero result goes to handleTrackResult after the lock is released.
        int trackResult = 0;
        int mods = MacKeyboard.awt2macModifiers(ev.getModifiers());
        // skip keys with the command modifier
        if ((mods&0x100) == 0) {
            MacKeyboard.processKeyForMacChars(ev, (short[])null, macChars, macCharCount );
            if (macCharCount[0] > 0) {
                sync();
                try { CarbonLock.acquire();
                    if (fControl != null) {
                        GState gs = setWindowPort();
                        enableDrawing();
                        short keyCode = (short)MacKeyboard.awt2macKeycode(ev.getKeyCode());
                        trackResult = fControl.handleKey(keyCode, (short)macChars[0], (short)mods);
                        disableDrawing(); 
                        gs.restore();
                    }
                } finally { CarbonLock.release(); }
            }
        }
 
        if (trackResult != 0)
            handleTrackResult(trackResult, ev.getModifiers());
    }

    /**
     * Subclass hook receiving a nonzero native part code and the AWT modifier flags of the mouse
     * or key event that produced it.
     */
    protected abstract void handleTrackResult(int partCode, int modifierFlags);


    protected void postActionEvent(String command, int modFlags) {
        // Queues ACTION_PERFORMED from the target component with the given command and modifiers.
        postEventForComponent(new ActionEvent(fComponent, ActionEvent.ACTION_PERFORMED, command, modFlags));
    }
    public void gotFocus() {
        setKeyboardFocus(true);
        super.gotFocus();
    }

    /*
    *  @param	boolean - tempory focus
    */
    public void lostFocus(boolean tempFocus) {
        if (fControl != null)
            setKeyboardFocus(false);
        super.lostFocus(tempFocus);
    }

    /*
    *  setKeyboardFocus
    *  @param	boolean - activate
    */
    private boolean setKeyboardFocus(boolean activate) {
        // Does nothing for controls without focus support. Sends the focus message with -1 to
        // activate or 0 to deactivate, then repaints without erasing when visible. The result is
        // true when the message's zero test differs from activate, so activate=true with a nonzero
        // reply gives true; callers here ignore it.
        boolean isFocusSet = false;
        if (isFocusTraversable()) {
            try { CarbonLock.acquire();
                if (fControl != null) {
                    // focus message
                    isFocusSet = (fControl.sendMessage((short)16, activate ? -1 : 0) == 0) != activate;
                }
            } finally { CarbonLock.release(); }
            if (isFamilyVisible())
               paint(null, false);
        }
        return isFocusSet;
    }

    /**
     * Enable or disable the control
     */
    public void setEnabled(boolean enabled) {
        // The new state reaches the native control only if it exists and the family is visible;
        // otherwise it is applied on a later updateControlEnable.
        super.setEnabled(enabled);
        updateControlEnable(true);
    }

    public void notify(int aWhat) {
        // The superclass sees every code first. Codes 0 and 2 mark the window inactive and 1 marks
        // it active, each refreshing the control; 3 re-reads the window highlight and refreshes
        // only if now active; 10001 rebuilds the control.
        super.notify(aWhat);
        switch (aWhat) {
            case 0:
            case 2:
                fWindowActive = false;
                updateControlEnable(true);
                break;
            case 1:
                fWindowActive = true;
                updateControlEnable(true);
                break;
            case 3:
                fWindowActive = getOwningWindow().isHighlighted();
                if (fWindowActive)
                    updateControlEnable(true);
                break;
            case 10001:
                macWindowChanged();
                break;
            default:
                break;
        }
    }

    private void updateControlEnable(boolean doRepaint) {
        // Skipped when the family is not visible or there is no control. Enable and activation are
        // set independently, so a disabled control in an active window ends up both disabled and
        // activated.
        if (isFamilyVisible() && fControl != null) {
            try { CarbonLock.acquire();
                if (isEnabled())
                    fControl.enable();
                else
                    fControl.disable();
                if (fWindowActive)
                    fControl.activate();
                else
                    fControl.deactivate();
            } finally { CarbonLock.release(); }
            if (doRepaint && isVisible())
                repaint();
        }
    }

    protected void createControl() {
        // The native rect starts at the left and top insets; its right and bottom are the clamped
        // size minus both insets on that axis, so width 100 with insets of 3 gives left 3 and
        // right 94. The control is created invisible, with an empty title and the subclass value
        // range.
        RectStruct bounds = new RectStruct();
        bounds.setLeft((short)fControlInsets.left);
        bounds.setTop((short)fControlInsets.top);
        bounds.setRight((short)(Math.max(fBounds.width, kMinWidth) - fControlInsets.left - fControlInsets.right));
        bounds.setBottom((short)(Math.max(fBounds.height, kMinHeight) - fControlInsets.top - fControlInsets.bottom));
        byte[] title = { '\0' }; // unset title

        try { CarbonLock.acquire();
            WindowPtrOpaque w = getMacWindow();
            // AWTError without a native window and OutOfMemoryError when NewControl returns 0;
            // fControl stays unset in both cases.
            if (w == null) throw new AWTError("No Mac window for control");
            int handle = ControlFunctions.NewControl(w, bounds, title, false, getInitialValue(), getMinValue(), getMaxValue(), fProcID, getControlReference());
            if (handle == 0) throw new OutOfMemoryError("Couldn't instantiate a Mac control");
            fControl = new ControlRef(handle);

            // do common ops
            setTitle(getTitle());

            // figure out if it responds to focus...
            fSupportsFocus = fControl.testFeature(4);
        }
        finally { CarbonLock.release(); }
        setControlFont();

        // false: no repaint while the control is being created.
        updateControlEnable(false);
    }

    // Remove the old control
    protected void disposeControl() {
        try { CarbonLock.acquire();
            // fControl is cleared before dispose, so code reading the field afterwards never sees
            // the disposed control.
            if (fControl != null) {
                ControlRef ctl = fControl;
                fControl = null;
                ctl.dispose();
            }
        } finally { CarbonLock.release(); }
    }


    private void macWindowChanged() {
        // The old control is dropped and a new one is built only if a native window exists, so the
        // peer can be left without a control.
        if (fControl != null)
            disposeControl();
        if (getMacWindow() != null)
            createControl();
    }

    /**
     * tests if the given MouseEvent is inside the Mac control
     */
    short testControl(MouseEvent aMouseEvent) {
        // Requires an existing control. Returns the native part code under the event point, with
        // coordinates narrowed to short, showing the control only for the hit test.
        PointStruct macP = new PointStruct();
        macP.setH((short)aMouseEvent.getX());
        macP.setV((short)aMouseEvent.getY());
        try { CarbonLock.acquire();
            fControl.setVisibility(true, false);    // don't invalidate
            short result = fControl.test(macP);
            fControl.setVisibility(false, false);    // don't invalidate
            return result;
        } finally { CarbonLock.release(); }
    }

    void hiliteControl(short activationState) {
        // Requires an existing control; sets the window port, shows the control only for the
        // hilite call, then restores the previous graphics state.
        try { CarbonLock.acquire();
            GState gs = setWindowPort();
            fControl.setVisibility(true, false);    // don't invalidate
            fControl.hilite(activationState);
            fControl.setVisibility(false, false);    // don't invalidate
            gs.restore();
        } finally { CarbonLock.release(); }
    }
}
