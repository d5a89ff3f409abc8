/*
 * Declares static native entry points into the graphics library for font work. These turn AWT or
 * platform font names into native fonts held as int handles, read names, glyph counts, glyph
 * mappings and metrics from those handles, and list installed fonts. The class extends Linker and
 * has a private constructor; its only instance is built by the static linkage field when the class
 * loads. Both String overloads first convert the name with toCharPtr into a zero-terminated byte
 * array, then call the byte-array native of the same name.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.libraries.libgraphics;
import com.apple.mrj.jdirect.Linker;
import com.apple.mrj.macos.frameworks.ApplicationServices;
import com.apple.mrj.macos.toolbox.TranslateString;

public final class AWT2ATSUIFont extends Linker implements ApplicationServices, libgraphics {

    /**
     * Held in a static field so the single instance is built when the class initializes.
     */
    static Object linkage = new AWT2ATSUIFont();
    private AWT2ATSUIFont() { super(false); }

    public static native void AWT2QuartzGetCharWidths(int quartzFont,
										              float[] advances,
										              int textStyle,
										              float size);
    public static native int AWT2QuartzNativeToQuartzFont(int nativeFont,
                                                          boolean bold,
                                                          boolean italic);
    public static native int AWT2QuartzToQDFont(int nativeFont);
    public static native void AWT2QuartzGetInstalledFonts(int[] buffer,
										                  int bufferLength);
    public static native int AWT2QuartzGetNumberOfInstalledFonts();
    public static native boolean AWT2QuartzGetDefaultAntialiasValue();
    public static native boolean AWT2QuartzGetDefaultFractionalMetricsEnabledValue();

    public static int AWT2QuartzCreateQuartzFont(String platformName,
                                                 byte[] nameBuffer,
                                                 int[] nameLength) {
        // Converts the Java name to bytes first, because the native overload below takes only the
        // byte form.
        return AWT2QuartzCreateQuartzFont(toCharPtr(platformName), nameBuffer, nameLength);
    }
    
    public static native
    int AWT2QuartzCreateQuartzFont(byte[] platformName,
								   byte[] nameBuffer,
								   int[] nameLength);

    public static int AWT2QuartzGetQuartzFont(String platformName,
                                              boolean bold,
                                              boolean italic) {
        // Same conversion as the overload above, through toCharPtr, before calling the byte-array
        // native.
        return AWT2QuartzGetQuartzFont(toCharPtr(platformName), bold, italic);
    }
    
    public static native int AWT2QuartzGetQuartzFont(byte[] platformName,
                                                     boolean bold,
                                                     boolean italic);

    /**
     * These name getters take a caller-owned byte array and return an int; nothing here turns the
     * bytes back into a String.
     */
    public static native int AWT2QuartzGetFontName(int quartzFont,
										           byte[] result);
    public static native int AWT2QuartzGetFontFamilyName(int quartzFont,
                                                         byte[] result);
    public static native int AWT2QuartzGetFontSubFamilyName(int quartzFont,
                                                            byte[] result);
    public static native int AWT2QuartzGetPostscriptName(int quartzFont,
                                                         byte[] result);
										           
    public static native int AWT2QuartzGetNumberOfGlyphs(int quartzFont);
    public static native int AWT2QuartzGetMissingGlyph(int quartzFont);
    public static native void AWT2QuartzGetGlyphCache(int quartzFont,
                                                      short[] cache,
                                                      int startGIndex);
    // maps java char (16bit) to short for glyph index.
    
    public static native short AWT2QuartzGetGlyphFromUnicode(int quartzFont,
                                                             char unicode);
    public static native boolean AWT2QuartzCanDisplayCharacter(int quartzFont,
                                                               char unicode);
    public static native float AWT2QuartzGetItalicAngle(int quartzFont);
    public static native boolean AWT2QuartzIsMonospaced(int quartzFont);

    /**
     * The metric and advance calls from here on all take a point size, a double[] matrix and
     * antialias and fractional-metrics flags, so values measured for one rendering setup need the
     * same arguments each time.
     */
    public static native void AWT2QuartzGetFontMetrics(int quartzFont,
                                                       float size,
                                                       double[] matrix,
                                                       boolean aliasText,
                                                       boolean useFracMetrics,
                                                       float[] values);

    /**
     * aSlot and aFirstCharacterIndex go straight to the native side with the whole char array;
     * Java checks no range here.
     */
    public static native
    float AWT2QuartzGetCharsTotalAdvance(int aNSFontRef,
						                 int aSlot,
						                 int aFirstCharacterIndex,
						                 float theUserSize,
						                 double[] theMatrix,
						                 boolean aliasText,
                                         boolean useFracMetrics,
						                 char[] aTotalUniString);
    public static native
    float AWT2QuartzGetGlyphAdvance(int aNSFontRef,
									float theUserSize,
									double[] theMatrix,
									boolean aliasText,
									boolean useFracMetrics,
                                    char theCharIndex);
    /**
     * Takes the same inputs as AWT2QuartzGetGlyphAdvance, but names the glyph by its index instead
     * of by a char.
     */
    public static native
    float AWT2QuartzGetGlyphAdvanceFromGID(int quartzFontRef,
                                           float userSize,
                                           double[] matrix,
                                           boolean aliasText,
                                           boolean useFracMetrics,
                                           int gIndex);

    public static native void AWT2QuartzGetGlyphBounds(int aNSFontRef,
                                                       float theUserSize,
                                                       double[] theMatrix,
                                                       boolean aliasText,
                                                       boolean useFracMetrics,
                                                       int theGlyphCode,
                                                       float[] bounds);

    /**
     * Works on a batch of glyphs: glyphCodes and glyphAdvances are passed with a total count, and
     * bounds as one float array.
     */
    public static native int AWTGetGlyphInfo(int originalFont,
                                             float theUserSize,
                                             int[] glyphCodes,
                                             float[] glyphAdvances,
                                             int total,
		   				                     double[] theMatrix, 		   
                                             boolean aliasText,
                                             boolean useFracMetrics,
                                             float[] bounds);
                            
    public static native int AWT2QuartzGetApplicationScript();
    
    static final byte[] toCharPtr(String str) {
    	// Allows six bytes per char plus one for the terminator; for example, "Times" gets a
    	// 31-byte buffer.
    	byte[] theCBuffer = new byte[(str.length() * 6) + 1];
		// toBytes writes from offset 0 and returns the count of bytes written, which is also the
		// index where the terminator goes.
		int quartzStringLength = TranslateString.toBytes(str.toCharArray(), theCBuffer, 0);

		// The zero byte ends the string for the native side; a new Java array is already
		// zero-filled, so this write makes the end explicit.
		theCBuffer[quartzStringLength] = 0;
		return theCBuffer;
    }
}
