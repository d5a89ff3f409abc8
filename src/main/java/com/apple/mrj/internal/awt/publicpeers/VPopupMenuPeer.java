/*
 * Shows an AWT PopupMenu as a temporary hierarchical native menu. show converts the event position
 * to screen coordinates, or uses the current mouse location when the component has none. showAt
 * then inserts the menu, runs the native popup selection, maps the result back to the chosen
 * item's peer and fires its action. The menu is deleted again in every case.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.EventFunctions;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;

import java.awt.Component;
import java.awt.Event;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.peer.PopupMenuPeer;

import sun.awt.AWTAccessor;

class VPopupMenuPeer extends VMenuPeer implements PopupMenuPeer, ToolkitPeer {
    public VPopupMenuPeer(PopupMenu target) {
        fTarget = target;
        // A popup has no menu-bar parent, so it is always hierarchical, which makes insert install
        // it with -1.
        fIsHier = true;
        createMenuHandle();
    }
    
    public void show(Event e) {
        Component target = (Component)e.target;
        Point pt = target.getLocationOnScreen();
        if (pt == null) {
            PointStruct whereStruct = new PointStruct();
            try {
                CarbonLock.acquire();
                EventFunctions.GetMouse(whereStruct);
                // Converts the mouse position to global coordinates before it is passed on.
                QuickdrawFunctions.LocalToGlobal(whereStruct);
            } finally {
                CarbonLock.release();
            }
            // showAt takes (x, y), so H is passed before V.
            showAt(whereStruct.getH(), whereStruct.getV());
        } else {
            showAt(e.x + pt.x, e.y + pt.y);
        }
    }
    
    void showAt(int x, int y) {
        // The menu and its submenus must be installed before the native popup can show them.
        insert(true);
        
        try {
            VToolkit.sToolkit.sync();
            VToolkit.setInterruptable(false);
            int result; 
            try {
                CarbonLock.acquire();
                // showAt receives (x, y) but passes y first.
                result = fMenu.popupMenuSelect(y, x, 1);
            } finally {
                CarbonLock.release();
            }
            if (result != 0) {
                // A non-zero result holds the menu ID in its high 16 bits and the item number in
                // its low 16. For example, 0x00050003 gives menu 5 and item 3, which is fItems
                // index 2 of that menu's peer.
                int menuID = ((result & 0xFFFF0000) >> 16);
                int item = result & 0xFFFF;
                VMenuPeer mp = this;
                if (menuID != fMenu.getMenuID()) {
                    mp = (VMenuPeer)AWTAccessor.getMenuComponentAccessor().getPeer(findMenu(menuID));
                }
                VMenuItemPeer mp1 = (VMenuItemPeer)AWTAccessor.getMenuComponentAccessor().getPeer((MenuItem)mp.fItems.elementAt(item-1));
                mp1.handleAction(0);
            }
        } finally {
            VToolkit.setInterruptable(true);
            // Runs in finally, so the popup is removed even when nothing was chosen or an error
            // was thrown.
            delete();
        }
    }
}
