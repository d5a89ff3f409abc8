package jobs.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.MenuDefInterface;
import com.apple.mrj.swing.MacButtonUI;
import com.apple.mrj.swing.MacCaret;
import com.apple.mrj.swing.MacDnDCaret;
import com.apple.mrj.swing.MacIndeterminateBarUI;
import com.apple.mrj.swing.MacLookAndFeel;
import com.apple.mrj.swing.MacScrollBarUI;
import com.apple.mrj.swing.ThemeBorder;
import com.apple.mrj.swing.ThemeButton;
import com.apple.mrj.swing.ThemeWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JDesktopPane;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

import jobs.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the look and feel, in a Swing program that sets it on VToolkit, with the host
 * answering the Appearance, Menu and QuickDraw calls through its stand-in.
 */
class LookAndFeelJobsTest extends HostStart
{
    /**
     * Set by show and disposed after each test. It stays null in a test that shows nothing.
     */
    JFrame fFrame;
    /** When the host's last press was. */
    long fWhen = System.currentTimeMillis();

    @BeforeAll
    static void start() throws Exception
    {
        Swing.start();
    }

    @BeforeEach
    void clearErrors()
    {
        // Cleared before each test so that each "[]" check sees only that test's errors.
        sErrors.clear();
    }

    @AfterEach
    void dispose() throws Exception
    {
        if (fFrame != null)
            onEdt(fFrame::dispose);
    }

    /** An icon that records the components it is painted for. */
    static class PaintedIcon implements Icon
    {
        final List<java.awt.Component> fPaintedFor = Collections.synchronizedList(new ArrayList<>());

        public void paintIcon(java.awt.Component c, Graphics g, int x, int y)
        {
            // A synchronized list, because it is filled during painting and read on both the AWT
            // thread and the test thread.
            fPaintedFor.add(c);
        }

        public int getIconWidth()
        {
            return 8;
        }

        public int getIconHeight()
        {
            return 8;
        }
    }

    /** A frame holding the component, shown. */
    JFrame show(java.awt.Component c) throws Exception
    {
        onEdt(() -> {
            fFrame = new JFrame("Job");
            fFrame.getContentPane().add(c);
            fFrame.pack();
            fFrame.setVisible(true);
        });
        return fFrame;
    }

    /**
     * The look and feel installs its theme defaults (borders, icons, fonts, colours, key
     * bindings, the basic strings), and a frame with the usual components gets its UIs, is laid
     * out, shown and painted through the theme classes without an error.
     */
    @Test
    void setsItsDefaultsAndPaintsAFrame() throws Exception
    {
        assertInstanceOf(MacLookAndFeel.class, UIManager.getLookAndFeel());
        assertInstanceOf(ThemeButton.class, UIManager.getBorder("Button.border"));
        assertInstanceOf(ThemeButton.class, UIManager.getIcon("CheckBox.icon"));
        assertInstanceOf(ThemeBorder.class, UIManager.getBorder("TextField.border"));
        assertNotNull(UIManager.getColor("window"));
        assertEquals(12, UIManager.getFont("TextField.font").getSize());
        assertInstanceOf(JTextComponent.KeyBinding[].class, UIManager.get("TextArea.keyBindings"));
        assertNotNull(UIManager.getString("OptionPane.okButtonText"));

        JPanel panel = new JPanel(new BorderLayout());
        JButton ok = new JButton("OK");
        JPopupMenu popup = new JPopupMenu();
        onEdt(() -> {
            JToolBar tools = new JToolBar();
            tools.add(new JButton("Tool"));
            panel.add(tools, BorderLayout.NORTH);
            JPanel controls = new JPanel();
            controls.add(ok);
            controls.add(new JCheckBox("Check", true));
            controls.add(new JTextField("field", 8));
            controls.add(new JScrollPane(new JTextArea("area\ntext", 3, 8)));
            controls.add(new JScrollPane(new JList<>(new String[] { "a", "b", "c", "d", "e", "f" })));
            controls.add(new JProgressBar(0, 100));
            panel.add(controls);
            popup.add(new JMenuItem("Cut"));
            panel.setComponentPopupMenu(popup);
        });
        show(panel);
        onEdt(() -> {
            JMenuBar bar = new JMenuBar();
            JMenu file = new JMenu("File");
            file.add(new JMenuItem("Open"));
            bar.add(file);
            // The menu bar is set after the frame is showing, so a bar is added to a live frame.
            fFrame.setJMenuBar(bar);
            fFrame.validate();
            assertTrue(ok.isShowing());
            assertInstanceOf(MacButtonUI.class, ok.getUI());
            assertTrue(ok.getWidth() > 0);
            // Painting directly runs the theme painting inside this block. repaint also queues an
            // ordinary update.
            fFrame.paint(fFrame.getGraphics());
            fFrame.repaint();
        });
        // Gives the queued repaint time to run before the errors are checked.
        Swing.pause(200);
        assertEquals("[]", sErrors.toString());
    }

