package com.apple.mrj.internal.awt.events;

import com.apple.buckyball.app.TextInputEvent;
import com.apple.buckyball.app.Timer;
import com.apple.mrj.internal.awt.cursors.VGlobalCursorManager;
import com.apple.mrj.internal.awt.publicpeers.TSMTracker;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.internal.awt.util.Deferred;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.TSMDocumentIDOpaque;
import com.apple.mrj.macos.generated.TextRangeStruct;
import com.apple.mrj.macos.generated.TextServiceFunctions;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodHighlight;
import java.awt.im.InputMethodRequests;
import java.awt.im.spi.InputMethodContext;
import java.lang.ref.WeakReference;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

import sun.awt.SunToolkit;
import sun.awt.im.InputMethodAdapter;

/** Host input method adapter that connects the Text Services Manager
  * to AWT input method clients.
  * Each client component gets its own TSM document:
  *     activate()   - creates a document for the current client component
  *                    if none was created for it before, then activates it;
  *     deactivate() - deactivates the current document. A temporary
  *                    deactivation only makes the next activate() call
  *                    do nothing.
  */
public class VInputMethod extends InputMethodAdapter {
    private TSMDocumentIDOpaque TSMDocument;
    private WeakHashMap TSMDocumentMap = new WeakHashMap();
    private HashMap fClientMap = new HashMap();
    private boolean createTSMDocumentFailed = false;
    private StringBuffer inlineHoleBuffer = new StringBuffer();

    /** Object which dispatcher listens to execute
      * request methods
      */
    InputMethodRequests fInputMethodRequests = null;

    /** Keeps context to notify listeners if host input method is selected
      */
    private InputMethodContext fInputContext;
    
    /** Store IMR data
      */
    char[] fSelectedText;
    TextHitInfo fOffsetInfo;
    Rectangle fPositionRect;

    // Delay before a disposed TSM document is deleted
    private static final double kDocDeleteDelayInSeconds = 30.0;
    // Time to wait for the client's InputMethodRequests to answer, in ms
    private static final int kInputMethodRequestsTimeout = 5000;

    private boolean fNeedToActivate = true;
    private transient int pData = 0;

    // Text input event kinds
    private static final int kTextInputEventKindTextUpdate = 1;
    private static final int kTextInputEventKindUnicodeForKeyEvent = 2;
    private static final int kTextInputEventKindOffsetToPos = 3;
    private static final int kTextInputEventKindPosToOffset = 4;
    private static final int kTextInputEventKindSelectedRange = 6;

    // TSM highlight styles
    private static final int kTSMHiliteCaretPosition = 1;
    private static final int kTSMHiliteRawText = 2;
    private static final int kTSMHiliteSelectedRawText = 3;
    private static final int kTSMHiliteConvertedText = 4;
    private static final int kTSMHiliteSelectedConvertedText = 5;

    // Text input event parameter names and types
    private static final int kCurrentCommittedCursorPosition = 1953719928;
    private static final int kEventParamTextInputReplyPoint = 1953656948;
    private static final int kEventParamTextInputSendCurrentPoint = 1953719152;
    private static final int kEventParamTextInputReplyRegionClass = 1953657447;
    private static final int kEventParamTextInputReturnTextOffset = 1953657967;
    private static final int kEventParamTextInputReturnIsLeadingEdge = 1953655909;
    private static final int kEventParamTextInputReplyText = 1953657976;
    private static final int typeLongInteger = 1819242087;
    private static final int typeUnicodeText = 1970567284;
    
    public VInputMethod() throws AWTException {
    }
    
    public void dispatchEvent(AWTEvent event) {
        // Intentionally does nothing; clients are tracked through activate().
    }
    
    private static VInputMethod activeInstance;
    
    /** Called by the toolkit to process low level text input events.
      * This is where the action happens.
      */
    static public boolean dispatchTextInputEvent(TextInputEvent textInputEvent) {
        boolean result = false;
        
        // Dispatch the event if there's a currently active instance.
        
        if (activeInstance != null) {
            result = activeInstance.handleTextInputEvent(textInputEvent);
        }
        
        return result;
    }
    
