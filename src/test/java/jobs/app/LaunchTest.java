/*
 * Runs the launcher that reads the 'Java' dictionary of Info.plist, reached by reflection and fed
 * dictionaries built from CoreFoundation objects. The tests cover the main class and its
 * arguments, the redirection of the standard streams, the console window and the JNLP path. setUp
 * points the main bundle at a fresh temporary directory, so $APP_PACKAGE and $JAVAROOT expand
 * under it, and sends System.err to a buffer to capture what the launcher logs. Launching can
 * replace System.out, err and in, so the originals are kept in fields and put back after each
 * test.
 */
package jobs.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.mrj.jdirect.StringUtil;
import com.apple.mrj.macos.generated.CFArrayFunctions;
import com.apple.mrj.macos.generated.CFBundleFunctions;
import com.apple.mrj.macos.generated.CFDictionaryFunctions;
import com.apple.mrj.macos.generated.CFNumberFunctions;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import jobs.HostStart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Launch from Info.plist: LaunchPList with a "Java" dictionary, as the host's launcher hands it over. */
class LaunchTest extends HostStart {

    /** The main class the launches run. */
    public static class Main {
        /**
         * Set only when the launcher runs main; setUp clears it, so null afterwards means main
         * never ran.
         */
        static String[] sArgs;

        public static void main(String[] args) {
            sArgs = args;
        }
    }

    /**
     * JUnit gives each test its own empty directory, used as the bundle root.
     */
    @TempDir
    Path bundle;

    /**
     * Captured when the test instance is made, before setUp or any launch replaces the streams.
     */
    private final PrintStream out = System.out, err = System.err;
    private final InputStream in = System.in;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeEach
    void setUp() {
        // This must come before any launcher is built, because $APP_PACKAGE and $JAVAROOT expand
        // from the main bundle's path.
        CFBundleFunctions.setMainBundle(bundle.toString());
        Main.sArgs = null;
        // Autoflush is on, so each logged line is in the buffer as soon as it is written.
        System.setErr(new PrintStream(log, true));
    }

    @AfterEach
    void restore() {
        System.setOut(out);
        System.setErr(err);
        System.setIn(in);
    }

    @Test
    void mainRunsWithTheArgumentsOfThePlistOrTheCommandLine() throws Exception {
        // From the plist, 'a' stays as it is and '$APP_PACKAGE/b' becomes the bundle path plus
        // '/b'; passing 0 as the second argument gives no command-line array.
        int java = dict("MainClass", str(Main.class.getName()), "Arguments", array("a", "$APP_PACKAGE/b"));
        launcher(java, 0).run();
        assertArrayEquals(new String[] { "a", bundle + "/b" }, Main.sArgs);

        // A command-line array passed to the constructor replaces the plist's Arguments.
        launcher(java, array("one", "two")).run();
        assertArrayEquals(new String[] { "one", "two" }, Main.sArgs);

        // a string is split on whitespace, and each token expanded
        Runnable launcher = launcher(dict("Arguments", str("  p\t$JAVAROOT/q  ")), 0);
        // The string splits into 'p' and '$JAVAROOT/q', and $JAVAROOT expands to the bundle path
        // plus '/Contents/Resources/Java'.
        assertArrayEquals(new String[] { "p", bundle + "/Contents/Resources/Java/q" }, (String[])call(launcher, "getArguments"));
    }

    @Test
    void mainClassComesFromTheManifestOfTheJarElseFromTheMainClassKey() throws Exception {
        // Writes a jar holding only a manifest whose Main-Class is Main, at the path
        // '$JAVAROOT/app.jar' expands to.
        File java = new File(bundle.toFile(), "Contents/Resources/Java");
        java.mkdirs();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Main.class.getName());
        new JarOutputStream(new FileOutputStream(new File(java, "app.jar")), manifest).close();

        Runnable launcher = launcher(dict("Jar", str("$JAVAROOT/app.jar"), "MainClass", str("other.Main")), 0);
        // getMainMethod gives a class name, and the jar's Main-Class wins over the MainClass key.
        assertEquals(Main.class.getName(), call(launcher, "getMainMethod"));

