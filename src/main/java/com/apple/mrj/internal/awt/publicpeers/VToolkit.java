/*
 * Acts as the AWT toolkit for a Carbon-hosted Mac runtime, and allows one instance per process.
 * Construction records the instance, starts the standalone application and registers a toolbox
 * listener that re-reads the keyboard navigation preference. Peer factories choose lightweight or
 * native peers from static flags set in the static initializer, and most of them call initialize
 * before returning the peer. Carbon calls are bracketed by CarbonLock.acquire and a release in a
 * finally block. Events go to the AppContext of their source, and postAndHandleEvent wraps an
 * event in a SynchronousEvent so the caller can wait until it has been dispatched.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.buckyball.app.Application;
import com.apple.mrj.dnd.DragPrivateAccess;
import com.apple.mrj.dnd.IncomingDrag;
import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.basepeers.MacCanvasPeer;
import com.apple.mrj.internal.awt.basepeers.NotifyConstants;
import com.apple.mrj.internal.awt.basepeers.VComponentPeer;
import com.apple.mrj.internal.awt.basepeers.VContainerPeer;
import com.apple.mrj.internal.awt.cursors.CustomCursor;
import com.apple.mrj.internal.awt.cursors.VGlobalCursorManager;
import com.apple.mrj.internal.awt.events.VDragSourceContextPeer;
import com.apple.mrj.internal.awt.events.VDropTargetContextPeer;
import com.apple.mrj.internal.awt.events.VInputMethod;
import com.apple.mrj.internal.awt.events.VInputMethodDescriptor;
import com.apple.mrj.internal.awt.events.VMouseDragGestureRecognizer;
import com.apple.mrj.internal.awt.framehosts.CarbonFrameHost;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.frames.VFramePeer;
import com.apple.mrj.internal.awt.graphics.DrawingFlusher;
import com.apple.mrj.internal.awt.graphics.RGBColorValue;
import com.apple.mrj.internal.awt.graphics.VFontPeer;
import com.apple.mrj.internal.awt.graphics.VImage;
import com.apple.mrj.internal.awt.printing.VPrintDialog;
import com.apple.mrj.internal.awt.printing.VPrintDialogPeer;
import com.apple.mrj.internal.awt.printing.VPrintJob;
import com.apple.mrj.internal.awt.region.Region;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AppearanceFunctions;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.SoundFunctions;

import java.awt.AWTError;
import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.SystemTray;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.TrayIcon;
import java.awt.VAWTSpy;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.dnd.peer.DragSourceContextPeer;
import java.awt.event.InputEvent;
import java.awt.event.PaintEvent;
import java.awt.im.InputMethodHighlight;
import java.awt.im.spi.InputMethodDescriptor;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.peer.ButtonPeer;
import java.awt.peer.CanvasPeer;
import java.awt.peer.CheckboxMenuItemPeer;
import java.awt.peer.CheckboxPeer;
import java.awt.peer.ChoicePeer;
import java.awt.peer.DialogPeer;
import java.awt.peer.FileDialogPeer;
import java.awt.peer.FontPeer;
import java.awt.peer.FramePeer;
import java.awt.peer.KeyboardFocusManagerPeer;
import java.awt.peer.LabelPeer;
import java.awt.peer.LightweightPeer;
import java.awt.peer.ListPeer;
import java.awt.peer.MenuBarPeer;
import java.awt.peer.MenuItemPeer;
import java.awt.peer.MenuPeer;
import java.awt.peer.PanelPeer;
import java.awt.peer.PopupMenuPeer;
import java.awt.peer.RobotPeer;
import java.awt.peer.ScrollPanePeer;
import java.awt.peer.ScrollbarPeer;
import java.awt.peer.SystemTrayPeer;
import java.awt.peer.TextAreaPeer;
import java.awt.peer.TextFieldPeer;
import java.awt.peer.TrayIconPeer;
import java.awt.peer.WindowPeer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.Properties;

import sun.awt.AWTPermissions;
import sun.awt.AppContext;
import sun.awt.GlobalCursorManager;
import sun.awt.LightweightFrame;
import sun.awt.MacGraphicsDevice;
import sun.awt.SunToolkit;
import sun.awt.image.ByteArrayImageSource;
import sun.security.action.LoadLibraryAction;

public class VToolkit extends SunToolkit implements NotifyConstants {

	/**
	 * The single instance, set by the constructor; a second construction throws AWTError.
	 */
	public static VToolkit sToolkit;
	
  	/**
  	 * Created lazily by initClipboard and shared by getSystemClipboard and by the lightweight text
  	 * field and text area peers; notifyToolkit forwards messages to it once it exists.
  	 */
  	private static VClipboard sClipboard;
	private static final VKeyboardFocusManagerPeer sKeyboardFocusManagerPeer = new VKeyboardFocusManagerPeer ();
	public static final DragPrivateAccess sDragPriv = new DragPrivateAccess ();
	public static final VAWTSpy sVAWTSpy = new VAWTSpy ();
	
	static final boolean kUseGUIRenderer = false;
    /**
     * Set from the keyboard UI preference by updateKeyboardUIMode; it stays false until a
     * preference value has been read.
     */
    static boolean sAllowKeyboardNavigation = false;
    
    /**
     * Static references keep the registered listener and its closure reachable after the
     * constructor returns.
     */
    private static VToolboxListener sToolboxListener;
    private static AWTToolboxListener.ToolboxListenerClosure sToolboxListenerClosure;
    private static boolean sUseTXNTextField = false;
    private static boolean sUseTXNTextArea = false;
    private static boolean sUseLWScrollbar = false;
    /**
     * Starts true and stays true unless the property read below is exactly "false".
     */
    private static boolean sUsingSolarisWinActiveFocus = true;    

	static {
		// Loads the native awt library with privileges before any native method of this class is
		// called. Each property read below runs privileged and swallows any failure, which leaves
		// the field's initial value in place.
		AccessController.doPrivileged(new LoadLibraryAction("awt"));
        try { 
            AccessController.doPrivileged(new PrivilegedAction() { 
                public Object run() { 
                    // Only the exact string "false" turns this off; an absent property gives null,
                    // which is not equal to it, so the result is true.
                    sUsingSolarisWinActiveFocus = ! "false".equals (System.getProperty("com.apple.macosx.useSolarisWinActiveFocus")); 
                    return null; 
                } 
            }); 
        } catch (Throwable t) {} 
		try { 
            AccessController.doPrivileged(new PrivilegedAction() { 
                public Object run() { 
                    // Same rule as above: an unset or any other value selects the lightweight
                    // scrollbar, list and scroll pane peers, while a failed read keeps the field's
                    // initial false.
                    sUseLWScrollbar = ! "false".equals (System.getProperty ("com.apple.macosx.useLWScrollbar")); 
                    return null; 
                } 
            }); 
        } catch (Throwable t) {} 
    } 

    public static long secsToMillis (double secs)
    {
    	return CarbonFrameHost.secsToMillis (secs);
    }
    
    /**
     * Enforces the single instance, then starts the standalone application, registers the toolbox
     * listener with AWTToolboxListener and reads the current keyboard UI mode. The instance is
     * recorded before the later steps, so if one of them throws, a second attempt still fails with
     * AWTError.
     */
    public VToolkit() {
	   if (sToolkit != null) throw new AWTError("Can only have one instance of VToolkit");
		sToolkit = this;
		Application.createStandalone();
		sToolboxListener = new VToolboxListener ();
		sToolboxListenerClosure = new AWTToolboxListener.ToolboxListenerClosure (sToolboxListener);
		AWTToolboxListener.RegisterToolboxListener (sToolboxListenerClosure, 1935895670, 0);
       	updateKeyboardUIMode ();
    }
    
    /**
     * Reads AppleKeyboardUIMode with -1 as the fallback. A result of -1 leaves
     * sAllowKeyboardNavigation unchanged; otherwise the bit with value 2 decides it, so a mode of
     * 2 or 3 enables navigation and 0 or 1 disables it.
     */
    static void updateKeyboardUIMode ()
    {
        int kbUiMode = VToolkit.getCFPreferencesNumber ("AppleKeyboardUIMode", -1, 1);
        if (kbUiMode != -1) {
            sAllowKeyboardNavigation = ((kbUiMode & 2) > 0);
        }
    }

    /**
     * Receives the toolbox notifications registered in the constructor. Just one selector value is
     * acted on, by re-reading the keyboard UI mode; every other selector is ignored.
     */
    static class VToolboxListener implements AWTToolboxListener.ToolboxListenerInterface
    {
        public void ToolboxListener(int inSelector, int arg1, int arg2)
        {
            switch (inSelector)
            {
                case 1802856813:
                    updateKeyboardUIMode ();
                    break;
            }
        }
    }

	// ----------------
	// for static initializers
	// ----------------
	
	public static void reportInitializerError(Throwable err,String where)
	{
		// Logs where the failure happened and prints the stack trace, then rethrows the throwable
		// if it is an Error or a RuntimeException. A checked Throwable is only logged, and the
		// method then returns normally.
		System.err.println("Error in static initializer -- "+where);
		err.printStackTrace(System.err);
		if (err instanceof Error)
			throw ((Error)err);
		if (err instanceof RuntimeException)
			throw ((RuntimeException)err);
	}

	/**
	 * Walks parent links from the current thread's group up to the root, which is the group whose
	 * parent is null. It returns null only when the current thread has no group.
	 */
	public static final ThreadGroup getMainThreadGroup() {
		Thread t = Thread.currentThread();
		ThreadGroup tg = t.getThreadGroup();
		while (tg != null) {
			ThreadGroup ptg = tg.getParent();	
			if (ptg == null)
				return tg;
			tg = ptg;
		}
		return tg;
	}

	// ----------------
	// create peers
	// ----------------

	public ButtonPeer createButton(Button target) {
		// The V and LW component peers built by these factories are constructed and then
		// initialized before being returned. The menu, file dialog and print dialog peers are
		// returned without an initialize call.
		VButtonPeer peer = new VButtonPeer(target);
		peer.initialize();
		return peer;
	}
	
    public TextFieldPeer createTextField(TextField target) {
        if (sUseTXNTextField) {
            VTextFieldPeer peer = new VTextFieldPeer(target);
            peer.initialize();
            return peer;
        } else {
            // The lightweight text peers receive the shared clipboard, so it must exist before the
            // peer is built.
            initClipboard();
            return new LWTextFieldPeer(target, sClipboard);
        }
    }

	public TextAreaPeer createTextArea(TextArea target) {
        if (sUseTXNTextArea) {
    		VTextAreaPeer peer = new VTextAreaPeer(target);
    		peer.initialize();
    		return peer;
        } else {
            initClipboard();
            return new LWTextAreaPeer(target, sClipboard);
        }
	}

	public LabelPeer createLabel(Label target) {
		VLabelPeer peer = new VLabelPeer(target);
		peer.initialize();
		return peer;
	}

    public ListPeer createList(List target) {
        // sUseLWScrollbar also chooses the scrollbar and scroll pane peers, so all three follow
        // the one property.
        if (sUseLWScrollbar) {
            LWListPanePeer peer = new LWListPanePeer(target);
            peer.initialize();
            return peer;
        } else {
            VListPanePeer peer = new VListPanePeer(target);
            peer.initialize();
            return peer;
        }
    }

	
	public CheckboxPeer createCheckbox(Checkbox target) {
		VCheckboxPeer peer = new VCheckboxPeer(target);
		peer.initialize();
		return peer;
	}

	public ScrollbarPeer createScrollbar(Scrollbar target) {
		if (sUseLWScrollbar) {
			LWScrollbarPeer tPeer = new LWScrollbarPeer (target);
			tPeer.initialize ();
			return tPeer;
		}
		else {			
			VScrollbarPeer  peer = new VScrollbarPeer (target);
			peer.initialize ();
			return peer;
		}
	}
	

    public ScrollPanePeer createScrollPane(ScrollPane target) {
        if (sUseLWScrollbar) {
            LWScrollPanePeer pPeer = new LWScrollPanePeer(target);
            pPeer.initialize();
            return pPeer;
        } else {
            VScrollPanePeer pPeer = new VScrollPanePeer(target);
            pPeer.initialize();
            return pPeer;
        }
    }
    
	
	public ChoicePeer createChoice(Choice target) {
		VChoicePeer peer = new VChoicePeer(target);
		peer.initialize();
		return peer;
	}

	public CanvasPeer createCanvas(Canvas target) {
		MacCanvasPeer peer = new MacCanvasPeer(target);
		peer.initialize();
		return peer;
	}

	public PanelPeer createPanel(Panel target) {
		VContainerPeer peer = new VContainerPeer(target);
		peer.initialize();
		return peer;
	}

	public WindowPeer createWindow(Window target) {
		SimpleFramePeer peer = new VFramePeer(target);
		// initialize runs while the component tree lock is held, so it cannot interleave with
		// other tree changes made under that lock.
		synchronized (target.getTreeLock()) {
			peer.initialize();
		}
		// JDK 17's AWTAutoShutdown keeps the event thread alive while a peer it knows of is left.
		targetCreatedPeer(target, peer);
		return peer;
	}

	/** The window's peer is gone: when no other is left, the event thread may end. */
	public static void windowPeerDisposed(Window target, WindowPeer peer) {
		targetDisposedPeer(target, peer);
	}

	public FramePeer createFrame(Frame target) {
		// The cast holds because createWindow builds a VFramePeer; frames, dialogs and plain
		// windows share that peer class.
		return (FramePeer) createWindow(target);
	}

	public DialogPeer createDialog(Dialog target) {
        // A VPrintDialog gets its own peer, with no initialize call; any other dialog gets the
        // shared window peer.
        if (target instanceof VPrintDialog) {
            return new VPrintDialogPeer((VPrintDialog)target);
        } else {
            return (DialogPeer) createWindow(target);
        }
	}

	public MenuBarPeer createMenuBar(MenuBar target) {
		return new VMenuBarPeer(target);
	}
	
	public MenuPeer createMenu(Menu target) {
		return new VMenuPeer(target);
	}
	
	public MenuItemPeer createMenuItem(MenuItem target) {
		return new VMenuItemPeer(target);
	}
	
	public CheckboxMenuItemPeer createCheckboxMenuItem(CheckboxMenuItem target) {
		return new VCheckboxMenuItemPeer(target);
	}
	
	public PopupMenuPeer createPopupMenu(PopupMenu target) {
		return new VPopupMenuPeer(target);
	}

	public FileDialogPeer createFileDialog(FileDialog target) {
		return new VFileDialogPeer(target);
	}


	// ----------------
	// screen size information 
	// ----------------

	public int getScreenWidth() {
		// The size comes from the bounds of the default screen's default configuration, so only
		// the main screen counts.
		int w = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration ().getBounds ().width;
		return w;
	}
	
	public int getScreenHeight() {
		int h = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration ().getBounds ().height;
		return h;
	}
	
	/**
	 * Fixed at 72 dots per inch, whatever the display.
	 */
	public int getScreenResolution() {return 72;}


	// ----------------
	// color information
	// ----------------
	
	static ColorModel screenmodel;
	
	static ColorModel makeColorModel () {
        return ColorModel.getRGBdefault ();
	}
	
	/**
	 * Builds the model on the first call and caches it in screenmodel; later calls return that
	 * same object.
	 */
	public static ColorModel getStaticColorModel ()
	{
		if (screenmodel == null) screenmodel = makeColorModel ();
		return screenmodel;
	}
	
	public ColorModel getColorModel () {
		return getStaticColorModel ();
	}


	private static RGBColorValue fHiliteRGB;
	private static RGBColorValue fHiliteTextRGB;

    // one entry per java.awt.SystemColor index
    private static final int[] kPlatinumSystemColors = {
        0xFFD2DDF8,
        0xFFCCCCCC,
        0xFF000000,
        0xFF000000,
        0xFFDDDDDD,
        0xFF6E6E6E,
        0xFF555555,
        0xFFDEDEDE,
        0xFF000000,
        0xFF000000,
        0xFFDDDDDD,
        0xFF000000,
        0x00000000,
        0x00000000,
        0x00000000,
        0x00000000,
        0xFF808080,
        0xFFDEDEDE,
        0xFF000000,
        0xFFDEDEDE,
        0xFFFFFFFF,
        0xFFADADAD,
        0xFF737373,
        0xFFAAAAAA,
        0xFFE0E000,
        0xFF000000,
    };
    
    // translate from system color indices to theme brushes
	private static final short[] kSystemColorToThemeBrush = {
		-1, -1, -1, -1, -1, -1, -1, 15, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, 29, -1, 33, 35, 34, 32, -1, -1, -1,
	};

	static final String prefix  = "DnD.Cursor.";
	static final String postfix = ".32x32";
	static final int kDnDAutoscrollInitialDelay = 50;
	static final int kDnDAutoscrollInterval = 50;
	static final int kDnDAutoscrollCursorHysteresis = 5;
	static final int kDnDGestureMotionThreshold = 5;


	/**
	 * Copies the fixed table into the SystemColor slots, then fills slots 12 to 15, which the
	 * table leaves zero. Slots 12 and 13 get opaque white and black, 14 the current hilite color
	 * and 15 the text color chosen against it. CarbonLock is held throughout because the hilite
	 * reads call into QuickDraw.
	 */
	protected void loadSystemColors(int[] systemColors)
	{
		try {
			CarbonLock.acquire();
			System.arraycopy(kPlatinumSystemColors,0,systemColors,0,kPlatinumSystemColors.length);
			systemColors[12] = 0xFFFFFFFF;
			systemColors[13] = 0xFF000000;
			systemColors[14] = getHiliteRGB().computeRGB(); 
			systemColors[15] = getHiliteTextRGB().computeRGB();
		}
		finally {
			CarbonLock.release();
		}
	}

    /**
     * Cached class object that serves as the monitor for the lazy creation of the two hilite color
     * holders; classForName fills it on first use.
     */
    static Class toolkitClass;	
	/**
	 * Creates the shared holder once under the class monitor, then refreshes it from QuickDraw's
	 * hilite color on every call. Each call therefore returns the same object with current
	 * contents, and earlier callers holding it see the update.
	 */
	public static RGBColorValue getHiliteRGB () {
	    synchronized ((toolkitClass != null) ? toolkitClass : (toolkitClass = classForName ("com.apple.mrj.internal.awt.publicpeers.VToolkit"))) {
    		if (fHiliteRGB == null) fHiliteRGB = new RGBColorValue ();
	    }
		try {
			CarbonLock.acquire();
			QuickdrawFunctions.LMGetHiliteRGB (fHiliteRGB);
		} finally {
			CarbonLock.release();
		}
		return fHiliteRGB;
	}

	/**
	 * Refreshes the hilite color first and picks contrasting text: white when the hilite is opaque
	 * black (0xFF000000) and black for any other hilite. As with getHiliteRGB, the same holder
	 * object is returned each time.
	 */
	public static RGBColorValue getHiliteTextRGB () {
	    synchronized ((toolkitClass != null) ? toolkitClass : (toolkitClass = classForName ("com.apple.mrj.internal.awt.publicpeers.VToolkit"))) {
    		if (fHiliteTextRGB == null) fHiliteTextRGB = new RGBColorValue ();
	    }

		getHiliteRGB();
		if (fHiliteRGB.computeRGB() == 0xFF000000) {
			fHiliteTextRGB.set(Color.white);
		}
		else {
			fHiliteTextRGB.set(Color.black);
		}
		return fHiliteTextRGB;
	}

	/**
	 * Asks the Appearance Manager for a theme brush color, under CarbonLock, into a fresh holder.
	 * A nonzero error code gives null, so callers must handle a missing brush.
	 */
	public static final RGBColorValue getThemeBrushColor(short brush)
	{
		RGBColorValue value = new RGBColorValue();
		int err = 0;
		try {
			CarbonLock.acquire();
			err = AppearanceFunctions.GetThemeBrushAsColor(brush, (short) 32, true, value);
		}
		finally {
			CarbonLock.release();
		}
		if (err == 0) {
			value.computeRGB();
			return value;
		}
		return null;
	}

	public String[] getFontList() {
		return VFontPeer.getFontList();
	}


	public FontMetrics getFontMetrics(Font font) {
		return VFontPeer.getMetrics(font);
	}

	public FontPeer getFontPeer(String name, int style) {
		return VFontPeer.getPeer(name, style);
	}

	// ----------------
	// drawing methods
	// ----------------

	public void sync() {
		DrawingFlusher.Sync();
	}

	// ----------------
	// image methods
	// ----------------
	
	public static boolean prepareScrImage(Image img, int w, int h, ImageObserver o) {
		// A zero width or height needs no pixels and counts as ready; images that are not VImage
		// also count as ready.
		if (w == 0 || h == 0) return true;
		if (img instanceof VImage) {
			VImage vimg = (VImage) img;
			// An image that failed to load reports ERROR and ABORT to the observer, with -1 for
			// every coordinate, and the method answers not ready.
			if (vimg.hasError()) {
				if (o != null) o.imageUpdate(img, ImageObserver.ERROR|ImageObserver.ABORT, -1, -1, -1, -1);
				return false;
			}
			int wfinal = w<0 ? -1 : w;
			int hfinal = h<0 ? -1 : h;
			return vimg.getImageRep().prepare(o);
		}
		return true;
	}

	public static int checkScrImage(Image img, int w, int h, ImageObserver o) {
		// Flags are combined with OR. A zero width or height adds ALLBITS, otherwise the image
		// rep's flags are added, and in both cases the VImage's own flags are added too; other
		// images report ALLBITS alone.
		int flags = 0;
		if (img instanceof VImage) {
			VImage vimg = (VImage) img;
			if (w == 0 || h == 0) {
				flags |= ImageObserver.ALLBITS;
			} else {
				int wfinal = w<0 ? -1 : w;
				int hfinal = h<0 ? -1 : h;
				flags |= vimg.getImageRep().check(o);
			}
			flags |= vimg.check(o);
		} else {
			flags |= ImageObserver.ALLBITS;
		}
		return flags;
	}

	public int checkImage(Image img, int w, int h, ImageObserver o) {
		return checkScrImage(img, w, h, o);
	}

	public boolean prepareImage(Image img, int w, int h, ImageObserver o) {
		return prepareScrImage(img, w, h, o);
	}

	public Image createImage (ImageProducer producer) {
		return new VImage(producer);
	}

    public Image createImage (byte[] imagedata, int imageoffset, int imagelength) {
    	return createImage (new ByteArrayImageSource (imagedata, imageoffset, imagelength));
    }

	// ----------------
	// printing methods
	// ----------------

	public PrintJob getPrintJob (Frame frame, String jobTitle, Properties props) {
        VPrintJob job = null;
        Object comp = null;
        // Shows the print dialog through the new job. If printDialog returns false, as on cancel,
        // the caller gets null; otherwise it gets the job.
        job = new VPrintJob(jobTitle);
        if (!job.printDialog()) {
            job = null;
        }
        return job;
	}

	// ----------------
	// cursors
	// ----------------
	public Cursor createCustomCursor (Image cursorImage, Point hotSpot, String name) throws IndexOutOfBoundsException {
		return new CustomCursor (cursorImage, hotSpot, name);
	}
	
	public Dimension getBestCursorSize (int preferredWidth, int preferredHeight) {
		return CustomCursor.getBestCursorSize (preferredWidth, preferredHeight);
	}
	
	public int getMaximumCursorColors () {
		return CustomCursor.getMaximumCursorColors ();
	}

	// ----------------
	// drag & drop method(s)
	// ----------------
	
	public DragSourceContextPeer createDragSourceContextPeer(DragGestureEvent dge) throws InvalidDnDOperationException {
		return VDragSourceContextPeer.getDragSourceContextPeer (dge);
	}
	
	public static VDropTargetContextPeer createDropTargetContextPeer(IncomingDrag drag, int dropAction) {
		return VDropTargetContextPeer.getDropTargetContextPeer (drag, dropAction);
	}

    public DragGestureRecognizer createDragGestureRecognizer (Class abstractRecognizerClass, DragSource ds, Component c, int srcActions, DragGestureListener dgl) {
        VMouseDragGestureRecognizer mdgr = null;
        // Only the MouseDragGestureRecognizer class is supported. Its class object is loaded once
        // and cached in the field below, and a request for any other class yields null.
        if ((mouseDragGestureRecognizerClass != null ? mouseDragGestureRecognizerClass : (mouseDragGestureRecognizerClass = classForName ("java.awt.dnd.MouseDragGestureRecognizer"))).equals (abstractRecognizerClass)) mdgr = new VMouseDragGestureRecognizer (ds, c, srcActions, dgl);
        return mdgr;
    }
    
    static Class mouseDragGestureRecognizerClass;

	protected Object lazilyLoadDesktopProperty (String name) {
		// A name such as DnD.Cursor.CopyDrop becomes the system cursor CopyDrop.32x32. If that
		// cursor cannot be loaded, the failure is logged and null is returned; names without the
		// prefix go to SunToolkit.
		if (name.startsWith (prefix)) {
			String cursorName = name.substring (prefix.length (), name.length ()) + postfix;
			try {
				return Cursor.getSystemCustomCursor (cursorName);
			} catch (AWTException ex) {
				System.err.println ("Cannot load system cursor: " + cursorName);
			}
			return null;
		}
		return super.lazilyLoadDesktopProperty (name);
	}	

	protected void initializeDesktopProperties () {
		// Fills the drag-and-drop timings and thresholds from the constants above, then the seven
		// drag cursors, each a CustomCursor chosen by an index from 0 to 6.
		desktopProperties.put ("DnD.Autoscroll.initialDelay", new Integer (kDnDAutoscrollInitialDelay));
		desktopProperties.put ("DnD.Autoscroll.interval", new Integer (kDnDAutoscrollInterval));
		desktopProperties.put ("DnD.Autoscroll.cursorHysteresis", new Integer (kDnDAutoscrollCursorHysteresis));
		desktopProperties.put ("DnD.gestureMotionThreshold", new Integer (kDnDGestureMotionThreshold));
		desktopProperties.put ("DnD.isDragImageSupported", new Boolean (true));
		desktopProperties.put ("DnD.Cursor.CopyDrop", new CustomCursor (0));
		desktopProperties.put ("DnD.Cursor.MoveDrop", new CustomCursor (1));
		desktopProperties.put ("DnD.Cursor.CopyNoDrop", new CustomCursor (2));
		desktopProperties.put ("DnD.Cursor.MoveNoDrop", new CustomCursor (3));
		desktopProperties.put ("DnD.Cursor.LinkDrop", new CustomCursor (4));
		desktopProperties.put ("DnD.Cursor.LinkNoDrop", new CustomCursor (5));
		desktopProperties.put ("DnD.Cursor.Invalid", new CustomCursor (6));
	}


	// ----------------
	// miscellaneous
	// ----------------
	
	public void beep()
	{
		// SysBeep is a Carbon call, so it runs under CarbonLock, and the release sits in finally.
		try {
			CarbonLock.acquire();
			SoundFunctions.SysBeep((short)1);
		}
		finally {
			CarbonLock.release();
		}
	}
	
	// ----------------
	// clipboard
	// ----------------

	public Clipboard getSystemClipboard() {
        // The permission check runs before the clipboard is created, so a denied caller leaves no
        // clipboard behind.
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(AWTPermissions.ACCESS_CLIPBOARD_PERMISSION);
        }
		initClipboard();
		return (Clipboard)sClipboard;
	}

	// ----------------
	// window events
	// ----------------

  	public static void notifyToolkit (int msg)
  	{
		// takes care of updating clipboard's awareness to clipboard contents
		if (sClipboard != null) sClipboard.notify (msg);
		
		// Message value 1 also refreshes the system colors through the native updateSystemColors.
		if (msg == 1) updateSystemColors ();
	}
	
	/**
	 * Creates the clipboard on first use; later calls keep the existing one, so all its users
	 * share a single instance.
	 */
	private void initClipboard() {
		if (sClipboard == null) {
  			sClipboard = new VClipboard();
  		}
	}
	
	private static native void updateSystemColors();
	
	/**
	 * Legacy modifier mask for menu shortcuts; getMenuShortcutKeyMaskEx below reports the same key
	 * as an extended mask.
	 */
	public int getMenuShortcutKeyMask() {
		return 4;
	}

	/**
	 * JDK 17 reads the menu shortcut key in this form: the command key, as above.
	 */
	public int getMenuShortcutKeyMaskEx() {
		return InputEvent.META_DOWN_MASK;
	}

	public LightweightPeer createComponent(Component target) {
		// Targets marked with DelayPeerMarker get null here instead of a lightweight peer; all
		// other targets get SunToolkit's lightweight peer.
		if (! (target instanceof DelayPeerMarker)) return super.createComponent(target);
        else return null;
    }


	/**
	 * Set just before target.addNotify in InternalAddPeerTo and cleared right after that call
	 * returns.
	 */
	static VComponentPeer sSpecialPeer = null;

    static void InternalAddPeerTo(VComponentPeer peer, Component target)
    {
		sSpecialPeer = peer;
        target.addNotify();
		sSpecialPeer = null;
    }
    	
	public static native boolean isMouseButtonDown(int button);
	public static native boolean isAnyMouseButtonDown();

	public static void postEvent (VComponentPeer peer, AWTEvent event)
	{
        // The target's AppContext is used when it is known; otherwise the calling thread's context
        // is used, so the event still reaches a queue.
        AppContext ctx = targetToAppContext (peer.getComponent ());
        if (ctx == null) ctx = AppContext.getAppContext();
		postEvent (ctx, event);
	}

	public static void postEvent (EventHandlingComponentPeer peer, AWTEvent event)
	{
        AppContext ctx = targetToAppContext (peer.getComponent ());
        if (ctx == null) ctx = AppContext.getAppContext ();
		postEvent (ctx, event);
	}

	public static void postEvent(AWTEvent event) {
		Object src = event.getSource ();
        	// Same lookup from the event source, with a logged line when the source has no known
        	// AppContext.
        	AppContext ctx = targetToAppContext (src);
        	if (ctx == null) {
       			System.err.println ("VToolkit.postEvent: Unknown AppContext for " + src);
       			ctx = AppContext.getAppContext();
      		}
		postEvent (ctx, event);
    }
	
    /**
     * Gate for postAndHandleEvent: while sInterruptable is false, callers that have finished
     * waiting for their event block here until setInterruptable(true) is called.
     */
    private static final Object sInterruptableLock = new Object ();
    private static volatile boolean sInterruptable = true;

    /**
     * Holds the event's monitor before posting. SynchronousEvent.dispatch needs that same monitor
     * to set fFlushed and notify, so its notify cannot come before this thread is waiting; the
     * wait releases the monitor. A timeout of 0 waits without limit. After waking, the caller must
     * pass the gate. The result is true only if dispatch finished, and false after a timeout or an
     * interrupt that came before dispatch.
     */
    public static boolean postAndHandleEvent(AppContext ctx, AWTEvent e, long timeout) {
    	SynchronousEvent sEvent = new SynchronousEvent (e);
		synchronized (sEvent) {
			synchronized (sInterruptableLock) {
				// Posting a new synchronous event reopens the gate and wakes any callers blocked
				// on it.
				sInterruptable = true;
				sInterruptableLock.notifyAll ();
			}
			postEvent (ctx, sEvent);
			try {
				sEvent.wait (timeout);
			} catch (Exception ignore) {
			}
		}
		synchronized (sInterruptableLock) {
    		while (! sInterruptable) { // wait until interruptable again
    			try {
    				sInterruptableLock.wait ();
    			} catch (Exception ignore) {
    			}
    		}
		}
		return sEvent.fFlushed;
    }


    /**
     * Waiters are woken only when the value changes from false to true; closing the gate, or
     * setting an unchanged value, just stores the value.
     */
    static void setInterruptable (boolean i) {
    	synchronized (sInterruptableLock) {
	    	if (! sInterruptable && i) {
	    		sInterruptable = i;
	    		sInterruptableLock.notifyAll ();
	    	} else {
		    	sInterruptable = i;
	    	}
    	}
    }
    
	/**
	 * Reads the property inside doPrivileged, so the permission check applies to this class rather
	 * than to its caller; deflt is returned when the property is unset.
	 */
	public static String getSystemProperty (final String name, final String deflt) {
		return (String) AccessController.doPrivileged (
			new PrivilegedAction() {
				public Object run() {
					return System.getProperty (name, deflt);
				}
			}
		);
	}
	
	public static int awt_debug_level = 0;

	public static void awtLog (int logLevel, String msg)
	{
		// Prints only when logLevel is below awt_debug_level; with the default level of 0, only
		// negative levels print.
		if (logLevel < awt_debug_level) System.out.println ("awt: " + msg);
	}

	/**
	 * Clips r in place to its overlap with r2 by taking the larger near edges and the smaller far
	 * edges. For example, r = (0,0,10,10) and r2 = (5,5,10,10) give r = (5,5,5,5). Disjoint
	 * rectangles yield a zero or negative size: r = (0,0,5,5) and r2 = (10,0,5,5) give x = 10 and
	 * width = -5.
	 */
	static void intersect (Rectangle r, Rectangle r2)
	{
		int rx = r.x;
		int ry = r.y;
		int rx2 = rx + r.width;
		int ry2 = ry + r.height;
		int r2x = r2.x;
		int r2y = r2.y;
		int r2x2 = r2x + r2.width;
		int r2y2 = r2y + r2.height;

		if (rx2 > r2x2) rx2 = r2x2;
		if (ry2 > r2y2) ry2 = r2y2;

		if (rx < r2x) rx = r2x;
		if (ry < r2y) ry = r2y;

		r.x = rx;
		r.y = ry;
		r.width = rx2 - rx;
		r.height = ry2 - ry;
	}

	/**
	 * Same clipping, but the first rectangle comes from x, y, w and h; r only receives the result,
	 * and its old contents are ignored.
	 */
	static void intersect (Rectangle r, Rectangle r2, int x, int y, int w, int h)
	{
		int rx = x;
		int ry = y;
		int rx2 = rx + w;
		int ry2 = ry + h;
		int r2x = r2.x;
		int r2y = r2.y;
		int r2x2 = r2x + r2.width;
		int r2y2 = r2y + r2.height;

		if (rx2 > r2x2) rx2 = r2x2;
		if (ry2 > r2y2) ry2 = r2y2;

		if (rx < r2x) rx = r2x;
		if (ry < r2y) ry = r2y;

		r.x = rx;
		r.y = ry;
		r.width = rx2 - rx;
		r.height = ry2 - ry;
	}

	public static native boolean getCFPreferencesBoolean (String key);

	public static native String getCFPreferencesString (String key);

	public static native int getCFPreferencesNumber (String key, int defNum, int hostMask);

	public static native Object grope (Class clz,Object obj,String fieldName,String desc);
	
	public static native Region nativeToJavaRegion(int handle);
	
	public void coalescePaintEvent (PaintEvent e)
	{
		throw new AWTError ("coalescePaintEvent not implemented yet");
	}
	/**
	 * Returns a Map of TextAttribute key/values indicating 
	 * the raw text attributes which should be applied to input method text 
	 * to render it as described in the parameter aHighlight. 
	 * The returned value may be present in the style attribute
	 * of an AttributedCharacterIterator. Keys/values not relevant to rendering, 
	 * or appropriate platform defaults are not specified by the returned Map.
	 * <p>
	 * The returned Map may change, which could happen if settings are changed 
	 * while the application is running.  The caller should not cache the result.
	 * <p>
	 * Returns an empty Map if default rendering should be used.
	 * <p>
	 * Returns null if the <code>InputMethodHighlight</code> passed in is not recognized.
	 */
	public Map mapInputMethodHighlight (InputMethodHighlight highlight) {
		return VInputMethod.mapInputMethodHighlight (highlight);
	}
	
	public RobotPeer createRobot (GraphicsDevice screen) {
		// The screen must be a MacGraphicsDevice, or the cast throws ClassCastException.
		return new VRobotPeer (null, (MacGraphicsDevice) screen);
	}

	/**
	 * JDK 17's Toolkit asks the default toolkit, that is this one; the host's mouse events and the
	 * robot know buttons 1 to 3 only.
	 */
	public boolean areExtraMouseButtonsEnabled () {
		return false;
	}
	
	public String getDefaultCharacterEncoding () {
		return "MacTEC";
	}
	
	public String getDefaultUnicodeEncoding () {
		return "UnicodeBig";
	}
	
	/**
	 * Returns a newly built cursor manager on every call rather than a cached one.
	 */
	public GlobalCursorManager getGlobalCursorManager () {
		return new VGlobalCursorManager ();
	}
	
	public InputMethodDescriptor getInputMethodAdapterDescriptor () {
		return new VInputMethodDescriptor ();
	}
    
     public static boolean isUsingSolarisWinActiveFocus() {
         return sUsingSolarisWinActiveFocus;
     }

	// ----------------
	// focus, grabs, tray, desktop and taskbar
	// ----------------

	public KeyboardFocusManagerPeer getKeyboardFocusManagerPeer () {
		// A single focus manager peer, created when the class is initialized, serves every call.
		return sKeyboardFocusManagerPeer;
	}

	/**
	 * Popups track the mouse on the host's side, so windows are never grabbed.
	 */
	public void grab (Window w) {
	}

	/**
	 * Nothing to release, since grab never takes a grab.
	 */
	public void ungrab (Window w) {
	}

	/**
	 * Host events come through Carbon, not through a native queue that can be waited on, so no
	 * native event is ever processed here.
	 */
	protected boolean syncNativeQueue (long timeout) {
		return false;
	}

	/**
	 * There is no system tray, desktop or taskbar, and no lightweight frames: the factories
	 * below give null.
	 */
	public boolean isTraySupported () {
		return false;
	}

	public boolean isDesktopSupported () {
		return false;
	}

	public boolean isTaskbarSupported () {
		return false;
	}

	public TrayIconPeer createTrayIcon (TrayIcon target) {
		return null;
	}

	public SystemTrayPeer createSystemTray (SystemTray target) {
		return null;
	}

	public FramePeer createLightweightFrame (LightweightFrame target) {
		return null;
	}

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the method can be
     * used inside expressions such as the synchronized targets and cached class lookups above.
     */
    static Class classForName (String name) {
        Class clz;
        try {
            clz = Class.forName (name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError (ex.getMessage ());
        }
        return clz;
    }

	
}
