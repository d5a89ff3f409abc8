/*
 * Shows a java.awt.List as a scrolled, self-painted list, and turns mouse and key input into
 * selection changes that are posted as ItemEvent and ActionEvent. Two inner LCAdjustable objects
 * hold the horizontal and vertical scroll positions in pixels. Each change to one of them calls
 * back into adjustmentValueChanged, which calls xScroll or yScroll to move fChildBounds and
 * repaint rows. The peer tracks selection in the fSelected index array, which add, delItems,
 * select and deselect keep in step, while paintList reads selection from the List itself.
 * initialize must run first: it creates the adjustables, and fInitialized stops scroll events from
 * being acted on before then.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.graphics.ThemeBrush;
import com.apple.mrj.internal.awt.graphics.ThemeTextColor;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.ListPeer;

/**
 * Registers itself as the listener of both of its own adjustables, so every scroll value change
 * comes back through adjustmentValueChanged.
 */
public class LWListPanePeer extends LWScrollContainer implements ListPeer, AdjustmentListener, ToolkitPeer { 
	// Initialized flag.  Set to true at the end of the initialize method. 
	boolean fInitialized = false;

	private static final boolean DEBUG = false;

	/**
	 * Item texts, the item count and the per-row selected state used in painting are read from
	 * this List.
	 */
	private final List	fList;
	
	public LWListPanePeer(List list) {
		super(list);

		fList = list;
    }

    public synchronized void initialize() {
		// This inset is used for clipping and translation in paintList and for the edge tests in
		// mouseDragged.
		fBorderInset = 3;						// The container frame isn't just one pixel, it's thicker
		// Each LCAdjustable constructor adds this peer as a listener, so from here on every
		// setMaximum or setValue call fires adjustmentValueChanged.
		fVAdjustable = new LCAdjustable(this, Adjustable.VERTICAL);
		fHAdjustable = new LCAdjustable(this, Adjustable.HORIZONTAL);
		
		super.initialize();
		
		// Sets one scroll step to one row in pixels, from the row height computed by fixCellSize.
		fVAdjustable.setUnitIncrement(fRowHeight);
		fHAdjustable.setMaximum(fMaxRowWidth);

		setVScrollMaximum();
		
		setMultipleMode(fList.isMultipleMode());	
	  	// Seeds fSelected from the List's current selection, so later add, delItems and select
	  	// calls edit real indexes.
	  	fSelected = fList.getSelectedIndexes();
		
		fChildNeedsLayout = true;
		// Computes fVisRows by dividing by fRowHeight, so the row height must already be nonzero
		// here.
		updateDimensions(fBounds.width, fBounds.height);

		fInitialized = true;		
    }
	
	/**
	 * Resets the view to the top and derives the child size from the items. For example, 5 items
	 * at 16 pixels per row give fMaxItem 4 and a child height of 4 * 16 = 64.
	 */
	protected void initializeChildBounds() {
		setVisStart(0);
		fMaxItem = fList.getItemCount() - 1;
		fixCellSize();
		getMaxWidth();
	
		fChildBounds = new Rectangle(0, 0, fMaxRowWidth, fMaxItem * fRowHeight);
	}
	
	/**
	 * The scroll range covers every row. For example, 10 items (fMaxItem 9) at 16 pixels give a
	 * maximum of 160.
	 */
	protected void setVScrollMaximum() {
		fVAdjustable.setMaximum((fMaxItem + 1) * fRowHeight);
	}
	
	protected int getDisplayPolicy() {
		return ScrollPane.SCROLLBARS_AS_NEEDED;
	}	
	
	protected void layoutChild() {
		childResized(fMaxRowWidth, fRowHeight * fMaxItem);
	}

	protected java.awt.Adjustable getHAdjustable() {
		return fHAdjustable; 
	}

	protected java.awt.Adjustable getVAdjustable() {
		return fVAdjustable;
	}
	
	protected void paintChild(boolean allChanged, Component component) {
		// Takes its own Graphics from the component and always repaints the whole list. The
		// finally block runs endPainting and dispose even if painting throws.
		Graphics	tempG = fComponent.getGraphics();
		if (tempG != null) {
			try {
				beginPainting(tempG);
				paintList(tempG);
			} finally {
				endPainting(tempG);
				tempG.dispose();
			}
		}
	}
	
	protected void finishChildResized(int width, int height)	{
		updateChildView();
	}	
	
	protected void updateChildView() {
		// The child origin is the negated scroll values. For example, a vertical value of 48 with
		// 16-pixel rows puts the child at y = -48, so row 3 is drawn at the top.
		fChildBounds.setBounds(-fHAdjustable.getValue(), -fVAdjustable.getValue(), fMaxRowWidth, fMaxItem * fRowHeight);
	}
	
