package jobs;

import com.apple.mrj.internal.awt.graphics.MacGraphicsEnvironment;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;

import java.awt.Toolkit;
import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;

import sun.misc.Unsafe;

/**
 * The base of every test that uses AWT: before the first of them in the test JVM touches AWT, the
 * host's part of the start is done as examples/launch/Launch.java does it, so the runtime's
 * graphics environment and VToolkit are the ones AWT uses, whatever the order of the tests.
 */
public abstract class HostStart {
    private static boolean sStarted;

    @BeforeAll
    public static synchronized void installVToolkit() throws Exception {
        if (sStarted)
            return;
        // JDK 17 makes its platform's graphics environment when LocalGE is initialized (here, by
        // Class.forName) and keeps it in a static final; the runtime's takes its place before any use.
        Field instance = Class.forName("java.awt.GraphicsEnvironment$LocalGE").getDeclaredField("INSTANCE");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(instance), unsafe.staticFieldOffset(instance), new MacGraphicsEnvironment());
        Field toolkit = Toolkit.class.getDeclaredField("toolkit");
        toolkit.setAccessible(true);
        toolkit.set(null, new VToolkit());
        sStarted = true;
    }
}