    /**
     * A spinner, a formatted text field and a colour chooser (whose panels hold spinners) are
     * made with the later platform's defaults, laid out at a size and painted.
     */
    @Test
    void spinnerFormattedFieldAndColorChooser() throws Exception
    {
        JPanel panel = new JPanel();
        onEdt(() -> {
            panel.add(new JSpinner());
            panel.add(new JFormattedTextField(42));
            panel.add(new JColorChooser());
        });
        show(panel);
        onEdt(() -> {
            for (java.awt.Component c : panel.getComponents())
                assertTrue(c.getWidth() > 0 && c.getHeight() > 0, c.getClass() + ": " + c.getSize());
            fFrame.paint(fFrame.getGraphics());
        });
        assertEquals("[]", sErrors.toString());
    }

    /**
     * The root pane's default button is repainted over and over (its pulse) while it is the
     * default button of a showing root pane, and no more once it is not.
     */
    @Test
    void defaultButtonPulses() throws Exception
    {
        JButton ok = new JButton("OK");
        show(ok);
        try (Swing.Repaints repaints = new Swing.Repaints())
        {
            onEdt(() -> fFrame.getRootPane().setDefaultButton(ok));
            Swing.pause(400);
            // In 400 ms the pulse must have repainted the button at least 3 times.
            assertTrue(repaints.of(ok) >= 3, "pulses: " + repaints.of(ok));

            onEdt(() -> fFrame.getRootPane().setDefaultButton(null));
            // The pause comes before the clear, so repaints queued before the change are not
            // counted. The next 300 ms must then have none.
            Swing.pause(100);
            repaints.clear();
            Swing.pause(300);
            assertEquals(0, repaints.of(ok));
        }
    }

    /**
     * A default button whose window is hidden stops pulsing, and pulses again once the window is
     * shown and the host activates it.
     */
    @Test
    void defaultButtonPulsesAgainOnceItsWindowIsBack() throws Exception
    {
        JButton ok = new JButton("OK");
        show(ok);
        onEdt(() -> fFrame.getRootPane().setDefaultButton(ok));
        // The frame is hidden after the default button is set, and the pause lets the pulse stop.
        onEdt(() -> fFrame.setVisible(false));
        Swing.pause(200);
        try (Swing.Repaints repaints = new Swing.Repaints())
        {
            onEdt(() -> fFrame.setVisible(true));
            VFramePeer peer = peer(fFrame);
            // Showing the frame is followed by the host's activation, as in a real session.
            peer.handleActivate();
            Swing.pause(400);
            assertTrue(repaints.of(ok) >= 3, "pulses: " + repaints.of(ok));
        }
    }

    /**
     * A scroll bar repaints its track and thumb when its model changes, and follows a new model
     * and not the old one.
     */
    @Test
    void scrollBarFollowsItsModel() throws Exception
    {
        JScrollBar bar = new JScrollBar(JScrollBar.VERTICAL, 10, 10, 0, 100);
        show(bar);
        assertInstanceOf(MacScrollBarUI.class, bar.getUI());
        try (Swing.Repaints repaints = new Swing.Repaints())
        {
            onEdt(() -> bar.setValue(50));
            assertTrue(repaints.of(bar) > 0);

            DefaultBoundedRangeModel old = (DefaultBoundedRangeModel) bar.getModel();
            onEdt(() -> bar.setModel(new DefaultBoundedRangeModel(0, 20, 0, 200)));
            // Cleared after setModel, since setting a model repaints by itself.
            repaints.clear();
            // A change to the old model must not repaint the bar. Only the new model is followed.
            onEdt(() -> old.setValue(70));
            assertEquals(0, repaints.of(bar));
            onEdt(() -> bar.setValue(90));
            assertTrue(repaints.of(bar) > 0);
        }
    }

    /** A progress bar of unknown length that UIs by its UI class ID. */
    static class IndeterminateBar extends JProgressBar
    {
        public String getUIClassID()
        {
            // This ID makes the UI manager give the bar MacIndeterminateBarUI.
            return "IndeterminateBarUI";
        }
    }

    /**
     * Once a shown, enabled progress bar is painted, its timer repaints its 14-pixel bar strip over
     * and over, for the indeterminate bar too; disabling the bar stops it.
     */
    @Test
    void progressBarTimerAnimatesTheBar() throws Exception
    {
        IndeterminateBar bar = new IndeterminateBar();
        assertInstanceOf(MacIndeterminateBarUI.class, bar.getUI());
        show(bar);
        try (Swing.Repaints repaints = new Swing.Repaints())
        {
            // the window's first update: the bar's paint starts the timer
            onEdt(() -> fFrame.paint(fFrame.getGraphics()));
            Swing.pause(300);
            assertTrue(repaints.of(bar) >= 3, "frames: " + repaints.of(bar));
            // The animated strip is the bar's full width and 14 pixels high, at its top left.
            assertTrue(repaints.fRects.contains(new Rectangle(0, 0, bar.getWidth(), 14)));

            onEdt(() -> bar.setEnabled(false));
            repaints.clear();
            Swing.pause(200);
            // At most 1 allows one repaint that was already queued when the bar was disabled.
            assertTrue(repaints.of(bar) <= 1);
        }
    }

