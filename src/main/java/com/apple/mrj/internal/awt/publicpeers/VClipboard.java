/*
 * Provides the system clipboard on top of the Mac OS Scrap Manager. setContents clears the scrap,
 * which tells any previous owner it lost ownership, then maps each offered DataFlavor to an OS
 * type and writes that flavor's bytes plus a MIME-map flavor into the current scrap;
 * ScrapPromiseKeeper can write a flavor later when the scrap asks for it. getContents and notify
 * compare the live scrap reference with fCurScrap and, when it differs, drop the cached owner and
 * contents, and getContents then wraps the new scrap in a ScrapTransfer that reads flavor data on
 * demand. Native calls are made holding CarbonLock, and check turns nonzero result codes into Java
 * exceptions.
 */
package com.apple.mrj.internal.awt.publicpeers;

import com.apple.mrj.MRJOSType;
import com.apple.mrj.datatransfer.MimeToOSTypeMapper;
import com.apple.mrj.datatransfer.OSTypeToMimeMapper;
import com.apple.mrj.datatransfer.Transfer;
import com.apple.mrj.datatransfer.TranslatedTransferable;
import com.apple.mrj.datatransfer.TranslationUtils;
import com.apple.mrj.internal.awt.basepeers.NotifyConstants;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.ScrapFunctions;
import com.apple.mrj.macos.generated.ScrapPromiseKeeperClosureUPP;
import com.apple.mrj.macos.generated.ScrapPromiseKeeperInterface;
import com.apple.mrj.macos.toolbox.MacOSError;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * This class implements the clipboard using the Mac OS Scrap Manager.
 */
