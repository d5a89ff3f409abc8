package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.MenuFunctions;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.peer.MenuBarPeer;
import java.util.Vector;

import sun.awt.AWTAccessor;

/**
 * Peer for menu bars
 *
 */
public class VMenuBarPeer implements MenuBarPeer, ToolkitPeer {

    private boolean fEnabled = true;
    /**
     * Shared by every menu bar peer; each peer appears at most once, since additions check
     * contains first.
     */
    private static Vector sInstalledMenus = new Vector();    // list of all of the installed menus

    public VMenuBarPeer(MenuBar target) {
        fTarget = target;
        fInstalled = false;
    }

    /**
     * An uninstalled bar keeps its target, so it can still be installed later.
     */
    public synchronized void dispose() {
        if (fInstalled == true) {
            removeMenus();
            fTarget = null;
        }
    }

    /**
     * The host draws menus in the system font, so the font is not used.
     */
    public void setFont(Font f) {
    }

    VFramePeer getFramePeer() {
        // Assumes the menu bar's parent is a Frame; a different parent throws ClassCastException.
        return (VFramePeer) AWTAccessor.getComponentAccessor().getPeer((Frame)fTarget.getParent());
    }

    /**
     * Add a menu to the menu bar.  The menu should only actually be
     * added if we're currently installed.  If we're not installed, then
     * the menu will be added when we become installed.
     */
    public synchronized void addMenu(Menu menu) {
        // While not installed, nothing is recorded; installMenus picks up every current menu
        // later.
        if (fInstalled) {
            VMenuPeer peer = (VMenuPeer) AWTAccessor.getMenuComponentAccessor().getPeer(menu);

            if (DEBUG) { System.out.println("addMenu " + menu + " " + peer); }

            if (peer != null) {
                //??? Here we're duplicating the test to catch possible errors
                if (!sInstalledMenus.contains(peer)) sInstalledMenus.addElement(peer);
                // New menus take the bar's current enabled state, set at install time.
                peer.insert(fEnabled);          // put it on with the proper enabled/disabled state
            }
        }
    }


    /**
     * Delete a menu at a given index.
     * Note: don't need to acquire yieldToThreadsLock
     */
    public synchronized void delMenu(int index) {
        // The index refers to the target's menu list; a menu without a peer is skipped.
        VMenuPeer peer = (VMenuPeer) AWTAccessor.getMenuComponentAccessor().getPeer(fTarget.getMenu(index));
        if (peer != null) {
            deinstallMenu(peer);
            peer.delete();
        }
    }


    /**
     * Add a help menu to the menu bar
     */
    public synchronized void addHelpMenu(Menu menu) {
        VMenuPeer peer = (VMenuPeer)AWTAccessor.getMenuComponentAccessor().getPeer(menu);
        if (peer != null) {
            peer.becomeHelpMenu();
        }

        // The help-menu role is set even when not installed; the Mac menu bar is only invalidated
        // when installed.
        if (fInstalled) {
            try {
                // Carbon calls are made under CarbonLock, released in finally even if the call
                // throws.
                CarbonLock.acquire();
                MenuFunctions.InvalMenuBar (); // invalidate for refresh
            } finally {
                CarbonLock.release();
            }
        }
    }


    /**
     * Install menus on the Mac menu bar. This notifies the peers of the full menu lists
     * to cause them to be globalized (for help menu), etc.,
     * and install them on the menu bar
     * Note: don't need to acquire yieldToThreadsLock
     *
     */
    public synchronized void installMenus(boolean enableit) {
        // A second install is ignored, so enableit only applies on the first call.
        if (!fInstalled) {
            fInstalled = true;
            fEnabled = enableit;

            // first install menus from our current menubar

            int count = fTarget.countMenus();
            for (int i = 0; i < count; i++) {
                // Each menu is handled on its own, so one failing menu does not stop the rest from
                // being installed.
                try {
                    MenuComponent tmp = fTarget.getMenu(i);
                    VMenuPeer p = (VMenuPeer) AWTAccessor.getMenuComponentAccessor().getPeer(tmp);
                    if (p != null) {
                                                //??? Do I want to put this here or in vmenupeer?
                        p.insert(enableit);
                        if (DEBUG) { System.out.println("installMenus "+ tmp + " " + p); }
                        // put on queue
                        //??? Here we're explicitly duplicating the test in deinstallMenus
                        if (!sInstalledMenus.contains(p)) sInstalledMenus.addElement(p);
                    }
                } catch (Exception e) { // by the time we are here, the menu has been nuked?? really?
                    System.out.println("Exception in VMenuBarPeer.installMenus:");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes all menus from the menu bar
     * Note: don't need to acquire yieldToThreadsLock
     */
    public synchronized void removeMenus() {
        if (fInstalled == true) {

            fInstalled = false;

            //??? we should only do this if we're the last installed menu bar

            // remove them from the Mac menu bar and free all resources.

            int count = sInstalledMenus.size();
            // Walks the shared list but deletes only menus whose parent is this bar; entries stay
            // in the list.
            for (int i = 0; i < count; i++) {
                VMenuPeer p = (VMenuPeer) sInstalledMenus.elementAt(i);
                if (p != null) {
                    if (DEBUG) { System.out.println("removeMenus " + p); }
                    //??? we should only remove our own help menu
                    if (p.getMenu().getParent() == fTarget) {//??? this check doesn't happen for helpmenu
                        p.delete();
                    }
                }
            }
            //??? Should we remove from our list at this point?
        }
    }


    public static void deinstallMenu(VMenuPeer peer) {
        // Locks the shared list rather than an instance, since this static method is called from
        // any bar.
        synchronized(sInstalledMenus) {
            // Loops to remove every copy of the peer, not only the first.
            while (sInstalledMenus.contains(peer)) {
                sInstalledMenus.removeElementAt(sInstalledMenus.indexOf(peer));
            }
        }
    }

    private MenuBar fTarget;
    private boolean fInstalled; // set by installMenus; clear by removeMenus

    private static boolean DEBUG = false;
}
