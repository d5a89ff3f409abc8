/*
 * Lets a text component receive dropped text and drag out its own selection, with one instance
 * serving as drop target, gesture listener and drag source listener. The constructor attaches a
 * DropTarget and a default gesture recognizer to the component, and deinstall turns both off.
 * During an incoming drag, a zero-width highlight whose tag is kept in fHighlightTag marks the
 * drop offset: dragEnter adds it, dragOver moves it, and dragExit or drop removes it. The shared
 * MacDnDCaret flags record whether a mouse drag is starting a selection or a drag of text.
 */
package com.apple.mrj.swing;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * Drag-and-drop support for Swing text components.  An instance acts
 * as drop target, drag gesture listener and drag source listener for
 * the given text component.
 */
public class TextDnDHandler
   implements DropTargetListener, DragGestureListener, DragSourceListener {

   /**
    * Colour painted over everything except the selected text while the drag image is captured.
    */
   Color kTransparentColor = Color.white;
   JTextComponent fWidget;
   MacDnDCaret fMacDnDCaret;
   DropTarget fDropTarget;
   DragGestureRecognizer fDragGestureRecognizer;
   DragSource fDragSource = new DragSource();
   Object fHighlightTag;
   
   public TextDnDHandler(JTextComponent widget, MacDnDCaret macDnDCaret) {
      fWidget = widget;
      fMacDnDCaret = macDnDCaret;
      initialize();
   }
   
   public void deinstall(JTextComponent widget) {
      fDropTarget.setActive(false);
      fDragGestureRecognizer.setComponent(null);
   }
   private void initialize() {
      // The final true makes the drop target active from the start.
      fDropTarget = new DropTarget(fWidget, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
      fDragGestureRecognizer = fDragSource.createDefaultDragGestureRecognizer(
         fWidget,               // component where drag originates
         DnDConstants.ACTION_COPY_OR_MOVE, // actions
         this);
   }
   
   /*** DropHandler  ***/
   public void dragEnter(DropTargetDragEvent dtde) {
      // Only string drags with a plain copy, move or copy-or-move action get a marker; other drags
      // leave fHighlightTag as it was.
      if (handleTargetDragEvent(dtde)) {
         JTextComponent textComponent = (JTextComponent) dtde.getDropTargetContext().getComponent();
         int drop_loc = textComponent.viewToModel(dtde.getLocation());
         try {
            // The highlight runs from drop_loc to drop_loc, so it marks an offset rather than a
            // range.
            fHighlightTag = textComponent.getHighlighter().addHighlight(drop_loc, drop_loc, 
                  new DefaultHighlighter.DefaultHighlightPainter(Color.black));
         } catch (BadLocationException ble) { ble.printStackTrace(); } 
      }
   }
   
   public void dragOver(DropTargetDragEvent dtde) {
      if (handleTargetDragEvent(dtde)) {
         try {
            JTextComponent textComponent = (JTextComponent) dtde.getDropTargetContext().getComponent();
            int drop_loc = textComponent.viewToModel(dtde.getLocation());
            textComponent.getHighlighter().changeHighlight(fHighlightTag, drop_loc, drop_loc);
         } catch (BadLocationException ble) { ble.printStackTrace(); } 
      }
   }
   
   public void dropActionChanged(DropTargetDragEvent dtde) {
   }
   
   public void dragExit(DropTargetEvent dte) {
      JTextComponent textComponent = (JTextComponent) dte.getDropTargetContext().getComponent();
      textComponent.getHighlighter().removeHighlight(fHighlightTag);
   }

   public void drop(DropTargetDropEvent dtde) {
      try {
         JTextComponent textComponent = (JTextComponent) dtde.getDropTargetContext().getComponent();
         textComponent.getHighlighter().removeHighlight(fHighlightTag);
         int drop_loc = textComponent.viewToModel(dtde.getLocation());
         String sdata = (String) dtde.getTransferable().getTransferData(DataFlavor.stringFlavor);
         // A focused component is treated as the source of the drag, so the text is moved within
         // it; an unfocused component receives a copy.
         if (textComponent.hasFocus()) {
            // Perform A Move
            if (positionWithinSelection(drop_loc, textComponent)) {
               // Don't allow drop into middle of selection
               dtde.rejectDrop();
               return;
            } else {
               // The Position follows the drop point while the selection before it is removed: in
               // "abcdef" with "bc" selected and a drop at 5, removing "bc" carries the position
               // to 3.
               Position position = textComponent.getDocument().createPosition(drop_loc);
               textComponent.replaceSelection("");
               textComponent.select(position.getOffset(), position.getOffset());
               textComponent.replaceSelection(sdata);
               // Above offset 0, the moved text is taken to end at the position: inserting "bc" at
               // 3 gives "adebcf", and with the position at 5 the range 3..5 is selected; at 0 the
               // selection runs forward from the position instead.
               if (position.getOffset() > 0) {
                  textComponent.select(position.getOffset()-sdata.length(), position.getOffset());
               } else {
                  textComponent.select(position.getOffset(), position.getOffset()+sdata.length());
               }
            }
         } else {
            // Perform A Copy
            // Insert characters at drop position.
            textComponent.select(drop_loc, drop_loc);
            textComponent.replaceSelection(sdata);
         }
         // Both the move path and the copy path report ACTION_COPY to the source.
         dtde.acceptDrop(DnDConstants.ACTION_COPY);
      } catch (Throwable t) {
         t.printStackTrace();
         // Any failure, including a non-string transfer, ends in a beep rather than an exception,
         // and the drop is refused so the drag source learns that it failed.
         signalDnDError();
         dtde.rejectDrop();
      }
   }
   
   /*** DragHandler  ***/
   public void dragGestureRecognized(DragGestureEvent dge) {
      // Dragging text will only occur if gesture occured inside the selection.
      JTextComponent textComponent = (JTextComponent) dge.getComponent();
		if (textComponent.hasFocus()) {
			int drag_loc = textComponent.viewToModel(dge.getDragOrigin());
			// A drag starts only when the caret is not in the middle of making a selection and the
			// press lies inside the current selection.
			if ((!fMacDnDCaret.isPerformingSelection()) && 
				 (positionWithinSelection(drag_loc, textComponent))) {
				//State Save
				Color fgColor = textComponent.getForeground();
				Color bgColor = textComponent.getBackground();
				Color selTextColor = textComponent.getSelectedTextColor();
				Color selColor = textComponent.getSelectionColor();
				// MakeTransparent
				textComponent.setForeground(kTransparentColor);
				textComponent.setBackground(kTransparentColor);
				textComponent.setSelectedTextColor(Color.black);
				textComponent.setSelectionColor(kTransparentColor);
				// Get the containing viewport, if any.
				JComponent scrollPane = textComponent;
				// When the text sits in a viewport, the viewport is painted and its border is
				// cleared for the capture, so no border lines appear in the image.
				if (textComponent.getParent() instanceof JViewport) {
					scrollPane = (JComponent) textComponent.getParent();
				}
				Border border = scrollPane.getBorder();
				scrollPane.setBorder(null);
				
				Rectangle visibleRect = textComponent.getVisibleRect();
				// The image covers only the visible rectangle of the text component.
				BufferedImage scrollImage = new BufferedImage((int)visibleRect.getWidth(),(int)visibleRect.getHeight(),BufferedImage.TYPE_INT_ARGB);
				// With everything except the selected text set to kTransparentColor and the
				// selected text set to black, the painted image shows the selected text on that
				// colour.
				scrollPane.paint(scrollImage.getGraphics());
				//UndoTransparent
				textComponent.setForeground(fgColor);
				textComponent.setBackground(bgColor);
				textComponent.setSelectedTextColor(selTextColor);
				textComponent.setSelectionColor(selColor);
				scrollPane.setBorder(border);
				// Colours and border are already restored here, so the component paints normally
				// during the drag; the negated drag origin used as image offset lines the image up
				// with the component under the cursor.
				Point orig = new Point(-dge.getDragOrigin().x, -dge.getDragOrigin().y);
				dge.startDrag(
					 DragSource.DefaultCopyDrop, // cursor
					 scrollImage,                   // drag image
					 orig,                       // image offset
					 new StringSelection(fWidget.getSelectedText()),            // transferable
					 this);
				fMacDnDCaret.fPerformingDrag = true;
			}
		} else {
			// A press in an unfocused component starts a selection and takes focus instead of
			// dragging; a later gesture in the now focused component can drag.
			fMacDnDCaret.fPerformingSelection = true;
			textComponent.requestFocus();
		}
   }
   
   public void dragEnter(DragSourceDragEvent dsde) {
   }
   
   public void dragOver(DragSourceDragEvent dsde) {
   }
   
   public void dropActionChanged(DragSourceDragEvent dsde) {
   }
   
   public void dragExit(DragSourceEvent dse) {
   }
   
   public void dragDropEnd(DragSourceDropEvent dsde) {
   }

   
   private boolean handleTargetDragEvent(DropTargetDragEvent event) {
      if (event.isDataFlavorSupported(DataFlavor.stringFlavor)) {
         // The source actions must equal one of these three values exactly, so any set that
         // includes ACTION_LINK is refused.
         if ((event.getSourceActions() == DnDConstants.ACTION_COPY) || 
             (event.getSourceActions() == DnDConstants.ACTION_MOVE) ||
             (event.getSourceActions() == DnDConstants.ACTION_COPY_OR_MOVE))
            return true;
      }
      return false;
   }
   
   private boolean positionWithinSelection(int position, JTextComponent component) {
      int selend = component.getSelectionEnd();
      int selstart = component.getSelectionStart();
      // The start is excluded and the end included: with the selection 2..5, positions 3, 4 and 5
      // count as inside and 2 does not, so a drop exactly at the selection start is allowed.
      if ((position <= selend) && (position > selstart))
         return true;
      return false;
   }
   
   private void signalDnDError() {
      fWidget.getToolkit().beep();
   }
}
