/*
 * Checks the lookup from a host pointer back to its Java object. Window.getWindowFromPtr and
 * Control.getControlFromRef return the object made for a pointer until that object is disposed,
 * and then null. A second object made alongside stays registered, so disposing one object removes
 * only its own entry.
 */
package jobs.app;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.apple.buckyball.app.Control;
import com.apple.buckyball.app.CustomControl;
import com.apple.buckyball.app.Window;
import com.apple.buckyball.util.Point;
import com.apple.buckyball.util.Rect;

import org.junit.jupiter.api.Test;

/** Windows and their controls, through the host stand-in. */
class WindowTest {

    @Test
    void windowIsCreatedTitledShownMovedDisposedAndFoundFromItsPointer() {
        Window window = new Window("Hello", null, new Rect(10, 40, 210, 140), 6, 0x1F);
        // A second window shows that the lookup tells windows apart by pointer, and that disposing
        // one window leaves the other findable.
        Window other = new Window("Other", null, new Rect(20, 60, 120, 160), 6, 0x1F);
        // The pointer is kept before disposal because the lookup afterwards must use the value the
        // window had.
        int pointer = window.getWindowPtr();
        assertSame(window, Window.getWindowFromPtr(pointer));
        assertSame(other, Window.getWindowFromPtr(other.getWindowPtr()));

        // These calls are only checked to run without an exception; nothing asserts their effect.
        window.setTitle("Hello again");
        window.setVisible(true);
        window.setBounds(30, 50, 230, 150, true);
        window.toFront();

        window.clientInitiateDispose();
        assertNull(Window.getWindowFromPtr(pointer));
        assertSame(other, Window.getWindowFromPtr(other.getWindowPtr()));
        // The other window is disposed here so that the test leaves no window registered.
        other.clientInitiateDispose();
    }

    /** A custom control: the least a subclass writes. */
    static class PlainControl extends CustomControl {
        PlainControl(Window window) {
            super(window, null);
            initialize(new Rect(0, 0, 50, 20));
        }

        protected void paint(Rect clipRect) {
        }

        /**
         * Every point is reported as part 1; these tests never hit-test, so any fixed answer
         * serves.
         */
        protected int whichPart(Point where) {
            return 1;
        }
    }

    @Test
    void customControlIsCreatedInAWindowAndFoundFromItsReference() {
        Window window = new Window("Controls", null, new Rect(10, 40, 210, 140), 6, 0x1F);
        PlainControl control = new PlainControl(window);
        // A second control in the same window shows that disposing the first leaves the second
        // registered.
        PlainControl other = new PlainControl(window);
        int ref = control.getControlRef().getPointer();
        assertSame(control, Control.getControlFromRef(ref));
        assertNull(Control.getControlFromRef(0));

        control.dispose();
        // A second dispose of the same control must not throw, and the lookup still finds nothing
        // afterwards.
        control.dispose();
        assertNull(Control.getControlFromRef(ref));
        assertSame(other, Control.getControlFromRef(other.getControlRef().getPointer()));
        other.dispose();
        // The window is disposed last, after both of its controls.
        window.clientInitiateDispose();
    }
}
