/*
 * Tracks one incoming platform drag as it passes over AWT drop targets and turns its movement into
 * DropTarget listener calls. The constructor picks a Transferable for the drag.
 * fireDropMotionEvent fires over while the drag stays on one component. When the drag reaches
 * another component, it exits the old one, binds this peer to the new target's DropTargetContext
 * and fires enter. getDropDropEvent builds the drop event and opens a pending drop, which
 * acceptDrop or rejectDrop settles. dropStatus and dropComplete hold that state, and
 * resetDragVariables clears it once the drop is complete.
 */
package com.apple.mrj.internal.awt.events;

import com.apple.mrj.datatransfer.FileTransferable;
import com.apple.mrj.datatransfer.OSTypeFlavor;
import com.apple.mrj.dnd.IncomingDrag;
import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.dnd.peer.DragSourceContextPeer;
import java.awt.dnd.peer.DropTargetContextPeer;

import sun.awt.AWTAccessor;

public final class VDropTargetContextPeer implements DropTargetContextPeer
{
	/**
	 * dropStatus moves from NONE to WAIT in getDropDropEvent, then to ACCEPT or REJECT in
	 * acceptDrop or rejectDrop; noDropPossible returns it to NONE, and dropComplete, acceptDrop
	 * and rejectDrop throw while it is NONE.
	 */
	static final int STATUS_NONE	=  0;
	static final int STATUS_WAIT	=  1;
	static final int STATUS_ACCEPT	=  2;
	static final int STATUS_REJECT	= -1;
	
		public static VDropTargetContextPeer getDropTargetContextPeer(IncomingDrag incomingDrag, int acceptableActions)
		{
			VDropTargetContextPeer dropTargetContextPeer = new VDropTargetContextPeer(incomingDrag, acceptableActions);
			
			return dropTargetContextPeer;
		}
		
	// ==================================================

        private static final DataFlavor[] kFileFlavorArray = { OSTypeFlavor.kTypeHFS };

		private Component fComponent;
		private DropTarget fTarget;
		private DropTargetContext fTargetContext;
		private IncomingDrag fDrag;
		private int currentActions;
		private int fSourceActions;
		
		VDropTargetContextPeer(IncomingDrag incomingDrag, int sourceActions)
		{
			this.fDrag = incomingDrag;
			this.fSourceActions = sourceActions;
			
			setTransferDataFlavors(fDrag);
		}
		
		public DropTarget getDropTarget()				{ return fTarget; }
		
		/**
		 * Bits other than move, copy and link are dropped, so copy-or-move plus any extra bit
		 * stores just copy and move.
		 */
		public void setTargetActions(int a)				{ currentActions = a & (DnDConstants.ACTION_MOVE + DnDConstants.ACTION_COPY + DnDConstants.ACTION_LINK); }
		public int getTargetActions()					{ return currentActions; }
		public Transferable getTransferable()			{ return transferable; }
		public DataFlavor [] getTransferDataFlavors()	{ return sourceFlavors; }

		public void dropComplete(boolean success)
		{
			// Only marks completion; the success argument is not kept, because acceptDrop or
			// rejectDrop has already reported the outcome to the drag.
			if (dropStatus == STATUS_NONE) throw new InvalidDnDOperationException("No drop pending");

			dropComplete = true;
		}
		
		private void resetDragVariables()
		{
			// Nothing is cleared until a drop has completed, so crossing components during a drag
			// keeps fSourceActions and the transferable.
			if (!dropComplete) return;
			
			if (fTargetContext != null) AWTAccessor.getDropTargetContextAccessor().reset(fTargetContext);
			dropComplete = false;
			fComponent = null;
			fTarget = null;
			fTargetContext = null;
			transferable = null;
			fSourceActions = 0;
			currentActions = 0;
			
			EventHandlingComponentPeer.resetDropTargetContextPeer();
		}

		private int lastEventType;

	// ==================== TransferableFlavors ====================

		private DataFlavor [] sourceFlavors;
		private Transferable transferable;

		private void setTransferDataFlavors(IncomingDrag drag)
		{
			// When every item carries the HFS file flavor, the whole drag is offered as one
			// FileTransferable; otherwise only the first item is offered, and its flavors become
			// sourceFlavors.
			if (drag.allItemsContainFlavors(kFileFlavorArray))
			{
				try { transferable = new FileTransferable(drag); }
				catch (UnsupportedFlavorException ex) { /* ignore */ }
			}
			else
			{
				transferable = drag.getItem(0);
			}

			sourceFlavors = transferable.getTransferDataFlavors();
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			for (int i = 0; i < sourceFlavors.length; i++)
			{
				if (flavor.equals(sourceFlavors[i]))
					return true;
			}
			
			return false;
		}
		