	protected void updateChildPosition() {
		// Pushes the stored child origin back through the scroll methods, vertical first.
		yScroll(fChildBounds.y);
		xScroll(fChildBounds.x);
	}	

	public void gotFocus() {
		super.gotFocus();
		// Redraws the border so it shows the focus state.
		paintBorder(true);		
	}

	public void lostFocus(boolean lostByPlatform) {
		super.lostFocus(lostByPlatform);
		paintBorder(false);
	}

	// Paint the list
	public void paintList(Graphics g) {
		// Holds the List's monitor while reading the item count, texts and selection for each row.
		synchronized(fList) {	
			fixCellSize();
			updateChildView();	
			
			// Explicit component colors win, and the theme defaults are used only when none are
			// set.
			Color tempBackgroundColor = getExplicitBackground();
			if (tempBackgroundColor == null)
				tempBackgroundColor = sBackgroundColor;
			
			Color tempForegroundColor = getExplicitForeground();
			if (tempForegroundColor == null)
				tempForegroundColor = sForegroundColor;
				
            // Selected rows are drawn with the foreground and background colors swapped.
            Color selectedBack = tempForegroundColor;
            Color selectedFore = tempBackgroundColor;

			int		clipWidth = fBounds.width - getWidthInset();	
		
			updateChildView();
		
			// Clears the whole peer, clips to the area inside the border, then translates so rows
			// can be drawn at index * fRowHeight in child coordinates.
			g.clearRect(0, 0, fBounds.width, fBounds.height);
			g.clipRect(fBorderInset, fBorderInset, clipWidth, fBounds.height - getHeightInset());
		
			g.translate(fChildBounds.x + fBorderInset, fChildBounds.y + fBorderInset);	
		
			fMaxItem = fList.getItemCount() - 1;
		
			// The loop below is inclusive, so it draws up to fVisRows + 1 rows and covers a partly
			// shown bottom row. For example, with fVisStart 2, fVisRows 5 and 20 items, rows 2 to
			// 7 are drawn. With an empty list, fMaxItem is -1 and no row is drawn.
			int maxVis	= Math.min (fMaxItem, fVisStart + fVisRows);

			int	y		= fVisStart * fRowHeight;
			int	x 		= fChildBounds.x;
			int baseline_y 	= y + fBaseline;
			
			getFontMetrics(getFont());
									
			for (int i = fVisStart; i <= maxVis; i++) {
				boolean isHighlighted = fList.isIndexSelected(i);
				String text = fList.getItem(i);
			
				if (isHighlighted)  {
					g.setColor(selectedBack);
					// The fill is two pixels shorter than the row, which matches kExtraRowSpace in
					// the row height.
					g.fillRect(0, y, clipWidth - x, fRowHeight - 2);
				}
			
				g.setColor(isHighlighted ? selectedFore : tempForegroundColor);
			
				g.drawString(text, 2, baseline_y);
			
				y += fRowHeight;
				baseline_y += fRowHeight;
		    }   		
        }    		 
	 }
 	 

	 /**
	  * Hit-tests against the painting clip instead of the child area.
	  */
	 public boolean containsButNotInChildren(int x, int y) {
		// override so that we don't get clipped by the list
		return getPaintingClip().contains(x, y);
	 }

	// 
	// Event handling
	//
	protected void handleEvent(java.awt.event.MouseEvent evt) {
		int			item;
		String		text;		
		
		// Cancels any autoscroll timer at every mouse event. mouseDragged starts it again while
		// the pointer stays past an edge.
		stopTimer();
		
		super.handleEvent(evt);			// Do scrollbars or dispatch key events
		// Events taken by a scrollbar or its thumb tracking never reach the list logic.
		if (fOverScrollbars || getHandlingScrollbarThumbTracking())
			return;
    		
		switch (evt.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				mousePressed(evt.getX(), evt.getY(), evt.getModifiers());			
				break;
			case MouseEvent.MOUSE_RELEASED:
				break;
			case MouseEvent.MOUSE_CLICKED:
				int clickCount = evt.getClickCount();
				if (clickCount > 1) {
						// Maps the click to a row in child coordinates. For example, y 40 with
						// fChildBounds.y -32 and 16-pixel rows gives (40 + 32) / 16 = row 4.
						item = (evt.getY() - fChildBounds.y) / fRowHeight;
						
						if ((item >= 0) && (item < fList.countItems())) {
							text = fList.getItem(item);
							// Send the action event							
							postEventForComponent(new ActionEvent(fComponent, ActionEvent.ACTION_PERFORMED, text, evt.getModifiers()));
						}
				}
				break;
			case MouseEvent.MOUSE_DRAGGED:
				mouseDragged(evt);
				break;
		}
	}
	
