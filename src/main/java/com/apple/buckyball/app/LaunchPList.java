package com.apple.buckyball.app;

import com.apple.mrj.MRJOSType;
import com.apple.mrj.console.Redirector;
import com.apple.mrj.jdirect.StringUtil;
import com.apple.mrj.macos.generated.CFArrayFunctions;
import com.apple.mrj.macos.generated.CFBaseFunctions;
import com.apple.mrj.macos.generated.CFBundleFunctions;
import com.apple.mrj.macos.generated.CFDictionaryFunctions;
import com.apple.mrj.macos.generated.CFNumberFunctions;
import com.apple.mrj.macos.generated.CFStringFunctions;
import com.apple.mrj.macos.generated.CFURLFunctions;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarFile;

/**
 * A launcher configured by the <em>Java</em> sub-dictionary of the application's <code>Info.plist</code>. It reads
 * the main class (from the <code>"JNLP"</code>, <code>"Jar"</code> or <code>"MainClass"</code> keys), the arguments
 * to <code>main(String[])</code> (from the <code>"Arguments"</code> key, unless given on the command line), and the
 * redirection of the standard streams (from the <code>"System.in"</code>, <code>"System.out"</code> and
 * <code>"System.err"</code> sub-dictionaries).
 * <p>
 * The values of <code>"Jar"</code>, <code>"Arguments"</code> and <code>"File"</code> may start with
 * <code>$APP_PACKAGE</code> (the application bundle directory) or <code>$JAVAROOT</code> (by default
 * <code>$APP_PACKAGE/Contents/Resources/Java</code>, overridable with the <code>"$JAVAROOT"</code> key).
 */
class LaunchPList extends LaunchRunner {
    /* Reference to the 'Java' sub-dictionary of the Info.plist property list. */
    private CFDictionary fDictionary = null;

    /* Reference to the command-line argument array, or 0. */
    private int fArgsArray;

    /* Expansions of the $JAVAROOT and $APP_PACKAGE macros, set up at construction */
    private String fJavaRoot = "$APP_PACKAGE/Contents/Resources/Java";
    private String fAppPackage;

    /* CoreFoundation constants. */
    static final int kCFStringID = CFStringFunctions.CFStringGetTypeID();
    static final int kCFArrayID = CFArrayFunctions.CFArrayGetTypeID();
    static final int kCFDictionaryID = CFDictionaryFunctions.CFDictionaryGetTypeID();
    static final int kCFBooleanID = CFNumberFunctions.CFBooleanGetTypeID();

    /**
     * Initialize with a reference to the dictionary from the Info.plist property list, set up the path macros and
     * redirect the standard streams.
     */
    public LaunchPList(int dictionaryRef, int argsArrayRef, boolean shutUp) {
        super(shutUp);
        this.fDictionary = new CFDictionary(dictionaryRef);
        this.fArgsArray = argsArrayRef;

        initMacros();
        redirectIO();
    }

    /**
     * Attempt to find the name of the main class for this bundle. Returns <code>null</code> if no main class can be
     * found.
     */
    String getMainMethod() {

        // A JNLP key launches Java Web Start.

        if (fDictionary.get("JNLP") != null) {
            // A JNLP key outranks both Jar and MainClass, whatever their values.
            return "com.sun.javaws.Main";
        }

        /*
         * Priority order: first try the Jar key, if it is non-null, and finds a Main-Class: attribute: attempt to set its
         * value; otherwise, look for a key of MainClass and set it to that value.
         */
        Object jarValue = fDictionary.get("Jar");
        if (jarValue != null) {
            if (jarValue instanceof String) {
                String jar = (String)jarValue;
                if (jar.length() == 0) {
                    log("'Jar' key of sub-dictionary 'Java' of Info.plist key is empty");
                }
                else {
                    // A Jar path whose manifest has no Main-Class falls through to the MainClass
                    // key instead of failing.
                    jar = expandVariables(jar);
                    String mainClass = getMainFromManifest(jar);
                    if (mainClass != null) {
                        log("Main class " + mainClass + " found in jar manifest");
                        return mainClass;
                    }
                    logError("jar file '" + jar + "' does not have Main-Class: attribute in its manifest");
                }
            }
            else {
                logError("'Jar' key in 'Java' sub-dictionary of Info.plist requires a string value");
            }
        }

        Object mainClassValue = fDictionary.get("MainClass");
        if (mainClassValue != null) {
            if (mainClassValue instanceof String) {
                String mainClass = (String)mainClassValue;
                if (mainClass.length() != 0) {
                    log("Main class " + mainClass + " found via 'MainClass' key of sub-dictionary 'Java' of Info.plist key");
                    return mainClass;
                }
                log("'MainClass' key of sub-dictionary 'Java' of Info.plist key is empty");
            }
            else {
                logError("'MainClass' key in 'Java' sub-dictionary of Info.plist requires a string value");
            }
        }
        return null;
    }

