package com.apple.mrj.JavaEmbedding;

import com.apple.mrj.internal.awt.framehosts.CarbonControlFrameHost;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.jdirect.StringUtil;

import sun.awt.AWTAccessor;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>JavaEmbedding is a an interface which describes the way that
 *    a programmer can embed Java applets in an external macintosh
 *    program.
 * <p>The basic idea is as follows:
 *    <ul>
 *    <li>create an applet from a url or HTML file using the static
 *         <code>createApplet(String)</code> method.
 *    </ul><p>
 */
public class JavaEmbedding
{
    private static final boolean DEBUG = false;

    private static void LOG(String method, String msg) {
        if (DEBUG) {
            System.err.println("#LOG JavaEmbedding." + method + ": " + msg);
            }
    }

    public static native void showStatus(java.awt.Frame mainFrame, int str, int statusCallback, int showDocumentCallback, int callbackUserData);
    public static native void showDocument(java.awt.Frame mainFrame, int url, int target, int statusCallback, int showDocumentCallback, int callbackUserData);

    public static void showDocument(String url, String target, java.awt.Frame aFrame, int statusCallback, int showDocumentCallback, int callbackUserData) {
        showDocument(aFrame, StringUtil.toCFString(url), StringUtil.toCFString(target), statusCallback, showDocumentCallback, callbackUserData);
    }
    
    public static void showStatus(String str, java.awt.Frame aFrame, int statusCallback, int showDocumentCallback, int callbackUserData) {
        showStatus(aFrame, StringUtil.toCFString(str), statusCallback, showDocumentCallback, callbackUserData);
    }
    
    static {
        // The AWT native library is loaded with privileges, so it loads even when the caller lacks
        // permission.
        java.security.AccessController.doPrivileged(new sun.security.action.LoadLibraryAction("awt"));
        java.net.Authenticator.setDefault(new sun.plugin.PluginAuthenticator());
        sun.plugin.resources.ResourceHandler.getMessage("");
        String pkgs = java.security.AccessController.doPrivileged(new sun.security.action.GetPropertyAction("java.protocol.handler.pkgs"));
        if (pkgs != null) {
            // The SSL protocol handler package is appended with the '|' separator so packages
            // already listed stay in use.
            System.setProperty("java.protocol.handler.pkgs", pkgs+"|com.sun.net.ssl.internal.www.protocol");
        } else {
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        }
    }

    private static void ShowThreadName() {
        LOG("ShowThreadName", Thread.currentThread().getName());
    }
    private static void createApplication() {
        com.apple.buckyball.app.Application.createEmbedded();
    }

    /**
     * This is what you call to embed a Java frame in a carbon window.
     *
     */
    public static boolean embedFrame(Frame aFrame, int aWindowRef) throws IOException {
        LOG("embedFrame", "STARTS");
        createApplication();
        boolean result;
        LOG("embedFrame", "Calling CarbonControlFrameHost.embedFrameInWindow()");
        result = CarbonControlFrameHost.embedFrameInWindow(aFrame, aWindowRef);
        if (!result) {
            System.err.println("ERROR: CarbonControlFrameHost.embedFrameInWindow returned false");
            throw new Error("CarbonControlFrameHost.embedFrameInWindow failed");
        }
        LOG("embedFrame", "ENDS");
        return result;
    }    

    /** This should be the first thing you call, if you think you'll be
     * calling any paint methods.  Applet viewers are initialized here.
     */
    public static void addNotify(Frame aFrame)
    {
        LOG("addNotify", "STARTS");
        aFrame.addNotify();
        if (aFrame instanceof JE_AppletViewer) {
            ((JE_AppletViewer)aFrame).doInit();
        }
        LOG("addNotify", "ENDS");
    }

    /**
     * This method actually draws the frame and any java.awt components inside of it.
     */
    public static void drawControl(Frame aFrame)
    {
        // Throws if addNotify has not yet given the frame a peer.
        VFramePeer peer = (VFramePeer) AWTAccessor.getComponentAccessor().getPeer(aFrame);
        peer.embeddingPaintImmediately();
    }
    
