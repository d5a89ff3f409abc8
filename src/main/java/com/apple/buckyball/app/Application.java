package com.apple.buckyball.app;

import com.apple.buckyball.util.TB;
import com.apple.buckyball.util.Token;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AppleEventStruct;
import com.apple.mrj.macos.generated.CarbonEventFunctions;

import java.security.AccessController;

import sun.security.action.LoadLibraryAction;

/** Application is the global representation of the current application,
    and houses the responsibility of processing menu events as well as
    handling top-level Apple events. <P>

    There should be only one instance of Application per Java VM. If
    you write a pure Java application (i.e., one which has its own main()
    method), you should call Application.createStandalone() as early in
    your application as possible. An Apple menu and a quit handler will
    be created and installed. <P>

    Applets should call Application.createEmbedded() instead, which
    installs neither the Apple menu nor the quit handler.
*/

public class Application extends EventSource implements CommandEventListener, AppleEventListener
{
    public static final String kPropAppName = "com.apple.mrj.application.apple.menu.about.name";
    
    /** Creates the application without installing the Apple menu or
     *  the default quit handler.
     */
    public static synchronized void createEmbedded() {
        // Only the first call creates the instance; later calls of either create method do
        // nothing, so an embedded application never gains the Apple menu afterwards.
        if (sApplication == null) {
            sApplication = new Application();

            // Wakes threads blocked in getExistingApplication, which wait on the class monitor
            // this synchronized method holds.
            Application.class.notifyAll();
        }
    }
    
    public static synchronized void createStandalone() {
        if (sApplication == null) {
            sApplication = new Application();

            // Runs before notifyAll so waiting threads resume only once the Apple menu and quit
            // handler are installed.
            sApplication.setUpStandalone();
            Application.class.notifyAll();
        }
    }

    private void setUpStandalone() {
        // When the property is unset, appname stays null and AppleMenu receives null as its
        // about-item title.
        String appname = System.getProperty(kPropAppName);
        
        if (appname != null) {
            appname = "About " + appname + "...";
        }
        
        AppleMenu appleMenu = new AppleMenu((short)128, appname);
        appleMenu.add();
        
        // 'aevt' / 'quit'
        addAppleEventListener(1634039412, 1903520116, this);
        fAEBuffer = new AEBuffer();
    }

    /** Gets the per-Java VM wide global Application instance. */
        
    public static synchronized Application getApplication() {
        if (sApplication == null) {
            System.err.println("com.apple.buckyball.app.Application.getApplication(): application hasn't been created yet - " +
                               "this is likely an error. Thread " + Thread.currentThread().getName() + " creating default application.");
            Thread.dumpStack();
            
            // Falls back to a standalone application, so a caller that forgot to create one still
            // gets the Apple menu and quit handling.
            createStandalone();
        }
        
        return sApplication;
    }
    
    /** Gets the per-Java VM wide global Application instance without
      * creating one, waiting until another thread has created it.
      */
    public static synchronized Application getExistingApplication() {
        boolean waited = false;
        
        // A loop rather than a single wait, because wait can return without the instance having
        // been created.
        while (sApplication == null) {
            System.err.println("com.apple.buckyball.app.Application.getExistingApplication(): application hasn't been created yet - " +
                               "this is likely an error. Thread " + Thread.currentThread().getName() + " waiting.");
            Thread.dumpStack();

            try {
                waited = true;
                // Releases the class monitor while waiting, which is what lets createEmbedded or
                // createStandalone run on another thread.
                Application.class.wait();

            } catch (InterruptedException ie) {
            } catch (Exception ex) {
                System.err.println("Exception caught: " + ex);
                ex.printStackTrace();
            }
        }
        
        if (waited) {
            System.err.println("com.apple.buckyball.app.Application.getExistingApplication(): application has been created, Thread " + Thread.currentThread().getName() + " continuing.");
        }
        return sApplication;
    }
    
    /** Returns the event target ref for use with CarbonEvents. */
    
    int getEventTargetRef()
    {
        // Every Carbon call in this class is bracketed by CarbonLock acquire and release, with
        // release in finally so a throwing call still frees the lock.
        try {
            CarbonLock.acquire();
            return CarbonEventFunctions.GetApplicationEventTarget();
        } finally {
            CarbonLock.release();
        }
    }
    
    /** Installs an Apple event handler for the given event class and ID. */
    
