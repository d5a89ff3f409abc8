/*
 * Implements java.awt.print.PrinterJob on the Carbon printing calls, backed by a native print
 * session and print settings that are created only when first needed. The inner MacPageFormat
 * mirrors a Java PageFormat into a native page-format object and back, and getMacPageFormat routes
 * every Java format through it before native use. print() wraps the page loop in startDoc and
 * endDoc. Each page goes through printPage, which first runs the Printable on a throwaway peek
 * graphics and, only if the page exists, opens a native page with startPage, paints through a
 * PenGraphics and closes it with endPage. Every native result code passes through checkStatus, and
 * cancellation is a flag with its own lock that is checked before and between pages.
 */
package com.apple.mrj.internal.awt.printing;

import com.apple.buckyball.util.CFStringRef;
import com.apple.mrj.internal.awt.frames.SimpleFramePeer;
import com.apple.mrj.internal.awt.graphics.AWTPrinting;
import com.apple.mrj.internal.awt.graphics.CGSGraphics;
import com.apple.mrj.internal.awt.graphics.PenGraphics;
import com.apple.mrj.internal.awt.publicpeers.VToolkit;
import com.apple.mrj.macos.carbon.CarbonLock;
import com.apple.mrj.macos.generated.CFStringRefOpaque;
import com.apple.mrj.macos.generated.PMApplicationFunctions;
import com.apple.mrj.macos.generated.PMCoreFunctions;
import com.apple.mrj.macos.generated.PMPageFormatOpaque;
import com.apple.mrj.macos.generated.PMPrintSessionOpaque;
import com.apple.mrj.macos.generated.PMPrintSettingsOpaque;
import com.apple.mrj.macos.generated.PMRectStruct;
import com.apple.mrj.macos.generated.PMResolutionStruct;