    /*
     * Return the arguments for main(String[]): the command-line arguments if given; otherwise, for a JNLP launch, the
     * value of the apple.jnlp.app.url property if set; otherwise the "Arguments" key of the Java sub-dictionary, as an
     * array of strings or a whitespace-separated string.
     */
    String[] getArguments() {
        // If a command line argument list was supplied, simply return it.
        // The reference is 0 if none was supplied.
        if (fArgsArray != 0) {
            log("Arguments to main(String[]) supplied via command line");
            return new CFArray(fArgsArray).toStringArray();
        }

        if (fDictionary.get("JNLP") != null) {
            String url = System.getProperty("apple.jnlp.app.url");
            if (url != null) {
                String[] result = { url };
                return result;
            }
        }

        Object mainValue = fDictionary.get("Arguments");
        if (mainValue != null) {
            if (mainValue instanceof CFArray) {
                CFArray array = (CFArray)mainValue;
                int length = array.length();
                log("Arguments to main(String[" + length + "]):");
                String[] arguments = new String[length];
                // A non-string entry is logged and left null in the returned array, keeping its
                // position.
                for (int i = 0; i < length; i++) {
                    Object arrayValue = array.get(i);
                    if (arrayValue instanceof String) {
                        arguments[i] = expandVariables((String)arrayValue);
                    }
                    else {
                        logError("Found non-string in array");
                    }
                    log("   arg[" + i + "]=" + arguments[i]);
                }
                return arguments;
            }
            if (mainValue instanceof String) {
                // A string value is split on whitespace, so a single argument cannot contain
                // spaces; each token is macro-expanded on its own.
                StringTokenizer tokens = new StringTokenizer((String)mainValue);
                Vector rawArguments = new Vector();
                while (tokens.hasMoreTokens()) {
                    String arg = tokens.nextToken();
                    rawArguments.addElement(expandVariables(arg));
                }
                String[] arguments = new String[rawArguments.size()];
                rawArguments.copyInto(arguments);
                log("Arguments to main(String[" + arguments.length + "]):");
                for (int i = 0; i < arguments.length; ++i) {
                    log("   arg[" + i + "]=" + arguments[i]);
                }
                return arguments;
            }
            logError("'Arguments' key in 'Java' sub-dictionary of Info.plist requires a string value or an array of strings");
        }

        // Log a message, but return a 0 length array.
        log("No arguments for main(String[]) specified");
        // An empty array, never null, is returned when nothing is configured or the value has the
        // wrong type.
        return new String[0];
    }

    private void initMacros() {
        // If the dictionary's "$JAVAROOT" key has a non zero-length string,
        // it replaces the default Java root.
        Object rootDirectory = fDictionary.get("$JAVAROOT");
        // An empty or non-string $JAVAROOT keeps the default root.
        if (rootDirectory != null && rootDirectory instanceof String) {
            String rootValue = (String)rootDirectory;
            if (rootValue.length() > 0) {
                fJavaRoot = rootValue;
            }
        }

        // POSIX path (style 0) of the main bundle.
        fAppPackage = StringUtil.fromCFString(CFURLFunctions.CFURLCopyFileSystemPath(CFBundleFunctions
                .CFBundleCopyBundleURL(CFBundleFunctions.CFBundleGetMainBundle()), 0));

        // Expand a leading $APP_PACKAGE macro in the Java root.
        if (fJavaRoot.startsWith("$APP_PACKAGE")) {
            // The Java root may itself begin with $APP_PACKAGE; 12 is the length of that macro, so
            // "$APP_PACKAGE/x" becomes the bundle path plus "/x".
            fJavaRoot = fAppPackage + fJavaRoot.substring(12);
        }
    }

    private void redirectIO() {
        // Determine the redirection of each of the three standard streams;
        // only redirect if at least one of them leaves the system console.

        StringBuffer stdinPath = new StringBuffer();
        StringBuffer stdoutPath = new StringBuffer();
        StringBuffer stderrPath = new StringBuffer();

        int modeStdin = getIOMode("System.in", stdinPath);
        int modeStdout = getIOMode("System.out", stdoutPath);
        int modeStderr = getIOMode("System.err", stderrPath);

        // The redirector is called only when some stream leaves the system console; all-zero modes
        // change nothing.
        if ((modeStdin != 0) || (modeStdout != 0) || (modeStderr != 0)) {

            int stdoutTypeCreator = new MRJOSType("CWIE").toInt();
            int stderrTypeCreator = new MRJOSType("CWIE").toInt();
            Redirector.redirectStandardIO(modeStdin, stdinPath.toString(), modeStdout, stdoutPath.toString(), stdoutTypeCreator,
                    modeStderr, stderrPath.toString(), stderrTypeCreator);
        }
    }

