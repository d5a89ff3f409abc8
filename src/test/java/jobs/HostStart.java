package jobs;

import com.apple.buckyball.app.AppleEventListener;
import com.apple.buckyball.app.Application;
import com.apple.buckyball.app.CommandEvent;
import com.apple.mrj.internal.awt.graphics.MacGraphicsEnvironment;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;

import sun.misc.Unsafe;

/**
 * The host's part in the tests. The base of every test that uses AWT: before the first of them in
 * the test JVM touches AWT, the host's part of the start is done as examples/launch/Launch.java
 * does it, so the runtime's graphics environment and VToolkit are the ones AWT uses, whatever the
 * order of the tests; the errors thrown on the event thread are kept. Its static members are the
 * host's calls into the runtime, and what the tests reach the peers with.
 */
public abstract class HostStart {
    /** The uncaught errors (on the event thread, mostly) since a test last cleared them. */
    public static final List<Throwable> sErrors = Collections.synchronizedList(new ArrayList<>());

    /**
     * Read and written only inside the synchronized installVToolkit().
     */
    private static boolean sStarted;

    @BeforeAll
    public static synchronized void installVToolkit() throws Exception {
        // JUnit runs @BeforeAll for every test class. Only the first call installs; later ones
        // return here.
        if (sStarted)
            return;
        // JDK 17 makes its platform's graphics environment when LocalGE is initialized (here, by
        // Class.forName) and keeps it in a static final; the runtime's takes its place before any use.
        Field instance = Class.forName("java.awt.GraphicsEnvironment$LocalGE").getDeclaredField("INSTANCE");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        // Unsafe writes the static final field, which Field.set cannot. The base and offset locate
        // it in the class's statics.
        unsafe.putObject(unsafe.staticFieldBase(instance), unsafe.staticFieldOffset(instance), new MacGraphicsEnvironment());
        Field toolkit = Toolkit.class.getDeclaredField("toolkit");
        toolkit.setAccessible(true);
        // The toolkit is set before any test asks for it, so Toolkit.getDefaultToolkit() hands out
        // this VToolkit.
        toolkit.set(null, new VToolkit());
        // Replaces the default handler for the whole JVM. Errors stay in sErrors until a test
        // clears them.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            sErrors.add(error);
            error.printStackTrace();
        });
        sStarted = true;
    }

    public interface Job {
        void run() throws Exception;
    }

    /**
     * Runs the job on the event thread, as the lightweight peers' Swing components need, and waits
     * for it and for the events it posted.
     */
    public static void onEdt(Job job) throws Exception {
        // An array, because the lambda can only capture effectively final locals; it carries the
        // job's exception out.
        Exception[] failure = { null };
        EventQueue.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // Errors are not caught here, so they surface from invokeAndWait as an
                // InvocationTargetException.
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
        // Events the job posted were queued ahead of this empty one, so they have been dispatched
        // when this returns.
        EventQueue.invokeAndWait(() -> { });
    }

    /** The peer of the component, which the host hands its events to. */
    @SuppressWarnings("unchecked")
    public static <P> P peer(Component c) throws Exception {
        Field field = Component.class.getDeclaredField("peer");
        field.setAccessible(true);
        // The cast is unchecked: a wrong P fails only where the caller uses the result.
        return (P) field.get(c);
    }

    @SuppressWarnings("unchecked")
    public static <P> P peer(MenuComponent m) throws Exception {
        Field field = MenuComponent.class.getDeclaredField("peer");
        field.setAccessible(true);
        return (P) field.get(m);
    }

    /** The host's Apple event dispatch into the application. */
    public static int dispatchAppleEvent(int event, int reply, AppleEventListener listener) throws Exception {
        Method m = Application.class.getDeclaredMethod("dispatchAppleEvent", int.class, int.class, AppleEventListener.class);
        m.setAccessible(true);
        // Anything dispatchAppleEvent throws comes wrapped in an InvocationTargetException.
        return (Integer) m.invoke(null, event, reply, listener);
    }

    /** A command event as a Carbon handler receives it. */
    public static CommandEvent commandEvent(int callRef, int eventRef) throws Exception {
        Constructor<CommandEvent> c = CommandEvent.class.getDeclaredConstructor(int.class, int.class, boolean.class);
        c.setAccessible(true);
        return c.newInstance(callRef, eventRef, false);
    }
}