        // No file exists at missing.jar, so no manifest can be read; the launcher falls back to
        // MainClass and logs the message checked below.
        launcher = launcher(dict("Jar", str("$APP_PACKAGE/missing.jar"), "MainClass", str("other.Main")), 0);
        assertEquals("other.Main", call(launcher, "getMainMethod"));
        assertTrue(log.toString().contains("jar file '" + bundle + "/missing.jar' does not have Main-Class: attribute in its manifest"), log.toString());
    }

    @Test
    void emptyOrWrongTypedKeysAreLogged() throws Exception {
        Runnable launcher = launcher(dict("Jar", array("x.jar"), "MainClass", str(""), "Arguments", CFNumberFunctions.kCFBooleanTrue,
                "System.in", str("/dev/null")), 0);
        // Without a usable main class, getMainMethod gives null and getArguments gives an empty
        // array, not null.
        assertNull(call(launcher, "getMainMethod"));
        assertArrayEquals(new String[0], (String[])call(launcher, "getArguments"));
        // run logs its error and returns without calling main, so sArgs keeps the null from setUp.
        launcher.run();
        assertEquals(null, Main.sArgs);
        String logged = log.toString();
        assertTrue(logged.contains("'System.in' key in 'Java' sub-dictionary of Info.plist requires a dictionary value"), logged);
        assertTrue(logged.contains("'Jar' key in 'Java' sub-dictionary of Info.plist requires a string value"), logged);
        assertTrue(logged.contains("'MainClass' key of sub-dictionary 'Java' of Info.plist key is empty"), logged);
        assertTrue(logged.contains("'Arguments' key in 'Java' sub-dictionary of Info.plist requires a string value or an array of strings"), logged);
        assertTrue(logged.contains("LaunchRunner error: No main class"), logged);
    }

    @Test
    void standardStreamsGoWhereThePlistSays() throws Exception {
        // Written before the launch, so the redirected System.in has a line to read.
        Files.writeString(bundle.resolve("in.txt"), "typed\n");
        // Only the constructor is called here, so building the launcher is what redirects the
        // streams; out and err name the same file.
        launcher(dict("System.out", dict("File", str("$APP_PACKAGE/out.txt")),
                "System.err", dict("File", str("$APP_PACKAGE/out.txt")),
                "System.in", dict("File", str("$APP_PACKAGE/in.txt"))), 0);
        System.out.println("to out");
        System.err.println("to err");
        String typed = new String(System.in.readAllBytes());
        // Closing System.out flushes what was written before the file is read back; both lines
        // land in the order they were printed.
        System.out.close();
        assertEquals("typed\n", typed);
        assertEquals("to out\nto err\n", Files.readString(bundle.resolve("out.txt")));
    }

    @Test
    void appendAndSuppressionAreKeptApart() throws Exception {
        // Append true keeps the existing 'before' line instead of truncating the file.
        Files.writeString(bundle.resolve("log.txt"), "before\n");
        launcher(dict("System.out", dict("File", str("$APP_PACKAGE/log.txt"), "Append", CFNumberFunctions.kCFBooleanTrue),
                "System.err", dict("File", str("/dev/null"), "Append", CFNumberFunctions.kCFBooleanTrue)), 0);
        System.out.println("after");
        System.err.println("nowhere");
        System.out.close();
        assertEquals("before\nafter\n", Files.readString(bundle.resolve("log.txt")));
        // The notice goes to the buffer that setUp installed, while 'nowhere' must not, since err
        // now goes to /dev/null.
        assertTrue(log.toString().contains("System.err will be suppressed"), log.toString());
        assertTrue(!log.toString().contains("nowhere"), log.toString());
    }

    @Test
    void javaConsoleWindowShowsTheStreamAndGivesItsTypedLinesToSystemIn() throws Exception {
        // A Console of 'Java' for out and in opens a frame titled 'Java Console'.
        launcher(dict("System.out", dict("Console", str("Java")), "System.in", dict("Console", str("Java"))), 0);
        System.out.println("shown");
        // Found by title among all frames; get() throws if the launch opened none.
        Frame console = Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("Java Console")).findFirst().get();
        // The console's second component is the input field and its first the text area.
        TextField field = (TextField)console.getComponent(1);
        field.setText("typed");
        field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "typed")); // Return in the field
        // The line typed into the field comes back on System.in, and readLine strips its line end.
        assertEquals("typed", new BufferedReader(new InputStreamReader(System.in)).readLine());
        // Lets the events already queued run before the text area is read.
        EventQueue.invokeAndWait(() -> { });
        // The area shows the printed line followed by the typed line.
        assertEquals("shown\ntyped\n", ((TextArea)console.getComponent(0)).getText());
        // The console is disposed and the queue drained, so its frame does not stay among the
        // frames the next test sees.
        console.dispose();
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    void aJnlpKeyRunsJavaWebStartWithTheUrlOfTheProperty() throws Exception {
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true));
        // Cleared in finally, so the property does not leak into later tests even if the launch
        // throws.
        System.setProperty("apple.jnlp.app.url", "http://localhost/app.jnlp");
        try {
            // The JNLP key makes run take the URL from the property and print it on System.out
            // instead of running MainClass.
            launcher(dict("JNLP", str("app.jnlp"), "MainClass", str(Main.class.getName())), 0).run();
        } finally {
            System.clearProperty("apple.jnlp.app.url");
        }
        assertEquals("Java Web Start stand-in: would launch http://localhost/app.jnlp\n", shown.toString());
        // main never ran, although MainClass names it.
        assertNull(Main.sArgs);
    }

    /* LaunchPList is package-private: reached as the host's launcher reaches it. */
    private static Runnable launcher(int javaDictionary, int arguments) throws Exception {
        // The constructor takes the Java dictionary, an arguments array or 0, and a boolean, given
        // false here.
        Constructor<?> c = Class.forName("com.apple.buckyball.app.LaunchPList").getDeclaredConstructor(int.class, int.class, boolean.class);
        c.setAccessible(true);
        return (Runnable)c.newInstance(javaDictionary, arguments, false);
    }

    private static Object call(Runnable launcher, String method) throws Exception {
        // getDeclaredMethod finds only methods declared on the launcher's own class, which is
        // where these are looked up.
        Method m = launcher.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(launcher);
    }

    private static int str(String s) {
        // The CFString comes back as an int reference, the form every CF value takes in these
        // helpers.
        return StringUtil.toCFString(s);
    }

    private static int array(String... items) {
        // Each item becomes a CFString appended in order, so array("a", "b") holds "a" then "b".
        int array = CFArrayFunctions.CFArrayCreateMutable(0, 0);
        for (String item : items)
            CFArrayFunctions.CFArrayAppendValue(array, str(item));
        return array;
    }

    private static int dict(Object... keysAndValues) {
        int dict = CFDictionaryFunctions.CFDictionaryCreateMutable(0, 0);
        // Keys sit at even indexes and are turned into CFStrings; values at odd indexes must
        // already be int CF references, and an odd count of arguments throws when the last key has
        // no value.
        for (int i = 0; i < keysAndValues.length; i += 2)
            CFDictionaryFunctions.CFDictionarySetValue(dict, str((String)keysAndValues[i]), (Integer)keysAndValues[i + 1]);
        return dict;
    }
}
