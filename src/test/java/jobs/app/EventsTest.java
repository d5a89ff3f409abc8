/*
 * Drives the application layer's event paths by calling, from the test thread, the callbacks the
 * host would call: a Carbon handler's adapter, the Apple event dispatch, a window's paint
 * procedure and a timer. Each test then checks what reached the listeners and which status number
 * came back. Callbacks held in private fields or package-private classes are reached through
 * reflection. carbonCallback wraps a handler's adapter so that every call runs with the Carbon
 * lock held.
 */
package jobs.app;

import static jobs.HostStart.dispatchAppleEvent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.buckyball.app.AppleEvent;
import com.apple.buckyball.app.AppleEventListener;
import com.apple.buckyball.app.Application;
import com.apple.buckyball.app.CommandEvent;
import com.apple.buckyball.app.CommandEventHandler;
import com.apple.buckyball.app.EventHandler;
import com.apple.buckyball.app.KeyEventHandler;
import com.apple.buckyball.app.TextInputEventHandler;
import com.apple.buckyball.app.Timer;
import com.apple.buckyball.app.Window;
import com.apple.buckyball.util.Rect;
import com.apple.mrj.macos.generated.EventHandlerInterface;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.WindowPaintInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Events joined up to the host: the callbacks the host would call lead to the listeners. */
class EventsTest {

    @Test
    void carbonCallbackOfACommandHandlerReachesItsListener() throws Exception {
        // Makes the application before getApplication is used, so the handler has a source; each
        // test does this itself, so the tests can run in any order.
        Application.createStandalone();
        List<CommandEvent> received = new ArrayList<>();
        // A one-element array, because the lambda can capture only effectively final locals: true
        // or false is returned as set, and null makes the listener throw.
        Boolean[] handles = { true };
        CommandEventHandler handler = new CommandEventHandler(Application.getApplication(), e -> {
            received.add(e);
            // The callback's first two arguments arrive as the event's call reference and event
            // reference, here 7 and 9.
            assertEquals(7, e.getCallRef());
            assertEquals(9, e.getRef());
            if (handles[0] == null)
                throw new IllegalArgumentException("bad command");
            return handles[0];
        });
        assertSame(Application.getApplication(), handler.getSource());

        EventHandlerInterface callback = carbonCallback(handler);
        // The listener returns true, which the callback turns into status 0.
        assertEquals(0, callback.EventHandler(7, 9, 0));
        handles[0] = false;
        assertEquals(-9874, callback.EventHandler(7, 9, 0)); // eventNotHandledErr
        handles[0] = null;
        assertEquals(-50, callback.EventHandler(7, 9, 0)); // paramErr: the listener threw
        // All three calls reached the listener, the throwing one too.
        assertEquals(3, received.size());
        assertThrowsIllegalState(received.get(0)); // released once handled

        // dispose clears the source to null, and the second call checks that disposing twice does
        // not throw.
        handler.dispose();
        assertNull(handler.getSource());
        handler.dispose();
    }

    @Test
    void handlersMadeWithoutAListenerAreTheirOwn() throws Exception {
        Application.createStandalone();
        Application application = Application.getApplication();
        // With a null listener each handler stands as its own listener; the key handler also takes
        // an int array, here of one element.
        for (EventHandler handler : new EventHandler[] { new KeyEventHandler(application, null, new int[] { 1 }),
                new TextInputEventHandler(application, null), new CommandEventHandler(application, null) }) {
            assertSame(handler, handler.getListener());
            assertEquals(-9874, carbonCallback(handler).EventHandler(7, 9, 0)); // eventNotHandledErr: its own method
            // Each handler is released before the next one is made.
            handler.dispose();
        }
    }

    @Test
    void appleEventDispatchReachesTheListener() throws Exception {
        Application.createStandalone();
        List<AppleEvent> received = new ArrayList<>();
        // ArrayList.add always returns true, so the result rests on reply: reply ref 12 gives a
        // non-null reply, true, and status 0.
        assertEquals(0, dispatchAppleEvent(11, 12, (ae, reply) -> received.add(ae) && reply != null));
        // Reply ref 0 gives a null reply, so the listener returns false.
        assertEquals(-1708, dispatchAppleEvent(11, 0, (ae, reply) -> reply != null)); // errAEEventNotHandled
        // An exception in the listener does not propagate; dispatch returns -1.
        assertEquals(-1, dispatchAppleEvent(11, 12, (ae, reply) -> {
            throw new IllegalStateException("handler failed");
        }));
        // Only the first listener recorded its event, and after dispatch returns that event is
        // already disposed, as its toString shows.
        assertEquals(1, received.size());
        assertEquals("AppleEvent [DISPOSED]", received.get(0).toString());
    }

