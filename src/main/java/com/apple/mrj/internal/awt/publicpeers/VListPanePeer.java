/*
 * Implements the peer of a java.awt.List, painting each row's text straight into the component and
 * keeping the selection in its own index array, fSelected. Two inner LCAdjustable objects hold the
 * horizontal and vertical scroll positions in pixels, and whenever one of them fires,
 * adjustmentValueChanged moves the content origin through xScroll or yScroll and repaints the
 * affected rows. Mouse and key input is turned into row indexes by dividing the pointer's y offset
 * from the content origin by the row height. Those indexes are routed through select, deselect and
 * deselectAll, which post ItemEvents for the List. Row height and baseline come from the current
 * font in paintList and setFont, and the widest row is remeasured as items are added or removed;
 * both feed the adjustables and the size hints.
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
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.peer.ListPeer;

/**
 * Peer for lists.  Items are painted directly into the component and
 * scrolled with internal adjustables; list borders are drawn on focus changes.
 */
public class VListPanePeer extends VScrollContainer implements ListPeer, AdjustmentListener, ToolkitPeer
{
    private static final boolean DEBUG = false;

    /**
     * Keeps the List so that items, item count and selection mode can be read from it later.
     */
    public VListPanePeer(final List theList)
    {
        super(theList);
        fList = theList;
    }

    /**
     * Builds both adjustables before the container initializes, then loads the row height, widest
     * row and item count into them and copies the List's selection mode and selected indexes.
     * updateDimensions divides by fRowHeight, so it must run only after a row height has been
     * computed.
     */
    public synchronized void initialize()
    {
        // Items are drawn inside a ring of kFocusInset pixels that is kept free for the focus
        // border.
        fBorderInset = kFocusInset;

        fVAdjustable = new LCAdjustable(this, Adjustable.VERTICAL);
        fHAdjustable = new LCAdjustable(this, Adjustable.HORIZONTAL);

        super.initialize();

        fVAdjustable.setUnitIncrement(fRowHeight);
        fHAdjustable.setMaximum(fMaxRowWidth);
        setVScrollMaximum();

        setMultipleMode(fList.isMultipleMode());
        fSelected = fList.getSelectedIndexes();
        fChildNeedsLayout = true;
        
        updateDimensions(fBounds.width, fBounds.height);
    }

	// ************************************************************************
	// * Peers
	// ************************************************************************

	protected void	initializeChildBounds()
	{	fVisStart = 0;
		// fMaxItem is the index of the last item, so an empty list gives -1.
		fMaxItem = fList.getItemCount() - 1;

		fixCellSize();
        getMaxWidth();

		// Content rectangle: as wide as the widest item and fMaxItem row heights tall, with its
		// origin at the top left before any scrolling.
		fChildBounds = new Rectangle(0, 0, fMaxRowWidth, fMaxItem * fRowHeight);
	}

    /**
     * Vertical range is item count times row height; for example, 10 items at 17 pixels give a
     * maximum of 170.
     */
    protected void setVScrollMaximum()
    {
        int maxY = (fMaxItem + 1) * fRowHeight;
        
        fVAdjustable.setMaximum(maxY);
    }
    
	protected int getDisplayPolicy()
	{
		return 0;
	}

	protected void	layoutChild()
	{
		// Reports the current content size to the container whenever it asks for a layout.
		childResized(fMaxRowWidth, fRowHeight * fMaxItem);
	}

	protected Adjustable getHAdjustable()
	{
		return fHAdjustable;
	}

	protected Adjustable getVAdjustable()
	{
		return fVAdjustable;
	}

	
	/**
	 * Ignores both arguments and repaints the whole list with a fresh Graphics; the finally block
	 * releases that Graphics even if painting throws.
	 */
	protected void	paintChild(boolean updateAll, Component child)
	{
		Graphics graphics = fComponent.getGraphics();
		try {
			paintList(graphics);
		}
		finally {
			graphics.dispose();
		}
	}

	protected void	finishChildResized(int width, int height)
	{
		updateChildView();
	}

	
	
    /**
     * The content origin is the negative of the scroll values, so scrolling down 34 pixels places
     * row 0 at y = -34.
     */
    protected void updateChildView()
    {
        fChildBounds.setBounds(-fHAdjustable.getValue(),
            -fVAdjustable.getValue(), fMaxRowWidth, fMaxItem * fRowHeight);
    }

	
	/**
	 * Feeds the stored origin back through the scroll routines; they recompute fVisStart and move
	 * an adjustable only when its value differs.
	 */
	protected void	updateChildPosition()
	{
		yScroll(fChildBounds.y);
		xScroll(fChildBounds.x);
	}

	// ************************************************************************
	// * Paint stuff
	// ************************************************************************

	// ----------------------------------------------------------------------------
	// Focus painting
	// ----------------------------------------------------------------------------
	public void gotFocus()
	{
	    // Draws the focus ring after the container's own focus handling.
	    super.gotFocus();

		paintBorder(true);
	}

	public void lostFocus(boolean temporary)
	{
	    super.lostFocus(temporary);

		// Erases the focus ring when focus leaves, whether or not the loss is temporary.
		paintBorder(false);
	}