    public boolean handleTextInputEvent(TextInputEvent textInputEvent) {
        boolean result = true;
        Component focusComponent = null;
        
        // Find the object responsible for handling the event, and if there isn't one, hose the input.
        
        Integer refCon = new Integer(textInputEvent.getRefCon());
        WeakReference weakClient = (WeakReference)fClientMap.get(refCon);
        if (weakClient != null) {
            focusComponent = (Component)weakClient.get();
        }
        
        // Events whose refcon maps to no live component are reported as unhandled.
        if (focusComponent == null) {
            return false;
        }
        
        // Get the current focus owner's InputMethodRequests object
        
        fInputMethodRequests = focusComponent.getInputMethodRequests();
        
        // Handle the event given its type
        
        switch (textInputEvent.getKind()) {
            case kTextInputEventKindTextUpdate: {
                    /* The event carries the inline input hole update ranges and the hilite ranges.
                      * The two are handled separately, then combined back into an AttributedString.
                      */
                    
                    // Retrieve the inline input hole text update
                    
                    String inlineHole = textInputEvent.getText();
                    
                    // Also a byte offset: it is halved when trimming the buffer and when passed as
                    // the committed character count.
                    int currentCommittedCursorPosition = textInputEvent.getParameterInt(kCurrentCommittedCursorPosition);
                    if(currentCommittedCursorPosition == -1)
                        currentCommittedCursorPosition = inlineHole.length() * 2; // -1 means the whole text is committed
                    
                    // Get the inline input hole update ranges
                    
                    TextRangeStruct[] updateRanges = textInputEvent.getUpdateRanges();
                    
                    if (updateRanges != null) {
                        // Update the inline input hole using the (delete, insert) range pairs.
                        
                        for (int i = updateRanges.length - 2; i >= 0; i -= 2) { // note that we have to iterate over this backwards, since updates can change the total length of the string
                            TextRangeStruct delRange = updateRanges[i];
                            TextRangeStruct insRange = updateRanges[i + 1];
                            
                            // skip pairs without a valid insertion range
                            
                            if (insRange.getFStart() >= 0 && insRange.getFEnd() >= 0) {	// normal insert/update
                                // Offsets from TSM count bytes of UTF-16 text, so each is halved
                                // to a char index; a delete range of 4..8 bytes replaces chars
                                // 2..4.
                                inlineHoleBuffer.replace(delRange.getFStart()/2, delRange.getFEnd()/2, inlineHole.substring(insRange.getFStart()/2, insRange.getFEnd()/2));
                            }
                        }
                    } else {
                        // Straight text edit - 1 range for the entire event.
                        
                        inlineHoleBuffer = new StringBuffer(inlineHole);
                    }
                    
                    // The current actual inline hole text that we got from TSM.
                    
                    AttributedString atStr = new AttributedString(inlineHoleBuffer.toString());
                    
                    // Remove any committed text from the inline hole text.
                    
                    inlineHoleBuffer.delete(0, currentCommittedCursorPosition / 2);
                    
                    // The caret position, taken from the caret hilite range if there is one
                    
                    TextHitInfo hiliteOffset = null;
                    
                    // Get the highlight ranges.
                    
                    TextRangeStruct[] hiliteRanges = textInputEvent.getHiliteRanges();
                    
                    // Starts true and is only ever set to true, so the caret-only branch below is
                    // never taken and a text-changed event is always posted.
                    boolean doCommit=true; 
                    
                    if (hiliteRanges != null) {
                        // Add an input method highlight attribute for each clause.
                        
                        for (int i = 0; i < hiliteRanges.length; ++i) {
                            TextRangeStruct hiliteRange = hiliteRanges[i];
                            
                            short hiliteKind = hiliteRange.getFHiliteStyle();
                            
                            // See if we have a caret position
                            
                            if (hiliteKind == kTSMHiliteCaretPosition) {
                                // A caret start of -1 or 0 both map to offset 0, so no negative
                                // offset reaches TextHitInfo.
                                if (hiliteRange.getFStart() <= 0) //to avoid -1 as begin offset
                                    hiliteOffset = TextHitInfo.beforeOffset(0);
                                else
                                    hiliteOffset = TextHitInfo.beforeOffset(hiliteRange.getFStart()/2);
                            }
                            
                            // We have an actual highlight range defined to use.  Offsets are in bytes of UTF-16 text, so divide by 2.
                            
                            else {
                                doCommit = true;
                                
                                int startPos = hiliteRange.getFStart()/2;
                                int endPos = hiliteRange.getFEnd()/2;
                                
                                // ignore empty or invalid ranges
                                if(startPos < endPos && startPos >= 0 && endPos >= 0) {                                	
                                    //insert the translated style into the input method highlight attribute
                                    
                                    InputMethodHighlight clauseHilite = InputMethodHighlight.UNSELECTED_RAW_TEXT_HIGHLIGHT;
                                    switch (hiliteKind) {
                                        case kTSMHiliteRawText: clauseHilite = InputMethodHighlight.UNSELECTED_RAW_TEXT_HIGHLIGHT; break;
                                        case kTSMHiliteSelectedRawText: clauseHilite = InputMethodHighlight.SELECTED_RAW_TEXT_HIGHLIGHT; break;
                                        case kTSMHiliteConvertedText: clauseHilite = InputMethodHighlight.UNSELECTED_CONVERTED_TEXT_HIGHLIGHT; break;
                                        case kTSMHiliteSelectedConvertedText: clauseHilite = InputMethodHighlight.SELECTED_CONVERTED_TEXT_HIGHLIGHT; break;
                                    }
                                    
                                    atStr.addAttribute(TextAttribute.INPUT_METHOD_HIGHLIGHT,
                                                       clauseHilite,
                                                       startPos,
                                                       endPos);
                                }
                            }
                        }
                    } // if(hiliteRanges != null)
                    
                    // The visible position defaults to the caret, unless a pin range is given
                    
                    TextHitInfo hilitePinOffset = hiliteOffset;
                    TextRangeStruct pinRange = textInputEvent.getPinRange();
                    if (pinRange != null) {
                        // The pin range sets the visible position; without one it stays the caret
                        // offset, which may be null.
                        hilitePinOffset = TextHitInfo.beforeOffset(pinRange.getFStart()/2);
                    }
                    
                    if (doCommit)
                        postInputMethodEvent(focusComponent, InputMethodEvent.INPUT_METHOD_TEXT_CHANGED, atStr.getIterator(), currentCommittedCursorPosition/2, hiliteOffset, hilitePinOffset);
                    else if (hiliteOffset != null)
                        postInputMethodEvent(focusComponent, InputMethodEvent.CARET_POSITION_CHANGED, null, 0, hiliteOffset, hilitePinOffset);
                }
                
                break;
                
            case kTextInputEventKindOffsetToPos: {
                    // Reply with the current cursor position.
                    
                    Point locationPt = new Point();
                    
                    ((VGlobalCursorManager) ((VToolkit) Toolkit.getDefaultToolkit()).getGlobalCursorManager()).getCursorPos(locationPt);
                    
                    textInputEvent.setParameterPoint(kEventParamTextInputReplyPoint, new com.apple.buckyball.util.Point(locationPt.x, locationPt.y));
                    
                    break;
                }
            case kTextInputEventKindPosToOffset: {
                    // Ask the client, on its own event thread, for the text offset at the given point.
                    com.apple.buckyball.util.Point sendCurrentPoint = textInputEvent.getParameterPoint(kEventParamTextInputSendCurrentPoint);
                    
                    fPositionRect = new Rectangle(sendCurrentPoint.x,sendCurrentPoint.y,0,0);
                    // The client is queried on its own application context's event thread, and
                    // this thread waits up to kInputMethodRequestsTimeout ms for the answer.
                    boolean hasBeenDispatched = VToolkit.postAndHandleEvent(SunToolkit.targetToAppContext(focusComponent),
                                                                            new Deferred() {
                                                                                public void dispatch() {
                                                                                    fOffsetInfo = fInputMethodRequests.getLocationOffset(fPositionRect.x, fPositionRect.y);
                                                                                }
                                                                            }, kInputMethodRequestsTimeout);
                    if(!hasBeenDispatched)
                        System.err.println("VInputMethod: Request for location offset timed out after " + kInputMethodRequestsTimeout + " ms.");
                    
                    // On timeout or a null answer, a value from an earlier request may still be
                    // here; the null fallback is offset 0.
                    if (fOffsetInfo == null)
                        fOffsetInfo = TextHitInfo.beforeOffset(0);
                    
                    textInputEvent.setParameterInt(kEventParamTextInputReplyRegionClass, typeLongInteger, 3);
                    // Char index is doubled back to the byte offset TSM expects.
                    textInputEvent.setParameterInt(kEventParamTextInputReturnTextOffset, typeLongInteger, fOffsetInfo.getCharIndex() * 2);
                    textInputEvent.setParameterBoolean(kEventParamTextInputReturnIsLeadingEdge, fOffsetInfo.isLeadingEdge());
                    
                    break;
                }
            // Returning false leaves this event kind to other handlers.
            case kTextInputEventKindUnicodeForKeyEvent: {
                    // not handled here
                    result = false;
                    break;
                }
            case kTextInputEventKindSelectedRange: {
                    /* Retrieve the selected text from the client and return it as Unicode text.
                      */
                    boolean hasBeenDispatched = VToolkit.postAndHandleEvent(SunToolkit.targetToAppContext(focusComponent),
                                                                            new Deferred() {
                                                                                public void dispatch() {
                                                                                    AttributedCharacterIterator.Attribute[] textAttributes = new AttributedCharacterIterator.Attribute[0];
                                                                                    CharacterIterator textCharacterIterator = fInputMethodRequests.getSelectedText(textAttributes);
                                                                                    
                                                                                    // Sized from the iterator's index range, so an empty
                                                                                    // selection gives a zero-length array.
                                                                                    fSelectedText = new char[textCharacterIterator.getEndIndex() - textCharacterIterator.getBeginIndex()];
                                                                                    
                                                                                    char currentChar = textCharacterIterator.first();
                                                                                    int curIdx = 0;
                                                                                    while (currentChar != CharacterIterator.DONE) {
                                                                                        fSelectedText[curIdx++] = currentChar;
                                                                                        currentChar = textCharacterIterator.next();
                                                                                    }
                                                                                }
                                                                            }, kInputMethodRequestsTimeout);
                    if(!hasBeenDispatched)
                        System.err.println("VInputMethod: Request for selected text timed out after " + kInputMethodRequestsTimeout + " ms.");
                    
                    // If the request timed out, fSelectedText may still be null here; it is
                    // cleared afterwards so no old selection is reused.
                    textInputEvent.setParameterUnicode(kEventParamTextInputReplyText, typeUnicodeText, fSelectedText);
                    fSelectedText = null;
                    break;
                }
        }
        
        return result;
    }
    