	protected void handleAutoscrollEvent(java.awt.event.MouseEvent evt) {
		// Timer-driven autoscroll repeats the drag logic with the last mouse event.
		mouseDragged(evt);
	}
				
	/**
	 * Dragging above or below the list moves one row past the visible range, and dragging past the
	 * left or right edge scrolls by one horizontal unit. The timer is restarted only while more
	 * content lies in that direction.
	 */
	protected void mouseDragged(java.awt.event.MouseEvent evt) {
		int y			= evt.getY();
		int item	= (y - fChildBounds.y) / fRowHeight;
		int newPos;

		if (y < fBorderInset) {
			item = fVisStart - 1;
			makeVisible(item);
			if (item > 0)
				startTimer(evt);
		} else {
			int selBottom = fVisStart + fVisRows;

			if (y > fBounds.height - getHeightInset()) {
				item = selBottom + 1;
				makeVisible(item);
				if (item < fMaxItem)
					startTimer(evt);
			}
		}

		// This check is needed because the row above the view can be -1, or past the last item.
		if (item >= 0 && item <= fMaxItem && !fList.isIndexSelected(item))
			mouseSelect(item, evt.getModifiers());
				
		int x = evt.getX();
		if (x < fBorderInset || x > fBounds.width - getWidthInset()) {		
			int delta = fHAdjustable.getUnitIncrement();
			if (x < fBorderInset) {
				newPos = fHAdjustable.getValue() - delta;
				if (newPos > 0)
					startTimer(evt);
			} else {
				newPos = fHAdjustable.getValue() + delta;
				if (newPos < fChildBounds.width)
					startTimer(evt);
			}
			
			fHAdjustable.setValue(newPos);								
		}
	}
	
	/**
	 * Handle mouse pressed events
	 */
	protected void mousePressed(int x, int y, int modifiers) {
		// Only the upper bound is checked here. A row past the last item is ignored.
		int item = (y - fChildBounds.y) / fRowHeight;
		if (item <= fMaxItem)
			mouseSelect(item, modifiers);
	}
	
	/**
	 * A Command (META) click on a selected item deselects it, and any other click on a selected
	 * item leaves it alone. A click on an unselected item adds to the selection only with Shift in
	 * multiple mode. Otherwise it first clears everything, posting DESELECTED for each index, then
	 * selects the item and posts SELECTED.
	 */
	protected void mouseSelect(int item, int modifiers) {
		if (fList.isIndexSelected(item)) {			
			if ((modifiers & MouseEvent.META_MASK) !=0) { // Command key
				deselect(item);
				postEventForComponent(new ItemEvent(fList, ItemEvent.ITEM_STATE_CHANGED, new Integer(item), ItemEvent.DESELECTED));
			}
		} else {
			if ((modifiers & MouseEvent.SHIFT_MASK) == 0 || !fMultipleMode)
				deselectAll(true);
			select(item);
			postEventForComponent(new ItemEvent(fList, ItemEvent.ITEM_STATE_CHANGED, new Integer(item), ItemEvent.SELECTED));
		}
	}
	
	protected void handleKey(java.awt.event.KeyEvent evt) {
		if (evt.isConsumed())
			return;

		// We only handle pressed keys

		if (evt.getID() != KeyEvent.KEY_PRESSED)
			return;
		
		boolean shiftPressed = ((evt.getModifiers() & java.awt.event.InputEvent.SHIFT_MASK) != 0);	

		// Fills fMinSel and fMaxSel, which the arrow keys step from. Up moves from the top of the
		// selection, and down moves from the bottom.
		updateSelectionRange();

		// A positive delta scrolls up, because it is subtracted from the vertical value at the
		// end.
		int 	scrollDelta = 0;
		
		switch (evt.getKeyCode()) {	// Key code
			case java.awt.event.KeyEvent.VK_PAGE_UP:
				scrollDelta	= getVBlockIncrement();
				break;
			case java.awt.event.KeyEvent.VK_PAGE_DOWN:
				scrollDelta	= -getVBlockIncrement();
				break;
			case java.awt.event.KeyEvent.VK_END:
				setScrollPosition(fHAdjustable.getValue(), fVAdjustable.getMaximum());
				break;
			case java.awt.event.KeyEvent.VK_HOME: 
				setScrollPosition(fHAdjustable.getValue(), fVAdjustable.getMinimum());
				break;
			case java.awt.event.KeyEvent.VK_UP:
				if (fMinSel > 0) {
					int prevItem = fMinSel - 1;
					if (!shiftPressed)
						deselectAll(true);
					select(prevItem);
					postEventForComponent(new ItemEvent(fList, ItemEvent.ITEM_STATE_CHANGED, new Integer(prevItem), ItemEvent.SELECTED));
					if (prevItem < fVisStart)
						scrollDelta = getVUnitIncrement();
				}
				break;
			case java.awt.event.KeyEvent.VK_DOWN:
				if (fMaxSel < fMaxItem) {
					int nextItem = fMaxSel + 1;
					if (!shiftPressed)
						deselectAll(true);
					select(nextItem);
					postEventForComponent(new ItemEvent(fList, ItemEvent.ITEM_STATE_CHANGED, new Integer(nextItem), ItemEvent.SELECTED));						
					if (nextItem > fVisStart + fVisRows - 1)
						scrollDelta = -getVUnitIncrement();
				}
				break;
			default:
				// Keys that are not handled go to the superclass and skip the scroll step below.
				super.handleKey(evt);		// Other keys go up to parent
				return;
		}
		
		if (scrollDelta != 0) {
			setScrollPosition(fHAdjustable.getValue(), fVAdjustable.getValue() - scrollDelta);
		}
	}
	
