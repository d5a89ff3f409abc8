package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.util.Deferred;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.peer.MenuItemPeer;

import sun.awt.AWTAccessor;

/**
 * Peer class for menu items.
 *
 */
class VMenuItemPeer implements MenuItemPeer, ToolkitPeer {

    MenuItem fTarget;

    /**
     * No target is set here; subclasses using this constructor must not rely on fTarget.
     */
    protected VMenuItemPeer() { //dummy
    }

    VMenuItemPeer(MenuItem target) {
        fTarget = target;

        //??? should we do this?
        if (!fTarget.isEnabled()) setEnabled(false);
    }

    /**
     * Enable/disable this item
     */
     //??? no need for the global menu list lock
    public void setEnabled(final boolean enabled) {
        if (enabled)
            getMenuPeer().enableItem(fTarget);
        else {
            getMenuPeer().disableItem(fTarget);
        }
    }

    public VMenuPeer getMenuPeer() {
        // Assumes the item's parent is a Menu with a VMenuPeer.
        return (VMenuPeer) AWTAccessor.getMenuComponentAccessor().getPeer((Menu)fTarget.getParent());  //??? menuComponent?
    }


    /**
     * When disposal is called from menubar's clearmenu list
     * Note: don't need to acquire yieldToThreadsLock
     * @see VMenuBarPeer
     */
    public void dispose() {
        // Disposal only disables the item in its menu; the item itself stays.
        disable();              // can dispose by disabling
    }

    /**
     * The host draws menus in the system font, so the font is not used.
     */
    public void setFont(Font f) {
    }

    /**
     * Note: don't need to acquire yieldToThread
     */
    public void setLabel(String label) {
        getMenuPeer().setItemString(fTarget, label);
    }

    void generateEvent(VFramePeer frame, int modifiers) {
        frame.postEventForComponent(actionEvent(modifiers));
    }

    AWTEvent actionEvent(int modifiers) {
        return new ActionEvent(fTarget, ActionEvent.ACTION_PERFORMED, fTarget.getActionCommand(), modifiers);
    }

    public void handleAction(final int modifiers) {
        //??? Can we post right on top of other events without problems?
        //??? Do we need to check whether we got the same click that just caused us to get the lock?
        //??? Is this call inside the gb menu lock properly?
        VToolkit.postEvent(new Deferred() {
                               public void dispatch() {
                                   // The event is built at dispatch time, so it uses the action
                                   // command current then.
                                   fTarget.dispatchEvent(actionEvent(modifiers));
                               }
                 });
    }

    public final void enable() {
        setEnabled(true);
    }

    public final void disable() {
        setEnabled(false);
    }
}
