/*
 * A password field standing in for a TextField, its orphanage, whose drawing goes through a
 * lightweight peer. getGraphics returns the peer's graphics. Focus queries and requests go to the
 * orphanage, and the peer feeds focus events back in through processOrphanageFocusEvent. Cut, copy
 * and paste use the supplied VClipboard, not the inherited clipboard path. The field listens to
 * its own actions and re-dispatches each one from the orphanage.
 */
package com.apple.mrj.internal.awt.publicpeers;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JPasswordField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;

final class JTextFieldOrphan extends JPasswordField implements Orphan, ActionListener {
  LWTextFieldPeer fPeer;

  Component fOrphanage;

  /**
   * When false, cut() and copy() beep and return without touching the clipboard.
   */
  boolean fSupportCutCopy = true;
  
  static class ClipboardObserver implements ClipboardOwner {
	  public void lostOwnership(Clipboard owner, Transferable contents) {
	  }
  };
  /**
   * Shared owner passed with every clipboard write; its lostOwnership does nothing.
   */
  private static ClipboardOwner defaultClipboardOwner = new ClipboardObserver(); 
  private VClipboard fClipboard; 
  
  /**
    * Create the orphan
    */
  public JTextFieldOrphan(String text, Component orphanage, LWTextFieldPeer peer, VClipboard clipboard) {
    super(text);

	fOrphanage = orphanage;
	fClipboard = clipboard;
    fPeer = peer; 
    
    // Registering itself routes the field's action events to actionPerformed, which re-sends them
    // from the orphanage.
    addActionListener(this);
  }

  /**
    * Override to redirect to lightweight peer.
    */
  public Graphics getGraphics() {
    // Returns null when no peer is set, so callers must handle a missing graphics context.
    if (fPeer != null) {
      return fPeer.getGraphics();
    } else {
    	return null;
    }
  }

  public void cut() {

		if (!fSupportCutCopy) {
			getToolkit().beep();
			return;
		}

		if (isEditable() && isEnabled() && (fClipboard != null)) {
			try {
				Caret caret = getCaret();
				// Dot and mark may come in either order; min and max give the selection [p0, p1).
				// For example, dot 7 and mark 3 select 4 characters starting at 3.
				int p0 = Math.min(caret.getDot(), caret.getMark());
				int p1 = Math.max(caret.getDot(), caret.getMark());
				// An empty selection copies nothing and does not beep.
				if (p0 != p1) {
					Document doc = getDocument();
					String txt = doc.getText(p0, p1 - p0);
					StringSelection clipString = new StringSelection(txt);
					fClipboard.setContents(clipString, defaultClipboardOwner);

					// Text is removed only after it has been placed on the clipboard.
					doc.remove(p0, p1 - p0);
				}
			} catch (BadLocationException e) {
			}
		} else {
			getToolkit().beep();
		}
  }

  public void copy() {

		if (!fSupportCutCopy) 
		{
			getToolkit().beep();
			return;
		}

		// Unlike cut(), copy works on read-only or disabled fields, and it stays silent when
		// fClipboard is null.
		if (fClipboard != null) 
		{
			try {
				Caret caret = getCaret();
				int p0 = Math.min(caret.getDot(), caret.getMark());
				int p1 = Math.max(caret.getDot(), caret.getMark());
				if (p0 != p1) {
					Document doc = getDocument();
					String txt = doc.getText(p0, p1 - p0);
					StringSelection clipString = new StringSelection(txt);
					fClipboard.setContents(clipString, defaultClipboardOwner);
				}
			} catch (BadLocationException e) {
			}
		}
  }
  
  public void paste() {

		if (isEditable() && isEnabled() && (fClipboard != null)) 
		{
			// Missing content or non-string data makes it beep. A non-editable or disabled field,
			// or one with no clipboard, does nothing and stays silent.
			Transferable clipContent = fClipboard.getContents(this);
			if (clipContent != null) {
				try {
					String transString = (String) clipContent.getTransferData(DataFlavor.stringFlavor);
					// Replaces the selection, or inserts at the caret when nothing is selected.
					replaceSelection(transString);
				} catch (Exception e) {
					getToolkit().beep();
				}
			} else 
			{
				getToolkit().beep();
			}
		}
  }

  public Component getOrphanage() {
    return fOrphanage;
  }

  /**
    * Mechanism by which the lightweight peer delivers focus events to
    * the orphaned TextField.
    */
  public void processOrphanageFocusEvent(FocusEvent e) {
    // Runs the inherited focus handling, so focus listeners on this field see focus changes of the
    // orphanage.
    processFocusEvent(e);
  }

  /**
    * Override to report the focus of the orphanage.
    */
  public boolean hasFocus() {
    if (fOrphanage != null) {
      return fOrphanage.hasFocus();
    } else
      return false;
  }
  
  /**
    * Override to request focus from orphanage
    */
    	public void requestFocus(){ 
		if (fOrphanage != null) {
			fOrphanage.requestFocus();
		}
    	}

  /**
    * Route ActionEvents to the orphanage.
    */
  public void actionPerformed(ActionEvent ae) {
    // The new event's source is the orphanage, and its command string is the orphanage's current
    // text read through a TextField cast, so the orphanage must be a TextField.
    fOrphanage.dispatchEvent(new ActionEvent(fOrphanage, ActionEvent.ACTION_PERFORMED, ((TextField)fOrphanage).getText()));
  }
}
