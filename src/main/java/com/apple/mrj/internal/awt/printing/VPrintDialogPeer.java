/*
 * Acts as the peer of a VPrintDialog by running the native print or page-setup dialog instead of
 * drawing a window. Showing starts run on a new thread. Without a native window, the dialog call
 * goes through Timer.startOneShotAndBlock and the Java dialog is hidden afterwards. With a window,
 * the constructor has switched the session to sheets, and PMSheetDone, called when the sheet
 * closes, records the choice and hides the dialog. Results go into the dialog's fStatus and
 * fAccepted fields. Most other peer methods do nothing or return null, zero or false.
 */
package com.apple.mrj.internal.awt.printing;

import com.apple.buckyball.app.Timer;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.internal.awt.util.Deferred;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.PMApplicationFunctions;
import com.apple.mrj.macos.generated.PMSheetDoneClosureUPP;
import com.apple.mrj.macos.generated.PMSheetDoneInterface;

import java.awt.AWTEvent;
import java.awt.BufferCapabilities;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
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
import java.awt.peer.DialogPeer;
import java.util.List;

import sun.awt.AppContext;
import sun.awt.SunToolkit;
import sun.java2d.pipe.Region;

public class VPrintDialogPeer implements DialogPeer, PMSheetDoneInterface, Runnable
{
    /**
     * Source of the session, print settings and page format, and the target for fStatus and
     * fAccepted.
     */
    VPrintDialog fPrintDialog;
    /**
     * Callback wrapper passed to PMSessionUseSheets; it exists only when there is a native window,
     * which is why dispose checks it for null.
     */
    PMSheetDoneClosureUPP fSheetDone;

    public VPrintDialogPeer(VPrintDialog dialog)
    {
        fPrintDialog = dialog;
        // A native window means the dialog appears as a sheet on it; the result of
        // PMSessionUseSheets becomes fStatus until the dialog call itself overwrites it in
        // makePrintingDialogCall.
        if(fPrintDialog.fMacWindow != null)
        {
            fSheetDone = new PMSheetDoneClosureUPP(this);
            fPrintDialog.fStatus = PMApplicationFunctions.PMSessionUseSheets(fPrintDialog.fPrinterJob.fPrintSession, 
                                                                               fPrintDialog.fMacWindow, fSheetDone);
        }
    }

    public void coalescePaintEvent(PaintEvent e) { }

    public GraphicsConfiguration getGraphicsConfiguration() { return null; }

    /**
     * Only showing does any work: setVisible(false), and so hide, does nothing, because the dialog
     * is closed through hideLater instead; each call with true starts a new thread so the caller
     * is not held by the native dialog.
     */
    public void setVisible(boolean b) { if (b) { new Thread(this).start(); } }
    
    public void run()
    {
        if(fPrintDialog.fMacWindow == null)
        {
            // Without a sheet, the whole dialog call is made through Timer.startOneShotAndBlock,
            // and only then is the Java dialog hidden.
            Timer.startOneShotAndBlock(
                    new Runnable() {
                        public void run()
                        {
                            makePrintingDialogCall();
                        }
                    });

            hideLater();
        }
        else
        {
            // With a sheet the call returns at once and the dialog is hidden later in PMSheetDone,
            // or right away when the call fails and no sheet is shown.
            VPrintDialog dialog = fPrintDialog;
            makePrintingDialogCall();
            if(dialog.fStatus != 0)
            {
                hideLater();
            }
        }        
    }
    
    private void makePrintingDialogCall()
    {
        try
        {
            // The Carbon lock is held for the whole native call and released in finally even when
            // the call throws.
            CarbonLock.acquire();
    
            // One-byte out parameter that the native call sets; fAccepted is true only when it
            // comes back as 1.
            byte[] accepted = new byte[1];
            // Page setup needs only the page format, while the print dialog also takes the job's
            // print settings.
            if(fPrintDialog.fIsPageDialog)
            {
                fPrintDialog.fStatus = PMApplicationFunctions.PMSessionPageSetupDialog(fPrintDialog.fPrinterJob.fPrintSession, fPrintDialog.fPageFormat, accepted);
            }
            else
            {
                fPrintDialog.fStatus = PMApplicationFunctions.PMSessionPrintDialog(fPrintDialog.fPrinterJob.fPrintSession, 
                    fPrintDialog.fPrinterJob.fPrintSettings, fPrintDialog.fPageFormat, accepted);
            }
            // Example: status 0 with accepted[0] equal to 1 gives true; status 0 with 0, or any
            // non-zero status, gives false. With a sheet, PMSheetDone later sets fAccepted again
            // from its accept flag.
            fPrintDialog.fAccepted = fPrintDialog.fStatus == 0 && accepted[0] == 1;
        }
        finally
        {
            CarbonLock.release();
        }    
    }
    
    /**
     * Called through fSheetDone when the sheet closes; the session and dialog arguments are
     * ignored, and only accept decides the result.
     */
    public void PMSheetDone(int printSession, int dialog, boolean accept)
    {
        fPrintDialog.fAccepted = accept;
        hideLater();
    }

