/*
 * Turns mouse events on an internal frame's title area into moving, resizing and title-bar widget
 * actions, all carried out through a ThemeWindowClient. A press hit-tests the point and stores the
 * part code in fInitialPartCode. Later drag and release events are routed by that stored code
 * rather than by where the pointer is, so they depend on a press coming first. Rollover is tracked
 * only while no button is held, and widget presses play sounds through sAppearanceGraphics.
 */
package com.apple.mrj.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.UIResource;

public class ThemeWindowListener extends MouseInputAdapter implements ThemeConstants, UIResource
{
	/**
	 * Holds one base sound value per widget, indexed by mapPartCode's result 0 to 2; an action
	 * offset from kThemeSoundWidgetActions is added to it.
	 */
	static final int[] kThemeSoundWindowWidgets = {2003004416,2004512000,2003005184};
	
	/**
	 * ThemeWindow.paintBorder casts the frame UI to this type and reads the rollover and widget
	 * state from it.
	 */
	public interface ThemeWindowClient
	{
		void getRegionHit(int x, int y, short[] partCode);
		void setWidgetState(int state, short which);
		int getWidgetState();
		short whichWidget();
		void setRolloverState(boolean on);
		boolean getRolloverState();
		void beginDragging();
		void beginResizing();
		void endDragging();
		void endResizing();
		void dragTo(int x, int y);
		void resize(int x, int y, int width, int height);
	};

	JComponent fDragObject;
	JInternalFrame fFrame;
	ThemeWindowClient fClient;
	/**
	 * One-element arrays so that getRegionHit can write the part code back into them.
	 */
	protected short[] fInitialPartCode = {0};
	protected short[] fCurrentPartCode = {0};
	Rectangle fStartingBounds;
	Point fStartingPoint;
	int fStartX, fStartY;
	boolean fWidgetPressed;
        boolean fMousePressed;
	/**
	 * Set to -1 whenever no widget is held.
	 */
	short fPressedWidget = -1;

	public ThemeWindowListener(JComponent dragee, JInternalFrame frame, ThemeWindowClient client)
	{
		fDragObject = dragee;
		fFrame = frame;
		fClient = client;
	}

	// Part codes: 1 and 5 drag, 2 close box, 3 zoom box, 7 collapse box, 6 grow box.
	public void mousePressed(MouseEvent e)
	{
                fMousePressed = true;
		// The press point is kept in both local and screen coordinates, together with the starting
		// bounds, as the base for drag and grow deltas.
		fStartX = e.getX();
		fStartY = e.getY();
		fStartingBounds = fDragObject.getBounds();
		fStartingPoint = SwingUtilities.convertPoint((Component)e.getSource(), fStartX, fStartY, null);
		
		fClient.getRegionHit(fStartX, fStartY, fInitialPartCode);
		
		// A hit of -1 is treated as part 5, which is a drag.
		if (fInitialPartCode[0] == -1)
			fInitialPartCode[0] = 5;
		// A press on an inactive frame selects it first, and any veto of that is ignored.
		if (!fFrame.isSelected())
		{
			try
			{
				fFrame.setSelected(true);
			}
			catch (PropertyVetoException exc) {}
			
			if (fInitialPartCode[0] != 5)
			{
				// A press in a box or the grow region is forgotten, so the drag and release that
				// follow neither act on the box nor resize; a press in the title text still drags.
				if (fInitialPartCode[0] != 1)
					fInitialPartCode[0] = 0;
				return;
			}
		};

		switch (fInitialPartCode[0])
		{
			case -1:
			case 1:
			case 5:
				fClient.beginDragging();
				break;
			case 2:
			case 3:
			case 7:
				mousePressedInWidget(e);
				break;
			case 6:
				fClient.beginResizing();
				break;
		}
	}
	
	/**
	 * Routing uses the part recorded at the press, so a drag that started on the grow box keeps
	 * resizing wherever the pointer goes.
	 */
	public void mouseDragged(MouseEvent e)
	{
		switch (fInitialPartCode[0])
		{
			case 1:
			case 5:
				mouseDraggedInDrag(e);
				break;
			case 2:
			case 3:
			case 7:
				mouseDraggedInWidget(e);
				break;
			case 6:
				mouseDraggedInGrow(e);
				break;
		}
	}
        
        public void mouseClicked(MouseEvent e)
        {
            
        }
	