	/**
	 * The row height is ascent plus descent plus leading plus kExtraRowSpace. For example, 10 + 3
	 * + 1 + 2 = 16. The scroll increments are updated only while the vertical scrollbar is shown.
	 */
	private void fixCellSize() {
		FontMetrics metric = getFontMetrics(getFont());
		fBaseline = metric.getAscent();
		fRowHeight = metric.getAscent() + metric.getDescent() + metric.getLeading() + kExtraRowSpace;	
		if (fVScrollVis) {
				setVUnitIncrement(fRowHeight);
				setHUnitIncrement(fRowHeight);
		}
	}

	/**
	 * A bar is needed when the content is larger than the size less a scrollbar width and the
	 * focus inset. Hiding a bar resets its scroll position to 0, so the content is not left
	 * offset. For example, 20 rows of 16 pixels (320) need a vertical bar in a 200-pixel-high
	 * list. The method reports whether either bar changed.
	 */
	protected boolean updateScrollbarVisibility(int width, int height) {
		int			minWidth = VScrollbarPeer.kScrollbarWidth + kFocusInset;
		boolean		hScroll = fMaxRowWidth > (width - minWidth);
		boolean		vScroll = fRowHeight * fList.getItemCount() > (height - minWidth);
		boolean		changed = false;

		if (fHScrollVis && !hScroll) {
			fHScrollVis = false;
			xScroll(0);
			changed = true;
		}
		
		if (!fHScrollVis && hScroll) {		
			fHScrollVis = true;
			changed = true;
		}

		if (fVScrollVis && !vScroll) {
			fVScrollVis = false;
			yScroll(0);
			changed = true;
		}
		
		if (!fVScrollVis && vScroll) {		
			fVScrollVis = true;
			changed = true;
		}
		
		return changed;
	}	
			
	/**
	 * Repaints everything on a change. Callers use the result to skip their own partial repaint.
	 */
	protected boolean updateScrollbarVisibility() {
		boolean changed = updateScrollbarVisibility(fBounds.width, fBounds.height);
		if (changed)
			repaint();
		return changed;
	}
		
	/**
	 * Called when the bounds are changed
	 */
	public void setBounds(int x,int y,int width,int height) {
		// Scrollbar visibility is decided from the new size before the superclass stores the
		// bounds. The visible row count and visible amounts are recomputed afterwards.
		updateScrollbarVisibility(width, height);
		super.setBounds(x, y, width, height);
		
		updateDimensions(width, height);
	}
	
	void updateDimensions(int width, int height) {
		int hInset = getHeightInset();
		
		fRowWidth	= width - getWidthInset();			// ComponentPeer bounds

		// Only whole rows are counted. For example, height 170 with a height inset of 10 and
		// 16-pixel rows gives 160 / 16 = 10 rows.
		fVisRows	= (height - hInset) / fRowHeight;	
		
		fVAdjustable.setVisibleAmount(fVisRows * fRowHeight);
		fHAdjustable.setVisibleAmount(fRowWidth);	
	}

	void repaintFrom(int startItem) {
		// Repaints from startItem down to the last visible row.
		repaintFrom(startItem, Math.min(fMaxItem, fVisStart + fVisRows - 1));
	}
	
	void repaintFrom(int startItem, int endItem) {
		// y is Child System
		int height = (Math.abs(endItem - startItem) + 1) * fRowHeight;
		
		int startPixel = (startItem - fVisStart) * fRowHeight;
		fList.repaint(0, startPixel, fRowWidth, height);
	}
	
