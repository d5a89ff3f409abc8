/*
 * Hosts an applet or a serialized bean inside a plugin panel, building on AppletPanel's
 * event-driven lifecycle. A one-time static setup, loadPropertiesFiles followed by
 * initEnvironment, fills the system properties from the user's properties file, chooses a proxy
 * mode, registers handlers and installs the security manager. Each viewer reads its parameters
 * through the attributes table, which lazily caches values from the subclass's
 * getParameterFromHTML; these give the code base, code name, size and jar list. Host calls become
 * numbered events for the applet handler thread, and ClassLoaderInfo reference counts and locks
 * the class loader state that viewers share.
 */
package sun.plugin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.server.RMISocketFactory;
import java.security.AccessController;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.applet.AppletClassLoader;
import sun.applet.AppletPanel;
import sun.net.www.MimeTable;
import sun.plugin.cachescheme.AppletInstallationException;
import sun.plugin.cachescheme.EntryNotFoundException;
import sun.plugin.cachescheme.HTMLInstaller;
import sun.plugin.cachescheme.InvalidCacheParameterException;
import sun.plugin.cachescheme.JarCacheException;
import sun.plugin.cachescheme.JarCacheManager;
import sun.plugin.cachescheme.PluginMutexException;
import sun.plugin.extension.ExtensionInstallationImpl;
import sun.plugin.protocol.PluginProxyHandler;
import sun.plugin.protocol.ProxyHandler;
import sun.plugin.protocol.ProxyType;
import sun.plugin.protocol.jdk12.http.HttpURLConnection;
import sun.plugin.resources.ResourceHandler;
import sun.plugin.security.PluginClassLoader;
import sun.plugin.usability.DialogFactory;
import sun.plugin.usability.Trace;
import sun.plugin.usability.TraceListener;
import sun.security.action.GetPropertyAction;

