package com.apple.buckyball.app;

import com.apple.buckyball.util.TB;
import com.apple.buckyball.util.Token;
import com.apple.mrj.macos.generated.AEDataModelFunctions;
import com.apple.mrj.macos.generated.AEDescStruct;
import com.apple.mrj.macos.generated.AppleEventStruct;
import com.apple.mrj.macos.generated.FSSpecStruct;

/**
 * An Apple event or the reply to one, as a handler receives it: its event ID and parameters. An
 * event given to a handler belongs to the Apple Event Manager; the handler may suspend it to keep
 * it after the handler returns.
 */
public class AppleEvent {
    private final AppleEventStruct fEvent;
    /**
     * False when the Apple Event Manager owns the descriptor; dispose then leaves it alone.
     */
    private final boolean fOwner;
    private final boolean fIsReply;
    /* The reply to this event, or null when none is expected or this is a reply */
    final AppleEvent fReply;
    /**
     * Also set on the reply by its event's suspend and resume.
     */
    private boolean fSuspended;
    private boolean fDisposed;

    /**
     * Wrap an Apple event descriptor; <code>owner</code> is true when this object must dispose the
     * descriptor.
     */
    AppleEvent(AppleEventStruct event, boolean owner, boolean isReply, AppleEvent reply) {
        fEvent = event;
        fOwner = owner;
        fIsReply = isReply;
        fReply = reply;
    }

    /** The event ID, e.g. 'odoc' */
    public Token getEventID() {
        // keyEventIDAttr 'evid'
        return getTokenAttribute(1702259044);
    }

    /**
     * The file specs of a list parameter, e.g. the documents of an open documents event: each item
     * of the list is coerced to a file spec.
     */
    public FSSpecStruct[] getFSSpecListParam(Token keyword) {
        AEDescStruct list = new AEDescStruct();
        // typeAEList 'list'
        TB.check(AEDataModelFunctions.AEGetParamDesc(fEvent, keyword.toInt(), 1818850164, list));
        try {
            int[] count = new int[1];
            TB.check(AEDataModelFunctions.AECountItems(list.getArray(), count));
            // A count of 0 gives an empty array.
            FSSpecStruct[] specs = new FSSpecStruct[count[0]];
            int[] itemKeyword = new int[1];
            for (int i = 0; i < specs.length; i++) {
                AEDescStruct item = new AEDescStruct();
                // items are numbered from 1; typeFSS 'fss '
                TB.check(AEDataModelFunctions.AEGetNthDesc(list.getArray(), i + 1, 1718842144, itemKeyword, item.getArray()));
                specs[i] = new FSSpecStruct();
                // Copies at most the size of one file spec into the struct.
                AEDataModelFunctions.AEGetDescData(item, specs[i].getArray(), specs[i].getSize());
                // Each item is disposed once its data has been copied; the list itself is disposed
                // in the finally.
                AEDataModelFunctions.AEDisposeDesc(item);
            }
            return specs;
        } finally {
            AEDataModelFunctions.AEDisposeDesc(list);
        }
    }

    /** Put a text parameter into the event, e.g. the error string 'errs' of a reply */
    public void setParam(Token keyword, String value) {
        // The text goes in as UTF-16 with 2 bytes per char and no terminator: "abc" gives 6 bytes.
        char[] chars = value.toCharArray();
        // typeUnicodeText 'utxt'
        TB.check(AEDataModelFunctions.AEPutParamPtr(fEvent.getArray(), keyword.toInt(), 1970567284, chars, chars.length * 2));
    }

    /**
     * True once a handler has suspended the event: it is then not disposed when the handler
     * returns, and its handling ends when it is resumed.
     */
    public boolean isSuspended() {
        return fSuspended;
    }

    /** Keep the event, and its reply, after the handler returns. */
    void suspend() {
        TB.check(AEDataModelFunctions.AESuspendTheCurrentEvent(fEvent));
        fSuspended = true;
        // The reply is marked too, since its descriptor has to outlive the handler along with the
        // event.
        if (fReply != null) {
            fReply.fSuspended = true;
        }
    }

    /** End the handling of a suspended event: the Apple Event Manager sends the reply. */
    void resume() {
        // Without a reply, a descriptor of type null is passed in its place.
        AppleEventStruct reply = new AppleEventStruct();
        if (fReply != null) {
            reply = fReply.fEvent;
        }
        else {
            // typeNull 'null'
            reply.setDescriptorType(1853189228);
        }
        try {
            // kAENoDispatch: the event has been handled
            TB.check(AEDataModelFunctions.AEResumeTheCurrentEvent(fEvent, reply, 0, 0));
        } finally {
            // In finally, so the flags are cleared and both descriptors are disposed even when
            // resuming fails; dispose frees only owned descriptors.
            fSuspended = false;
            dispose();
            if (fReply != null) {
                fReply.fSuspended = false;
                fReply.dispose();
            }
        }
    }

    /** Dispose the descriptor if this object owns it; may be called more than once. */
    public void dispose() {
        if (!fDisposed) {
            fDisposed = true;
            if (fOwner) {
                AEDataModelFunctions.AEDisposeDesc(fEvent.getArray());
            }
        }
    }

    public String toString() {
        // A disposed event's attributes are no longer read.
        if (fDisposed) {
            return "AppleEvent [DISPOSED]";
        }
        // keyEventClassAttr 'evcl'
        return (fIsReply ? "AppleEvent reply" : "AppleEvent") + " [class=" + getTokenAttribute(1702257516) + "; id=" + getEventID() + "]";
    }

    private Token getTokenAttribute(int keyword) {
        int[] type = new int[1];
        int[] size = new int[1];
        // An attribute of type 'type' is a 4-byte code.
        byte[] data = new byte[4];
        // typeType 'type'
        TB.check(AEDataModelFunctions.AEGetAttributePtr(fEvent, keyword, 1954115685, type, data, data.length, size));
        // The bytes are packed big-endian: 0x12 0x34 0x56 0x78 gives 0x12345678. Masking with 0xFF
        // keeps a byte such as 0x80 from turning negative through sign extension.
        return Token.of(((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
    }
}
