/*
 * Popup menu delegate that, when installed, tells each Mac-styled menu item whether its popup
 * belongs to a screen menu, judged from the popup's invoker.
 */
package com.apple.mrj.swing;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class MacPopupMenuUI extends BasicPopupMenuUI {    
    public static ComponentUI createUI(JComponent c) {
        return new MacPopupMenuUI();
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        // With no invoker yet there is nothing to classify, so the items' screen-menu flags are
        // left untouched.
        Component invoker = ((JPopupMenu) c).getInvoker();
        if (invoker != null) {
            boolean isScreenMenu = ScreenPopupFactory.isScreenMenu(invoker);
            int count = c.getComponentCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // Every child is cast to JComponent, so a popup holding any other kind of
                    // component would throw here; only items whose UI is MacMenuItemUI get the
                    // flag.
                    JComponent subComponent = (JComponent) c.getComponent(i);
                    if (subComponent instanceof JMenuItem) {
                        ButtonUI subComponentUI = ((JMenuItem) subComponent).getUI();
                        if (subComponentUI instanceof MacMenuItemUI) 
                            ((MacMenuItemUI) subComponentUI).setIsScreenMenu(isScreenMenu);
                    }
                }
            }
        }
    }
}