    /**
     * The popup factory gives a JMenu of the screen menu bar the popup of its screen menu: an AWT
     * menu in the frame's menu bar with one item for each of the JMenu's components, drawn and
     * tracked by its menu definition through the Menu Manager's messages: drawing the menu paints
     * its items through their UIs. Any other popup menu gets a window of its own.
     */
    @Test
    void popupsForScreenMenusAndPopupMenus() throws Exception
    {
        JMenu file = new JMenu("File");
        PaintedIcon openIcon = new PaintedIcon();
        JMenuItem open = new JMenuItem("Open", openIcon);
        JPanel panel = new JPanel();
        JPopupMenu popupMenu = new JPopupMenu();
        Popup[] popups = new Popup[2];
        show(panel);
        onEdt(() -> {
            file.add(open);
            file.addSeparator();
            file.add(new JCheckBoxMenuItem("Check"));
            JMenuBar bar = new JMenuBar();
            bar.add(file);
            fFrame.setJMenuBar(bar);
            fFrame.validate();
            popups[0] = PopupFactory.getSharedInstance().getPopup(file, file.getPopupMenu(), 0, 0);
            // A second request for the same menu must return the same popup.
            popups[1] = PopupFactory.getSharedInstance().getPopup(file, file.getPopupMenu(), 0, 0);
        });
        Menu screenMenu = fFrame.getMenuBar().getMenu(0);
        assertEquals("File", screenMenu.getLabel());
        // Open, the separator and Check. The separator's item is labelled "-".
        assertEquals(3, screenMenu.getItemCount());
        assertEquals("-", screenMenu.getItem(1).getLabel());
        assertSame(popups[0], popups[1]);

        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is captured to check that no "custom menu procedure" message is printed. It
        // is put back in finally.
        System.setErr(new PrintStream(printed, true));
        try
        {
            MenuDefInterface mdef = (MenuDefInterface) popups[0];
            // draw, size, calc item, theme savvy, init, find item, hilite item, draw items; the
            // Menu Manager calls with the Carbon lock held
            for (short message : new short[] { 0, 2, 5, 7, 8, 10, 11, 12 })
                onEdt(() -> {
                    // The lock is taken on the AWT thread around each message and released in
                    // finally, so a message that throws does not leave it held.
                    CarbonLock.acquire();
                    try
                    {
                        mdef.MenuDef(message, 0, 0x1000, 0, 0x2000);
                    }
                    finally
                    {
                        CarbonLock.release();
                    }
                });
        }
        finally
        {
            System.setErr(err);
        }
        assertFalse(printed.toString().contains("custom menu procedure"), printed.toString());
        assertTrue(openIcon.fPaintedFor.contains(open));

        onEdt(() -> {
            popupMenu.add(new JMenuItem("Cut"));
            popupMenu.show(panel, 5, 5);
        });
        // A popup menu outside the screen menus gets its own JWindow, owned by the frame.
        JWindow window = (JWindow) SwingUtilities.getWindowAncestor(popupMenu);
        assertTrue(window.isVisible());
        assertSame(fFrame, window.getOwner());
        onEdt(() -> popupMenu.setVisible(false));
        // Hiding the popup disposes its window.
        assertFalse(window.isDisplayable());
        assertEquals("[]", sErrors.toString());
    }

