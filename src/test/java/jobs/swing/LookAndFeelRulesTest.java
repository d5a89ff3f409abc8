package jobs.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.apple.mrj.swing.MacLookAndFeel;

import java.awt.Event;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import jobs.HostStart;

import org.junit.jupiter.api.Test;

/**
 * The rules that the look and feel's jobs rest on: which look and feel counts as supported, the
 * modifier glyphs of menu shortcuts, what the key-typed action of the text components types, and
 * the tool bar border's room for its drag handle.
 */
class LookAndFeelRulesTest extends HostStart
{
    /** Only the system look and feel's own class is supported, never a subclass. */
    @Test
    void aSubclassIsNotSupported()
    {
        assertFalse(new MacLookAndFeel() { }.isSupportedLookAndFeel());
    }

    /**
     * Command, shift, option, control; with cmdFirst the reverse. Alt and alt graph share the
     * option glyph; any other modifier bit gives AWT's text for the whole mask.
     */
    @Test
    void keyModifierGlyphs()
    {
        int all = Event.META_MASK | Event.SHIFT_MASK | Event.ALT_MASK | Event.CTRL_MASK;
        assertEquals("\u2318\u21e7\u2325\u2303", MacLookAndFeel.getKeyModifiersText(all, false));
        assertEquals("\u2303\u2325\u21e7\u2318", MacLookAndFeel.getKeyModifiersText(all, true));
        assertEquals("\u2325", MacLookAndFeel.getKeyModifiersText(Event.ALT_MASK | 32, false));
        assertEquals("\u2325", MacLookAndFeel.getKeyModifiersText(32, true));
        assertEquals(KeyEvent.getKeyModifiersText(16 | Event.META_MASK), MacLookAndFeel.getKeyModifiersText(16 | Event.META_MASK, false));
    }

    /**
     * A typed key goes in unless Command is held, its first character is a control character or
     * DEL, or the text is read-only or disabled.
     */
    @Test
    void keyTypedActionTypesNoCommandOrControlKeys()
    {
        JTextField field = new JTextField("ab");
        Action typed = new MacLookAndFeel.MacKeyTypedAction();
        type(typed, field, "c", 0);
        assertEquals("abc", field.getText());
        type(typed, field, "d", Event.META_MASK);
        type(typed, field, "\u0001", 0);
        type(typed, field, "\u007f", 0);
        type(typed, field, "", 0);
        assertEquals("abc", field.getText());
        type(typed, field, "e", Event.ALT_MASK | Event.SHIFT_MASK);
        assertEquals("abce", field.getText());
        field.setEditable(false);
        type(typed, field, "f", 0);
        field.setEditable(true);
        field.setEnabled(false);
        type(typed, field, "g", 0);
        assertEquals("abce", field.getText());
    }

    private static void type(Action typed, JTextField field, String text, int modifiers)
    {
        field.setCaretPosition(field.getDocument().getLength());
        typed.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text, modifiers));
    }

    /**
     * 2 on every side; a floatable tool bar takes 12 for its handle, on the left when horizontal
     * and at the top when vertical; the margin comes on top.
     */
    @Test
    void toolBarBorderLeavesRoomForTheHandle()
    {
        MacLookAndFeel.ToolBarBorder border = new MacLookAndFeel.ToolBarBorder();
        JToolBar bar = new JToolBar(JToolBar.HORIZONTAL);
        bar.setMargin(new Insets(0, 0, 0, 0));
        assertEquals(new Insets(2, 12, 2, 2), border.getBorderInsets(bar));
        bar.setMargin(new Insets(1, 2, 3, 4));
        assertEquals(new Insets(3, 14, 5, 6), border.getBorderInsets(bar));
        bar.setOrientation(JToolBar.VERTICAL);
        bar.setMargin(new Insets(0, 0, 0, 0));
        assertEquals(new Insets(12, 2, 2, 2), border.getBorderInsets(bar));
        bar.setFloatable(false);
        assertEquals(new Insets(2, 2, 2, 2), border.getBorderInsets(bar));
    }
}