    // ----------------------------------------------------------------------------
    // perform all the painting
    // ----------------------------------------------------------------------------
    public void paintList(Graphics graphics)
    {
        // Reads item count, items and selection all while holding the List's monitor. The cell
        // size is recomputed first so that a font change takes effect before any row position is
        // derived.
        synchronized(fList) {
            fixCellSize();
            updateChildView();

            Color bgColor = getExplicitBackground();
            // With no explicit color set on the component, theme colors are used.
            if (bgColor == null) bgColor = sBackgroundColor;

            Color fgColor = getExplicitForeground();
            if (fgColor == null) fgColor = sForegroundColor;

            Color background = bgColor;
            Color foreground = fgColor;

            // Drawable width is the component width less the horizontal insets.
            int width        = fBounds.width - getWidthInset();

            updateChildView();

            // paint items in the client area
            graphics.clearRect(0, 0, fBounds.width, fBounds.height);

            // Clipping to the area inside the focus inset keeps row fills from covering the
            // border.
            graphics.clipRect(fBorderInset, fBorderInset, width, fBounds.height - getHeightInset());

            // After this translation, a row at content y = i * fRowHeight lands on screen; with
            // fChildBounds.y = -34 and an inset of 3, row 2 (y 34) draws at y 3.
            graphics.translate(fChildBounds.x + fBorderInset, fChildBounds.y + fBorderInset);

            // Re-read here because items may have been added or removed since the last layout.
            fMaxItem = fList.getItemCount() - 1;

            int i = fVisStart;
            // Draws up to fVisRows + 1 rows so a partly visible bottom row is painted too, but
            // never past the last item.
            int last = Math.min(fMaxItem, fVisStart + fVisRows);
            int y = fVisStart * fRowHeight;
            int xOffset = fChildBounds.x;
            // Text is drawn on the baseline, which lies fBaseline (the font ascent) below the
            // row's top.
            int yOffset = y + fBaseline;
            FontMetrics fm = getFontMetrics(getFont());

            while (i <= last) {
                boolean isSelected = fList.isIndexSelected(i);
                String item = fList.getItem(i);                    

                // Selected rows are inverted: a bar in the foreground color with the text in the
                // background color. The bar stops 2 pixels short of the next row.
                if (isSelected) {
                    graphics.setColor(foreground);
                    graphics.fillRect(0, y, width - xOffset, fRowHeight - 2);
                }

                graphics.setColor(isSelected ? background : fgColor);
                graphics.drawString(item, 2, yOffset);

                y += fRowHeight;
                i++;
                yOffset += fRowHeight;
            }
        }
    }

	/**
	 * Hit test against the painting clip only, independent of where the scrollbars lie.
	 */
	public boolean	containsButNotInChildren(int x, int y)
	{
		return getPaintingClip().contains(x, y);
	}

	// ************************************************************************
	// * Event handling
	// ************************************************************************

	protected void handleEvent(MouseEvent event)
	{
		// cancel the autoscroll timer
		stopTimer();

		// do normal container event handling (scrollbars)
		super.handleEvent(event);

		// if we dealt with the scrollbars, return
		if (fOverScrollbars)
		{
			return;
		}

		// Press selects, drag extends the selection or scrolls, and a multi-click posts an action.
		switch (event.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				mousePressed(event.getX(), event.getY(), event.getModifiers());
				break;

			case MouseEvent.MOUSE_DRAGGED:
				mouseDragged(event);
				break;

			case MouseEvent.MOUSE_CLICKED:
				// Only multi-clicks whose row is a real item post an action event carrying that
				// item's text.
				if (event.getClickCount() > 1)
				{
					// Row under the pointer; for example, y 40 with the content origin at -34 and
					// 17-pixel rows gives (40 + 34) / 17 = row 4.
					int index = (event.getY() - fChildBounds.y) / fRowHeight;
					if ((index >= 0) && (index < fList.countItems()))
					{
						String itemText = fList.getItem(index);
						postEventForComponent(new ActionEvent(fComponent, ActionEvent.ACTION_PERFORMED, itemText, event.getModifiers()));
					}
				}
				break;

			default:
				break;
		}
	}

	// ----------------------------------------------------------------------------
	// AutoScroll Timer
	// ----------------------------------------------------------------------------
	private void startTimer(MouseEvent e)
	{
		// At most one timer runs at a time; a new one is created only after stopTimer has cleared
		// the field. Every mouse event stops it first, so it lives only while drags keep landing
		// outside the client area.
		if (fAutoscrollTimer == null)
		{
			fAutoscrollTimer = new AutoscrollTimer(e);
			fAutoscrollTimer.start();
		}
	}

	private void stopTimer()
	{
		if (fAutoscrollTimer != null)
		{
			fAutoscrollTimer.stop();
			fAutoscrollTimer = null;
		}
	}

	/**
	 * Handles an autoscroll event exactly like a drag to the same point.
	 */
	protected void handleAutoscrollEvent(MouseEvent e)
	{
		mouseDragged(e);
	}

	
	// ----------------------------------------------------------------------------
	// Mouse drag
	// ----------------------------------------------------------------------------
	protected void mouseDragged(MouseEvent event)
	{
		int yval = event.getY();
		// Row under the pointer, computed as in a click; it is replaced below when the pointer
		// lies above or below the client area.
		int index = (yval - fChildBounds.y) / fRowHeight;

		// Pointer above the client area: the target becomes the row just above the first visible
		// one. The timer restarts only while rows remain above it.
		if (yval < fBorderInset) {
			index = fVisStart - 1;
			makeVisible(index);

			if (index > 0) {
				startTimer(event);
			}
		} else {
			int lastVisible = fVisStart + fVisRows + 0;

			// Pointer below the client area: the target becomes the row after the last visible
			// one, and the timer keeps running until the last item is reached.
			if (yval > fBounds.height - getHeightInset()) {
				index = lastVisible + 1;
				makeVisible(index);

				if (index < fMaxItem) {
					startTimer(event);
				}
			}
		}

		// select the index if it is valid and not already selected
		if ((index >= 0) && (index <= fMaxItem) && !fList.isIndexSelected(index))
			mouseSelect(index, event.getModifiers());

		// scroll horizontally if necessary
		int xval = event.getX();
		// Outside the client area horizontally, the view steps one unit (a row height) per call;
		// setValue clamps it, so a step left from 0 stays at 0.
		if (xval < fBorderInset || xval > fBounds.width - getWidthInset())
		{
			int xinc = fHAdjustable.getUnitIncrement();
			int xpos = fHAdjustable.getValue();

			if (xval < fBorderInset) {
				xpos -= xinc;
				if (xpos > 0) startTimer(event);
			} else {
				xpos += xinc;
				if (xpos < fChildBounds.width) startTimer(event);
			}

			fHAdjustable.setValue(xpos);
		}
	}

