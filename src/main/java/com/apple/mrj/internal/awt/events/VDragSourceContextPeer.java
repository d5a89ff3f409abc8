/*
 * Carries one outgoing AWT drag from its gesture to its finish. The factory builds a peer from the
 * DragGestureEvent. startDrag records the context, cursor, allowed actions and image placement,
 * then calls EventHandlingComponentPeer.trackDrag, and setOutgoingDrag attaches the OutgoingDrag
 * that receives cursor changes. The fire methods wrap drag notifications in
 * DragSourceWrapperEvents and dispatch them at once. inValidSite and dropOperation carry state
 * between those calls, so motion can stand in for enter and exit, and the finish event reports the
 * last chosen operation.
 */
package com.apple.mrj.internal.awt.events;

import com.apple.mrj.dnd.OutgoingDrag;
import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.dnd.peer.DragSourceContextPeer;

import sun.awt.dnd.SunDragSourceContextPeer;

public final class VDragSourceContextPeer implements DragSourceContextPeer
{
		/**
		 * Moving the bounds to the origin gives the shape in the component's own coordinates: a
		 * 120 by 40 component at (30, 50) yields (0, 0, 120, 40).
		 */
		public Shape getDragShape()
		{
			Rectangle r = component.getBounds();
			r.y = r.x = 0;
			return r;
		}

	// ----------------

		private DragSource dragSource;
		private Component component;
		private DragGestureEvent trigger;
		private Cursor cursor;
		private Image fImage;
		private Point fImageOffset;
		private Point fDragOrigin;

		/**
		 * The gesture recognizer's source actions, set in startDrag; each drop operation is
		 * intersected with them before one action is picked.
		 */
		private int actions;
		private OutgoingDrag drag;
		private boolean fDragFinished;

		private DragSourceContext dragSourceContext;

	// ----------------

		public static DragSourceContextPeer getDragSourceContextPeer(DragGestureEvent dge)
		{
			return new VDragSourceContextPeer(dge);
		}

	// ----------------

		private VDragSourceContextPeer(DragGestureEvent dge)
		{
			trigger = dge;
			component = trigger.getComponent();
			dragSource = trigger.getDragSource();
			fImage = null;
			fImageOffset = null;
			fDragOrigin = trigger.getDragOrigin();

			fDragFinished = false;
		}

		public Component	getComponent()		{ return component; 				}
		public int 			getSourceActions()	{ return actions; 					}
		public Transferable	getTransferable()	{ return dragSourceContext.getTransferable(); }
		public Image 		getImage()			{ return fImage; 					}
		public Point 		getImageOffset()	{ return fImageOffset;  			}
		public Cursor 		getCursor()			{ return cursor; 					}

		public DragGestureEvent getTrigger()	{ return trigger; }
		
		public void startDrag(DragSourceContext dragSourceContext, Cursor cursor, Image image, Point imageOffset) throws InvalidDnDOperationException
		{
			this.dragSourceContext = dragSourceContext;
			this.cursor	= cursor;

			DragGestureEvent dge = getTrigger();
			DragGestureRecognizer sourceDGR = dge.getSourceAsDragGestureRecognizer();
			actions = sourceDGR.getSourceActions();
			
			// Cleared so that setOutgoingDrag accepts this drag's OutgoingDrag instead of throwing
			// on one left over from before.
			drag = null;
			
			fImage = image;
			// The offset becomes relative to the component by adding the drag origin: origin (10,
			// 20) and offset (-5, -5) give (5, 15). With no image the old offset is left in place,
			// and imageOffset must be non-null whenever image is.
			if (fImage != null) fImageOffset = new Point(fDragOrigin.x + imageOffset.x, fDragOrigin.y + imageOffset.y);

			fDragFinished = false;

			EventHandlingComponentPeer.trackDrag(this, dragSourceContext.getComponent(), cursor, image);
		}

		public void setCursor(Cursor cursor) throws InvalidDnDOperationException
		{
			if (fDragFinished) return;
			
			// A cursor is stored and forwarded only when it differs and an OutgoingDrag is
			// attached; before setOutgoingDrag, a new cursor is neither kept nor sent.
			if (this.cursor == null || !this.cursor.equals(cursor))
			{
				if (drag != null)
				{
					this.cursor = cursor;
					drag.setCursor(cursor);
				}
			}
		}

		public void setOutgoingDrag(OutgoingDrag drag)
		{
			// One OutgoingDrag per drag: a second call throws until fireDragDropFinishedEvent or
			// the next startDrag clears drag.
			if (this.drag != null)
				throw new InvalidDnDOperationException("Invalid attempt to replace current drag!");

			this.drag = drag;
		}

