package launch;

import com.apple.mrj.internal.awt.graphics.MacGraphicsEnvironment;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.jdirect.StringUtil;
import com.apple.mrj.macos.generated.CFArrayFunctions;
import com.apple.mrj.macos.generated.CFBaseFunctions;
import com.apple.mrj.macos.generated.CFBundleFunctions;
import com.apple.mrj.macos.generated.CFDictionaryFunctions;
import com.apple.mrj.macos.generated.CFNumberFunctions;

import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import sun.misc.Unsafe;

/**
 * The host's part of starting an application bundle, as its launcher stub does it: makes the
 * runtime's graphics environment and <code>VToolkit</code> the ones AWT uses, reads
 * <code>&lt;bundle&gt;/Contents/Info.plist</code> into CoreFoundation objects, makes the bundle the
 * main bundle, and runs the launcher <code>LaunchPList</code> with the plist's "Java" dictionary and
 * the command-line arguments, if any.
 * <p>
 * Usage: <code>java @jvm.options -cp ... launch.Launch &lt;bundle&gt; [argument ...]</code>
 */
public class Launch {
    public static void main(String[] args) throws Exception {
        // This runs first, so the runtime's toolkit and graphics environment are in place before
        // anything below touches AWT.
        installVToolkit();
        // The bundle path is required: an empty argument list ends here with
        // ArrayIndexOutOfBoundsException.
        File bundle = new File(args[0]);
        Element plist = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(bundle, "Contents/Info.plist")).getDocumentElement();
        // The plist root holds one dict; firstElement skips the whitespace text before it. The
        // dictionary is a new reference and stays alive for the rest of the program.
        int infoDictionary = toCF(firstElement(plist.getFirstChild()));
        CFBundleFunctions.setMainBundle(bundle.getPath());

        int javaKey = StringUtil.toCFString("Java");
        // CFDictionaryGetValue does not retain the value, so javaDictionary is valid only while
        // infoDictionary lives, which is why infoDictionary is never released.
        int javaDictionary = CFDictionaryFunctions.CFDictionaryGetValue(infoDictionary, javaKey);
        // The key is needed only for the lookup.
        CFBaseFunctions.CFRelease(javaKey);
        if (javaDictionary == 0) {
            System.err.println("Launch: " + bundle + "/Contents/Info.plist has no 'Java' dictionary");
            System.exit(1);
        }

        // 0 means no arguments: the launcher gets 0, not an empty array, when only the bundle is
        // given.
        int arguments = 0;
        if (args.length > 1) {
            // The capacity is the argument count; "bundle a b" gives 2.
            arguments = CFArrayFunctions.CFArrayCreateMutable(0, args.length - 1);
            for (int i = 1; i < args.length; i++) {
                // append releases each string once the array holds it.
                append(arguments, StringUtil.toCFString(args[i]));
            }
        }

        // LaunchPList is not public: the host reaches it as a native launcher does.
        Constructor launcher = Class.forName("com.apple.buckyball.app.LaunchPList")
                .getDeclaredConstructor(int.class, int.class, boolean.class);
        // Needed because the constructor is not public.
        launcher.setAccessible(true);
        ((Runnable)launcher.newInstance(javaDictionary, arguments, false)).run();
    }

    /**
     * What the old JVM did for the <code>java.awt.graphicsenv</code> and <code>awt.toolkit</code>
     * properties, which JDK 17 no longer reads.
     */
    private static void installVToolkit() throws Exception {
        // JDK 17 makes its platform's graphics environment when LocalGE is initialized (here, by
        // Class.forName) and keeps it in a static final; the runtime's takes its place before any use.
        Field instance = Class.forName("java.awt.GraphicsEnvironment$LocalGE").getDeclaredField("INSTANCE");
        // INSTANCE is static final, so Field.set cannot change it; the new environment is stored
        // through Unsafe at the field's static offset instead.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe)theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(instance), unsafe.staticFieldOffset(instance), new MacGraphicsEnvironment());
        // Toolkit.toolkit is a plain static field: once it is set, getDefaultToolkit finds it
        // non-null and hands it out instead of making the platform's own.
        Field toolkit = Toolkit.class.getDeclaredField("toolkit");
        toolkit.setAccessible(true);
        toolkit.set(null, new VToolkit());
    }

    /** The CoreFoundation object of a plist value element: a new reference. */
    private static int toCF(Element value) {
        // The tag name picks the CoreFoundation type.
        String type = value.getTagName();
        if (type.equals("dict")) {
            int dictionary = CFDictionaryFunctions.CFDictionaryCreateMutable(0, 0);
            // A dict's child elements alternate key and value; the step at the end of the body
            // moves past the value, so the next element found is the next key.
            for (Element key = firstElement(value.getFirstChild()); key != null; key = firstElement(key.getNextSibling())) {
                Element item = firstElement(key.getNextSibling());
                int cfKey = StringUtil.toCFString(key.getTextContent());
                int cfItem = toCF(item);
                // The dictionary retains key and value, so the local references are released right
                // after.
                CFDictionaryFunctions.CFDictionarySetValue(dictionary, cfKey, cfItem);
                CFBaseFunctions.CFRelease(cfKey);
                CFBaseFunctions.CFRelease(cfItem);
                key = item;
            }
            return dictionary;
        }
        if (type.equals("array")) {
            int array = CFArrayFunctions.CFArrayCreateMutable(0, 0);
            for (Element item = firstElement(value.getFirstChild()); item != null; item = firstElement(item.getNextSibling())) {
                append(array, toCF(item));
            }
            return array;
        }
        if (type.equals("true")) {
            // These are the shared boolean constants, not new objects.
            return CFNumberFunctions.kCFBooleanTrue;
        }
        if (type.equals("false")) {
            return CFNumberFunctions.kCFBooleanFalse;
        }
        // string, and the types the launcher does not read (integer, real, date, data) as their text
        return StringUtil.toCFString(value.getTextContent());
    }

    /**
     * Takes over the caller's reference to value: the array retains it, and the caller's own
     * reference is released here.
     */
    private static void append(int array, int value) {
        CFArrayFunctions.CFArrayAppendValue(array, value);
        CFBaseFunctions.CFRelease(value);
    }

    /** The first element at or after the node, or null. */
    private static Element firstElement(Node node) {
        // Skips the whitespace text and comments between plist elements.
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element)node;
    }
}
