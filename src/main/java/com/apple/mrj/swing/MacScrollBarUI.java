/*
 * Draws and drives a Swing scroll bar through the ThemeTrack scroll-bar theme, which does the
 * drawing, geometry and hit testing while this class holds the bar, its model listeners and the
 * mouse state. TrackListener turns presses and drags into scrolling: arrow presses step by units,
 * track presses page by blocks or move the thumb straight to the mouse, and thumb drags map mouse
 * offsets to values. Repeats run on one Timer whose ScrollListener calls scrollByUnit or
 * scrollByBlock. The part-code arrays and rectangles are shared buffers passed to the theme and
 * read back across these paths.
 */
package com.apple.mrj.swing;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.ScrollBarUI;

public class MacScrollBarUI extends ScrollBarUI implements TrackClient, ThemeConstants {

	public class PropertyChangeHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			String key = evt.getPropertyName();
			
			if ("Frame.active".equals(key)) {
				// activation changes need no handling
			}
			// A new model needs fModelListener moved from the old model to the new one, or value
			// changes on the new model would not repaint the bar.
			if ("model".equals(key)) {
				BoundedRangeModel brmOld = (BoundedRangeModel) evt.getOldValue();
				BoundedRangeModel brmNew = (BoundedRangeModel) evt.getNewValue();

				brmOld.removeChangeListener(fModelListener);
				brmNew.addChangeListener(fModelListener);

				fScrollBar.repaint();
				fScrollBar.revalidate();
			}
			
		}
	}
	
	protected class ModelListener implements ChangeListener {
		public void stateChanged(ChangeEvent evt) {
			layoutContainer(fScrollBar);
		}
	}
	
	public MacScrollBarUI() {
	}
	
	ThemeTrack getTheme() {
		return ThemeTrack.scrollBar();
	}
	
	public static ComponentUI createUI(JComponent c) {
		return new MacScrollBarUI();
	}
	
  public void paint(Graphics g, JComponent c) {
      // fTrackRect and fArrowPartCode[0] hold whatever the last hit test left in them, which is
      // how the pressed arrow reaches drawScrollBar until release resets the code to 0.
      getTheme().drawScrollBar(this, g, 0, 0, c.getWidth(), c.getHeight(), fTrackRect, fArrowPartCode[0], getThumbBounds());
  }
    

	public void installUI(JComponent c) {
		fScrollBar = (JScrollBar) c;
		installSystemPrefs();
		installListeners();
	}
	
	/**
	 * Listeners are removed before fScrollBar is cleared because uninstallListeners reaches the
	 * bar and its model through it.
	 */
	public void uninstallUI(JComponent c) {
        uninstallListeners();
		fScrollBar = null;
	}
	
	void installSystemPrefs() {
		if (sScrollToHere == null) {
			Object o = UIManager.get("com.apple.macos.AppleScrollerPagingBehavior");
			// A missing or non-Boolean value leaves direct positioning off; the value is static
			// and read only once, so later UIManager changes are not seen.
			if (o != null && o instanceof Boolean) {
				sScrollToHere = (Boolean) o;
			} else {
				sScrollToHere = Boolean.FALSE;
			}
		}
	}

	protected TrackListener createTrackListener() {
		return new TrackListener();
	}

	protected ScrollListener createScrollListener() {
		return new ScrollListener();
	}

	protected void installListeners() {
    	fTrackListener = createTrackListener();
    	fModelListener = createModelListener();
    	fPropertyChangeListener = createPropertyChangeListener();
		fScrollBar.addMouseListener(fTrackListener);
		fScrollBar.addMouseMotionListener(fTrackListener);
		fScrollBar.getModel().addChangeListener(fModelListener);
		fScrollBar.addPropertyChangeListener(fPropertyChangeListener);
		fScrollListener = createScrollListener();
		// The timer first fires 300 ms after start and then every 100 ms, so a held press steps
		// once at once and repeats only after that pause.
		fScrollTimer = new Timer(100, fScrollListener);
		fScrollTimer.setInitialDelay(300);
	}
	
	protected void uninstallListeners() {
		fScrollTimer.stop();
		fScrollTimer = null;
		fScrollBar.getModel().removeChangeListener(fModelListener);
		fScrollBar.removeMouseListener(fTrackListener);
		fScrollBar.removeMouseMotionListener(fTrackListener);
		fScrollBar.removePropertyChangeListener(fPropertyChangeListener);
	}
	
	protected PropertyChangeListener createPropertyChangeListener() {
	    return new PropertyChangeHandler();
	}
	
	protected ModelListener createModelListener() {
		return new ModelListener();
	}

	
	public void layoutContainer(Container scrollbarContainer) { // called when the model changes; repaints the scrollbar rather than laying it out
		fScrollBar.repaint();
		fScrollBar.revalidate();
	}

	/**
	 * The same Rectangle object is returned on every call, so a caller that keeps it sees later
	 * calls overwrite it.
	 */
	protected Rectangle getThumbBounds() {
		getTheme().getThumbRect(this,
								0, 0, fScrollBar.getWidth(), fScrollBar.getHeight(),
								fThumbRect);
		return fThumbRect;
	}

	protected Rectangle getTrackBounds() {
		getTheme().getScrollBarTrackRect(this,
										0, 0, fScrollBar.getWidth(), fScrollBar.getHeight(),
										fTrackRect, fTrackPartCode[0]);
		return fTrackRect;
	}

	protected Rectangle getDragBounds() {
		getTheme().getTrackDragRect(this,
									0, 0, fScrollBar.getWidth(), fScrollBar.getHeight(),
									fDragRect);
		return fDragRect;
	}
	

	protected ModelListener fModelListener;
	protected PropertyChangeListener fPropertyChangeListener;
	protected int fTrackHighlight;
	
	protected boolean fIsDragging = false;
	
	/**
	 * Example: value 50, block increment 10 and direction -1 give 40 and highlight 4; a positive
	 * direction gives 60 and highlight 16. Only the track area is repainted.
	 */
	protected void scrollByBlock(int direction) {
		synchronized(fScrollBar) {
			int value = fScrollBar.getValue();
			int delta = fScrollBar.getBlockIncrement(direction);
			int newvalue = value + (direction>0? delta : -delta);
			fScrollBar.setValue(newvalue);
			fTrackHighlight = (direction>0) ? 16 : 4;

			Rectangle trackRect = getTrackBounds();
			fScrollBar.repaint(trackRect.x, trackRect.y, trackRect.width, trackRect.height);
		}
	}
	
	protected void scrollByUnit(int direction) {
		synchronized(fScrollBar) {
			// The sign of direction picks the step, and a zero direction counts as backward.
			int delta = (direction>0)?
				fScrollBar.getUnitIncrement(direction) : -fScrollBar.getUnitIncrement(direction);
			fScrollBar.setValue(fScrollBar.getValue() + delta);

			Rectangle trackRect = getTrackBounds();
			fScrollBar.repaint(trackRect.x, trackRect.y, trackRect.width, trackRect.height);
		}
	}

	static final int kNothingPressed = 0;

	/**
	 * The press decides once, through fInArrows, whether later drag and release events go to the
	 * arrow or the track handlers; the fields below carry the press point and value between
	 * events.
	 */
	class TrackListener extends MouseAdapter implements MouseMotionListener {
	// state for people who consume several events
		boolean fHandledEvent;
		protected transient boolean fStillInArrow = false;
		protected transient boolean fStillInTrack = false;
		protected transient int fFirstMouseX;
		protected transient int fFirstMouseY;
		protected transient int fFirstValue;
		protected transient short fMousePart;
		
	// state for scrollbar tracking
		protected transient int fCurrentMouseX;
		protected transient int fCurrentMouseY;
		protected transient boolean fInArrows;
	
		public void mousePressed(MouseEvent evt) {
			if (!fScrollBar.isEnabled()) return;

			// The arrow hit test runs first and fills fArrowPartCode; only when it misses is the
			// track tested, and a miss on both clears the highlight.
			fInArrows = getTheme().hitTestArrows(MacScrollBarUI.this, 0, 0, fScrollBar.getWidth(), fScrollBar.getHeight(), evt.getX(), evt.getY(), fArrowPartCode, fTrackRect);
			if (fInArrows)
				mousePressedInArrows(evt, fArrowPartCode[0]);
			else if (getTheme().hitTestTrack(MacScrollBarUI.this, evt.getX(), evt.getY(), fTrackPartCode, fTrackRect))
				mousePressedInTrack(evt, fTrackPartCode[0]);
			else
				fTrackHighlight = 0;
		}

		public void mouseReleased(MouseEvent evt) {
			if (!fScrollBar.isEnabled()) return;

			if (fInArrows)
				mouseReleasedInArrows(evt);
			else
				mouseReleasedInTrack(evt);
				
			fScrollBar.repaint();
			fScrollBar.revalidate();
		}
	
		public void mouseDragged(MouseEvent evt) {
			if (!fScrollBar.isEnabled()) return;
			
			if (fInArrows)
				mouseDraggedInArrows(evt);
			else {
				if (fIsDragging)
					mouseDraggedInTrack(evt);
				else {
					// While paging, dragging out of the track stops the repeat timer and dragging
					// back restarts it; only a change of inside or outside touches the timer, and
					// the part code found here goes unused.
					short[] partCode = new short[] { 0 };
					boolean inTrack = getTheme().hitTestTrack(MacScrollBarUI.this, evt.getX(), evt.getY(), partCode, fTrackRect);
					if (inTrack != fStillInTrack) {
						fStillInTrack = inTrack;
						if (!fStillInTrack)
							fScrollTimer.stop();
						else
							fScrollTimer.start();
					}
				}
			}    
		}
		
		public void mouseMoved(MouseEvent evt) {}

	// events in the arrows
		public void mousePressedInArrows(MouseEvent evt, short trackPart) {
			// Part codes 21 and 29 scroll forward (+1), and any other arrow part scrolls backward.
			int direction = ((trackPart == 21) || (trackPart == 29)) ? 1 : -1;
			// One step happens on the press itself; the timer then repeats it in the same
			// direction until release or until the mouse leaves this part.
			scrollByUnit(direction);
			fScrollTimer.stop();
			fScrollListener.setDirection(direction);
			fScrollListener.setScrollByBlock(false);
			fMousePart = trackPart;
			fScrollTimer.start();
			fHandledEvent = true;
			fStillInArrow = true;
			getTheme().playSoundForAction(0);
			getTheme().beginDragSound(trackPart);
		}

		public void mouseReleasedInArrows(MouseEvent evt) {
			fScrollTimer.stop();
			fHandledEvent = false;
			fMousePart = 0;
			fArrowPartCode[0] = 0;
			fScrollBar.setValueIsAdjusting(false);
			if (fStillInArrow) {
				getTheme().endDragSound();
				getTheme().playSoundForAction(3);			
			}
		}
	
		public void mouseDraggedInArrows(MouseEvent evt) {
			short[] partCode = new short[] { 0 };

			getTheme().hitTestArrows(MacScrollBarUI.this, 0, 0, fScrollBar.getWidth(), fScrollBar.getHeight(),
				evt.getX(), evt.getY(), partCode, fTrackRect);

        // The timer stops when the mouse moves onto a different part, including none, and restarts
        // only when it comes back to the pressed part after having left it.
        if ((fMousePart != partCode[0]) || (!fStillInArrow)) {
            if (fMousePart != partCode[0]) {
                fScrollTimer.stop();
                fStillInArrow = false;
            } else {
                fStillInArrow = true;
                fScrollTimer.start();
            }
		}
		}
	
	// events in the track.
		public void mouseReleasedInTrack(MouseEvent evt) {
			if (fTrackHighlight != 0) {
    			fScrollBar.repaint();
    		}		
    		fTrackHighlight = 0;
			if (fIsDragging)
				getTheme().endDragSound();
			fIsDragging = false;
			fScrollTimer.stop();
			fScrollBar.setValueIsAdjusting(false);
		}
	
		public void mousePressedInTrack(MouseEvent evt, short trackPart) {
			fScrollBar.setValueIsAdjusting(true);
			boolean preferDirectPositioning;
			if (evt.isAltDown()) {
				// Alt inverts the stored preference: with sScrollToHere TRUE a plain click pages
				// and an Alt click positions directly, and the reverse when it is FALSE.
				preferDirectPositioning = (sScrollToHere != Boolean.TRUE);
			} else {
				preferDirectPositioning = (sScrollToHere == Boolean.TRUE);
			}
			if (preferDirectPositioning) {
				// The start point is placed inside the current thumb, so the offset from it to the
				// click, measured in moveToMouse, moves the thumb as if it had been grabbed at
				// that spot.
				Point mouse = getScrollToHereStartPoint(evt.getX(), evt.getY());
				fFirstMouseX = mouse.x;
				fFirstMouseY = mouse.y;
				fFirstValue = fScrollBar.getValue();
				moveToMouse(evt);

				// The part code and highlight are set as for a thumb drag, so later drag and
				// release events take the dragging path.
				fTrackPartCode[0] = 129;
				fTrackHighlight = 8;
				fIsDragging = true;
				getTheme().beginDragSound();
			} else {
				int direction = 1;
				fCurrentMouseX = evt.getX();
				fCurrentMouseY = evt.getY();

				getThumbBounds();
			  	// Part 22 pages backward with highlight 4, part 23 pages forward with highlight
			  	// 16, and any other part starts a thumb drag from the current value and press
			  	// point, returning before any paging.
			  	switch(trackPart) {
			  	case 22:
			  		fTrackHighlight = 4;
			  		direction = -1;
			  		break;
			  	case 23:
			  		fTrackHighlight = 16;
			  		break;
			  	default:
					fFirstValue = fScrollBar.getValue();
					fFirstMouseX = fCurrentMouseX;
					fFirstMouseY = fCurrentMouseY;
					fTrackHighlight = 8;
					fIsDragging = true;
					getTheme().beginDragSound();
					return;
			  	}
				fIsDragging = false;
				fStillInTrack = true;
				scrollByBlock(direction);
				// The track is hit tested again after the page moved the thumb; if the press point
				// now reports part 129, the code the direct-positioning branch sets, no repeat is
				// started.
				getTheme().hitTestTrack(MacScrollBarUI.this, 
										fCurrentMouseX, fCurrentMouseY, fTrackPartCode, fTrackRect);
			
				if (fTrackPartCode[0] != 129) {
					fScrollTimer.stop();
					fScrollListener.setDirection(direction); 	
					fScrollListener.setScrollByBlock(true);
					fScrollTimer.start();
				}
			}
		}
	
		public void mouseDraggedInTrack(MouseEvent evt) {
			if (evt.isAltDown()) {
				// with Option held, step one unit in the direction the mouse moved
				int x = evt.getX(), y = evt.getY();
				// Each drag event steps at most one unit whatever the distance moved, and no
				// movement along the bar's axis leaves the value unchanged.
				if (fScrollBar.getOrientation() == JScrollBar.HORIZONTAL) {
					if (x < fCurrentMouseX)
						scrollByUnit(-1);
					else if (x > fCurrentMouseX)
						scrollByUnit(1);
				} else {
					if (y < fCurrentMouseY)
						scrollByUnit(-1);
					else if (y > fCurrentMouseY)
						scrollByUnit(1);
				}
				fCurrentMouseX = x;
				fCurrentMouseY = y;
			} else
				moveToMouse(evt);
		}
		
		void moveToMouse(MouseEvent evt) {
			fCurrentMouseX = evt.getX();
			fCurrentMouseY = evt.getY();

			int[] xy = new int[] { 0 };
			int value = fScrollBar.getValue();
			// The theme gets the mouse offset from the press point plus the value at press time
			// and writes a new value into xy[0]; the bar is updated and the track repainted only
			// when it returns 0 and the value differs.
			if ((getTheme().getValueFromOffset(MacScrollBarUI.this, fScrollBar.getBounds(), fCurrentMouseX - fFirstMouseX, fCurrentMouseY - fFirstMouseY, fFirstValue, xy) == 0) && (xy[0] != value)) {
				fScrollBar.setValue(xy[0]);
				Rectangle trackRect = getTrackBounds();
				fScrollBar.repaint(trackRect.x, trackRect.y, trackRect.width, trackRect.height);
			}
		}
	}
	
	protected class ScrollListener implements ActionListener {
		int fDirection = 1;
		boolean fUseBlockIncrement;

		public ScrollListener() {
			fDirection = 1;
			fUseBlockIncrement = false;
		}
		
		public ScrollListener(int dir, boolean block ) {
		fDirection = dir;
		fUseBlockIncrement = block;
		}
		public void setDirection(int direction) {
			fDirection = direction;
		}
	
		public void setScrollByBlock(boolean block) {
			fUseBlockIncrement = block;
		}
	
		public void actionPerformed(ActionEvent e) {
			if (fUseBlockIncrement) {
				scrollByBlock(fDirection);
			// In block mode paging stops once the thumb reaches the mouse: for a vertical bar
			// paging down with thumb y 40 and height 20, a mouse y of 55 stops it because 60 >=
			// 55.
			Rectangle thumbBounds = getThumbBounds();
			if (fScrollBar.getOrientation() == JScrollBar.VERTICAL) {
	    		if (fDirection > 0) {
	    			if (thumbBounds.y + thumbBounds.height >= fTrackListener.fCurrentMouseY)
						((Timer)e.getSource()).stop();
				} else {
	    			if (thumbBounds.y <= fTrackListener.fCurrentMouseY)
						((Timer)e.getSource()).stop();
	    		}
			} else {
				if (fDirection > 0) {   		
	    			if (thumbBounds.x + thumbBounds.width >= fTrackListener.fCurrentMouseX)
						((Timer)e.getSource()).stop();
				} else {
					if (thumbBounds.x <= fTrackListener.fCurrentMouseX)
						((Timer)e.getSource()).stop();
	    		}
			}
			} else {
				scrollByUnit(fDirection);
			}
			// Both modes also stop at the ends: going forward once value plus visible amount
			// reaches the maximum, going backward once the value reaches the minimum.
			if (fDirection > 0) {
				if ((fScrollBar.getValue() + fScrollBar.getVisibleAmount()) >= fScrollBar.getMaximum())
					((Timer)e.getSource()).stop();
			} else if (fDirection < 0) {
				if (fScrollBar.getValue() <= fScrollBar.getMinimum())
					((Timer)e.getSource()).stop();
			}
		}
	}
	protected Timer fScrollTimer;
	protected ScrollListener fScrollListener;
	protected TrackListener fTrackListener;
	protected short[] fArrowPartCode = new short[] { 0 };
	protected short[] fTrackPartCode = new short[] { 0 };


	public Dimension getPreferredSize(JComponent c) {
		// The bar is 16 pixels thick and 48 long; the minimum size is the same and the maximum is
		// unbounded.
		return (fScrollBar.getOrientation() == JScrollBar.VERTICAL) ? new Dimension(16, 48) : new Dimension(48, 16);
	}
	
	public Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	}
	
	public Dimension getMaximumSize(JComponent c) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Example, horizontal: thumb width 20 gives halfWidth 10, and drag x 16 with width 100 gives
	 * rightEnd 116. A click at 110 passes the right end (120 > 116) and yields thumb.x + 13; a
	 * click at 20 passes the left end (10 < 16) and yields thumb.x + 4; otherwise the result is
	 * thumb.x + 10.
	 */
	Point getScrollToHereStartPoint(int x, int y) {
		Rectangle drag = getDragBounds();
		Rectangle thumb = getThumbBounds();
		Point result = new Point(x, y);
		if (fScrollBar.getOrientation() == JScrollBar.HORIZONTAL) {
			int halfWidth = thumb.width >> 1;
			int rightEnd = drag.x + drag.width;
			if (x + halfWidth > rightEnd) {
				result.x = thumb.x + thumb.width - (rightEnd - x) - 1;
			} else if (x - halfWidth < drag.x) {
				int diff = x - drag.x;
				result.x = thumb.x + diff;
			} else {
			result.x = thumb.x + halfWidth;
			}
			result.y = (thumb.y + thumb.height) >> 1;
		} else {// vertical
			int halfHeight = thumb.height >> 1;
			int bottomEnd = drag.y + drag.height;
			if (y + halfHeight > bottomEnd) {
				result.y = thumb.y + thumb.height - (bottomEnd - y) - 1;
			} else if (y - halfHeight < drag.y) {
				int diff = y - drag.y;
				result.y = thumb.y + diff;
			} else {
			result.y = thumb.y + halfHeight;
			}
			result.x = (thumb.x + thumb.width) >> 1;
		}
		return result;
	}
	
	/**
	 * These delegate to fScrollBar; getTrackHighlight narrows to byte, which holds every value set
	 * here (0, 4, 8 and 16).
	 */
	public BoundedRangeModel getModel() { return fScrollBar.getModel(); }
	public boolean isEnabled() { return fScrollBar.isEnabled(); }
	public int getOrientation() { return fScrollBar.getOrientation(); }
	public Object getClientProperty(Object key) { return fScrollBar.getClientProperty(key); }
	public JComponent getComponent() { return fScrollBar; }
	public byte getTrackHighlight() { return (byte)fTrackHighlight; }

	static Boolean sScrollToHere = null;
	Rectangle fThumbRect = new Rectangle();
	Rectangle fTrackRect = new Rectangle();
	Rectangle fDragRect = new Rectangle();
	JScrollBar fScrollBar;
}