	/**
	 * Ignored until initialize finishes. It routes by orientation to xScroll or yScroll, then
	 * repaints the strip along that scrollbar, trimmed where the other bar or the grow zone sits.
	 */
	public void adjustmentValueChanged(AdjustmentEvent evt) {
		if (fInitialized) {
			java.awt.Adjustable adjustable = evt.getAdjustable();
	
			int value = evt.getValue();
			
			switch (adjustable.getOrientation()) {
				case Adjustable.HORIZONTAL:
			
					setHValue(adjustable);
			
					xScroll(value);
			
					// If one of the scrollbars was created, then clear the entire remaining area.
			
					fComponent.repaint(0, 
									   fBounds.height - kScrollbarWidth,
									   fBounds.width - ((fVScrollVis || fInGrowZone) ? (kScrollbarWidth - 1) : 0),
									   kScrollbarWidth);
					break;
				case Adjustable.VERTICAL:
			
					setVValue(adjustable);
			
					yScroll(value);
			
					// If one of the scrollbars was created, then clear the entire remaining area.
			
					fComponent.repaint(fBounds.width - kScrollbarWidth, 
									   0,
									   kScrollbarWidth,
									   fBounds.height - ((fHScrollVis || fInGrowZone) ? (kScrollbarWidth - 1) : 0));
					break; 
			default:
				throw new IllegalArgumentException("Illegal adjustable orientation");
			}
			
		}
	
	}

    public void setFont(Font f) {
		super.setFont(f);
		
		// A new font changes the row height and baseline, so the cell size is recomputed.
		fixCellSize();
    }
	
	//
	// ComponentPeer functions
	//
	public boolean isFocusTraversable() {
		return true;
	}

	//
	// ListPeer functions
	// See also methods setMultipleMode, getPreferredSize, getMinimumSize and addItem

	public int[] getSelectedIndexes()	{
		// Returns the peer's own array, not a copy.
		return fSelected;
	}
	
	/**
	 * A nonnegative index shifts selected indexes at or after it up by one. For example, selection
	 * {2, 5} with an insert at 3 becomes {2, 6}. A negative index starts the repaint at the old
	 * last row.
	 */
	public void add(String item, int index) {
		if (index >= 0) {
	
		// Update the positions of the selected items after this insertion

			for (int i = 0; i < fSelected.length; i++) {
				if (fSelected[i] >= index)
					fSelected[i]++;
			}
		} else {
			index = fMaxItem;
		}
		
		int width = getFontMetrics(getFont()).stringWidth(item);		
			
		// Can we display this text?
			
		if(width > fMaxRowWidth) {
			fMaxRowWidth = width;
			fHAdjustable.setMaximum(fMaxRowWidth);		
			fChildNeedsLayout = true;
		}

		++fMaxItem;
		setVScrollMaximum();
		
		// When visibility changed, the full repaint has already happened, so rows are repainted
		// only otherwise.
		if (!updateScrollbarVisibility()) {
			repaintFrom(index);
		}
	}
	
	/**
	 * In multiple mode, selections before the range are kept, selections inside it are dropped,
	 * and later ones shift down by the count. For example, {1, 4, 8} with a delete of 3..5 becomes
	 * {1, 5}. Single mode drops or shifts its one index. The row count and widest width are then
	 * read again from the List.
	 */
	public void delItems(int start, int end) {
		if (fMultipleMode) {
			int[]	newSelection = new int[fSelected.length];
			int		index = 0;
			int		count = end - start + 1;
		  	
			for (int i = 0; i < fSelected.length; i++) {
				int s = fSelected[i]; 
				
				if (s < start) {
					newSelection[index++] = s;
	            } else {
					if (s > end)
						newSelection[index++] = s - count;
				}		
			}
		
			fSelected = new int[index];
			System.arraycopy(newSelection, 0, fSelected, 0, index);
		} else {
			// Shift by 1 if necessary			
			if (fSelected.length > 0) {
				int		i = fSelected[0];
				
				if ((start <= i) && (i <= end)) {
					fSelected = new int[0];
				} else {
					if (i > end)
						fSelected[0] = i - (end - start + 1);
				}
			}
				
		}
		
		fMaxItem = fList.getItemCount() - 1;
		
		int oldMaxWidth = fMaxRowWidth;
		
		getMaxWidth();
		
		if (oldMaxWidth != fMaxRowWidth) {
			fHAdjustable.setMaximum(fMaxRowWidth);
			fChildNeedsLayout = true;		
		}
		
		setVScrollMaximum();
		updateScrollbarVisibility();
			
		repaintFrom(start);
	}
	