		public void transferablesFlavorsChanged()
		{
			//ignore
		}

	// ----------------

		public void fireDragEnterEvent(int dropAction, int sourceActions, int mods, boolean inSite)
		{
			// The flag is recorded even when inSite is false, so a later motion inside the site
			// takes the enter branch of fireDragMotionEvent.
			inValidSite = inSite;

			if (inValidSite)
			{
				dropOperation = getAction(dropAction & sourceActions & actions);
				DragSourceWrapperEvent event = new DragSourceWrapperEvent(dragSourceContext, new DragSourceDragEvent(dragSourceContext, dropAction, sourceActions, mods), DragSourceWrapperEvent.ENTER);
				event.dispatch();
			}
		}

		public void fireDragMotionEvent(int sourceActions, int mods, boolean inSite)
		{
			int dropAction = DragActions.getActionForModifiers(mods);
			// Motion outside a site becomes an exit, which dispatches only if a site was entered.
			// The first motion inside a site becomes an enter. MOTION is dispatched only while the
			// pointer stays in an entered site.
			if (inSite == false)
			{
				fireDragExitEvent(mods);

				return;
			}
			else if (inValidSite == false)
			{
				fireDragEnterEvent(dropAction, sourceActions, mods, inSite);

				return;
			}
			else if (inValidSite)
			{
				dropOperation = getAction(dropAction & sourceActions & actions);
				DragSourceWrapperEvent event = new DragSourceWrapperEvent(dragSourceContext, new DragSourceDragEvent(dragSourceContext, dropAction, sourceActions, mods), DragSourceWrapperEvent.MOTION);
				event.dispatch();
			}
		}

		public void fireDragModifiersChanged(int sourceActions, int mods)
		{
			int dropAction = DragActions.getActionForModifiers(mods);
			// Runs whether or not the pointer is over a valid site, and it updates dropOperation,
			// so a modifier change also alters what a later successful drop reports.
			dropOperation = getAction(dropAction & sourceActions & actions);
			DragSourceWrapperEvent event = new DragSourceWrapperEvent(dragSourceContext, new DragSourceDragEvent(dragSourceContext, dropAction, sourceActions, mods), DragSourceWrapperEvent.GESTURE_CHANGE);
			event.dispatch();
		}

		public void fireDragExitEvent(int mods)
		{
			if (inValidSite)
			{
				// Cleared before dispatching, so a repeated exit sends no second EXIT.
				inValidSite = false;
				DragSourceWrapperEvent event = new DragSourceWrapperEvent(dragSourceContext, new DragSourceEvent(dragSourceContext), DragSourceWrapperEvent.EXIT);
				event.dispatch();
			}
		}

		private int dropOperation = DnDConstants.ACTION_NONE;
		public void fireDragDropFinishedEvent(boolean success)
		{
			DragSourceDropEvent dsde;
			// A successful drop reports the operation last chosen on enter, motion or modifier
			// change; a failed one uses the constructor that reports failure.
			if (success) dsde = new DragSourceDropEvent(dragSourceContext, dropOperation, true);
			else dsde = new DragSourceDropEvent(dragSourceContext);

			DragSourceWrapperEvent wrapperEvent = new DragSourceWrapperEvent(dragSourceContext, dsde, DragSourceWrapperEvent.FINISH);
			wrapperEvent.dispatch();
				
			drag = null;
			fDragFinished = true;
			// JDK 17's DragSource marks a drag in progress when it starts one and starts no other
			// until the peer says it is over.
			SunDragSourceContextPeer.setDragDropInProgress(false);
		}

		// actions checked in order of preference
		private static final int[] kActionOrder	= {DnDConstants.ACTION_COPY, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_LINK};
		private int getAction(int a)
		{
			int out = DnDConstants.ACTION_NONE;
			// Only the copy, move and link bits are kept, and the first match in kActionOrder
			// wins: copy plus move gives copy, move plus link gives move, and no shared bit gives
			// ACTION_NONE.
			a = a & (DnDConstants.ACTION_MOVE + DnDConstants.ACTION_COPY + DnDConstants.ACTION_LINK);
			for (int i = 0; i < kActionOrder.length; i++)
			{
				if ((a & kActionOrder[i]) == kActionOrder[i])
				{
					out = kActionOrder[i];
					break;
				}
			}
			return out;
		}

		private boolean inValidSite = false;
}
