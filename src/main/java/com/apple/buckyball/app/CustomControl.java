/*
 * Lets a Java subclass serve as the definition procedure of a Carbon custom control. initialize
 * creates the native control with a proc pointer wrapping an inner CustomControlProc. Carbon then
 * calls ControlDef with numbered messages, which are mapped onto overridable hooks such as paint,
 * whichPart, trackMouseDown and the focus, data and child methods. Around each hook call, the
 * Carbon lock held by the calling thread is fully released and restored afterwards, so Java code
 * runs without it. dispose releases the proc pointer after the base control.
 */
package com.apple.buckyball.app;

import com.apple.buckyball.util.Point;
import com.apple.buckyball.util.Rect;
import com.apple.buckyball.util.TB;
import com.apple.buckyball.util.Token;
import com.apple.mrj.internal.jdirect.ArrayCopy;
import com.apple.mrj.jdirect.ByteArrayStruct;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CollectionOpaque;
import com.apple.mrj.macos.generated.ControlCalcSizeRecStruct;
import com.apple.mrj.macos.generated.ControlContextualMenuClickRecStruct;
import com.apple.mrj.macos.generated.ControlDataAccessRecStruct;
import com.apple.mrj.macos.generated.ControlDefClosureUPP;
import com.apple.mrj.macos.generated.ControlDefInterface;
import com.apple.mrj.macos.generated.ControlDefSpecStruct;
import com.apple.mrj.macos.generated.ControlFunctions;
import com.apple.mrj.macos.generated.ControlKeyDownRecStruct;
import com.apple.mrj.macos.generated.ControlTrackingRecStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.RgnHandleOpaque;

/**
 * Subclasses must supply paint and whichPart. Every other hook defaults to doing nothing or
 * returning zero, except activate, which repaints, and calculateRegion, which fills the region
 * with the bounds.
 */
public abstract class CustomControl extends Control
{		
    /**
     * With this false, both LOG overloads print nothing, although callers still build the message
     * strings.
     */
    private static final boolean DEBUG = false;

    /**
     * No native control exists until initialize is called with bounds. The observer is notified on
     * each calcCntlRgn message.
     */
    public CustomControl(Window parent, ControlRegionObserver observer)
    {
        super(parent);
        // The inner proc is bound to this instance, so each control's messages reach its own
        // overrides.
        fDefProc = new ControlDefClosureUPP(new CustomControlProc());
        fObserver = observer;
    }

    /**
     * Each message arrives as msg plus one int param. Depending on the message, param is a record
     * pointer, a point, a part code, a flag or a control reference.
     */
    private class CustomControlProc implements ControlDefInterface
    {
        /**
         * Releases the Carbon lock until releasing throws because it is no longer held.
         * Returns number of locks so that they can be re-acquired later.
         */
        private int RemoveAllLocks()
        {
            int nLocks = 0;

            try
            {
                // The loop has no exit condition; an exception from a release with no lock left is
                // the only way out. nLocks is then the thread's nesting depth, so a thread holding
                // the lock twice gets 2.
                while (true)
                {
                    CarbonLock.release();
                    ++nLocks;               
                } 
            } 
            catch (Throwable t) { }

            LOG("RemoveAllLocks: got exception after " + nLocks + " successful unlocks");
            return nLocks;
        }

        /**
         * Re-acquires the Carbon lock the specified number of times. Should only be called with
         * a value previously returned from the same thread's call to RemoveAllLocks.
         */
        private void ReacquireAllLocks(int nLocks)
        {
            LOG("ReacquireAllLocks: trying to reacquire " + nLocks + " locks");
            // Acquires exactly as many times as were released, restoring the same nesting depth.
            for (int count = 0; count < nLocks; ++count)
                CarbonLock.acquire();
            LOG("ReacquireAllLocks: re-acquired " + nLocks + " locks");
        }

