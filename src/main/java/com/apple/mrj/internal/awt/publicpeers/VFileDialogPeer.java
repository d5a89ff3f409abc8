/*
 * Peer for an AWT FileDialog that shows a native Navigation Services dialog instead of drawing a
 * window of its own. Making it visible starts a new thread whose run method performs the dialog
 * inside a timer callback, writes the chosen directory and file name back into the FileDialog, and
 * finally disposes it. Almost every other peer method is an empty stub or returns a fixed value,
 * and the reported size comes from the FileDialog itself.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.buckyball.app.Timer;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.toolbox.FSRef;
import com.apple.mrj.macos.toolbox.NavServices;

import java.awt.AWTEvent;
import java.awt.BufferCapabilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.PaintEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.VolatileImage;
import java.awt.peer.ComponentPeer;
import java.awt.peer.ContainerPeer;
import java.awt.peer.FileDialogPeer;
import java.io.File;
import java.io.FilenameFilter;

import sun.java2d.pipe.Region;

public class VFileDialogPeer implements FileDialogPeer, Runnable, ToolkitPeer {
    /**
     * The dialog being served; read for mode, title, filter, directory and file, and updated with
     * the result.
     */
    FileDialog fFileDialog;

    VFileDialogPeer(FileDialog aFileDialog) {
        fFileDialog = aFileDialog;
    }

    protected void create() { }

    public GraphicsConfiguration getGraphicsConfiguration() { return null; }

    public void setVisible(boolean b) {
        // Only showing has an effect: each call with true starts another thread running the
        // dialog, while false does nothing.
        if (b) new Thread(this).start();
    }
    
    public void run() {
        try{
        
        // One-element arrays carry results out of the anonymous Runnable, which can only capture
        // effectively final locals.
        final FSRef[] fsRef = new FSRef[1];
        final String[] saveName = new String[1];
        final int mode = fFileDialog.getMode();
        
        // The native dialog runs inside the Runnable passed to Timer.startOneShotAndBlock, holding
        // CarbonLock; the result arrays are read only after that call returns.
        Timer.startOneShotAndBlock(new Runnable(){ public void run(){  
          String title = fFileDialog.getTitle();
          
          try{ CarbonLock.acquire();
          
          // LOAD opens a file chooser, SAVE lets PutFile fill fsRef with the chosen folder and
          // return the typed name, and any other mode chooses a folder.
          if (mode == FileDialog.LOAD){
            fsRef[0] = NavServices.GetFile(title, fFileDialog.getFilenameFilter(), fFileDialog.getDirectory(), fFileDialog.getFile());
          }else if(mode == FileDialog.SAVE){
            saveName[0] = NavServices.PutFile(fsRef, title, fFileDialog.getDirectory(), fFileDialog.getFile());
          }else{// select folders
            fsRef[0] = NavServices.GetFolder(title, fFileDialog.getFilenameFilter(), fFileDialog.getDirectory(), fFileDialog.getFile());
            }
           
          }finally{CarbonLock.release();}
        }});
        
        File file = null;
        // A null fsRef means nothing was chosen and file stays null. For SAVE the file is the name
        // inside the chosen folder, so folder /tmp and name a.txt give /tmp/a.txt.
        if (fsRef[0] != null){
          if (mode == FileDialog.SAVE)
            file = new File(fsRef[0].getFile(), saveName[0]);
          else
            file = fsRef[0].getFile();
        }
        
        if (file != null) {
            // The directory is stored with a trailing separator, so parent /tmp becomes /tmp/, and
            // only the bare name becomes the file; when nothing was chosen the file is set to
            // null.
            String f = file.getParent(); 
            if (!f.endsWith(File.separator)) f = (f + File.separator);
            fFileDialog.setDirectory(f);
            fFileDialog.setFile(file.getName());
        } else
            fFileDialog.setFile(null);
            
	  } finally{
        // Disposed in every case, including when the native calls throw.
        fFileDialog.dispose();
      }      
    }

    public void toFront() {
        // we don't really support this in the current imp
    }

    /**
     * Setters are no-ops because run reads title, directory, file and filter straight from the
     * FileDialog when it starts.
     */
    public void setFile(String s) {}
    public void setTitle(String s) {}
    public void setDirectory(String s) {}
    public void setFilenameFilter(FilenameFilter f) {}
    public void handleQuit() {}
    public void setResizable(boolean b) {}
    public void toBack() {}
    public void beginValidate() {}
    public void endValidate() {}
    /**
     * Reports no insets; insets() delegates here.
     */
    public Insets getInsets() { return new Insets(0,0,0,0); }
    public Insets insets() { return getInsets(); }
    /**
     * show goes through setVisible and starts the dialog thread, while hide does nothing.
     */
    public void show() { setVisible(true); }
    public void hide() { setVisible(false); }
    public void enable() {}
    public void disable() {}
    public void setEnabled(boolean b) {}
    public void paint(Graphics g) {}
    public void repaint(long time, int x, int y, int w, int h) {}
    public void print(Graphics g) {}
    public void setBounds(int x, int y, int w, int h) {}
    public void handleEvent(AWTEvent ev) {}
    public Point getLocationOnScreen() { return null; }  
    /**
     * Preferred and minimum sizes both report the FileDialog's current size.
     */
    public Dimension getPreferredSize() { return getMinimumSize(); }
    public Dimension getMinimumSize() { return fFileDialog.getSize(); }
    public ColorModel getColorModel() { return null; }  
    /**
     * Returns the shared toolkit instance.
     */
    public Toolkit getToolkit() { return VToolkit.sToolkit; }  
    public Graphics getGraphics() { return null; }  
    public FontMetrics getFontMetrics(Font f) { return null; }
    public void dispose() {}
    public void setForeground(Color c) {}
    public void setBackground(Color c) {}
    public void setFont(Font f) {}
    public void setCursor(Cursor c) {}
    public void requestFocus() {}
    public boolean isFocusTraversable() { return false; }
    public Image createImage(ImageProducer p) { return null; }
    public Image createImage(int width, int height) { return null; }
    public boolean prepareImage(Image img, int w, int h, ImageObserver o) { return false; }
    public int checkImage(Image img, int w, int h, ImageObserver o) { return 0; }
    public Dimension preferredSize() { return getMinimumSize(); }
    public Dimension minimumSize() { return getMinimumSize(); }
    public void reshape(int x, int y, int w, int h) {}
    public void setState(int x) {}
    public int getState(int x) { return 0; }
    public int handleFocusTraversalEvent(KeyEvent e) { return 0; }
    public void coalescePaintEvent(PaintEvent e) {}
    public void blockWindows(java.util.List<Window> windows) {}
    public void updateAlwaysOnTopState() {}
    public void updateFocusableWindowState() {}
    public void setModalBlocked(Dialog blocker, boolean blocked) {}
    public void updateMinimumSize() {}
    public void updateIconImages() {}
    public void setOpacity(float opacity) {}
    public void setOpaque(boolean isOpaque) {}
    public void updateWindow() {}
    public void repositionSecurityWarning() {}
    public void beginLayout() {}
    public void endLayout() {}
    public boolean isObscured() { return false; }
    public boolean canDetermineObscurity() { return false; }
    public void setBounds(int x, int y, int w, int h, int op) {}
    public void updateCursorImmediately() {}
    public boolean requestFocus(Component lightweightChild, boolean temporary, boolean focusedWindowChangeAllowed, long time, FocusEvent.Cause cause) { return false; }
    public boolean isFocusable() { return false; }
    public VolatileImage createVolatileImage(int width, int height) { return null; }
    public boolean handlesWheelScrolling() { return false; }
    public void createBuffers(int numBuffers, BufferCapabilities caps) {}
    public Image getBackBuffer() { return null; }
    public void flip(int x1, int y1, int x2, int y2, BufferCapabilities.FlipContents flipAction) {}
    public void destroyBuffers() {}
    public void reparent(ContainerPeer newContainer) {}
    public boolean isReparentSupported() { return false; }
    public void layout() {}
    public void applyShape(Region shape) {}
    public void setZOrder(ComponentPeer above) {}
    public boolean updateGraphicsData(GraphicsConfiguration gc) { return false; }
}