	// ----------------------------------------------------------------------------
	// Mouse click.
	// ----------------------------------------------------------------------------
	protected void mousePressed(int xval, int yval, int modifiers)
	{
		// Presses below the last row select nothing.
		int index = (yval - fChildBounds.y) / fRowHeight;

		if (index <= fMaxItem) {
			mouseSelect(index, modifiers);
		}
	}

	// ----------------------------------------------------------------------------
	// Make a selection, used by the mouse handlers to select/deselect
	// ----------------------------------------------------------------------------
	protected void mouseSelect(int index, int modifiers)
	{
		// Clicking a row that is already selected changes it only when the command key is held,
		// which deselects that row.
		if (fList.isIndexSelected(index)) {

			// If the meta (command) key is down, deselect
			if ((modifiers & InputEvent.META_MASK) != 0) {
				deselect(index);

				postEventForComponent(new ItemEvent(fList, 
					ItemEvent.ITEM_STATE_CHANGED, new Integer(index), ItemEvent.DESELECTED));
			}
		} else {

			// unless shift extends a multiple selection, deselect all
			if (((modifiers & InputEvent.SHIFT_MASK) == 0) || !fMultipleMode) {
				// A plain click, or any click in single-selection mode, replaces the whole
				// selection and posts DESELECTED for each row that was dropped.
				deselectAll(true);
			}

			select(index);

			// Set after select(), because select() itself resets fLastClickSel to -1.
			fLastClickSel = index;

			postEventForComponent(new ItemEvent(fList, 
				ItemEvent.ITEM_STATE_CHANGED, new Integer(index), ItemEvent.SELECTED));
		}
	}

	// ----------------------------------------------------------------------------
	// Key handler
	// ----------------------------------------------------------------------------
	protected void handleKey(KeyEvent event)
	{
		// Only unconsumed KEY_PRESSED events are handled.
		if (event.isConsumed()) {
		    return;
		}

		if (event.getID() != KeyEvent.KEY_PRESSED) {
		    return;
		}

		boolean isShifted = (event.getModifiers() & InputEvent.SHIFT_MASK) != 0;
		// A positive yscroll moves the view up, because the final step subtracts it from the
		// vertical value.
		int yscroll = 0;

        // Refreshes fMinSel and fMaxSel, which the arrow keys extend from. With nothing selected
        // they stay at fMaxItem and 0, so in a 10-item list Down selects row 1 and Up selects row
        // 8.
        updateSelectionRange();

		switch (event.getKeyCode())
		{
			case KeyEvent.VK_PAGE_UP:
				yscroll = fVScroll.getBlockIncrement();
				break;
			case KeyEvent.VK_PAGE_DOWN:
				yscroll = -fVScroll.getBlockIncrement();
				break;
			case KeyEvent.VK_END:
				// End and Home jump to the ends of the vertical range and keep the horizontal
				// position.
				setScrollPosition(fHAdjustable.getValue(), fVAdjustable.getMaximum());
				break;
			case KeyEvent.VK_HOME:
				setScrollPosition(fHAdjustable.getValue(), fVAdjustable.getMinimum());
				break;
			case KeyEvent.VK_UP:
				// Up moves from the topmost selected row; Shift adds the new row to the selection,
				// otherwise the selection is replaced.
				if (fMinSel > 0) {
					int newIndex = fMinSel - 1;
					if (!isShifted) {
					    deselectAll(true);
					}
					select(newIndex);
					postEventForComponent(new ItemEvent(fList, 
						ItemEvent.ITEM_STATE_CHANGED, new Integer(newIndex), ItemEvent.SELECTED));

					// If the new row is above the view, the view scrolls up by one row.
					if (newIndex < fVisStart) {
						yscroll = fVScroll.getUnitIncrement();
					}
				}
				break;
			case KeyEvent.VK_DOWN:
				if (fMaxSel < fMaxItem)
				{
					int newIndex = fMaxSel + 1;
					if (!isShifted) {
					    deselectAll(true);
					}
					select(newIndex);

					postEventForComponent(new ItemEvent(fList, 
						ItemEvent.ITEM_STATE_CHANGED, new Integer(newIndex), ItemEvent.SELECTED));

					// If the new row is past the last fully visible row, the view scrolls down by
					// one row.
					if (newIndex > fVisStart + fVisRows - 1) {
						yscroll = -fVScroll.getUnitIncrement();
					}
				}
				break;
			default:
				// Other keys go to the container, and the scroll step below is skipped.
				super.handleKey(event);
				return;
		}

		// Applied once here so that each case only has to decide the distance.
		if (yscroll != 0) {
			setScrollPosition(fHAdjustable.getValue(), fVAdjustable.getValue() - yscroll);
		}
	}

