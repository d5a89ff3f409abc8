/*
 * Implements a native peer for AWT text components that keeps the text in a Mac OS text-engine
 * object drawn through QuickDraw. initialize creates that object, attaches it to the window and
 * loads colors, font, editability, text and selection into it. After that, AWT calls such as
 * setText, select, setFont and setEditable, and events such as presses, keys, drags, window
 * activation and focus changes, are turned into text-engine calls. Native calls are normally made
 * between sync(), CarbonLock.acquire() and release(), after setPort(), and are followed by
 * qdDrawnIn() once getOkToFlush() allows it. Text set from Java is only parked in fTextCache and
 * written lazily by syncNativeText, which getters, painting and editing paths call first. Text
 * typed or dropped into the engine passes through TXNIncomingDataFilter, which reposts it as AWT
 * key events.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.buckyball.app.Timer;
import com.apple.mrj.dnd.Drag;
import com.apple.mrj.dnd.DragEvent;
import com.apple.mrj.dnd.OutgoingDrag;
import com.apple.mrj.internal.awt.basepeers.EventHandlingComponentPeer;
import com.apple.mrj.internal.awt.basepeers.QuickDrawView;
import com.apple.mrj.internal.awt.cursors.CursorManager;
import com.apple.mrj.internal.awt.events.MacKeyboard;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.graphics.RGBColorValue;
import com.apple.mrj.internal.awt.graphics.VFontPeer;
import com.apple.mrj.internal.jdirect.ArrayCopy;
import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AppearanceFunctions;
import com.apple.mrj.macos.generated.EventFunctions;
import com.apple.mrj.macos.generated.EventRecordStruct;
import com.apple.mrj.macos.generated.MacTextEditorFunctions;
import com.apple.mrj.macos.generated.MacTextEditorPrivFunctions;
import com.apple.mrj.macos.generated.MemoryFunctions;
import com.apple.mrj.macos.generated.OSUtilFunctions;
import com.apple.mrj.macos.generated.PenStateStruct;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RGBColorStruct;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.ScriptFunctions;
import com.apple.mrj.macos.generated.TXNAttributeDataStruct;
import com.apple.mrj.macos.generated.TXNBackgroundDataStruct;
import com.apple.mrj.macos.generated.TXNBackgroundStruct;
import com.apple.mrj.macos.generated.TXNControlDataStruct;
import com.apple.mrj.macos.generated.TXNIncomingDataFilterClosureUPP;
import com.apple.mrj.macos.generated.TXNIncomingDataFilterInterface;
import com.apple.mrj.macos.generated.TXNObjectOpaque;
import com.apple.mrj.macos.generated.TXNTypeAttributesStruct;
import com.apple.mrj.macos.toolbox.ConvertMacAndUnicode;
import com.apple.mrj.macos.toolbox.DataPointer;
import com.apple.mrj.macos.toolbox.Handle;
import com.apple.mrj.macos.toolbox.MacOSError;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.event.TextEvent;
import java.awt.im.InputMethodRequests;
import java.awt.peer.TextComponentPeer;

import sun.font.FontAccess;

public class VTextComponentPeer extends QuickDrawView
implements TextComponentPeer, TXNIncomingDataFilterInterface, Runnable, ToolkitPeer {
    /**
     * Fraction of the way from the background toward the foreground used for dimmed text in
     * adjustTextColor; black text on white ends up at about 35939 of 65535 per channel.
     */
    private static final float kDisabledColorRatio = .451606F;
    private static final int kDontCallTSMEventMask = 1 << 5;
    /**
     * Gap in pixels between the component edge and the text frame; initialize and updateBounds
     * shrink the text area by it on each side, and the focus ring in updateBorderNoCheck sits at
     * the same distance.
     */
    protected static final int kInset = 3;

    private static final boolean DEBUG_DRAG = false;

    /**
     * Mirrors whether the owning window is highlighted; set in initialize and notify, and read by
     * the focus, caret, border and dimmed-color logic.
     */
    protected boolean fWindowActive;
    protected boolean fDisableText = false;
    /**
     * Text passed to setText that has not yet been written to the native object; null when nothing
     * is pending. syncNativeText writes and clears it.
     */
    private   String fTextCache;
    /**
     * Set at the end of initialize; until then getOkToFlush returns false, so nothing is flushed
     * while setup is half done.
     */
    private   boolean fCreated = false;

    /**
     * Callback wrapper that routes incoming data to TXNIncomingDataFilter; doDispose releases it
     * after the native object is deleted.
     */
    private TXNIncomingDataFilterClosureUPP fFilterClosure;

    /**
     * Bit of the current keyboard modifiers that must be clear for a two-byte insert to be handled
     * as a drop of this component's own dragged text.
     */
    private static final int kTXNFilterInputKeyboardMask = 1 << 3;

    /**
     * Native text object; null before initialize and after doDispose, and several methods test for
     * that before touching it.
     */
    protected TXNObjectOpaque fTXNObject;
    protected int fTXNFrameID;
    protected int fFrameOptions;
    /**
     * One-element output slot for the key's script, filled by processKeyForMacChars and compared
     * with the keyboard script in handleKeys.
     */
    protected short[] fScript = new short[1];
    /**
     * Gates command-Z: syncNativeText clears it when Java replaces the text, while typing,
     * cutting, pasting and accepted drops set it again.
     */
    protected boolean fCanUndo = true;
    /**
     * Reused buffers for processKeyForMacChars: up to two Mac bytes for the current key and how
     * many were produced.
     */
    private byte[] macChars = new byte[2];
    private int[] macCharCount = new int[1];
    /**
     * Scratch objects reused by updateBorderNoCheck on every border draw; fg and pen hold the
     * caller's color and pen while the frame is drawn.
     */
    private Rectangle bounds = new Rectangle();
    private RectStruct focusRect = new RectStruct();
    private RectStruct frameRect = new RectStruct();
    private RectStruct outerRect = new RectStruct();
    private RGBColorValue fg = new RGBColorValue();
    private RGBColorValue bg = new RGBColorValue();
    private PenStateStruct pen = new PenStateStruct();

    /**
     * Selection captured at each mouse press and shared by all instances, so
     * clearDragSourceSelection can remove the dragged range when the drop lands back in the same
     * component.
     */
    static int sSelStart;
    static int sSelEnd;

    private final TextComponent fTextComponent;

    /**
     * True when the selection is empty, so only a caret is shown; refreshed by checkSelection.
     */
    private boolean fBlinking;
    /**
     * One timer shared by all peers; its target is switched to whichever peer last started
     * blinking, and only that peer may stop it.
     */
    private static Timer sBlinkTimer;

    static {
        System.err.println("initting old style QD text components");

        // Initialization flags for the text engine; the extra 0x08 bit is added only when fonts
        // are not drawn through ATSUI. The engine is started once per class load, under the Carbon
        // lock, with an empty array and a count of zero.
        int flags = 0x30;
        if (!VFontPeer.kUseATSUI) {
            flags |= 0x08;
        }

        byte[] empty = new byte[0];
        try {
            CarbonLock.acquire();
            MacTextEditorFunctions.TXNInitTextension(empty, 0, flags);
        } finally {
            CarbonLock.release();
        }
    }


    /**
     * Shuts down the text engine started by the static initializer, again under the Carbon lock.
     */
    static void classFinalize() throws Throwable {
        try {
            CarbonLock.acquire();
            MacTextEditorFunctions.TXNTerminateTextension();
        } finally {
            CarbonLock.release();
        }
    }


    /**
     * Casts the target to TextComponent, so any other component type fails here with
     * ClassCastException; the frame options set here are passed to the native object when
     * initialize creates it.
     */
    protected VTextComponentPeer(Component target) {
        super(target);
        setCursor(null);
        fTextComponent = (TextComponent)fComponent;
        fFrameOptions = 1088;
    }

    /**
     * Must run before the methods that use fTXNObject. Reads the window state, builds the inset
     * text rectangle, creates and configures the native object, then loads font, editability, text
     * and selection from the AWT component, and finally sets fCreated so flushing can start.
     */
    public synchronized void initialize() {
        super.initialize();
        fWindowActive = getOwningWindow().isHighlighted();

        // Text rectangle inset by kInset on each side in local coordinates; a 100x20 component
        // gives top 3, left 3, bottom 17, right 97.
        RectStruct destRect = new RectStruct();
        Rectangle bounds = new Rectangle();
        getBounds(bounds);
        destRect.setTop((short)kInset);
        destRect.setLeft((short)kInset);
        destRect.setBottom((short)(bounds.height - kInset));
        destRect.setRight((short)(bounds.width - kInset));

        sync();

        // Native object creation is serialized on the TSMTracker class object, loaded lazily into
        // tsmTrackerClass; doDispose takes the same monitor when deleting.
        synchronized(tsmTrackerClass == null ? (tsmTrackerClass = classForName("com.apple.mrj.internal.awt.publicpeers.TSMTracker")) : tsmTrackerClass) {
        try {
            CarbonLock.acquire();

            int[] frameID = new int[1];
            TXNObjectOpaque[] txnObject = new TXNObjectOpaque[] { null };
            int error;
            setPort();
            error = TSMTracker.createTXNObject(null, 0, destRect, fFrameOptions, 1, 1970567284, 0, 2, txnObject, frameID, 0);
            MacOSError.checkResult(error);

            // A success code with no object would leave every later call without a target, so it
            // becomes an exception here instead.
            if (txnObject[0] == null) throw new NullPointerException();
            fTXNObject = txnObject[0];
            fTXNFrameID = frameID[0];

            MacTextEditorFunctions.TXNAttachObjectToWindow(fTXNObject.getPointer(), getGrafPort(), false);

            TXNBackgroundDataStruct txnBackgroundData = new TXNBackgroundDataStruct();
            // A default background is drawn with the system text color rather than the component's
            // own background color.
            if (SimpleFramePeer.isDefaultColor(fComponent.getBackground())) {
                txnBackgroundData.setColor(new RGBColorValue(SystemColor.text));
            } else {
                txnBackgroundData.setColor(getBackgroundRGB());
            }

            TXNBackgroundStruct txnBackground = new TXNBackgroundStruct();
            txnBackground.setBg(txnBackgroundData);
            txnBackground.setBgType(1);

            MacTextEditorFunctions.TXNSetBackground(fTXNObject, txnBackground);

            // Foreground color attribute: the six bytes of an RGB color are copied into a native
            // pointer, which is freed as soon as setTypeAttributes returns.
            TXNTypeAttributesStruct myCurrentAttrs = new TXNTypeAttributesStruct();
            myCurrentAttrs.setTag(1802268530);
            myCurrentAttrs.setSizeField(6);//sizeof(RGBColor)
            TXNAttributeDataStruct attrData = new TXNAttributeDataStruct();
            ByteArrayStruct fg = getForegroundRGB();

            int ptr = MemoryFunctions.NewPtr(6);
            ArrayCopy.copyArrayToPointer(fg.getArray(), 0, ptr, 0, 6);
            attrData.setDataPtr(ptr);
            myCurrentAttrs.setData(attrData);

            setTypeAttributes(myCurrentAttrs);
            MemoryFunctions.DisposePtr(ptr);

            // incoming data is routed through TXNIncomingDataFilter
            fFilterClosure = new TXNIncomingDataFilterClosureUPP(this);
            MacTextEditorPrivFunctions.TXNSetDataFilter(fTXNObject, fFilterClosure, 15);

            // The object starts active only if the window is highlighted, and always starts
            // without focus; gotFocus turns focus on later.
            MacTextEditorFunctions.TXNActivate(fTXNObject, fTXNFrameID, fWindowActive ? (byte)1 : (byte)0);
            MacTextEditorFunctions.TXNFocus(fTXNObject, false);

        } finally {
            CarbonLock.release();
        }

            // Attaches and resizes the text frame if the component is already visible, still
            // inside the TSMTracker monitor.
            setVisible(isVisible());

        }
        // Font and editability are pushed only now because both need fTXNObject to exist.
        setFont(getFont());
        setEditable(fTextComponent.isEditable());

        // Initial text has its line ends turned into carriage returns, replaces the range 0 to
        // Integer.MAX_VALUE as text.length() * 2 bytes of UTF-16, and the undo stack is emptied so
        // the user cannot undo back to an empty field.
        String text = fTextComponent.getText();
        if (text != null) {

            text = fixLineEnds(text);

            sync();
            try {
                CarbonLock.acquire();
                setPort();

                int error = MacTextEditorFunctions.TXNSetData(fTXNObject, 1970567284, text.toCharArray(), text.length() * 2, 0, Integer.MAX_VALUE);

                MacOSError.checkResult(error);
                emptyUndoStack();
            } finally {
                CarbonLock.release();
            }
            if (getOkToFlush()) {
                qdDrawnIn();
            }
        }

        // The selection is copied from the AWT component last, after the text is loaded, so its
        // offsets refer to that text.
        select(fTextComponent.getSelectionStart(), fTextComponent.getSelectionEnd());

        fCreated = true;
        if (getOkToFlush()) {
            qdDrawnIn();
        }
    }

    /**
     * Native drawing calls are skipped whenever the owning window says paint events should not be
     * painted.
     */
    protected boolean canDrawText() {
        return getOwningWindow().getShouldPaintOnPaintEvents();
    }

    /**
     * No character hit testing is done here: this always returns -1, and getCharacterBounds always
     * returns null.
     */
    public int getIndexAtPoint(int x, int y) {
        return -1;
    }

    public Rectangle getCharacterBounds(int i) {
        return null;
    }

    public long filterEvents(long mask) {
        return mask;
    }

    /**
     * Pushes the foreground color to every character, dimmed when needed; does nothing before
     * initialize or after doDispose.
     */
    protected synchronized void adjustTextColor() {
        if (fTXNObject == null) {
            return;
        }

        TXNTypeAttributesStruct myCurrentAttrs = new TXNTypeAttributesStruct();
        myCurrentAttrs.setTag(1802268530);
        myCurrentAttrs.setSizeField(6);//sizeof(RGBColor)
        TXNAttributeDataStruct attrData = new TXNAttributeDataStruct();
        RGBColorValue fg = getForegroundRGB();

        // Dimming applies only when fDisableText is set and the window is inactive or the
        // component disabled. Each channel becomes bg + (fg - bg) * kDisabledColorRatio, masked to
        // 16 bits: red 0 on a background of 65535 gives 65535 - 29596 = 35939.
        if (fDisableText && (!fWindowActive || !isEnabled())) {
            fg = new RGBColorValue(fg);
            RGBColorStruct bg = getBackgroundRGB();
            int delta, bg2, fg2;

            fg2 = fg.getRed() & 0xFFFF;
            bg2 = bg.getRed() & 0xFFFF;
            delta = fg2 - bg2;
            fg.setRed((short) ((int)(bg2 + delta * kDisabledColorRatio) & 0xFFFF));

            fg2 = fg.getGreen() & 0xFFFF;
            bg2 = bg.getGreen() & 0xFFFF;
            delta = fg2 - bg2;
            fg.setGreen((short) ((int)(bg2 + delta * kDisabledColorRatio) & 0xFFFF));

            fg2 = fg.getBlue() & 0xFFFF;
            bg2 = bg.getBlue() & 0xFFFF;
            delta = fg2 - bg2;
            fg.setBlue((short) ((int)(bg2 + delta * kDisabledColorRatio) & 0xFFFF));
        }

        int ptr = MemoryFunctions.NewPtr(6);
        ArrayCopy.copyArrayToPointer(fg.getArray(), 0, ptr, 0, 6);
        attrData.setDataPtr(ptr);
        myCurrentAttrs.setData(attrData);

try {
        CarbonLock.acquire();

        setPort();
        setTypeAttributes(myCurrentAttrs);
        // The undo stack is emptied after the attribute change, which also drops any earlier user
        // edits from it.
        emptyUndoStack();
} finally {
        CarbonLock.release();
}

        if (getOkToFlush()) {
            qdDrawnIn();
        }

        // The pointer is freed only after the lock is released and the flush done; the attribute
        // call has returned by then.
        MemoryFunctions.DisposePtr(ptr);
    }

    /**
     * Falls back from the argument to the component's font and then to the default font, so a null
     * argument still sets a real font.
     */
    public void setFont(Font font) {
        super.setFont(font);

        if (font == null) {
            font = fTextComponent.getFont();
        }

        if (font == null) {
            font = super.getDefaultFont();
        }

        // The font peer returns packed 14-byte descriptors, so a 28-byte list passes two
        // descriptors to TXNSetFontDefaults.
        byte[] theFontDescriptorList = ((VFontPeer)FontAccess.getFontAccess().getFontPeer(font)).getFontDescriptorList(font.getSize());
        int numFontDescriptors = theFontDescriptorList.length / 14;

        TXNTypeAttributesStruct fontAttr = new TXNTypeAttributesStruct();
        // Size attribute: the point size sits in the upper 16 bits of the value, so 12 points is
        // stored as 12 << 16 = 786432.
        fontAttr.setTag(1936292453);
        fontAttr.setSizeField(2);

        TXNAttributeDataStruct attrData = new TXNAttributeDataStruct();
        attrData.setDataValue(font.getSize() << 16);
        fontAttr.setData(attrData);

        sync();

try {
        CarbonLock.acquire();

        // Pending Java text is written before the new defaults and size, which are then applied
        // across the whole text including it.
        syncNativeText();

        setPort();
        MacTextEditorFunctions.TXNSetFontDefaults(fTXNObject, numFontDescriptors, theFontDescriptorList);

        setTypeAttributes(fontAttr);
        emptyUndoStack();
} finally {
        CarbonLock.release();
}

        if (getOkToFlush()) {
            qdDrawnIn();
        }
    }

    /**
     * When becoming visible and the object is detached, it is reattached to the window's port and
     * its frame resized; any exception in that step is swallowed so the visibility change and
     * selection update still happen.
     */
    public void setVisible(boolean visible) {
        try {
            sync();
            try {
                CarbonLock.acquire();
                setPort();
                if ( (fTXNObject != null) && canDrawText() ){
                    if( visible && (! MacTextEditorFunctions.TXNIsObjectAttachedToWindow(fTXNObject)) ) {
                        MacTextEditorFunctions.TXNAttachObjectToWindow(fTXNObject.getPointer(), getGrafPort(), false);
                        updateBounds();
                    }

                }
            } finally {
                CarbonLock.release();
            }
        } catch (Exception ex) {
        }

        if (getOkToFlush()) {
            qdDrawnIn();
        }
        super.setVisible(visible);

        // The selection highlight depends on isVisible(), so it is refreshed only after
        // super.setVisible has changed visibility.
        if (fTXNObject != null) {
try {
            CarbonLock.acquire();
            setPort();
            setSelectionState();
} finally {
            CarbonLock.release();
}
        }
    }

    /**
     * Flushing needs the component visible, fully initialized and in a window that paints.
     */
    boolean getOkToFlush() {
        return isVisible() && fCreated && canDrawText();
    }

    /**
     * Stops this peer's caret timer, drops pending text and deletes the native object under the
     * TSMTracker monitor and Carbon lock; a second call finds fTXNObject null and goes straight to
     * super.
     */
    public synchronized void doDispose() {
        if (fTXNObject != null) {
            stopBlinkTimer();
            fTextCache = null;
            synchronized(tsmTrackerClass == null ? (tsmTrackerClass = classForName("com.apple.mrj.internal.awt.publicpeers.TSMTracker")) : tsmTrackerClass) {
            try {
                CarbonLock.acquire();

                TSMTracker.deleteTXNObject(fTXNObject);
                fTXNObject = null;
            } finally {
                CarbonLock.release();
            }
            }
            // The filter callback is released only after the object that could call it has been
            // deleted.
            if (fFilterClosure != null) {
                fFilterClosure.dispose();
            }
        }
        super.doDispose();
    }


    /**
     * Paint events repaint the damaged rectangle after the superclass runs, drag events go only to
     * the superclass, and input events are turned into a Mac event record for the text engine.
     */
    public void handleEvent(AWTEvent event) {
        // Events are handled only when markInUse succeeds; doneUsingIt in the finally block
        // balances it on every later path, including the early returns.
        if (!markInUse()) return;
        try {

        handleEventCompatibility(event);
        if (event instanceof PaintEvent) {
            super.handleEvent(event);

            // repaintRect is converted from x, y, width, height to left, top, right, bottom: x 10,
            // y 5, width 30, height 8 gives left 10, top 5, right 40, bottom 13.
            RectStruct paintRect = new RectStruct();
            paintRect.setLeft((short)(repaintRect.x));
            paintRect.setTop((short)(repaintRect.y));
            paintRect.setRight((short)(repaintRect.width + repaintRect.x));
            paintRect.setBottom((short)(repaintRect.height + repaintRect.y));
            paint(paintRect, true);
        } else if (event instanceof DragEvent) {
            super.handleEvent(event);
        } else if (event instanceof InputEvent) {
            InputEvent ie = (InputEvent)event;
            int id = ie.getID();

            // Mouse moves and entries only set the port when the window is active; they never
            // reach the text engine and end here.
            if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_ENTERED) {
                sync();

            try {
                CarbonLock.acquire();

                if (fWindowActive) {
                    setPort();
                    if (canDrawText()) {
                    }
                }
            } finally {
                CarbonLock.release();
            }

                return;
            }

            // Input already consumed by a listener is not passed to the text engine.
            if (ie.isConsumed()) return;

            int modifiers = MacKeyboard.awt2macModifiers(ie.getModifiers());

            EventRecordStruct eventRecord = new EventRecordStruct();
            eventRecord.setModifiers((short)modifiers);
            // AWT times are milliseconds and Mac event times are 60ths of a second: an event 500
            // ms old gives tickDelta 30, so the record is stamped TickCount() - 30.
            long eventTime = ie.getWhen();
            int tickDelta = (int)(System.currentTimeMillis() - eventTime) * 60 / 1000;
            eventRecord.setWhen(OSUtilFunctions.TickCount() - tickDelta);

            boolean hasChanged = false;

            switch (id) {
                case    MouseEvent.MOUSE_PRESSED:
                    hasChanged = handleMousePressed((MouseEvent)ie, eventRecord);
                    break;

                case    KeyEvent.KEY_TYPED:
                case    KeyEvent.KEY_PRESSED:
                    hasChanged = handleKeys((KeyEvent)ie, eventRecord, modifiers);
                    break;

                // Other input events only refresh the caret state.
                default:
                    checkSelection();
                    break;
            }

            // A TEXT_VALUE_CHANGED event is posted only when a handler reports a change.
            if ( hasChanged ) {
                textChanged();
            }
        }
        } finally {
            doneUsingIt();
        }


    }


    /*
        Remember that this needs to call checkSelection
    */
    protected boolean handleMousePressed(MouseEvent ie, EventRecordStruct eventRecord) {
        // Sends a press to the text engine as a mouse-down record and reports whether the text's
        // change count moved.
        int message = 0;
        PointStruct eventPt = new PointStruct();
        eventPt.setH ((short)ie.getX());
        eventPt.setV ((short)ie.getY());

        // A press inside the view rectangle of an unfocused component first requests focus;
        // presses in the inset border area do not.
        if (!fHasFocus && isFocusTraversable()) {
            RectStruct viewRect = new RectStruct();
try {
            CarbonLock.acquire();

            MacTextEditorFunctions.TXNGetViewRect(fTXNObject, viewRect);
} finally {
            CarbonLock.release();
}

            if (QuickdrawFunctions.PtInRect(eventPt, viewRect)) {
                requestFocus();
            }
        }
        sync();

try {
        CarbonLock.acquire();

        setPort();
        syncNativeText();

        // The change count is read before the click so the result can tell whether the click, such
        // as a drag inside the text, edited it.
        int changeCount = MacTextEditorFunctions.TXNGetChangeCount(fTXNObject);

        // TXNClick needs the point in global coordinates; the conversion relies on the port set
        // just above.
        QuickdrawFunctions.LocalToGlobal(eventPt);

        eventRecord.setWhere(eventPt);
        eventRecord.setWhat((short)1);

        OutgoingDrag drag = null;
        try {
            // The click is wrapped in drag pre- and post-tracking so the selection can be dragged
            // out; an IllegalStateException from these calls ends tracking quietly, and the
            // finally block always re-enables interrupts and disposes the drag.
            drag = VToolkit.sDragPriv.createOutgoingDrag();
            VToolkit.sDragPriv.preTrack(drag, fComponent);

            // Saved for clearDragSourceSelection in case the dragged text is dropped back into
            // this component.
            sSelStart = getSelectionStart();
            sSelEnd = getSelectionEnd();

            VToolkit.setInterruptable(false);

            // Popup-trigger presses skip the click, leaving the selection as it was.
            if (!ie.isPopupTrigger()) {
                MacTextEditorFunctions.TXNClick(fTXNObject, eventRecord);
            }

            VToolkit.sDragPriv.postTrack(drag, (short)0);
        } catch (IllegalStateException ex) {
        } finally {
            VToolkit.setInterruptable(true); // always turn this back on
            if (drag != null) drag.dispose();
        }

        checkSelection();

        return changeCount != MacTextEditorFunctions.TXNGetChangeCount(fTXNObject);

} finally {
        CarbonLock.release();
}
    }

    /*
        Remember that this needs to call checkSelection
    */
    protected boolean handleKeys(KeyEvent ie, EventRecordStruct eventRecord, int modifiers) {
        // Plain and action keys go to the text engine, while command-key presses go to
        // handleCommandKeys; command-key typed events return false.
        boolean hasChanged = false;
        // 0x100 is the command key modifier
        if ( (modifiers & 0x100) == 0 || ie.isActionKey()) {
            int keyCode = ie.getKeyCode();
            // Paging and Home/End keys are left to the superclass for text fields and for text
            // areas whose scrollbar visibility is HORIZONTAL_ONLY or NONE (2 or 3), and report no
            // change.
            if ( (keyCode == KeyEvent.VK_PAGE_UP || keyCode == KeyEvent.VK_PAGE_DOWN || keyCode == KeyEvent.VK_HOME || keyCode == KeyEvent.VK_END)) {
                if (!(fComponent instanceof TextArea) || ((TextArea)fComponent).getScrollbarVisibility() >= TextArea.SCROLLBARS_HORIZONTAL_ONLY) {
                    super.handleEvent((AWTEvent)ie);
                    return hasChanged;
                }
            }

            // Turns the key into up to two Mac bytes and the key's script; when no bytes come out,
            // nothing is sent and no change is reported.
            processKeyForMacChars(ie, fScript, macChars, macCharCount);

            if (macCharCount[0] > 0) {

                eventRecord.setWhat((short)3);

                sync();

try {
                CarbonLock.acquire();

                syncNativeText();
                setPort();

                int changeCount = MacTextEditorFunctions.TXNGetChangeCount(fTXNObject);
                // Because && binds tighter than ||, the first branch runs for every key under
                // ATSUI, and otherwise only for a character of 0x20 or above when the keyboard
                // script differs from the key's script or is one of the four listed; all else
                // sends the Mac bytes through TXNKeyDown.
                short scriptCode = (short)ScriptFunctions.GetScriptManagerVariable((short)22);

                // script codes 1, 2, 3 and 25 are Japanese, traditional Chinese, Korean and simplified Chinese
                if (VFontPeer.kUseATSUI || (!(scriptCode == fScript[0] && (scriptCode != 1 && scriptCode != 2 && scriptCode != 25 && scriptCode != 3))) && ie.getKeyChar() >= (char)0x20) {
                    // Character insertion here happens only for editable text.
                    if (isEditable()) {
                        if (VFontPeer.kUseATSUI) {
                            char[] unicodes = new char[] { ie.getKeyChar() };
                            // The message packs the first Mac byte in the low byte and the last
                            // hardware key code in the next byte.
                            eventRecord.setMessage((macChars[0] & 0xff) | EventHandlingComponentPeer.fKeyCode << 8);

                            MacTextEditorPrivFunctions.TXNPsuedoUnicodeKeyDown(fTXNObject, eventRecord, unicodes, 2 * unicodes.length);
                            fCanUndo = true;
                        } else {

                            char[] unicodes = new char[] { ie.getKeyChar() };
                            // Without ATSUI the single UTF-16 character is passed as 2 bytes with
                            // offsets -1, -1 rather than an explicit range.
                            MacTextEditorFunctions.TXNSetData(fTXNObject, 1970567284, unicodes, 2 * unicodes.length, -1, -1);
                            fCanUndo = true;
                        }
                    }
                } else {
                    // Each Mac byte is sent as its own key-down, so a two-byte character takes two
                    // calls.
                    for (int i = 0; i < macCharCount[0]; i++) {
                        eventRecord.setMessage((macChars[i] & 0xff) | EventHandlingComponentPeer.fKeyCode << 8);
                        MacTextEditorFunctions.TXNKeyDown(fTXNObject, eventRecord);
                    }
                    fCanUndo = true;
                }

                checkSelection();

                hasChanged = changeCount != MacTextEditorFunctions.TXNGetChangeCount(fTXNObject);

                // A non-action key that produced Mac bytes counts as a change even if the engine's
                // change count stayed the same.
                if ((!hasChanged) && macCharCount[0] > 0) {
                    if (!ie.isActionKey()) {
                        hasChanged = true;
                    }
                }
} finally {
                CarbonLock.release();
}
            }
        } else if (ie.getID() == KeyEvent.KEY_PRESSED) {
            if ( (modifiers & 0x100) != 0) {
                hasChanged = handleCommandKeys(ie, true);
            }
        }

        return hasChanged;
    }

                                // Performs the command-key editing shortcuts and reports whether
                                // the text changed.
    boolean handleCommandKeys(KeyEvent ke, boolean fromKeyboard) {
        // Pending text is written first and the change count compared before and after the switch.
        // Copy and cut run only when fromKeyboard is true, cut and paste also need editable text,
        // and refused commands beep.
        sync();
        boolean ret;

try {
        CarbonLock.acquire();

        syncNativeText();
        setPort();
        int changeCount = MacTextEditorFunctions.TXNGetChangeCount(fTXNObject);

        switch (ke.getKeyCode()) {
            case    KeyEvent.VK_C:
                if (fromKeyboard) {
                    MacTextEditorFunctions.TXNCopy(fTXNObject);
                    MacTextEditorFunctions.TXNConvertToPublicScrap();
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
                break;

            case    KeyEvent.VK_X:
                if (fromKeyboard && isEditable()) {
                    MacTextEditorFunctions.TXNCut(fTXNObject);
                    MacTextEditorFunctions.TXNConvertToPublicScrap();
                    fCanUndo = true;
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
                break;

            case    KeyEvent.VK_V:
                if (isEditable()) {
                    MacTextEditorFunctions.TXNConvertFromPublicScrap();
                    MacTextEditorFunctions.TXNPaste(fTXNObject);
                    fCanUndo = true;
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
                break;

            // Select all is allowed in every state and never beeps.
            case    KeyEvent.VK_A:
                MacTextEditorFunctions.TXNSelectAll(fTXNObject);
                break;

            // Shift+command+Z redoes and command+Z undoes; either beeps when fCanUndo is false,
            // the text is read-only, or the engine reports nothing to undo or redo.
            case    KeyEvent.VK_Z:
                if (fCanUndo && isEditable()) {
                    int[] currentBool = new int[]{ 0 };
                    if (ke.isShiftDown()) {
                        if (MacTextEditorFunctions.TXNCanRedo(fTXNObject, currentBool)) {
                            MacTextEditorFunctions.TXNRedo(fTXNObject);
                        } else {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    } else {
                        if (MacTextEditorFunctions.TXNCanUndo(fTXNObject, currentBool)) {
                            MacTextEditorFunctions.TXNUndo(fTXNObject);
                        } else {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
                break;

        }

        // Key codes not listed in the switch leave the text untouched, so the result is true only
        // if one of the commands moved the change count.
        ret = changeCount != MacTextEditorFunctions.TXNGetChangeCount(fTXNObject);

        checkSelection();
} finally {
        CarbonLock.release();
}

        if (getOkToFlush()) {
            qdDrawnIn();
        }

        return ret;
    }




    /**
     * Drags go to the superclass first. IDs 186000, 186001 and 186003 call the drag tracker with
     * messages 2, 3 and 4 and report handled; 186002 calls the receiver and reports handled, and
     * re-enables undo, only when it returns 0. Other IDs return false without flushing.
     */
    public boolean handleDragEvent(DragEvent dragEvent) {
        int dragType = dragEvent.getID();
        Drag drag = dragEvent.getDrag();
        int dragReference = drag.getRef();
        Object dragSource  = drag.getSource();

        if (super.handleDragEvent(dragEvent)) {
            return true;
        }

        boolean result = false;

        sync();

try {
        CarbonLock.acquire();

        setPort();

        int theWindowRef = getMacWindow().getPointer();
        int num = 1;

        // Tells the engine whether the drag comes from another component inside the same window.
        boolean otherSourceInSameWindow = dragSource != fComponent && drag.getInsideSenderWindow();

        int error = 0;
        switch (dragType) {
            case 186000:
                MacTextEditorFunctions.TXNDragTracker(fTXNObject.getPointer(), fTXNFrameID, (short)2, theWindowRef, dragReference, otherSourceInSameWindow);
                result = true;
                break;

            case 186001:
                MacTextEditorFunctions.TXNDragTracker(fTXNObject.getPointer(), fTXNFrameID, (short)3, theWindowRef, dragReference, otherSourceInSameWindow);
                result = true;
                break;

            case 186003:
                MacTextEditorFunctions.TXNDragTracker(fTXNObject.getPointer(), fTXNFrameID, (short)4, theWindowRef, dragReference, otherSourceInSameWindow);
                result = true;
                break;

            case 186002:
                num = MacTextEditorFunctions.TXNDragReceiver(fTXNObject.getPointer(), fTXNFrameID, theWindowRef, dragReference, otherSourceInSameWindow);
                if (num == 0) {
                    fCanUndo = true;
                }
                result = num == 0;
                break;

            default:
                return false;
        }
} finally {
        CarbonLock.release();
}

        if (getOkToFlush()) {
            qdDrawnIn();
        }
        return result;
    }

    public void mouseEntered(Point location, int modifiers) {
        super.mouseEntered(location, modifiers);
        CursorManager.invalCursor();
    }

    protected void textChanged() {
        postEventForComponent(new TextEvent(fTextComponent, TextEvent.TEXT_VALUE_CHANGED));
    }

    /**
     * Values 1, 0 and 2, and 3 set the window as active, inactive, or from its highlight; 10001
     * only reattaches the object and resets its frame, returning before any redraw. Any other
     * value keeps fWindowActive and runs the shared refresh below.
     */
    public void notify(int param) {
        super.notify(param);
        switch (param) {
            case 1:
                fWindowActive = true;
                break;

            case 0:
            case 2:
                fWindowActive = false;
                break;

            case 3:
                fWindowActive = getOwningWindow().isHighlighted();
                break;

            case 10001:
                    if (canDrawText()) {
                        setPort();
                        MacTextEditorFunctions.TXNAttachObjectToWindow(fTXNObject.getPointer(), getGrafPort(), false);
                    }
                    updateBounds();
                return;
        }

        sync();

try {
        CarbonLock.acquire();

        syncNativeText();

        setPort();

        if (canDrawText()) {
        MacTextEditorFunctions.TXNActivate(fTXNObject, fTXNFrameID, fWindowActive ? (byte)1 : (byte)0);
        }
        // Native focus and caret blinking follow activation only for the focused peer; the border
        // is redrawn for visible components that are editable or focused.
        if (isEditable() || fHasFocus) {
            if (fHasFocus) {
		        if (canDrawText()) {
                    MacTextEditorFunctions.TXNFocus(fTXNObject, fWindowActive);
                    MacTextEditorFunctions.TXNDraw(fTXNObject.getPointer(), 0);
                }

                if (fWindowActive) {
                    startBlinkTimer();
                } else {
                    stopBlinkTimer();
                }
            }
            if (isVisible()) {
                updateBorder();
            }
        }
        if (fHasFocus) {
            setSelectionState();
        }
} finally {
        CarbonLock.release();
}


        if (getOkToFlush()) {
            qdDrawnIn();
        }

        // Dimmed colors are recomputed only for the four activation values, and only while the
        // component is enabled.
        if (fDisableText && isEnabled() &&
            (param == 1 || param == 0 ||
            param == 3 || param == 2) ) {
            adjustTextColor();
        }
    }




    /**
     * Border and dimmed color are refreshed only when isFamilyVisible() is true; otherwise only
     * the superclass records the new state.
     */
    public void setEnabled(boolean state) {
        super.setEnabled(state);

        if (isFamilyVisible()) {

            sync();

try {
            CarbonLock.acquire();

            syncNativeText();
            if (isVisible()) {
                setPort();
                updateBorder();
            }
} finally {
            CarbonLock.release();
}

            if (getOkToFlush()) {
                qdDrawnIn();
            }

            if (fDisableText) {
                adjustTextColor();
            }
        }
    }

    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * Turns on native focus, highlights the selection and redraws text and border, then starts the
     * caret timer; the native steps are skipped when the window does not paint, but the timer
     * still starts.
     */
    public void gotFocus() {
        super.gotFocus();

        sync();

try {
        CarbonLock.acquire();

        if (canDrawText()) {
            syncNativeText();
            setPort();
            MacTextEditorFunctions.TXNFocus(fTXNObject, true);
            setSelectionState();
            MacTextEditorFunctions.TXNDraw(fTXNObject.getPointer(), 0);

            updateBorder();

        }
} finally {
        CarbonLock.release();
}

        if (getOkToFlush()) {
            qdDrawnIn();
        }

        startBlinkTimer();
    }

    /**
     * Reverses gotFocus: the selection state is set before focus is removed, and the caret timer
     * is stopped only while the native object still exists.
     */
    public void lostFocus(boolean temporary) {
        super.lostFocus(false);

        sync();

try {
        CarbonLock.acquire();

        if (fTXNObject != null) {
            syncNativeText();
            setPort();
            if (canDrawText()) {
                setSelectionState();
                MacTextEditorFunctions.TXNFocus(fTXNObject, false);
                MacTextEditorFunctions.TXNDraw(fTXNObject.getPointer(), 0);
            }
            if (isVisible()) {
                updateBorder();
            }

            stopBlinkTimer();
        }
} finally {
        CarbonLock.release();
}
        if (getOkToFlush()) {
            qdDrawnIn();
        }
    }

    /**
     * The caret time is read in 60ths of a second, so 30 gives a 0.5 second period. The shared
     * timer is created on first use and otherwise retargeted to this peer, taking the blink over
     * from any other peer.
     */
    private void startBlinkTimer() {


        double seconds;

try {
        CarbonLock.acquire();

        seconds = (double)EventFunctions.GetCaretTime() / 60.0;

        if (sBlinkTimer == null) {
            sBlinkTimer = new Timer(seconds, this);
        } else {
            sBlinkTimer.setTarget(this);
        }
} finally {
        CarbonLock.release();
}

        sBlinkTimer.start(seconds);
    }

    /**
     * Only the peer the timer currently targets can stop it, so a peer losing focus after another
     * gained it leaves the new owner's timer running.
     */
    private void stopBlinkTimer() {
        if (sBlinkTimer != null && sBlinkTimer.getTarget() == this) {
            sBlinkTimer.stop();
            sBlinkTimer.setTarget(null);
        }
    }

    /**
     * Runnable given to the shared blink timer as its target; firing it does nothing.
     */
    public void run() {
    }


    /**
     * Sets one object control to 1 when the component has focus, its window is active and it is
     * visible, otherwise 0; each caller already holds the Carbon lock.
     */
    protected void setSelectionState() {

        int[] controlTags = new int[1];
        controlTags[0] = 1936487284;

        TXNControlDataStruct tcds = new TXNControlDataStruct();
        tcds.setSValue(fHasFocus && fWindowActive && isVisible() ? 1 : 0);

        MacTextEditorFunctions.TXNSetTXNObjectControls(fTXNObject, false, 1, controlTags,   tcds.getArray());
    }

    /**
     * Writes the inverse of the flag into the control that isEditable reads back: 0 means
     * editable, 1 read-only.
     */
    public void setEditable(boolean isEditableFlag) {
        sync();
try {
        CarbonLock.acquire();

        syncNativeText();

        setPort();

        int[] controlTags = new int[1];
        controlTags[0] = 1853188463;

        TXNControlDataStruct tcds = new TXNControlDataStruct();
        tcds.setSValue(isEditableFlag ? 0 : 1);

        MacTextEditorFunctions.TXNSetTXNObjectControls(fTXNObject,	false, 1, controlTags,   tcds.getArray());

        if (isVisible()) {
            updateBorder();
        }
} finally {
        CarbonLock.release();
}
            if (getOkToFlush()) {
                qdDrawnIn();
            }
    }

    /**
     * Reads the control from the native object on each call, so it reflects setEditable rather
     * than a Java field; true when the value is 0.
     */
    protected boolean isEditable() {

try {
        CarbonLock.acquire();

        int[] controlTags = new int[1];
        controlTags[0] = 1853188463;

        TXNControlDataStruct tcds = new TXNControlDataStruct();

        MacTextEditorFunctions.TXNGetTXNObjectControls(fTXNObject,	1, controlTags, tcds.getArray());
        return tcds.getSValue() == 0;
} finally {
        CarbonLock.release();
}

    }

    /**
     * Writes pending text first, then copies the whole range into a temporary handle as UTF-16
     * big-endian, decodes it and turns carriage returns into line feeds. A failed handle
     * allocation raises OutOfMemoryError; the handle is disposed once copied.
     */
    public String getText() {

        int[] textHandle = new int[1];
        short[] error = new short[1];

try {
        CarbonLock.acquire();

        syncNativeText();

        textHandle[0] = MemoryFunctions.TempNewHandle(0, error);
        if (textHandle[0] == 0) {
            throw new OutOfMemoryError("App heap is full");
        }

        int err = MacTextEditorFunctions.TXNGetDataEncoded(fTXNObject, 0, Integer.MAX_VALUE, textHandle, 1970567284);
        MacOSError.checkResult(err);
} finally {
        CarbonLock.release();
}

        String s = null;

        if (textHandle[0] == 0) {
            s = "";
        } else {
            Object handleLock = null;
            try {
                /* The handle holds UTF-16 big endian text */
                int size = MemoryFunctions.GetHandleSize(textHandle[0]);
                byte[] byteArray = new byte[size];
                ArrayCopy.copyHandleToArray(textHandle[0], 0, byteArray, 0, byteArray.length);

            s = new String(byteArray, "UnicodeBig");
            } catch (Exception ex) {
            } finally {
            MemoryFunctions.DisposeHandle(textHandle[0]);
            handleLock = null;
            }
            // Engine text uses CR line ends, so "a\rb" is returned as "a\nb".
            s = s.replace('\r', '\n');
        }


        return s;
    }

    /**
     * Does not touch the native object: the text is parked in fTextCache and written by the next
     * syncNativeText, such as from the paint after the repaint requested 50 ms ahead, or from any
     * getter. The text event is posted at once.
     */
    public final void setText(String text) {
        fTextCache = text;

        if (fVisible) {
            repaint(50L);
        }

        textChanged();
    }

    protected void syncNativeText() {
        // Cheap test before sync and locking; it is repeated after the lock because another thread
        // may have written and cleared the cache meanwhile.
        if (fTextCache == null) return;
        sync();

try {
        CarbonLock.acquire();

        if (fTextCache == null) return;

        if (fTXNObject != null) {

            String text = fixLineEnds(fTextCache);

            setPort();

            // Text replaced from Java is not undoable: undo is disabled, the undo stack emptied,
            // and the caret placed at offset 0.
            fCanUndo = false;

            int err = MacTextEditorFunctions.TXNSetData(fTXNObject, 1970567284, text.toCharArray(), text.length() * 2, 0, Integer.MAX_VALUE);
            MacOSError.checkResult(err);
            MacTextEditorFunctions.TXNSetSelection(fTXNObject, 0, 0);
            if (canDrawText()) {
            MacTextEditorFunctions.TXNShowSelection(fTXNObject, false);
            }

            // discard the undo state of the replaced text
            emptyUndoStack();

            checkSelection();
        }
        // Cleared even when there is no native object, so text set then is dropped.
        fTextCache = null;

} finally {
        CarbonLock.release();
}
    }


    /**
     * The engine may return the two ends in either order; the min here and max in getSelectionEnd
     * normalize them, so ends 8 and 3 read as start 3, end 8.
     */
    public int getSelectionStart() {
        int[] start = new int[1];
        int[] end = new int[1];

try {
        CarbonLock.acquire();

        syncNativeText();
        MacTextEditorFunctions.TXNGetSelection(fTXNObject, start, end);
} finally {
        CarbonLock.release();
}

        return Math.min(start[0], end[0]);
    }

    public int getSelectionEnd() {
        int[] start = new int[1];
        int[] end = new int[1];

try {
        CarbonLock.acquire();

        syncNativeText();
        MacTextEditorFunctions.TXNGetSelection(fTXNObject, start, end);
} finally {
        CarbonLock.release();
}

        return Math.max(start[0], end[0]);
    }

    /**
     * Sets the range, asks the engine to show it when the window paints, and refreshes the caret
     * state.
     */
    public void select(int selStart, int selEnd) {

        sync();
try {
        CarbonLock.acquire();

        syncNativeText();

        setPort();

        MacTextEditorFunctions.TXNSetSelection(fTXNObject, selStart, selEnd);
        if (canDrawText()) {
        MacTextEditorFunctions.TXNShowSelection(fTXNObject, false);
        }

} finally {
        CarbonLock.release();
}

        checkSelection();

        if (getOkToFlush()) {
            qdDrawnIn();
        }

    }

    /**
     * Places an empty selection at caretPos; getCaretPosition reads it back as the selection
     * start.
     */
    public void setCaretPosition(int caretPos) {
        sync();
try {
        CarbonLock.acquire();

        syncNativeText();

        setPort();

        MacTextEditorFunctions.TXNSetSelection(fTXNObject, caretPos, caretPos);
        if (canDrawText()) {
        MacTextEditorFunctions.TXNShowSelection(fTXNObject, false);
        }

} finally {
        CarbonLock.release();
}

        checkSelection();

        if (getOkToFlush()) {
            qdDrawnIn();
        }
    }

    public int getCaretPosition() {
        return getSelectionStart();
    }

    /**
     * No input method requests: input methods show composed text in their own window.
     */
    public InputMethodRequests getInputMethodRequests() {
        return null;
    }


    /**
     * Ignores doUpdateToo and repaints the whole component only when isFamilyVisible() is true and
     * the window paints.
     */
    public void reallyDoThePaintOrUpdate(boolean doUpdateToo) {
        if (isFamilyVisible() && canDrawText()) {
            paint(null, true);
        }
    }

    public void internalPaintImmediately(Graphics g) {
        paint(null, true);
    }

    /**
     * Pending text is written first so the draw shows it. With the port set using flags 17 and the
     * clip, the whole rectangle from 0,0 to width by height is erased, then border and text are
     * drawn on top; the border draw skips the canDrawText test.
     */
    public void paint(RectStruct clipRect, boolean dependsOnQuickDraw) {
        sync();
try {
        CarbonLock.acquire();

        syncNativeText();

        setPort(17, clipRect);

	    try {
            RectStruct ourBounds = new RectStruct();
            ourBounds.setRight((short)fBounds.width);
            ourBounds.setBottom((short)fBounds.height);
            QuickdrawFunctions.EraseRect(ourBounds);

            updateBorderNoCheck();

            MacTextEditorFunctions.TXNDraw(fTXNObject.getPointer(), 0);
	    } catch (Throwable ex) {
            throw ex;
	    }

} finally {
        CarbonLock.release();
}

        if (getOkToFlush()) {
            qdDrawnIn();
        }
    }



    public void setPort(int flags) {
        super.setPort(flags);
        short oldPenMode = (short)QuickdrawFunctions.GetPortPenMode(getGrafPort());

        // switch to pen mode 10 and touch the port origin, then restore the previous pen mode
         short textDrawMode = 10;
     	QuickdrawFunctions.PenMode(textDrawMode);

     	QuickdrawFunctions.MoveTo((short)0, (short)0);
     	QuickdrawFunctions.LineTo((short)0, (short)0);
     	QuickdrawFunctions.LineTo((short)0, (short)0);

     	QuickdrawFunctions.PenMode(oldPenMode);
    }

    /**
     * Draws the border only when the window paints; paint calls the unchecked version directly.
     */
    protected void updateBorder() {
        if (canDrawText()) {

        updateBorderNoCheck();

        }
    }
    /**
     * Draws three nested rectangles from the port bounds: a 3-pixel background-colored ring at the
     * edge, the themed edit frame 1 pixel in and, when focused in an active window, a focus ring 3
     * pixels in. For bounds 0,0 100x20 these are 0,0-100,20, 1,1-99,19 and 3,3-97,17 as left, top
     * to right, bottom.
     */
    protected void updateBorderNoCheck() {
        getPortRect(bounds);

        outerRect.setTop((short)bounds.y);
        outerRect.setLeft((short)bounds.x);
        outerRect.setBottom((short)(bounds.y + bounds.height));
        outerRect.setRight((short)(bounds.x + bounds.width));

        frameRect.setTop((short)(bounds.y + 1));
        frameRect.setLeft((short)(bounds.x + 1));
        frameRect.setBottom((short)(bounds.y + bounds.height - 1));
        frameRect.setRight((short)(bounds.x + bounds.width - 1));

        focusRect.setTop((short)(bounds.y + 3));
        focusRect.setLeft((short)(bounds.x + 3));
        focusRect.setBottom((short)(bounds.y + bounds.height - 3));
        focusRect.setRight((short)(bounds.x + bounds.width - 3));

        // The caller's foreground color and pen are saved here and restored at the end, since the
        // border draw changes both.
        QuickdrawFunctions.GetForeColor(fg);
        QuickdrawFunctions.GetPenState(pen);

        bg = getBackgroundRGB();

        QuickdrawFunctions.RGBForeColor(bg);
        QuickdrawFunctions.PenSize((short)3, (short)3);
        QuickdrawFunctions.FrameRect(outerRect);
        if (fHasFocus && fWindowActive) {
            AppearanceFunctions.DrawThemeEditTextFrame(frameRect, isEditable() ? 1 : 0);
            AppearanceFunctions.DrawThemeFocusRect(focusRect, true);
        } else {
            // Without focus, the frame uses the active state only when the window is active and
            // the text is editable and enabled.
            int drawState = (fWindowActive && isEditable() && isEnabled()) ? 1 : 0;
            AppearanceFunctions.DrawThemeEditTextFrame(frameRect, drawState);
        }
        QuickdrawFunctions.SetPenState(pen);
        QuickdrawFunctions.RGBForeColor(fg);
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        updateBounds();
    }

    /**
     * Recomputes the text frame from the port rectangle, inset by kInset: a 100x20 port gives left
     * 3, top 3, bottom 17, right 97. The native call takes them in the order left, top, bottom,
     * right.
     */
    private void updateBounds() {
        Rectangle bounds = new Rectangle();
        getPortRect(bounds);

        int left = kInset;
        int top = kInset;
        int bottom = bounds.height - kInset;
        int right = bounds.width - kInset;

        sync();
try {
        CarbonLock.acquire();

        setPort();
        MacTextEditorFunctions.TXNSetFrameBounds(fTXNObject, left, top, bottom, right, fTXNFrameID);

} finally {
        CarbonLock.release();
}

        if (getOkToFlush()) {
            qdDrawnIn();
        }
    }

                                // Converts Java line ends to Mac line ends: a CR LF pair
                                // becomes a single CR and any remaining LF becomes CR.
    String fixLineEnds (String s) {
        // Fast path when no CR LF pair exists: "a\nb" becomes "a\rb" with one replace.
        if (s.indexOf("\r\n") == -1) {
            return s.replace('\n', '\r');
        }

        int len = s.length();
        char[] source = new char[len];
        char[] target = new char[len];
        int lineFeedCode = 0xA;
        int reversedLineCode = 0xD;
        int i = 0;
        int j = 0;

        s.getChars(0, len, source, 0);

        // Copies up to each CR, keeps the CR and drops one LF right after it; the final replace
        // turns leftover LFs into CRs. "a\r\nb\nc" becomes "a\rb\rc", and the output is never
        // longer than the input.
        for (;;) {
            while (i < len && source[i] != reversedLineCode) {
                target[j++] = source[i++];
            }
            if (i < len) {
                target[j++] = source[i++];

                                // Skip over the 0xA following a 0xD and
                                // just use 0xD for the single char return.
                if (i < len && source[i] == lineFeedCode) {
                    i++;
                }
                if (i < len) {
                    continue;
                }
            }
            break;
        }

        return new String(target, 0, j).replace('\n', '\r');
    }


    /**
     * Called under the Carbon lock after programmatic text, font and color changes.
     */
    protected void emptyUndoStack() {
        MacTextEditorPrivFunctions.TXNEmptyUndoStack(fTXNObject);
    }

    protected void processKeyForMacChars(KeyEvent event, short[] scrpts, byte[] macChars, int[] macCharsCount){
        MacKeyboard.processKeyForMacChars(event, scrpts, macChars, macCharsCount);
    }

    /**
     * Records whether the selection is empty; handlers call it after clicks, keystrokes and
     * selection changes.
     */
    protected void checkSelection() {
try {
        CarbonLock.acquire();

        setPort();

        fBlinking = MacTextEditorFunctions.TXNIsSelectionEmpty(fTXNObject);

} finally {
        CarbonLock.release();
}
    }



    /**
     * Called for data entering the engine. For a non-text-field peer whose component is exactly
     * java.awt.TextArea with no keyListener set, the data is not read and the inverse of
     * isEditable() is returned.
     */
    public boolean TXNIncomingDataFilter(int type, int dataPtr, int insertionOffset, int refCon, int dataRef, int dataLength, int eventRef, int rgnRef) {

        if (!(this instanceof VTextFieldPeer) && fTextComponent.getClass() == (textAreaClass == null ? (textAreaClass = classForName("java.awt.TextArea")) : textAreaClass)
           && gropeComponentField("keyListener", "Ljava/awt/event/KeyListener;") == null) {
            return !isEditable();
        }

        // The referenced data is fetched into a handle owned here and disposed before returning
        // true.
        int[] handlePtr = new int[] { 0 };
        MacTextEditorPrivFunctions.TXNGetReferencedData(fTXNObject, dataRef, dataLength, handlePtr);
        Handle theDataHandle = new Handle(handlePtr[0]);
        // A two-byte insert with the mask bit clear, during a drag this component started, is
        // handled as dropping its own text: the old selection is deleted and the caret moved.
        if (dataLength == 2 && (MacKeyboard.getCurrentKeyboardModifiers() & kTXNFilterInputKeyboardMask) == 0) {
            Drag currentDrag = VToolkit.sDragPriv.getCurrentOutgoingDrag();
            if (currentDrag != null && currentDrag.getSource() == fComponent) {
                clearDragSourceSelection(insertionOffset);
            }
        }

        // Mac-encoded text is converted to Unicode in place
        if (type == 1413830740) {
            // One UTF-16 char is written per source byte, so a 5-byte handle is resized to 10
            // bytes with char i at offset 2*i.
            int numChars = theDataHandle.getHandleSize();
            byte[] macBytes = new byte[numChars];
            char[] unicodeChars = new char[numChars];

            for (int i = 0; i < numChars; i++) {
                macBytes[i] = theDataHandle.readByteAt(i);
            }

            ConvertMacAndUnicode.ConvertMacintoshCodeToUnicodes(unicodeChars, unicodeChars.length, macBytes, 2 * macBytes.length, 0, (short)-1);
            theDataHandle.setHandleSize(2 * numChars);
            for (int i = 0; i < numChars; i++) {
                theDataHandle.writeCharAt(2 * i, unicodeChars[i]);
            }
        }

// Without an event record the text is posted as committed characters; with one it goes through the
// keyboard path together with the event's key data.
if (eventRef == 0) {
        dispatchCommittedText(theDataHandle);
} else {
        dispatchUniCharText(theDataHandle, eventRef);
}

        theDataHandle.dispose();

        return true;
    }

    /**
     * Posts one KEY_TYPED per UTF-16 char, stepping two bytes at a time, so a 6-byte handle yields
     * three events stamped with the current time and no modifiers.
     */
    void	dispatchCommittedText(Handle chars) {
            	for( int i = 0; i < chars.getHandleSize(); i+=2 ) {
                    postEventForComponent(new KeyEvent(fTextComponent, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, chars.readCharAt(i)));
                }
    }

    /**
    * Convenience function - This turns into TXNSetTypeAttributes
    */
    void setTypeAttributes(TXNTypeAttributesStruct typeAttributes) {
        setPort();
        // Applies one attribute across offsets 0 to Integer.MAX_VALUE, the whole text; callers
        // hold the Carbon lock.
        MacTextEditorFunctions.TXNSetTypeAttributes(fTXNObject, 1, typeAttributes.getArray(),  0, Integer.MAX_VALUE);
    }

    /**
     * Reads the 16-byte event record at eventRef and drops records whose what field is 4. The
     * chars are joined into a string, left null when the handle holds under two bytes, and handed
     * on with the message's low byte as character code and next byte as key code.
     */
    void dispatchUniCharText(Handle theDataHandle, int eventRef) {
        DataPointer eventRecordPointer = new DataPointer(eventRef, 16);
        EventRecordStruct eventRecord = new EventRecordStruct(eventRecordPointer, 0);

        if (eventRecord.getWhat() == 4) {
            return;
        }

        String str = null;

        if (theDataHandle.getHandleSize() >= 2) {
            str = new String();

        for (int i = 0; i < theDataHandle.getHandleSize(); i += 2) {
            str += theDataHandle.readCharAt(i);
        }
        }
        int msg = eventRecord.getMessage();
        MacKeyboard.handleKeys(fTextComponent, str, (byte)(msg & 0xFF), (byte)((msg >> 8) & 0xFF), eventRecord.getModifiers(), true);
    }

    /**
     * Posts select, backspace, then caret placement. With sSelStart 5, sSelEnd 10 and insertion
     * 15, the caret event carries 5 relative, added to the selection end when dispatched; an
     * insertion of 3 stays absolute.
     */
    void	clearDragSourceSelection(int insertionPoint) {
        boolean relative = false;
        postEventForComponent(new SelectTextEvent(this, this, sSelStart, sSelEnd, relative));
        postEventForComponent(new KeyEvent(fTextComponent, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\b'));

        if (insertionPoint >= sSelEnd) {
            insertionPoint -= sSelEnd;
            relative = true;
        }

        postEventForComponent(new SelectTextEvent(this, this, insertionPoint, insertionPoint, relative));
    }


                                // internal, non AWT event that selects a text range when dispatched
    static final class SelectTextEvent extends AWTEvent implements ActiveEvent {
        /**
         * Range to select on dispatch; with fRelative both ends are offsets from the selection end
         * at dispatch time instead of absolute positions.
         */
        private int fSelStart, fSelEnd;
        private boolean fRelative;
        private final VTextComponentPeer owner;

        public SelectTextEvent(VTextComponentPeer owner, VTextComponentPeer peer, int selStart, int selEnd, boolean relative) {
                super(peer, 2009);
                this.owner = owner;
                fSelStart = selStart;
                fSelEnd = selEnd;
                fRelative = relative;
        }
        /**
         * Runs from the event queue in posting order, so a relative range is measured after
         * earlier posted events, such as the backspace, have been handled.
         */
        public void dispatch() {
            if (fRelative) {
            int insert = owner.getSelectionEnd();
             fSelStart += insert;
             fSelEnd += insert;
            }
            owner.select(fSelStart, fSelEnd);
        }
    }

    /**
     * Loads a class for the lazily filled static class caches, turning a missing class into
     * NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    /**
     * Filled on first use by the ?: expressions at their use sites; tsmTrackerClass is also the
     * monitor for native object creation and deletion.
     */
    static Class tsmTrackerClass;
    static Class textAreaClass;

}