    public static void startStopAsyncDrawing(Frame aFrame, int startStop) {
        VFramePeer peer;
        peer = (VFramePeer) AWTAccessor.getComponentAccessor().getPeer(aFrame);
        // Zero turns off painting on paint events; any nonzero value turns it on.
        if (startStop == 0) {
            peer.setShouldPaintOnPaintEvents(false);
        } else {
            peer.setShouldPaintOnPaintEvents(true);
        }
    }

    /**
     * Make the frame visible. The location arguments are ignored.
     */
    public static void showFrame(Frame aFrame)
    {
        internalShowFrame(aFrame);
    }
    public static void showFrame(Frame aFrame, int aX, int aY)
    {
        internalShowFrame(aFrame);
    }
    
    static void internalShowFrame(Frame aFrame) {
        VFramePeer peer;

        // Without a peer the frame still needs addNotify.
        peer = (VFramePeer) AWTAccessor.getComponentAccessor().getPeer(aFrame);    // Returns subclass of java.awt.Component.ComponentPeer
        // A frame with no peer gets addNotify (and applet init) on this call and is not shown; a
        // later call shows it.
        if (peer == null) {
            addNotify(aFrame);
        } else if (!aFrame.isVisible()) {
            aFrame.show();
        }
    }

    /**
     * This call will relocate an open frame within an embedded
     * native MacOS window.
     */

    public static void relocateFrame(int visibility, Frame aFrame, int x, int y)
    {
        LOG("relocateFrame", "STARTS");
        LOG("relocateFrame", "Moving to " + x + ", " + y);

        VFramePeer peer = (VFramePeer) AWTAccessor.getComponentAccessor().getPeer(aFrame);    // Returns subclass of java.awt.Component.ComponentPeer

        peer.embeddedFrameShowFrameOnlySetLocation(x, y);
        peer.handleSetVisibility(visibility, x, y, false, true);  

        LOG("relocateFrame", "ENDS");
    }
    
    /**
     * Clip the native MacOS window containing this frame to shape given
     * by the supplied {x,y,width,height}.
     */

    public static void clipFrame(int visibility, Frame aFrame, int hostX, int hostY, int width, int height)
    {
        LOG("clipFrame", "STARTS");
        LOG("clipFrame", "Clipping to " + hostY + ", " + hostX + ", " + width + ", " + height);
        VFramePeer framePeer = (VFramePeer) AWTAccessor.getComponentAccessor().getPeer(aFrame);    // Returns subclass of java.awt.Component.ComponentPeer
        // Host coordinates become frame-local ones, e.g. host (110, 60) with the frame at (100,
        // 50) gives a local clip origin of (10, 10).
        int frameX = framePeer.getBounds().x;
        int frameY = framePeer.getBounds().y;
        int localX = hostX - frameX;
        int localY = hostY - frameY;
        // Visibility is applied at the frame's current position, so clipping never moves it.
        framePeer.handleSetVisibility(visibility, frameX, frameY, false, true);
        framePeer.setHostClip(localX, localY, width, height);

        LOG("clipFrame", "ENDS");
    }

    /**
     * This call will relocate an open frame within an embedded
     * native MacOS window, while simultaneously clipping the native window
     * to the shape given by the supplied {clipX,clipY,width,height} rectangle.
     */
    
    public static void moveAndClipFrame(int visibility, Frame aFrame,
                    int x, int y, int x2, int y2, int width, int height)
    {
        LOG("moveAndClipFrame", "STARTS");
        LOG("moveAndClipFrame", "Moving to " + x + ", " + y);
        LOG("moveAndClipFrame", "Clipping to x: " + x2 + " y: " + y2
            + " width: " + width + " height: " + height);
        
        VFramePeer peer = (VFramePeer) AWTAccessor.getComponentAccessor().getPeer(aFrame);    // Returns subclass of java.awt.Component.ComponentPeer
        CarbonControlFrameHost frameHost = (CarbonControlFrameHost)peer.getHost();
        // Visibility is read before the move, so a frame hidden before it is shown afterwards.
        boolean wasVisible = aFrame.isVisible();
        
        peer.embeddedFrameMoveAndClip(visibility, x, y, x2, y2, width, height);

        if (!wasVisible) {
            aFrame.show();
        }
        LOG("moveAndClipFrame", "ENDS");
    }
    
    public static java.awt.Frame createApplet(String url) throws java.io.IOException {
        // Zero callbacks and user data mean no native status or document callbacks are set up.
        return createApplet(url, 0, 0, 0);
    }
    
