package jobs.mrj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.buckyball.app.AppleEventListener;
import com.apple.buckyball.app.Application;
import com.apple.buckyball.app.CommandEventListener;
import com.apple.buckyball.util.Token;
import com.apple.mrj.MRJAppleMenuHandler;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InvocationEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import jobs.HostStart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Handlers registered through MRJAppleMenuHandler: the application's Apple event listener is
 * installed on the first handler of an event and removed with the last, and the host's Apple events
 * reach it and are deferred onto the AWT thread. The application records the listeners it is given
 * and installs them through the host stand-in.
 */
class AppleMenuHandlerTest extends HostStart {

	/** 'aevt', the class of the core Apple events. */
	static final int kAevt = Token.of("aevt").toInt();

	/** An install (true) or removal of an Apple event listener, as the application received it. */
	record Call(boolean install, int eventClass, int eventID, AppleEventListener listener) {}

	/**
	 * Each install or removal is recorded before it is passed on, so it is recorded even if the
	 * application's own handling throws.
	 */
	static class RecordingApplication extends Application {
		final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

		public void addAppleEventListener(int eventClass, int eventID, AppleEventListener handler) {
			calls.add(new Call(true, eventClass, eventID, handler));
			super.addAppleEventListener(eventClass, eventID, handler);
		}

		public void removeAppleEventListener(int eventClass, int eventID, AppleEventListener handler) {
			calls.add(new Call(false, eventClass, eventID, handler));
			super.removeAppleEventListener(eventClass, eventID, handler);
		}
	}

	static Field sApplication;
	static Object sSaved;
	static RecordingApplication sApp;

	@BeforeAll
	static void useRecordingApplication() throws Exception {
		// The application's private static field is replaced so that installs from
		// MRJAppleMenuHandler reach the recording application.
		sApplication = Application.class.getDeclaredField("sApplication");
		sApplication.setAccessible(true);
		// The previous application is kept so it can be put back after all tests, for the test
		// classes that run later.
		sSaved = sApplication.get(null);
		sApp = new RecordingApplication();
		sApplication.set(null, sApp);
	}

	@AfterAll
	static void restoreApplication() throws Exception {
		sApplication.set(null, sSaved);
	}

	@Test
	void listenerIsInstalledOnceAndRemovedWithTheLastHandler() {
		AppleEventListener about = installedOnce("abou", MRJAppleMenuHandler::registerAboutHandler,
			() -> {}, () -> {});
		AppleEventListener oapp = installedOnce("oapp", MRJAppleMenuHandler::registerOpenApplicationHandler,
			() -> {}, () -> {});
		AppleEventListener odoc = installedOnce("odoc", MRJAppleMenuHandler::registerOpenDocumentHandler,
			f -> {}, f -> {});
		AppleEventListener pdoc = installedOnce("pdoc", MRJAppleMenuHandler::registerPrintDocumentHandler,
			f -> {}, f -> {});
		AppleEventListener quit = installedOnce("quit", MRJAppleMenuHandler::registerQuitHandler,
			() -> {}, () -> {});
		AppleEventListener pref = installedOnce("pref", MRJAppleMenuHandler::registerPrefsHandler,
			() -> {}, () -> {});

		// one listener serves every event, and the menu commands too
		for (AppleEventListener l : List.of(oapp, odoc, pdoc, quit, pref)) {
			// Every event must share the one listener that was installed first.
			assertSame(about, l);
		}
		assertTrue(about instanceof CommandEventListener);
	}