	public void removeAll() {
		setVisStart(0);
		fMaxItem	= 0;  
		setVScrollMaximum();
		fSelected = new int[0];
			
		if (!updateScrollbarVisibility()) {
			repaintFrom(0);
		}
	}
	
	/**
	 * Out-of-range and already selected positions leave fSelected unchanged. Single mode replaces
	 * the selection, and multiple mode appends, so the array is not kept sorted. The row is
	 * repainted in every in-range case.
	 */
	public void select(int pos) {
		if (pos < 0 || pos > fMaxItem)
			return;
		
		synchronized(this) {		
			boolean 		fnd = false;
		
			for (int i = 0; i < fSelected.length; i++) {
				if (fSelected[i] == pos) {
					fnd = true;
					break;
				}
			}

			if (!fnd) {
				if (!fMultipleMode) {
					fSelected = new int[1];
					fSelected[0] = pos;
				} else {
					int[] newSel = new int[fSelected.length+1];
					System.arraycopy(fSelected, 0, newSel, 0, fSelected.length);
					newSel[fSelected.length] = pos;
					fSelected = newSel;
				}
			}
		}
		
		
		repaintFrom(pos, pos);
	}
	
	/**
	 * Removes only the first matching entry, building a new array one shorter.
	 */
	public void deselect(int pos) {
		if (pos < 0 || pos > fMaxItem)
			return;
	
		synchronized(this) {	
			if (fSelected.length == 0)
				return;
			
			if (fSelected.length!=1) {
				for (int i = 0; i < fSelected.length; i++) {
					if (fSelected[i] == pos) {
						int newSel[] = new int[fSelected.length-1];
						System.arraycopy(fSelected, 0, newSel, 0, i);
						System.arraycopy(fSelected, i+1, newSel, i, fSelected.length-(i+1));
						fSelected = newSel;
						break;
					}
				}
			} else if (fSelected[0] == pos) {
				fSelected=new int[0];
			}
		}
		
		repaintFrom(pos, pos);	
	}

	void deselectAll(boolean postEvents) {
		updateRangeAndDeselect(postEvents, true);
	}
	
	void updateSelectionRange() {
		updateRangeAndDeselect(false, false);
	}
	
	/**
	 * fMinSel starts at fMaxItem and fMaxSel at 0, so each selected index narrows them. With no
	 * selection they stay at those starting values. Events are posted only when deselecting, and
	 * the repaint covers the old min-to-max range.
	 */
	void updateRangeAndDeselect(boolean postEvents, boolean deselect) {
		fMinSel = fMaxItem;
		fMaxSel = 0;
		
		if (!deselect)
			postEvents = false;
		
		synchronized(this) {
		
			for (int i = 0; i < fSelected.length; i++) {
				int		sel = fSelected[i];

				if (sel < fMinSel)
					fMinSel = sel;

				if (sel > fMaxSel)
					fMaxSel = sel;

				if (postEvents)
					postEventForComponent(new ItemEvent(fList, ItemEvent.ITEM_STATE_CHANGED, new Integer(sel), ItemEvent.DESELECTED));
				
			}
			
			if (deselect)
				fSelected = new int[0];
				
		}
		
		if (deselect)
			repaintFrom(fMinSel, fMaxSel);	
	}	
 
	/**
	 * Scrolling up puts pos at the top. Scrolling down moves the top by pos - lastVis rows. For
	 * example, fVisStart 10, fVisRows 5 and pos 17 give a new top row of 12. The offset adds the
	 * hidden part of a partial bottom row when the space left is less than one row.
	 */
	public void makeVisible(int pos)
	{
		if (pos > fMaxItem)
			pos = fMaxItem;

		if (pos < 0)
			pos = 0;

		int		firstVis = fVisStart;
		int		lastVis	= Math.min(fMaxItem + 1, fVisStart + fVisRows);

		if (pos < firstVis || pos >= lastVis) {		
			int offset = 0;
			
			if (pos >= lastVis) {	// Scroll down?
				pos = firstVis + (pos - lastVis);
				
				int vSpace = fBounds.height - getHeightInset() - fVisRows * fRowHeight;
				
				if (vSpace < fRowHeight)
					offset = fRowHeight - vSpace;
			}
							
			// setValue fires an adjustment event, which reaches yScroll and repaints.
			fVAdjustable.setValue(pos * fRowHeight + offset);
		}
	}

	void setVisStart(int val) {
		fVisStart = val;
	}
	