    public static java.awt.Frame createApplet(String url, int statusCallback, int showDocumentCallback, int callbackUserData) throws java.io.IOException {
        return createApplet(url, null, null, statusCallback, showDocumentCallback, callbackUserData);
    }
    
    private static boolean addParamTableToCombinedTable(Hashtable htmlAttributes, Hashtable combinedTable) {
        boolean result = false;
        // Returns true for any non-null table, even an empty one, so an empty table still skips
        // HTML parsing.
        if (htmlAttributes == null) {
            return result;
        } else {
            result = true;
        }

        for(Enumeration keys = htmlAttributes.keys(); keys.hasMoreElements(); ) {
            Object key =  keys.nextElement();
            // On a duplicate key the first table's value wins. htmlAttributes are merged before
            // params, so an HTML attribute beats a param of the same name.
            if (combinedTable.containsKey(((String)key).toLowerCase())) {
                                System.err.println("Duplicate key in parameter table: "
                                                   + key + " using the htmlAttribute.");
                                System.err.println(       "\t first: "
                                                   + combinedTable.get(((String)key).toLowerCase()));
                                System.err.println(       "\tsecond: "
                                                   + htmlAttributes.get(key));
                continue;
            } else {
                Object value = htmlAttributes.get(key);
                if (value != null) {
                    // Null values are dropped; a non-String key throws ClassCastException.
                    combinedTable.put(((String)key).toLowerCase(), value);
                }
            }
        }
        return result;
    }
    
    /**
     * Create an applet from the given URL. htmlAttributes and params are merged
     * into one table with lowercase keys; its width and height set the size of
     * the applet frame. If neither table is given, the HTML file at the URL is parsed.
     * @return a Java.awt.Frame that is the applet.
     */
    public static Frame createApplet(String urlString, Hashtable htmlAttributes, Hashtable params, int statusCallback, int showDocumentCallback, int callbackUserData) throws java.io.IOException {
        if (htmlAttributes != null) {
          LOG("createApplet", "htmlAttrs are : " + htmlAttributes);
        }
        if (params != null) {
          LOG("createApplet", "params are : " + params);
        }

        String url;

        createApplication();
        LOG("createApplet", "urlString is <" + urlString + ">");

        // A security manager is installed only if none exists yet; an existing one is kept.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new JE_AppletSecurity());
        }
          if (urlString == null) {
              throw new java.lang.NullPointerException();
          }
          // The URL string is percent-encoded before parsing, so spaces and other unsafe
          // characters don't make the URL constructor fail.
          url = fixEncoding(urlString);
          URL urlObj =  new URL(url);
      LOG("createApplet","Created url <" + urlObj + ">");

          // A new factory is made on every call, so each applet gets its own viewer.
          JE_AppletViewerFactory appFactory = new JE_AppletViewerFactory(System.out, statusCallback, showDocumentCallback, callbackUserData);
      LOG("createApplet","Created factory " + appFactory);
          
          Hashtable combinedTable = new Hashtable();
            int vWidth = 0;
            int vHeight = 0;
            boolean addedHTMLStuff = addParamTableToCombinedTable(htmlAttributes, combinedTable);
            boolean addedParams = addParamTableToCombinedTable(params, combinedTable);

            if ( addedHTMLStuff || addedParams ) {
              JE_AppletViewer.createWithAttributes(urlObj, appFactory, combinedTable);
            } else {
              System.err.println("No attributes/params provided for applet, so we will attempt to parse the HTML file.");
              System.err.println("  Note: This is not recommended, and may not work with many applet params.");
              // Parsing is expected to create the viewer through appFactory; fAppletFrame is read
              // straight from the factory below, and the page's width and height from its panel.
              JE_AppletViewer.parse(urlObj, System.out, appFactory);
              combinedTable = appFactory.fAppletFrame.fPanel.getParameters();
            }

            vWidth = getWidth( combinedTable );
            vHeight = getHeight( combinedTable );
            appFactory.fAppletFrame.setSize(vWidth, vHeight);

