package com.apple.buckyball.app;

import com.apple.buckyball.util.TB;
import com.apple.mrj.jdirect.StringUtil;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CFBaseFunctions;
import com.apple.mrj.macos.generated.MenuFunctions;
import com.apple.mrj.macos.generated.MenuHandleOpaque;

/**
 * The application's Apple menu: titled with the apple character, and holding an about item that
 * sends the about command ('abou') when the application has a name.
 */
class AppleMenu extends Menu {
    /**
     * Make the Apple menu with the given menu ID. <code>aboutItem</code> is the text of the about
     * item, or null for none.
     */
    AppleMenu(short menuID, String aboutItem) {
        // the apple character of the system font
        super(newMenu(menuID, "\u0014"));
        // A null aboutItem leaves the Apple menu without items.
        if (aboutItem != null) {
            int cfText = StringUtil.toCFString(aboutItem);
            try {
                CarbonLock.acquire();
                // command 'abou'
                TB.check(MenuFunctions.AppendMenuItemTextWithCFString(getMenuHandle(), cfText, 0, 1633841013, null));
            } finally {
                // The lock and the CF string are given up whether or not appending succeeds.
                CarbonLock.release();
                CFBaseFunctions.CFRelease(cfText);
            }
        }
    }

    /** Install the menu in the menu bar. */
    void add() {
        try {
            CarbonLock.acquire();
            // A before-ID of 0 adds the menu after the menus already in the menu bar.
            MenuFunctions.InsertMenu(new MenuHandleOpaque(getMenuHandle()), (short)0);
            // The menu bar is redrawn so the new menu shows.
            MenuFunctions.DrawMenuBar();
        } finally {
            CarbonLock.release();
        }
    }
}