    public void addAppleEventListener(Token eventClass, Token eventID, AppleEventListener handler)
    {
        addAppleEventListener(eventClass.toInt(), eventID.toInt(), handler);
    }

    /** Installs an Apple event handler for the given event class and ID,
    *  then delivers any buffered events that match it.
    */
    
    public void addAppleEventListener(int eventClass, int eventID, AppleEventListener handler)
    {
        try {
            CarbonLock.acquire();        
            TB.check(_installAppleEventHandler(eventClass, eventID, handler));
        } finally {
            CarbonLock.release();        
        }
        // Buffered events are replayed after the Carbon lock is released, so handlers run without
        // this method holding it; fAEBuffer is null for embedded applications.
        if (fAEBuffer!=null) {
            fAEBuffer.dispatchPendingEvents(eventClass, eventID, handler);
        }
    }

    /** Removes the Apple event handler for the given event class and ID. */

    public void removeAppleEventListener(Token eventClass, Token eventID, AppleEventListener handler)
    {
        removeAppleEventListener(eventClass.toInt(), eventID.toInt(), handler);
    }

    /** Removes the Apple event handler for the given event class and ID. */

    public void removeAppleEventListener(int eventClass, int eventID, AppleEventListener handler)
    {
        try {
            CarbonLock.acquire();
            TB.check(_removeAppleEventHandler(eventClass, eventID, handler));
        } finally {
            CarbonLock.release();
        }
    }

    private native int _installAppleEventHandler(int eventClass, int eventID, AppleEventListener handler);
    private native int _removeAppleEventHandler(int eventClass, int eventID, AppleEventListener handler);	

    /**
     * Returns an OSStatus: 0 when handled, -1708 when the handler returns false, or a status
     * mapped from any thrown error.
     */
    private static int dispatchAppleEvent(int aeDataRef, int replyDataRef, AppleEventListener handler)
    {
        AppleEvent ae = null;
        AppleEvent replyAE = null;
        int result = 0;
        
        try {
            // A zero reply reference means no reply is expected, and replyAE stays null for the
            // handler.
            if (replyDataRef != 0) {
                AppleEventStruct aeStruct = new AppleEventStruct();
                aeStruct.setDescriptorType(1634039412);
                aeStruct.setDataHandle(replyDataRef);
                replyAE = new AppleEvent(aeStruct, false, true, null);
            }
            AppleEventStruct aeStruct = new AppleEventStruct();
            aeStruct.setDescriptorType(1634039412);
            aeStruct.setDataHandle(aeDataRef);
            ae = new AppleEvent(aeStruct, false, false, replyAE);
            
            // A false return means the event was not handled (errAEEventNotHandled).
            if (!handler.handleAppleEvent(ae, replyAE)) {
                result = -1708;                
            }
        } catch (Throwable t) {
            // ae is null when construction itself failed; then nothing is printed, but a status is
            // still returned.
            if (ae != null) {
                System.err.println("Exception while handling " + ae + ":");
                t.printStackTrace(System.err);
            }
            result = TB.exceptionToOSStatus(t);
            if (replyAE != null) {
                // 'errs'
                replyAE.setParam(Token.of(1701999219), t.toString());
            }
        } finally {
            // A suspended event is left undisposed, since it must outlive this call.
            if (ae != null && !ae.isSuspended()) {
                ae.dispose();
            }            
            if (replyAE != null && !replyAE.isSuspended()) {
                replyAE.dispose();
            }
        }
        return result;
    }

    public boolean handleCommand(CommandEvent ce)
    {
        if (ce.getCommand() == kCmdQuit) {
            // System.exit does not return, so the return below is never reached.
            System.exit(0);
            return true;
        }
        return false;
    }
    
    public boolean handleAppleEvent(AppleEvent ae, AppleEvent reply)
    {
        try {
            // The lock held by the caller is dropped before exiting so shutdown work on other
            // threads is not blocked on it; finally re-acquires it to keep the caller's count
            // balanced if exit throws.
            CarbonLock.release();        
            System.exit(0);
        } finally {
            CarbonLock.acquire();        
        }
        
        // you never get back here
        return true;
    }

    // 'quit'
    public static final Token kCmdQuit = Token.of(1903520116);
    /**
     * Declared for callers; nothing in this class reacts to it.
     */
    public static final Token kCmdAbout = Token.of("abou");
    private static Application sApplication = null;
    AEBuffer fAEBuffer;
 
    static {
		AccessController.doPrivileged(new LoadLibraryAction("awt"));   
    }
}