    /** Activates TSMDocument for the given Component.
      * This allows to turn on and off input method
      * to different JTextComponents.
      */
    
    private class TSMActivator implements Runnable {
        /**
         * Runs later on the timer, so it uses whatever document is current when it fires, not when
         * it was scheduled.
         */
        public void run() {
            try {
                CarbonLock.acquire();
                if (TSMDocument != null) {
                    TextServiceFunctions.ActivateTSMDocument(TSMDocument);
                }
            } finally {
                CarbonLock.release();
            }
        }
    }
    
    private class TSMDeactivator implements Runnable {
        private final TSMDocumentIDOpaque fDocument = TSMDocument;
        public void run() {
            try {
                CarbonLock.acquire();
                if (fDocument != null) {
                    TextServiceFunctions.DeactivateTSMDocument(fDocument);
                }
            } finally {
                CarbonLock.release();
            }
        }
    }
    
    /**
      * Activate the input method host adapter
      */
    
    // Set while a menu is open; activation and deactivation are ignored meanwhile.
    private static boolean sMenuOpened = false;

    public synchronized void activate() {
        
        // don't let the input method move around while a menu is up
        if (sMenuOpened) {
            return;
        }
        
        /* return when there has been a previous call to deactivate()
          * with temporary == true.
          */
        
        if (!fNeedToActivate) {
            // A temporary deactivation is consumed by exactly one activate() call, which then
            // returns without reactivating.
            fNeedToActivate = true;
            return;
        }
        
        Component focusComponent = getClientComponent();
        
        // After one failed document creation, this instance never tries again.
        if (createTSMDocumentFailed) {
            return;
        }
        
        if (TSMDocument == null) {
            // The hashCode becomes the document's refcon, which handleTextInputEvent uses to find
            // the component.
            TSMDocument = TSMTracker.createTSMDocument(focusComponent.hashCode());
            if (TSMDocument == null) {
                createTSMDocumentFailed = true;
                return;
            } else {
                fClientMap.put(new Integer(focusComponent.hashCode()),new WeakReference(focusComponent));
                TSMDocumentMap.put(focusComponent, TSMDocument);
                // Indicate whether input window is to be used
                if (haveActiveClient()) {
                    try {
                        CarbonLock.acquire();
                        TextServiceFunctions.UseInputWindow(TSMDocument, false);	// client handles inline input, no window
                    } finally {
                        CarbonLock.release();
                    }
                } else {
                    try {
                        CarbonLock.acquire();
                        TextServiceFunctions.UseInputWindow(TSMDocument, true); // use the input window
                    } finally {
                        CarbonLock.release();
                    }
                }
            }
        }
        
        // Activation is deferred to a one-shot timer rather than done under this lock.
        Timer.startOneShot(new TSMActivator());
        
        /* Dispatcher needs to know which VInputMethod instance is to receive the notifications.
          */
        
        activeInstance = this;
    }
    
