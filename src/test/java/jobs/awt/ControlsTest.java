/*
 * Drives the AWT controls on this runtime in two ways: clicks handed to the frame's peer as the
 * host would hand them, and calls from the program. The first test checks that listeners get their
 * events in click order, that a checkbox group moves its selection, and that a disabled button
 * ignores clicks. The second checks that a label, a choice and a scrollbar accept the program's
 * changes, and that a click in the scrollbar track changes its value.
 */
package jobs.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.publicpeers.LWScrollbarPeer;
import com.apple.mrj.internal.awt.publicpeers.VCheckboxPeer;
import com.apple.mrj.internal.awt.publicpeers.VLabelPeer;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Buttons, checkboxes, choices, labels and scrollbars: what the program and the host's clicks change. */
class ControlsTest extends AWTJob {

    @Test
    void clicksOnButtonCheckboxAndRadioButtonReachTheTargetsAndTheirListeners() throws Exception {
        // One list collects the events of all three listeners, so indexes 0, 1 and 2 are the
        // button, checkbox and radio events in click order.
        List<AWTEvent> events = new ArrayList<>();
        Button ok = place(new Button("OK"), 10, 10, 60, 24);
        ok.setActionCommand("ok!");
        ok.addActionListener(events::add);
        Checkbox check = place(new Checkbox("Check"), 80, 10, 80, 20);
        check.addItemListener(events::add);
        CheckboxGroup group = new CheckboxGroup();
        Checkbox one = place(new Checkbox("One", group, true), 170, 10, 60, 20);
        Checkbox two = place(new Checkbox("Two", group, false), 240, 10, 60, 20);
        two.addItemListener(events::add);
        // Components keep their absolute bounds because show sets a null layout; click aims at the
        // centre of each component.
        show(10, 40, 400, 100, ok, check, one, two);
        // Peers exist only after show, which is why the peer checks follow it.
        assertInstanceOf(VCheckboxPeer.class, peer(check));

        click(ok);
        assertEquals(1, events.size());
        assertEquals("ok!", ((ActionEvent) events.get(0)).getActionCommand());
        assertSame(ok, events.get(0).getSource());

        click(check);
        assertTrue(check.getState());
        assertEquals(ItemEvent.SELECTED, ((ItemEvent) events.get(1)).getStateChange());
        assertSame(check, events.get(1).getSource());

        // Only two has a listener, so selecting it adds one event at index 2, and deselecting one
        // adds none.
        click(two);
        assertTrue(two.getState());
        assertFalse(one.getState());
        assertSame(two, group.getSelectedCheckbox());
        assertEquals("Two", ((ItemEvent) events.get(2)).getItem());

        // settle lets the disabled state reach the peer before the peer is read.
        ok.setEnabled(false);
        settle();
        assertFalse(((VComponentPeer) peer(ok)).isEnabled());
        // A click on the disabled button adds no event, so the count stays at the three earlier
        // ones.
        click(ok);
        assertEquals(3, events.size());
    }

    @Test
    void labelChoiceAndScrollbarTakeTheProgramsValues() throws Exception {
        Label label = place(new Label("Name", Label.RIGHT), 10, 10, 80, 20);
        Choice choice = place(new Choice(), 100, 10, 100, 20);
        choice.add("Red");
        choice.add("Green");
        Scrollbar bar = place(new Scrollbar(Scrollbar.HORIZONTAL, 10, 5, 0, 100), 10, 50, 200, 16);
        show(10, 40, 400, 100, label, choice, bar);

        assertInstanceOf(VLabelPeer.class, peer(label));
        // The text and alignment changes are only checked to run without error on the label's
        // peer.
        label.setText("Longer name");
        label.setAlignment(Label.CENTER);

        choice.add("Blue");
        choice.select("Blue");
        // Removing index 0 drops Red while Blue stays selected; removeAll then empties a choice
        // that has a selection.
        choice.remove(0);
        assertEquals("Blue", choice.getSelectedItem());
        choice.removeAll();

        assertInstanceOf(LWScrollbarPeer.class, peer(bar)); // lightweight unless com.apple.macosx.useLWScrollbar=false
        List<AdjustmentEvent> adjustments = new ArrayList<>();
        bar.addAdjustmentListener(adjustments::add);
        // With maximum 200 and visible 10, the value runs from 0 to 190. A click at x 150 of the
        // 200-wide bar lies well past a thumb near value 20, so it pages forward. The y of 8 is
        // the middle of the bar's 16-pixel height.
        bar.setValues(20, 10, 0, 200);
        click(frameOf(bar), bar.getX() + 150, bar.getY() + 8);
        assertTrue(bar.getValue() > 20, "a click in the track pages forward: " + bar.getValue());
        // At least one adjustment event reaches the listener that was added before the click.
        assertFalse(adjustments.isEmpty());
    }
}
