/*
 * Puts Java Transferables into a Mac Drag Manager drag and runs the drag from this process. Items
 * gathered by addItem are added to the native drag in preTrack. Each mappable flavor is added with
 * its bytes when a Transfer already holds them, and with no data otherwise. While TrackDrag runs,
 * the shared sSendProc callback routes each data request through the static sCurrentDrag to
 * sendData. sendData finds the item's saved MimeToOSTypeMapper in fMimeMaps, which shares its
 * indexes with fItems, and writes the data. Afterwards postTrack records acceptance and turns the
 * drop location into a file, and every Toolbox call is made while holding CarbonLock.
 */
package com.apple.mrj.dnd;

import com.apple.mrj.MRJOSType;
import com.apple.mrj.datatransfer.FlaggedTransferable;
import com.apple.mrj.datatransfer.MimeToOSTypeMapper;
import com.apple.mrj.datatransfer.Transfer;
import com.apple.mrj.datatransfer.TranslatedTransferable;
import com.apple.mrj.datatransfer.TranslationUtils;
import com.apple.mrj.internal.jdirect.ArrayCopy;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.AEDataModelFunctions;
import com.apple.mrj.macos.generated.AEDescStruct;
import com.apple.mrj.macos.generated.DragFunctions;
import com.apple.mrj.macos.generated.DragSendDataClosureUPP;
import com.apple.mrj.macos.generated.DragSendDataInterface;
import com.apple.mrj.macos.generated.MemoryFunctions;
import com.apple.mrj.macos.generated.PointStruct;
import com.apple.mrj.macos.generated.QDOffscreenFunctions;
import com.apple.mrj.macos.generated.RectStruct;
import com.apple.mrj.macos.toolbox.AEDesc;
import com.apple.mrj.macos.toolbox.FSSpec;
import com.apple.mrj.macos.toolbox.MacOSError;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

// For drags that originated in this process.
//
// Important fields:
//      fItems:         The TranslatedTransferables (Same as Drag)
//      fSource:        The Object that was passed to start the drag
// 
// Important methods:
//
//      track(): Calls the Macintosh Toolbox TrackDrag,
//              externalizeItems(), etc.
//
//      externalizeItems(): Adds the Transferables to the DragRef.
//      addItemToDragRef(): Adds one Transferable's flavors to the DragRef.
//      
//      addDragItemFlavor(): Calls AddDragItemFlavor.
//      
//      preTrack(): Sets up sCurrentDrag, fStartedDrag, etc.
//
//      postTrack(): Calls resolveDestination, sets fDropAccepted.
//      
//      resolveDestination(): Resolves the drop location to a file.
//
//      sendData(): Supplies flavor data when the Drag Manager calls
//                  DragSendData.
//
public final class OutgoingDrag extends Drag 
{
    // Has tracking been started?
    private boolean fStartedDrag = false;
    // Are we in the middle of tracking?
    private boolean fIAmTracking;

    /**
     * One MimeToOSTypeMapper per item, at the same index as in fItems; addItemToDragRef fills it
     * and sendData reads it to turn a requested OS flavor type back into a DataFlavor.
     */
    private Vector fMimeMaps;       // MimeToOSTypeMapper
    private Cursor fDragCursor = null;
    /**
     * One-element array that NewGWorldFromPtr writes into; a nonzero entry means setImage already
     * built a drag image, and dispose releases it.
     */
    private int[] fGWorldPtr = new int[1];
    /**
     * Native pixel buffer that the GWorld draws from; dispose frees it only after the GWorld is
     * gone.
     */
    private int fImageDataPtr = 0;
    
    /**
     * The single drag being tracked in the process, set by preTrack and cleared by postTrack; the
     * send callback finds its target only through this field.
     */
    private static OutgoingDrag  sCurrentDrag;
        