public abstract class AppletViewer extends AppletPanel implements ProxyType,
        TraceListener {

    public static final int NETWORK_ACCESS_NONE = 0;
    public static final int NETWORK_ACCESS_HOST = 1;
    public static final int NETWORK_ACCESS_UNRESTRICTED = 2;
    /**
     * Guards initEnvironment so that only its first call does any work.
     */
    private static boolean initialized = false;
    /**
     * Cleared by initEnvironment when the user properties set javaplugin.enabled to "false".
     */
    public static boolean javaEnabled = true;
    /**
     * Published to applets as the browser.version property.
     */
    public static String theVersion = "1.1";
    private static String defaultSaveFile = "Applet.ser";
    /**
     * "properties" followed by the javaplugin.nodotversion value, e.g. "properties131" for a value
     * of "131"; an unset property appends the text "null".
     */
    private static String propertiesFileName = new StringBuffer()
            .append("properties").append(
                    System.getProperty("javaplugin.nodotversion")).toString();
    /**
     * Set by loadPropertiesFiles and read by initEnvironment, so loadPropertiesFiles must run
     * first or no user settings are loaded.
     */
    public static File theUserPropertiesFile;
    public static File theAppletViewerPropsFile;
    /**
     * Set through setDocumentBase; initProperties resolves the code base against it, so it must be
     * set before that runs.
     */
    URL documentURL = null;
    /**
     * Derived by initProperties and never null after it, because it falls back to the document
     * URL.
     */
    URL baseURL = null;
    private static AppletMessageHandler amh = new AppletMessageHandler(
            "appletpanel");
    /**
     * Maps lower-cased parameter names to String values; it caches HTML lookups and stores values
     * from setParameter, which therefore win over the page.
     */
    protected Hashtable atts = new Hashtable();
    /**
     * Comma-separated archives not yet held by this class loader's info, built in loadJarFiles
     * just before super.loadJarFiles reads them through getJarFiles.
     */
    private String cookedJars;
    /**
     * Set from javaplugin.exception; makes showAppletException also print a trace.
     */
    private static boolean fShowException = false;
    private ActivatorAppletContext appletContext;
    /**
     * Serialized applet stream handed in by load and consumed by createApplet, which clears it
     * after a successful read.
     */
    private InputStream is;
    /**
     * Trace text painted while no applet object exists; read and written only while holding this
     * viewer's monitor.
     */
    private StringBuffer tracingBuffer = new StringBuffer();
    /**
     * Ensures the waiting message heads the buffer exactly once.
     */
    private boolean tracingBufferInit = false;
    /**
     * Class object resolved lazily and used as the lock that serializes super.init across viewers.
     */
    static Class appletViewerClass;

    /**
     * Builds user.home/.java/<propertiesFileName> and creates its parent directories; the mkdirs
     * result is ignored, so a failure only shows up later when the file is read.
     */
    public static void loadPropertiesFiles() {
        String fs = File.separator;
        theUserPropertiesFile = new File(new StringBuffer().append(
                System.getProperty("user.home")).append(fs).append(".java")
                .append(fs).append(propertiesFileName).toString());
        (new File(((File) theUserPropertiesFile).getParent())).mkdirs();
        theAppletViewerPropsFile = new File(new StringBuffer().append(
                System.getProperty("java.home")).append(fs).append("lib")
                .append(fs).append("appletviewer.properties").toString());
    }

    /**
     * Proxy modes: 1 manual, 2 automatic, 3 browser-supplied, and 0 or any other value means no
     * proxy. A disabled plugin returns early, after publishing the properties but before any
     * proxy, authenticator or security manager setup.
     */
    public static void initEnvironment(int proxyMode, String proxyHost,
            String nonProxyHosts) {
        if (initialized)
            return;
        initialized = true;
        // The new table keeps the current system properties as defaults; nothing placed in it
        // takes effect until System.setProperties is called on it.
        Properties props = new Properties(System.getProperties());
        props.put("acl.read", "+");
        props.put("acl.read.default", "");
        props.put("acl.write", "+");
        props.put("acl.write.default", "");
        props.put("browser", "sun.plugin");
        props.put("browser.version", theVersion);
        props.put("browser.vendor", "Sun Microsystems Inc.");
        props.put("http.agent", (new StringBuffer()).append("Activator/")
                .append(System.getProperty("javaplugin.version")).toString());
        // Package access and definition restrictions, read through the published system
        // properties.
        props.put("package.restrict.access.sun", "true");
        props.put("package.restrict.access.netscape", "false");
        props.put("package.restrict.definition.java", "true");
        props.put("package.restrict.definition.sun", "true");
        props.put("package.restrict.definition.netscape", "true");
        // Marks each listed system property as readable by applets through its ".applet" entry.
        props.put("java.version.applet", "true");
        props.put("java.vendor.applet", "true");
        props.put("java.vendor.url.applet", "true");
        props.put("java.class.version.applet", "true");
        props.put("os.name.applet", "true");
        props.put("os.version.applet", "true");
        props.put("os.arch.applet", "true");
        props.put("file.separator.applet", "true");
        props.put("path.separator.applet", "true");
        props.put("line.separator.applet", "true");
        String pkgs;
        // Appends the plugin's handler package to any existing list with a '|' separator, e.g.
        // "a.b" becomes "a.b|sun.plugin.protocol.jdk12".
        if ((pkgs = (String) props.get("java.protocol.handler.pkgs")) != null)
            props.put("java.protocol.handler.pkgs", (new StringBuffer())
                    .append(pkgs).append("|").append(
                            "sun.plugin.protocol.jdk12").toString());
        else
            props.put("java.protocol.handler.pkgs",
                    "sun.plugin.protocol.jdk12");
        // Installed before the properties are read, so they are in place even when the plugin
        // turns out to be disabled.
        HttpURLConnection.setCookieHandler(new ActivatorCookieHandler());
        URLConnection.setDefaultAllowUserInteraction(true);
        // User settings overlay the defaults; any failure, such as a missing file, is ignored and
        // the defaults stand.
        try {
            FileInputStream in = new FileInputStream(theUserPropertiesFile);
            props.load(new BufferedInputStream(in));
            in.close();
        } catch (Exception exception) {
        }
        ;
        // Publishes the properties before returning so that the disabled state is visible to other
        // code.
        if ("false".equalsIgnoreCase(props.getProperty("javaplugin.enabled",
                "true"))) {
            javaEnabled = false;
            System.err.println(getMessage("java_not_enabled"));
            System.setProperties(props);
            return;
        }
        // The console is hidden only on Windows or when mozilla.workaround is false; otherwise its
        // state is left unchanged.
        if ("true".equalsIgnoreCase(props.getProperty("javaplugin.console",
                "false")))
            JavaRunTime.showJavaConsole(true);
        else {
            String osName = AccessController
                    .doPrivileged(new GetPropertyAction("os.name"));
            String mozillaWorkaround = AccessController
                    .doPrivileged(new GetPropertyAction("mozilla.workaround",
                            "false"));
            if (osName.indexOf("Windows") != -1
                    || mozillaWorkaround.equalsIgnoreCase("false"))
                JavaRunTime.showJavaConsole(false);
        }
        if ("true".equalsIgnoreCase(props.getProperty("javaplugin.exception",
                "false")))
            fShowException = true;
        // A user override forces manual mode with javaplugin.proxy.settings as the host, drops to
        // no proxy when that setting is empty, and clears the host exceptions.
        if ("false".equalsIgnoreCase(props.getProperty(
                "javaplugin.proxy.usebrowsersettings", "true"))) {
            System.out.println(getMessage("user_overriden_browser"));
            proxyMode = 1;
            proxyHost = props.getProperty("javaplugin.proxy.settings", "");
            if (proxyHost.length() == 0)
                proxyMode = 0;
            nonProxyHosts = "";
        }
        System.out.print(getMessage("proxy_configuration"));
        // Logs the chosen mode. Mode 3 also sets mozilla.workaround, and an unknown value such as
        // 5 is normalised to 0, so the check below only sees 0 through 3.
        switch (proxyMode) {
        case 1:
            System.out.println(getMessage("manual_config"));
            System.out.println((new StringBuffer()).append("     ").append(
                    getMessage("proxy_is")).append(proxyHost).toString());
            System.out.println((new StringBuffer()).append("     ").append(
                    getMessage("proxy_override_is")).append(nonProxyHosts)
                    .toString());
            break;
        case 2:
            System.out.println(getMessage("auto_config"));
            break;
        case 3:
            System.out.println(getMessage("browser_config"));
            System.setProperty("mozilla.workaround", "true");
            break;
        default:
            System.out.println(getMessage("no_proxy"));
            proxyMode = 0;
            break;
        }
        System.out.println("");
        // Registers ExtensionInstallationImpl with the extension dependency class through
        // reflection; any failure, including a missing class, is traced and setup continues.
        try {
            Class dependencyClass = Class.forName("sun.misc.ExtensionDependency");
            if (dependencyClass != null) {
                Class paramTypes[] = new Class[1];
                paramTypes[0] = Class
                        .forName("sun.misc.ExtensionInstallationProvider");
                Method method = dependencyClass.getMethod(
                        "addExtensionInstallationProvider", paramTypes);
                if (method != null) {
                    Object args[] = new Object[1];
                    args[0] = new ExtensionInstallationImpl();
                    method.invoke(null, args);
                } else {
                    Trace.println("Dependent Extension Provider not installed : "
                            + "Cannot get the "
                            + " addExtensionInstallationProvider method");
                }
            } else
                Trace.println("Dependent Extension Provider not installed : "
                        + "Cannot get the Sun.misc.ExtensionDependency class");
        } catch (Throwable e) {
            Trace.printException(e);
        }
        ;
        if (Trace.isEnabled())
            JavaRunTime.showSystemProperties();
        // Strips inherited proxy settings and marks the connection type as direct, so a proxy
        // applies only through the handler installed below.
        props.remove("proxyHost");
        props.remove("proxyPort");
        props.remove("http.proxyHost");
        props.remove("http.proxyPort");
        props.remove("https.proxyHost");
        props.remove("https.proxyPort");
        props.remove("ftpProxyHost");
        props.remove("ftpProxyPort");
        props.remove("ftpProxySet");
        props.remove("gopherProxyHost");
        props.remove("gopherProxyPort");
        props.remove("gopherProxySet");
        props.remove("socksProxyHost");
        props.remove("socksProxyPort");
        props.put("javaplugin.proxy.config.type", "direct");
        // The handler receives the table before it becomes the system properties. A failure is
        // shown on the console and in a dialog, but setup goes on.
        if (proxyMode != 0) {
            ProxyHandler proxyHandler = getDefaultProxyHandler(proxyMode,
                    proxyHost, nonProxyHosts);
            try {
                PluginProxyHandler.setDefaultProxyHandler(proxyHandler);
                proxyHandler.setProperties(props);
            } catch (Throwable e) {
                Trace.netPrintException(e);
                System.out.println(getMessage("protocol_handler_error"));
                DialogFactory.showMessageDialog(
                        getMessage("protocol_handler_error"));
            }
            try {
                // An IOException, such as the one raised when a factory is already set, is
                // ignored.
                RMISocketFactory.setSocketFactory(new RMIPluginSocketFactory());
            } catch (IOException ioexception) {
            }
        }
        // The authenticator is installed unless javaplugin.proxy.authentication is explicitly
        // something other than "true".
        if ("true".equalsIgnoreCase(props.getProperty(
                "javaplugin.proxy.authentication", "true")))
            Authenticator.setDefault(new PluginAuthenticator());
        // From here on, the prepared table is the live system property set.
        System.setProperties(props);
        try {
            MimeTable.getDefaultTable();
        } catch (Throwable e) {
            Trace.printException(e);
        }
        ;// one call to get the MimeTable initialized with security manager
         // disabled
        System.setSecurityManager(new ActivatorSecurityManager());
        // Runs after the security manager is installed, as the last setup step.
        JavaRunTime.showJavaConsoleHelp();
    }

    /**
     * Requires a context and registers this viewer in it; both close paths remove it again.
     */
    protected AppletViewer(ActivatorAppletContext activatorappletcontext) {
        if (activatorappletcontext == null)
            throw new IllegalArgumentException("AppletContext");
        appletContext = activatorappletcontext;
        activatorappletcontext.addAppletInContext(this);
    }

    /**
     * The class loader reference taken first is released by onPrivateClose or onCloseTemp.
     * super.init runs under a class-wide lock so viewers initialise one at a time, and the trace
     * listener is then attached to the handler thread's group. The HTML installer runs on its own
     * thread over a snapshot of the attributes, so it does not hold up the LOAD (1) and INIT (2)
     * events.
     */
    public void init() {
        ClassLoaderInfo.find(this).addReference();
        synchronized (appletViewerClass == null ? (appletViewerClass = classForName("sun.plugin.AppletViewer"))
                : appletViewerClass) {
            super.init();
        }
        Trace.addTraceListener(getAppletHandlerThread().getThreadGroup(), this);
        Runnable runnable = new Runnable() {
            public void run() {
                HTMLInstaller htmlinstaller = new HTMLInstaller();
                // A clone, so later setParameter calls cannot change the table while the installer
                // walks it.
                Hashtable hashtable = (Hashtable) atts.clone();
                boolean installed = false;
                try {
                    htmlinstaller.install(hashtable, getCodeBase());
                    installed = true;
                } catch (AppletInstallationException installexception) {
                    Trace.printException(installexception,
                            ResourceHandler.getMessage("html.wrong_params"),
                            ResourceHandler.getMessage("html.caption"));
                } catch (EntryNotFoundException notfoundexception) {
                    Trace.printException(notfoundexception,
                            ResourceHandler.getMessage("html.cache_error"),
                            ResourceHandler.getMessage("html.caption"));
                } catch (IOException ioexception) {
                    Trace.printException(ioexception,
                            ResourceHandler.getMessage("html.general_error"),
                            ResourceHandler.getMessage("html.caption"));
                } finally {
                    // Reports the outcome at trace level 2, whether the installer succeeded or
                    // threw.
                    if (installed)
                        Trace.println("HTML Installation finished.", 2);
                    else
                        Trace.println("HTML Installation failed.", 2);
                }
                return;
            }
        };
        (new Thread(runnable)).start();
        Trace.println("Sending events to applet. LOAD", this);
        sendEvent(1);
        Trace.println("Sending events to applet. INIT", this);
        sendEvent(2);
    }

    /**
     * Event 3 is START.
     */
    public void appletStart() {
        Trace.println("Sending events to applet. START", this);
        sendEvent(3);
    }

    /**
     * Event 4 is STOP.
     */
    public void appletStop() {
        Trace.println("Sending events to applet. STOP", this);
        sendEvent(4);
    }

    /**
     * Runs the close on a new thread so the caller returns at once.
     */
    public void onClose(int timeout) {
        Runnable runnable = new Runnable() {
            public void run() {
                onPrivateClose(timeout);
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * Unregisters the viewer and its trace listener, stops a load in progress (status 1), then
     * sends STOP (4), DESTROY (5), DISPOSE (0) and QUIT (6) in that order. It finally releases the
     * class loader reference taken in init.
     */
    protected void onPrivateClose(int timeout) {
        appletContext.removeAppletFromContext(this);
        Thread thread = getAppletHandlerThread();
        // The handler thread may not exist, for example when init never ran.
        if (thread != null)
            Trace.removeTraceListener(thread.getThreadGroup(), this);
        if (status == 1) {
            Trace.println("Applet loading in progress, stop loading.", this);
            stopLoading();
        }
        Trace.println("Sending events to applet. STOP", this);
        sendEvent(4);
        Trace.println("Sending events to applet. DESTROY", this);
        sendEvent(5);
        Trace.println("Sending events to applet. DISPOSE", this);
        sendEvent(0);
        Trace.println("Sending events to applet. QUIT", this);
        sendEvent(6);
        Trace.println("Finding information...", this, 2);
        ClassLoaderInfo.find(this).removeReference();
        Trace.println("Done...", this, 2);
    }

    /**
     * While loading (status 1), the status is set to 7, loading is stopped, the handler thread is
     * interrupted and the method returns without sending events. Otherwise it sends STOP, DESTROY
     * and DISPOSE, then waits up to timeout milliseconds for the handler thread to end.
     */
    public void onCloseTemp(int timeout) {
        appletContext.removeAppletFromContext(this);
        if (status == 1) {
            Trace.println("Loading applet..", this);
            status = 7;
            stopLoading();
            Trace.println("Stopped loading...", this);
            getAppletHandlerThread().interrupt();
            Trace.println("interrrupted thread...", this);
            return;
        }
        Trace.println("Sending events to applet. STOP", this);
        sendEvent(4);
        Trace.println("Sending events to applet. DESTROY", this);
        sendEvent(5);
        Trace.println("Sending events to applet. DISPOSE", this);
        sendEvent(0);
        Trace.println("Sending events to applet. QUIT", this);
        try {
            Trace.println("Waiting for timeout...", this);
            // A negative timeout skips the wait, and 0 makes join wait with no limit; an interrupt
            // ends the wait silently.
            if (timeout >= 0) {
                Trace.println("Doing a join...", this);
                getAppletHandlerThread().join(timeout);
                Trace.println("Done with join ...", this);
            }
        } catch (InterruptedException interruptedexception) {
        }
        Trace.println("Finding information...", this, 2);
        ClassLoaderInfo.find(this).removeReference();
        Trace.println("Done...", this, 2);
    }

    protected void initProperties() {
        String codeBase = getParameter("java_codebase");
        if (codeBase == null)
            codeBase = getParameter("codebase");
        if (codeBase != null) {
            if (!codeBase.endsWith("/"))
                codeBase = (new StringBuffer()).append(codeBase).append("/")
                        .toString();
            try {
                baseURL = new URL(documentURL, codeBase);
            } catch (MalformedURLException malformedurlexception) {
            }
        }
        if (baseURL == null) {
            String docBase = documentURL.getFile();
            int i = docBase.lastIndexOf('/');
            if (i > 0 && i < docBase.length() - 1)
                try {
                    baseURL = new URL(documentURL, docBase
                            .substring(0, i + 1));
                } catch (MalformedURLException malformedurlexception1) {
                }
        }
        if (baseURL == null)
            baseURL = documentURL;
    }

    /**
     * Names are case-insensitive. A cached value is returned directly; otherwise the subclass
     * reads the page, and any throwable is traced and treated as missing. Only non-null results
     * are cached, so a missing parameter is looked up again on each call.
     */
    public String getParameter(String name) {
        name = name.toLowerCase();
        if (atts.get(name) != null)
            return (String) atts.get(name);
        String value = null;
        try {
            value = getParameterFromHTML(name);
        } catch (Throwable throwable) {
            Trace.printException(throwable);
        }
        if (value != null)
            atts.put(name.toLowerCase(), value);
        return value;
    }

    /**
     * A shallow copy, so callers can change it without touching this viewer's table.
     */
    public Hashtable getParameters() {
        return (Hashtable) atts.clone();
    }

    protected abstract String getParameterFromHTML(String s);

    /**
     * Stores value.toString() under the lower-cased name; because lookups check the cache first,
     * this overrides the page's value.
     */
    public void setParameter(String name, Object value) {
        name = name.toLowerCase();
        atts.put(name, value.toString());
    }

    public URL getDocumentBase() {
        return documentURL;
    }

    public void setDocumentBase(URL documentbase) {
        documentURL = documentbase;
    }

    public URL getCodeBase() {
        return baseURL;
    }

    /**
     * Returns the numeric width parameter. A non-numeric value such as "100%" falls back to the
     * component's width, and an absent one gives 0.
     */
    public int getWidth() {
        String s = getParameter("width");
        if (s != null) {
            try {
                return Integer.valueOf(s).intValue();
            } catch (NumberFormatException e) {
                return super.getWidth();
            }
        } else
            return 0;
    }

    /**
     * Same rules as getWidth, applied to the height parameter.
     */
    public int getHeight() {
        String s = getParameter("height");
        if (s != null) {
            try {
                return Integer.valueOf(s).intValue();
            } catch (NumberFormatException e) {
                return super.getHeight();
            }
        } else
            return 0;
    }

    /**
     * A classid containing "java:" yields the text after it, e.g. "java:pkg.Main" gives
     * "pkg.Main". An empty remainder falls through to java_code, then to code.
     */
    public String getCode() {
        String s = getParameter("classid");
        String s1 = null;
        if (s != null) {
            int i = s.indexOf("java:");
            if (i > -1) {
                String s2 = s.substring(i + 5);
                if (s2 != null && !s2.equals(""))
                    return s2;
            }
        }
        s1 = getParameter("java_code");
        if (s1 == null)
            s1 = getParameter("code");
        return s1;
    }

    /**
     * Null until loadJarFiles has built the list.
     */
    public String getJarFiles() {
        return cookedJars;
    }

    /**
     * Lists the jars in java.home/lib/applet, or returns null when that directory does not exist.
     */
    protected Vector getLocalJarFiles() {
        String fs = File.separator;
        String path = (new StringBuffer()).append(
                System.getProperty("java.home")).append(fs).append("lib")
                .toString();
        return getJarFilesFromPath((new StringBuffer()).append(path).append(fs)
                .append("applet").toString());
    }

    /**
     * Returns the File of each ".jar" entry directly in the directory, built by joining the
     * directory path and entry name; a missing path gives null.
     */
    private Vector getJarFilesFromPath(String s) {
        File file = new File(s);
        if (!file.exists())
            return null;
        String jars[];
        jars = file.list(new FilenameFilter() {
            public boolean accept(File file1, String s1) {
                return s1.endsWith(".jar");
            }
        });
        Vector v = new Vector();
        String fs = File.separator;
        for (int i = 0; i < jars.length; i++) {
            String jar = (new StringBuffer()).append(s).append(fs).append(jars[i])
                    .toString();
            v.add(new File(jar));
        }
        return v;
    }

    /**
     * A cache_option selects a JarCacheManager handler, which resolves cache_archive and
     * cache_version against the code base into jars added to the plugin loader. Each failure is
     * traced with its own dialog text and leaves installFinished false. Under the class loader
     * info lock, it then adds the local jars once and passes on only the archives this loader has
     * not seen.
     */
    protected void loadJarFiles(AppletClassLoader appletclassloader)
            throws IOException, InterruptedException {
        boolean installFinished = false;
        String archive = getParameter("java_archive");
        if (archive == null)
            archive = getParameter("archive");
        Trace.println("Determine if the applet requests to install any JAR", 2);
        String option = null;
        String cacheArchive = null;
        String cacheVersion = null;
        try {
            option = getParameter("cache_option");
            cacheArchive = getParameter("cache_archive");
            cacheVersion = getParameter("cache_version");
            StringBuffer sb = new StringBuffer();
            sb.append((new StringBuffer()).append("Jar cache option: ").append(
                    option).append('\n').toString());
            sb.append((new StringBuffer()).append("Jar archive(s): ").append(
                    cacheArchive).append('\n').toString());
            sb.append((new StringBuffer()).append("Jar cache version(s): ")
                    .append(cacheVersion).toString());
            Trace.println(sb.toString(), 2);
            try {
                // No option means nothing to install, which still counts as finished.
                if (option == null) {
                    installFinished = true;
                } else {
                    JarCacheManager jarMan = new JarCacheManager();
                    Vector v = jarMan.selectHandler(option).getJarFilesPath(
                            cacheArchive, cacheVersion, getCodeBase());
                    if (v != null && v.size() > 0)
                        ((PluginClassLoader) appletclassloader).addCacheJar(v);
                    installFinished = true;
                }
            } catch (InvalidCacheParameterException pe) {
                Trace.printException(pe, ResourceHandler
                        .getMessage("applet_install.wrong_param"),
                        ResourceHandler.getMessage("applet_install.caption"));
            } catch (PluginMutexException pe) {
                Trace.printException(pe, ResourceHandler
                        .getMessage("applet_install.mutex_error"),
                        ResourceHandler.getMessage("applet_install.caption"));
            } catch (IOException ioe) {
                Trace.printException(ioe, ResourceHandler
                        .getMessage("applet_install.io_error"),
                        ResourceHandler.getMessage("applet_install.caption"));
            } catch (JarCacheException je) {
                Trace.printException(je, ResourceHandler
                        .getMessage("applet_install.jar_cache_error"),
                        ResourceHandler.getMessage("applet_install.caption"));
            } catch (Throwable pe) {
                Trace.printException(pe, ResourceHandler
                        .getMessage("applet_install.general_error"),
                        ResourceHandler.getMessage("applet_install.caption"));
            }
        } finally {
            if (installFinished)
                Trace.println("Applet Installation finished.", 2);
            else
                Trace.println("Applet Installation failed.", 2);
        }
        // With no option, the "browser" option or a failed install, the cache archives go through
        // the normal archive path, e.g. "a.jar" with cache_archive "b.jar" becomes "a.jar,b.jar".
        if (option == null || option.equalsIgnoreCase("browser")
                || !installFinished) {
            if (archive == null) {
                archive = cacheArchive;
            } else if (cacheArchive != null) {
                archive = (new StringBuffer()).append(archive).append(",")
                        .append(cacheArchive).toString();
            }
        }
        // The lock is released in the finally block even on the early return below. Local jars are
        // added only for a PluginClassLoader and only once per loader info.
        ClassLoaderInfo classloaderinfo = ClassLoaderInfo.find(this);
        try {
            classloaderinfo.lock();
            if (!classloaderinfo.getLocalJarsLoaded()) {
                if (appletclassloader instanceof PluginClassLoader) {
                    ((PluginClassLoader) appletclassloader)
                            .addCacheJar(getLocalJarFiles());
                    classloaderinfo.setLocalJarsLoaded(true);
                }
            }
            if (archive == null)
                return;
            String archs = "";
            // Trims and deduplicates against the info, e.g. "a.jar, b.jar,a.jar" with a.jar
            // already held yields "b.jar"; when every archive is known, the list is empty.
            StringTokenizer st = new StringTokenizer(archive, ",", false);
            while (st.hasMoreTokens()) {
                String arch = st.nextToken().trim();
                if (classloaderinfo.hasJar(arch))
                    continue;
                classloaderinfo.addJar(arch);
                if (archs.equals(""))
                    archs = arch;
                else
                    archs = (new StringBuffer()).append(archs).append(",")
                            .append(arch).toString();
            }
            cookedJars = archs;
            super.loadJarFiles(appletclassloader);
        } finally {
            classloaderinfo.unlock();
        }
    }

    /**
     * Prefers java_object over object; the value names a serialized applet.
     */
    public String getSerializedObject() {
        String s = getParameter("java_object");
        if (s == null)
            s = getParameter("object");
        return s;
    }

    /**
     * Hides the bean wrapper, so callers see an Applet only when a real applet was loaded.
     */
    public Applet getApplet() {
        Applet applet = super.getApplet();
        if (applet != null) {
            if (applet instanceof BeansApplet)
                return null;
            else
                return applet;
        } else {
            return null;
        }
    }

    /**
     * Unwraps a BeansApplet to the bean it holds; any other object, or null, is returned as is.
     */
    public Object getViewedObject() {
        Object obj = super.getApplet();
        if (obj instanceof BeansApplet)
            return ((BeansApplet) obj).bean;
        else
            return obj;
    }

    public AppletContext getAppletContext() {
        return appletContext;
    }

    /**
     * Draws the trace text only while no applet or bean exists. Lines are counted first; if their
     * total height exceeds the panel, the drawing is shifted up so the newest lines stay visible.
     * For example, 10 lines of height 12 in a 100-pixel panel shift everything up by 20, pushing
     * the first baseline to -8.
     */
    public void paint(Graphics graphics) {
        Object obj = getViewedObject();
        if (obj == null && graphics != null) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            setBackground(Color.lightGray);
            g2.setColor(Color.black);
            Font font = new Font("arial", 0, 10);
            g2.setFont(font);
            FontMetrics fontmetrics = g2.getFontMetrics(font);
            Dimension d = getSize();
            int lines = 0;
            if (d != null && fontmetrics != null) {
                String trace = null;
                // Copies the buffer under the same monitor that println holds, so a line cannot be
                // drawn half-written.
                synchronized (this) {
                    trace = tracingBuffer.toString();
                }
                StringTokenizer stringtokenizer = new StringTokenizer(trace,
                        "\n", false);
                while (stringtokenizer.hasMoreTokens()) {
                    stringtokenizer.nextToken();
                    lines++;
                }
                int height = fontmetrics.getHeight();
                if (!(height * lines <= d.getHeight()))
                    g2.transform(AffineTransform.getTranslateInstance(0d, d
                            .getHeight()
                            - (height * lines)));
                stringtokenizer = new StringTokenizer(trace, "\n", false);
                // Baselines start at one line height, so the first line is not clipped at the top.
                int i = height;
                while (stringtokenizer.hasMoreTokens()) {
                    String s1 = stringtokenizer.nextToken().trim();
                    graphics.drawString(s1, 0, i);
                    i += height;
                }
            }
        }
    }

    /**
     * Heads the trace buffer, e.g. the loading text followed by the handled type and " ...".
     */
    public String getWaitingMessage() {
        return (new StringBuffer()).append(getMessage("loading")).append(
                getHandledType()).append(" ...").toString();
    }

    /**
     * Only stores the stream; it is read later by createApplet on the loading path.
     */
    protected void load(InputStream inputstream) {
        is = inputstream;
    }

    /**
     * Without a stream, this defers to the panel's normal class instantiation. Otherwise it reads
     * the applet from the stream with the applet's loader and clears doInit, so the restored
     * object is treated as already initialised.
     */
    protected Applet createApplet(AppletClassLoader appletclassloader)
            throws ClassNotFoundException, IllegalAccessException, IOException,
            InstantiationException, InterruptedException {
        if (is == null)
            return super.createApplet(appletclassloader);
        Applet applet = (Applet) (new AppletObjectInputStream(is,
                appletclassloader)).readObject();
        doInit = false;
        // Thread.interrupted clears the flag, so it is set again before returning null after
        // marking the applet dead; the stream is kept on this path.
        if (Thread.interrupted()) {
            try {
                status = 0;
                String s = null;
                showAppletStatus("death");
            }
            catch (Throwable throwable) {
                Thread.currentThread().interrupt();
                return null;
            }
            Thread.currentThread().interrupt();
            return null;
        }
        is = null;
        return applet;
    }

    /**
     * Uses the name parameter if present, otherwise the code name without ".class" (e.g.
     * "pkg/Main.class" gives "pkg/Main"), otherwise the serialized object name without ".ser".
     */
    public String getName() {
        String name = getParameter("name");
        if (name != null) {
            return name;
        }
        name = getCode();
        if (name != null) {
            int i = name.lastIndexOf(".class");
            if (i != -1)
                name = name.substring(0, i);
        } else {
            name = getSerializedObject();
            if (name != null) {
                int i = name.lastIndexOf(".ser");
                if (i != -1)
                    name = name.substring(0, i);
            }
        }
        return name;
    }

    /**
     * Inserted into the waiting message; subclasses can override it to name another content type.
     */
    protected String getHandledType() {
        return getMessage("java_applet");
    }

    /**
     * These public methods give other plugin classes access to the panel's protected status,
     * doInit and status and log display.
     */
    public void setStatus(int i) {
        status = i;
    }

    public void showActivatorAppletStatus(String s) {
        showAppletStatus(s);
    }

    public void showActivatorAppletLog(String s) {
        showAppletLog(s);
    }

    public void setDoInit(boolean flag) {
        doInit = flag;
    }

    /**
     * Shared message lookup for the static setup and instance code alike.
     */
    public static String getMessage(String key) {
        return ResourceHandler.getMessage(key);
    }

    public static String[] getMessageArray(String key) {
        return ResourceHandler.getMessageArray(key);
    }

    /**
     * Returns a PluginClassLoader, which loadJarFiles needs for its cache jar calls.
     */
    protected AppletClassLoader createClassLoader(URL url) {
        return new PluginClassLoader(url);
    }

    /**
     * Called by initEnvironment only when a proxy mode other than 0 is chosen.
     */
    protected static ProxyHandler getDefaultProxyHandler(int proxyMode, String proxyHost,
            String nonProxyHosts) {
        return new ActivatorProxyHandler(proxyMode, proxyHost, nonProxyHosts);
    }

    /**
     * Always shows the exception through the panel, and also prints it when javaplugin.exception
     * was true at setup.
     */
    protected void showAppletException(Throwable throwable) {
        super.showAppletException(throwable);
        if (fShowException)
            Trace.printException(throwable);
    }

    /**
     * Trace callback for the handler thread's group. Bit 4 appends the text to the painted buffer
     * and repaints, taking priority; otherwise bit 1 shows it in the status line. For example,
     * level 5 only buffers, level 1 only shows status, and level 2 does neither.
     */
    public synchronized void println(String s, int i) {
        if ((i & 4) == 4) {
            initTracingBuffer();
            tracingBuffer.append(s);
            tracingBuffer.append("\n");
            repaint();
        } else if ((i & 1) == 1)
            showAppletStatus(s);
    }

    /**
     * Called only from the synchronized println, so the first buffered line is always preceded by
     * the waiting message.
     */
    private void initTracingBuffer() {
        if (!tracingBufferInit) {
            tracingBufferInit = true;
            tracingBuffer.append(getWaitingMessage());
            tracingBuffer.append("\n");
        }
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError, so it can be called inside the
     * synchronized expression in init.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