	void yScroll(int delta) {	
		// Converts the pixel value to the first visible row by floor division. For example, 50 /
		// 16 gives row 3.
		int newStart = delta / fRowHeight;
		
		setVisStart(newStart);

		if (fVisStart < 0) {
			setVisStart(0);
			delta = 0;			
		}	    		    			

		if (delta != fChildBounds.y) {
			// Encapsulate to prevent cycling!
			fVAdjustable.setValue(delta);
			fChildBounds.y = fVAdjustable.getValue();
			repaintFrom(fVisStart, fVisStart + fVisRows);
		}				
	}
	
	void xScroll(int delta)	{
		if (delta != fChildBounds.x) {
			// Encapsulate to prevent cycling!
			fHAdjustable.setValue(delta);
			fChildBounds.x = fHAdjustable.getValue();			
			repaintFrom(fVisStart, fVisStart + fVisRows);
		}
	}
	
    // Method from Peer Interface 
    public void setMultipleMode(boolean state) {
    	if (fMultipleMode != state) {
    		// Only the flag is stored. An existing multiple selection is not trimmed.
    		fMultipleMode = state;
    	}
    }
    
    // Retrieves the width of the text in the widest width within the list
    
	int getMaxWidth() {
		// Starts from the minimum list width less the chrome (four focus insets and a scrollbar
		// width), so short items still report the minimum. fMaxRowWidth gets the widest text, and
		// the return value adds the chrome back.
		int			widest = kMinListWidth - (kFocusInset*2 + VScrollbarPeer.kScrollbarWidth + kFocusInset*2);
		
		FontMetrics	metric = getFontMetrics(getFont());

		String[] strings = fList.getItems();

		for (int i=0; i < strings.length; i++)
			widest = Math.max(widest, metric.stringWidth(strings[i]));

		fMaxRowWidth = widest;
		return widest + (kFocusInset*2 + VScrollbarPeer.kScrollbarWidth + kFocusInset*2);
	}


    // method from Component Peer Interface
    public Dimension getPreferredSize(int rows) {
		Dimension dim = getMinimumSize(rows);
		dim.width = getMaxWidth();
		return dim;
    }

	// method from Component Peer Interface
    public Dimension getMinimumSize(int rows) {
		// For example, 4 rows at 16 pixels give 64 + 3 + 3 = 70. The height never drops below 64.
		return new Dimension(kMinListWidth, Math.max(64, (fRowHeight * rows) + kFocusInsets.top + kFocusInsets.bottom));
	}	
		
    public String toString() {
			return getClass().getName() + "[" + fBounds.x + "," + fBounds.y + ", " +
					fBounds.width + "," + fBounds.height + "]" + "[" + paramString() + "]";
    }

    String paramString() {
			return "fMaxItem "	 + fMaxItem + " fVisStart " + fVisStart + " fVisRows " + fVisRows + " fRowHeight " + fRowHeight;
    }

	//
	// Overrides
	//
	
	public void addItem(String string, int index) { add(string, index); }
	
	public void clear() { removeAll(); }
	
	public void setMultipleSelections(boolean state) { setMultipleMode(state); }
		
	public Dimension preferredSize(int rows) { return getPreferredSize(rows); }
	
	public Dimension minimumSize(int rows) { return getMinimumSize(rows); }
	
	/**
	 * An in-memory Adjustable. Each effective change to the maximum, unit increment, visible
	 * amount or value fires a TRACK ADJUSTMENT_VALUE_CHANGED event to its listeners.
	 */
	class LCAdjustable implements java.awt.Adjustable {

		private LWListPanePeer peer;

		private int orientation;
		private int minimum, maximum, visibleAmount, unitIncrement, blockIncrement, value;

		private AdjustmentListener adjustmentListener;

		private static final long serialVersionUID = -3359745691033257079L;

		public LCAdjustable(LWListPanePeer peer, int orientation)
		{
			minimum = 0;
			unitIncrement = 1;
			blockIncrement = 1;

			this.peer = peer;
			this.orientation = orientation;
			
			addAdjustmentListener(peer);
		}

		/**
		 * The maximum is kept at least minimum + 1, and the visible amount within 1 to the span.
		 * The block increment is 90 percent of the requested amount, for example 200 gives 180.
		 * The stored value is then clamped again.
		 */
		void setSpan(int minimum, int maximum, int visibleAmount) {		
			this.minimum = minimum;
		
			this.maximum = Math.max(maximum, this.minimum + 1);
			
			this.visibleAmount = Math.min(visibleAmount, this.maximum - this.minimum);
			this.visibleAmount = Math.max(this.visibleAmount, 1);
					
			this.blockIncrement = Math.max((int)(visibleAmount * 0.90), 1);
	
			setValue(value);		// Clip value	
		}
		
		public int getOrientation()
		{
			return orientation;
		}
	
		public void setMinimum(int minimum)
		{
		}
	