    /**
     * An editable text component gets the caret with text drag and drop, which makes it a drop
     * target; a password field and a read-only text get the plain caret; typed keys go to the
     * look and feel's key-typed action. In the focused field, a press in the selection that the
     * mouse drags on starts a drag of the selected text with the host, and leaves the selection
     * as it was, each time; a press and release there puts the caret where it was pressed. A new
     * caret takes the drag and drop away.
     */
    @Test
    void textCaretsAndTextDragAndDrop() throws Exception
    {
        JTextField field = new JTextField("hello world", 20);
        JTextArea readOnly = new JTextArea("text");
        onEdt(() -> {
            readOnly.setEditable(false);
            // updateUI runs after setEditable(false), because the caret is chosen when the UI is
            // installed.
            readOnly.updateUI();
        });
        assertInstanceOf(MacDnDCaret.class, field.getCaret());
        assertInstanceOf(MacCaret.class, new JPasswordField().getCaret());
        assertFalse(readOnly.getCaret() instanceof MacDnDCaret);
        assertInstanceOf(MacCaret.class, readOnly.getCaret());
        assertInstanceOf(MacLookAndFeel.MacKeyTypedAction.class, field.getKeymap().getDefaultAction());

        show(field);
        DropTarget target = field.getDropTarget();
        // The exact class is checked: a plain DropTarget, not a subclass.
        assertSame(DropTarget.class, target.getClass());
        assertTrue(target.isActive());

        VFramePeer peer = peer(fFrame);
        peer.handleActivate(); // the host activates the window it shows
        Swing.pause(0);
        // The first press, with no drag, gives the field focus.
        press(peer, field, 0, 0);
        assertTrue(field.hasFocus());
        onEdt(() -> field.select(0, 5));
        // A second drag on the same selection must also start a drag and again leave "hello"
        // selected.
        for (int drag = 0; drag < 2; drag++)
        {
            // Dragging 16 pixels sends 4 drag events from inside the selection of offsets 0 to 5.
            press(peer, field, 2, 16);
            assertEquals("hello", field.getSelectedText());
        }
        // A press and release with no drag clears the selection and puts the caret at offset 2.
        press(peer, field, 2, 0);
        assertNull(field.getSelectedText());
        assertEquals(field.viewToModel2D(inField(field, 2)), field.getCaretPosition());

        // Replacing the caret must deactivate the field's drop target.
        onEdt(() -> field.setCaret(new DefaultCaret()));
        assertFalse(target.isActive());
        assertEquals("[]", sErrors.toString());
    }

    /** A point of the field just inside the character at offset. */
    static Point inField(JTextField field, int offset) throws Exception
    {
        Rectangle2D r = field.modelToView2D(offset);
        // 2 pixels into the character, so the point resolves to this offset and not the boundary
        // before it. Vertically it is at the character's centre.
        return new Point((int) r.getX() + 2, (int) r.getCenterY());
    }

    /**
     * The host presses the mouse on the field at the character at offset, drags it right by
     * dragBy in steps of 4 and releases it; a second apart from the last press, so never a double
     * click.
     */
    void press(VFramePeer peer, JTextField field, int offset, int dragBy) throws Exception
    {
        Point p = SwingUtilities.convertPoint(field, inField(field, offset), fFrame);
        long when = fWhen += 1000;
        peer.handleClick((short) p.x, (short) p.y, InputEvent.BUTTON1_MASK, when);
        Swing.pause(0);
        // Steps at x = 4, 8, … up to dragBy. dragBy 16 gives 4 drag events and dragBy 0 gives
        // none.
        for (int x = 4; x <= dragBy; x += 4)
        {
            peer.handleMouseDragged(p.x + x, p.y, InputEvent.BUTTON1_MASK, when + x);
            Swing.pause(0);
        }
        // The release is at the last drag point, 100 ms after the press, which is after every drag
        // as long as dragBy stays below 100.
        peer.handleMouseReleased(p.x + dragBy, p.y, InputEvent.BUTTON1_MASK, when + 100);
        Swing.pause(0);
    }

    /**
     * An internal frame's theme window border draws its frame, title bar and title through the
     * Appearance calls (there is no title pane), around a text field in its theme border: past
     * the frame and title region calls it paints the frame's icon in the title. A press in the
     * frame selects it.
     */
    @Test
    void themeBordersAndWindowTitles() throws Exception
    {
        JDesktopPane desktop = new JDesktopPane();
        JInternalFrame inner = new JInternalFrame("Inner", true, true, true, true);
        PaintedIcon frameIcon = new PaintedIcon();
        onEdt(() -> {
            inner.setFrameIcon(frameIcon);
            inner.getContentPane().add(new JTextField("text", 8));
            inner.setBounds(10, 10, 160, 100);
            inner.setVisible(true);
            desktop.add(inner);
            desktop.setPreferredSize(new Dimension(300, 200));
        });
        show(desktop);
        assertInstanceOf(ThemeWindow.class, inner.getBorder());
        // There is no title pane, so the title bar and title come only from the border.
        assertNull(((BasicInternalFrameUI) inner.getUI()).getNorthPane());
        onEdt(() -> {
            fFrame.paint(fFrame.getGraphics());
            assertTrue(frameIcon.fPaintedFor.contains(inner));
            assertFalse(inner.isSelected());
            // The press and release at (5, 5) fall in the frame's top-left corner, on its border
            // and not its content.
            inner.dispatchEvent(new MouseEvent(inner, MouseEvent.MOUSE_PRESSED, 0L, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            inner.dispatchEvent(new MouseEvent(inner, MouseEvent.MOUSE_RELEASED, 0L, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            assertTrue(inner.isSelected());
        });
        Swing.pause(100);
        assertEquals("[]", sErrors.toString());
    }
}
