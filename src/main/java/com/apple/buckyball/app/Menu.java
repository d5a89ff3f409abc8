package com.apple.buckyball.app;

import com.apple.buckyball.util.TB;
import com.apple.mrj.jdirect.StringUtil;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CFBaseFunctions;
import com.apple.mrj.macos.generated.CarbonEventFunctions;
import com.apple.mrj.macos.generated.MenuFunctions;
import com.apple.mrj.macos.generated.MenuHandleOpaque;

import java.util.HashMap;
import java.util.Map;

/**
 * A Menu Manager menu as a source of command events. Every live Menu can be found again from its
 * menu handle; a menu made with <code>createMenu</code> is released by <code>dispose</code>, a
 * wrapped one stays.
 */
public class Menu extends EventSource {
    private MenuHandleOpaque fMenu;
    private boolean fOwned;

    /* Live menus by menu handle */
    private static final Map sMenus = new HashMap();
    /* The ID of the next menu made by createMenu, counting on from the Apple menu's 128 */
    private static short sNextMenuID = 129;

    /**
     * Wrap an existing menu.
     */
    public Menu(MenuHandleOpaque menu) {
        // A second Menu for the same handle replaces the first in the map; dispose checks for
        // that.
        fMenu = menu;
        synchronized (sMenus) {
            sMenus.put(new Integer(menu.getPointer()), this);
        }
    }

    /**
     * Make a new empty menu with the given title and a menu ID of its own.
     */
    public static Menu createMenu(String title) {
        short menuID;
        synchronized (sMenus) {
            // Taken under the lock, so two threads never get the same ID.
            menuID = sNextMenuID++;
        }
        Menu menu = new Menu(newMenu(menuID, title));
        // Only menus made here are disposed natively.
        menu.fOwned = true;
        return menu;
    }

    /** A new empty menu with the given ID and title */
    static MenuHandleOpaque newMenu(short menuID, String title) {
        int[] menu = new int[1];
        int cfTitle = StringUtil.toCFString(title);
        try {
            CarbonLock.acquire();
            TB.check(MenuFunctions.CreateNewMenu(menuID, 0, menu));
            TB.check(MenuFunctions.SetMenuTitleWithCFString(menu[0], cfTitle));
        } finally {
            CarbonLock.release();
            // The title string is released whether or not the menu calls succeed.
            CFBaseFunctions.CFRelease(cfTitle);
        }
        return new MenuHandleOpaque(menu[0]);
    }

    /** The Menu wrapping the given menu handle, or null if there is none */
    public static Menu getMenuFromHandle(int menuHandle) {
        synchronized (sMenus) {
            return (Menu)sMenus.get(new Integer(menuHandle));
        }
    }

    /** Remove the highlighting of the menu bar title left by a chosen menu item */
    public static void clearMenuBarHighlight() {
        try {
            CarbonLock.acquire();
            // 0 removes the highlighting from every menu title.
            MenuFunctions.HiliteMenu((short)0);
        } finally {
            CarbonLock.release();
        }
    }

    /** The menu handle, 0 once the menu is disposed */
    public int getMenuHandle() {
        // Read once into a local, so a concurrent dispose cannot clear it between the check and
        // the use.
        MenuHandleOpaque menu = fMenu;
        return menu != null ? menu.getPointer() : 0;
    }

    int getEventTargetRef() {
        return CarbonEventFunctions.GetMenuEventTarget(fMenu);
    }

    /**
     * Forget the menu, releasing it if it was made by <code>createMenu</code>. Disposing twice
     * does nothing.
     */
    public void dispose() {
        MenuHandleOpaque menu;
        synchronized (sMenus) {
            menu = fMenu;
            if (menu == null) {
                return;
            }
            fMenu = null;
            // The entry is removed only if it is still this Menu, so disposing a replaced wrapper
            // leaves the newer one findable.
            if (sMenus.get(new Integer(menu.getPointer())) == this) {
                sMenus.remove(new Integer(menu.getPointer()));
            }
        }
        // A wrapped menu belongs to its maker and is not disposed here. The native call is made
        // outside the sMenus lock.
        if (fOwned) {
            try {
                CarbonLock.acquire();
                MenuFunctions.DisposeMenu(menu.getPointer());
            } finally {
                CarbonLock.release();
            }
        }
    }
}
