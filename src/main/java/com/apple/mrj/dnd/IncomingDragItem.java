/*
 * Turns one item of an incoming Drag Manager drag into a Transfer whose flavors are known up front
 * but whose bytes are fetched only when asked for. The constructor resolves the item reference,
 * reads the item's optional MIME-mapping flavor, and maps each of the item's OSType flavors to a
 * DataFlavor with its flags before freezing. getPromiseData then hands out a DragFlavorInputStream
 * that pulls bytes from the drag by offset. Every use of the shared Drag.sOutInt and
 * Drag.sOutShort arrays here happens while CarbonLock is held, and dispose() zeroes fRef so later
 * reads fail.
 */
package com.apple.mrj.dnd;

import com.apple.mrj.MRJOSType;
import com.apple.mrj.datatransfer.MimeToOSTypeMapper;
import com.apple.mrj.datatransfer.OSTypeToMimeMapper;
import com.apple.mrj.datatransfer.Transfer;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.DragFunctions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An IncomingDragItem is a Transfer whose flavor data is read from an
 * item of an incoming drag.
 */
class IncomingDragItem extends Transfer
{
    /**
     * Drag reference this item reads from; set to 0 by dispose(), after which getPromiseData and
     * open streams refuse to read.
     */
    private int fRef;
    /**
     * Drag Manager item reference number, which is distinct from the zero-based index passed to
     * the constructor.
     */
    private int fItemRef;
    /**
     * Built from the item's MIME-mapping flavor and used in both directions: OSType to DataFlavor
     * when listing flavors, and DataFlavor back to OSType when reading data.
     */
    private OSTypeToMimeMapper fMimeMap;

    /** Creates an item for reading from the given DragRef. Called by
     *  Drag.readItemsFromDragRef().
     */
    IncomingDragItem(int dragRef, int itemIndex /*zero-based*/)
    {
        super();

        fRef = dragRef;
        
        byte[] mappedData = null;

        short countedFlavorCount = 0;
        
        try {
            CarbonLock.acquire();
            
            // Drag Manager item indexes are one-based, so index 0 is requested as item 1.
            Drag.check( DragFunctions.GetDragItemReferenceNumber(dragRef, (short) (itemIndex + 1), Drag.sOutInt) );
            fItemRef = Drag.sOutInt[0];
            
            // Read mime-mapping data - if there is any
            short err = DragFunctions.GetFlavorDataSize(dragRef, fItemRef, MimeToOSTypeMapper.kTypeMimeMap.toInt(), Drag.sOutInt);
            // mappedData stays null when the size query fails, and that null is then passed to the
            // mapper.
            if (err == 0) {
                mappedData = new byte[Drag.sOutInt[0]];
            
                Drag.check( DragFunctions.GetFlavorData(dragRef, fItemRef, MimeToOSTypeMapper.kTypeMimeMap.toInt(), mappedData, Drag.sOutInt, 0) );
            
            } else if (err != -1852) {
                // -1852 (unknown flavor) just means the item carries no MIME mapping
                System.err.println("Warning: IncomingDragItem: GetFlavorData returned "+err+" for 'mime' flavor");
            }
        } finally {
            CarbonLock.release();
        }
        
        try {
            // If the mapping data cannot be parsed, a mapper built with no data is used instead.
            fMimeMap = new OSTypeToMimeMapper(mappedData);
        } catch (IOException e) {
            System.err.println("Unexpected error reading MIME mapping from drag:");
            e.printStackTrace(System.err);
            fMimeMap = new OSTypeToMimeMapper();
        }
        
        try {
            CarbonLock.acquire();
            Drag.check( DragFunctions.CountDragItemFlavors(dragRef, fItemRef, Drag.sOutShort) );
            countedFlavorCount = Drag.sOutShort[0];
        } finally {
            CarbonLock.release();
        }
        
        // Flavor indexes run from 1 to the count; a count of 0 leaves the item with no flavors.
        for (short i = 1; i <= countedFlavorCount; i++) {
            MRJOSType flavorType;
            int flavorFlags;
            try {
                CarbonLock.acquire();
                Drag.check( DragFunctions.GetFlavorType(dragRef, fItemRef, i, Drag.sOutInt) );
                flavorType = new MRJOSType(Drag.sOutInt[0]);
                
                // extract flags
                Drag.check( DragFunctions.GetFlavorFlags(dragRef, fItemRef, flavorType.toInt(), Drag.sOutInt) );
                flavorFlags = Drag.sOutInt[0];
            } finally {
                CarbonLock.release();
            }
            
            // extract MIME flavor from OSType
            DataFlavor mimeFlavor = fMimeMap.mapOSType(flavorType);
            // OSTypes the mapper cannot map are skipped; mapped ones are added with no data, since
            // bytes are read later through getPromiseData.
            if (mimeFlavor != null) {
                addFlavor(mimeFlavor, null);
                // A flag-setting failure is ignored and the flavor stays listed.
                try {
                    setDataFlavorFlags(mimeFlavor, flavorFlags);
                } catch (UnsupportedFlavorException e) {
                }
            }
        }
        
        freeze();
    }
    