	// ************************************************************************
	// * VListPane stuff
	// ************************************************************************

	// --------------------------------------------------------------------
	// Recompute baseline and row height from the current font
	// --------------------------------------------------------------------
	private void fixCellSize()
	{
		// Row height is ascent + descent + leading plus kExtraRowSpace; for example, 12 + 3 + 0 +
		// 2 gives 17, and the baseline is the ascent, 12.
		FontMetrics fm = getFontMetrics(getFont());	// TODO: optimize me

		fBaseline = fm.getAscent();
		fRowHeight = fm.getAscent() + fm.getDescent() + fm.getLeading() + kExtraRowSpace;

        // Increments are pushed only once fVScroll is set; both directions step by one row height.
        if (fVScroll != null) {
        	fVAdjustable.setUnitIncrement(fRowHeight);	// line
        	fHAdjustable.setUnitIncrement(fRowHeight);	// char
        }
	}

	// --------------------------------------------------------------------
	// update the scrollbar display based on content
	// ---- return whether anything changed
	// --------------------------------------------------------------------
	protected boolean updateScrollbarVisibility(int width, int height)
	{
		// A bar is needed when the content exceeds the area left after one scrollbar width and the
		// focus inset. For example, a width of 200 needs the horizontal bar once the widest row is
		// over 200 - (kScrollbarWidth + 3).
		boolean needsHoriz = fMaxRowWidth > width - (VScrollbarPeer.kScrollbarWidth + kFocusInset);
		boolean needsVert = fRowHeight * fList.getItemCount() > height - (VScrollbarPeer.kScrollbarWidth + kFocusInset);

		boolean visChange = false;

		// Scrolling back to 0 before hiding a bar keeps the content from staying offset with no
		// bar left to move it.
		if (fHScrollVis && !needsHoriz) {
			fHScrollVis = false;
			xScroll(0);
			fHScroll.hide();
			visChange = true;
		}

		if (!fHScrollVis && needsHoriz) {
			fHScrollVis = true;
			fHScroll.show();
			visChange = true;
		}

		if (fVScrollVis && !needsVert) {
			fVScrollVis = false;
			yScroll(0);
			fVScroll.hide();
			visChange = true;
		}

		if (!fVScrollVis && needsVert) {
			fVScrollVis = true;
			fVScroll.show();
			visChange = true;
		}

		return visChange;
	}

	// --------------------------------------------------------------------
	// update the scrollbar display based on content
	// --------------------------------------------------------------------
	protected boolean updateScrollbarVisibility()
	{
		// Repaints everything only when a bar appeared or vanished; add and removeAll use the
		// result to skip their own partial repaint.
		boolean visChange = updateScrollbarVisibility(fBounds.width, fBounds.height);

		if (visChange) {
			repaint();
		}

		return visChange;
	}

	// --------------------------------------------------------------------
	// setBounds
	// --------------------------------------------------------------------
	public void setBounds(int x, int y, int width, int height)
	{
		// Scrollbar visibility is decided against the new size before the container applies it;
		// the row counts are recomputed afterwards.
		updateScrollbarVisibility(width, height);

		super.setBounds(x, y, width, height);

		updateDimensions(width, height);
	}
	
	void updateDimensions(int width, int height)
	{
        // Counts only whole rows. For example, if getHeightInset() were 6, a height of 106 gives
        // 100 / 17 = 5 rows and a vertical visible amount of 85.
        int vlinesVisPix = height - getHeightInset();
        fRowWidth    = width - getWidthInset();
        fVisRows     = vlinesVisPix / fRowHeight;

        fVAdjustable.setVisibleAmount(fVisRows * fRowHeight);
        fHAdjustable.setVisibleAmount(fRowWidth);	
	}
	
	// --------------------------------------------------------------------
	// Item that index is on has changed, repaint it.
	// --------------------------------------------------------------------
	void repaintFrom(int index)
	{
		// Repaints from index through the last visible row, capped at the last item.
		repaintFrom(index, Math.min(fMaxItem, fVisStart + fVisRows - 1));
	}

	// --------------------------------------------------------------------
	// --- Repaint the rows from start to end.
	// --------------------------------------------------------------------
	void repaintFrom(int start, int end)
	{
		// abs lets the two bounds come in either order. With start 7, end 9, fVisStart 5 and
		// 17-pixel rows, this repaints a region 51 pixels tall at y 34; rows above the view give a
		// negative y.
		int height = (Math.abs(end - start) + 1) * fRowHeight;
		int starty = fRowHeight * (start - fVisStart);

		fList.repaint(0, starty, fRowWidth, height);
	}

	// ************************************************************************
	// * Scroller event handling & bounds checking
	// ************************************************************************


	// --------------------------------------------------------------------
	// --- The scroller has moved, update the table, and redraw
	// --------------------------------------------------------------------
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// Events come from LCAdjustable.adjust; the visible scrollbar is updated first, then the
		// content moves only if the value differs from the stored origin.
		Adjustable a = e.getAdjustable();
		int val = e.getValue();