        /**
         * Returns a status code or a message-specific value: a part code for testCntl and
         * tracking, feature bits for GetFeatures, or the marker for TestNewMsgSupport. It returns
         * 0 otherwise.
         */
        public int ControlDef(short whichControlDef, int controlRef, short msg, int param) {

            int result = 0;
            int nLocks = 0;
            // Set only for initCntl, SetData, GetData and ContextualMenuClick. Only for these is a
            // thrown exception turned into an error code; other messages return whatever result
            // held, usually 0.
            boolean isInit = false;

            // Except for focus messages, the Carbon lock must be held by this thread;
            // if it is not, the message is ignored with eventNotHandledErr.
            if (msg != 16) {
                // Releasing once and re-acquiring at once tests ownership without changing the
                // count. An IllegalMonitorStateException from release is taken to mean this thread
                // holds no lock.
                try {
                    CarbonLock.release();
                } catch (IllegalMonitorStateException unlocked) {
                    LOG("EventHandler: We got a ControlDef msg=" + msg + ", param=" + param + " ");
                    LOG("              Actively ignoring. End of line.");
                    // Returns before RemoveAllLocks, so the lock count of an ignored call is left
                    // untouched.
                    return -9874;
                }
                CarbonLock.acquire();
            }

            /*
             * Drop every Carbon lock this thread holds while the Java handlers run,
             * and wind the lock count back up afterwards.
             */
            nLocks = RemoveAllLocks();

            LOG("ControlDef: msg=" + msg + ", param=" + param + " ");

            // Any Throwable from a hook is caught below, so no Java exception propagates back into
            // the native caller.
            try {

                switch (msg)
                {
                    case 14: { // kControlMsgCalcBestRect
                        LOG("kControlMsgCalcBestRect", 1);
                        // param points to a size record filled in place. Width and height are cast
                        // to short, so a preferred width of 70000 would be stored as 4464.
                        ControlCalcSizeRecStruct recParam = new ControlCalcSizeRecStruct(param);
                        Point prefSize = getPreferredSize();
                        
                        recParam.setHeight((short)prefSize.y);
                        recParam.setWidth((short)prefSize.x);
                        recParam.setBaseLine((short) getBaselineAdjustment());

                        break;
                    }

                    case 0: { // drawCntl
                        LOG("ControlDef: Draw", 1);

                        // Draw and posCntl pass the full bounds, while the default activate passes
                        // null, so paint must accept a null clip.
                        paint(getBounds());
                        break;
                    }

                    case 15: { // kControlMsgHandleTracking
                        LOG("kControlMsgHandleTracking", 1);

                        ControlTrackingRecStruct recParam = new ControlTrackingRecStruct(param);
                        Point startPt = new Point(recParam.getStartPt());

                        LOG("ControlDef: HandleMouseTracking at x=" + startPt.x + ", y=" + startPt.y);

                        // The action field is handed to trackMouseDown as its partCode argument,
                        // and its return value becomes the result.
                        result = trackMouseDown(startPt, recParam.getModifiers(), recParam.getAction());

                        break;
                    }

                    // Focus messages skip the ownership check, so they can arrive on a thread with
                    // no lock. RemoveAllLocks then returns 0 and nothing is re-acquired.
                    case 16: { // kControlMsgFocus
                        LOG("kControlMsgFocus", 1);

                        switch (param) {
                            case -1: // kControlFocusNextPart
                                result = doAdvanceFocus(1);
                                break;

                            case -2: // kControlFocusPrevPart
                                result = doAdvanceFocus(-1);
                                break;

                            // Any other param, including 0, is treated as the part to focus and is
                            // passed to doSetFocus.
                            default:
                                result = doSetFocus(param);
                        }
                        break;
                    }

                    case 17: { // kControlMsgKeyDown
                        LOG("kControlMsgKeyDown", 1);
                        ControlKeyDownRecStruct recParam = new ControlKeyDownRecStruct(param);
                        // Char and key codes are narrowed to byte, so values above 127 arrive
                        // negative; for example, 200 becomes -56.
                        keyDown((byte)recParam.getCharCode(), (byte)recParam.getKeyCode(), recParam.getModifiers());
                        break;
                    }

                    case 18: { // kControlMsgIdle
                        LOG("kControlMsgIdle", 1);
                        idle();
                        break;
                    }

                    case 22: { // kControlMsgActivate
                        LOG("kControlMsgActivate", 1);
                        // Any nonzero param counts as becoming active.
                        activate(param != 0);
                        break;
                    }

                    case 23: { // kControlMsgSetUpBackground
                        LOG("kControlMsgSetUpBackground", 1);
                        setUpBackground();
                        break;
                    }

                    case 3: { // initCntl
                        LOG("initCntl", 1);
                        isInit = true;
                        controlInitialized();
                        break;
                    }

                    case 4: { // dispCntl
                        LOG("dispCntl", 1);
                        controlCleanUp();
                        break;
                    }

                    case 5: { // posCntl
                        LOG("posCntl", 1);
                        paint(getBounds());
                        break;
                    }

                    case 6: { // thumbCntl
                        LOG("thumbCntl", 1);
                        // Acknowledged with 0 and no action.
                        break;
                    }

                    case 10: { // calcCntlRgn
                        LOG("calcCntlRgn", 1);
                        RgnHandleOpaque sourceRgn = new RgnHandleOpaque(param);

                        if (msg == 10) {
                            // calculateRegion fills the handle given in param, and only then is
                            // the observer told the region changed.
                            calculateRegion(sourceRgn);
                            fObserver.controlRegionChanged();
                        }
                        break;
                    }

                    case 20: { // kControlMsgSetData
                        LOG("kControlMsgSetData", 1);
                        isInit = true;
                        ControlDataAccessRecStruct dataBuf = new ControlDataAccessRecStruct(param);
                        // The tag and part are wrapped as tokens, while the size and data pointer
                        // are passed through raw for the subclass to read.
                        setData(Token.of(dataBuf.getTag()), Token.of(dataBuf.getPart()), dataBuf.getSizeField(), dataBuf.getDataPtr());
                        break;
                    }

                    case 21: { // kControlMsgGetData
                        LOG("kControlMsgGetData", 1);
                        isInit = true;
                        ControlDataAccessRecStruct dataBuf = new ControlDataAccessRecStruct(param);
                        // getData's return value replaces the record's size field, so the default
                        // reports a size of 0.
                        dataBuf.setSizeField(getData(Token.of(dataBuf.getTag()), Token.of(dataBuf.getPart()), dataBuf.getSizeField(), dataBuf.getDataPtr()));
                        break;
                    }

                    case 25: { // kControlMsgSubValueChanged
                        LOG("kControlMsgSubValueChanged", 1);
                        // param is a control reference; a child with no Java wrapper (null lookup)
                        // is skipped. The added and removed cases below work the same way.
                        Control child = Control.getControlFromRef(param);
                        if (child != null)
                            childValueChanged(child);
                        break;
                    }

                    case 28: { // kControlMsgSubControlAdded
                        LOG("kControlMsgSubControlAdded", 1);
                        Control child = Control.getControlFromRef(param);
                        if (child != null)
                            childAdded(child);
                        break;
                    }

                    case 29: { // kControlMsgSubControlRemoved
                        LOG("kControlMsgSubControlRemoved", 1);
                        Control child = Control.getControlFromRef(param);
                        if (child != null)
                            childRemoved(child);
                        break;
                    }

                    case 47: { // kControlMsgContextualMenuClick
                        LOG("kControlMsgContextualMenuClick", 1);
                        isInit = true;
                        ControlContextualMenuClickRecStruct recParam = new ControlContextualMenuClickRecStruct(param);
                        // showContextualMenu's boolean is written back into the record as whether
                        // a menu was displayed.
                        recParam.setMenuDisplayed(showContextualMenu(new Point(recParam.getLocalPoint())));
                        break;
                    }

                    case 27: { // kControlMsgTestNewMsgSupport
                        LOG("kControlMsgTestNewMsgSupport", 1);
                        // ' ok ': the new control messages are supported
                        result = 544172832;
                        break;
                    }

                    case 19: { // kControlMsgGetFeatures
                        LOG("kControlMsgGetFeatures", 1);
                        result = getFeatures();
                        break;
                    }                  

                    case 1: { // testCntl
                        // The point is built from param, and whichPart's answer is returned to
                        // Carbon as the hit part code.
                        Point point = new Point(param);

                        result = whichPart(point);
                        break;
                    }

                    default: {
                        // Unknown messages are only logged and return 0.
                        LOG("CustomControl: Unsupported control message " + msg + " with param " + param + " for " + this);
                    }
                }
            } catch (Throwable t) {
                LOG("CustomControl: Caught error in control definition proc:");
                t.printStackTrace(System.err);
                // For example, an exception in setData returns TB.exceptionToOSStatus of it, while
                // the same exception in paint still returns 0.
                if (isInit) {
                    result = TB.exceptionToOSStatus(t);
                }
            } finally {
                // Runs on every exit from the switch, including after a caught error, so the
                // thread leaves with the lock count it entered with.
                ReacquireAllLocks(nLocks);
            }
            return result;
        }

