/*
 * Builds a frame with a menu bar and a canvas holding a popup, then checks the menu peers and the
 * path of a command key. The bar has a File menu with a shortcut item, a separator, a checkbox
 * item and a submenu, plus a help menu. Changes the program makes once the menus have peers must
 * go through without failing, and a command key handed over by the host must reach the item
 * through its current shortcut. The two constants are the host's modifier bits passed to the key
 * helper.
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.publicpeers.VMenuBarPeer;
import com.apple.mrj.internal.awt.publicpeers.VMenuPeer;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Menu bars, menus, items and popup menus on their peers, and the command key reaching an item. */
class MenusTest extends AWTJob {

    /**
     * The command key's modifier bit as the host hands it over; the test expects it to arrive on
     * the action as META_MASK.
     */
    static final int kCmdKey = 0x100;
    /**
     * The shift key's modifier bit, needed for the shifted shortcut set later.
     */
    static final int kShiftKey = 0x200;

    @Test
    void menusTakeTheProgramsChangesAndTheCommandKeyReachesTheItem() throws Exception {
        List<AWTEvent> events = new ArrayList<>();
        MenuBar bar = new MenuBar();
        Menu file = new Menu("File");
        // Command-O at first; changed below to a shifted P.
        MenuItem open = new MenuItem("Open", new MenuShortcut(KeyEvent.VK_O));
        open.addActionListener(events::add);
        CheckboxMenuItem check = new CheckboxMenuItem("Check", true);
        Menu sub = new Menu("More");
        sub.add("Inner");
        file.add(open);
        file.addSeparator();
        file.add(check);
        file.add(sub);
        bar.add(file);
        Menu help = new Menu("Help");
        help.add("About");
        bar.setHelpMenu(help); // shares the system help menu
        Canvas canvas = place(new Canvas(), 10, 10, 100, 50);
        PopupMenu popup = new PopupMenu("Popup");
        popup.add("First");
        // The popup belongs to the canvas, which is where it is shown later.
        canvas.add(popup);
        Frame frame = open(new Frame("Menus"));
        // With no layout the canvas keeps the bounds it was placed with; the menu bar is set
        // before the frame is shown.
        frame.setLayout(null);
        frame.add(canvas);
        frame.setMenuBar(bar);
        frame.setBounds(10, 40, 300, 200);
        frame.setVisible(true);
        ((VFramePeer) peer(frame)).handleActivate(); // the host activates the window: its menus go in
        settle();

        assertInstanceOf(VMenuBarPeer.class, peer(bar));
        VMenuPeer filePeer = peer(file);
        VMenuPeer subPeer = peer(sub);
        assertSame(file, filePeer.getMenu());
        // The File menu's host menu pointer, compared with the submenu's and looked up again
        // below.
        int fileMenu = filePeer.fMenu.getMenu().getPointer();
        assertNotEquals(fileMenu, subPeer.fMenu.getMenu().getPointer()); // each menu a host menu of its own
        assertNotNull(com.apple.buckyball.app.Menu.getMenuFromHandle(fileMenu)); // commands find it again

        // Each change below goes to the live peers; only the checkbox state and the new shortcut's
        // effect are asserted.
        file.insert(new MenuItem("New"), 0);
        file.remove(0);
        open.setLabel("Open...");
        open.setEnabled(false);
        open.setEnabled(true);
        // The second argument makes the shortcut need shift, so command-shift-P now fires Open.
        open.setShortcut(new MenuShortcut(KeyEvent.VK_P, true));
        check.setState(false);
        assertFalse(check.getState());
        file.setLabel("Document");
        file.setEnabled(false);
        file.setEnabled(true);
        popup.show(canvas, 5, 5);

        type(frame, 'p', 35, kCmdKey | kShiftKey); // command-shift-P, as the host hands it over
        // The first recorded action must come from Open, carry its new label as the command and
        // have the command key as META_MASK.
        ActionEvent action = (ActionEvent) events.get(0);
        assertSame(open, action.getSource());
        assertEquals("Open...", action.getActionCommand());
        assertTrue((action.getModifiers() & InputEvent.META_MASK) != 0);

        type(frame, 'o', 31, kCmdKey); // no longer its shortcut
        assertEquals(1, events.size());

        // Taking the bar off and putting it back must not fail; removing File after that leaves
        // one menu.
        frame.setMenuBar(null);
        frame.setMenuBar(bar);
        bar.remove(file);
        assertEquals(1, bar.getMenuCount()); // the help menu
    }
}