import java.awt.AWTError;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class MacPrinterJob extends PrinterJob {
	/**
	 * PageFormat that owns a native page-format handle in fPageFormat. The Java orientation and
	 * Paper are kept in step with the native object by convertFromJava and convertFromNative, and
	 * both of those need a live session and a live handle or they throw NullPointerException.
	 */
	class MacPageFormat extends PageFormat {
		PMPageFormatOpaque fPageFormat;
		
		/**
		 * Copies orientation and paper from the given format first. It then creates the handle,
		 * loads the session defaults without touching the Java side, and pushes the Java values
		 * into the native object. A failure is only printed, which can leave the object without a
		 * usable handle.
		 */
		public MacPageFormat (PageFormat pPageFormat, PMPrintSessionOpaque pSession) {
			fPageFormat = null;
		
			setOrientation (pPageFormat.getOrientation ());
			setPaper (pPageFormat.getPaper ());
			
			try {
				createNative ();
				
				// update must be false here: with true, convertFromNative would replace the
				// orientation and paper just copied from pPageFormat with the printer defaults.
				setDefault (pSession, false);
				
				convertFromJava (pSession);
			}
			catch (PrinterException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds a format purely from the session's default page format, then reads it back so the
		 * Java orientation and paper reflect those defaults.
		 */
		public MacPageFormat (PMPrintSessionOpaque pSession) {
			fPageFormat = null;
		
			try {
				createNative ();
				
				setDefault (pSession);
				
				convertFromNative (pSession);
			}
			catch (PrinterException e) {
				e.printStackTrace();
			}
		}

		/**
		 * super.clone shares the fPageFormat reference, so the clone gets a newly created handle
		 * and the native contents are copied into it. Otherwise both objects would hold the one
		 * handle that finalize releases. If the copy fails, null is returned.
		 */
		public Object clone () {
            int status;
            
			MacPageFormat pf = (MacPageFormat) super.clone ();
			
			try {
        		pf.createNative ();
        		
				status = PMCoreFunctions.PMCopyPageFormat (fPageFormat, pf.getFormat ());
              
                checkStatus(status);
    		}
    		catch (PrinterException e) {
    			e.printStackTrace ();

    			pf = null;
    		}
			
    		return pf;
		}
		
		/**
		 * Releases the native handle when the object is collected; errors are only printed.
		 */
		public void finalize () {
			try {
				releaseNative ();
			}
			catch (PrinterException e) {
				e.printStackTrace ();
			}
		}
		
		public PMPageFormatOpaque getFormat () {
			return fPageFormat;
		}
		
		/**
		 * Loads the session's default page settings into the native handle. With update true, the
		 * Java orientation and paper are then refreshed from them.
		 */
		private void setDefault (PMPrintSessionOpaque pSession, boolean update) throws PrinterException {
			checkStatus (PMCoreFunctions.PMSessionDefaultPageFormat (pSession, fPageFormat));
			
			if (update) convertFromNative (pSession);
		}
		
		public void setDefault (PMPrintSessionOpaque pSession) throws PrinterException {
			setDefault (pSession, true);
		}
		
		public void validate (PMPrintSessionOpaque pSession) throws PrinterException {
            // The one-byte array receives the native "changed" flag, which is not read; the Java
            // side is refreshed either way.
            byte[] newFormat = new byte[1];
            
			checkStatus (PMCoreFunctions.PMSessionValidatePageFormat (pSession, fPageFormat, newFormat));
			
			convertFromNative (pSession);
		}
		
		/**
		 * The native scale is a percentage applied equally to both axes. For example, 100 gives
		 * the identity and 50 gives a 0.5 scale on x and y.
		 */
		public AffineTransform getTransform () throws PrinterException {
			double scale[] = new double [1];

			checkStatus (PMCoreFunctions.PMGetScale (fPageFormat, scale));
			
			AffineTransform at = new AffineTransform ();
			at.scale (scale[0] / 100.0, scale[0] / 100.0);

			return at;
		}
		
		/**
		 * Native to Java. The format is validated first so the rects read below are consistent.
		 * kPMLandscape maps to REVERSE_LANDSCAPE and kPMReverseLandscape to LANDSCAPE. Reverse
		 * portrait collapses to PORTRAIT because PageFormat has no such constant, and unknown
		 * codes also fall back to PORTRAIT.
		 */
		public void convertFromNative (PMPrintSessionOpaque pSession) throws PrinterException {
			if (pSession == null || pSession.getPointer () == 0) throw new NullPointerException ("Printing out of order");
			if (fPageFormat == null || fPageFormat.getPointer () == 0) throw new NullPointerException ("Printing out of order");
			
			byte[] newFormat = new byte[1]; 
			checkStatus(PMCoreFunctions.PMSessionValidatePageFormat (pSession, fPageFormat, newFormat));
			
			short[] orientation = new short[1];
			checkStatus (PMCoreFunctions.PMGetOrientation (fPageFormat, orientation));
			switch (orientation [0]) {
				case 1:				// kPMPortrait:
					setOrientation (PageFormat.PORTRAIT);
					break;
				case 2:				// kPMLandscape:
					setOrientation (PageFormat.REVERSE_LANDSCAPE);
					break;
				case 3:				// kPMReversePortrait:
					setOrientation (PageFormat.PORTRAIT);
					break;
				case 4:				// kPMReverseLandscape:
					setOrientation (PageFormat.LANDSCAPE);
					break;
				default:
					setOrientation (PageFormat.PORTRAIT);
					break;
			}
			
			Paper p = new Paper ();
			
			PMResolutionStruct resolution = new PMResolutionStruct ();
			checkStatus (PMCoreFunctions.PMGetResolution (fPageFormat, resolution));

			// Factors from native units to Java's 1/72-inch units, given the format's resolution.
			// For example, a resolution of 144 gives 0.5, so a rect width of 1224 becomes 612.
			double h_conversion = JAVA_SIZE_UNIT / resolution.getHRes ();
			double v_conversion = JAVA_SIZE_UNIT / resolution.getVRes ();
			
			// Modify Paper size
			PMRectStruct pageRect = new PMRectStruct ();
			checkStatus (PMCoreFunctions.PMGetUnadjustedPageRect (fPageFormat, pageRect));
			
			PMRectStruct paperRect = new PMRectStruct ();
			checkStatus (PMCoreFunctions.PMGetUnadjustedPaperRect (fPageFormat, paperRect));

            // The paper rect is taken as relative to the page rect's origin, so its negated left
            // and top become the imageable origin on the paper. A paper rect starting at (-18,
            // -18) puts the imageable area at (18, 18).
            double dLeft = -paperRect.getLeft () * h_conversion;
            double dTop = -paperRect.getTop () * v_conversion;
            double dWidth = (pageRect.getRight() - pageRect.getLeft ()) * h_conversion;
            double dHeight = (pageRect.getBottom () - pageRect.getTop ()) * v_conversion;

			p.setImageableArea (dLeft, dTop, dWidth, dHeight);
			
            // The paper size is the full extent of the paper rect, converted with the same factors
            // as above.
            dWidth = (paperRect.getRight () - paperRect.getLeft ()) * h_conversion;
            dHeight = (paperRect.getBottom () - paperRect.getTop ()) * v_conversion;

			p.setSize (dWidth, dHeight);
			
			setPaper (p);
		}
		
		/**
		 * Java to native, the inverse of convertFromNative. LANDSCAPE is written as 4 and
		 * REVERSE_LANDSCAPE as 2, so a round trip restores the original Java orientation; any
		 * other value is written as portrait.
		 */
		public void convertFromJava (PMPrintSessionOpaque pSession) throws PrinterException {
			int status;
			
			if (pSession == null || pSession.getPointer () == 0) throw new NullPointerException ("Printing out of order");
			if (fPageFormat == null || fPageFormat.getPointer () == 0) throw new NullPointerException ("Printing out of order");

			// Set page orientation
			switch (getOrientation()) {
				case PageFormat.PORTRAIT:
					status = PMCoreFunctions.PMSetOrientation (fPageFormat, (short)1, false);
					break;
				case PageFormat.LANDSCAPE:
					status = PMCoreFunctions.PMSetOrientation (fPageFormat, (short)4, false);
					break;
				case PageFormat.REVERSE_LANDSCAPE:
					status = PMCoreFunctions.PMSetOrientation (fPageFormat, (short)2, false);
					break;
				default:
					status = PMCoreFunctions.PMSetOrientation (fPageFormat, (short)1, false);
					break;
			}

			checkStatus (status);
			
			// Get page resolution
			PMResolutionStruct resolution = new PMResolutionStruct ();
			checkStatus (PMCoreFunctions.PMGetResolution (fPageFormat, resolution));
			
			// Inverse factors: points times resolution over 72. At a resolution of 144, a width of
			// 612 points becomes 1224.
			double h_conversion = resolution.getHRes () / JAVA_SIZE_UNIT;
			double v_conversion = resolution.getVRes () / JAVA_SIZE_UNIT;
			
			// Set page area
            PMRectStruct r = new PMRectStruct();
			
			Paper p = getPaper ();
			
            // The adjusted page rect is set at origin (0, 0) with the imageable size.
            double dLeft = 0;
            double dTop = 0;
            double dWidth = p.getImageableWidth() * h_conversion;
            double dHeight = p.getImageableHeight() * v_conversion;

            r.setLeft (dLeft);
            r.setTop (dTop);
            r.setRight (r.getLeft () + dWidth);
            r.setBottom (r.getTop () + dHeight);

			checkStatus(PMCoreFunctions.PMSetAdjustedPageRect (fPageFormat, r));
            
            // The paper rect starts at the negated imageable origin, so the page rect stays at the
            // origin. Imageable (18, 18) gives a paper rect starting at (-18, -18), which is what
            // convertFromNative's negation undoes.
            dLeft = -p.getImageableX() * h_conversion;
            dTop = -p.getImageableY() * v_conversion;
            dWidth = p.getWidth() * h_conversion;
            dHeight = p.getHeight() * v_conversion;
        
            r.setLeft (dLeft);
            r.setTop (dTop);
            r.setRight (r.getLeft () + dWidth);
            r.setBottom (r.getTop () + dHeight);
            
            checkStatus(PMCoreFunctions.PMSetUnadjustedPaperRect (fPageFormat, r));
            
			// validate ends with convertFromNative, so the Java fields take on whatever the
			// session adjusted.
			validate (pSession);
		}
		
		/**
		 * The native call writes the new handle into the one-element array. Callers use this only
		 * on objects without a handle (the constructors and the clone), because any previous
		 * handle is replaced, not released.
		 */
		private void createNative () throws PrinterException {
			int[] pageFormat = new int[1];
			
			checkStatus(PMCoreFunctions.PMCreatePageFormat (pageFormat));
				
			fPageFormat = new PMPageFormatOpaque (pageFormat[0]);
		}
		
		/**
		 * A null or zero handle is skipped and the field is cleared afterwards, so a second call
		 * does nothing.
		 */
		private void releaseNative () throws PrinterException {
			if (fPageFormat != null && fPageFormat.getPointer () != 0) {
				checkStatus(PMCoreFunctions.PMRelease (fPageFormat.getPointer ()));
			}
			
			fPageFormat = null;
		}
		
		/**
		 * Dumps both the Java view and the native values. If a native query fails, the error is
		 * printed and the text gathered so far is still returned.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer ();
			
			sb.append ("PageFormat:\n");
			sb.append ("\t" + "orientation: ");
			switch (getOrientation()) {
				case PageFormat.PORTRAIT:
					sb.append ("PORTRAIT");
					break;
				case PageFormat.LANDSCAPE:
					sb.append ("LANDSCAPE");
					break;
				case PageFormat.REVERSE_LANDSCAPE:
					sb.append ("REVERSE_LANDSCAPE");
					break;
				default:
					sb.append ("unknown");
					break;
			}
			sb.append ("\n");
			
			Paper p = getPaper ();
			sb.append ("\tPhysical (h, w): ");
			sb.append("(" + p.getHeight() + ", " + p.getWidth() + ")" + "\n");
			sb.append ("\tImageable (x, y, h, w): ");
			sb.append("(" + p.getImageableX() + ", " + p.getImageableY() + ", " + p.getImageableWidth() + ", " + p.getImageableHeight() + ")");
			sb.append ("\n");

            try {
    			sb.append ("PMPageFormat:\n");
    
    			sb.append ("\t" + "orientation: ");
    			short orientation[] = new short[1];
                checkStatus(PMCoreFunctions.PMGetOrientation (fPageFormat, orientation));
    			switch (orientation [0]) {
    				case 1:				// kPMPortrait:
    					sb.append ("kPMPortrait");
    					break;
    				case 2:				// kPMLandscape:
    					sb.append ("kPMLandscape");
    					break;
    				case 3:				// kPMReversePortrait:
    					sb.append ("kPMReversePortrait");
    					break;
    				case 4:				// kPMReverseLandscape:
    					sb.append ("kPMReverseLandscape");
    					break;
    				default:
    					sb.append ("unknown");
    					break;
    			}
    			sb.append (" ");
    
    			double scale[] = new double [1];
                checkStatus(PMCoreFunctions.PMGetScale (fPageFormat, scale));
    			sb.append ("Scale: " + scale[0]);
    			sb.append (" ");
    			
    			PMResolutionStruct res = new PMResolutionStruct ();
                checkStatus(PMCoreFunctions.PMGetResolution (fPageFormat, res));
    			sb.append ("Resolution (h, v): " + res.getHRes() + ", " + res.getVRes());
    			sb.append ("\n");
    			
    			PMRectStruct rect = new PMRectStruct ();
                checkStatus(PMCoreFunctions.PMGetUnadjustedPageRect (fPageFormat, rect));
    			sb.append ("\t" + "UnadjustedPageRect (l, t, r, b): " 
                            + "(" 
                            + rect.getLeft () + ", "
                            + rect.getTop () + ", "
                            + rect.getRight () + ", "
                            + rect.getBottom () + ")" + "\n");
                // The same rect struct is reused for each of the four queries; each result is
                // appended before the next query overwrites it.
                checkStatus(PMCoreFunctions.PMGetAdjustedPageRect (fPageFormat, rect));
    			sb.append ("\t" + "AdjustedPageRect (l, t, r, b): " 
                            + "(" 
                            + rect.getLeft () + ", "
                            + rect.getTop () + ", "
                            + rect.getRight () + ", "
                            + rect.getBottom () + ")" + "\n");

                checkStatus(PMCoreFunctions.PMGetUnadjustedPaperRect (fPageFormat, rect));
    			sb.append ("\t" + "UnadjustedPaperRect (l, t, r, b): " 
                            + "(" 
                            + rect.getLeft () + ", "
                            + rect.getTop () + ", "
                            + rect.getRight () + ", "
                            + rect.getBottom () + ")" + "\n");
                checkStatus(PMCoreFunctions.PMGetAdjustedPaperRect (fPageFormat, rect));
    			sb.append ("\t" + "AdjustedPaperRect (l, t, r, b): " 
                            + "(" 
                            + rect.getLeft () + ", "
                            + rect.getTop () + ", "
                            + rect.getRight () + ", "
                            + rect.getBottom () + ")");
                            
            }
            catch (PrinterException e) {
                e.printStackTrace();
            }

			return sb.toString();
		}
	}
	
	private static final String kPropPrintToImage = "com.apple.mrj.print-to-image";
	
	static {
	    // kSharedPrintingContext is true when the property is missing or exactly "false". Any
	    // other value, such as "true", makes printPage render each page through an offscreen
	    // image.
	    String shared = VToolkit.getSystemProperty (kPropPrintToImage, "false");
        kSharedPrintingContext = "false".equals (shared);
	}

	static final boolean kDebug = false;
	
	/**
	 * When true, the Printable draws straight onto the PenGraphics. When false, it draws into an
	 * offscreen image that is then drawn onto the page.
	 */
	static boolean kSharedPrintingContext;
	
	/**
	 * Java page geometry is measured in 1/72-inch units.
	 */
	private static final double JAVA_SIZE_UNIT = 72.0;
	
	/**
	 * -1 means no range was set. getFirstPage then reports 0, and print treats a last page of -1
	 * as open-ended.
	 */
	private int mFirstPage = -1;
	private int mLastPage = -1;
	private Pageable mDocument = new Book ();
	private boolean mCancelled = false;
	private Object mCancelLock = new Object ();
	private static final String kPMGraphicsContextCoreGraphics = "com.apple.graphicscontext.coregraphics";
	
	/**
	 * Created on demand by createPMSession and createPMPrintSettings and released in finalize.
	 */
	public PMPrintSessionOpaque fPrintSession = null;
	public PMPrintSettingsOpaque fPrintSettings = null;
	/**
	 * CoreGraphics context of the page most recently opened by startPage; it is -1 until the first
	 * page.
	 */
	int fCGContext = -1;
	/**
	 * Created on demand by getHost; print resets it to null so each job starts with a new host.
	 */
	private PrintingGraphicsHost fHost = null;
	/**
	 * Key naming the kind of graphics context that startPage requests from the session.
	 */
	CFStringRefOpaque fPMGraphicsContextCoreGraphics = new CFStringRefOpaque (
	    new CFStringRef(kPMGraphicsContextCoreGraphics).getRef());
	
	/**
	 * If session creation fails before the session is stored, fPrintSession stays null and later
	 * create calls try again.
	 */
	public MacPrinterJob () {
		try {
            Toolkit.getDefaultToolkit();
            createPMSession ();
		} catch (Exception e) {
            // ignored; a missing session fails later on use
        }
	}

    public String toString() {
        return "MacPrinterJob \n   mDocument = " + mDocument;
    }

	/**
	 * Releases the session and settings under the job's lock and keeps the first nonzero release
	 * code. checkStatus then throws for that code, but the exception is discarded, so finalize
	 * never throws.
	 */
	protected void finalize () {
		int status = 0;
        int iStatus = 0; 
        
		synchronized (this) {
			if (fPrintSession != null && fPrintSession.getPointer () != 0) {
                iStatus = PMCoreFunctions.PMRelease (fPrintSession.getPointer ());
                if (iStatus != 0) status = iStatus;
            }
			fPrintSession = null;
			if (fPrintSettings != null && fPrintSettings.getPointer () != 0) {
                iStatus = PMCoreFunctions.PMRelease (fPrintSettings.getPointer ());
                if ((iStatus != 0) && (status == 0)) status = iStatus;
            }
			fPrintSettings = null;
		}

        try {
            checkStatus(status);
        } catch (Exception e) {}
	}
	
	/**
	 * Opens a native page and must be paired with endPage. It reads the unadjusted page rect and
	 * the adjusted paper rect, then begins the page under the Carbon lock. Next it fetches the
	 * page's CoreGraphics context, translates it by (page rect left, paper height), and scales it
	 * by the inverse of the format's scale. For example, a 50% scale (0.5) scales the context by
	 * 2.
	 */
	private synchronized void startPage (PageFormat format, Printable painter, int index) throws PrinterException {
		if (fPrintSession == null || fPrintSession.getPointer () == 0) throw new NullPointerException ("Printing out of order");

        int status;
            
			MacPageFormat mf = getMacPageFormat (format);
			
			PMRectStruct pageRect = new PMRectStruct ();
			checkStatus(PMCoreFunctions.PMGetUnadjustedPageRect (mf.getFormat(), pageRect));
            
            PMRectStruct paperRect = new PMRectStruct();
            checkStatus(PMCoreFunctions.PMGetAdjustedPaperRect(mf.getFormat(), paperRect));

            try {
                CarbonLock.acquire();
			    status = PMApplicationFunctions.PMSessionBeginPage (fPrintSession, mf.getFormat (), pageRect);
            } finally {
                CarbonLock.release();
            }

            checkStatus (status);
			
			int[] fCGGrafPtr = new int [1];
			checkStatus(PMCoreFunctions.PMSessionGetGraphicsContext (fPrintSession, fPMGraphicsContextCoreGraphics, fCGGrafPtr));
			fCGContext = fCGGrafPtr[0];

			float x = (float) pageRect.getLeft ();
			float y = (float) (paperRect.getBottom () - paperRect.getTop ());
			CGSGraphics.CGContextTranslateCTM (fCGContext, x, y);

			AffineTransform at = mf.getTransform ();

			float h_scale = (float) (1.0 / at.getScaleX());
			float v_scale = (float) (1.0 / at.getScaleY());
			CGSGraphics.CGContextScaleCTM (fCGContext, h_scale, v_scale);
	}

	/**
	 * Closes the page opened by startPage. printPage calls it in a finally block so that a page is
	 * ended even when painting throws.
	 */
	private synchronized void endPage (PageFormat format, Printable painter, int index) throws PrinterException {
		if (fPrintSession == null || fPrintSession.getPointer () == 0) throw new NullPointerException ("Printing out of order");

        int status;
            
        try {
            CarbonLock.acquire();
		    status = PMApplicationFunctions.PMSessionEndPage (fPrintSession);
        } finally {
            CarbonLock.release();
        }
        checkStatus (status);
	}
	
	/**
	 * Builds a format from the session defaults, passes it through defaultPage, and wraps it with
	 * the painter in an OpenBook.
	 */
	public synchronized void setPrintable (Printable painter) {		
		setPageable (new OpenBook (defaultPage (new MacPageFormat (fPrintSession)), painter));
	}
	
	public void setPrintable (Printable painter, PageFormat format) {
		setPageable (new OpenBook (format, painter));
	}

	/**
	 * null is rejected; any other document replaces the current one.
	 */
	public void setPageable (Pageable document) throws NullPointerException {
		if (document == null) {
    		throw new NullPointerException();
        } else {
            mDocument = document;
        }
	}

    /**
     * firstPage defaults to 0. The loop stops after lastPage, or at the first status other than
     * PAGE_EXISTS, so a document of unknown length ends when printPage returns NO_SUCH_PAGE.
     * endDoc runs in the finally block even on cancel or error.
     */
    public synchronized void print () throws PrinterException {
        mDocument.getNumberOfPages();
        int pageIndex;

        int firstPage = getFirstPage ();
        int lastPage = getLastPage ();
        
        // without an explicit last page, stop at the document's page count when it is known
        if (lastPage == -1 && mDocument.getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES) {
            // For example, a five-page book with no range set prints pages 0 to 4.
            lastPage = mDocument.getNumberOfPages() - 1;
        }

        int status = Printable.PAGE_EXISTS;
        fHost = null;
        
        try {

            startDoc ();
            // A cancel is checked right after the document begins and again before each page.
            if (isCancelled()) throw new PrinterAbortException();
            
            pageIndex = firstPage;
        
            while (((pageIndex <= lastPage) || (lastPage == -1)) && status == Printable.PAGE_EXISTS) {		
                if (isCancelled()) throw new PrinterAbortException();
                status = printPage (mDocument, pageIndex);
                pageIndex++;
            }
        } finally {
		    endDoc ();
        }
	 }

	/**
	 * Returns a MacPageFormat loaded with the session defaults, or a clone of pf if anything
	 * fails. A MacPageFormat argument is itself updated and returned, because getMacPageFormat
	 * reuses it.
	 */
	public synchronized PageFormat defaultPage (PageFormat pf) {
    	PageFormat result = null;
        try {
            createPMSession ();

    		MacPageFormat mf = getMacPageFormat (pf);
    			
    		mf.setDefault (fPrintSession);
    		result = mf;
        } catch (Exception e) {
            // will be null so we continue
        }
		
		if (result == null) {
    		result = (PageFormat) pf.clone ();
        }
			
		return result;
	}
	
	/**
	 * Same pattern as defaultPage, but lets the session validate and adjust the format instead of
	 * loading defaults.
	 */
	public synchronized PageFormat validatePage (PageFormat pf) {
        PageFormat result = null;

        try {
            createPMSession ();
    		MacPageFormat mf = getMacPageFormat (pf);

    		mf.validate (fPrintSession);
    		result = mf;
        } catch (Exception e) {
            
        }

		if (result == null) {
            result = (PageFormat) pf.clone ();
        }
		
		return result;
	}

	/**
	 * Any failure is swallowed and the call then has no effect.
	 */
	public synchronized void setCopies (int copies) { 
        try {
            createPMSession ();
            createPMPrintSettings ();
            checkStatus(PMCoreFunctions.PMSetCopies (fPrintSettings, copies, false));
        } catch (Exception e) {
            
        }
	}
	
	/**
	 * Returns 1 when the settings cannot be read.
	 */
	public synchronized int getCopies () { 
        int copies = 1;

        try {
            createPMSession ();
            createPMPrintSettings ();
            
            int[] c = new int[1];
            checkStatus(PMCoreFunctions.PMGetCopies (fPrintSettings, c));
            copies = c[0];
        } catch (Exception e) {
            
        }
        
        return copies;
	}
	
	public String getUserName () {
		return VToolkit.getSystemProperty ("user.name", null);
	}

	/**
	 * A null name is rejected before any native work; native errors are swallowed.
	 */
	public synchronized void setJobName (String jobName) { 
        if (null == jobName) throw new NullPointerException();
		
        try {
            createPMSession ();
            createPMPrintSettings ();

            CFStringRef str = new CFStringRef (jobName);
            CFStringRefOpaque js = new CFStringRefOpaque (str.getRef ());
            checkStatus(PMCoreFunctions.PMSetJobNameCFString (fPrintSettings, js));
        } catch (Exception e) {
            
        }
	}
	
	/**
	 * Wraps the string handle returned by the settings; returns an empty string if the lookup
	 * fails.
	 */
	public synchronized String getJobName () {
		String name = new String ();
		
        try {
            createPMSession ();
            createPMPrintSettings ();

            int[] js = new int [1];
            checkStatus(PMCoreFunctions.PMGetJobNameCFString (fPrintSettings, js));
            
            CFStringRef str = new CFStringRef (js[0]);
            name = str.asString();
        } catch (Exception e) {
            
        }
		
		return name;
	}
	
	/**
	 * A negative bound clears both to -1. A last page below the first is raised to the first, so
	 * (5, 2) becomes (5, 5).
	 */
	protected void setPageRange (int firstPage, int lastPage) {
		if (firstPage < 0 || lastPage < 0) {
			mFirstPage = -1;
			mLastPage = -1;
		}
		else {
			mFirstPage = firstPage;
			mLastPage = lastPage;
		}
		
		if (mLastPage < mFirstPage) {
			mLastPage = mFirstPage;
		}
	}
	
	protected int getFirstPage () {
		int firstPage = mFirstPage;
		if (firstPage == -1)
			firstPage = 0;
		
		return firstPage; 
	}
	
	protected int getLastPage () { 
		return mLastPage; 
	}
	
	/**
	 * Creates the session and settings if needed, begins the native document with the first page's
	 * format under the Carbon lock, then clears the cancel flag. A cancel requested before this
	 * point is therefore discarded.
	 */
	private synchronized void startDoc () throws PrinterException {
		createPMSession ();
		createPMPrintSettings ();
		
		MacPageFormat mf = getFirstPageFormat ();

        int status;

        try {
            CarbonLock.acquire();
            status = PMApplicationFunctions.PMSessionBeginDocument (fPrintSession, fPrintSettings, mf.getFormat ());
        } finally {
            CarbonLock.release();
        }

        checkStatus (status);
		
        synchronized (mCancelLock) {
            mCancelled = false;
        }
	}
	
	/**
	 * Ends the native document and clears the cancel flag, so the next print starts uncancelled.
	 */
	private synchronized void endDoc () throws PrinterException {
		if (fPrintSession == null || fPrintSession.getPointer () == 0) throw new NullPointerException ("Printing out of order");
		
        int status;

        try {
            CarbonLock.acquire();
		    status = PMApplicationFunctions.PMSessionEndDocument (fPrintSession);
        } finally {
            CarbonLock.release();
        }

        checkStatus (status);
			
        synchronized (mCancelLock) {
            mCancelled = false;
        }
	}
	
	/**
	 * Renders a page in two passes. The first pass paints into a throwaway ARGB image of page size
	 * through a PeekGraphics, to learn the Printable's status without opening a native page. Only
	 * if that returns PAGE_EXISTS is a native page opened and the Printable run again. An
	 * IndexOutOfBoundsException from the document becomes NO_SUCH_PAGE, which ends the loop in
	 * print.
	 */
	protected int printPage (Pageable document, int pageIndex) throws PrinterException {

	    PageFormat format;
	    Printable printer;
	    
	    try {
	        format = document.getPageFormat(pageIndex);
        	printer = document.getPrintable(pageIndex);	
	    } catch (IndexOutOfBoundsException e) {
	        return Printable.NO_SUCH_PAGE;
	    }
	    
        format.getPaper();
        MacPageFormat mf = getMacPageFormat(format);
        AffineTransform pageTransform = mf.getTransform();
        
		Rectangle2D.Double deviceRect = new Rectangle2D.Double();

        // The device rect is the imageable area scaled by the page scale. For example, an
        // imageable x of 72 at scale 0.5 gives 36.
        deviceRect.x = format.getImageableX() * pageTransform.getScaleX();
        deviceRect.y = format.getImageableY() * pageTransform.getScaleY();
        deviceRect.width = format.getImageableWidth() * pageTransform.getScaleX();
        deviceRect.height = format.getImageableHeight() * pageTransform.getScaleY();

		PrintingGraphicsHost host = getHost ();
		host.setBounds (deviceRect);
		
        int status = Printable.PAGE_EXISTS;
		
        {
        // create a peek graphics to run the pass
        BufferedImage bi = new BufferedImage ((int)Math.round(format.getWidth()), (int)Math.round(format.getHeight()), BufferedImage.TYPE_INT_ARGB);
		PeekGraphics ag = createPeekGraphics (bi.createGraphics (), this, getHost ());
		ag.scale (pageTransform.getScaleX(), pageTransform.getScaleY());
		initPrinterGraphics (ag, deviceRect);
        status = printer.print(ag, format, pageIndex);
		ag.dispose ();
		ag = null;
        }
		
		// Cancellation is checked between the two passes, so a cancelled job never opens this
		// page.
		if (isCancelled()) throw new PrinterAbortException();

		// if we have data on the page then we will render it
		if (status == Printable.PAGE_EXISTS) {
			try {		
				startPage (format, printer, pageIndex);

				// The pen is reset so that each page starts with fresh host pen state.
				host.resetPen ();
                PenGraphics pg = new PenGraphics(host);
                if (pg == null) throw new PrinterAbortException ();
				
				initPrinterGraphics (pg, deviceRect);

                if (kSharedPrintingContext) {
                    status = printer.print (pg, format, pageIndex);
                }
                else {
                    // render into an offscreen image of the imageable area, then draw that image
                    BufferedImage bi = host.getConfiguration().createCompatibleImage ((int)Math.round(deviceRect.getWidth()), (int)Math.round(deviceRect.getHeight()));
                    status = printer.print (bi.createGraphics(), format, pageIndex);
                    pg.drawImage (bi, 0, 0, null);
                }

				pg.dispose ();
				pg = null;
			}
			finally {
				endPage (format, printer, pageIndex);
			}
		}
		
		return status; 
	}
		
	/**
	 * Only sets the flag. print checks it before and between pages and then throws
	 * PrinterAbortException.
	 */
	public void cancel () { 
        synchronized (mCancelLock) {
		    mCancelled = true;
        }
	}
	
	public boolean isCancelled () { 
        synchronized (mCancelLock) {
		    return mCancelled; 
        }
	}
    
	protected Pageable getPageable () { 
		return mDocument; 
    }
	
	static PeekGraphics createPeekGraphics (Graphics2D base, PrinterJob pj, PrintingGraphicsHost host) {
		return new PeekGraphics (base, pj, host);
	}
	
	/**
	 * Clips to the device-space imageable area and sets black as the starting paint for both
	 * passes.
	 */
	private void initPrinterGraphics (Graphics2D g, Rectangle2D deviceRect) {
		Graphics2D g2d = g;
		g2d.setClip (deviceRect);
		g2d.setPaint (Color.black);
	}	
	
	/**
	 * Creates the host on first use; it is shared by both passes of every page in a job.
	 */
	private synchronized PrintingGraphicsHost getHost () {
		if (fHost == null) fHost = new PrintingGraphicsHost (this);
		return fHost;
	}

	/**
	 * Returns the scale transform of the document's first page format, or null if it cannot be
	 * read.
	 */
	public AffineTransform getTransform () {
        AffineTransform t = null;
        try {
            t = getFirstPageFormat().getTransform ();
        } catch (PrinterException e) {
            e.printStackTrace ();
        }
        
		return t;
	}

	/**
	 * Shows the page-setup dialog for a native copy of pf. On acceptance, the refreshed
	 * MacPageFormat is returned, or a clone of pf if the refresh failed. On cancel, or an error
	 * before acceptance, pf itself is returned.
	 */
	public synchronized PageFormat pageDialog (PageFormat pf) {
		PageFormat result = null;
		boolean accepted = false;

        try {
            createPMSession ();

    		MacPageFormat mf = getMacPageFormat (pf);
    		
            accepted = printingSheet (mf.getFormat (), true);
            if (accepted) {
                mf.convertFromNative (fPrintSession);
                result = mf;
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }

		if (accepted && result == null) {
            result = (PageFormat) pf.clone ();
        }
		
		return accepted ? result : pf;
	}

	/**
	 * Pushes the page range into the native settings before the dialog and reads it back only if
	 * the user accepts. Any exception makes the result false.
	 */
	public synchronized boolean printDialog () {
		MacPageFormat mf = null;
		boolean accepted = false;

        try {
            createPMSession ();
            createPMPrintSettings ();
            
            convertPrintSettingsJavaToNative ();
            
            mf = getFirstPageFormat ();
            
            accepted = printingSheet (mf.getFormat (), false);
            if (accepted) {
                mf.convertFromNative (fPrintSession);
                convertPrintSettingsNativeToJava ();
            }
        } catch (Exception e) {
            accepted = false;
        }

		return accepted;
	}
	
    /**
     * Zero means success. Known printing codes get named messages, and every other nonzero code
     * gets a generic one. All of them are thrown as PrinterAbortException.
     */
    private static void checkStatus (int status) throws PrinterException {
		if (0 == status) return;

		StringBuffer errMsg = new StringBuffer();

        switch (status) {
            case -30881:
                errMsg.append("kPMObjectInUse: " + (-30881)
                               + ": the object is in use");
                break;
            case -30880:
                errMsg.append("kPMInvalidPrinter: " + (-30880)
                               + ": the printer reference is invalid");
                break;
            case -30879:
                errMsg.append("kPMInvalidPrintSession: " + (-30879)
                               + ": the print session is invalid");
                break;
            case -30878:
                errMsg.append("kPMLockIgnored: " + (-30878)
                               + ": the lock value was ignored");
                break;
            case -30877:
                errMsg.append("kPMValueOutOfRange: " + (-30877)
                               + ": a value passed in is out of range");
                break;
            case -30876:
                errMsg.append("kPMInvalidPageFormat: " + (-30876)
                               + ": the pageformat reference is invalid");
                break;
            case -30875:
                errMsg.append("kPMInvalidPrintSettings: " + (-30875)
                               + ": the printsettings reference is invalid");
                break;
            case -30874:
                errMsg.append("kPMNoSuchEntry: " + (-30874)
                               + ": no such entry");
                break;
            case -30873:
                errMsg.append("kPMNotImplemented: " + (-30873)
                               + ": this API call is not supported");
                break;
            case -30871:
                errMsg.append("kPMOutOfScope: " + (-30871)
                               + ": an API call is out of scope");
                break;
            case -30870:
                errMsg.append("kPMGeneralError: " + (-30870)
                               + ": ");
                break;
            case -50:
                errMsg.append("kPMInvalidParameter: " + (-50)
                              + ": a required parameter is missing or invalid");
                break;
            default:

                errMsg.append("a non printing error occurred: " + status);
                break;
        }

      throw new PrinterAbortException (errMsg.toString ());
    }		


	/**
	 * Creates the session only once. Its pointer goes through AWTPrintCGAdjustment right after
	 * creation, and the session is kept even if that step reports an error.
	 */
	private synchronized void createPMSession () throws PrinterException {
		if (fPrintSession == null) {
			int[] createdSession = new int[1];
            int iStatus = 0;
            
			checkStatus(PMCoreFunctions.PMCreateSession (createdSession));
			fPrintSession = new PMPrintSessionOpaque (createdSession[0]);
            iStatus = AWTPrinting.AWTPrintCGAdjustment(fPrintSession.getPointer ());
            checkStatus(iStatus);
		}
	}
	
	/**
	 * The first call creates the settings and fills them with the session defaults; later calls
	 * only revalidate the existing settings against the session.
	 */
	private synchronized void createPMPrintSettings () throws PrinterException {
		createPMSession ();
		
		if (fPrintSettings == null) {
			int[] createdSettings = new int[1];
			checkStatus(PMCoreFunctions.PMCreatePrintSettings (createdSettings));
			fPrintSettings = new PMPrintSettingsOpaque (createdSettings[0]);

			checkStatus(PMCoreFunctions.PMSessionDefaultPrintSettings (fPrintSession, fPrintSettings));
		}
		else {
			byte[] validate = new byte[1];
			checkStatus(PMCoreFunctions.PMSessionValidatePrintSettings(fPrintSession, fPrintSettings, validate));
		}
	}
			
	/**
	 * A sheet parent is used only when the use-sheets property is "true" and a window has focus. A
	 * focused frame or dialog becomes the parent, and a focused plain window raises AWTError. The
	 * dialog is shown on the event thread, through invokeAndWait from other threads. Its status is
	 * checked after it closes, and it is disposed in a finally block.
	 */
	private boolean printingSheet (PMPageFormatOpaque pf, boolean isPageDialog) throws Exception {
		VPrintDialog pd = null;
		boolean ok = 1 == 0;
        int statusCode = 0;
		
		boolean sheetsOK = "true".equals (VToolkit.getSystemProperty ("com.apple.mrj.application.use-sheets", "false"));
		SimpleFramePeer focused = null;
		if (sheetsOK) {
		    focused = SimpleFramePeer.getFocusedWindow ();
		}
		
		if (focused == null) {
			pd = new VPrintDialog (this, pf, isPageDialog);
		}
		else if (focused.isFrame ()) {
			pd = new VPrintDialog ((Frame) focused.getComponent (), focused.getMacWindow (), this, pf, isPageDialog);
		}
		else if (focused.isDialog ()) {
			pd = new VPrintDialog ((Dialog) focused.getComponent (), focused.getMacWindow (), this, pf, isPageDialog);
		}
		else {
			throw new AWTError ("Parent of Printing Dialog is a Window, and Dialog doesn't have a super ctor for this.");
		}
		
		// JDK 17's Dialog.show starts its modal loop only after the peer's setVisible: shown on the
		// event thread, the dialog gets the hide its peer posts there once that loop runs.
		if (EventQueue.isDispatchThread ())
			pd.show ();
		else
			EventQueue.invokeAndWait (pd::show);
		try {
    		// A nonzero dialog status throws before the accepted flag is read.
    		statusCode = pd.getStatus();
            checkStatus(statusCode);
    		ok = pd.isAccepted ();
        } finally {
		    pd.dispose ();
            pd = null;
        }
		
		return ok;
	}

	/**
	 * A MacPageFormat is reused in place after its Java fields are pushed to native. Any other
	 * format is wrapped in a new MacPageFormat built from it. Either way the result has been
	 * validated by the session.
	 */
	private synchronized MacPageFormat getMacPageFormat (PageFormat pf) throws PrinterException {
		MacPageFormat mf = null;
		if (pf instanceof MacPageFormat) {
			mf = (MacPageFormat) pf;
			
			mf.convertFromJava (fPrintSession);
		}
		else {
			mf = new MacPageFormat (pf, fPrintSession);
		}
		
		return mf;
	}

	/**
	 * Uses the document's page 0 when it exists; otherwise, including when the document throws
	 * IndexOutOfBoundsException or returns null, it uses a format built from the session defaults.
	 */
	private synchronized MacPageFormat getFirstPageFormat () throws PrinterException {
		MacPageFormat mf = null;
		
		PageFormat pf;
		try {
		    pf = getPageable ().getPageFormat (0);
		} catch (IndexOutOfBoundsException e) {
		    pf = null;
		}
		
		if (pf != null) {			
			mf = getMacPageFormat (pf);
		}
		else {
			mf = new MacPageFormat (fPrintSession);
		}
		
		return mf;
	}
	
	/**
	 * Java pages are 0-based and native pages 1-based. First page 0 with five document pages gives
	 * native range 1 to 5. An unknown or zero page count sends -1 as the last page.
	 */
	private synchronized void convertPrintSettingsJavaToNative () throws PrinterException {
		int newFirstPage = getFirstPage ();
		int newLastPage = newFirstPage;
		int docCount = getPageable ().getNumberOfPages ();
		
		if (docCount == Pageable.UNKNOWN_NUMBER_OF_PAGES || docCount == 0)
			newLastPage = -1;
		else
			newLastPage = newFirstPage + docCount;
		
		checkStatus (PMCoreFunctions.PMSetPageRange (fPrintSettings, newFirstPage + 1, newLastPage));
	}
	
	/**
	 * Converts native 1-based pages back to 0-based: native 1 to 5 becomes 0 to 4. A native last
	 * page of -1 is passed through, so setPageRange clears the range to -1, -1.
	 */
	private synchronized void convertPrintSettingsNativeToJava () throws PrinterException {
		int[] newFirstPage = new int[1];
		int[] newLastPage = new int[1];
				
		checkStatus (PMCoreFunctions.PMGetFirstPage (fPrintSettings, newFirstPage));
		checkStatus (PMCoreFunctions.PMGetLastPage (fPrintSettings, newLastPage));
		
		if (newLastPage[0] == -1)
			newLastPage[0] = -1;
		else
			newLastPage[0]--;

		setPageRange (newFirstPage[0] - 1, newLastPage[0]);
	}
}
