package com.apple.mrj.JavaEmbedding;

import java.awt.MenuBar;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * This class is used to create AppletViewer objects.
 * Usage:
 *  JE_AppletViewerFactory factory = new JE_AppletViewerFactory(System.out);
 *  JE_AppletViewer av1 = factory.createAppletViewer(statusCallback, showDocumentCallback, codeBase, parameters);
 *  ...
 *  JE_AppletViewer av2 = factory.createAppletViewer(statusCallback, showDocumentCallback, codeBase, parameters);
 *
 * Calling createAppletViewer twice is guaranteed to return the same AppletViewer.
 */
public class JE_AppletViewerFactory {

    private static final boolean DEBUG = false;
    private static void LOG(String method, String msg) {
        if (DEBUG) {
            System.err.println("#LOG " + method + ": " + msg);
        }
    }

    /**
     * When we create JE_AppletViewer objects, we hand them this
     * PrintStream.  The constructors throw if the PrintStream
     * is null, so make sure that you're passing in a good PrintStream.
     */
    final PrintStream fStatusStream;

    // The single applet viewer made by createAppletViewer is stored here.
    JE_AppletViewer fAppletFrame = null;
    
    // These keep track of the correct showStatus and showDocument callbacks
    int fStatusCallback;
    int fShowDocumentCallback;
    int fCallbackUserData;
    
    public int getStatusCallback() {
        return fStatusCallback;
    }
    
    public int getShowDocumentCallback() {
        return fShowDocumentCallback;
    }
    
    public int getCallbackUserData() {
        return fCallbackUserData;
    }
    
    /**
     * Constructor - needs to know where to put the status messages for its
     * Applet Viewers
     */
    public JE_AppletViewerFactory(PrintStream aStatusMessageTarget) {
        if (aStatusMessageTarget == null) {
            throw new NullPointerException();
        }
        fStatusStream = aStatusMessageTarget;
        // Touching the default toolkit here loads AWT before any viewer is built.
        Toolkit.getDefaultToolkit();
    }

    public JE_AppletViewerFactory(PrintStream aStatusMessageTarget, int statusCallback, int showDocumentCallback, int userData ) {
        // Callbacks are stored before the null check, but a null stream still throws and no
        // factory is returned.
        fStatusCallback = statusCallback;
        fShowDocumentCallback = showDocumentCallback;
        fCallbackUserData = userData;
        if (aStatusMessageTarget == null) {
            throw new NullPointerException();
        }
        fStatusStream = aStatusMessageTarget;
        Toolkit.getDefaultToolkit();
    }
    
    /**
     * If we've already created an appletviewer, return it.  Otherwise,
     * create one from scratch and return that.
     * @param parameters is a hashtable which maps HTML parameters to strings.
     */
    public JE_AppletViewer createAppletViewer(int statusCallback, int showDocumentCallback, URL codeBase, Hashtable parameters) {
        // Only the first call builds a viewer; later calls ignore their arguments and return that
        // same viewer.
        if (fAppletFrame == null) {
            // Has to make one.
           LOG("createAppletViewer","Creating new JE_AppletViewer");

           // The viewer gets this factory, so it can read the stored callbacks and user data.
           fAppletFrame = new JE_AppletViewer(statusCallback, showDocumentCallback, codeBase, parameters, fStatusStream, this);
           LOG("createAppletViewer","Created new JE_AppletViewer, returning appletFrame");
        } else {
           LOG("createAppletViewer","There's already a JE_AppletViewer");
        }

        return fAppletFrame;
    }

    public boolean isStandalone() {
        return false;
    }
    public MenuBar getBaseMenuBar() {
        return new MenuBar();
    }
}