    /**
     * Determine the redirection mode of the given stream from its sub-dictionary, appending any file path to the
     * buffer. Modes: 0 system console, 1 Java Console window, 2 suppressed (/dev/null), 3 file, 4 file append,
     * 5 unicode file, 6 unicode file append.
     */
    private int getIOMode(String whichKey, StringBuffer buffer) {
        int consoleKeyMode = 0;
        Object mainValue = fDictionary.get(whichKey);
        if (mainValue != null) {
            if (mainValue instanceof CFDictionary) {
                CFDictionary dictionary = (CFDictionary)mainValue;
                Object consoleValue = dictionary.get("Console");
                Object fileValue = dictionary.get("File");
                Object appendValue = dictionary.get("Append");
                Object unicodeValue = dictionary.get("Unicode");
                if (consoleValue != null) {
                    if (consoleValue instanceof String) {
                        String requestMode = (String)consoleValue;
                        // Console wins over File: when Console is present, File, Append and
                        // Unicode are ignored.
                        if (requestMode.equals("Java")) {
                            consoleKeyMode = 1;
                        }
                        else if (requestMode.equals("System")) {
                            consoleKeyMode = 0;
                        }
                        else {
                            logError("'Console' key in '" + whichKey +
                                            "' sub-dictionary of 'Java' sub-dictionary of Info.plist requires a string of 'System' or 'Java'");
                        }
                    }
                    else {
                        logError("'Console' key in '" + whichKey +
                                        "' sub-dictionary of 'Java' sub-dictionary of Info.plist requires a string value");
                    }
                }
                else {
                    // No Console key: look for a File key
                    if (fileValue != null) {
                        // Redirect to the given file path.
                        if (fileValue instanceof String) {
                            String path = (String)fileValue;
                            buffer.append(expandVariables(path));
                            // The test uses the unexpanded path, so only a literal "/dev/null"
                            // suppresses the stream.
                            if (path.equals("/dev/null")) {
                                consoleKeyMode = 2;
                            }
                            else {
                                consoleKeyMode = 3;
                            }
                            // Unicode applies to a real file only.
                            if (unicodeValue != null) {
                                if (unicodeValue instanceof Boolean) {
                                    if (((Boolean)unicodeValue).booleanValue()) {
                                        // Unicode and Append only promote mode 3; suppressed
                                        // output stays mode 2. Unicode is checked first so that
                                        // both give mode 6.
                                        if (consoleKeyMode == 3) {
                                            consoleKeyMode = 5;
                                        }
                                    }
                                }
                                else {
                                    logError("'Unicode' key in '" + whichKey +
                                                    "' sub-dictionary of 'Java' sub-dictionary of Info.plist requires a boolean value");
                                }
                            }
                            // Append applies to a real file only.
                            if (appendValue != null) {
                                if (appendValue instanceof Boolean) {
                                    if (((Boolean)appendValue).booleanValue()) {
                                        if (consoleKeyMode == 3) {
                                            consoleKeyMode = 4;
                                        }
                                        else if (consoleKeyMode == 5) {
                                            consoleKeyMode = 6;
                                        }
                                    }
                                }
                                else {
                                    logError("'Append' key in '" + whichKey +
                                                    "' sub-dictionary of 'Java' sub-dictionary of Info.plist requires a boolean value");
                                }
                            }
                        }
                        else {
                            logError("'File' key in '" + whichKey +
                                            "' sub-dictionary of 'Java' sub-dictionary of Info.plist requires a string value");
                        }
                    }
                    else {
                        // An empty sub-dictionary is not an error.
                        if (dictionary.count() != 0) {
                            logError("Neither 'Console' key nor 'File' key found in '" +
                                            whichKey +
                                            "' sub-dictionary of 'Java' sub-dictionary of Info.plist requires a string of 'System' or 'Java'");
                        }
                    }
                }
            }
            else {
                logError("'" + whichKey +
                                "' key in 'Java' sub-dictionary of Info.plist requires a dictionary value");
            }
        }

        // Log where the stream will go.
        final String direction = (whichKey.equals("System.in")) ? "read from" : "written to";
        switch (consoleKeyMode) {
        case 0:
            break;
        case 1:
            log(whichKey + " will be " + direction + " the Java Console window");
            break;
        case 2:
            log(whichKey + " will be suppressed");
            break;
        case 3:
            log(whichKey + " will be " + direction + " file: " + buffer.toString());
            break;
        case 4:
            log(whichKey + " will be appended to file: " + buffer.toString());
            break;
        case 5:
            log(whichKey + " will be " + direction + " unicode file: " +
                            buffer.toString());
            break;
        case 6:
            log(whichKey + " will be appended to unicode file: " +
                            buffer.toString());
            break;
        default:
            logError(whichKey + " will be redirected in an unknown manner");
            break;
        }

        // The file path, if any, is in the buffer.
        return consoleKeyMode;
    }