    /**
     * One callback shared by every OutgoingDrag; a request for any drag ref other than
     * sCurrentDrag's gets an error code and reaches no Java drag.
     */
    private static final DragSendDataClosureUPP sSendProc =
	new DragSendDataClosureUPP(new DragSendDataInterface() {
	public short DragSendData(final int theType, final int refCon,
      final int theItemRef, final int theDrag) {
          short result;
          if ((sCurrentDrag == null) || (theDrag != sCurrentDrag.getRef())) {
              int curDragRef = (sCurrentDrag != null) ? sCurrentDrag.getRef() : 0;
              System.err.println("Yow! DragSendData called on wrong OutgoingDrag: theDrag=" + theDrag + ", sCurrentDrag=" + curDragRef + "  [OutgoingDrag.java]");
              result = -1850;
          } else {
          try {
              Object ret
                  = CarbonLock.releaseWhileCalling(new CarbonLock.Callback() {
                  public Object run() throws Throwable {
                      sCurrentDrag.sendData(theItemRef, theType);
                      return null; // void

                  }
              });
              // A Throwable result is the failure of run(); rethrowing it lets the catch clauses
              // below turn it into a result code for the Drag Manager.
              if (ret instanceof Throwable) {
                  System.err.println("DragSendDataProc caught exception:");
                  ((Throwable)ret).printStackTrace(System.err);
                  throw (Throwable)ret;
              }
              result = 0;
          } catch (IOException e) {
              // Couldn't send data.
              result = -1854;
          } catch (UnsupportedFlavorException e) {
              // The data wasn't available in the specified flavor.
              result = -1854;
          } catch (MacOSError e) {
              // Unpack and return this error to the Toolbox.
              result = (short)e.getErrorNumber();
          } catch (IllegalArgumentException e) {
              // Bad item reference passed.
              result = -1851;
          } catch (java.lang.OutOfMemoryError e) {
              // Out of memory
              result = -108;
          } catch (Throwable e) {
              // Every other failure is mapped to the same code as an unavailable flavor, so no
              // exception leaves this callback into native code.
              result = -1854;
          }
          }
          return result;
      }
	});