        private void copyPtrToStruct(int handle, ByteArrayStruct struct)
        {
            // Copies struct.getSize() bytes from offset 0 of the native pointer into the struct's
            // backing array; copyStructToPtr does the reverse.
            ArrayCopy.copyPointerToArray(handle, 0, struct.getArray(), 0, struct.getSize());
        }

        private void copyStructToPtr(ByteArrayStruct struct, int handle)
        {
            ArrayCopy.copyArrayToPointer(struct.getArray(), 0, handle, 0, struct.getSize());
        }
    }

    protected void initialize(Rect bounds)
    {
        int controlRef;
        ControlDefSpecStruct defSpec = new ControlDefSpecStruct();
        // kControlDefProcPtr
        defSpec.setDefType(0);
        // The proc pointer must exist here, so initialize cannot follow dispose, which nulls
        // fDefProc.
        defSpec.setDefProc(fDefProc.getProc());

        int[] controlRefBuffer = new int[1];

        try {
            CarbonLock.acquire();
            // The status is checked before the new control reference is read back from the
            // one-element array.
            TB.check(ControlFunctions.CreateCustomControl(getWindow().getWindowPtrOpaque(), bounds.asRectStruct(), defSpec, new CollectionOpaque(0), controlRefBuffer));
            controlRef = controlRefBuffer[0];
        } finally {
            CarbonLock.release();
        }

        // Runs after the Carbon lock has been released.
        super.initialize(controlRef);        
    }