    /**
     * Hiding is posted to the event queue of the current AppContext rather than done on the
     * calling thread: JDK 17's Dialog.show starts its modal loop only after setVisible, and a hide
     * before that loop is lost; the dialog is shown on the event thread, so the queue reaches the
     * hide inside that loop. The dialog reference is cleared afterwards, so later use of this peer
     * fails.
     */
    private void hideLater()
    {
        Deferred deferred = new Deferred()
        {
            public void dispatch()
            {
                fPrintDialog.hide();
                fPrintDialog = null;
            }
        };
        SunToolkit.postEvent(AppContext.getAppContext(), deferred);
    }
    
    /**
     * Releases the sheet callback when one was made; with no native window there is nothing to
     * free.
     */
    public void dispose() { if (fSheetDone != null) { fSheetDone.dispose(); } }
    public void toFront() { }
    public void setTitle(String title) { }
    public void handleQuit() { }
    public void setResizable(boolean b) { }
    public void toBack() { }
    public void beginValidate() { }
    public void endValidate() { }
    /**
     * No frame is drawn on the Java side, so all insets are zero.
     */
    public Insets getInsets() { return new Insets(0,0,0,0); }
    public Insets insets() { return getInsets(); }
    public void show() { setVisible(true); }
    public void hide(){ setVisible(false); }
    public void enable() { }
    public void disable() { }
    public void setEnabled(boolean b) { }
    public void paint(Graphics g) { }
    public void repaint(long tm, int x, int y, int width, int height) { }
    public void print(Graphics g) { }
    public void setBounds(int x, int y, int width, int height) {}
    public void handleEvent(AWTEvent e) {}
    public Point getLocationOnScreen() { return null; }
    public Dimension getPreferredSize() { return getMinimumSize(); }
    /**
     * Preferred and minimum size both report the Java dialog's current size, since this peer has
     * no window of its own to measure.
     */
    public Dimension getMinimumSize() { return fPrintDialog.getSize(); }
    public ColorModel getColorModel() { return null; }
    /**
     * Returns the shared VToolkit instance rather than the default toolkit.
     */
    public Toolkit getToolkit() { return VToolkit.sToolkit; }
    public Graphics getGraphics() { return null; }
    public FontMetrics getFontMetrics(Font font) { return null; }
    public void setForeground(Color c){ }
    public void setBackground(Color c){ }
    public void setFont(Font f) { }
    public void setCursor(Cursor cursor) { }
    public void requestFocus() { }
    public boolean isFocusTraversable() { return false; }
    public Image createImage(ImageProducer producer){ return null; }
    public Image createImage(int width, int height){ return null; }
    public boolean prepareImage(Image image, int width, int height, ImageObserver observer) { return false; }
    public int checkImage(Image image, int width, int height, ImageObserver observer) { return 0; }

    public Dimension preferredSize() { return getMinimumSize(); }
    public Dimension minimumSize() { return getMinimumSize(); }
    public void reshape(int x, int y, int width, int height) {}
    public void setState(int state) { }
    /**
     * The argument is ignored, and the state is always reported as 0.
     */
    public int  getState(int state) { return 0; }
    public int handleFocusTraversalEvent(KeyEvent e) { return 0; }

    // The methods JDK 17's peer interfaces add; there is no window to act on.
    public boolean isObscured() { return false; }
    /**
     * Obscurity is never known here, so isObscured's false carries no meaning.
     */
    public boolean canDetermineObscurity() { return false; }
    public void setBounds(int x, int y, int width, int height, int op) {}
    public void updateCursorImmediately() { }
    public boolean requestFocus(Component lightweightChild, boolean temporary, boolean focusedWindowChangeAllowed, long time, FocusEvent.Cause cause) { return false; }
    public boolean isFocusable() { return false; }
    public VolatileImage createVolatileImage(int width, int height) { return null; }
    public boolean handlesWheelScrolling() { return false; }
    public void createBuffers(int numBuffers, BufferCapabilities caps) { }
    public Image getBackBuffer() { return null; }
    public void flip(int x1, int y1, int x2, int y2, BufferCapabilities.FlipContents flipAction) { }
    public void destroyBuffers() { }
    public void reparent(ContainerPeer newContainer) { }
    public boolean isReparentSupported() { return false; }
    public void layout() { }
    public void applyShape(Region shape) { }
    public void setZOrder(ComponentPeer above) { }
    public boolean updateGraphicsData(GraphicsConfiguration gc) { return false; }
    public void beginLayout() { }
    public void endLayout() { }
    public void updateAlwaysOnTopState() { }
    public void updateFocusableWindowState() { }
    public void setModalBlocked(Dialog blocker, boolean blocked) { }
    public void updateMinimumSize() { }
    public void updateIconImages() { }
    public void setOpacity(float opacity) { }
    public void setOpaque(boolean isOpaque) { }
    public void updateWindow() { }
    public void repositionSecurityWarning() { }
    public void blockWindows(List<Window> windows) { }
}
