package com.apple.mrj.swing;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Internal frame UI whose frame, title bar and title are drawn by its theme window border
 * (InternalFrame.border), so it has no title pane. A ThemeWindowListener tracks the mouse in the
 * frame's parts: this UI is its client, answering from the border's hit test and moving and
 * sizing the frame through the desktop manager.
 */
public class MacInternalFrameUI extends BasicInternalFrameUI implements ThemeWindowListener.ThemeWindowClient
{
	int fWidgetState = 0;
	short fWhichWidget = -1;
	boolean fRollover = false;

	public static ComponentUI createUI(JComponent c)
	{
		return new MacInternalFrameUI((JInternalFrame) c);
	}

	public MacInternalFrameUI(JInternalFrame frame)
	{
		super(frame);
	}

	/**
	 * No title pane: the theme window border draws the title bar, so nothing goes in the north.
	 */
	protected JComponent createNorthPane(JInternalFrame f)
	{
		return null;
	}

	protected MouseInputAdapter createBorderListener(JInternalFrame f)
	{
		// Replaces the basic border listener, so the frame's mouse moving and sizing go through
		// this client's hit test and desktop manager calls.
		return new ThemeWindowListener(f, f, this);
	}

	/**
	 * The frame's ThemeWindow border, or null when the frame has another border.
	 */
	ThemeWindow getThemeWindow()
	{
		Border border = frame.getBorder();
		return (border instanceof ThemeWindow) ? (ThemeWindow) border : null;
	}

	/**
	 * partCode needs at least one element. It gets 0 when the frame has no theme border or the
	 * point hits none of its parts.
	 */
	public void getRegionHit(int x, int y, short[] partCode)
	{
		ThemeWindow theme = getThemeWindow();
		if (theme == null || !theme.getRegionHit(frame, frame, x, y, partCode))
			partCode[0] = 0;
	}

	public void setWidgetState(int state, short which)
	{
		fWidgetState = state;
		fWhichWidget = which;
		repaintWidgets();
	}

	public int getWidgetState()
	{
		return fWidgetState;
	}

	public short whichWidget()
	{
		return fWhichWidget;
	}

	/**
	 * Repaints only on a change, unlike setWidgetState, which repaints on every call.
	 */
	public void setRolloverState(boolean on)
	{
		if (on != fRollover)
		{
			fRollover = on;
			repaintWidgets();
		}
	}

	public boolean getRolloverState()
	{
		return fRollover;
	}

	void repaintWidgets()
	{
		ThemeWindow theme = getThemeWindow();
		if (theme != null)
			theme.repaintWidgets(frame, frame, this);
	}

	public void beginDragging()
	{
		getDesktopManager().beginDraggingFrame(frame);
	}

	public void endDragging()
	{
		getDesktopManager().endDraggingFrame(frame);
	}

	public void beginResizing()
	{
		// Always tells the desktop manager SOUTH_EAST, whichever edge is dragged.
		getDesktopManager().beginResizingFrame(frame, SwingConstants.SOUTH_EAST);
	}

	public void endResizing()
	{
		getDesktopManager().endResizingFrame(frame);
	}

	public void dragTo(int x, int y)
	{
		getDesktopManager().dragFrame(frame, x, y);
	}

	public void resize(int x, int y, int width, int height)
	{
		getDesktopManager().resizeFrame(frame, x, y, width, height);
	}
}