    public void dispose()
    {
        // The base control is disposed first and the proc pointer after it. Nulling fDefProc makes
        // a repeated dispose skip the proc release.
        super.dispose();

        if (fDefProc != null) {
            fDefProc.dispose();
            fDefProc = null;
        }
    }

    protected abstract void paint(Rect clipRect);
    
    /**
     * Its return value is sent straight back to Carbon as the part code for a hit test.
     */
    protected abstract int whichPart( Point where );
    protected void controlInitialized() { }
    protected void controlCleanUp() { }
    /**
     * Runs from ControlDef after all locks were dropped, so it takes the lock itself while filling
     * the region with getBounds.
     */
    protected void calculateRegion( RgnHandleOpaque region )
    { 
    	try
    	{
    		CarbonLock.acquire();
    		Rect bounds = getBounds();
    		RectStruct rect = new RectStruct();
    		bounds.asRectStruct(rect);
    		QuickdrawFunctions.RectRgn(region, rect);
    	}
    	finally
    	{
    		CarbonLock.release();
    	}
    }
    protected int getFeatures() { return 0; }
    protected int trackMouseDown( Point where, int modifiers, int partCode ) { return 0; }
    protected boolean showContextualMenu(Point where) { return false; }
    protected int doSetFocus(int newFocusPartCode) { return 0; }
    protected int doAdvanceFocus(int direction) { return 0; }
    protected void keyDown( byte keyCharCode, byte keyVirtualKeyCode, int modifiers ) { }    
    protected void idle() { }
    /**
     * Repaints with a null clip rather than the bounds.
     */
    protected void activate( boolean becomingActive ) { paint(null); }
    protected void setUpBackground() { }
    protected void setData(Token inTag, Token inPart, int inSize, int inBuffer) { }
    protected int getData(Token inTag, Token inPart, int inSize, int inBuffer) { return 0;}
    protected void childValueChanged( Control child ) { }
    protected void childAdded( Control child ) { }
    protected void childRemoved( Control child ) { }
    /**
     * Feeds kControlMsgCalcBestRect; by default the preferred size equals the current size.
     */
    protected Point getPreferredSize() { return getSize(); }
	protected int getBaselineAdjustment() { return 0; }

	private static final Token kJavaCreator = Token.of("java");
	private static final Token kPropControlObject = Token.of("jobj");


	private static void LOG(String message) {
        if (DEBUG) {
            System.err.println(message);
        }
    }

	/**
	 * Prints without a newline, so labels and values run together on one line until the next
	 * println.
	 */
	private static void LOG(String message, int value) {
        if (DEBUG) {
            System.err.print(message + ":" + value + " ");
        }
    }

	/**
	 * Set in the constructor and null after dispose.
	 */
	private ControlDefClosureUPP fDefProc;
	private ControlRegionObserver fObserver;
}