    public synchronized void deactivate(boolean temporary) {
        
        // see comment in Activate method about menu handling
        if (sMenuOpened) {
            return;
        }
        
        if (temporary) {
            // see comment in Activate method
            fNeedToActivate = false;
            return;
        }
        
        getClientComponent();
        if (TSMDocument != null) {
            Timer.startOneShot(new TSMDeactivator());
        }
        
        // Only clears the dispatch target if no other instance has taken it over.
        if (activeInstance == this) {
            activeInstance = null;
        }
    }
    
    public static synchronized void setMenuOpened(boolean trueOrFalse){
        sMenuOpened = trueOrFalse;
    }
    
    Component getFocussedComponent() {
        return getClientComponent();
    }
    
    private void postInputMethodEvent(Component focusComponent, int id, AttributedCharacterIterator text, int committedCharacterCount, TextHitInfo hiliteOffset, TextHitInfo caretOffset) {
        InputMethodEvent event = new InputMethodEvent(focusComponent, id, text, committedCharacterCount, hiliteOffset, caretOffset);
        
        // Post the event on the appropriate application timeline
        SunToolkit.postEvent(SunToolkit.targetToAppContext(focusComponent), event);
    }
    
    // Need to send committed text to the awt component directly as keyTyped event
    void dispatchCommittedText(String committedText, long when) {
        for (int i = 0; i < committedText.length(); i++) {
            // One KEY_TYPED event per char, all with the same timestamp and no modifiers.
            VToolkit.postEvent(new KeyEvent(getClientComponent(), KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, committedText.charAt(i)));
        }
    }
    