	public void mouseReleased(MouseEvent e)
	{
                fMousePressed = false;
		switch (fInitialPartCode[0])
		{
			case 1:
			case 5:
				fClient.endDragging();
				break;
			case 2:
			case 3:
			case 7:
				mouseReleasedInWidget(e);
				break;
			case 6:
				fClient.endResizing();
				break;
		}
		// Cleared so that a drag arriving without a new press returns early.
		fStartingBounds = null;
	}
 	
	public void mouseMoved(MouseEvent e)
        {
            if (!fMousePressed)
            {
		fClient.getRegionHit(e.getX(), e.getY(), fCurrentPartCode);
		boolean onAButton = false;
		// Rollover is on for a hit of -1 or for any of the three widget parts.
		if (fCurrentPartCode[0] == -1)
			onAButton = true;
		else
			onAButton = (mapPartCode(fCurrentPartCode[0]) >= 0);
		
		fClient.setRolloverState(onAButton);
            }
	}

	/**
	 * Maps the three widget parts to indices 0, 1 and 2, which are used both for setWidgetState
	 * and for kThemeSoundWindowWidgets.
	 */
	protected short mapPartCode(short partCode)
	{
		switch (partCode)
		{
			case 2:		return 0;
			case 3:		return 1;
			case 7:		return 2;
			default:	return -1;
		}
	}

	protected void mousePressedInWidget(MouseEvent e)
	{
		fWidgetPressed = true;
		fPressedWidget = mapPartCode(fInitialPartCode[0]);
		fClient.setWidgetState(2, fPressedWidget);
		// The sound action offset is 0 on a press, 1 on re-entering the widget, 2 on leaving it,
		// and 3 on a release inside it.
		playSound(kThemeSoundWindowWidgets[fPressedWidget] + kThemeSoundWidgetActions[0]);
	}

	/**
	 * State and sound change only when the pointer crosses the widget's edge; dragging out once
	 * sets state 1 and plays offset 2 a single time.
	 */
	protected void mouseDraggedInWidget(MouseEvent e)
	{
		fClient.getRegionHit(e.getX(), e.getY(), fCurrentPartCode);
		boolean inWidget = (fCurrentPartCode[0] == fInitialPartCode[0]);

		if (inWidget != fWidgetPressed)
		{
			fPressedWidget = mapPartCode(fInitialPartCode[0]);
			fWidgetPressed = inWidget;
			fClient.setWidgetState(fWidgetPressed?2:1, fPressedWidget);
			playSound(kThemeSoundWindowWidgets[fPressedWidget] + kThemeSoundWidgetActions[inWidget?1:2]);
		}
	}

        /**
         * Listeners are called from the end of the array backward, and the event is built only if
         * there is at least one listener.
         */
        protected void fireInternalFrameClosingEvent()
        {
            // The listener class is looked up by name once and then cached in
            // internalFrameListenerClass.
            EventListener[] listeners = fFrame.getListeners(internalFrameListenerClass==null?
                (internalFrameListenerClass = classForName("javax.swing.event.InternalFrameListener")):
                 internalFrameListenerClass);
            InternalFrameEvent e = null;
            for (int i = listeners.length-1; i>=0; i--)
            {
                if (e == null)
                    e = new InternalFrameEvent(fFrame, InternalFrameEvent.INTERNAL_FRAME_CLOSING);
                ((InternalFrameListener)listeners[i]).internalFrameClosing(e);
            }
        }
    	protected void mouseReleasedInWidget(MouseEvent e)
	{
		// A release always clears rollover and sets the widget to state 1; the action runs only if
		// the release lands on the same part as the press.
		fClient.getRegionHit(e.getX(), e.getY(), fCurrentPartCode);
		boolean inWidget = (fCurrentPartCode[0] == fInitialPartCode[0]);
				
		fClient.setRolloverState(false);

		fPressedWidget = mapPartCode(fInitialPartCode[0]);
		fClient.setWidgetState(1, fPressedWidget);

		if (inWidget)
		{
			playSound(kThemeSoundWindowWidgets[fPressedWidget] + kThemeSoundWidgetActions[3]);
			switch (fInitialPartCode[0])
			{
				case 2:
					try {
                                                fireInternalFrameClosingEvent();
                                            // The closing event is sent before the frame's default
                                            // close operation is applied.
                                            switch (fFrame.getDefaultCloseOperation())
                                            {
                                                case JInternalFrame.DO_NOTHING_ON_CLOSE:
                                                    break;
                                                case JInternalFrame.HIDE_ON_CLOSE:
                                                    fFrame.setVisible(false);
                                                    if (fFrame.isSelected()) 
                                                        fFrame.setSelected(false);
                                                        break;
                                                case JInternalFrame.DISPOSE_ON_CLOSE:
                                                    fFrame.setClosed(true);
                                                    break;
                                            }
					}
					catch (PropertyVetoException pve) {}
					break;
				case 3:
					// Acts unless the frame is both maximized and iconified. An iconified,
					// unmaximized frame is deiconified first, and if that is vetoed nothing else
					// happens.
					if (!fFrame.isMaximum() || !fFrame.isIcon()) { // toggle maximize and remove the icon if present
						if (!fFrame.isMaximum() && fFrame.isIcon())
							try {fFrame.setIcon(false);} catch (PropertyVetoException pve) {break;}
						try {fFrame.setMaximum(!fFrame.isMaximum());} catch (PropertyVetoException pve) {}
					}
					break;
				case 7:
					try {fFrame.setIcon(!fFrame.isIcon());} catch (PropertyVetoException pve) {}
					break;
			}
		}
		fWidgetPressed = false;
		fPressedWidget = -1;
	}

