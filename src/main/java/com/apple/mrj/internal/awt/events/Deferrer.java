package com.apple.mrj.internal.awt.events;

import com.apple.buckyball.app.Timer;
import com.apple.mrj.internal.awt.publicpeers.TSMTracker;
import com.apple.mrj.macos.generated.TSMDocumentIDOpaque;

class Deferrer extends Timer   {
    TSMDocumentIDOpaque fDocPtr;
    private final VInputMethod owner;

/**
    * The constructor takes a document that we will delete once the timer fires.
    */
 	 
    Deferrer(VInputMethod inOwner, TSMDocumentIDOpaque doc)   {
        // Timer arguments come from the caller's start(), which supplies the delay.
        super(0.0, null);
        owner = inOwner;
        fDocPtr = doc;
    }

/**
    * Deletes the document, then stops and disposes this timer.
    */
 	 
    public void run()   {
        // The document is deleted before the timer is stopped and disposed, so it runs only once.
        TSMTracker.deleteTSMDocument(fDocPtr);
        
        stop();
        dispose();
    }
}
