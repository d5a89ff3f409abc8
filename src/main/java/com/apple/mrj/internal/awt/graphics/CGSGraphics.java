/*
 * Collects static native bindings to Quartz, CGS, QuickDraw and display services, linked through
 * the Linker superclass under the ApplicationServices and libgraphics interfaces. Most methods
 * pass raw integer handles for windows, ports, contexts, regions and memory straight to native
 * code. A few plain Java helpers sit on top: one rebuilds a native path as a GeneralPath from its
 * segment types and a flat coordinate array, others read a GWorld's pixmap base address and row
 * bytes through QuickDraw, build an image context from a GWorld, or draw a BufferedImage's CGS
 * image into a context through CGPen.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.libraries.libgraphics;
import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;
import com.apple.mrj.macos.generated.PixMapStruct;
import com.apple.mrj.macos.generated.QuickdrawFunctions;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.MacDirectColorModel;

public final class CGSGraphics extends Linker implements ApplicationServices, libgraphics  {
    /**
     * The only instance, made when the class initializes; the private constructor stops any other
     * from being built.
     */
    static Object linkage = new CGSGraphics();

    private CGSGraphics() {
        super(false);
    }

	public static native void CGGetGlobalInputPointerPosition(int[] point);  
	public static native int GetCGContextForMenu(int menuRef);  
	public static native int GetCGContextForMenuHiliteItem(int rootMenu);  
	public static native int GetMainDisplayBitDepth();  

	public static native int AWT2QuartzGetDictionaryForComponentFromWindowAndRect(int window, int x, int y, int w, int h);
	
	public static native void AWT2QuartzForceUpdate(int context);
	
	public static native int AWT2QuartzMotherContextForWindow(int window, int x, int y, int w, int h, int hDPI, int vDPI, int bitDepth);
	/**
	 * Two overloads: this one also takes an explicit origin (ox, oy) for the child context.
	 */
	public static native int AWT2QuartzChildContextForWindow(int parentWindow, int x, int y, int w, int h, int parentContext, int ox, int oy, int bitDepth);
	public static native int AWT2QuartzChildContextForWindow(int parentWindow, int x, int y, int w, int h, int parentContext, int bitDepth);
	
	public static native int AWT2QuartzContextFromPort(int port, int x, int y, int w, int h, int hDPI, int vDPI, int bitDepth, int ox, int oy, int clipRegion);
	public static native int AWT2QuartzContextGetWindowDimensions(int destPort, int[] dimensions);
	public static native int AWT2QuartzContextGetPortVisRgn(int port);
	public static native int AWT2QuartzContextGetPortRect(int port);

	public static native int AWT2QuartzGetWindowID(int window);
	public static native int AWT2QuartzGetConnectionID(int window);
	public static native int AWT2QuartzSetWindowAlpha(int window, double alpha);
	
	public static native int AWT2QuartzContextGetCGRegionFromQDRegion(int clipRegion);

	public static native void AWT2QuartzClipContextToDevice(int destPort, int clipRegion);
	public static native void AWT2QuartzClipContextToOffscreenDevice(int destPort, int clipRegion, int gWorld);
	
	public static native int AWT2QuartzNewContext(int destPort, int x, int y, int w, int h, int realWHandle);
	
	public static native int CGSSetWindowAutofill(int window, int doAutoFill, int sleepTenthsMs);
	public static native int AllocateGlyphVector();
	
    public static native void BurkeyUtilPrintPortOffsetInfo(int port);
	public static native void AWT2QuartzClipRegion(int contextPtr, int clipRegionPtr, int offsetX, int offsetY);
	
	/**
	 * The visible region is returned through the array argument.
	 */
	public static native int BeginCGSContextForPort(int port, int[] offScreenVisRegion);
	
    public static native void AWT2QuartzSetComposite(int contextRef, int rule, float alpha);
	public static native int AWT2QuartzConcatCTMP(int contextRef, float a, float b, float c, float d, float tx, float ty);
    public static native int AWT2QuartzDeviceFromWindow(int window, int context, short x, short y, short w, short h);

    /**
     * These pixel accessors address memory by a raw base address and row stride, so callers must
     * keep x, y, w and h inside the buffer behind that address.
     */
    public static native void setIntPixel(int base, int bytesPerRow, int x, int y, int argb);
    public static native int getIntPixel(int base, int bytesPerRow, int x, int y);
    public static native void setIntPixels(int base, int bytesPerRow, int x, int y, int w, int h, int[] rgbs, int offset, int scansize);
    public static native void getIntPixels(int base, int bytesPerRow, int x, int y, int w, int h, int[] rgbs, int offset, int scansize);
    public static native void setShortPixels(int base, int bytesPerRow, int x, int y, int w, int h, short[] shorts, int offset);
    public static native void setBytePixels(int base, int bytesPerRow, int x, int y, int w, int h, byte[] bytes, int offset);