    protected void setAWTFocussedComponent(Component component) {
        super.setAWTFocussedComponent(component);
        if (component == null) {
            TSMDocument = null;
        } else {
            // Null when no document has yet been created for this component, which makes the next
            // activate() create one.
            TSMDocument = (TSMDocumentIDOpaque)TSMDocumentMap.get(component);
        }
    }
    
    /**
     * JDK 17's InputMethodAdapter: no information about the input method server is given, and
     * turning the input method off deactivates it.
     */
    public String getNativeInputMethodInfo() {
        return null;
    }
    
    public void disableInputMethod() {
        deactivate(false);
    }
    
    public void dispose() {
        // Dispose all TSMDocuments
        Iterator keyItr = TSMDocumentMap.keySet().iterator();
        while (keyItr.hasNext()) {
            
            Component component;
            try {
                component = (Component)keyItr.next();
            } catch (NoSuchElementException e) {
                component = null;
            }
            
            if (component != null) {
                TSMDocument = (TSMDocumentIDOpaque)TSMDocumentMap.get(component);
                if(TSMDocument != null) {
                    // Each document is deleted by a timer after kDocDeleteDelayInSeconds rather
                    // than at once.
                    Deferrer dfrr = new Deferrer(this, TSMDocument);
                    dfrr.start(kDocDeleteDelayInSeconds);
                    TSMDocument = null;
                }
            }
        }
        
        // After this the instance cannot be activated or handle events; the maps are gone.
        TSMDocumentMap = null;
        fClientMap = null;
    }
    
