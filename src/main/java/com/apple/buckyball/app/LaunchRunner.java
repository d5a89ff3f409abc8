package com.apple.buckyball.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Starts a Java application: finds the name of its main class and the arguments to
 * <code>main(String[])</code>, loads the class with the context class loader and calls
 * <code>main</code>. Subclasses say where the class name and the arguments come from. Progress is
 * logged to System.err unless the runner is told to keep quiet; errors are always logged.
 */
abstract class LaunchRunner implements Runnable {
    /* true to log errors only */
    private final boolean fShutUp;

    LaunchRunner(boolean fShutUp) {
        this.fShutUp = fShutUp;
    }

    /** The name of the main class, or null if there is none. */
    abstract String getMainMethod();

    /** The arguments to main(String[]), never null. */
    abstract String[] getArguments();

    /**
     * Find the main class and its arguments and run <code>main</code>. Returns when
     * <code>main</code> returns; a main class that cannot be found or run, and an exception that
     * <code>main</code> throws, are logged as errors.
     */
    public void run() {
        String mainClassName = getMainMethod();
        if (mainClassName == null) {
            logError("No main class found in 'Java' sub-dictionary of Info.plist: it needs a 'MainClass' key or a 'Jar' key");
            return;
        }
        String[] arguments = getArguments();

        Method main;
        try {
            // True runs the class's static initializers before main is looked up. The context
            // class loader is used rather than this class's own loader.
            Class mainClass = Class.forName(mainClassName, true, Thread.currentThread().getContextClassLoader());
            // getMethod finds only public methods, hence the "no public method" message.
            main = mainClass.getMethod("main", new Class[] { String[].class });
        }
        catch (ClassNotFoundException exception) {
            logError("Main class " + mainClassName + " not found");
            return;
        }
        catch (NoSuchMethodException exception) {
            logError("Main class " + mainClassName + " has no public method main(String[])");
            return;
        }
        // getMethod also finds a public instance main, so static is checked separately; invoke
        // with a null target needs a static method.
        if (!Modifier.isStatic(main.getModifiers())) {
            logError("Method main(String[]) of class " + mainClassName + " is not static");
            return;
        }

        log("Calling " + mainClassName + ".main(String[" + arguments.length + "])");
        try {
            // Wrapped in Object[] so the array is passed as the one parameter.
            main.invoke(null, new Object[] { arguments });
        }
        catch (InvocationTargetException exception) {
            logError("Exception thrown from " + mainClassName + ".main(String[]):");
            // The cause is the exception main itself threw; the wrapper's own trace would show
            // only the reflective call.
            exception.getCause().printStackTrace(System.err);
        }
        catch (IllegalAccessException exception) {
            // For example a public main in a class that is not public.
            logError("Method main(String[]) of class " + mainClassName + " cannot be called: " + exception.getMessage());
        }
    }

    /** Log progress, unless told to keep quiet. */
    void log(String message) {
        if (!fShutUp) {
            System.err.println("LaunchRunner: " + message);
        }
    }

    /** Log an error. */
    void logError(String message) {
        // Errors are printed even when fShutUp is set.
        System.err.println("LaunchRunner error: " + message);
    }
}