		/**
		 * The minimum is always reported as 0, and setMinimum above changes nothing.
		 */
		public int getMinimum()
		{
			return 0;
		}
	
		public void setMaximum(int maximum)
		{
			if (maximum != this.maximum)
			{
				this.maximum = Math.max(maximum, minimum + 1);
				adjust();
			}
		}
	
		public int getMaximum()
		{
			return maximum;
		}
	
		public synchronized void setUnitIncrement(int unitIncrement)
		{
			if (unitIncrement != this.unitIncrement)
			{
				this.unitIncrement = Math.max(unitIncrement, this.unitIncrement + 1);
				adjust();
			}
		}
	
		public int getUnitIncrement()
		{
			return unitIncrement;
		}
		
		public synchronized void setBlockIncrement(int blockIncrement)
		{
			this.blockIncrement = blockIncrement;
		}
	
		public int getBlockIncrement()
		{
			return blockIncrement;
		}
	
		public void setVisibleAmount(int visibleAmount)
		{
			if (visibleAmount != this.visibleAmount)
			{
				this.visibleAmount = visibleAmount;
				// The visible amount is stored without clamping, and the block increment follows
				// it at 90 percent.
				blockIncrement = Math.max((int)(visibleAmount * 0.90), 1);
				adjust();
			}
		}
	
		public int getVisibleAmount()
		{
			return visibleAmount;
		}
	
		public void setValue(int value) {
			// Clamps into minimum to maximum - visibleAmount. For example, maximum 320 with
			// visible 160 turns a request of 200 into 160. When the visible amount exceeds the
			// maximum, the result is the minimum.
			value = Math.max(Math.min(value, maximum - visibleAmount), minimum);
	
			if (value != this.value) {
				this.value = value;
	
				adjust();
			}		
		}
			
		void adjust() {
			AdjustmentEvent		event =
				new AdjustmentEvent(this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value);
	
			adjustmentListener.adjustmentValueChanged(event);		
		}
		
		public int getValue()
		{
			return value;
		}
	
		public synchronized void addAdjustmentListener(AdjustmentListener l) {
			adjustmentListener = AWTEventMulticaster.add(adjustmentListener, l);
		}
		
		public synchronized void removeAdjustmentListener(AdjustmentListener l) {
			adjustmentListener = AWTEventMulticaster.remove(adjustmentListener, l);
		}
			
		public String toString() {
			return getClass().getName() + "[" + paramString() + "]";
		}
		
		public String paramString() {
			return ((orientation == Adjustable.VERTICAL) ? "vertical," : "horizontal,")
			+ "[0.." + maximum + "]," + "val=" + value + ",vis=" + visibleAmount + ",unit=" + unitIncrement + ",block=" + blockIncrement;
		}
	}	

    /**
     * Index of the last item, set from the List's count minus one in most places, so -1 when
     * empty.
     */
    private int     fMaxItem = 0;

    private int     fRowHeight, fRowWidth;              //  Bounds of an item.
    private int     fMaxRowWidth; 
    /**
     * First row index in view, and the number of whole rows that fit.
     */
    private int     fVisStart, fVisRows;                //  Visible Start and Number of Rows.
	/**
	 * Selected item indexes in no particular order. The array is null until initialize seeds it.
	 */
	private int[]	fSelected = null;                   //  Selected Items
	/**
	 * Valid only after updateRangeAndDeselect has run.
	 */
	private int     fMinSel = 0, fMaxSel = 0;           //  Top and Bottom of the selection.
	private boolean fMultipleMode = false;              //  Multiple Selection?	
    private boolean	fDragging = false;	
	private int 	fBaseline;							//  Distance from top of row to baseline of text
    private ScrollPane      fScrollPane;
    private LCAdjustable    fVAdjustable, fHAdjustable;		
    
    protected Insets fControlInsets = kFocusInsets;
	    
	protected final static int	kFocusInset = 3;
	protected final static Insets	kFocusInsets = new Insets(kFocusInset, kFocusInset, kFocusInset, kFocusInset);
	/**
	 * Theme defaults used by paintList when no explicit colors are set.
	 */
	private static ThemeBrush	 sBackgroundColor = ThemeBrush.GetThemeBrushAsColor(10);
	private static ThemeTextColor sForegroundColor = ThemeTextColor.GetThemeTextColor(22);		

	/**
	 * Reported minimum width, and the floor used by getMaxWidth.
	 */
	private static final int kMinListWidth = 64;
	protected final static int kMinWidth = VScrollbarPeer.kScrollbarWidth*3;
	protected final static int kMinHeight = 64;
	
	/**
	 * Added to each row's font height, and the reason the selection fill stops two pixels short.
	 */
	private static final int kExtraRowSpace = 2;
	
}