		public boolean isTransferableJVMLocal()
		{
			DragSourceContextPeer dragSourceContextPeer = EventHandlingComponentPeer.getDragSourceContextPeer();
			// Reports local exactly when EventHandlingComponentPeer returns a drag source peer,
			// the same test getDropDropEvent uses for its local flag.
			return dragSourceContextPeer != null;	
		}

	// ----------------------------------------

		public void fireDropEnterEvent(Component component, Point point, int dropAction)
		{
			lastEventType = 186000;
			// Relies on the context, target and source actions that fireDropMotionEvent binds
			// before calling this.
			DropTargetWrapperEvent event = new DropTargetWrapperEvent(this, new DropTargetDragEvent(fTargetContext, point, dropAction, fSourceActions), DropTargetWrapperEvent.ENTER);
			event.dispatch();
		}

		public void fireDropExitEvent()
		{
			if (fComponent == null || fTargetContext == null)
			{
				noDropPossible();

				return;
			}

			lastEventType = 186003;
			
			// The wrapper reads fTarget in its constructor, so the event must be built before
			// noDropPossible clears it.
			DropTargetWrapperEvent event = new DropTargetWrapperEvent(this, new DropTargetEvent(fTargetContext), DropTargetWrapperEvent.EXIT);
			event.dispatch();

			noDropPossible();
		}

		public void fireDropMotionEvent(Component component, DropTarget target, int a, java.awt.Point point, int modifiers)
		{
			int action = DragActions.getActionForModifiers(modifiers);
			// The same component with no completed drop means the drag is still over the entered
			// target, so only OVER is sent.
			if (fComponent != null && fComponent == component && !dropComplete)
			{
				lastEventType = 186001;
				DropTargetWrapperEvent event = new DropTargetWrapperEvent(this, new DropTargetDragEvent(fTargetContext, point, action, fSourceActions), DropTargetWrapperEvent.OVER);
				event.dispatch();
			}
			else
			{
				if (fComponent != null)	//entering from another component
				{
					//need to exit the last component before entering this one
					fireDropExitEvent();
					// If the drop has already finished, the exit is the last step: state is reset
					// and the new component is not entered.
					if (dropComplete)
					{
						resetDragVariables();
						return;
					}
				}
				fComponent = component;

				// An inactive target gets no events, and noDropPossible clears the fComponent just
				// set, so the next motion is treated as a fresh entry.
				if (!target.isActive())
				{
					noDropPossible();
					return;
				}
				else fTarget = target;

				// Stored as given; the masking happens later in getAction.
				currentActions = a;
				DropTargetContext context = fTarget.getDropTargetContext();
				// The context being left is detached before the new one is bound to this peer;
				// when the context is unchanged, both steps are skipped.
				if (context != fTargetContext)
				{
					if (fTargetContext != null) AWTAccessor.getDropTargetContextAccessor().reset(fTargetContext);
					AWTAccessor.getDropTargetContextAccessor().setDropTargetContextPeer(context, this);
				}
				fTargetContext = context;

				fireDropEnterEvent(fComponent, point, action);
			}
		}

		private void noDropPossible()
		{
			if (fTargetContext != null)	AWTAccessor.getDropTargetContextAccessor().reset(fTargetContext);
			fTarget = null;
			fTargetContext = null;
			fComponent = null;
			dropStatus = STATUS_NONE;
		}

		public DropTargetDropEvent getDropDropEvent(Component component, Point point, IncomingDrag drag, DropTarget target)
		{
			if (drag != fDrag) throw new InvalidDnDOperationException("Unknown incoming drag on drop!");

			// Returns null after clearing state when the target is inactive, so callers must
			// handle a null event.
			if (!target.isActive())
			{
				noDropPossible();
				return(null);
			}
			
			fComponent = component;

			DropTargetContext context = target.getDropTargetContext();
			if (context != fTargetContext)
			{
				if (fTargetContext != null)	AWTAccessor.getDropTargetContextAccessor().reset(fTargetContext);
				AWTAccessor.getDropTargetContextAccessor().setDropTargetContextPeer(context, this);
			}
			
			fTargetContext = context;
			fTarget = target;
			int action = getAction();
			
			// Opens the pending drop that acceptDrop, rejectDrop and dropComplete require.
			dropStatus = STATUS_WAIT;

			lastEventType = 186002;
			// The last argument marks the transfer as local when a drag source peer is registered,
			// matching isTransferableJVMLocal.
			DropTargetDropEvent event = new DropTargetDropEvent(fTargetContext, point, action, fSourceActions, (EventHandlingComponentPeer.getDragSourceContextPeer() != null));

			return(event);
		}