    /**
     * Called from Drag.disposeItems(); it only clears the reference, and open streams see this
     * because they test owner.fRef on each read.
     */
    synchronized void dispose()
    {
        fRef = 0;
    }
    
    private void checkRef()
    {
        if (fRef == 0) {
            throw new IllegalStateException("Drag has been disposed");
        }
    }
    
    protected Object getPromiseData(DataFlavor flavor) throws IOException
    {
        // Flavors with no OSType mapping go to the superclass; mapped ones are streamed from the
        // drag once the reference is checked.
        MRJOSType flavorType = fMimeMap.unmapFlavor(flavor);
        if (flavorType == null) {
            return super.getPromiseData(flavor);
        
        } else {
            checkRef();
            return new BufferedInputStream( new DragFlavorInputStream(this, flavorType.toInt()) );
        }
    }
    
    /**
     * Carbon DragRef InputStream
     */
    static class DragFlavorInputStream extends InputStream
    {
        private int fFlavor;
        private int fLength;
        private int fPos;
        private final IncomingDragItem owner;
        
        /**
         * The total size is fetched once here; -1854 becomes an IOException rather than the
         * MacOSError that Drag.check would throw.
         */
        DragFlavorInputStream(IncomingDragItem owner, int flavorType) throws IOException
        {
            this.owner = owner;
            fFlavor = flavorType;
        
            try {
                CarbonLock.acquire();
                short err = DragFunctions.GetFlavorDataSize(owner.fRef, owner.fItemRef, flavorType, Drag.sOutInt);
                if (err == -1854) {
                    throw new IOException("Can't get flavor data");
                }
                Drag.check(err); // otherwise
                fLength = Drag.sOutInt[0];
            } finally {
                CarbonLock.release();
            }
        }
        
        /**
         * Masking with 0xff makes a 0xFF byte return 255, so -1 is left to mean end of stream.
         */
        public int read() throws IOException
        {
            byte b[] = new byte[1];
            if (read(b, 0, 1) < 1) {
                return -1;
            } else {
                return b[0] & 0xff;
            }
        }

        /**
         * Reads continue from fPos, and count is replaced by the byte count the call reports back
         * in sOutInt. For example, with fLength 10, fPos 10 and any len, the result is -1 without
         * calling the Drag Manager.
         */
        public int read(byte[] b, int off, int len) throws IOException
        {
            try {
                CarbonLock.acquire();
            
                // The disposed check runs with the lock held, before any data call is made.
                if (owner.fRef == 0) {
                    throw new IOException("Drag has been disposed, data is no longer available");
                }
                
                int count;
                    
                if (fPos >= fLength) {
                    count = -1; // eof

                } else {
                    count = Math.min(len, b.length-off);
                    if (count < 0) {
                        throw new IllegalArgumentException();
                    
                    } else if (count > 0) {
                        owner.checkRef();
                        
                        Drag.sOutInt[0] = count;
                        // GetFlavorData fills the array from its start, so a read at off goes through another.
                        byte[] buf = (off == 0) ? b : new byte[count];
                        short err = DragFunctions.GetFlavorData(owner.fRef, owner.fItemRef, fFlavor, buf, Drag.sOutInt, fPos);
                        if (err == -1854) {
                            throw new IOException("Can't get drag flavor data");
                        }
                        Drag.check(err);
                        
                        count = Drag.sOutInt[0];
                        if (buf != b) {
                            System.arraycopy(buf, 0, b, off, count);
                        }
                        
                        fPos += count;
                    }
                    // A zero count, from len 0 or a call that returned no bytes, is reported as
                    // -1.
                    if (count == 0) {
                        count = -1;
                    }
                }
                
                return count;
                
            } finally {
                CarbonLock.release();
            }
        }
    
        /**
         * Clamps to the bytes left without calling the Drag Manager: with fLength 100 and fPos 90,
         * skip(25) moves fPos to 100 and returns 10.
         */
        public long skip(long n) throws IOException
        {
            n = Math.min(n, (fLength-fPos));
            fPos += n;
            return (n);
        }
    }
}
