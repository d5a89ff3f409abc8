/*
 * Draws an AWT Button itself through GUIRenderer and turns its key and mouse input into action
 * events. It draws either a push button with a shadow or a bevel button, chosen from how much
 * width the label leaves; setBounds re-evaluates that choice and the insets on resize. handleEvent
 * sends input to handleKey or the mouse methods, which update the pressed highlight through
 * hiliteControl and then fire handleTrackResult. The shared state is fAdornment (bit 4 while
 * focused), fPressedInMe (the press began inside) and fLastRenderedInButton (skips repaints that
 * change nothing).
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.graphics.ThemeTextColor;
import com.apple.mrj.internal.awt.graphics.VFontPeer;
import com.apple.mrj.internal.awt.guirenderer.GUIRenderer;
import com.apple.mrj.macos.generated.EventFunctions;
import com.apple.mrj.macos.generated.OSUtilFunctions;
import com.apple.mrj.macos.generated.RectStruct;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.ButtonPeer;

final class VButtonPeer extends SimpleControlPeer implements ButtonPeer {
    /**
     * Pixels reserved at the right and bottom for the push button's shadow; used for the insets,
     * the drawn frame size and the preferred size.
     */
    private static final int kButtonShadow = 5;

    /**
     * Total horizontal title padding, 28 pixels; if a button's width exceeds its label by no more
     * than this, it switches to bevel rendering.
     */
    private static final int buttonTitlePaddingTotalX = 12 + 16 + 0;
    private static final int buttonTitlePaddingTotalY = 3 + 2;
    protected java.awt.Button fButton;
    /**
     * Adornment bits passed to the renderer; bit 4 is set while the button has focus.
     */
    protected int fAdornment = 0;
    /**
     * Theme text colors indexed by rendering state 0 to 2, shared by all button peers and filled
     * once by initColors.
     */
    private static ThemeTextColor[] sPushButtonColors = null;
    private static ThemeTextColor[] sBevelButtonColors = null;

    static void initColors() {
	// Both arrays are allocated together, so testing the push array alone shows whether setup has
	// run.
	if (sPushButtonColors == null) {
	    sPushButtonColors = new ThemeTextColor[3];
	    sBevelButtonColors = new ThemeTextColor[3];

	    // index 1 = normal, 2 = pressed, 0 = inactive
	    sPushButtonColors[1] = ThemeTextColor.GetThemeTextColor(12);
	    sPushButtonColors[2] = ThemeTextColor.GetThemeTextColor(14);
	    sPushButtonColors[0] = ThemeTextColor.GetThemeTextColor(13);

	    sBevelButtonColors[1] = ThemeTextColor.GetThemeTextColor(15);
	    sBevelButtonColors[2] = ThemeTextColor.GetThemeTextColor(17);
	    sBevelButtonColors[0] = ThemeTextColor.GetThemeTextColor(16);
	}
    }

    protected VButtonPeer(Component target) {
	super(target, null);
	initColors();
	
	fButton = (java.awt.Button) fComponent;
				
	// fUseBevelButtonRendering starts false, so a new peer begins with shadow insets.
	fixInsets();
    }
    
    /**
     * Bevel rendering uses the full bounds, so it needs no insets; push rendering reserves
     * kButtonShadow on the right and bottom.
     */
    void fixInsets() {
    	if (!useBevelButtonRendering())
    		fControlInsets = new Insets(0, 0, kButtonShadow, kButtonShadow);
    	else
    		fControlInsets = new Insets(0, 0, 0, 0);
	}

    public synchronized void setBounds(int x, int y, int width, int height) {
    	// Insets and the bevel choice depend only on size, so a pure move skips them.
    	if ((width != fBounds.width) || ((height != fBounds.height))) {
    		fixInsets();
    		super.setBounds(x, y, width, height);
    		recalcUseBevelButtonRendering();
   		}
   		else
   			super.setBounds(x, y, width, height);
    }

    public void setLabel(String label) {
		setTitle(label);
	
		// The repaint happens only when isFamilyVisible holds; otherwise the new title appears at
		// the next paint.
		if (isFamilyVisible())
		    paint(null, false);
	}

    public String toString() {
	String result = super.toString();
   	if (fButton != null)
    	result += "label = " + fButton.getLabel();
    return result;
    }
    

        protected String getTitle() {
		return fButton.getLabel();
	}

    /**
     * Follows the toolkit-wide keyboard navigation flag; when it is off, gotFocus and lostFocus
     * draw no focus ring.
     */
    public boolean isFocusTraversable() {
	return VToolkit.sAllowKeyboardNavigation;
    }


    public void gotFocus() {
	if (isFocusTraversable()) {
	    // focus ring adornment
	    fAdornment |= 4;
	    repaint();
	}

	super.gotFocus();
    }

    public void lostFocus(boolean temporary) {
	if (isFocusTraversable()) {
	    fAdornment &= ~4;
	    repaint();
	}

	super.lostFocus(temporary);
    }
    
    protected void handleKey(KeyEvent event) {
	if ((event.getID() == KeyEvent.KEY_PRESSED) && (event.getKeyCode() == KeyEvent.VK_ENTER)) {
	    // Enter flashes the button: the deadline is half the double-click time past the current
	    // tick count, and the loop spins until then so the pressed look is visible before the
	    // action fires. Unlike Space, Enter does not require focus.
	    int deadline = EventFunctions.GetDblTime() / 2 + OSUtilFunctions.TickCount();
	    hiliteControl(true);
	    while (OSUtilFunctions.TickCount() < deadline) ;
	    hiliteControl(false);
	    
	    handleTrackResult(1, event.getModifiers());
	} else if (fButton.hasFocus() && (event.getKeyCode() == KeyEvent.VK_SPACE)) {
	    switch (event.getID()) {
		case KeyEvent.KEY_PRESSED:
		    hiliteControl(true);
		    break;
		case KeyEvent.KEY_RELEASED:
		    hiliteControl(false);
		    handleTrackResult(-1, event.getModifiers());
		    break;
	    }
	}
    }

    protected void handleTrackResult(int trackResult, int modifiers) {		
	// The track result is ignored; every completed press posts one action event carrying the
	// button's action command and the event's modifiers.
	postActionEvent(fButton.getActionCommand(), modifiers);	
    }
    
    public void handleEvent(AWTEvent event) {
	// Work happens only if markInUse succeeds, and doneUsingIt in finally ends that use even if
	// handling throws. A disabled button drops key and mouse events instead of passing them on.
	if (markInUse()) {
	    try {
	    	switch (event.getID()) {
	        case KeyEvent.KEY_PRESSED:
	        case KeyEvent.KEY_RELEASED:
		    if (isEnabled()) handleKey((KeyEvent)event);
		    break;
	        case MouseEvent.MOUSE_PRESSED:
	        case MouseEvent.MOUSE_RELEASED:
	        case MouseEvent.MOUSE_DRAGGED:
				if (isEnabled())
					handleEvent((MouseEvent)event);
			    break;
	    	default:
				super.handleEvent(event);
	    	}
		} finally {
		    doneUsingIt();
		}
	}
    }
    
    public void handleEvent(MouseEvent event) {
	switch (event.getID()) {
	    case MouseEvent.MOUSE_PRESSED:
			mousePressed(event);
			break;
	    case MouseEvent.MOUSE_RELEASED:
			mouseReleased(event);
			break;
	    case MouseEvent.MOUSE_DRAGGED:
			mouseDragged(event);
			break;
	}
    }
    
    boolean fPressedInMe = false;
    void mousePressed(MouseEvent event) {
		// Cleared so that the hiliteControl call below always repaints, even if the pressed look
		// was last drawn.
		fLastRenderedInButton = false;
		if (event.isConsumed())
			return;
    			
		if (isFocusTraversable()) {
			requestFocus();
		}

		// Remembered so that a release fires only when the press also began inside.
		fPressedInMe = isEventInMe(event);
		hiliteControl(fPressedInMe);
    }

    void mouseReleased(MouseEvent event) {
		boolean eventInMe = isEventInMe(event);
		// The highlight is cleared before the consumed check, so even a consumed release draws the
		// button unpressed.
		hiliteControl(false);
		if (event.isConsumed())
			return;
		if (eventInMe && fPressedInMe) {
			handleTrackResult(-1, event.getModifiers());
		}
		fPressedInMe = false;
    }

    boolean isEventInMe(MouseEvent event) {
		// Event coordinates are relative to the component while fBounds is in parent coordinates.
		// Example: bounds at (10,20) sized 80x30 and an event at (5,5) test the point (15,25),
		// which is inside.
		return fBounds.contains(event.getX() + fBounds.x, event.getY() + fBounds.y);
	}

    void mouseDragged(MouseEvent event) {
		if (event.isConsumed())
			return;
		hiliteControl(isEventInMe(event));
    }

	// --------------------------------------------------------------------
    // rendering
	// --------------------------------------------------------------------

	// 2 = pressed, 1 = normal, 0 = inactive
	int getButtonRenderingState() {
		// The result indexes the color arrays and is passed to the renderer as the drawing state.
		if (isEnabled() && fWindowActive) {
		    if (stillDown())
				return 2;
		    else
				return 1;
		} else
		    return 0;
	    }

	protected void doPaint(boolean painting, boolean needAllControls) {
		paint();
	}

    void hiliteControl(short partCode) {
		paint();
    }
	boolean fLastRenderedInButton = false;
    void hiliteControl(boolean hilite) {
		// Repaints only when the highlight changes, because mouseDragged calls this on every drag
		// event.
		if (hilite != fLastRenderedInButton) {
			fLastRenderedInButton = hilite;
			int paintPart = -1;
			int hilitePart;
			if (!hilite)
				hilitePart = 1;
			else
				hilitePart = 2;
			// Draws the pressed (2) or normal (1) state directly, between beginPainting and
			// endPainting.
			beginPainting();
			paint(hilitePart);
			endPainting();
		}
    }
    
    void updateControlEnable(boolean enabled) {
		if (fDoneInitting && isFamilyVisible())
			paint();
    }
	
	public void paint(RectStruct r, boolean needAllControls) {
		paint();
	}

    void paint() {
		if (isFamilyVisible())
			paint(getButtonRenderingState());
	}
	
	boolean fUseBevelButtonRendering = false;
	
	boolean useBevelButtonRendering() {
		return fUseBevelButtonRendering;
	}
	
	void recalcUseBevelButtonRendering() {
		Button b = fButton;
		int oldWidth = b.getWidth();
		// Example: width 60 with a 40-pixel label leaves 20, which is at most 28, so the bevel is
		// used; width 100 leaves 60 and keeps the push button. A zero width keeps the push button.
		if (oldWidth == 0)
			fUseBevelButtonRendering = false;
		else {
			Font font = b.getFont();
			if (font == null)
				font = kDefaultControlFont;
			oldWidth -= VFontPeer.getMetrics(font).stringWidth(b.getLabel());

			fUseBevelButtonRendering = (oldWidth <= buttonTitlePaddingTotalX);
		}
	}
    
    public void internalPaintImmediately(Graphics graphics) {
		paint(graphics, getButtonRenderingState());
    }
    
    void paint(int state) {
		paint(null, state);
    }

	/**
	 * Cached Graphics reused by every paint call that is given none; created on first use.
	 */
	Graphics fGraphics = null;
		
    void paint(Graphics graphics, int state) {
		if (graphics == null) {
		    if (fGraphics == null)
				fGraphics = getGraphics();
		    graphics = fGraphics;
		}
		
		graphics.setColor(getBackground());
		graphics.fillRect(0, 0, fBounds.width, fBounds.height);
		graphics.setColor(Color.black);
		Color ar = Color.black;
		Rectangle labelRect = new Rectangle();
		ThemeTextColor textColor;
		// The push frame is drawn at (2,2) and shrunk by the shadow size. Either renderer fills
		// labelRect with the title area, and state must be 0, 1 or 2 because it indexes the color
		// array.
		if (!useBevelButtonRendering()) {
			GUIRenderer.DrawPushButton(graphics,
					 new Rectangle(2, 2, fBounds.width - kButtonShadow, fBounds.height - kButtonShadow),
					 labelRect, state, fAdornment);
			textColor = sPushButtonColors[state];
		} else {
			GUIRenderer.DrawMediumBevelButton(graphics,
					 new Rectangle(0, 0, fBounds.width, fBounds.height),
					 labelRect, state, fAdornment);
			textColor = sBevelButtonColors[state];
		}
	
		GUIRenderer.DrawTitle(graphics, textColor, getFont(), internalGetFontMetrics(),
			      getTitle(),
			      0,
			      labelRect.x, labelRect.y, labelRect.width, labelRect.height);
	}

	public void reallyDoThePaintOrUpdate(boolean dirtyEverything) {
		if (isVisibleAndExposed())
			paint();
	}

    public Dimension getPreferredSize() {
		Dimension d = getTitleSize();
		// The title size grows by the padding, 12 more pixels of width and the shadow. A 40x12
		// title gives 85x22, and the height is then raised to the 26-pixel minimum.
		d = new Dimension(d.width + buttonTitlePaddingTotalX + 12 + kButtonShadow, d.height + buttonTitlePaddingTotalY + kButtonShadow);
		if (d.height < 26)
			d.height = 26;
		if (d.width < 50)
			d.width = 50;
		return d;
    }
}