/**
 * Sizes are declared as short, so callers narrow them; a value above 32767 wraps to a negative
 * number.
 */
public static native int AWT2QuartzImageContextFromGWorld(int image, short x, short y, short w, short h, short hDPI, int dataPtr);
public static native int AWT2QuartzImageFromRawArray(int byteCount, short width, short height, short bytesPerRow, short bytesPerPixel);
public static native int AWT2QuartzImageContextFromRawArray(int data, short width, short height, short bytesPerRow, short bytesPerPixel, short vDPI);
public static native int AWT2QuartzImageContextFromRawArrayPM(int data, short width, short height, short bytesPerRow, short bytesPerPixel);

public static native int AWT2QuartzClipRectXYWH(int context, float x, float y, float w, float h);
/**
 * Keys and values are passed as byte arrays, not Java Strings.
 */
public static native boolean CGSPutCStringForCStringKey(int context, byte[] valueString, byte[] keyString);
public static native boolean CGSPutIntegerForCStringKey(int context, byte[] keyString, int value);

public static native boolean CGSReleaseRegion(int region);
public static native void AWTReleaseQDRegion(int region);

public static native void CGContextSaveGState(int context); //void
public static native void CGContextRestoreGState(int context); //void
public static native int CGContextScaleCTM(int context, float sx, float sy);
public static native int CGContextTranslateCTM(int context, float sx, float sy);
public static native int AWTGetCTM(int context, int matrix);
public static native void AWTSetCTM(int context, int matrix); //void
public static native void CGContextSetShouldAntialias(int context, int value);
public static native int CGContextSetLineWidth(int context, float value);
public static native int CGContextSetLineCap(int context, int value);
public static native int CGContextSetLineJoin(int context, int value);
public static native int CGContextSetLineDash(int context, float phase, float[] dashes, int len);
public static native int CGContextFillPath(int context);
public static native int CGContextStrokePath(int context);
public static native int CGContextClip(int context);
public static native void AWT2QuartzSetFont(int context, int fontRef, float size, boolean forceNonATSUI, boolean forceSimulateStyle);
public static native int CGContextSetRGBFillColor( int context, float r, float g, float b, float a);
public static native int CGContextSetRGBStrokeColor( int context, float r, float g, float b, float a);
public static native int CGSFlushContext(int context);
public static native int CGSDisableUpdate(int context);
public static native int CGSReenableUpdate(int context);
public static native int CGContextEnd(int context);
public static native int AWT2QuartzLockWindowFullVisibleRegion(int window);
public static native int AWT2QuartzUnlockWindowFullVisibleRegion(int window);
public static native void DisableScreenUpdates();
public static native int CGContextMoveToPoint(int context, float x, float y);
public static native int CGContextAddLineToPoint(int context, float x, float y);
public static native int CGContextAddCurveToPoint(int context, float cp1x, float cp1y, float cp2x, float cp2y, float x, float y);

public static native int CGContextAddQuadCurveToPoint(int context, float cpx, float cpy, float x, float y);
public static native void CGContextBeginPath(int context);
public static native int CGContextClosePath(int context);
/**
 * The count queries must run first, because getJavaShapeFromNativeShape sizes its arrays from them
 * before the two fill calls write into them.
 */
public static native int AWTPathGetNumberOfSegments(int context);
public static native int AWTPathGetNumberOfDataElements(int context);
public static native void AWTPathGetDataElements(int context, float[] dataElements);
public static native void AWTPathGetSegmentTypes(int context, int[] segmentTypes);
/**
 * Segment codes as returned by AWTPathGetSegmentTypes; each uses 2, 2, 4, 6 and 0 floats of the
 * data array respectively.
 */
