package com.apple.mrj.JavaEmbedding;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import sun.plugin.ActivatorAppletContext;
import sun.plugin.AppletViewer;

/**
 * The frame of an embedded applet. It holds the applet viewer panel, which loads the applet from
 * its code base and runs it on the applet's own thread, and it hands the applet's status and
 * show-document requests to the host's callbacks through JavaEmbedding; without a status
 * callback the status goes to the status stream.
 * Made by JE_AppletViewerFactory; JavaEmbedding.addNotify calls doInit, which starts the applet,
 * and closing the frame stops and destroys it.
 */
public class JE_AppletViewer extends Frame {

    final int fStatusCallback;
    final int fShowDocumentCallback;
    final PrintStream fStatusStream;
    final JE_AppletViewerFactory fFactory;
    final ViewerPanel fPanel;

    /**
     * @param documentURL the page of the applet; the code base is found from it and the
     *        codebase parameter.
     * @param parameters the applet's HTML attributes and parameters, by name.
     */
    public JE_AppletViewer(int statusCallback, int showDocumentCallback, URL documentURL, Hashtable parameters, PrintStream statusStream, JE_AppletViewerFactory factory) {
        // A status stream is required, since showStatus falls back to it when there is no status
        // callback.
        if (statusStream == null) {
            throw new NullPointerException();
        }
        fStatusCallback = statusCallback;
        fShowDocumentCallback = showDocumentCallback;
        fStatusStream = statusStream;
        fFactory = factory;
        // The fields are set before the panel, because its context reads them.
        fPanel = new ViewerPanel(new ViewerContext(), documentURL, parameters);

        setLayout(new BorderLayout());
        add("Center", fPanel);
        // Closing the window stops and destroys the applet, then disposes the frame.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                appletClose();
            }
        });
    }

    /**
     * Makes the viewer of the applet with these attributes and parameters through the factory,
     * with the factory's callbacks.
     */
    public static void createWithAttributes(URL documentURL, JE_AppletViewerFactory factory, Hashtable attributes) {
        // The factory's own callbacks are used, and the attribute table is passed as given.
        factory.createAppletViewer(factory.getStatusCallback(), factory.getShowDocumentCallback(), documentURL, attributes);
    }

    /**
     * Reads the HTML page at url and makes, through the factory, the viewer of each
     * <code>&lt;applet&gt;</code> with its attributes and <code>&lt;param&gt;</code>s (the factory
     * keeps the first). Warnings about the page go to statusStream.
     */
    public static void parse(URL url, PrintStream statusStream, JE_AppletViewerFactory factory) throws IOException {
        StringBuffer page = new StringBuffer();
        // The reader uses the platform default charset.
        Reader in = new InputStreamReader(url.openStream());
        try {
            char[] buffer = new char[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                page.append(buffer, 0, n);
            }
        } finally {
            in.close();
        }

        // The attribute table of the open <applet>, or null outside <applet> ... </applet>.
        Hashtable atts = null;
        int i = 0;
        while ((i = page.indexOf("<", i)) >= 0) {
            // The length check keeps the substring inside the page.
            if (page.length() >= i + 4 && page.substring(i, i + 4).equals("<!--")) {
                // A comment: its tags don't count.
                int end = page.indexOf("-->", i);
                // An unclosed comment ends the scan.
                i = end < 0 ? page.length() : end + 3;
                continue;
            }
            Hashtable tagAtts = new Hashtable();
            // scanTag starts just after '<' and hands back through pos the position after '>'.
            int[] pos = { i + 1 };
            String tag = scanTag(page, pos, tagAtts);
            i = pos[0];
            // A new <applet> starts a fresh table. An earlier one left open without </applet> is
            // dropped.
            if (tag.equals("applet")) {
                atts = tagAtts;
            } else if (tag.equals("param")) {
                String name = (String) tagAtts.get("name");
                String value = (String) tagAtts.get("value");
                if (atts == null) {
                    statusStream.println("Warning: <param name=" + name + " value=" + value + "> tag outside <applet> ... </applet>.");
                } else if (name != null && value != null) {
                    // Names are lowercased like attribute names, so a param overrides an attribute
                    // of the same name. A param missing a name or value is skipped without
                    // warning.
                    atts.put(name.toLowerCase(), value);
                }
            } else if (tag.equals("/applet") && atts != null) {
                // Either code or object names the applet. Without either, no viewer is made.
                if (atts.get("code") == null && atts.get("object") == null) {
                    statusStream.println("Warning: <applet> tag requires code attribute.");
                } else {
                    // A missing width or height only warns; the viewer is still made.
                    if (atts.get("width") == null) {
                        statusStream.println("Warning: <applet> tag requires width attribute.");
                    }
                    if (atts.get("height") == null) {
                        statusStream.println("Warning: <applet> tag requires height attribute.");
                    }
                    factory.createAppletViewer(factory.getStatusCallback(), factory.getShowDocumentCallback(), url, atts);
                }
                // Closes the applet, so a later <param> warns.
                atts = null;
            }
        }
    }

    /**
     * Reads the tag that starts at pos[0] (just after its '<'): puts its attributes, with lowercase
     * names, into atts, leaves pos[0] just after its '>', and returns its lowercase name.
     */
    private static String scanTag(StringBuffer page, int[] pos, Hashtable atts) {
        int i = pos[0];
        int n = page.length();
        int start = i;
        // The tag name runs to whitespace or '>', so "</applet>" gives "/applet".
        while (i < n && !Character.isWhitespace(page.charAt(i)) && page.charAt(i) != '>') {
            i++;
        }
        String tag = page.substring(start, i).toLowerCase();
        while (i < n && page.charAt(i) != '>') {
            char c = page.charAt(i);
            // A '/' between attributes, as in "<param ... />", is skipped.
            if (Character.isWhitespace(c) || c == '/') {
                i++;
                continue;
            }
            start = i;
            // An attribute name ends at '=', '>', '/' or whitespace.
            while (i < n && "=>/".indexOf(page.charAt(i)) < 0 && !Character.isWhitespace(page.charAt(i))) {
                i++;
            }
            String name = page.substring(start, i).toLowerCase();
            while (i < n && Character.isWhitespace(page.charAt(i))) {
                i++;
            }
            // An attribute without '=' gets the empty string.
            String value = "";
            if (i < n && page.charAt(i) == '=') {
                i++;
                while (i < n && Character.isWhitespace(page.charAt(i))) {
                    i++;
                }
                if (i < n && (page.charAt(i) == '"' || page.charAt(i) == '\'')) {
                    // A quoted value may hold spaces and '>'. The closing quote is skipped, and an
                    // unclosed quote runs to the end of the page.
                    char quote = page.charAt(i++);
                    start = i;
                    while (i < n && page.charAt(i) != quote) {
                        i++;
                    }
                    value = page.substring(start, i);
                    i++;
                } else {
                    start = i;
                    // An unquoted value ends at '>' or whitespace.
                    while (i < n && page.charAt(i) != '>' && !Character.isWhitespace(page.charAt(i))) {
                        i++;
                    }
                    value = page.substring(start, i);
                }
            }
            // A repeated attribute keeps its last value.
            atts.put(name, value);
        }
        // At the end of the page this is n + 1, and the indexOf in parse then finds nothing, so
        // the scan ends.
        pos[0] = i + 1;
        return tag;
    }

    /**
     * Starts the applet: on its own thread the panel loads it from the code base, and its init
     * and start run.
     */
    public void doInit() {
        // Loading and init come before start.
        fPanel.init();
        fPanel.appletStart();
    }

    /** Stops and destroys the applet on its thread, and lets go of the frame. */
    void appletClose() {
        // The applet is stopped and destroyed before the frame is disposed.
        fPanel.onClose(-1);
        dispose();
    }

    /** The applet viewer panel; all of the applet's parameters come with the viewer. */
    class ViewerPanel extends AppletViewer {
        ViewerPanel(ActivatorAppletContext context, URL documentURL, Hashtable parameters) {
            super(context);
            setDocumentBase(documentURL);
            // parse puts only lowercase String keys, so the cast holds for tables it builds.
            for (Enumeration keys = parameters.keys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                setParameter(key, parameters.get(key));
            }
            // Runs after the document base and every parameter are set.
            initProperties();
        }

        protected String getParameterFromHTML(String name) {
            // Null, so the applet sees only the parameters set in the constructor.
            return null;
        }
    }

    /** The applet's context: the host shows its status and documents. */
    class ViewerContext extends ActivatorAppletContext {
        public void showStatus(String status) {
            // A callback of 0 means none, and the status goes to the status stream instead.
            if (fStatusCallback != 0) {
                JavaEmbedding.showStatus(status, JE_AppletViewer.this, fStatusCallback, fShowDocumentCallback, fFactory.getCallbackUserData());
            } else {
                fStatusStream.println(status);
            }
        }

        public void showDocument(URL url) {
            // "_self" shows the document in place of the current one.
            showDocument(url, "_self");
        }

        /** Without a show-document callback there is nothing to show the document in. */
        public void showDocument(URL url, String target) {
            if (fShowDocumentCallback != 0) {
                // Both callbacks and the factory's user data go with each request.
                JavaEmbedding.showDocument(url.toString(), target, JE_AppletViewer.this, fStatusCallback, fShowDocumentCallback, fFactory.getCallbackUserData());
            }
        }
    }
}