		switch (a.getOrientation()) {
			case Adjustable.HORIZONTAL:
				fHScroll.setValue(a);
				if (val != fChildBounds.x) {
					xScroll(val);
					// Repaints the horizontal scrollbar strip along the bottom, full width unless
					// a vertical bar or the grow zone takes the corner.
					fComponent.repaint(0, fBounds.height - VScrollContainer.kScrollbarWidth,
					fBounds.width - (!fVScrollVis && !fInGrowZone ? 0 : VScrollContainer.kScrollbarWidth - 1), VScrollContainer.kScrollbarWidth);
				}
				break;

			case Adjustable.VERTICAL:
				fVScroll.setValue(a);

				if (val != fChildBounds.y) {
					yScroll(val);
					// Same for the vertical strip along the right edge, shortened when the
					// horizontal bar or the grow zone takes the corner.
					fComponent.repaint(fBounds.width - VScrollContainer.kScrollbarWidth, 0,
						VScrollContainer.kScrollbarWidth, fBounds.height - (!fHScrollVis && !fInGrowZone ? 0 : VScrollContainer.kScrollbarWidth - 1));
				}
				break;

			default:
				// Each LCAdjustable has a fixed orientation, so any other value here is rejected.
				throw new IllegalArgumentException("Illegal adjustable orientation");
		}
	}

    // --------------------------------------------------------------------
    // --- Container methods
    // --------------------------------------------------------------------
    public void setFont(Font f)
    {
        super.setFont(f);

        // Row height and baseline depend on the font, so they are recomputed right after it
        // changes.
        fixCellSize();
    }

    /**
     * Returning true lets the list take keyboard focus, which the key handler relies on.
     */
    public boolean isFocusTraversable() { return true; }


	// ************************************************************************
	// * component methods called from external threads (synchronized by list)
	// ************************************************************************
    public int[] getSelectedIndexes() { return fSelected; }
    
	/**
	 * Selected indexes are kept in the order they were selected, not sorted by index.
	 */
	public void add(String item, int index)
	{
	    // For an insert at a non-negative index, each selection at or past it shifts up one; for
	    // example, selections {2, 5} with an insert at 3 become {2, 6}. A negative index means
	    // append.
	    if (index >= 0) {
	        // update all selections at or past index
	        for (int i = 0; i < fSelected.length; i++) {
	            if (fSelected[i] >= index) {
	                fSelected[i]++;
	            }
	        }
		} else {
			index =  fMaxItem;
		}
		
		// Only the new item is measured; the maximum can grow here but never shrink.
		int w = getFontMetrics(getFont()).stringWidth(item);	// TODO: optimize me

		if (w > fMaxRowWidth) {
			fMaxRowWidth = w;
			fHAdjustable.setMaximum(fMaxRowWidth);
			fChildNeedsLayout = true;
		}

		fMaxItem++;
		setVScrollMaximum();

		// The partial repaint is skipped when a scrollbar change has already repainted everything.
		if (!updateScrollbarVisibility()) {
			repaintFrom(index);
		}
	}

	public void delItems(int start, int end)
	{	
	    // -- trim off any selections from start to end
	    if (fMultipleMode) {
		    int[] temp = new int[fSelected.length];
		    int count = 0;
		    int delta = end - start + 1;
		    
		    for (int i = 0; i < fSelected.length; i++) {
		        int index = fSelected[i];
		        if (index < start) {
		            // pass through selection before start 
		            temp[count++] = index;
		        } else if (index > end) {
		            // move selection after end down
		            temp[count++] = index - delta;
		        }
		    }
		    
		    // -- trim new selection
		    fSelected = new int[count];
		    System.arraycopy(temp, 0, fSelected, 0, count);
	    } else if (fSelected.length > 0) {
	        // -- check if selected item is being deleted
	        int index = fSelected[0];
	        // Single mode clears the selection if its one row is deleted, or shifts it down if
	        // that row lies after the range.
	        if (start <= index && index <= end) {
	            // -- deleting the only selected item
	            fSelected = new int[0];
            } else if (index > end) {
                // shift down by the number of deleted items
                fSelected[0] = index - (end - start + 1);
            }
	    }

        // The count is re-read from the List, and the widest row is remeasured across all items,
        // because the deleted item may have been the widest.
        fMaxItem = fList.getItemCount() - 1;
		int origMaxRowWidth = fMaxRowWidth;
		getMaxWidth();

		if (origMaxRowWidth != fMaxRowWidth) {
			fHAdjustable.setMaximum(fMaxRowWidth);
			fChildNeedsLayout = true;
		}

  		setVScrollMaximum();
  		updateScrollbarVisibility();
		
		// Every row from start downward has moved, so all of them are repainted.
		repaintFrom(start);
	}

	public void removeAll()
	{
		// Clears the scroll origin and the selection along with the items.
		fVisStart = 0;
		fMaxItem = 0;
        setVScrollMaximum();
        fSelected = new int[0];

		if (!updateScrollbarVisibility()) {
			repaintFrom(0);
		}
	}

	// --------------------------------------------------------------------
	// --- select an arbitrary index (synchronized)
	// --------------------------------------------------------------------
	public void select(int index)
	{
		// Cleared on every call, including calls ignored below; mouseSelect sets it again
		// afterwards.
		fLastClickSel = -1;

		if ((index < 0) || (index > fMaxItem)) {
			return;
		}

		// The array is replaced under the peer's lock, so each reader of fSelected sees either the
		// old array or the new one.
		synchronized (this) {

    	    // nothing to add if the item is already selected
    	    boolean found = false;
    	    for (int i = 0; i < fSelected.length; i++) {
    	        if (fSelected[i] == index) {
    	            found = true;
    	            break;
    	        }
    	    }
		    // In single mode the new index replaces the selection; in multiple mode it is
		    // appended.
		    if (!found) {
	            if (!fMultipleMode) {
				    fSelected = new int[1];
				    fSelected[0] = index;
	            } else {
	                // add the index to the list of selected indices
	                int[] temp = new int[fSelected.length + 1];
	                System.arraycopy(fSelected, 0, temp, 0, fSelected.length);
	                temp[fSelected.length] = index;
	                fSelected = temp;
	            }
			}
		}
		
		repaintFrom(index, index);
	}

	// --------------------------------------------------------------------
	// --- deselect an arbitrary index (synchronized)
	// --------------------------------------------------------------------
	public void deselect(int index)
	{
		// Out-of-range indexes are ignored before taking the lock.
		if ((index < 0) || (index > fMaxItem)) {
			return;
		}

		synchronized (this) {
		    // return if there are no indices selected
		    if (fSelected.length == 0) {
		        return;
		    }
		    
		    // With one entry, the selection is cleared only if that entry matches.
		    if (fSelected.length == 1) {
		        if (fSelected[0] == index) {
        		    fSelected = new int[0];
	    	    }
	    	} else {
	    	    // scan for the index
	    	    for (int i = 0; i < fSelected.length; i++) {
	    	        if (fSelected[i] == index) {
	    	            // found it - copy the remaining selected items
		                int[] temp = new int[fSelected.length - 1];
		                System.arraycopy(fSelected, 0, temp, 0, i);
		                System.arraycopy(fSelected, i + 1, temp, i, fSelected.length - (i + 1));
		                fSelected = temp;
		                break;
	                }
	            }
	    	}
		}

		repaintFrom(index, index);
	}

	// --------------------------------------------------------------------
	// --- Deselect everything, optionally posting DESELECTED events
	// --------------------------------------------------------------------
	void deselectAll(boolean generateEvents)
	{
		// Computes the selection range, clears the selection and, if asked, posts DESELECTED
		// events.
		updateRangeAndDeselect(generateEvents, true);
	}

	void updateSelectionRange()
	{
		// Computes fMinSel and fMaxSel only, leaving the selection and the events untouched.
		updateRangeAndDeselect(false, false);
	}

	void updateRangeAndDeselect(boolean generateEvents, boolean deselect)
	{
		// Starts with the widest inverted range, so each selected index narrows it; with no
		// selection it stays at fMaxItem..0.
		fMinSel = fMaxItem;
		fMaxSel = 0;

		if (!deselect) {
			// Events are only ever posted when the selection is actually being cleared.
			generateEvents = false;	// events only when deselecting
		}

		synchronized (this) {
    		// update the selected range and deselect it if necessary
    		for (int i = 0; i < fSelected.length; i++) {
    		    int index = fSelected[i];
    			if (index < fMinSel)
    				fMinSel = index;
    			if (index > fMaxSel)
    				fMaxSel = index;
    
    			if (generateEvents) {
    				// Posts one DESELECTED event per previously selected index, while still
    				// holding the lock.
    				postEventForComponent(new ItemEvent(fList,  ItemEvent.ITEM_STATE_CHANGED, 
    					new Integer(index), ItemEvent.DESELECTED));
    			}
    		}

    		if (deselect) {
    		    fSelected = new int[0];
            }
		}

		if (deselect)
		{
			// Only rows that were selected need repainting.
			repaintFrom(fMinSel, fMaxSel);
		}
	}

	// ************************************************************************
	// * Scrolling
	// ************************************************************************

	// --------------------------------------------------------------------
	// Scroll to make index visible.
	// --------------------------------------------------------------------
	public void makeVisible(int index)
	{
		// Out-of-range indexes are clamped to the nearest item.
		if (index > fMaxItem)
		{
			index = fMaxItem;
		}

		if (index < 0)
		{
			index = 0;
		}

		// lastVisible is an exclusive bound, also capped at one past the last item.
		int lastVisible = Math.min(fMaxItem + 1, fVisStart + fVisRows);
		if ((index < fVisStart) || (index >= lastVisible))
		{
			int shift = 0;
			if (index >= lastVisible)
			{
				// For a row below the view, the top moves down by how far the row is past the
				// bound. With fVisStart 5, fVisRows 5 and index 11, the new top is row 6.
				index = fVisStart + (index - lastVisible);
				// Adds the shortfall between the space left under the whole rows and one row
				// height. For example, if the client height were 100 with 5 rows of 17, the
				// leftover is 15, so the shift is 2 and the value becomes 6 * 17 + 2 = 104 before
				// setValue clamps it.
				int extraSpace = (fBounds.height - getHeightInset()) - fVisRows * fRowHeight;
				if (extraSpace < fRowHeight)
				{
					shift = fRowHeight - extraSpace;
				}
			}

			fVAdjustable.setValue(index * fRowHeight + shift);
		}
	}

	// --------------------------------------------------------------------
	// Scroll the entire list to the given Y-pixel location.
	// --------------------------------------------------------------------
	void yScroll(int yscroll)
	{
		// The first visible row is the whole number of rows scrolled; for example, 104 / 17 = 6.
		fVisStart = yscroll / fRowHeight;

		if (fVisStart < 0)
		{
			fVisStart = 0;
			yscroll = 0;
		}

		// setValue clamps the value and notifies the peer, which may call this method again with
		// the same value. That nested call finds the adjustable already at that value and fires
		// nothing further, and fChildBounds.y then reads back the clamped value.
		if (yscroll != fChildBounds.y)
		{
			fVAdjustable.setValue(yscroll);
			fChildBounds.y = fVAdjustable.getValue();
			repaintFrom(fVisStart, fVisStart + fVisRows);
		}
	}

	// --------------------------------------------------------------------
	// --- Scroll the entire list to the given X-pixel location.
	// --------------------------------------------------------------------
	void xScroll(int xscroll)
	{
		// Same pattern as yScroll for the horizontal axis, without a row computation.
		if (xscroll != fChildBounds.x)
		{
			fHAdjustable.setValue(xscroll);
			fChildBounds.x = fHAdjustable.getValue();
			repaintFrom(fVisStart, fVisStart + fVisRows);
		}
	}

    // ************************************************************************
    // * Manual component methods
    // ************************************************************************

	// --------------------------------------------------------------------
	// --- Switch between single and multiple selection
	// --------------------------------------------------------------------
	public void setMultipleMode(boolean newMode)
	{
		// Only the flag changes; existing selections are kept.
		if (fMultipleMode != newMode) {
		 	if (fMultipleMode) {
				// TODO: need to make sure we don't have more than one selected
		 	}
			
			fMultipleMode = newMode;
		}
	}

	// --------------------------------------------------------------------
	// --- Widest item (stored in fMaxRowWidth) plus scroller and focus room
	// --------------------------------------------------------------------
    int getMaxWidth()
    {
        // return the maximum width of the row
        final int kMinVertScrollRoom = VScrollbarPeer.kScrollbarWidth + kFocusInset + 3;
        final int kHorizScrollRoom = kFocusInsets.left + kFocusInsets.right;
	    // The floor is chosen so that the returned width is never below 64 pixels.
	    final int kMinWidth = 64 - (kMinVertScrollRoom + kHorizScrollRoom);

        // get the list of all elements in the list and find the maximum width 
        fMaxRowWidth = kMinWidth;
        FontMetrics fm = getFontMetrics(getFont()); // TODO: optimize me
        String[] items = fList.getItems();
        for (int i = 0; i < items.length; i++) {
            fMaxRowWidth = Math.max(fMaxRowWidth, fm.stringWidth(items[i]));
        }
        
        return fMaxRowWidth + (kMinVertScrollRoom + kHorizScrollRoom);
    }

	/**
	 * Height comes from the minimum size, width from the widest item plus its margins.
	 */
	public Dimension getPreferredSize(int rows)
	{
		Dimension prefSize = getMinimumSize(rows);
		prefSize.width = getMaxWidth();
		return prefSize;
	}

	/**
	 * Height is rows times row height plus the top and bottom insets, but at least 64; for
	 * example, 4 rows at 17 give 74.
	 */
	public Dimension getMinimumSize(int rows)
	{
	    final int kMinHeight = 64;
		return new Dimension(kMinListWidth, Math.max(kMinHeight, fRowHeight * rows + kFocusInsets.top + kFocusInsets.bottom));
	}

	// --------------------------------------------------------------------
	// --- String representation
	// --------------------------------------------------------------------
    public String toString() {
    	return getClass().getName()
    		+ "["
    		+ fBounds.x
    		+ ","
    		+ fBounds.y
    		+ ", "
    		+ fBounds.width
    		+ ","
    		+ fBounds.height
    		+ "]"
    		+ "[" 
    		+ paramString()
    		+ "]"; 
    }

	// --------------------------------------------------------------------
	// --- param string for toString
	// --------------------------------------------------------------------
    String paramString() {
    	// Row and scroll state shown by toString.
    	return "fMaxItem " + fMaxItem + " fVisStart " + fVisStart + " fVisRows " + fVisRows + " fRowHeight " + fRowHeight;
    }

	// --------------------------------------------------------------------
	// --- Older ListPeer names, forwarded to the current methods
	// --------------------------------------------------------------------
	public void addItem(String item, int index)
	{
		add(item, index);
	}

	public void clear()
	{
		removeAll();
	}

	public void setMultipleSelections(boolean multiple)
	{
		setMultipleMode(multiple);
	}

	public Dimension preferredSize(int rows)
	{
		return getPreferredSize(rows);
	}

	public Dimension minimumSize(int rows)
	{
		return getMinimumSize(rows);
	}

	// ************************************************************************
	// * Data
	// ************************************************************************
	private final List fList;

	/**
	 * Index of the last item; -1 means empty.
	 */
	private int fMaxItem = 0;

	/**
	 * fRowHeight is the pixel height of each row; fRowWidth is the width of the client area.
	 */
	private int fRowHeight, fRowWidth;
	/**
	 * Text width of the widest item, excluding scrollbar and focus room.
	 */
	private int fMaxRowWidth;
	/**
	 * fVisStart is the row at the top of the view; fVisRows is the number of whole rows that fit.
	 */
	private int fVisStart, fVisRows;

	/**
	 * Selected indexes in selection order; initialize copies them from the List.
	 */
	private int[] fSelected = null;
	/**
	 * Lowest and highest selected index, valid only just after updateRangeAndDeselect.
	 */
	private int fMinSel = 0, fMaxSel = 0;

	/**
	 * Row of the last click that added a selection, or -1 after any select() call.
	 */
	private int fLastClickSel = -1;
	private boolean fMultipleMode = false;
	private boolean fDragging = false;

    /**
     * Pixels from a row's top down to its text baseline.
     */
    private int fBaseline;

	private ScrollPane fScrollPane;
	private LCAdjustable fVAdjustable;
	private LCAdjustable fHAdjustable;

    protected Insets fControlInsets = kFocusInsets;
	
    /**
     * Width of the ring around the rows kept for the focus border.
     */
    protected static final int kFocusInset = 3;
	protected static final Insets kFocusInsets = new Insets(kFocusInset, kFocusInset, kFocusInset, kFocusInset);
        
	/**
	 * Theme colors used when the component has no explicit background or foreground.
	 */
	private static ThemeBrush sBackgroundColor = ThemeBrush.GetThemeBrushAsColor(10);
	private static ThemeTextColor sForegroundColor = ThemeTextColor.GetThemeTextColor(22);

	private static final int kMinListWidth = 64;
	protected static final int kMinWidth = VScrollbarPeer.kScrollbarWidth * 3;

    protected static final int kMinHeight = 64;

	/**
	 * Pixels added to each row beyond the font height; the selection bar leaves these unfilled.
	 */
	private static final int kExtraRowSpace = 2;

	// ************************************************************************
	// * LCAdjustable
	// ************************************************************************
	// --------------------------------------------------------------------
	// --- Specialized behavior for the scrollbars that we create
	// --------------------------------------------------------------------
	class LCAdjustable
		implements Adjustable
	{
		/**
		 * Registers the peer as listener on construction, so each event this adjustable fires
		 * reaches adjustmentValueChanged.
		 */
		public LCAdjustable(VListPanePeer vsp, int orientation)
		{
			sp = vsp;
			this.orientation = orientation;
			
			addAdjustmentListener(sp);
		}
		
		/**
		 * Keeps the maximum at least minimum + 1 and the visible amount between 1 and the range;
		 * the block increment is 90% of the requested amount (85 gives 76). The current value is
		 * then re-applied so it is clamped to the new span.
		 */
		void setSpan(int newMin, int newMax, int newAmount)
		{
			minimum = newMin;
			int max = Math.max(newMax, minimum + 1);
			maximum = max;
			int amount = Math.min(newAmount, maximum - minimum);
			amount = Math.max(amount, 1);
			visibleAmount = amount;
			blockIncrement = Math.max((int) (newAmount * 0.9), 1);	// ~90%
			setValue(value);	// make sure that all variables are clamped
		}

		public int getOrientation()
		{
			return orientation;
		}

		/**
		 * The minimum stays 0; requests to change it are ignored.
		 */
		public void	setMinimum(int value)
		{
			// unsupported
		}

		public int	getMinimum()
		{
			return 0;
		}

		/**
		 * Keeps the maximum above the minimum and fires an event even though the value itself may
		 * be unchanged.
		 */
		public void setMaximum(int value)
		{
			if (value != maximum) {
				maximum = Math.max(value, minimum + 1);
				adjust();
			}
		}

		public int getMaximum()
		{
			return maximum;
		}

		public synchronized void setUnitIncrement(int value)
		{
			if (value != unitIncrement) {
				unitIncrement = Math.max(value, unitIncrement + 1);
				adjust();
			}
		}

		public int getUnitIncrement()
		{
			return unitIncrement;
		}

		public synchronized void setBlockIncrement(int value)
		{
			blockIncrement = value;
		}

		public int getBlockIncrement()
		{
			return blockIncrement;
		}

		/**
		 * A page step is 90% of the visible amount; for example, 85 visible pixels give a block
		 * increment of 76.
		 */
		public void setVisibleAmount(int value)
		{
			if (value != visibleAmount) {
				visibleAmount = value;
				blockIncrement = Math.max((int) (value * 0.9), 1);	// ~90%
				adjust();
			}
		}

		public int getVisibleAmount()
		{
			return visibleAmount;
		}
		
		public void setValue(int value)
		{
			// Clamps to minimum..maximum - visibleAmount, with the minimum applied last. A maximum
			// of 170 and 85 visible allows 0..85, so 104 becomes 85; if the visible amount exceeds
			// the maximum, the value becomes 0.
			int newValue = Math.max(Math.min(value, maximum - visibleAmount), minimum);
			if (newValue != this.value) {
				this.value = newValue;
				adjust();
			}
		}

		void adjust()
	    {
	    	// Each change is reported as a TRACK event carrying the current value.
	    	AdjustmentEvent evt = new AdjustmentEvent(this,
	    		AdjustmentEvent.ADJUSTMENT_FIRST, AdjustmentEvent.TRACK, value);
	    	
	    	adjustmentListener.adjustmentValueChanged(evt);
	    }

		public int getValue() { return value; }

		// we'll just handle these here and call the peers directly if necessary
		public synchronized void	addAdjustmentListener(AdjustmentListener l)
		{
			// The multicaster chains listeners, so several can be attached to one adjustable.
			adjustmentListener = AWTEventMulticaster.add(adjustmentListener, l);
		}

		public synchronized void	removeAdjustmentListener(AdjustmentListener l)
		{
			adjustmentListener = AWTEventMulticaster.remove(adjustmentListener, l);
		}

		// Object overrides
		public String toString() {
	    	return this.getClass().getName()
	    		+ "["
	    		+ paramString()
	    		+ "]"; 
	    }

		public String paramString() {
	    	return (orientation == Adjustable.VERTICAL ? "vertical," : "horizontal,")
	    		+ "[0.." + maximum + "]"
	    		+ ",val=" + value
	    		+ ",vis=" + visibleAmount
	    		+ ",unit=" + unitIncrement
	    		+ ",block=" + blockIncrement; 
	    }

		private VListPanePeer sp;
		private int orientation;						// HORIZONTAL or VERTICAL
		private AdjustmentListener adjustmentListener;
		private int minimum = 0;
		private int maximum;					
		/**
		 * Width or height of the client area in pixels.
		 */
		private int visibleAmount;						// Width/height of client area
		private int unitIncrement = 1;					// Arrow button
		private int blockIncrement = 1;					// Page up/down
		/**
		 * Scroll offset in pixels, kept in minimum..maximum - visibleAmount by setValue.
		 */
		private int value;								// Thumb position

		private static final long serialVersionUID = -3359745691033257079L;
	}

}