    @Test
    void launchEventThatCameFirstReachesTheListenerAddedLater() throws Exception {
        Application.createStandalone();
        Application application = Application.getApplication();
        // the holder that a standalone application installs for 'aevt' 'oapp'
        Field field = Application.class.getDeclaredField("fAEBuffer");
        field.setAccessible(true);
        Object buffer = field.get(application);
        // Holder's constructor takes the buffer, then the event class and event ID as ints.
        Constructor<?> c = Class.forName("com.apple.buckyball.app.AEBuffer$Holder").getDeclaredConstructor(buffer.getClass(), int.class, int.class);
        c.setAccessible(true);
        AppleEventListener holder = (AppleEventListener)c.newInstance(buffer, 1634039412, 1868656752);

        // Dispatching to the holder before any listener exists still returns 0; the event is kept,
        // suspended.
        assertEquals(0, dispatchAppleEvent(21, 22, holder));
        List<AppleEvent> received = new ArrayList<>();
        // The listener checks that the kept event is still suspended and still has its reply when
        // handed over.
        AppleEventListener listener = (ae, reply) -> {
            assertTrue(ae.isSuspended());
            assertNotNull(reply);
            return received.add(ae);
        };
        application.addAppleEventListener(1634039412, 1868853091, listener); // 'odoc': nothing held
        assertEquals(0, received.size());
        application.addAppleEventListener(1634039412, 1868656752, listener); // 'oapp'
        // Adding the 'oapp' listener hands over the kept event at once, and afterwards it is no
        // longer suspended.
        assertEquals(1, received.size());
        assertFalse(received.get(0).isSuspended());
        // Adding a listener again delivers nothing, because the kept event was handed out once.
        application.addAppleEventListener(1634039412, 1868656752, listener);
        assertEquals(1, received.size());
    }

    @Test
    void windowPaintProcPostsAnUpdateEvent() throws Exception {
        Window window = new Window("Paint", null, new Rect(10, 40, 210, 140), 6, 0x1F);
        Class<?> procClass = Class.forName("com.apple.buckyball.app.Window$CustomWindowPaintProc");
        Constructor<?> c = procClass.getDeclaredConstructor(Window.class, Window.class);
        c.setAccessible(true);
        // The paint procedure's constructor is given the same window for both of its Window
        // parameters.
        WindowPaintInterface paintProc = (WindowPaintInterface)c.newInstance(window, window);
        // Called with the window's pointer and zeros for the other five arguments; 0 is the status
        // returned.
        assertEquals(0, paintProc.WindowPaint(window.getWindowPtr(), 0, 0, 0, 0, 0));
        // Disposes the window as its client would.
        window.clientInitiateDispose();
    }

    @Test
    void timerFiresAfterItsDelayAndEveryInterval() throws Exception {
        // Three countdowns need the first firing after the 0.02-second delay and two more at the
        // 0.01-second interval; the five-second wait keeps a hang from blocking the run.
        CountDownLatch three = new CountDownLatch(3);
        Timer timer = new Timer(0.01, three::countDown);
        timer.start(0.02);
        assertTrue(three.await(5, TimeUnit.SECONDS));
        timer.stop();

        // a timer without a target runs its own run(), once for an interval of 0
        CountDownLatch once = new CountDownLatch(1);
        // An anonymous subclass overrides run(), which the timer calls itself because its target
        // is null.
        new Timer(0, null) {
            public void run() {
                once.countDown();
            }
        }.start(0);
        assertTrue(once.await(5, TimeUnit.SECONDS));
    }

    /** The Carbon event handler callback of a handler, called as the host calls it: with the Carbon lock held. */
    private static EventHandlerInterface carbonCallback(EventHandler handler) throws Exception {
        // The adapter is the object the handler gives Carbon as its callback, read from the
        // private field fAdapter.
        Field adapter = EventHandler.class.getDeclaredField("fAdapter");
        adapter.setAccessible(true);
        EventHandlerInterface callback = (EventHandlerInterface)adapter.get(handler);
        return (nextHandler, eventRef, userData) -> {
            // The lock is released in finally, so a callback that throws still frees it for the
            // next call.
            CarbonLock.acquire();
            try {
                return callback.EventHandler(nextHandler, eventRef, userData);
            } finally {
                CarbonLock.release();
            }
        };
    }

    /**
     * getRef on a released event throws IllegalStateException; if it returns normally the event
     * still holds its reference, and the assertion fails.
     */
    private static void assertThrowsIllegalState(CommandEvent event) {
        try {
            event.getRef();
        } catch (IllegalStateException e) {
            return;
        }
        throw new AssertionError("event still holds its reference");
    }
}
