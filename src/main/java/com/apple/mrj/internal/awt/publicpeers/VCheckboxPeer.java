/*
 * Peer for an AWT Checkbox that creates a check-box control, or a radio-button control when the
 * checkbox belongs to a CheckboxGroup, and draws it through GUIRenderer. Mouse and key input
 * arrive through handleEvent and update a pressed highlight. A completed press calls
 * handleTrackResult, which reads the control's value under CarbonLock, sets the target's new state
 * and posts an ItemEvent. Changing the group rebuilds the control, and bit 4 of fAdornment marks
 * focus.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.guirenderer.GUIRenderer;
import com.apple.mrj.macos.carbon.CarbonLock;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.CheckboxPeer;

public class VCheckboxPeer extends VControlPeer implements CheckboxPeer, ToolkitPeer {
  	CheckboxGroup fGroup;
  	private final Checkbox fCheckbox;
  	
  	/**
  	 * True exactly when fGroup is non-null; the constructor and setCheckboxGroup set both
  	 * together.
  	 */
  	boolean fRadioButton = false;
  	
  	protected int fAdornment = 0;

	protected VCheckboxPeer(Component target) {
		super(target, procID(((Checkbox) target).getCheckboxGroup()));
		fCheckbox = (Checkbox) fComponent;
		fGroup = fCheckbox.getCheckboxGroup();
		fRadioButton = (fGroup != null);
	}
	
	// control proc id: 369 = check box, 370 = radio button
	static short procID(CheckboxGroup cbg) {
		return (cbg == null) ? (short)369 : (short)370;
	}
    
    public void setState(boolean s) {
		// The control is touched only while CarbonLock is held, and finally releases it; a peer
		// with no control yet only repaints.
		try {
		    CarbonLock.acquire();
			if (fControl != null)
			    fControl.set32BitValue(s ? 1 : 0);
		} finally {
		    CarbonLock.release();
		}

		if (isFamilyVisible())
	    	paint(null, false);
	}

    public void setCheckboxGroup(CheckboxGroup g) {
		// A new group needs the other kind of control, so the old one is disposed and a new one is
		// created from the new proc ID; the target's state is reapplied whether or not the group
		// changed.
		if (fGroup != g) {
		    disposeControl();
		    fProcID = procID(g);
		    fGroup = g;
		    fRadioButton = (g != null);
		    fControl = null;
		    createControl();
		}
		
		setState(fCheckbox.getState());
	}
	
    protected short getInitialValue() {
		return fCheckbox.getState() ? (short)1 : 0;
    }
    
	String getLabel() {
		return fCheckbox.getLabel();
	}

    public void setLabel(String newTitle) {
		setTitle(newTitle);

		if (isFamilyVisible())
	    	paint(null, false);
    }

    protected String getTitle() {
	return fCheckbox.getLabel();
    }


    /**
     * Follows the toolkit-wide keyboard navigation flag; when it is off, no focus ring is drawn
     * and clicks do not request focus.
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


    protected void doPaint(boolean needAllControls) {
	doPaint(needAllControls, true);
    }

    protected void handleTrackResult(int partCode, int modifiers) {
		int val = 0;
		boolean doit = false;
		try {
		    CarbonLock.acquire();
		    // The value is read under the lock, and the state change and event happen after
		    // release, only if a control existed.
		    if (fControl != null) {
				val = fControl.get32BitValue();
				doit = true;
		    }
		} finally {
		    CarbonLock.release();
		}
		
		if (doit) {
		    boolean newstate = true;
		    // A lone checkbox flips, so value 1 gives false and 0 gives true. A radio button
		    // always becomes selected, so clicking a selected one keeps it selected.
		    if (fGroup == null)
				newstate = val == 0;
	
		    fCheckbox.setState(newstate);

		    postEventForComponent(new ItemEvent(fCheckbox, ItemEvent.ITEM_STATE_CHANGED, getLabel(), newstate ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		}
    }
    
	// --------------------------------------------------------------------
    // rendering
	// --------------------------------------------------------------------

	// 2 = pressed, 1 = normal, 0 = inactive
	int getButtonRenderingState() {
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
	
    public void internalPaintImmediately(Graphics graphics) {
		paint(graphics, getButtonRenderingState());
    }

    public void mousePressed(Point where, int modifiers, long when) {
		// Presses go through mousePressedNoTrackControl, guarded by markInUse in the same way as
		// handleEvent.
		if (markInUse()) {
			try {
				mousePressedNoTrackControl(where, modifiers, when);	
			} finally {
				doneUsingIt();
			}
		}
    }
    
    public void handleEvent(AWTEvent event) {
	if (markInUse()) {
	    try {
	    	// A disabled checkbox drops key and mouse events; all other events go to the
	    	// superclass.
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
				break;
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
    
    protected void handleKey(KeyEvent event) {
		// Only Space, and only with focus, toggles the checkbox: the press highlights, and the
		// release unhighlights and toggles through handleTrackResult.
		if (fCheckbox.hasFocus() && (event.getKeyCode() == KeyEvent.VK_SPACE)) {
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

    boolean fPressedInMe = false;
    void mousePressed(MouseEvent event) {
		// Cleared so that the following hiliteControl call always repaints.
		fLastRenderedInButton = false;
		if (event.isConsumed())
			return;
    			
		if (isFocusTraversable()) {
			requestFocus();
		}

		fPressedInMe = isEventInMe(event);
		hiliteControl(fPressedInMe);
    }

    void mouseReleased(MouseEvent event) {
		boolean eventInMe = isEventInMe(event);
		// fMouseIsDown and the highlight are cleared before the consumed check, so even a consumed
		// release draws the checkbox unpressed.
		fMouseIsDown = false;
		hiliteControl(false);
		if (event.isConsumed())
			return;
		if (eventInMe && fPressedInMe) {
			handleTrackResult(-1, event.getModifiers());
		}
		fPressedInMe = false;
    }

    boolean isEventInMe(MouseEvent event) {
		// Converts component-relative event coordinates to the parent coordinates of fBounds
		// before testing.
		return fBounds.contains(event.getX() + fBounds.x, event.getY() + fBounds.y);
	}

    void mouseDragged(MouseEvent event) {
		if (event.isConsumed())
			return;
		hiliteControl(isEventInMe(event));
    }

    void hiliteControl(short partCode) {
		paint();
    }
	boolean fLastRenderedInButton = false;
    void hiliteControl(boolean hilite) {
		// Repaints only when the highlight changes, because every drag event calls this.
		if (hilite != fLastRenderedInButton) {
			fLastRenderedInButton = hilite;
			int paintPart = -1;
			int hilitePart;
			if (!hilite)
				hilitePart = 1;
			else
				hilitePart = 2;
			beginPainting();
			paint(hilitePart);
			endPainting();
		}
    }

    void paint() {
		paint(null, getButtonRenderingState());
    }
	
    void paint(int state) {
		paint(null, state);
	}
	
    void paint(Graphics g, int state) {
		if (g == null) {
			// Unlike VButtonPeer, this fetches a fresh Graphics on each paint that is given none.
			g = getGraphics();
		}
		g.setColor(getBackground());
		g.fillRect(0, 0, fBounds.width, fBounds.height);
		Rectangle labelRect = new Rectangle();
		g.setColor(Color.black);
		// The checked value comes from the target's state rather than the control, and labelRect
		// receives the title area.
		GUIRenderer.DrawCheckbox(						   g,
				0,
				0,
				fBounds.width,
				fBounds.height,
				labelRect,
				state,
				fCheckbox.getState() ? 1 : 0,
				fAdornment,
				fRadioButton);
		// The title is drawn only when present, in the checkbox's own font.
		if (getTitle() != null) {
		    Font font = getFont();

		    GUIRenderer.DrawTitle(g, font, getFontMetrics(font),
			    	  getTitle(),
			    	  1,
			    	  labelRect.x, labelRect.y, labelRect.width, labelRect.height);
		}
    }

	public void reallyDoThePaintOrUpdate(boolean dirtyEverything) {
		if (isVisibleAndExposed())
			paint();
	}

}