public class
VClipboard extends Clipboard implements ScrapPromiseKeeperInterface, NotifyConstants {
  private static final boolean DEBUG = false;
  private static final boolean kUseNativeScrap  = true;
  private static final boolean kUsePromises     = false;
   
  /**
   * Callback handle that routes scrap promise requests to ScrapPromiseKeeper; finalize disposes
   * it.
   */
  private ScrapPromiseKeeperClosureUPP fPromiseKeeperUPP;
  /**
   * Reference of the scrap this object last wrote or read; 0 right after clear. Compared against
   * getCurrentScrapRef to detect that the clipboard changed.
   */
  private int fCurScrap;
  private ClipboardOwner fOwner;
  private Transferable fContents;
  /**
   * Translated view of fContents; it and fMimeToOSTypeMap are needed by keepPromise and are nulled
   * whenever the scrap changes.
   */
  private TranslatedTransferable fXContents;
  private MimeToOSTypeMapper fMimeToOSTypeMap;
    
  VClipboard() {
    super("System");
    fPromiseKeeperUPP = new ScrapPromiseKeeperClosureUPP(this);
  }
  
  public void finalize() throws Throwable {
    fPromiseKeeperUPP.dispose();
    super.finalize();
  }
  
  public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
    // Clearing first runs currentScrapChanged(), which tells the previous owner it lost ownership
    clear();
    fContents  = contents;
    fOwner     = owner;
    fXContents = new TranslatedTransferable(contents);
    fMimeToOSTypeMap = new MimeToOSTypeMapper();
    // scrap flavor buffer.
    class ScrapBuf {
      MRJOSType   flavor;
      int         flags;
      byte []     data;
    }
    ScrapBuf [] bufs = null;

    if (kUseNativeScrap) {
      DataFlavor [] flavors = fXContents.getTransferDataFlavors();
      // Slots stay null for flavors that have no OS type or whose data could not be read, and the
      // write loop skips nulls.
      bufs  = new ScrapBuf[flavors.length + 1];  // Leave room for MIME map flavor
      // normal buffers 
      int bufnum;
      for (bufnum = 0; bufnum < flavors.length; bufnum++) {
        DataFlavor flavor = flavors[bufnum];
        MRJOSType osflavor = fMimeToOSTypeMap.mapFlavor(flavor);
        if (osflavor != null) {
          try {
            byte[] data = TranslationUtils.toByteArray(fXContents.getTransferData(flavor));
            ScrapBuf buf = bufs[bufnum] = new ScrapBuf();
            buf.flavor = osflavor;
            // Passes on the flavor's flags with the 2 bit cleared.
            buf.flags  = fXContents.getDataFlavorFlags(flavor) & ~2;
            buf.data   = data;
          } catch (IOException ioe) {
            System.err.println("Couldn't write data flavor "+flavor+" to clipboard:");
            ioe.printStackTrace(System.err);
          } catch (UnsupportedFlavorException ufe) {
            // just don't write it...
          }
        }
      }
      // Now the MIME map flavor
      byte mimeMap[] = fMimeToOSTypeMap.getMimeMap();
      // The MIME map goes into the slot after the last regular flavor, and only if the mapper
      // produced a non-empty map.
      if (mimeMap.length > 0) {
        ScrapBuf buf = bufs[bufnum] = new ScrapBuf();
        buf.flavor = MimeToOSTypeMapper.kTypeMimeMap;
        buf.flags  = 0;
        buf.data   = mimeMap;
      }    
    }  
    // Now write to the scrap
    try {
      CarbonLock.acquire();
      // Recorded after clear(), so later getContents calls see their own scrap as unchanged and
      // return fContents directly.
      fCurScrap = getCurrentScrapRef();
      if (kUseNativeScrap && bufs != null) {
        // Registers the promise keeper before writing any flavor, so flavors requested later can
        // still be supplied through keepPromise.
        check(ScrapFunctions.SetScrapPromiseKeeper(fCurScrap, fPromiseKeeperUPP.getProc(), 0)); 
        for (int i = 0; i < bufs.length; i++) {
          ScrapBuf buf = bufs[i];
          if (buf == null) continue;
          if(DEBUG)
            System.out.println("-- Save Flavor type="+buf.flavor+" flags="+buf.flags+" data size="+ (buf.data == null ? -1 : buf.data.length) );
          // A null data array is written with size -1.
          check(ScrapFunctions.PutScrapFlavor(fCurScrap, buf.flavor.toInt(), buf.flags, 
                                              (buf.data == null) ? -1 : buf.data.length, buf.data));
        }
      }
    } finally {
      CarbonLock.release();
    }    
  }

  /**
   * Called by the Scrap Manager to fulfil a promised flavor. Exceptions are turned back into the
   * same result codes that check() converts into exceptions, for example an
   * UnsupportedFlavorException becomes -102.
   */
  public synchronized int ScrapPromiseKeeper(int scrapRef, final int flavor, int refCon) {
    short err;
    if (scrapRef == fCurScrap) {
      try {
        // The Carbon lock is given up while keepPromise runs so that Java code producing the data
        // can itself take the lock.
        Object result = CarbonLock.releaseWhileCalling(new CarbonLock.Callback() {
          public Object run() throws Throwable {
            keepPromise(new MRJOSType(flavor));
            return null;
          }
        });
        
        // A Throwable returned by the callback is rethrown so the catch clauses below choose the
        // result code.
        if (result instanceof Throwable) {
          System.err.println("ScrapPromiseKeeper caught exception:");
          ((Throwable)result).printStackTrace(System.err);
          throw (Throwable)result;   // re-throw
        }
        
        err = 0;
      } catch (IOException ioe) {
        err = -4992;
      } catch (UnsupportedFlavorException ufe) {
        err = -102;
      } catch (MacOSError macErr) {
        err = (short)macErr.getErrorNumber();
      } catch (IllegalArgumentException iaErr) {
        err = -50;
      } catch (OutOfMemoryError oom) {
        err = -108;
      } catch (Throwable err2) {
        err = -4992;
      }
    } else {
      // A request for any scrap other than the one this clipboard wrote is refused with -4990.
      System.out.println("Yow! VClipboard ScrapRef mismatch: mine is "+
                         fCurScrap+", promise keeper called with "+scrapRef);
      err = -4990;
    }
    return err;
  }
  
  /**
   * Looks up the data for one OS type and writes it to the current scrap. The MIME-map type is
   * answered from the mapper itself with flags 0; any other type is unmapped back to a DataFlavor
   * and read from the translated contents.
   */
  private void keepPromise(MRJOSType osflavor) throws IOException, UnsupportedFlavorException {
    DataFlavor flavor;
    int flags;
    Object data;
    if (MimeToOSTypeMapper.kTypeMimeMap.equals(osflavor)) {
      data = fMimeToOSTypeMap.getMimeMap();
      flags = 0;
    } else {
      flavor = fMimeToOSTypeMap.unmapFlavor(osflavor);
      data = fXContents.getTransferData(flavor);
      flags = fXContents.getDataFlavorFlags(flavor);
    }        
    byte dataBuf[] = TranslationUtils.toByteArray(data);
    try {
      CarbonLock.acquire();
      if(DEBUG)
        System.out.println("-- Save Promise Flavor type="+osflavor+" flags="+flags+" data size="+(dataBuf == null ? 0 : dataBuf.length) );
      check(ScrapFunctions.PutScrapFlavor(fCurScrap, osflavor.toInt(), flags, dataBuf.length, dataBuf));
    } finally {
      CarbonLock.release();
    }    
  }
  
  /**
   * Returns the cached contents while the scrap reference is unchanged; otherwise notifies and
   * clears the old owner and builds a fresh ScrapTransfer over the new scrap.
   */
  public synchronized Transferable getContents(Object requestor) {
    int curScrap;
    try {
      CarbonLock.acquire();
      // Check for having old data
      curScrap = getCurrentScrapRef();
      if (curScrap == fCurScrap && fContents != null) {
        return fContents; // old data is good
      } 
    } finally {
      CarbonLock.release();
    }
    // New data: Get the data out of the new scrap!
    fCurScrap = curScrap;
    currentScrapChanged();
    fContents = new TranslatedTransferable(new ScrapTransfer(fCurScrap));
    return fContents;
  }

    
  /**
   * Kinds 2 and 3 make it re-read the scrap reference; a change releases ownership and cached data
   * without building new contents.
   */
  public synchronized void notify(int kind) {
    // Drop cached contents when notified and the scrap reference has changed
    if (kind == 2 || kind == 3) {
      int curScrap = getCurrentScrapRef();
      if (curScrap != fCurScrap) {
        fCurScrap = curScrap;
        currentScrapChanged();
      }
    }
  }
  
  // ----------------------------------------------------------------------------------------------

  private void clear() {
    try {
      CarbonLock.acquire();
      check(ScrapFunctions.ClearCurrentScrap());
      // Zeroing the reference makes the next comparison with the live scrap treat it as changed.
      fCurScrap = 0;
      currentScrapChanged();
    } finally {
      CarbonLock.release();
    }    
  }

  /**
   * sIntBuf is shared by all callers, so its value is read before the lock is released.
   */
  static int getCurrentScrapRef() {
    try {
      CarbonLock.acquire();
      check(ScrapFunctions.GetCurrentScrap(sIntBuf));
      return sIntBuf[0];
    } finally {
      CarbonLock.release();
    }    
  }

  /**
   * Calls lostOwnership at most once per owner, because the owner is nulled right after.
   */
  private void currentScrapChanged() {
    if (fOwner != null) {
      fOwner.lostOwnership(this, fContents);
      fOwner = null;
    }
    fContents = null;
    fXContents = null;
    fMimeToOSTypeMap = null;
  }
    
  /**
   * Zero means success; each known Scrap Manager code maps to a specific exception type and any
   * other code to a generic MacOSError.
   */
  public static void check(int retCode) {
    if (retCode == 0) return;
    // Handle any special error codes
    switch (retCode) {
    case -50:
      throw new IllegalArgumentException("Illegal argument (paramErr) to Mac OS Scrap Manager function");
    case -102:
      // The requested flavor was not found in the scrap
      throw new IllegalArgumentException("Unknown scrap flavor type");
    case -4990:
      // The scrap reference number was invalid
      throw new IllegalArgumentException("Unknown scrap reference number");
    case -4992:
      throw new MacOSError(retCode, "Error accessing scrap flavor data");
    case -4997:
      throw new MacOSError(retCode, "Illegal flavor flags");
    case -4989:
      // The flavor already exists on the scrap
      throw new IllegalArgumentException("Duplicate scrap flavor type");
    case -108:
      throw new OutOfMemoryError("Not enough memory for Clipboard operation");
    default:    
      throw new MacOSError(retCode, "Error from Scrap Manager");
    }
  }
  
  /**
   * A Transferable that fetches data from the native clipboard
   */
  /* package */ static class ScrapTransfer extends Transfer {
    /**
     * Scrap reference this transfer was built from; reads fail once the live scrap differs.
     */
    private int fRef;
    private OSTypeToMimeMapper fMimeMap;

    ScrapTransfer(int scrapRef) {
      fRef = scrapRef;
      // Get the flavors and mime map
      byte[] mimeMapData = null;
      int nOSFlavors;
      MRJOSType[] osFlavors;
      int[] osFlavorFlags;
      try {
        CarbonLock.acquire();
        // Get the list of flavor types
        check(ScrapFunctions.GetScrapFlavorCount(fRef, sIntBuf));
        // The count is used to size the info array; the list call then writes back how many
        // entries it actually filled, which is what the loop uses.
        int nFlavorInfos = sIntBuf[0];
        ScrapFlavorInfoArray fiArray = new ScrapFlavorInfoArray(nFlavorInfos);
        check(ScrapFunctions.GetScrapFlavorInfoList(fRef, sIntBuf, fiArray.getArray()));
        // Save the number we got back and retrieve and interesting data
        nOSFlavors = sIntBuf[0];
        osFlavors = new MRJOSType[nOSFlavors];
        osFlavorFlags = new int[nOSFlavors];
        for (int i = 0; i < nOSFlavors; i++) {
          osFlavors[i] = new MRJOSType(fiArray.getFlavorType(i));
          osFlavorFlags[i] = fiArray.getFlavorFlags(i);
          // Check for the MIME type mapping, to make the next bit easier
          if (MimeToOSTypeMapper.kTypeMimeMap.equals(osFlavors[i])) {
            // The MIME map is read here, while the flavor list is at hand, because it is needed to
            // turn the OS types into DataFlavors.
            mimeMapData = privGetFlavorData(osFlavors[i]);
          }
        }
      } finally {
        CarbonLock.release();
      }

      // Set the MIME type mapper and use it to register our data flavors
      try {
        fMimeMap = new OSTypeToMimeMapper(mimeMapData);
      } catch (IOException ioe) {
        System.err.println("Unexpected error reading MIME mapping from scrap:");
        ioe.printStackTrace(System.err);
        // An unreadable MIME map falls back to a default mapper, so the transfer can still offer
        // the flavors that mapper recognizes.
        fMimeMap = new OSTypeToMimeMapper();
      }
      for (int i = 0; i < nOSFlavors; i++) {
        DataFlavor flavor = fMimeMap.mapOSType(osFlavors[i]);
        if (flavor != null) {
          // Add the data flavor, and get its scrap flavor flags
          addFlavor(flavor, null);
          try {
            setDataFlavorFlags(flavor, osFlavorFlags[i]);
          } catch (UnsupportedFlavorException ufe) {
            // can't happen here
          }
        }
      }
      freeze();
    }

    protected Object getPromiseData(DataFlavor flava) throws IOException {
      MRJOSType osFlava = fMimeMap.unmapFlavor(flava);
      // OS types the MIME map can't resolve are left to the superclass.
      if(osFlava == null)  // not known what to do with, use super
        return super.getPromiseData(flava);
      return privGetFlavorData(osFlava);
    }
    
    private byte[] privGetFlavorData(MRJOSType osFlavor) {
      try {
        CarbonLock.acquire();
        //Make sure the clipboard hasn't changed since we've known about it
        if(getCurrentScrapRef() != fRef)
          throw new IllegalStateException("Clipboard contents have changed");
        
        // Get the flavor data out of the scrap
        check (ScrapFunctions.GetScrapFlavorSize(fRef, osFlavor.toInt(), sIntBuf));
        // First call gets the flavor's size, second fills a buffer of exactly that size.
        byte dataBuf[] = new byte[sIntBuf[0]];
        check (ScrapFunctions.GetScrapFlavorData(fRef, osFlavor.toInt(), sIntBuf, dataBuf));
        return dataBuf;
      } finally {
        CarbonLock.release();
      }
    }    
  }
    
  
  static private int[] sIntBuf = new int[1]; // Shared buffer for int out-parameters
}
