/*
 * Provides the text area for an orphan-based text peer. Focus queries and requests go to the
 * orphanage component, not to the area itself. Cut, copy and paste go through the VClipboard
 * handed to the constructor, not the system clipboard. Autoscroll support nudges the visible
 * rectangle when a drag nears the edge of the parent viewport.
 */
package com.apple.mrj.internal.awt.publicpeers;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;

final class ScrollableTextArea extends JTextArea implements Autoscroll {

	/**
	 * A do-nothing clipboard owner necessary for setContents().
	 */
	static class ClipboardObserver implements ClipboardOwner {
		public void lostOwnership(Clipboard clipboard,
				Transferable contents) {
			// doesn't need to do anything
			}
		}
		
	private static Object SandboxClipboardKey = new Object();
	private static ClipboardOwner defaultClipboardOwner = new ClipboardObserver();

	/**
	 * Autoscroll edge margin and scroll step, in pixels; used both as the inset padding and as the
	 * distance moved per autoscroll call.
	 */
	static final int kInset = 8;

	/**
	 * Component that owns focus for this area; may be null, in which case hasFocus reports false
	 * and requestFocus does nothing.
	 */
	Component fOrphanage;

	// cut & copy can be disabled by the owner
	boolean fSupportCutCopy = true;

	private VClipboard fClipboard;

	ScrollableTextArea(Component orphanage, String contents, int rows, int columns, VClipboard clipboard) {
		super(contents, rows, columns);
		fOrphanage = orphanage;
		fClipboard = clipboard;
		}
	
	public Insets getAutoscrollInsets() {
		Rectangle area = getBounds();
		Rectangle viewport = getParent().getBounds();
		Rectangle visible = this.getVisibleRect();
		
		// Each inset is the distance from this area's edge to the parent's edge plus kInset. For
		// example, area.y = -40 with viewport.y = 0 gives a top inset of 0 + 40 + 8 = 48.
		return new Insets( viewport.y - area.y + kInset,
					viewport.x - area.x + kInset,
					area.height - viewport.height - viewport.y + area.y + kInset,
					area.width - viewport.width - viewport.x + area.x + kInset);
	}

	/**
	 * Moves at most one direction per call, checked in the order top, bottom, left, right. A point
	 * near a corner scrolls only vertically. The location is tested against the parent's size.
	 */
	public void autoscroll(Point location) {
		Rectangle bounds = getParent().getBounds();
		Rectangle scrollable = getVisibleRect();
		
		if (location.y < kInset) {
			scrollable.y -= kInset;
			scrollRectToVisible(scrollable);
		}
		else if (location.y > bounds.height - kInset) {
			scrollable.y += kInset;
			scrollRectToVisible(scrollable);
		}
		else if (location.x < kInset) {
			scrollable.x -= kInset;
			scrollRectToVisible(scrollable);
		}
		else if (location.x > bounds.width - kInset) {
			scrollable.x += kInset;
			scrollRectToVisible(scrollable);
		}
	}

	/**
	 * Lets the orphan peer feed focus events into the normal JTextArea focus handling, since this
	 * area never owns focus itself.
	 */
	public void processOrphanageFocusEvent(FocusEvent fe) {
		processFocusEvent(fe);
	}

	public boolean hasFocus() {
		if( fOrphanage != null )
			return fOrphanage.hasFocus();
		else
			return false;
	}
	
	public void requestFocus() {
	    if (fOrphanage != null) {
	        fOrphanage.requestFocus();
	    }
	}

    public void cut() {
        if (fSupportCutCopy == false) {
            getToolkit().beep();
            return;
        }

        // Unlike paste, which returns silently when the area is not editable or enabled, cut beeps
        // in that case.
        if ((! isEditable()) || ! isEnabled() || fClipboard == null) {
            getToolkit().beep();
            return;
        }

        try {
            Caret currentCaret = getCaret();
            // Dot and mark are ordered so the selection range is the same whichever way it was
            // dragged; when they are equal nothing is cut.
            int p0 = Math.min(currentCaret.getDot(), currentCaret.getMark());
            int p1 = Math.max(currentCaret.getDot(), currentCaret.getMark());
            if (p0 != p1) {
                Document doc = getDocument();
                String selectedText = doc.getText(p0, p1 - p0);
                StringSelection strSel = new StringSelection(selectedText);
                fClipboard.setContents(strSel, defaultClipboardOwner);

                // The text is removed only after setContents returns, so the selection is already
                // on the clipboard when the document changes.
                doc.remove(p0, p1 - p0);
            }
        }
        catch(BadLocationException e) { }
    }

	public void copy() {
        if (fSupportCutCopy == false) {
            getToolkit().beep();
            return;
        }

        // With no clipboard, copy does nothing and does not beep, unlike cut.
        if (fClipboard != null) {
            try {
                Caret currentCaret = getCaret();
                int p0 = Math.min(currentCaret.getDot(), currentCaret.getMark());
                int p1 = Math.max(currentCaret.getDot(), currentCaret.getMark());
                if (p0 != p1) {
                    Document doc = getDocument();
                    String selectedText = doc.getText(p0, p1 - p0);
                    StringSelection strSel = new StringSelection(selectedText);
                    fClipboard.setContents(strSel, defaultClipboardOwner);
                }
            }
            catch(BadLocationException e) { }
        }
	}
	
    public void paste() {
        if (!isEditable() || !isEnabled() || fClipboard == null) {
            return;
        }

        // No contents, or contents that cannot be read as a String, produce a beep and leave the
        // text unchanged.
        Transferable T = fClipboard.getContents(this);
        if (T != null) {
            try {
                String data = (String)T.getTransferData(DataFlavor.stringFlavor);
                replaceSelection(data);
            }
            catch(Exception e) {
                getToolkit().beep();
            }
        }
        else
            getToolkit().beep();
    }
}
