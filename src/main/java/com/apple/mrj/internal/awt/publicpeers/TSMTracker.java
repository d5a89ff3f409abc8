/*
 * Wraps Carbon text-service calls that create and delete TSM documents and MLTE text objects. Each
 * wrapper holds CarbonLock for the native call only. Each handle is also registered with, or
 * removed from, a native registry through the add/remove natives. All public and private methods
 * are static synchronized on the class, so creation, deletion and registry updates never
 * interleave between threads. The static initializer loads the "awt" library before any of the
 * native registry methods can be called.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.FSSpecStruct;
import com.apple.mrj.macos.generated.MacTextEditorFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.generated.TSMDocumentIDOpaque;
import com.apple.mrj.macos.generated.TXNObjectOpaque;
import com.apple.mrj.macos.generated.TextServiceFunctions;
import com.apple.mrj.macos.generated.WindowPtrOpaque;

import java.security.AccessController;

import sun.security.action.LoadLibraryAction;

public class TSMTracker {
    /**
     * One-element service-type list passed to NewTSMDocument together with its count of 1.
     */
    private static final int[] textServiceType = {1969516387};
    
    static {
        // Make sure our JNI library is loaded.
    	AccessController.doPrivileged(new LoadLibraryAction("awt"));
    }

    private TSMTracker() {
    }

    public synchronized static TSMDocumentIDOpaque createTSMDocument(int ref) {
        TSMDocumentIDOpaque retVal = null;
        // Out-parameter that the Carbon call fills with the new document reference.
        int[] docID = { 0 };
        short result;
        
        try {
        	CarbonLock.acquire();
            result = TextServiceFunctions.NewTSMDocument((short) 1,
                                           textServiceType, docID, ref);
        }
        finally {
	        CarbonLock.release();
        }
        // A status of 0 means success; on any other status the method returns null and nothing is
        // registered.
        if (result == 0) {
            retVal = new TSMDocumentIDOpaque(docID[0]);
            
            addDocument(retVal);
        }
        
        return retVal;
    }
    
    public synchronized static void deleteTSMDocument(TSMDocumentIDOpaque doc) {
        // The document leaves the native registry before the Carbon deletion, so the registry
        // never holds a deleted reference.
        removeDocument(doc);
        try {
        	CarbonLock.acquire();
        	TextServiceFunctions.DeleteTSMDocument(doc);
        }
        finally {
	        CarbonLock.release();
        }
    }
    
    /**
     * Returns the Carbon status code and stores the new object in txnObject[0], or null on
     * failure, so callers must pass an array of at least one element.
     */
    public synchronized static int createTXNObject(FSSpecStruct filespec,
        int window, RectStruct rectOfDestination,
        int frameOptions, int frameType, int fileType,
        int reserved, int encoding, TXNObjectOpaque[] txnObject,
        int[] bitMap, int _private) {        

        int eventMask = 0;
        int res;
        int[] txnObjectID = { 0 };
        RectStruct rectOfDestinationUsed = null;

        try {
        	CarbonLock.acquire();
            res = MacTextEditorFunctions.TXNNewObject(filespec,
                                          new WindowPtrOpaque(window),
                                          rectOfDestination, frameOptions,
                                          frameType, fileType, encoding,
                                          txnObjectID, bitMap, _private);
        }
        finally {
	        CarbonLock.release();
        }
        // Only successfully created objects are wrapped and registered; registration happens after
        // the lock is released.
        if (res == 0) {
            txnObject[0] = new TXNObjectOpaque(txnObjectID[0]);

            addTXNDocument(txnObject[0]);
        }
        else
            txnObject[0] = null;

        return res;
    }

    public synchronized static void deleteTXNObject(TXNObjectOpaque obj) {
        // Unregisters first, then deletes, mirroring deleteTSMDocument.
        removeTXNDocument(obj);
        try {
        	CarbonLock.acquire();
        	MacTextEditorFunctions.TXNDeleteObject(obj);
        }
        finally {
	        CarbonLock.release();
        }
    }

    private synchronized static void addDocument(TSMDocumentIDOpaque doc) {
    	// The registry is keyed by the handle's raw pointer value.
    	addDocument0(doc.getPointer());
    }
    private synchronized static native void addDocument0(int docRef);

    private synchronized static void removeDocument(TSMDocumentIDOpaque doc) {
    	removeDocument0(doc.getPointer());
    }
    private synchronized static native void removeDocument0(int docRef);

    private synchronized static void addTXNDocument(TXNObjectOpaque doc) {
    	addTXNDocument0(doc.getPointer());
    }
    private synchronized static native void addTXNDocument0(int docRef);

    private synchronized static void removeTXNDocument(TXNObjectOpaque doc) {
    	removeTXNDocument0(doc.getPointer());
    }
    private synchronized static native void removeTXNDocument0(int docRef);
}
