/*
 * Mirrors a java.awt.Menu as a native Carbon menu. The AWT items are kept in fItems, and AWT item
 * i sits at native slot fIndexBase + i. The constructor and createMenuHandle build the native menu
 * and fill it. insert installs it in the menu bar, either as a top-level menu or as a hierarchical
 * menu, links submenu IDs through patchup and then inserts the submenus; delete undoes these
 * steps. A help-menu peer adds its items to the shared system help menu, after a separator, and
 * only one such peer (gCurrentHelpMenu) is installed at a time. Native commands reach
 * handleCommand and become action events on the item peers, and every native call runs between
 * CarbonLock.acquire and release.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.buckyball.app.CommandEvent;
import com.apple.buckyball.app.CommandEventHandler;
import com.apple.buckyball.app.CommandEventListener;
import com.apple.buckyball.app.Menu;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.MenuFunctions;
import com.apple.mrj.macos.toolbox.MenuRef;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Font;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.InputEvent;
import java.awt.peer.ComponentPeer;
import java.awt.peer.MenuComponentPeer;
import java.awt.peer.MenuItemPeer;
import java.awt.peer.MenuPeer;
import java.util.Vector;

import javax.swing.KeyStroke;

import sun.awt.AWTAccessor;

public class VMenuPeer implements MenuPeer, CommandEventListener, ToolkitPeer {
    /**
     * Leaves every field at its default; a subclass must set fTarget and fIsHier itself and then
     * call createMenuHandle, as VPopupMenuPeer does.
     */
    protected VMenuPeer(){	
    }
    VMenuPeer(java.awt.Menu target) {
        fTarget = target;
        
        MenuContainer parent = fTarget.getParent();
        // Any parent that is not a MenuBar, such as another Menu, makes this a hierarchical
        // submenu.
        fIsHier = !(parent instanceof MenuBar);
        if (!fIsHier) {
            // it's a menu bar item, so check to see if it's the help menu
            fIsHelpMenu = (((MenuBar)parent).getHelpMenu() == fTarget);
        }
        
        // fIsHelpMenu must already be decided here, because createMenuHandle uses it to choose
        // between the shared system help menu and a new native menu.
        createMenuHandle();
        
        // if the menu's parent menu is already inserted, insert this one too
        if (fIsHier) {
            // A submenu whose peer is created after its parent was inserted has missed the
            // parent's insert loop over submenus, so it inserts itself here.
            VMenuPeer parentPeer = (VMenuPeer)AWTAccessor.getMenuComponentAccessor().getPeer((java.awt.Menu)parent);
            if (parentPeer != null && parentPeer.fInserted == true) {
                insert(true);
            }
        }
    }

    /**
     * Climbs the menu containers to the first container that is not a MenuComponent, such as a
     * Frame. It then walks up the component parents to the first one with a VComponentPeer and
     * returns that peer's owning window, or null if none is found.
     */
    VFramePeer getFramePeer() {
        MenuContainer c = fTarget.getParent();
         while (c instanceof MenuComponent) {
             c = ((MenuComponent)c).getParent();
        }
        Component parent = (Component)c;
        while (parent != null) {
            ComponentPeer peer = AWTAccessor.getComponentAccessor().getPeer(parent);
            if (peer instanceof VComponentPeer) {
                return (VFramePeer) ((VComponentPeer)peer).getOwningWindow();
            }
            parent = parent.getParent();
        } 
            
        return null;
    }

    public java.awt.Menu getMenu() {
        return fTarget;
    }
    
    /**
     * Only handles commands for this peer's own native menu. For help menus fBuckyballMenu is
     * null, and their commands go to HelpCommandEventHandler instead.
     */
    public boolean handleCommand(CommandEvent e){
        com.apple.buckyball.app.Menu m = e.getMenu();
        if(m != fBuckyballMenu)
            return(false);
 
        // Native item numbers start at 1, so native item 3 maps to fTarget.getItem(2); the item
        // peer then fires its action event against the owning frame.
        if(m != null){
            // if item selected by cmd-? key, generate a menu action
            MenuComponentPeer mip = AWTAccessor.getMenuComponentAccessor().getPeer(fTarget.getItem(e.getMenuItem()-1));
     
            if(mip instanceof VMenuItemPeer)
                ((VMenuItemPeer)mip).generateEvent(getFramePeer(), 0);
            // Clears the menu-title highlight once the command has been dispatched.
            Menu.clearMenuBarHighlight();
            return(true);
        }
        
        return(false);
    }
    
    /**
     * Must run after fTarget and fIsHelpMenu are set; it fills fMenu, fHandler and fIndexBase and
     * then adds the items.
     */
    void createMenuHandle() {
        if (fIsHelpMenu) {
            // get the mac help menu
            fMenu = getHelpMenuRef();
            // fIndexBase is -1 until insert calls addAll, which sets the real offset past the
            // system help items.
            fHandler = new CommandEventHandler(gBuckyballHelpMenu, new HelpCommandEventHandler());
            fIndexBase = -1;
        } else {               
            // allocate a new mac menu object, and id
            fBuckyballMenu = Menu.createMenu(fTarget.getLabel());
            fHandler = new CommandEventHandler(fBuckyballMenu, this);
            int id = fBuckyballMenu.getMenuHandle();
            fMenu = new MenuRef(id);
            // Native items are 1-based, so AWT item 0 is native item 1.
            fIndexBase = 1;
        }
            
        // add all items to mac menu
        int nItems = fTarget.countItems();
        // For a help menu that is not yet inserted, addItem only records each item in fItems, and
        // addAll adds the native items later; for other menus they are appended at once.
        for (int i = 0; i < nItems; i++) {
            addItem(fTarget.getItem(i));
        }
        // Help menus are skipped because setEnabled changes nothing for them.
        if (fTarget.isEnabled() == false && fIsHelpMenu == false) {
            setEnabled(false);
        }
    }        
    
    /**
     * Tears down the inserted native menu and empties fItems, because createMenuHandle re-adds
     * every item from fTarget. The menu is then inserted again only if it was inserted before.
     */
    void becomeHelpMenu() {
        if (fIsHelpMenu == false) {
            boolean inserted = fInserted;
            if (fInserted) delete();
            // get rid of existing menu
            fItems = new Vector();
            fIsHelpMenu = true;
            createMenuHandle();
            if (inserted) insert(true);
        }
    }
    
    public void addSeparator() {
        // A separator is an item labelled "-", which setItemString always shows disabled.
        addItem(new MenuItem("-"));
    }
    
    public void addItem(MenuItem item) {
        // The item must be in fItems before addItemNow, because setItemString finds its native
        // slot through getItemIndex.
        fItems.addElement(item);
        
        // A help menu that is not inserted keeps its items only in fItems until addAll runs.
        if (fInserted || fIsHelpMenu == false) {
            addItemNow(item);
        }
    }
    
    protected void addItemNow(MenuItem item) {
        try {
            CarbonLock.acquire();
            // Appends a placeholder first; setItemString then writes the real text into the new
            // last slot, so the item must be the last entry in fItems.
            short itemIndex = (short) fMenu.append(" ");
            setItemString(item, item.getLabel());
            if (item instanceof java.awt.Menu) {
                // hook up submenu, if available
                VMenuPeer submenu = (VMenuPeer)AWTAccessor.getMenuComponentAccessor().getPeer(item);
                // The submenu link is deferred through fNeedPatchup and made when insert calls
                // patchup.
                if (submenu == null) {
                    // submenu peer not created yet; hook it up later in patchup()
                    fNeedPatchup = true;
                } else {
                    fMenu.setItemHierarchicalID(itemIndex, (short)submenu.getMenuID());
                }
            }
        } finally {
            CarbonLock.release();
        }
    }
        
    /**
     * For the help menu, its items go after the system help items and a separator. For example,
     * with 3 system items fIndexBase becomes 4; the separator takes slot 4, fIndexBase becomes 5,
     * and AWT item 0 lands at native slot 5. With no system items, fIndexBase stays 1 and no
     * separator is added.
     */
    protected void addAll() {
        // add all items to mac menu
        if (fIsHelpMenu) {
            // re-add separator
            try {
                CarbonLock.acquire();
                fIndexBase = fMenu.countItems() + 1;
                if (fIndexBase > 1) {
                    fMenu.append("-");
                    fIndexBase++;
                }
            } finally {
                CarbonLock.release();
            }
        }
        
        int nItems = fItems.size();
        for (int i = 0; i < nItems; i++) {
            addItemNow((MenuItem)fItems.elementAt(i));
        }
    }

    
    public void delItem(int index) {
        // index is the AWT index; delItemNow adds fIndexBase to find the native slot.
        fItems.removeElementAt(index);
        if (fInserted || fIsHelpMenu == false) {
             delItemNow(index);
        }
    }
    protected void delItemNow(int index) {
        try {
            CarbonLock.acquire();
            fMenu.deleteItem(fIndexBase + index);
        } finally {
            CarbonLock.release();
        }
    }
    protected void deleteAll() {
        int nItems = fItems.size();
        if (nItems != 1) {
            // Deletes from the highest index down, so removing an item never shifts the native
            // slots still to be deleted.
            for (int i = nItems - 1; i >= 0; i--) {
                delItemNow(i);
            }
        } else {
            delItemNow(0);
        }
        if (fIsHelpMenu) {
            // remove separator
            if (fIndexBase > 1) {
                try {
                    CarbonLock.acquire();
                    // The separator added by addAll sits just before fIndexBase.
                    fMenu.deleteItem(fIndexBase - 1);
                } finally {
                    CarbonLock.release();
                }
            }
        }
    }

    public void setLabel(String label) {
        // A help menu keeps the system help title.
        if (fIsHelpMenu == false) {
            try {
                CarbonLock.acquire();
                fMenu.setTitle(label);
                // Redraws the menu bar only when the menu is actually installed.
                if (fInserted) MenuFunctions.InvalMenuBar();
            } finally {
                CarbonLock.release();
            }
        }
    }
    
    public void setEnabled(boolean b) {
        try {
            CarbonLock.acquire();
            // Native item 0 is the menu title. The effective state is b AND fMBarEnabled (the
            // parent state given to insert), and nothing is done unless that differs from the
            // current state.
            if (fIsHelpMenu == false
                && (b && fMBarEnabled) != fMenu.isItemEnabled(0)) {
                // enable or disable menu
                fMenu.enableItem(0, b && fMBarEnabled);
                // draw menu bar if it's top level and enabling or disabling
                MenuContainer parent = fTarget.getParent();
                // For a submenu, its entry in the parent menu is enabled or disabled to match b;
                // an inserted top-level menu makes the menu bar redraw instead.
                if (parent instanceof java.awt.Menu) {
                    VMenuPeer parentPeer = (VMenuPeer)AWTAccessor.getMenuComponentAccessor().getPeer((java.awt.Menu)parent);
                    if (parentPeer != null) {
                        if (b) {
                            parentPeer.enableItem(fTarget);
                        }
                        else {
                            parentPeer.disableItem(fTarget);
                        }
                    }
                } else if (fInserted) {
                    MenuFunctions.InvalMenuBar();
                }
            }
        } finally {
            CarbonLock.release();
        }
    }
    
    public void dispose() {
    
        // The command handler is disposed first, so no commands arrive while the menu is being
        // taken down.
        if(fHandler != null){
            fHandler.dispose();
            fHandler = null;
        }
        VMenuBarPeer.deinstallMenu(this);
        
        if (fInserted) {
            if (fIsHelpMenu) {
                // For the help menu, only this peer's items and separator are removed; the shared
                // system help menu itself stays.
                deleteAll();
            } else {
                delete();
            }
            fInserted = false;
        } 
        fMenu = null;
        
        if(fBuckyballMenu != null){
           fBuckyballMenu.dispose();
           fBuckyballMenu = null;
        }
    }

    /**
     * The host draws menus in the system font, so the font is not used.
     */
    public void setFont(Font f) {
    }
    
    /**
     * Returns -1 for an item that has no parent or is not in fItems; callers then skip the native
     * update.
     */
    int getItemIndex(MenuItem item) {
        if (item.getParent() == null) {
            return -1;
        } else {
            return fItems.indexOf(item);
        }
    }
  
    void enableItem(MenuItem item) {
        // The same gate as addItem: a help menu's items have native slots only while it is
        // inserted.
        if (fInserted || fIsHelpMenu == false) {
            int itemIndex = getItemIndex(item);
            if (itemIndex != -1) {
                try {
                    CarbonLock.acquire();
                    fMenu.enableItem(itemIndex + fIndexBase);
                } finally {
                    CarbonLock.release();
                }
            }
        }
    }
    
    void disableItem(MenuItem item) {
        if (fInserted || fIsHelpMenu == false) {
            int itemIndex = getItemIndex(item);
            if (itemIndex != -1) {
                try {
                    CarbonLock.acquire();
                    fMenu.disableItem(itemIndex + fIndexBase);
                } finally {
                    CarbonLock.release();
                }
            }
        }
    }
    void disposeItem(MenuItem item) {
        int itemIndex = getItemIndex(item);
        if (itemIndex != -1) {
            delItem(itemIndex);
        }
    }
    
    void setItemString(MenuItem item, String label) {
        int itemIndex = getItemIndex(item);
        if (itemIndex != -1) {
            // set the mac item text
            if (label == "") {
                label = " ";
            }
            try {
                CarbonLock.acquire();
                fMenu.setItemText(itemIndex + fIndexBase, label);
                
                // disable all '----' items
                boolean bEnabled = item.isEnabled() && (!item.getLabel().equals("-"));
                fMenu.enableItem(itemIndex + fIndexBase, bEnabled);
            } finally {
                CarbonLock.release();
            }
            
            // The shortcut is reapplied each time the text is set.
            setItemModifiers(item, item.getShortcut());
        }
    }
    
    public void setItemMark(MenuItem item, short mark) {
        int itemIndex = getItemIndex(item);
        if (itemIndex != -1) {
            try {
                CarbonLock.acquire();
                fMenu.setItemMark(itemIndex + fIndexBase, mark);
            } finally {
                CarbonLock.release();
            }
        }
    }

    /**
     * A null shortcut clears the command key, modifiers and key glyph, except on items that carry
     * a submenu, which are left as is. Otherwise the key is mapped to a command character, or, if
     * that fails (-1), to a pair holding a character and an optional glyph. Modifier value 1 is
     * added when Shift is used.
     */
    void setItemModifiers(MenuItem item, MenuShortcut shortcut) {
        int itemIndex = getItemIndex(item);
        if (itemIndex == -1) return;
        try {
            CarbonLock.acquire();
            // clear previous modifiers
            if (shortcut == null) {
                if (fMenu.hasHierarchicalMenu((short)(itemIndex + fIndexBase)) == false) {
                    // cmd item - clear command key
                    fMenu.setItemModifiers((short)(itemIndex + fIndexBase), (byte)(0));
                    fMenu.setItemCmd((short)(itemIndex + fIndexBase), (char)0);
                    // clear virtual key
                    fMenu.setItemKeyGlyph((short)(itemIndex + fIndexBase), (short)(0));
                }
            } else {
                // set cmd modifiers
                boolean useShift = shortcut.usesShiftModifier();
                int macCmdKey = MacKeyboard.awt2menuCmd(shortcut.getKey(), useShift);
                
                if (macCmdKey != -1) {
                    fMenu.setItemCmd(itemIndex + fIndexBase, (char)macCmdKey);
                    if (useShift) {
                        fMenu.setItemModifiers((short)(itemIndex + fIndexBase), (byte)1);
                    }
                } else {
                    // virtual key
                    int[] macVirtKey = MacKeyboard.awt2menuKeyGlyph(shortcut.getKey());
                    if (macVirtKey[0] != -1) {
                        fMenu.setItemCmd((short)(itemIndex + fIndexBase), (char)macVirtKey[0]);
                        if (macVirtKey[1] != -1) {
                            fMenu.setItemKeyGlyph((short)(itemIndex + fIndexBase), (short)macVirtKey[1]);
                        }
                        if (useShift) {
                            fMenu.setItemModifiers((short)(itemIndex + fIndexBase), (byte)1);
                        }
                    }
                }
            }
        } finally {
            CarbonLock.release();
        }
    }
    
    /**
     * Unlike setItemModifiers, this maps Control, Alt and Meta as well. Native modifier bits are
     * Shift 1, Alt 2, Control 4, and 8 when Meta is absent. For example, Ctrl+Shift without Meta
     * gives 1|4|8 = 13, and Meta alone gives 0.
     */
    public void setItemKeyStroke(MenuItem item, KeyStroke k) {
        int itemIndex = getItemIndex(item);
        if (itemIndex == -1) return;
        if (k == null) {
            setItemModifiers(item, null);
            return;
        }
        try {
            CarbonLock.acquire();
            // set cmd modifiers, if available
            int javaModifiers = k.getModifiers();
            boolean useShift = (javaModifiers & InputEvent.SHIFT_MASK) > 0;

            int macCmdKey = MacKeyboard.awt2menuCmd(k.getKeyCode(), useShift);

            // Falls back to the glyph table: its first entry becomes the command character, and
            // its second, if not -1, sets the key glyph.
            if (macCmdKey == -1) {
                int[] macVirtKey = MacKeyboard.awt2menuKeyGlyph(k.getKeyCode());
                if (macVirtKey[0] != -1) {
                    macCmdKey = macVirtKey[0];
                    if (macVirtKey[1] != -1) {
                        fMenu.setItemKeyGlyph((short)(itemIndex + fIndexBase), (short)macVirtKey[1]);
                    }
                }
            }
            
            if (macCmdKey != -1) {
                fMenu.setItemCmd(itemIndex + fIndexBase, (char)macCmdKey);
                byte macModifiers = 0;
                if (useShift) macModifiers = (byte)1;
                if ((javaModifiers & InputEvent.CTRL_MASK) > 0) macModifiers |= 4;
                if ((javaModifiers & InputEvent.ALT_MASK) > 0) macModifiers |= 2;
                // inverted logic on command key
                if ((javaModifiers & InputEvent.META_MASK) == 0) macModifiers |= 8;
                fMenu.setItemModifiers((short)(itemIndex + fIndexBase), macModifiers);
            }
        } finally {
            CarbonLock.release();
        }
    }
    
    private void patchup(boolean force) {
        patchup(force, null);
    }
    
    /**
     * Writes each submenu item's hierarchical menu ID into its native slot, i + fIndexBase. target
     * lets a submenu pass itself in while the peer lookup for its menu still returns null, as
     * happens when insert runs from the submenu's constructor. fNeedPatchup stays true while any
     * submenu peer is still missing.
     */
    private void patchup(boolean force, VMenuPeer target) {
        try {
            CarbonLock.acquire();
            if (fNeedPatchup || force) {
                // reget any submenu peers needed
                fNeedPatchup = false;
                int nItems = fItems.size();
                for (int i = 0; i < nItems; i++) {
                    MenuItem item = (MenuItem)fItems.elementAt(i);
                    if (item instanceof java.awt.Menu) {
                        VMenuPeer itemPeer = (VMenuPeer)AWTAccessor.getMenuComponentAccessor().getPeer(item);
                        if (itemPeer == null) {
                            if (target != null && item == target.fTarget)
                                itemPeer = target;
                        }
                        if (itemPeer != null) {
                            fMenu.setItemHierarchicalID((short)(i + fIndexBase), (short)itemPeer.getMenuID());
                        } else {
                            fNeedPatchup = true;
                        }
                    }
                }
            }
        } finally {
            CarbonLock.release();
        }
    }
 
    /**
     * The order matters here. A help menu first claims the single help slot and adds its items, so
     * patchup can find their slots. fMBarEnabled is set before setEnabled reads it, and the parent
     * is re-patched before the native insert.
     */
    void insert(boolean parentEnabled) {
        if (fInserted == false) {
            if (fIsHelpMenu) {
                // delete existing menu; there can be only one
                if (gCurrentHelpMenu != null && gCurrentHelpMenu != this) gCurrentHelpMenu.delete();
                gCurrentHelpMenu = this;
                addAll();
            }
        }
        
        // patch up submenus
        patchup(false);
        
        fMBarEnabled = parentEnabled;
        // enable / disable this menu
        setEnabled(fTarget.isEnabled());
        
        // insert this menu
        if (fInserted == false) {
            fInserted = true;
            
            MenuContainer parentMenu = fTarget.getParent();
            if (parentMenu instanceof java.awt.Menu) {
                // force parent menu to pick up this submenu
                VMenuPeer mpp = (VMenuPeer)AWTAccessor.getMenuComponentAccessor().getPeer((java.awt.Menu)parentMenu);
                // Forces the parent to relink its submenu IDs, passing this peer in case the
                // lookup for this menu does not return it yet.
                mpp.patchup(true, this);
            }
            try {
                CarbonLock.acquire();
                // Hierarchical menus are inserted with -1 and top-level menus with 0.
                if (fIsHier) {
                    // install menu
                    fMenu.insert(-1);
                } else {
                    // install menu in top-level position
                    fMenu.insert(0);
                }
                MenuFunctions.InvalMenuBar();
            } finally {
                CarbonLock.release();
            }
            
            // insert submenus if they're there
            short cnt = fMenu.countItems();
            // Native slots from fIndexBase to the item count map back to AWT item j - fIndexBase;
            // each slot with a submenu inserts that submenu's peer in turn.
            for (int j = fIndexBase; j <= cnt; j++) {
                if (fMenu.hasHierarchicalMenu((short)j)) {
                    MenuItemPeer p = (MenuItemPeer)AWTAccessor.getMenuComponentAccessor().getPeer(fTarget.getItem(j - fIndexBase));
                    if (p instanceof VMenuPeer) {
                        ((VMenuPeer)p).insert(true);
                    }
                }
            }            
        }
    }
    
    void delete() {
        // delete this menu
        if (fInserted) {
            // fInserted is cleared first, before the submenus and this menu are removed.
            fInserted = false;
            // delete all submenus
            short cnt = fMenu.countItems();
            // Submenus are removed before their parent, walking the same slot mapping as insert.
            for (int i = fIndexBase; i <= cnt; i++) {
                if (fMenu.hasHierarchicalMenu((short)i)) {
                    MenuItemPeer p = (MenuItemPeer)AWTAccessor.getMenuComponentAccessor().getPeer(fTarget.getItem(i - fIndexBase));
                    if (p instanceof VMenuPeer) {
                        ((VMenuPeer)p).delete();
                    }
                }
            }
            
            // The help menu removes only its own items and separator and frees the help slot;
            // other menus delete their native menu and redraw the bar.
            if (fIsHelpMenu) {
                deleteAll();
                gCurrentHelpMenu = null;
            } else {
                try {
                    CarbonLock.acquire();
                    fMenu.delete();
                    MenuFunctions.InvalMenuBar();
                } finally {
                    CarbonLock.release();
                }
            }
        }
        // clear any soft enable set when inserted by mbar
        fMBarEnabled = true;
    }
    
    int getMenuID() {
        if (fIsHelpMenu) {
            // A help-menu peer reports the fixed system help menu ID, which is the same ID
            // getHelpMenuRef looks up.
            return kHMHelpMenuID;
        }
        return fMenu.getMenuID();
    }
    
    /**
     * Takes a native slot number; slots below fIndexBase (system help items or the separator)
     * return null.
     */
    MenuItem getItem(int index) {
        if (index >= fIndexBase) {
            return fTarget.getItem(index - fIndexBase);
        }
        return null;
    }
    
    /**
     * Depth-first search through the inserted submenu tree for the menu with native ID id; returns
     * null when not inserted or not found.
     */
    synchronized java.awt.Menu findMenu(int id) {
        if (fMenu != null && fInserted) {
            if (getMenuID() == id) return fTarget;
            
            int nItems = fMenu.countItems();
            for (int i = fIndexBase; i <= nItems; i++) {
                if (fMenu.hasHierarchicalMenu((short)i)) {
                    MenuItemPeer item = (MenuItemPeer)AWTAccessor.getMenuComponentAccessor().getPeer(fTarget.getItem(i - fIndexBase));
                    if (item != null && item instanceof VMenuPeer) {
                        java.awt.Menu m = ((VMenuPeer)item).findMenu(id);
                        if (m != null) {
                            return m;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    // notifications for ToolkitPeer
    public final void enable() { setEnabled(true); }
    public final void disable() { setEnabled(false); }
    
    // mac help menu
    private static final short kHMHelpMenuID = (short) -16490;
    private static Menu gBuckyballHelpMenu = null;
    private static MenuRef gHelpMenu = null;
    /**
     * Looks up the system help menu once and caches it in static fields shared by all peers. It
     * throws AWTError when neither lookup finds the menu.
     */
    private static synchronized MenuRef getHelpMenuRef() {
        if (gHelpMenu == null) {
            int id = 0;
            try {
                CarbonLock.acquire();
                id = MenuFunctions.GetMenuHandle(kHMHelpMenuID);
                // fall back to loading the menu if it isn't installed yet
                if (id == 0) id = MenuFunctions.GetMenu(kHMHelpMenuID);
            } finally {
                CarbonLock.release();
            }
            
            if (id == 0) throw new AWTError("System help menu not found!");
            gHelpMenu = new MenuRef(id);
            gBuckyballHelpMenu = new com.apple.buckyball.app.Menu(gHelpMenu.getMenu());
        }
        return gHelpMenu;
    }
    
    static class HelpCommandEventHandler implements CommandEventListener{
        public boolean handleCommand(CommandEvent e){
            if(e.getMenu() != null && gCurrentHelpMenu != null){
                // Passes the native slot straight to getItem, which subtracts fIndexBase and
                // returns null for system help items, so those commands are not handled here.
                MenuItem mi = gCurrentHelpMenu.getItem(e.getMenuItem());
                
                if(mi != null){
                    MenuComponentPeer mip = AWTAccessor.getMenuComponentAccessor().getPeer(mi);
             
                    if(mip instanceof VMenuItemPeer)
                        ((VMenuItemPeer)mip).generateEvent(gCurrentHelpMenu.getFramePeer(), 0);
                    Menu.clearMenuBarHighlight();
                    return(true);
                }
            }
            return(false);
        }
    }
    
    /**
     * fMenu is the native menu; it is null after dispose.
     */
    private static VMenuPeer gCurrentHelpMenu;    public MenuRef fMenu;

    /**
     * Holds the AWT items in native order, starting at slot fIndexBase.
     */
    Vector fItems = new Vector();
    protected java.awt.Menu fTarget;
    protected boolean fIsHier = false;

    protected Menu fBuckyballMenu;
    
    private CommandEventHandler fHandler = null;
    /**
     * True while the native menu is installed; insert and delete check it so they do not run
     * twice.
     */
    private boolean fInserted = false;
    /**
     * Set when a submenu item was added before its peer existed; the next insert then relinks it.
     */
    private boolean fNeedPatchup = false;
    /**
     * Offset from an AWT item index to its native slot: 1 for normal menus, and past the system
     * items and separator for the help menu.
     */
    private int fIndexBase = 1;
    
    private boolean fIsHelpMenu = false;
    /**
     * The enabled state given to insert by the parent; it is ANDed with the menu's own state.
     */
    private boolean fMBarEnabled = true;
    private static final boolean DEBUG = false;
}