    /**
     * Creates the native drag before super runs, then installs sSendProc with a refCon of 0; the
     * callback relies on sCurrentDrag, not the refCon, to find this drag.
     */
    OutgoingDrag()  {
        super(newDrag());
        try {
            CarbonLock.acquire();
            check(DragFunctions.SetDragSendProc(getRef(),
                sSendProc.getProc(), 0));
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Static so it can run as the super(...) argument; NewDrag writes the new ref into the shared
     * sOutInt buffer, which is read while the lock is still held.
     */
    private static int newDrag() {
        int ref;
        try {
            CarbonLock.acquire();
            check(DragFunctions.NewDrag(sOutInt));
            ref = sOutInt[0];
        } finally {
            CarbonLock.release();
        }
        return ref;
    }

    public void finalize() {
        if (!isDisposed()) dispose();
    }

    /**
     * Taking the class lock makes the sCurrentDrag check exclusive with the assignment in
     * preTrack, so a drag can't be disposed just as it starts tracking. A DisposeDrag error only
     * prints a warning, and the image buffers are still released.
     */
    public synchronized void dispose() {
        if (isDisposed()) return;
        synchronized (OutgoingDrag.class) {
            if (this == sCurrentDrag)
                throw new IllegalStateException(
                    "Cannot dispose OutgoingDrag that's being tracked");
            try {
                CarbonLock.acquire();
                short res = DragFunctions.DisposeDrag(getRef());
                if (res != 0)
                    System.err.println("Warning: DisposeDrag("+getRef()+") " +
                        "returned error "+res+" " +
                        "["+OutgoingDrag.class.getName()+"]");
                // The GWorld goes first because it draws from fImageDataPtr, so the buffer must
                // not be freed while it still exists.
                if (fGWorldPtr[0] != 0) {
                    QDOffscreenFunctions.DisposeGWorld(fGWorldPtr[0]);
                    fGWorldPtr[0] = 0;
                    if (fImageDataPtr != 0) {
                        MemoryFunctions.DisposePtr(fImageDataPtr);
                       fImageDataPtr = 0;
                    }
                }
            } finally {
                CarbonLock.release();
            }
            super.dispose();
        }
    }
    
    void overrideRef(int ref) {
        // After track sets fIAmTracking the ref stays fixed, since the send callback compares
        // incoming drag refs with getRef().
        if (!fIAmTracking) {
            // Ref changes are ignored once tracking has started.
            super.overrideRef(ref);
        }
    }

    /**
     * A wrapped item equal to one already held is ignored. A file list of N files becomes N items:
     * this one plus N-1 single-file Transfers, so 3 files give 3 items. If the list can't be read,
     * only the original item is added.
     */
    public synchronized void addItem(Transferable item) {
        if (item == null) throw new IllegalArgumentException();
        if (fItems == null) fItems = new Vector(2);
        TranslatedTransferable itemAdd
            = new TranslatedTransferable(item);
        // prevent multiple items with the same content
        if (fItems.contains(itemAdd)) {
            return;
        }
        fItems.addElement(new TranslatedTransferable(item));
        // The item gives the 'hfs ' flavor of the first file of a file list; each further file
        // is an item of its own.
        if (item.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            try {
                List files = (List) item.getTransferData(DataFlavor.javaFileListFlavor);
                // Starts at 1 because the original item already supplies the first file.
                for (int i = 1; i < files.size(); i++) {
                    Transfer file = new Transfer();
                    file.addFlavor(DataFlavor.javaFileListFlavor, Collections.singletonList(files.get(i)));
                    fItems.addElement(new TranslatedTransferable(file));
                }
            } catch (Exception e) {
                // The drag carries the first file only.
            }
        }
    }
    
    void readItemsFromDragRef() {
        // An outgoing drag gets its items from addItem only, never from the native drag.
        throw new IllegalStateException("readItemsFromDragRef " +
            "shouldn't be called on an OutgoingDrag! fItems="+fItems);
    }
    
    public void setCursor(Cursor cursor) {
	fDragCursor = cursor;
    }
    
    public Cursor getCursor() {
	return fDragCursor;
    }
   
    /**
     * The image's size must already be known. Its pixels are copied into a native buffer, wrapped
     * in a 32-bit GWorld and set as the drag image at the given offset. Any failure returns with
     * no image set, and a second image throws. For example, a 40x20 image gives 800 ints, 3200
     * bytes and 160 bytes per row.
     */
    public void setImage(Image img, PointStruct offset) {
        if (img == null) return;
       
        if (fGWorldPtr[0] != 0) {
            throw new IllegalStateException("OutgoingDrag: setImage called twice!");
        }
        int height = img.getHeight(null);
        int width = img.getWidth(null);
        int[] pixels = new int[width * height];
        PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);
        try {
            if (!pg.grabPixels()) {
                return;
            }
        } catch (InterruptedException e) {
            return;
        }
        try {
            CarbonLock.acquire();
            // Allocate a block of bytes to hold the pixel data, and copy it.
            fImageDataPtr = MemoryFunctions.NewPtr(pixels.length * 4);
            if (fImageDataPtr == 0) return;
            // Clear the alpha byte of every pixel.
            for (int i = 0; i < pixels.length; i++) {
                // Keeps the RGB bytes and zeroes the top byte, e.g. 0x80FF0000 becomes 0x00FF0000.
                pixels[i] = pixels[i] & 0xffffff;
            }
            ArrayCopy.copyArrayToPointer(pixels, 0, fImageDataPtr, 0, pixels.length * 4);
            // Build a GWorld based on the pixel data
            RectStruct rect = new RectStruct();
            rect.setTop((short)0);
            rect.setLeft((short)0);
            rect.setBottom((short)height);
            rect.setRight((short)width);

            // Depth 32 and width*4 bytes per row match the one-int-per-pixel layout copied above;
            // a nonzero result returns with no drag image.
            if (QDOffscreenFunctions.NewGWorldFromPtr(fGWorldPtr, 32, rect.getArray(), 0, 0, 0, fImageDataPtr, width * 4) != 0) {
                return;
            }

            short res = DragFunctions.SetDragImage(getRef(), QDOffscreenFunctions.GetGWorldPixMap(fGWorldPtr[0]), 0, offset.getValue(), 0);
            if (res == 0) return;
        } finally {
            CarbonLock.release();
        }
    }

    /**
     * Adds only the items not yet on the native drag, starting at countDragRefItems(); with 2
     * items already there and 3 held, only index 2 is added.
     */
    private void externalizeItems() {
        if (fItems == null) return;
        int myItemCount = getItemCount();
        if (fMimeMaps == null) fMimeMaps = new Vector(myItemCount);
        int beginIndex = countDragRefItems();
        for (int i = beginIndex; i < myItemCount; i++) {
            addItemToDragRef(i);
        }
    }

    // Add the flavors of one of our Transferables to the DragRef.
    private void addItemToDragRef(int itemIndex) {
        // A fresh mapper per item records the MIME mapping of every flavor it maps, and that
        // record becomes the item's extra kTypeMimeMap flavor. Native item refs are index+1, and
        // flavors with no OS type are skipped.
        MimeToOSTypeMapper mapper =
            new MimeToOSTypeMapper();
        Transferable item = getItem(itemIndex);
        DataFlavor[] flavors = item.getTransferDataFlavors();
        for (int f = 0; f < flavors.length; f++) {
            DataFlavor flavor = flavors[f];
            MRJOSType type = mapper.mapFlavor(flavor);
            if (type == null) continue;

            try {     
                int flags = 0;
                if (item instanceof com.apple.mrj.datatransfer.FlaggedTransferable) {
                    FlaggedTransferable ft = (FlaggedTransferable)item;
                    // Clears the bit of value 2 from the item's own flags; flags 3 become 1.
                    flags = ft.getDataFlavorFlags(flavor) & ~2;
                }
                byte[] data;
                // Null data makes the flavor a promise that sendData fulfils when the Drag Manager
                // asks for it.
                data = getFlavorDataBeforeDrop(item, flavor);

                addDragItemFlavor(itemIndex+1, type.toInt(),
                    data, flags);
            } catch (UnsupportedFlavorException e) {
                // Skip flavors that can't be provided.
            }
        }

        byte[] mimeMapData = mapper.getMimeMap();
        if (mimeMapData.length > 0) {
            addDragItemFlavor(itemIndex+1,
                MimeToOSTypeMapper.kTypeMimeMap.toInt(),
                mimeMapData, 0);
        }
        // Save the mapper for the callback.        
        fMimeMaps.setSize(Math.max(fMimeMaps.size(), itemIndex+1));
        fMimeMaps.setElementAt(mapper, itemIndex);
    }
    
    // A convenience wrapper around DragFunctions.AddDragItemFlavor
    // that holds the Carbon lock.
    private void addDragItemFlavor(int itemRef, int flavorType, byte[] data,
        int flags) {
        // Null data is passed with a length of 0, so the flavor is added with nothing attached.
        try {

            CarbonLock.acquire();
            check(DragFunctions.AddDragItemFlavor(getRef(),
                itemRef, flavorType, data,
                (data != null) ? data.length : 0, flags));
        } finally {
            CarbonLock.release();
        }
    }    
 
    // If the flavor comes from a Transfer holding a byte array, return
    // that array; otherwise return null.
    private static byte[] getFlavorDataBeforeDrop(
        Transferable item, DataFlavor flavor)
        throws UnsupportedFlavorException {
        // Only a byte array held directly by a Transfer is sent up front. Streams and other
        // objects stay null and are read in sendData only when the Drag Manager requests them.
        byte[] data = null;
        Transferable sourceTrans =
            TranslatedTransferable.getSourceOfFlavor(item, flavor);
        if (sourceTrans instanceof Transfer) {
            Transfer transfer = (Transfer)sourceTrans;
            Object dataObj = transfer.getRawTransferData(flavor);
            if (dataObj instanceof byte[]) {
                data = (byte[])dataObj; // Just reuse the array!
            } else if (dataObj instanceof InputStream) {
                data = null;
            }
        }
        return data;
    }

    boolean track(Object source, byte[] event, int modifiers) {
        preTrack(source);
        if (fItems == null) fItems = new Vector(0);
        // Starts as the not-accepted code, so if TrackDrag itself throws, postTrack sees a failed
        // drag and doesn't resolve a destination.
        short result = -1857;

        try {
            try {
                CarbonLock.acquire();
                fIAmTracking = true;
                result = DragFunctions.TrackDrag(getRef(), event, modifiers);
            } finally {
                CarbonLock.release();
            }

            // A drag that wasn't accepted (-1857) or was cancelled by
            // the user (-128) isn't treated as an error.
            if (result != -1857) {
                if (result != -128) {
                    check(result);
                }
            }

        } finally {
            // Runs even when check throws, so sCurrentDrag is cleared after every drag that
            // preTrack registered.
            postTrack(result);            
        }
        // True only for a completed drop; a refused or cancelled drag returns false without an
        // exception.
        return (result == 0);
    }

    void preTrack(Object source) {
        // Flavors are added before the drag is registered, so an exception while adding them
        // leaves sCurrentDrag unset.
        externalizeItems();
        synchronized (OutgoingDrag.class) {
            if (sCurrentDrag != null)
                throw new IllegalStateException(
                    "Attempt to start a drag while a drag's in progress");
            sCurrentDrag = this;
        }
        fSource = source;
        fStartedDrag = true;
        fDropAccepted = false;
    }
        
    void postTrack(short result) {        
        try {
            if (result == 0) {
                // Set before resolving the destination, so the drop still counts as accepted if
                // that step throws.
                fDropAccepted = true;
                resolveDestination();
            }
        } finally {
            sCurrentDrag = null;
        }
    }

    // -- friendly methods --
    static OutgoingDrag getCurrentOutgoingDrag() {
        // Reads under the same class lock that preTrack and dispose use.
        synchronized (OutgoingDrag.class) {
            return sCurrentDrag;
        }
    }

    /**
     * Coerces the drop location to a file spec and stores it as the destination. If the coercion
     * fails or gives no FSSpec, the destination stays unset with no error. The finally block
     * disposes both descriptors, including after the early return.
     */
    private void resolveDestination()  {
        AEDescStruct dropLoc = new AEDescStruct();
        AEDesc dropLocFile = null;
        try {
            // Find out where the items were dropped.
            try {
                CarbonLock.acquire();
                check(DragFunctions.GetDropLocation(getRef(),
                    dropLoc.getArray()));
            } finally {
                CarbonLock.release();
            }

            final int typeNull = 0x6E756C6C; // 'null'

            if (dropLoc.getDescriptorType() == typeNull) {
                // No drop location.
                return;
            }

            dropLocFile = new AEDesc();
            final int typeFSS = 0x66737320; // 'fss '
            short err;
            try {
                CarbonLock.acquire();
                err
                    = AEDataModelFunctions.AECoerceDesc(dropLoc, typeFSS,
                        dropLocFile);
            } finally {
                CarbonLock.release();
            }
            if (err == 0) {
                final FSSpec fss = dropLocFile.ToFSSpec();
                if (fss == null) return;
                setDestination(fss.toFile());
            }
        } finally {
            try {
                CarbonLock.acquire();
                AEDataModelFunctions.AEDisposeDesc(dropLoc);
                if (dropLocFile != null) {
                    AEDataModelFunctions.AEDisposeDesc(dropLocFile);
                }
            } finally {
                CarbonLock.release();
            }
        }
    }

    void sendData(int itemRef, int flavorType)
        throws IOException, UnsupportedFlavorException {
        // Scans the native items from last to first, asking for each 1-based item's reference
        // number, and stops at the matching one. If none matches, index ends at -1 and the
        // callback reports a bad item. The MIME map flavor is answered from the saved mapper.
        // Stream data goes out in 4096-byte blocks at growing offsets: 10000 bytes go as 4096 at
        // 0, 4096 at 4096 and 1808 at 8192.
        int index = -1;
        // Find the index of the item with the given itemRef.
        try {
            CarbonLock.acquire();
            for (index = getItemCount()-1; index >= 0; index--) {
                check(DragFunctions.GetDragItemReferenceNumber(getRef(),
                    (short)(index+1), sOutInt));
                // sOutInt is shared, so it is read inside the lock that covers the call that
                // filled it.
                if (sOutInt[0] == itemRef) {
                    break;
                }
            }
        } finally {
            CarbonLock.release();
        }
        
        if (index < 0) throw new IllegalArgumentException(
            "Bad drag itemRef "+itemRef);
        MimeToOSTypeMapper mapper =
            (MimeToOSTypeMapper)fMimeMaps.elementAt(index);
        Object transferData;
        // kTypeMimeMap was added in addItemToDragRef rather than taken from the item, so the item
        // itself can't supply it.
        if (MimeToOSTypeMapper.kTypeMimeMap.equals(flavorType)) {
            transferData = mapper.getMimeMap();
        } else {
            DataFlavor flavor =
                mapper.unmapFlavor(new MRJOSType(flavorType));
            transferData = (getItem(index)).getTransferData(flavor);
        }

        /*
         Send the flavor data.
         */
        if (transferData instanceof InputStream) {
            InputStream in = (InputStream)transferData;
            byte[] block = new byte[4096];
            int offset = 0;
    
            // Send the stream's data in chunks.
            while (true) {
                int nBytes = in.read(block);
                if (nBytes < 0) break;      // EOF
                try {
                    CarbonLock.acquire();
                    check(DragFunctions.SetDragItemFlavorData(
                        getRef(), itemRef, flavorType,
                        block, nBytes, offset));
                } finally {
                    CarbonLock.release();
                }
                // Each block is written right after the previous one, so offset equals the total
                // bytes already sent.
                offset += nBytes;
            }
        } else {
            // Send the data as a single byte array.
            byte[] data = TranslationUtils.toByteArray(transferData);

            try {
                CarbonLock.acquire();
                check(DragFunctions.SetDragItemFlavorData(
                    getRef(), itemRef, flavorType, data, data.length, 0));
            } finally {
                CarbonLock.release();
            }
        }
    }
}