    public void finalize()
    {
        dispose();
    }
    
    public void endComposition() {
        // Commit any pending composition by fixing the TSM document.
        
        if (TSMDocument != null) {
            try {
                CarbonLock.acquire();
                TextServiceFunctions.FixTSMDocument(TSMDocument);
            } finally {
                CarbonLock.release();
            }
        }
    }
    
    /**
      * Attempts to set the locale to the specified locale.
      * Returns true is supported else returns false.
      */
    public boolean setLocale(Locale lang) {
        return false;
    }
    
    /**
      * Limits the Unicode subsets that the input method can produce.
      */
    public void setCharacterSubsets(Character.Subset[] subsets) {
        
    }
    
    public void removeNotify() {
        
    }
    
    public Object getControlObject() {
        return null;
    }
    
    public void setCompositionEnabled(boolean enable) {
        System.out.println("AWTError void setCompositionEnabled(boolean) not implemented yet");
    }
    
    public boolean isCompositionEnabled() {
        System.out.println("AWTError boolean isCompositionEnabled() not implemented yet");
        return false;
    }
    
    public void reconvert() {
        throw new UnsupportedOperationException("AWTError void reconvert() not implemented yet");
    }
    
    public Locale getLocale() {
        System.out.println("AWTError java.util.Locale getLocale() not implemented yet");
        return null;
    }
    
    public void hideWindows() {
    }
    
    public void setInputMethodContext(InputMethodContext value){
        fInputContext = value;
    }
    
    /**
     * Returns null for states other than raw and converted text; index is 2 for converted plus 1
     * if selected.
     */
    public static Map mapInputMethodHighlight(InputMethodHighlight highlight) {
        int s = highlight.getState();
        int i = 0;
        if (s == InputMethodHighlight.RAW_TEXT) {
            i = 0;
        } else if (s == InputMethodHighlight.CONVERTED_TEXT) {
            i = 2;
        } else {
            return null; // not matched
        }
        
        if (highlight.isSelected()) {
            ++i;
        }
        return highlightStyles[i];
    }
   
    /**
     * Order must match the index computed in mapInputMethodHighlight.
     */
    private static Map[] highlightStyles = {
        // 0 - unselected raw
        Collections.unmodifiableMap(new HashMap() {
        { put(TextAttribute.INPUT_METHOD_UNDERLINE,
              TextAttribute.UNDERLINE_LOW_GRAY); }
		}),
            // 1 - selected raw
            Collections.unmodifiableMap(new HashMap() {
            { put(TextAttribute.INPUT_METHOD_UNDERLINE,
                  TextAttribute.UNDERLINE_LOW_GRAY); }
			}),
                // 2 - unselected converted
                Collections.unmodifiableMap(new HashMap() {
                { put(TextAttribute.INPUT_METHOD_UNDERLINE,
                      TextAttribute.UNDERLINE_LOW_ONE_PIXEL); }
				}),
                    // 3 - selected converted
                    Collections.unmodifiableMap(new HashMap() {
                    { put(TextAttribute.INPUT_METHOD_UNDERLINE,
                          TextAttribute.UNDERLINE_LOW_TWO_PIXEL); }
					})
	};
}