	@Test
	void hostsAppleEventIsHandledAndDeferredToTheAWTThread() throws Exception {
		List<String> called = Collections.synchronizedList(new ArrayList<>());
		// Cleared so that index 0 is the install made by the first registration below. This relies
		// on every earlier registration having been undone with null.
		sApp.calls.clear();
		MRJAppleMenuHandler.registerAboutHandler(() -> called.add("about"));
		MRJAppleMenuHandler.registerOpenApplicationHandler(() -> called.add("oapp"));
		MRJAppleMenuHandler.registerOpenDocumentHandler(f -> called.add("odoc " + f));
		MRJAppleMenuHandler.registerPrintDocumentHandler(f -> called.add("pdoc " + f));
		MRJAppleMenuHandler.registerQuitHandler(() -> called.add("quit"));
		MRJAppleMenuHandler.registerPrefsHandler(() -> called.add("pref"));
		AppleEventListener listener = sApp.calls.get(0).listener();

		DeferredRecorder queue = new DeferredRecorder();
		// The recording queue is pushed before any event is dispatched, so no deferred handler can
		// run before it is watched.
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
		try {
			// handled (0), whatever its ID; the stand-in's event has the ID 0
			assertEquals(0, dispatchAppleEvent(41, 0, listener));
			assertTrue(queue.awaitDeferred(), "no deferred handler reached the AWT thread");
			assertEquals(List.of(true), queue.onDispatchThread);
			// An empty invokeAndWait runs after everything already queued, so any handler that was
			// going to run has run before the check.
			EventQueue.invokeAndWait(() -> {});
			// ID 0 names none of the events, so no handler runs
			assertEquals(List.of(), called);

			// a command other than about and quit (the stand-in's command is 0) is left to the
			// default handling, and the quit handler is not run
			assertFalse(((CommandEventListener) listener).handleCommand(commandEvent(0, 5)));
			assertEquals(List.of(), called);
		} finally {
			// The queue is popped even when an assertion fails, or later tests would keep
			// dispatching through it.
			queue.done();
			// Registering null for each event removes the shared listener, so the next test starts
			// with nothing installed.
			MRJAppleMenuHandler.registerAboutHandler(null);
			MRJAppleMenuHandler.registerOpenApplicationHandler(null);
			MRJAppleMenuHandler.registerOpenDocumentHandler(null);
			MRJAppleMenuHandler.registerPrintDocumentHandler(null);
			MRJAppleMenuHandler.registerQuitHandler(null);
			MRJAppleMenuHandler.registerPrefsHandler(null);
		}
	}

	/**
	 * Registers first, then second in its place, then null twice: the listener must be installed
	 * once for 'aevt' and the event ID, and removed once. Returns the listener.
	 */
	private static <H> AppleEventListener installedOnce(String id, Consumer<H> register, H first, H second) {
		// Cleared so that indices 0 and 1 are this event's install and removal.
		sApp.calls.clear();
		register.accept(first);
		// A second handler only replaces the first. The count must stay at 1 with no new install.
		register.accept(second);
		assertEquals(1, sApp.calls.size(), id);
		Call install = call(0, true, id);

		register.accept(null);
		// A second null must not remove the listener again, so the count stays at 2.
		register.accept(null);
		assertEquals(2, sApp.calls.size(), id);
		Call removal = call(1, false, id);
		// The removal must name the same listener object that was installed.
		assertSame(install.listener(), removal.listener());
		return install.listener();
	}

	/** The index-th recorded call: an install or a removal of the listener for 'aevt' and the event ID. */
	private static Call call(int index, boolean install, String id) {
		Call call = sApp.calls.get(index);
		assertEquals(install, call.install());
		assertEquals(kAevt, call.eventClass());
		assertEquals(Token.of(id).toInt(), call.eventID());
		return call;
	}

	/** Records, for each deferred Apple event handler run, whether it ran on the AWT thread. */
	static class DeferredRecorder extends EventQueue {
		final List<Boolean> onDispatchThread = Collections.synchronizedList(new ArrayList<>());

		protected void dispatchEvent(AWTEvent event) {
			// the deferred handlers are posted as invocation events with the source ""
			if (event instanceof InvocationEvent && "".equals(event.getSource())) {
				// Records the thread once for each deferred handler, so more than one entry means
				// more than one deferral.
				onDispatchThread.add(EventQueue.isDispatchThread());
			}
			super.dispatchEvent(event);
		}

		boolean awaitDeferred() throws InterruptedException {
			// Waits at most 500 × 10 ms, that is 5 seconds.
			for (int i = 0; i < 500 && onDispatchThread.isEmpty(); i++) {
				Thread.sleep(10);
			}
			return !onDispatchThread.isEmpty();
		}

		void done() {
			pop();
		}
	}
}