		public void acceptDrag(int a)
		{
			if (fTarget == null) throw new InvalidDnDOperationException("No drag pending - drag target is null");
			
			// highlight a heavyweight target on enter once the drag has left its source
			if (lastEventType == 186000)
			{
				if (fDrag.getHasLeftSource())
				{
					if (!fComponent.isLightweight())
					{
						VComponentPeer componentPeer = (VComponentPeer) AWTAccessor.getComponentAccessor().getPeer(fComponent);
						componentPeer.showDragHighlight();
					}
				}
			}			
		}

		public void rejectDrag()
		{
			if (fTarget == null) throw new InvalidDnDOperationException("No drag pending");
		}

		public void acceptDrop(int a)
		{
			if (dropStatus == STATUS_NONE || fDrag == null) throw new InvalidDnDOperationException("No drop pending");
			
			// The action must lie in currentActions, fSourceActions and a at once. With copy and
			// move allowed on both sides, accepting move gives move. Accepting link gives
			// ACTION_NONE, and so a rejection that also clears currentActions.
			int action = getAction(currentActions & fSourceActions, a);
			if (action != DnDConstants.ACTION_NONE) dropStatus = STATUS_ACCEPT;
			else
			{
				dropStatus = STATUS_REJECT;
				currentActions = DnDConstants.ACTION_NONE;
			}
			
			fDrag.setDropAccepted(dropStatus == STATUS_ACCEPT);
			dropComplete(true);
		}

		public void rejectDrop()
		{
			if (dropStatus == STATUS_NONE || fDrag == null) throw new InvalidDnDOperationException("No drop pending");
			
			dropStatus = STATUS_REJECT;
			
			fDrag.setDropAccepted(false);
			// The drag is told the drop was refused before completion is marked, the same order
			// acceptDrop uses.
			dropComplete(false);
		}

	// ----------------
		
		private int getAction()
		{
			// All three actions are passed as possibles, so the result is the first of move, copy
			// and link present in both currentActions and fSourceActions: copy plus move gives
			// move.
			return getAction(DnDConstants.ACTION_MOVE + DnDConstants.ACTION_COPY + DnDConstants.ACTION_LINK, currentActions & fSourceActions);
		}
		
		private int getAction(int possibles, int action)
		{
			int out = 0;
			action = action & possibles;
			for (int i = 0; i < kAllActions.length; i++)
			{
				if ((action & kAllActions[i]) == kAllActions[i])
				{
					out = kAllActions[i];
					break;
				}
			}
			
			return out;
		}
		
		int dropStatus = STATUS_NONE;
		boolean dropComplete = false;
		
		/**
		 * Preference order for drop actions, with move before copy, where the drag source side
		 * puts copy first.
		 */
		private static final int [] kAllActions = {
			DnDConstants.ACTION_MOVE,
			DnDConstants.ACTION_COPY,
			DnDConstants.ACTION_LINK,
		};

	// ----------------
		
		static class DropTargetWrapperEvent extends AWTEvent implements ActiveEvent
		{
			private final VDropTargetContextPeer owner;
			private DropTargetEvent dte;
			private DropTargetListener listener;

			private int eventType;

            public static final int NONE = 0;
            public static final int ENTER = 1;
            public static final int OVER = 2;
            public static final int DROP_ACTION_CHANGE = 3;
            public static final int EXIT = 4;
            public static final int DROP = 5;
            
			public DropTargetWrapperEvent(VDropTargetContextPeer context, DropTargetEvent dte, int type)
			{
				super(dte, 2006);

				owner = context;

				// The DropTarget itself is the listener. It is read from the owner here, so
				// clearing fTarget afterwards does not affect an event already built.
				listener = context.fTarget;

				this.dte = dte;

				this.eventType = type;
			}

			public void dispatch()
			{
				// Each case casts the wrapped event to the class its listener method takes; NONE
				// and any other value dispatch nothing.
				switch(eventType) {
				  case ENTER:
				    listener.dragEnter((DropTargetDragEvent)dte);
				    break;
				  case OVER:
				    listener.dragOver((DropTargetDragEvent)dte);
				    break;
				  case DROP_ACTION_CHANGE:
				    listener.dropActionChanged((DropTargetDragEvent) dte);
				    break;
				  case EXIT:
				    listener.dragExit(dte);
				    break;
				  case DROP:
				    listener.drop((DropTargetDropEvent)dte);
				    break;
				}
			}
		}
}