            return appFactory.fAppletFrame;
    }
      
    static String getParameter(String param, Hashtable h) {
        // Lookups lowercase the name to match the lowercased keys stored when tables are merged.
        return (String)h.get(param.toLowerCase());
    }
  
    /**
     * Return the width parameter, from this hashtable
     */
    static int getWidth(Hashtable h) {
        String val = getParameter("width", h);
        if (val != null) {
          // A value that is not a number, e.g. "100%", is treated like a missing one.
          try {
            return Integer.valueOf(val).intValue();
          } catch (NumberFormatException e) {
            return 0;
          }
        }
        return 0;
    }
    
    /**
     * Return the height parameter, from this hashtable
     */
    static int getHeight(Hashtable h) {
        String val = getParameter("height", h);
        if (val != null) {
          try {
            return Integer.valueOf(val).intValue();
          } catch (NumberFormatException e) {
            return 0;
          }
        }
        return 0;
    }
  
    public static void parseDescriptors() {
      // This should parse an HTML file
        System.err.println("Warning: JavaEmbedding.parseDescriptors() is not yet implented.");
    }

    public static Hashtable newHashtable() {
        return new Hashtable();
    }
    
    public static void addElement(Hashtable table, String key, String elem) {
        if (table == null) {
            System.err.println("JavaEmebedding.addElement: Hashtable is null!");
        }
        if (key == null) {
            System.err.println("JavaEmebedding.addElement: key is null!");
        }
        if (elem == null) {
            System.err.println("JavaEmebedding.addElement: elem is null!");
        }
        // The checks above only print a warning; a null table or key or value still makes put
        // throw.
        table.put(key, elem);
    }

    // Percent-encodes every character that is not in dontNeedEncoding.
   private static String fixEncoding(String url) {
                StringBuffer u = new StringBuffer(url.length());
                ByteArrayOutputStream b = new ByteArrayOutputStream(10);
                // The writer uses the platform default charset, so multi-byte characters give one
                // %XX per encoded byte.
                OutputStreamWriter osw = new OutputStreamWriter(b);
                for (int i = 0 ; i < url.length() ; i ++) {
                        char c = url.charAt(i);
                        if (!dontNeedEncoding.get(c)) {
                                try {
                                        osw.write(c);
                                        osw.flush();
                                } catch (IOException e) {
                                        // A character that can't be written is dropped from the
                                        // result.
                                        b.reset();
                                        continue;
                                }
                                byte[] ba = b.toByteArray();
                                for (int j = 0 ; j < ba.length ; j ++) {
                                        u.append('%');
                                        // High nibble first: a byte 0x2f becomes "%2F".
                                        char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                                        // converting to use uppercase letter as part of
                                        // the hex value.
                                        if (Character.isLetter(ch)) {
                                                // forDigit gives lowercase letters; subtracting
                                                // caseDiff makes them uppercase.
                                                ch -= caseDiff;
                                        }
                                        u.append(ch);
                                        ch = Character.forDigit(ba[j] & 0xF, 16);
                                        if (Character.isLetter(ch)) {
                                                ch -= caseDiff;
                                        }
                                        u.append(ch);
                                }
                                b.reset();
                        } else {
                                u.append((char)c);
                        }
                }
                return u.toString();
        }

        static BitSet dontNeedEncoding;
        static final int caseDiff = ('a' - 'A');

        static {
                // Besides unreserved characters, ':', '/', '?', '#', '&', '=', '+' and ';' are
                // kept so the scheme, path, query and fragment separators survive encoding. '%'
                // is kept, so an already-encoded URL is not encoded again.
                dontNeedEncoding = new BitSet(256);
                int i;
                for (i = 'a' ; i <= 'z' ; i++) {
                        dontNeedEncoding.set(i);
                }
                for (i = 'A' ; i <= 'Z' ; i++) {
                        dontNeedEncoding.set(i);
                }
                for (i = '0' ; i <= '9' ; i++) {
                        dontNeedEncoding.set(i);
                }
                dontNeedEncoding.set('-');
                dontNeedEncoding.set('_');
                dontNeedEncoding.set('.');
                dontNeedEncoding.set('*');
          dontNeedEncoding.set(':');
          dontNeedEncoding.set('/');
          dontNeedEncoding.set('?');
          dontNeedEncoding.set('#');
          dontNeedEncoding.set('&');
          dontNeedEncoding.set('=');
          dontNeedEncoding.set('+');
          dontNeedEncoding.set(';');
          dontNeedEncoding.set('%');
        }
}