public static final int kMoveTo = 0, kLineTo = 1, kQuadTo = 2, kCubeTo = 3, kClosePath = 4;
/**
 * Walks the segment types in order while dataElementIndex moves through the flat coordinate array.
 * For example, moveTo, lineTo, closePath reads four floats: (x0,y0), then (x1,y1), then none. A
 * segment code outside 0..4 is skipped and uses no data.
 */
public static Shape getJavaShapeFromNativeShape(int nativeShape) {
	int numSegments = AWTPathGetNumberOfSegments(nativeShape);
	int numDataElements = AWTPathGetNumberOfDataElements(nativeShape);
	int [] segmentTypes = new int[numSegments];
	float [] dataElements = new float[numDataElements];
	AWTPathGetDataElements(nativeShape, dataElements);
	AWTPathGetSegmentTypes(nativeShape, segmentTypes);
	GeneralPath path = new GeneralPath();
	int dataElementIndex = 0;
	for (int i = 0; i < numSegments; i++) {
		switch (segmentTypes[i]) {
			case kMoveTo:
					// Java evaluates arguments left to right, so each post-increment reads x
					// before y.
					path.moveTo(dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++]);
				break;
			case kLineTo:
					path.lineTo(dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++]);
				break;
			case kQuadTo:
					path.quadTo(dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++]);
				break;
			case kCubeTo:
					path.curveTo(dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++], 
									dataElements[dataElementIndex++]);
				break;
			case kClosePath:
					path.closePath();
				break;
		}
	}
	return path;
}
/**
 * Display queries: a count, the active display at an index, and the main display's ID.
 */
public static native int DisplayGetNumDisplays();
public static native int DisplayGetActiveDisplayIndex(int index);
public static native int DisplayGetMainDisplayID();

/**
 * Dimensions and bit depth are returned through the two array arguments.
 */
public static native int DisplayGetCurrent(int displayID, int[] dimensions, int[] bitDepth);
public static native void DisplayInstallDisplayChangedNotification(int nothing);
public static native void DisplayRemoveDisplayChangedNotification(int addRemNot);

public static final int noErr = 0;

public static native int CGSWindowGetBitDepth(int window, int rect);

/**
 * Memory from AWT2QuartzAllocationNativeMemory is freed with AWT2QuartzDisposeNativeMemory.
 */
public static native int AWT2QuartzAllocationNativeMemory(int size);
public static native void AWT2QuartzDisposeNativeMemory(int memory);

public static native void AWT2CleanAndDisposeGLContext(int glContext);
public static native void AWT2GLResizeGLContextAndSurface(int glContext, int window, int x, int y, int w, int h);

/**
 * Reads the base address of the GWorld's pixmap by wrapping GetPortPixMap's result in a new
 * PixMapStruct on each call.
 */
static int getGWorldPixMapBaseAddr(int gWorld) {
	return new PixMapStruct(QuickdrawFunctions.GetPortPixMap(gWorld)).getBaseAddr();
}

/**
 * Reads the row bytes from the same pixmap, in the same way as getGWorldPixMapBaseAddr.
 */
static int getGWorldPixMapRowBytes(int gWorld) {
	return new PixMapStruct(QuickdrawFunctions.GetPortPixMap(gWorld)).getRowBytes();
}

/**
 * A zero gWorld prints a message and a stack trace and returns 0, so callers must treat 0 as no
 * dictionary.
 */
public static int getNewDictionaryFromBitMap(int gWorld, short x, short y, short depth, short width, short height) {
	if (gWorld != 0) {
		// the native takes the depth after width and height
		return AWT2QuartzImageContextFromGWorld(gWorld, x, y, width, height, depth, getGWorldPixMapBaseAddr(gWorld));
	}
	System.err.println("Native GWorld is null");
	Thread.dumpStack();
	return 0;
}

/**
 * Looks up the image's configuration through MacDirectColorModel, casts it to
 * VBIGraphicsConfiguration (throwing ClassCastException if it is another type), and draws its CGS
 * image at (x, y) through CGPen's static draw call.
 */
public static void blitImageToCGContext(BufferedImage image, int context, float x, float y) {
	CGPen.CGStaticDrawImage(context,
			((VBIGraphicsConfiguration) MacDirectColorModel.GetImageConfiguration(image)).getCGSImage(), x,
			y);
}
}