    /**
     * Replace a leading <code>$APP_PACKAGE</code> or <code>$JAVAROOT</code> macro with its value.
     */
    private String expandVariables(String replacee) {
        // Only a leading macro is expanded, and $APP_PACKAGE is tried first; 12 and 9 are the
        // macro lengths, so "$JAVAROOT/a.jar" becomes the Java root plus "/a.jar".
        if (replacee.startsWith("$APP_PACKAGE")) {
            return fAppPackage + replacee.substring(12);
        }
        if (replacee.startsWith("$JAVAROOT")) {
            return fJavaRoot + replacee.substring(9);
        }
        return replacee;
    }

    /**
     * Open a file assuming that it is a Jar file, and read back its Main-Class: attribute from the manifest, if
     * present. If it is present, return it, otherwise, return null.
     */
    private String getMainFromManifest(String pathname) {
        JarFile jar = null;
        String result = null;
        try {
            jar = new JarFile(pathname);
            java.util.jar.Manifest manifest = jar.getManifest();
            if (manifest != null) {
                java.util.jar.Attributes attributes = manifest.getMainAttributes();
                result = attributes.getValue("Main-Class");
            }
        }
        catch (IOException exception) {
        }
        finally {
            // The jar is closed on every path, including after a failed manifest read.
            if (jar != null) {
                try {
                    jar.close();
                }
                catch (IOException except) {
                }
            }
        }
        return result;
    }

    /*
     * Utility classes to make reading in the plist easier.
     */

    private static class CFDictionary {
        private final int dictionaryRef;

        CFDictionary(int dictionaryRef) {
            this.dictionaryRef = dictionaryRef;
        }

        /**
         * Only string, array, dictionary and boolean values are converted; other CoreFoundation
         * types read as absent, just like a missing key.
         */
        Object get(String key) {
            int result = CFDictionaryFunctions.CFDictionaryGetValue(dictionaryRef, StringUtil
                    .toCFString(key));
            if (result == 0) {
                return null;
            }
            if (CFBaseFunctions.CFGetTypeID(result) == kCFStringID) {
                return StringUtil.fromCFString(result);
            }
            if (CFBaseFunctions.CFGetTypeID(result) == kCFArrayID) {
                return new CFArray(result);
            }
            if (CFBaseFunctions.CFGetTypeID(result) == kCFDictionaryID) {
                return new CFDictionary(result);
            }
            if (CFBaseFunctions.CFGetTypeID(result) == kCFBooleanID) {
                return new Boolean(CFNumberFunctions.CFBooleanGetValue(result));
            }
            return null;
        }

        int count() {
            return CFDictionaryFunctions.CFDictionaryGetCount(dictionaryRef);
        }
    }

    private static class CFArray {
        private final int arrayRef;

        CFArray(int arrayRef) {
            this.arrayRef = arrayRef;
        }

        int length() {
            return CFArrayFunctions.CFArrayGetCount(arrayRef);
        }

        /**
         * Unlike the dictionary lookup, array entries never convert booleans; those read as null.
         */
        Object get(int index) {
            int result = CFArrayFunctions.CFArrayGetValueAtIndex(arrayRef, index);
            if (result == 0) {
                return null;
            }
            if (CFBaseFunctions.CFGetTypeID(result) == kCFStringID) {
                return StringUtil.fromCFString(result);
            }
            if (CFBaseFunctions.CFGetTypeID(result) == kCFArrayID) {
                return new CFArray(result);
            }
            if (CFBaseFunctions.CFGetTypeID(result) == kCFDictionaryID) {
                return new CFDictionary(result);
            }
            return null;
        }

        /**
         * Non-string elements stay null in the result, so callers must allow null entries.
         */
        String[] toStringArray() {
            int len = length();
            String[] result = new String[len];
            for (int i = 0; i < len; ++i) {
                Object o = get(i);
                if (o instanceof String) {
                    result[i] = (String)o;
                }
                else {
                    System.err.println("Found non-string in array");
                }
            }
            return result;
        }
    }
}