	/**
	 * The frame moves by the pointer's screen movement; for example, a start x of 40 with the
	 * pointer moving from 100 to 130 gives x 70.
	 */
	public void mouseDraggedInDrag(MouseEvent e)
	{
		if (fStartingBounds == null) return;
		if (fFrame.isMaximum()) return;
		Point eventLoc = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);

		int x = fStartingBounds.x - (fStartingPoint.x - eventLoc.x);
		int y = fStartingBounds.y - (fStartingPoint.y - eventLoc.y);
		Insets parentInsets = fDragObject.getInsets();
                int parentWidth = ((JComponent)fDragObject.getParent()).getWidth();
		int parentHeight = ((JComponent)fDragObject.getParent()).getHeight();

		// Clamped so the pressed point stays inside the parent's width and height and the top edge
		// is never above 0; for example, with width 500, fStartX 20 and right inset 4, x is at
		// most 476.
		if (x + parentInsets.left <= -fStartX) x = -fStartX - parentInsets.left;
		if (y < 0) y = 0;
		if (x + fStartX + parentInsets.right > parentWidth) x = parentWidth - fStartX - parentInsets.right;
		if (y + fStartY + parentInsets.bottom > parentHeight) y = parentHeight - fStartY - parentInsets.bottom;

		fClient.dragTo(x, y);
	}
	
	/**
	 * Resizes from a fixed top-left corner, clamping the delta to the min and max sizes. For
	 * example, with a start width of 200 and a minimum of 120, moving 100 left gives deltaX 100,
	 * which is clamped to 80, so the width becomes 120.
	 */
	protected void mouseDraggedInGrow(MouseEvent e)
	{
		if (fStartingBounds == null) return;
		if (fFrame.isIcon()) return;
		Point eventLoc = SwingUtilities.convertPoint((Component)e.getSource(), e.getX(), e.getY(), null);
		Dimension minSize = fFrame.getMinimumSize();
		Dimension maxSize = fFrame.getMaximumSize();
		int deltaX = fStartingPoint.x - eventLoc.x;
		int deltaY = fStartingPoint.y - eventLoc.y;
		int newX = fFrame.getX();
		int newY = fFrame.getY();
		int newWidth = fFrame.getWidth();
		int newHeight = fFrame.getHeight();

		if (fStartingBounds.width - deltaX < minSize.width)
			deltaX = fStartingBounds.width - minSize.width;
		else if (fStartingBounds.width - deltaX > maxSize.width)
			deltaX = fStartingBounds.width - maxSize.width;

		if (fStartingBounds.height - deltaY < minSize.height)
			deltaY = fStartingBounds.height - minSize.height;
		else if (fStartingBounds.height - deltaY > maxSize.height)
			deltaY = fStartingBounds.height - maxSize.height;

		newWidth = fStartingBounds.width - deltaX;
		newHeight = fStartingBounds.height - deltaY;
			
		fClient.resize(newX, newY, newWidth, newHeight);
	}

	/**
	 * Ignored while a button is held, so rollover changes only between presses.
	 */
	public void mouseExited(MouseEvent e)
	{
                if(!fMousePressed)
                {
                    fClient.setRolloverState(false);
                }
	}

        void playSound(int which) 
        {
            AbstractTheme.sAppearanceGraphics.playSound(which);
        }
    
        /**
         * A failed class lookup is rethrown as NoClassDefFoundError.
         */
        static Class classForName(String name) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }       
    static Class internalFrameListenerClass=null;
}
