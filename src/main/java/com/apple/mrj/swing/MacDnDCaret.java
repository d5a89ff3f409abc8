package com.apple.mrj.swing;

import java.awt.event.MouseEvent;

import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

/**
 * The caret of the text components with text drag and drop. It installs a TextDnDHandler on its
 * component, and leaves the selection alone when a press in it may start a drag: the caret moves
 * on the release instead, if no drag began.
 */
public class MacDnDCaret extends MacCaret
{
	/**
	 * Set while the mouse makes a selection, and while a drag of the selection is under way; the
	 * TextDnDHandler sets them too.
	 */
	boolean fPerformingSelection = false;
	boolean fPerformingDrag = false;

	TextDnDHandler fDnDHandler;

	/**
	 * The caret that the text UIs make: as for the AWT text components, an editable component
	 * drags and drops text, a read-only one does not.
	 */
	static Caret createCaret(JTextComponent c)
	{
		// This is decided once, when the UI installs its caret; a later setEditable does not swap
		// the caret.
		return c.isEditable() ? new MacDnDCaret() : new MacCaret();
	}

	public void install(JTextComponent c)
	{
		super.install(c);
		fDnDHandler = new TextDnDHandler(c, this);
	}

	public void deinstall(JTextComponent c)
	{
		// The handler is removed first, the reverse of install, while the component is still
		// attached.
		fDnDHandler.deinstall(c);
		fDnDHandler = null;
		super.deinstall(c);
	}

	public boolean isPerformingSelection()
	{
		return fPerformingSelection;
	}

	/**
	 * Like TextDnDHandler: the start is outside the selection, the end inside.
	 */
	boolean isInSelection(MouseEvent e)
	{
		JTextComponent c = getComponent();
		int position = c.viewToModel(e.getPoint());
		// A press at selectionStart counts as outside and one at selectionEnd as inside. An empty
		// selection contains no position.
		return (position <= c.getSelectionEnd()) && (position > c.getSelectionStart());
	}

	public void mousePressed(MouseEvent e)
	{
		// Only a focused component keeps its selection for a drag. The press is swallowed here, so
		// fPerformingSelection stays false.
		if (getComponent().hasFocus() && isInSelection(e))
			return;
		fPerformingSelection = true;
		super.mousePressed(e);
	}

	/**
	 * Only a selection follows the mouse; a press in the selection waits for the drag.
	 */
	public void mouseDragged(MouseEvent e)
	{
		if (fPerformingSelection)
			super.mouseDragged(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		// When a press in the selection began no drag, the caret goes to the release point.
		if (!fPerformingSelection && !fPerformingDrag)
			positionCaret(e);
		fPerformingSelection = false;
		fPerformingDrag = false;
		super.mouseReleased(e);
	}
}
