/*
 * Shows a CheckboxMenuItem's state as a mark on its menu item. Choosing the item flips that state
 * and reports the change as an ItemEvent. generateEvent posts the event to the frame peer, while
 * handleAction defers the toggle and dispatch through the toolkit's event queue.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.util.Deferred;

import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.peer.CheckboxMenuItemPeer;

class VCheckboxMenuItemPeer extends VMenuItemPeer implements CheckboxMenuItemPeer, ToolkitPeer {
    VCheckboxMenuItemPeer(CheckboxMenuItem target) {
	super(target);
	
	// Must be assigned before setState, which reads it.
	fChexTarget = target;
	
	setState(fChexTarget.getState());
    }
    public void setState(boolean enabled) {
	// 18 is the check mark character, 0 means no mark
	getMenuPeer().setItemMark(fChexTarget, enabled ? ((short)18) : (short)0);
    }

    CheckboxMenuItem fChexTarget;

	void generateEvent(VFramePeer framePeer, int modifiers) {
		super.generateEvent(framePeer, modifiers);

		framePeer.postEventForComponent(itemEvent(modifiers));
	}

	/**
	 * Each call flips the target's state, so it must run once per selection; the event carries the
	 * new state.
	 */
	AWTEvent itemEvent(final int modifiers) {
		boolean newState = !fChexTarget.getState();
		fChexTarget.setState(newState);
		return new ItemEvent(fChexTarget, ItemEvent.ITEM_STATE_CHANGED, fChexTarget.getLabel(), newState ? ItemEvent.SELECTED : ItemEvent.DESELECTED);	    
	}
	
    public void handleAction(final int modifiers) {
        super.handleAction(modifiers);
        // The toggle happens when the deferred event is dispatched, not when handleAction returns.
        VToolkit.postEvent(new Deferred() {
            public void dispatch() {
		        fChexTarget.dispatchEvent(itemEvent(modifiers));
            }
        });
    }
}
